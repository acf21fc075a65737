/*
 * Downloads the categories of group 488 and swaps them in for the stored ones of that group. On
 * HTTP 200, execute parses the Category array, deletes every stored category with parent_group
 * 488, and inserts one Category per element, all in one transaction. Other statuses only log the
 * code and error message. It follows the same steps as CategoriesRestClient and writes through the
 * same CategoryDAO.
 */
package com.belrerel.wendys.model;

import android.content.Context;
import android.util.Log;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.enums.RequestMethod;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboCategoriesRestClient extends RestClient {
	private static final String TAG = "ComboCategoriesRestClient";
	private CategoryDAO categoryDAO;
	public ComboCategoriesRestClient(Context context) {
		super(UrlConstant.CATEGORIES_URL);
		categoryDAO = new CategoryDAO(context);
		addHeader("Accept", "application/json,text/html"); 
		// Keep this groupId in step with the parent_group=488 filter in execute, or a refresh
		// would delete one group and insert another.
		addParam("groupId", "488");
		addParam("showAll", "true");
	}
	
	
	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);
		if(200==getResponseCode()){
			Log.i(TAG, "Request OK");
			categoryDAO.beginTransaction();
			try {
				JSONObject jObject = new JSONObject(getResponse());
				JSONArray jArray = jObject.getJSONArray("Category");
				
				Log.i(TAG, "Deleting old Categories");
				List<Category> tempList = categoryDAO.findAllByFields(true, "parent_group=488");
				for(Category cat : tempList) {
					categoryDAO.delete(cat);
				}
				Log.i(TAG, "Inserting (" + jArray.length() + ") categories");
				for(int i=0;i<jArray.length();i++){
					categoryDAO.insert(new Category(jArray.getJSONObject(i)));
				}
				categoryDAO.setTransactionSuccessful();
			} catch (JSONException e) {
				// The delete and the inserts are rolled back, so the stored categories stay whole,
				// and the caller gets the error.
				e.printStackTrace();
				throw e;
			} finally {
				categoryDAO.endTransaction();
			}
			
		} else {
			Log.e(TAG, "Request Not OK - Response " +getResponseCode());
			Log.e(TAG, getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}
}
