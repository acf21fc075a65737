/*
 * Replaces the stored promos with the promo items of group 474 that the server returns, with
 * fromDate set when the client is built. On HTTP 200, execute deletes all promos and inserts one
 * Promo per CategoryItem entry inside one transaction. That entry may be a single object or an
 * array. Other statuses only log the code and error message.
 */
package com.belrerel.wendys.model;

import android.content.Context;
import android.util.Log;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.PromoDAO;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.utility.DateUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromosRestClient extends RestClient {
	private static final String TAG = "PromoRestClient";
	
	private PromoDAO promoDAO;
	
	public PromosRestClient(Context context){
		super(UrlConstant.CATEGORY_ITEMS_URL);
		promoDAO = new PromoDAO(context);
		addParam("groupId", "474");
		addParam("showAll", "true");
		// fromDate is fixed when the client is constructed, not when execute runs, so a reused
		// client keeps sending its creation time.
		addParam("fromDate", DateUtil.toString(new Date(), "MM/dd/yyyy HH:mm:ss"));
		addHeader("Accept", "application/json,text/html"); 
	}
	
	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);
		if(200==getResponseCode()){
			Log.i(TAG, "Request OK (" + getResponse() + ")");
			promoDAO.beginTransaction();
			try {
				JSONObject jObject = new JSONObject(getResponse());
				// isNull is true both for an absent key and for a JSON null, and either case skips
				// the delete, so stored promos stay as they are.
				if(!jObject.isNull("CategoryItem")){
					Log.i(TAG, "Deleting all promos");
					promoDAO.deleteAll();
					
					
					if(jObject.get("CategoryItem") instanceof JSONArray){
						JSONArray jArray = jObject.getJSONArray("CategoryItem");
						Log.i(TAG, "Inserting (" + jArray.length() + ") promos");
						for(int i=0;i<jArray.length();i++){
							promoDAO.insert(new Promo(jArray.getJSONObject(i)));
						}
					} else if(jObject.get("CategoryItem") instanceof JSONObject){
						promoDAO.insert(new Promo(jObject.getJSONObject("CategoryItem")));
					}
				}
				
				promoDAO.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
				
				// a literal "null" body means there are no promos left; any other unreadable body
				// rolls the delete and inserts back, and the caller gets the error
				if("null".equals(getResponse().trim())){
					promoDAO.deleteAll();
					promoDAO.setTransactionSuccessful();
				} else {
					throw e;
				}
			} finally {
				promoDAO.endTransaction();
			}
			
		} else {
			Log.e(TAG, "Request Not OK - Response " +getResponseCode());
			Log.e(TAG, getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}
}
