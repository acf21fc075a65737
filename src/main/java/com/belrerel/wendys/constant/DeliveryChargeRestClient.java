package com.belrerel.wendys.constant;

import android.content.Context;
import android.util.Log;

import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps item 58266, whose description holds the delivery charge ("P 50" or "2%"), in step with the
 * server, adding it if absent.
 */
public class DeliveryChargeRestClient extends RestClient {

	private static final String TAG = "DeliveryChargeRestClient";

	private CategoryItemDAO categoryItemDAO;

	public DeliveryChargeRestClient(Context context) {
		super(UrlConstant.CATEGORY_ITEM_URL);
		categoryItemDAO = new CategoryItemDAO(context);
		addHeader("Accept", "application/json,text/html");
		addParam("id", "58266");
	}

	@Override
	public void execute(RequestMethod method) throws Exception {
		Log.i(TAG, "* Execute Start *");
		super.execute(method);
		// Any response other than 200 leaves the stored item unchanged.
		if (200 == getResponseCode()) {
			Log.i(TAG, "Request OK");
			try {
				JSONObject jObject = new JSONObject(getResponse());

				boolean isNew = false;
				// Must match the id parameter sent in the constructor.
				CategoryItem item = categoryItemDAO.find(58266);
				if (item == null) {
					// A new row comes from the response; an existing row only has its description
					// (the charge) replaced.
					item = new CategoryItem(jObject);
					isNew = true;
				}

				// A JSON-null description keeps the stored charge; for a new row it keeps whatever
				// the constructor read.
				if (!jObject.isNull("description")) {
					item.setDescription(jObject.getString("description"));
				}

				if (isNew) {
					categoryItemDAO.insert(item);
				} else {
					categoryItemDAO.update(item);
				}
			} catch (JSONException e) {
				// A malformed body is only logged, and the stored item is kept.
				e.printStackTrace();
			}

		} else {
			Log.e(TAG, "Request Not OK - Response " + getResponseCode());
			Log.e(TAG, getErrorMessage());
		}
		Log.i(TAG, "* Execute End *");
	}
}
