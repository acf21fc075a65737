/*
 * Holds the answer to an update check: whether new updates exist, and the server's current date as
 * text.
 */
package com.belrerel.wendys.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductUpdateModel {
	
	private Boolean hasNewUpdate;
	private String currentServerDate;
	
	public ProductUpdateModel(){}
	
	/**
	 * Both keys are required, because getBoolean and getString throw JSONException when a key is
	 * missing or hasNewUpdate cannot be read as a boolean.
	 */
	public ProductUpdateModel(JSONObject jsObject) throws JSONException {
		this.setHasNewUpdate(jsObject.getBoolean("hasNewUpdate"));
		this.setCurrentServerDate(jsObject.getString("currentServerDate"));
	}

	public Boolean getHasNewUpdate() {
		return hasNewUpdate;
	}

	public void setHasNewUpdate(Boolean hasNewUpdate) {
		this.hasNewUpdate = hasNewUpdate;
	}

	public String getCurrentServerDate() {
		return currentServerDate;
	}

	public void setCurrentServerDate(String currentServerDate) {
		this.currentServerDate = currentServerDate;
	}

}
