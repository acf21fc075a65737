/*
 * Asks the server whether category items changed since a given date, and keeps the parsed answer
 * for getProductUpdateModel. That getter returns null if the status was not 200 or the body could
 * not be read as a ProductUpdateModel, because the JSONException is only printed and not passed
 * on.
 */
package com.belrerel.wendys.model;

import android.util.Log;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.enums.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesUpdateRestClient extends RestClient {

	private static final String TAG = "CategoriesUpdateRestClient";
	private ProductUpdateModel productUpdateModel;

	public CategoriesUpdateRestClient(String updateDate) {

		super(UrlConstant.CATEGORY_ITEMS_HAS_NEW_UPDATES_URL);
		addHeader("Accept", "application/json,text/html");
		// updateDate is sent exactly as the caller passes it, with no format check here.
		addParam("updatedate", updateDate);

	}
	
	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);
		if(200==getResponseCode()){
			Log.i(TAG, "Request OK");
			try {
				JSONObject jObject = new JSONObject(getResponse());
				ProductUpdateModel productUpdateModel = new ProductUpdateModel(jObject);
				
				
				if(productUpdateModel != null) {
					setProductUpdateModel(productUpdateModel);
					System.out.println("## hasnewupdate value : " + productUpdateModel.getHasNewUpdate());
					System.out.println("## Currentserver time : " + productUpdateModel.getCurrentServerDate());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	public ProductUpdateModel getProductUpdateModel() {
		return productUpdateModel;
	}

	public void setProductUpdateModel(ProductUpdateModel productUpdateModel) {
		this.productUpdateModel = productUpdateModel;
	}
}
