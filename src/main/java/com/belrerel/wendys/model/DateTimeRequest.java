/*
 * Requests the server's current date and time and keeps the parsed JSON body for getDateTime.
 */
package com.belrerel.wendys.model;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.enums.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class DateTimeRequest extends RestClient{
	private JSONObject jsonObject;
	public DateTimeRequest() {
		super(UrlConstant.CURRENT_DATETIME_URL);
		addHeader("Accept", "application/json");
	}
	
	@Override
	public void execute(RequestMethod method) throws Exception {
		super.execute(method);
		if(200==getResponseCode()){
			try{
				// If the status is not 200 or the body is not a JSON object, jsonObject keeps its
				// earlier value, which is null before the first successful call.
				jsonObject = new JSONObject(getResponse());
				System.out.println("test flag here...");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getDateTime(){
		return jsonObject;
	}
}
