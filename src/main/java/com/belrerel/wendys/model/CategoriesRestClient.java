/*
 * Downloads the categories of group 475 and replaces the stored copy of that group in one database
 * transaction. The constructor fixes the query and binds a CategoryDAO to the given context. On
 * HTTP 200, execute parses the body, deletes every stored category whose parent_group is 475, and
 * inserts one Category per element of the Category array. Any other status only logs the code and
 * error message and writes nothing.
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

public class CategoriesRestClient extends RestClient {
	private static final String TAG = "CategoriesRestClient";
	private CategoryDAO categoryDAO;
	public CategoriesRestClient(Context context) {
		super(UrlConstant.CATEGORIES_URL);
		categoryDAO = new CategoryDAO(context);
		// The same 475 appears in the parent_group filter in execute, and both must change
		// together, or a refresh would delete one group while inserting another.
		addParam("groupId", "475");
		addParam("showAll", "true");
		addHeader("Accept", "application/json,text/html"); 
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
				List<Category> tempList = categoryDAO.findAllByFields(true, "parent_group=475");
				for(Category cat : tempList) {
					categoryDAO.delete(cat);
				}
				Log.i(TAG, "Inserting (" + jArray.length() + ") categories");
				for(int i=0;i<jArray.length();i++){
					// The element is parsed into a Category once here just to print its updated-on
					// value, and again on the next line for the insert.
					System.out.println("### updatedon : " + new Category(jArray.getJSONObject(i)).getUpdatedOn());
					categoryDAO.insert(new Category(jArray.getJSONObject(i)));
				}
				categoryDAO.setTransactionSuccessful();
			} catch (JSONException e) {
				// The delete and the inserts are rolled back, so the stored group stays whole, and
				// the caller gets the error.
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
