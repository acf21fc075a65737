/*
 * Promotion row, built from server JSON or from a database cursor. It carries an optional price,
 * descriptions, branch ids taken from searchTags, an expiry date and a notified flag. The expiry
 * is parsed in both paths with the MM/dd/yyyy HH:mm:ss pattern, so text written in that form reads
 * back as the same Date. storeNames is neither read nor stored by either path; it is set only
 * through its setter.
 */
package com.belrerel.wendys.db.entity;

import android.database.Cursor;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.utility.StringHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Promo extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 8444240403912864144L;

	public static final String TABLE_NAME = "promo";

	public static final String NAME = "name";
	public static final String IMAGE_URL = "image_url";
	public static final String PRICE = "price";
	public static final String DESCRIPTION = "description";
	public static final String SHORT_DESCRIPTION = "short_description";
	public static final String BRANCH_IDS = "branch_ids";
	public static final String VALID_UNTIL = "valid_until";
	public static final String IS_NOTIFIED = "is_notified";

	public static final String[] DB_COLUMNS = { "id", "created_on",
			"updated_on", "valid", NAME, IMAGE_URL, PRICE, DESCRIPTION,
			SHORT_DESCRIPTION, BRANCH_IDS, VALID_UNTIL, IS_NOTIFIED };

	public Promo() {

	}

	/**
	 * Only id and name are required. price, description and shortDescription stay null when they
	 * are absent or JSON null.
	 */
	public Promo(JSONObject jsonObject) throws JSONException {
		setId(jsonObject.getInt("id"));
		setName(jsonObject.getString("name"));
		if (!jsonObject.isNull("price")) {
			setPrice(jsonObject.getDouble("price"));
		}
		if (!jsonObject.isNull("description")) {
			setDescription(jsonObject.getString("description"));
		}
		if (!jsonObject.isNull("shortDescription")) {
			setShortDescription(jsonObject.getString("shortDescription"));
		}
		// Every promo built from JSON is marked valid (1). The cursor constructor does not read
		// the valid column, so a promo loaded from the database reports 0.
		setValid(1);
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// A parse failure is printed and leaves validUntil null. A getString failure on itemDate
		// is a JSONException and propagates to the caller.
		if (jsonObject.has("itemDate")) {
			try {
				setValidUntil(df.parse(jsonObject.getString("itemDate")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The server's searchTags string is kept as-is as branchIds.
		if (!jsonObject.isNull("searchTags")) {
			setBranchIds(jsonObject.getString("searchTags"));
		}
		// When imagesUrl is an array, the next attempt overwrites this value with the array's
		// first element. When it is a plain string, getJSONArray throws and this value stays.
		try {
			setImageUrl(jsonObject.getString("imagesUrl"));
		} catch (Exception e) {
			// In case imagesUrl is missing
		}

		try {
			setImageUrl(jsonObject.getJSONArray("imagesUrl").getString(0));
		} catch (Exception e) {
			// in case imagesUrl is not JSONArray
		}
	}

	/**
	 * The created_on, updated_on and valid columns are not read here, so those fields keep their
	 * defaults.
	 */
	public Promo(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex(BaseEntity.ID)));
		setName(cursor.getString(cursor
				.getColumnIndex(Promo.NAME)));
		setImageUrl(cursor.getString(cursor
				.getColumnIndex(Promo.IMAGE_URL)));
		// A NULL price column leaves price null, as the JSON constructor does for a missing price.
		if (!cursor.isNull(cursor.getColumnIndex(Promo.PRICE))) {
			setPrice(Double.parseDouble(
					cursor.getString(cursor.getColumnIndex(
							Promo.PRICE))));
		}
		setDescription(cursor.getString(cursor
				.getColumnIndex(Promo.DESCRIPTION)));
		setShortDescription(cursor.getString(cursor
				.getColumnIndex(Promo.SHORT_DESCRIPTION)));
		setBranchIds(cursor.getString(cursor
				.getColumnIndex(Promo.BRANCH_IDS)));
		// valid_until is stored as text. It is parsed only when StringHelper.isNotEmpty accepts
		// it, and a parse failure leaves validUntil null.
		String validUntil = cursor.getString(cursor
				.getColumnIndex(Promo.VALID_UNTIL));
		if (StringHelper.isNotEmpty(validUntil)) {
			SimpleDateFormat dt = new SimpleDateFormat(
					BaseEntity.DATE_FORMAT_PATTERN);
			try {
				setValidUntil(dt.parse(validUntil));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The flag is read as a plain int, with no range check on the stored value.
		setIsNotified(cursor.getInt(cursor
				.getColumnIndex(Promo.IS_NOTIFIED)));
	}

	private String name;
	private String imageUrl;
	private Double price;
	private String description;
	private String shortDescription;
	private String branchIds;
	private Date validUntil;
	private int isNotified;
	private String storeNames;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getBranchIds() {
		return branchIds;
	}

	public void setBranchIds(String branchIds) {
		this.branchIds = branchIds;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public int getIsNotified() {
		return isNotified;
	}

	public void setIsNotified(int isNotified) {
		this.isNotified = isNotified;
	}

	public String getImageFileName() {
		return StringHelper.getFileName(imageUrl);
	}

	/**
	 * The replacement includes the slash, so only an "image1/" path segment changes. For example,
	 * "p/image1/x.jpg" becomes base + "p/original/x.jpg".
	 */
	public String getCompleteImageUrl() {
		return UrlConstant.IMAGES_BASE_URL
				+ imageUrl.replace("image1/", "original/");
	}

	public String getStoreNames() {
		return storeNames;
	}

	public void setStoreNames(String storeNames) {
		this.storeNames = storeNames;
	}

	/**
	 * valid_until is declared DATE, but the cursor path reads it as text in DATE_FORMAT_PATTERN.
	 */
	public static final String getTableStructure() {
		return getBaseStructure(TABLE_NAME) + NAME + " VARCHAR(150), "
				+ IMAGE_URL + " VARCHAR(200), " + PRICE + " REAL, "
				+ DESCRIPTION + " TEXT, " + SHORT_DESCRIPTION + " TEXT, "
				+ BRANCH_IDS + " TEXT, " + VALID_UNTIL + " DATE, "
				+ IS_NOTIFIED + " INTEGER" + ")";
	}

}
