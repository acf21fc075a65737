/*
 * Menu item row, built from server JSON or from a database cursor. Besides name, price, category
 * and group ids and descriptions, it carries combo options: fries, drinks, iced tea, float, drink
 * sizes and add-ons. These arrive in JSON as key/value entries under otherFields and are stored as
 * separate TEXT columns. getTableStructure defines those columns, and the cursor constructor reads
 * them back by name. Image URLs are derived from the stored relative path by swapping its "image1"
 * segment.
 */
package com.belrerel.wendys.db.entity;

import android.database.Cursor;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.utility.StringHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 8444240403912864144L;

	public static final String TABLE_NAME = "category_item";

	public static final String NAME = "name";
	public static final String IMAGE_URL = "image_url";
	public static final String PRICE = "price";
	public static final String CATEGORY_ID = "category_id";
	public static final String GROUP_ID = "group_id";

	public static final String DESCRIPTION = "description";
	public static final String SHORT_DESCRIPTION = "short_description";

	public static final String DRINK_SIZES = "drink_sizes";
	public static final String FLOAT = "combo_float";
	public static final String ICED_TEA = "iced_tea";
	public static final String DRINKS = "drinks";
	public static final String FRIES = "fries";
	public static final String COMBO_MEAL = "combo_meal";
	public static final String ADD_ONS = "add_ons";

	/**
	 * The order here differs from the CREATE TABLE order, but the names are the same set.
	 */
	public static final String[] DB_COLUMNS = { "id", "created_on",
			"updated_on", "valid", NAME, IMAGE_URL, PRICE, CATEGORY_ID,
			GROUP_ID, DESCRIPTION, SHORT_DESCRIPTION, COMBO_MEAL, FRIES,
			DRINKS, ICED_TEA, FLOAT, DRINK_SIZES, ADD_ONS };

	public CategoryItem() {

	}

	/**
	 * id, name, price, categoryId, groupId, createdOn and updatedOn are required, and a missing
	 * one throws JSONException. The two println calls read createdOn and updatedOn a second time,
	 * only to log them.
	 */
	public CategoryItem(JSONObject jsonObject) throws JSONException {
		setId(jsonObject.getInt("id"));
		setName(jsonObject.getString("name"));
		setPrice(jsonObject.getDouble("price"));
		setCategoryId(jsonObject.getInt("categoryId"));
		setGroupId(jsonObject.getInt("groupId"));
		setCreatedOn(jsonObject.getString("createdOn"));
		setUpdatedOn(jsonObject.getString("updatedOn"));

		System.out.println("### Category Item created on : "
				+ jsonObject.getString("createdOn"));
		System.out.println("### Category Item updated on : "
				+ jsonObject.getString("updatedOn"));

		// isNull is true both for an absent key and for a JSON null, so in either case the
		// description stays null.
		if (!jsonObject.isNull("description")) {
			setDescription(jsonObject.getString("description"));
		}
		if (!jsonObject.isNull("shortDescription")) {
			setShortDescription(jsonObject.getString("shortDescription"));
		}
		try {
			this.setImageUrl(jsonObject.getString("imagesUrl"));
		} catch (Exception e) {
			// In case imagesUrl is missing
		}

		// An array value overwrites the string attempt with its first element. A plain string
		// makes getJSONArray throw, so the string value is kept.
		try {
			setImageUrl(jsonObject.getJSONArray("imagesUrl").getString(0));
		} catch (Exception e) {
			// in case imagesUrl is not JSONArray
		}

		// Add combo details
		if (!jsonObject.isNull("otherFields")) {
			// otherFields.entry may be an array of {key, value} objects or a single such object,
			// and each one goes through setOtherField. A JSONException, such as a missing entry
			// key or a missing key inside one entry, is printed. Fields set before the failure are
			// kept and later entries are skipped.
			try {
				JSONObject otherFieldsJSON = jsonObject
						.getJSONObject("otherFields");
				Object entry = otherFieldsJSON.get("entry");
				if (entry instanceof JSONArray) {
					JSONArray jsonArray = otherFieldsJSON
							.getJSONArray("entry");
					for (int i = 0; i < jsonArray.length(); i++) {
						setOtherField(jsonArray.getJSONObject(i));
					}
				} else {
					// An entry of any other type, such as a string, is ignored.
					if (entry instanceof JSONObject) {
						setOtherField((JSONObject) entry);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every column is located by name with getColumnIndex, so the order of columns in the query
	 * does not matter.
	 */
	public CategoryItem(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex(BaseEntity.ID)));
		setName(cursor.getString(cursor
				.getColumnIndex(CategoryItem.NAME)));
		setImageUrl(cursor.getString(cursor
				.getColumnIndex(CategoryItem.IMAGE_URL)));
		// Price is read back as text and parsed. For example, a stored 99.5 comes back as "99.5"
		// and parses to 99.5.
		setPrice(Double.parseDouble(
				cursor.getString(cursor.getColumnIndex(
						CategoryItem.PRICE))));
		setCategoryId(cursor.getInt(cursor
				.getColumnIndex(CategoryItem.CATEGORY_ID)));
		setGroupId(cursor.getInt(cursor
				.getColumnIndex(CategoryItem.GROUP_ID)));
		setDescription(cursor.getString(cursor
				.getColumnIndex(CategoryItem.DESCRIPTION)));
		setShortDescription(cursor.getString(cursor
				.getColumnIndex(CategoryItem.SHORT_DESCRIPTION)));
		// The combo fields come back as the raw text stored from the JSON values.
		setComboMeal(cursor.getString(cursor.getColumnIndex(COMBO_MEAL)));
		setFries(cursor.getString(cursor.getColumnIndex(FRIES)));
		setDrinks(cursor.getString(cursor.getColumnIndex(DRINKS)));
		setIcedTea(cursor.getString(cursor.getColumnIndex(ICED_TEA)));
		setComboFloat(cursor.getString(cursor.getColumnIndex(FLOAT)));
		setDrinkSizes(cursor.getString(cursor.getColumnIndex(DRINK_SIZES)));
		setAddOns(cursor.getString(cursor.getColumnIndex(ADD_ONS)));
		setCreatedOn(cursor.getString(cursor.getColumnIndex(BaseEntity.CREATED_ON)));
		// A failing read of updated_on leaves updatedOn null and keeps the item. The log line
		// below reads the same column again, outside this try.
		try {
			setUpdatedOn(cursor.getString(cursor.getColumnIndex(BaseEntity.UPDATED_ON)));
		} catch (Exception e) {
			// In case updatedOn is not set
		}
		System.out.println("### CURSOR Category Item created on : "
				+ cursor.getString(cursor.getColumnIndex(BaseEntity.CREATED_ON)));
		System.out.println("### CURSOR Category Item updated on : "
				+ cursor.getString(cursor.getColumnIndex(BaseEntity.UPDATED_ON)));
	}

	private String name;
	private String imageUrl;
	private Double price;
	private int categoryId;
	private int groupId;
	private String description;
	private String shortDescription;

	// Combo meal fields
	private String comboMeal;
	private String fries;
	private String drinks;
	private String icedTea;
	private String comboFloat;
	private String drinkSizes;
	private String addOns;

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

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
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

	public String getComboMeal() {
		return comboMeal;
	}

	public void setComboMeal(String comboMeal) {
		this.comboMeal = comboMeal;
	}

	public String getFries() {
		return fries;
	}

	public void setFries(String fries) {
		this.fries = fries;
	}

	public String getDrinks() {
		return drinks;
	}

	public void setDrinks(String drinks) {
		this.drinks = drinks;
	}

	public String getIcedTea() {
		return icedTea;
	}

	public void setIcedTea(String icedTea) {
		this.icedTea = icedTea;
	}

	public String getComboFloat() {
		return comboFloat;
	}

	public void setComboFloat(String comboFloat) {
		this.comboFloat = comboFloat;
	}

	public String getDrinkSizes() {
		return drinkSizes;
	}

	public void setDrinkSizes(String drinkSizes) {
		this.drinkSizes = drinkSizes;
	}

	public String getAddOns() {
		return addOns;
	}

	public void setAddOns(String addOns) {
		this.addOns = addOns;
	}

	public String getImageFileName() {
		return StringHelper.getFileName(imageUrl);
	}

	/**
	 * Replaces each "image1" with "thumbnail", so "a/image1/x.jpg" becomes base +
	 * "a/thumbnail/x.jpg". A null imageUrl throws NullPointerException.
	 */
	public String getImageThumbnailUrl() {
		return UrlConstant.IMAGES_BASE_URL
				+ imageUrl.replace("image1", "thumbnail");
	}

	/**
	 * Works like the thumbnail URL but substitutes "original", so "a/image1/x.jpg" becomes base +
	 * "a/original/x.jpg".
	 */
	public String getImageOriginalUrl() {
		return UrlConstant.IMAGES_BASE_URL
				+ imageUrl.replace("image1", "original");
	}

	public String getCompleteImageUrl() {
		return UrlConstant.IMAGES_BASE_URL + imageUrl;
	}

	/**
	 * Appends this item's fourteen column definitions to the base prefix, and the final ")" closes
	 * the statement.
	 */
	public static final String getTableStructure() {
		return getBaseStructure(TABLE_NAME) + NAME + " VARCHAR(150), "
				+ IMAGE_URL + " VARCHAR(200), " + PRICE + " REAL, "
				+ CATEGORY_ID + " INTEGER, " + GROUP_ID + " INTEGER, "
				+ DESCRIPTION + " TEXT, " + SHORT_DESCRIPTION + " TEXT, "
				+ COMBO_MEAL + " TEXT, " + FRIES + " TEXT, " + DRINKS
				+ " TEXT, " + ICED_TEA + " TEXT, " + FLOAT + " TEXT, "
				+ DRINK_SIZES + " TEXT, " + ADD_ONS + " TEXT" + ")";
	}

	/**
	 * "key" is required. "value" is optional, and when it is absent the matching field is set to
	 * null. Keys are matched exactly and with case counted. For example,
	 * {"key":"Fries","value":"Large"} sets fries to "Large". An unknown key is ignored, and a
	 * repeated key overwrites the earlier value.
	 */
	private void setOtherField(JSONObject jsonObj) throws JSONException {
		String key = jsonObj.getString("key");
		String value = null;
		if (jsonObj.has("value")) {
			value = jsonObj.getString("value");
		}
		if ("Combo_Meal".equals(key)) {
			setComboMeal(value);
		} else if ("Fries".equals(key)) {
			setFries(value);
		} else if ("Drinks".equals(key)) {
			setDrinks(value);
		} else if ("Iced Tea".equals(key)) {
			setIcedTea(value);
		} else if ("Float".equals(key)) {
			setComboFloat(value);
		} else if ("Drinks Size".equals(key)) {
			setDrinkSizes(value);
		} else if ("Add-Ons".equals(key)) {
			setAddOns(value);
		}
	}
}
