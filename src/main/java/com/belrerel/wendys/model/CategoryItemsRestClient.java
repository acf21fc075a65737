/*
 * Replaces all stored category items of group 475 with the server's list, and asks for the same
 * extra otherFields values as CategoryItemsByCategoryRestClient. On HTTP 200, execute parses the
 * CategoryItem array, deletes every stored item with group_id 475, and inserts the new ones within
 * one transaction. Any other status logs the code and error text and writes nothing. The class is
 * marked @Deprecated.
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

@Deprecated
public class CategoryItemsRestClient extends RestClient{
	private static final String TAG = "CategoryItemsRestClient";
	private CategoryItemDAO categoryItemDAO;
	
	public CategoryItemsRestClient(Context context){
		super(UrlConstant.CATEGORY_ITEMS_URL);
		categoryItemDAO = new CategoryItemDAO(context);
		addParam("groupId", "475");
		addParam("showAll", "true");
		addParam("otherFields", "Combo_Meal");
		addParam("otherFields", "Fries");
		addParam("otherFields", "Add-Ons");
		addParam("otherFields", "Drinks");
		addParam("otherFields", "Iced Tea");
		addParam("otherFields", "Float");
		addParam("otherFields", "Drinks Size");
		addHeader("Accept", "application/json,text/html"); 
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
				// getJSONArray runs before the delete, so a single object under CategoryItem
				// throws here before anything is removed.
				JSONArray jArray = jObject.getJSONArray("CategoryItem");
				
				Log.i(TAG, "Deleting old CategoryItems");
				List<CategoryItem> tempList = categoryItemDAO.findAllByFields(true, "group_id=475");
				for(CategoryItem catItem : tempList) {
					categoryItemDAO.delete(catItem);
				}
				Log.i(TAG, "Inserting (" + jArray.length() + ") items");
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
			// Appending the message to an empty string turns a null message into the text null, so
			// Log.e always receives a string.
			Log.e(TAG, "" + getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}

	
}
