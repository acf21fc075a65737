/*
 * Fetches the category items of group 475, optionally narrowed to one category, and inserts them
 * into local storage. Both constructors build the same query, and the first one also adds
 * categoryId. On HTTP 200, execute inserts either the single CategoryItem object or each element
 * of the CategoryItem array, all within one transaction. Nothing here deletes earlier rows before
 * inserting.
 */
package com.belrerel.wendys.model;

import android.content.Context;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.utility.JSONCategoryItemUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItemsByCategoryRestClient extends RestClient {
	private CategoryItemDAO categoryItemDAO;
	public CategoryItemsByCategoryRestClient(Context context,int categoryId) {
		super(UrlConstant.CATEGORY_ITEMS_URL);
		categoryItemDAO = new CategoryItemDAO(context);
		addParam("groupId", "475");
		addParam("showall", "true");
		// One otherFields entry is added per extra field name, so the request carries seven values
		// under that one key.
		addParam("otherFields", "Combo_Meal");
		addParam("otherFields", "Fries");
		addParam("otherFields", "Add-Ons");
		addParam("otherFields", "Drinks");
		addParam("otherFields", "Iced Tea");
		addParam("otherFields", "Float");
		addParam("otherFields", "Drinks Size");
		addParam("categoryId", String.valueOf(categoryId));
		addHeader("Accept", "application/json,text/html");

	}
	public CategoryItemsByCategoryRestClient(Context context){
		super(UrlConstant.CATEGORY_ITEMS_URL);
		categoryItemDAO = new CategoryItemDAO(context);
		addParam("groupId", "475");
		addParam("showall", "true");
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
		super.execute(method);
		int responseCode = getResponseCode();
		// The transaction opens whatever the status is. On a non-200 response it is still marked
		// successful but has no writes, so storage is unchanged.
		categoryItemDAO.beginTransaction();
		try{
			if(200 == responseCode){
				System.out.println("this call");
				JSONObject jObject = new JSONObject(getResponse());
				// isObject checks the raw body to decide whether CategoryItem holds one object or
				// an array, and each branch reads it with the matching getter.
				if(JSONCategoryItemUtilities.isObject(getResponse())){
					JSONObject jsObject = jObject.getJSONObject("CategoryItem");
					long id = categoryItemDAO.insert(new CategoryItem(jsObject));
					System.out.println("id : " + id);
				} else {
					JSONArray jArray = jObject.getJSONArray("CategoryItem");
					for(int i=0;i<jArray.length();i++){
					long id = categoryItemDAO.insert(new CategoryItem(jArray.getJSONObject(i)));
					System.out.println("id : " + id);
					}
				}
			}
			categoryItemDAO.setTransactionSuccessful();
		} catch (JSONException je) {
			// The items inserted before the failure are rolled back, and the caller gets the error.
			System.out.println("json error");
			throw je;
		} finally {
			categoryItemDAO.endTransaction();
		}
	}

	/**
	 * Sends the full request and reports only whether the status was 200, without parsing or
	 * storing the body.
	 */
	public boolean isOkToRequest(RequestMethod method) throws Exception{
		super.execute(method);
		return (200 == getResponseCode());
	}
}
