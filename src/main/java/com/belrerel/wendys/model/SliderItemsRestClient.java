/*
 * Fetches the single category item 56635 and stores it. execute looks up the local copy by id. If
 * none exists, it builds one from the response and inserts it. Otherwise it overwrites only the
 * stored item's image URL and updates that item. A JSONException is printed and not rethrown, and
 * the writes run without a transaction.
 */
package com.belrerel.wendys.model;

import android.content.Context;
import android.util.Log;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.enums.RequestMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderItemsRestClient extends RestClient{

	
	private static final String TAG = "SliderItemsRestClient";
	
	private CategoryItemDAO categoryItemDAO;

	public SliderItemsRestClient(Context context) {
		super(UrlConstant.CATEGORY_ITEM_URL);
		categoryItemDAO = new CategoryItemDAO(context);
		addHeader("Accept", "application/json,text/html"); 
		addParam("id", "56635");
	}

	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);
		if(200==getResponseCode()){
			Log.i(TAG, "Request OK");
			try {
				JSONObject jObject = new JSONObject(getResponse());
				
				boolean isNew = false;
				// This id must match the id parameter set in the constructor. An existing item
				// keeps its other stored fields, since only setImageUrl is applied.
				CategoryItem item = categoryItemDAO.find(56635);
				if(item==null){
					item = new CategoryItem(jObject);
					isNew = true;
				}
				
				// If imagesUrl is neither a string nor an array, the image URL is left as it was.
				if(!jObject.isNull("imagesUrl")){
					Object obj = jObject.get("imagesUrl");
					if(obj instanceof String){
						item.setImageUrl((String)obj);
					} else if (obj instanceof JSONArray){
						JSONArray jArray = jObject.getJSONArray("imagesUrl");
						String imageUrl = "";
						// Each URL is followed by a semicolon, so ["x.png","y.png"] yields
						// "x.png;y.png;".
						for(int i=0;i<jArray.length();i++){
							imageUrl += jArray.getString(i)+";";
						}
						item.setImageUrl(imageUrl);
					}
				}
				
				if(isNew) {
					categoryItemDAO.insert(item);
				} else {
					categoryItemDAO.update(item);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			Log.e(TAG, "Request Not OK - Response " +getResponseCode());
			Log.e(TAG, getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}
}
