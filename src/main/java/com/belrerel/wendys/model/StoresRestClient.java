/*
 * Downloads the store list as a fixed category group and mirrors it into the local store table.
 * The constructor fixes the request: the group id, showAll, one otherFields value per extra store
 * field and a JSON Accept header. execute lets the parent send the request. On HTTP 200 it parses
 * the CategoryItem array and replaces every stored row inside one StoreDAO transaction; any other
 * status is only logged, leaving the table as it was.
 */
package com.belrerel.wendys.model;

import android.content.Context;
import android.util.Log;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.enums.RequestMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresRestClient extends RestClient {

	private static final String TAG = "StoresRestClient";

	/**
	 * Field names passed as otherFields in the constructor.
	 */
	public static final String OPENING_TIME = "Opening Time";
	public static final String CLOSING_TIME = "Closing Time";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String _24_HOURS = "24 Hours";
	public static final String DELIVERIES = "Deliveries";
	public static final String BREAKFAST = "Breakfast";

	private StoreDAO storeDAO;

	public StoresRestClient(Context context) {
		super(UrlConstant.CATEGORY_ITEMS_URL);
		storeDAO = new StoreDAO(context);

		addParam("groupId", "481");
		addParam("showAll", "true");
		addParam("otherFields", LONGITUDE);
		addParam("otherFields", LATITUDE);
		addParam("otherFields", _24_HOURS);
		addParam("otherFields", DELIVERIES);
		addParam("otherFields", BREAKFAST);
		addParam("otherFields", OPENING_TIME);
		addParam("otherFields", CLOSING_TIME);
		addHeader("Accept", "application/json,text/html");
	}

	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);

		if (200 == getResponseCode()) {
			Log.i(TAG, "Request OK");
			storeDAO.beginTransaction();
			try {
				JSONObject jsonObject = new JSONObject(getResponse());
				// If CategoryItem is a single object rather than an array, getJSONArray throws
				// before deleteAll, so the old rows survive.
				JSONArray jsonArray = jsonObject.getJSONArray("CategoryItem");
				System.out.println("## jsonObject for Store : " + jsonObject.toString());

				Log.i(TAG, "Deleting all Stores");
				// The table is cleared before inserting, so it holds exactly the last successful
				// response; a JSONException partway through the loop rolls the clearing back.
				storeDAO.deleteAll();
				Log.i(TAG, "Inserting (" + jsonArray.length() + ") stores");
				for (int i = 0; i < jsonArray.length(); i++) {
					storeDAO.insert(new Store(jsonArray.getJSONObject(i)));
				}
				storeDAO.setTransactionSuccessful();

			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Runs on every path; the transaction is marked successful only after the last
				// insert, so an insert failure also propagates without committing.
				storeDAO.endTransaction();
			}
		} else {
			Log.e(TAG, "Request Not OK - Response " + getResponseCode());
			Log.e(TAG, getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}
}
