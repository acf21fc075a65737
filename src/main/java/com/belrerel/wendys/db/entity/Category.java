/*
 * Category row for the menu, built either from a server JSON object or from a database cursor. It
 * exposes image URLs built from a configured base URL and supplies its own CREATE TABLE text. The
 * JSON path treats id, name, createdOn and updatedOn as required and the rest as optional. The
 * cursor path looks up every column by the names declared here, so the query must select those
 * columns.
 */
package com.belrerel.wendys.db.entity;

import android.database.Cursor;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.utility.StringHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -7166594692861194780L;

	public static final String TABLE_NAME = "category";

	public static final String NAME = "name";
	public static final String PARENT_GROUP = "parent_group";
	public static final String PARENT_CATEGORY = "parent_category";
	public static final String IMAGE_URL = "image_url";

	/**
	 * These names match the columns created by getTableStructure.
	 */
	public static final String[] DB_COLUMNS = { "id", "created_on",
			"updated_on", "valid", NAME, PARENT_GROUP, PARENT_CATEGORY,
			IMAGE_URL };

	public Category() {

	}

	/**
	 * Any missing required key makes getInt or getString throw JSONException, so no half-built
	 * Category is returned. When parentGroup or parentCategory is absent, that field stays null.
	 */
	public Category(JSONObject jsonObject) throws JSONException {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		Date date = new Date();
		Date createdDateNew = new Date();

		setId(jsonObject.getInt("id"));
		setName(jsonObject.getString("name"));
		setCreatedOn(jsonObject.getString("createdOn"));
		setUpdatedOn(jsonObject.getString("updatedOn"));
		if (jsonObject.has("parentGroup")) {
			setParentGroup(jsonObject.getLong("parentGroup"));
		}
		if (jsonObject.has("parentCategory")) {
			setParentCategory(jsonObject.getLong("parentCategory"));
		}
		try {
			setImageUrl(jsonObject.getString("imagesUrl"));
		} catch (Exception e) {
			// In case imagesUrl is missing
		}
		// When imagesUrl is an array, its first element overwrites whatever the string attempt
		// set. When it is a plain string, getJSONArray throws, and the earlier value stays.
		try {
			setImageUrl(jsonObject.getJSONArray("imagesUrl").getString(0));
		} catch (Exception e) {
			// in case imagesUrl is not JSONArray
		}
	}

	public Category(Cursor cursor) {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		setId(cursor.getInt(cursor.getColumnIndex("id")));
		setName(cursor.getString(cursor.getColumnIndex(Category.NAME)));
		// Cursor.getLong returns a primitive that is autoboxed, so this path never leaves the
		// parent fields null, unlike the JSON path.
		setParentGroup(cursor.getLong(cursor.getColumnIndex(Category.PARENT_GROUP)));
		setParentCategory(cursor.getLong(cursor.getColumnIndex(Category.PARENT_CATEGORY)));
		setImageUrl(cursor.getString(cursor.getColumnIndex(Category.IMAGE_URL)));
		setCreatedOn(cursor.getString(cursor
				.getColumnIndex(BaseEntity.CREATED_ON)));
		// A failing read of updated_on leaves updatedOn null and keeps everything already set.
		try {
			setUpdatedOn(cursor.getString(cursor
					.getColumnIndex(BaseEntity.UPDATED_ON)));
		} catch (Exception e) {
			// In case updatedOn is not set
		}
	}

	private String name;
	private Long parentGroup;
	private Long parentCategory;
	private String imageUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(Long parentGroup) {
		this.parentGroup = parentGroup;
	}

	public Long getParentCategory() {
		return parentCategory;
	}

	public void setParentCategory(Long parentCategory) {
		this.parentCategory = parentCategory;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * If imageUrl is null, string concatenation appends the text "null".
	 */
	public String getCompleteImageUrl() {
		return UrlConstant.IMAGES_BASE_URL + imageUrl;
	}

	/**
	 * Every occurrence of "image1" is replaced. For example, "a/image1/x.jpg" becomes base +
	 * "a/thumbnail/x.jpg". A null imageUrl throws NullPointerException.
	 */
	public String getImageThumbnailUrl() {
		return UrlConstant.IMAGES_BASE_URL
				+ imageUrl.replace("image1", "thumbnail");
	}

	public String getImageFileName() {
		return StringHelper.getFileName(imageUrl);
	}

	/**
	 * The base prefix ends with a comma, and this appends the category columns and the closing ")"
	 * to complete the statement.
	 */
	public static final String getTableStructure() {
		return getBaseStructure(TABLE_NAME) + NAME + " VARCHAR(150), "
				+ PARENT_GROUP + " INTEGER, " + PARENT_CATEGORY + " INTEGER, "
				+ IMAGE_URL + " VARCHAR(200))";
	}
}
