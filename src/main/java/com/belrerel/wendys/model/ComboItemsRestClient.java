/*
 * Refreshes the stored category items of group 488. On HTTP 200, execute reads the CategoryItem
 * array, deletes all stored items with group_id 488, and inserts the new ones inside one
 * transaction. Other statuses log the code and error message and leave storage alone. Unlike the
 * group 475 item clients, it requests no otherFields.
 */
package com.belrerel.wendys.model;

import android.content.Context;
import android.util.Log;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.enums.RequestMethod;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboItemsRestClient extends RestClient {
	
	private static final String TAG = "ComboItemsRestClient";
	private CategoryItemDAO categoryItemDAO;
	
	public ComboItemsRestClient(Context context) {
		super(UrlConstant.CATEGORY_ITEMS_URL);
		
		categoryItemDAO = new CategoryItemDAO(context);
		addHeader("Accept", "application/json,text/html"); 
		addParam("groupId", "488");
		addParam("showAll", "true");
	}

	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);
		if(200==getResponseCode()){
			Log.i(TAG, "Request OK");
			categoryItemDAO.beginTransaction();
			try {
				JSONObject jObject = new JSONObject(getResponse());
				// The array is read before the delete, so a body without a CategoryItem array
				// throws with nothing removed.
				JSONArray jArray = jObject.getJSONArray("CategoryItem");
				
				Log.i(TAG, "Deleting old CategoryItems");
				// The 488 in this filter must match the groupId parameter set in the constructor.
				List<CategoryItem> tempList = categoryItemDAO.findAllByFields(true, "group_id=488");
				for(CategoryItem catItem : tempList) {
					categoryItemDAO.delete(catItem);
				}
				Log.i(TAG, "Inserting (" + jArray.length() + ") categories");
				for(int i=0;i<jArray.length();i++){
					categoryItemDAO.insert(new CategoryItem(jArray.getJSONObject(i)));
				}
				categoryItemDAO.setTransactionSuccessful();
			} catch (JSONException e) {
				// The delete and the inserts are rolled back, so the stored group stays whole, and
				// the caller gets the error.
				e.printStackTrace();
				throw e;
			} finally {
				categoryItemDAO.endTransaction();
			}
			
		} else {
			Log.e(TAG, "Request Not OK - Response " +getResponseCode());
			Log.e(TAG, getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}
}
