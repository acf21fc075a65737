/*
 * Holds a member's profile and moves it between three forms: the server's JSON, a database cursor,
 * and the column list and table definition of the member table. The JSON constructor maps server
 * keys onto fields with other names, e.g. mobile to contactNumber, while the cursor constructor
 * reads every profile column plus the three local values and the timestamps. Plain getters and
 * setters carry the state between these.
 */
package com.belrerel.wendys.db.entity;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member, kept as the single row of the "member" table. An id of -1 marks a failed
 * login, registration or update.
 */
public class Member extends BaseEntity {

	public static final String TABLE_NAME = "member";

	/**
	 * Column names of the member table; DB_COLUMNS, the table definition and the cursor
	 * constructor all use these same constants, so one constant renames the column in all three.
	 */
	public static final String EMAIL = "email";
	public static final String FIRST_NAME = "first_name";
	public static final String MIDDLE_NAME = "middle_name";
	public static final String LAST_NAME = "last_name";
	public static final String CLUB = "club";
	public static final String CONTACT_NUMBER = "contact_number";
	public static final String FLOOR = "floor";
	public static final String STREET = "street";
	public static final String AREA = "area";
	public static final String COUNTRY = "country";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String VALUE1 = "value1";
	public static final String VALUE2 = "value2";
	public static final String VALUE3 = "value3";

	/**
	 * The first four base columns are written as literals rather than constants, so a base column
	 * rename must also be repeated here; the fifteen profile columns follow.
	 */
	public static final String[] DB_COLUMNS = { "id", "created_on",
			"updated_on", "valid", EMAIL, FIRST_NAME, MIDDLE_NAME, LAST_NAME,
			CLUB, CONTACT_NUMBER, FLOOR, STREET, AREA, COUNTRY, PROVINCE,
			CITY, VALUE1, VALUE2, VALUE3 };

	private String email;
	private String firstName;
	private String middleName;
	private String lastName;
	private String club;
	private String contactNumber;
	private String floor;
	private String street;
	private String area;
	private String country;
	private String province;
	private String city;
	private String value1;
	private String value2;
	private String value3;

	/**
	 * A member built this way counts as failed until a real id is set.
	 */
	public Member() {
		setId(-1);
	}

	/**
	 * Builds a member from the server's JSON. id is required; the other keys stay null when absent
	 * or JSON null. value1 to value3 are local only.
	 */
	public Member(JSONObject jsonObject) throws JSONException {
		// getInt throws JSONException when id is absent or cannot be read as a number, so such a
		// response fails the whole build instead of giving a member.
		setId(jsonObject.getInt("id"));
		setEmail(getString(jsonObject, "email"));
		setFirstName(getString(jsonObject, "firstname"));
		setMiddleName(getString(jsonObject, "middlename"));
		setLastName(getString(jsonObject, "lastname"));
		// The server's company name is kept in club.
		setClub(getString(jsonObject, "memberCompanyName"));
		setContactNumber(getString(jsonObject, "mobile"));
		// Address parts map by key: info1 is the floor, address1 the street, address2 the area and
		// info2 the country.
		setFloor(getString(jsonObject, "info1"));
		setStreet(getString(jsonObject, "address1"));
		setArea(getString(jsonObject, "address2"));
		setCountry(getString(jsonObject, "info2"));
		setProvince(getString(jsonObject, "province"));
		setCity(getString(jsonObject, "city"));
	}

	/**
	 * Each column is found by name with getColumnIndex, so the cursor must come from a query that
	 * selected all of them, e.g. with DB_COLUMNS; the valid column is not read into this object.
	 */
	public Member(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex(BaseEntity.ID)));
		setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
		setFirstName(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
		setMiddleName(cursor.getString(cursor.getColumnIndex(MIDDLE_NAME)));
		setLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
		setClub(cursor.getString(cursor.getColumnIndex(CLUB)));
		setContactNumber(cursor.getString(cursor.getColumnIndex(CONTACT_NUMBER)));
		setFloor(cursor.getString(cursor.getColumnIndex(FLOOR)));
		setStreet(cursor.getString(cursor.getColumnIndex(STREET)));
		setArea(cursor.getString(cursor.getColumnIndex(AREA)));
		setCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
		setProvince(cursor.getString(cursor.getColumnIndex(PROVINCE)));
		setCity(cursor.getString(cursor.getColumnIndex(CITY)));
		setValue1(cursor.getString(cursor.getColumnIndex(VALUE1)));
		setValue2(cursor.getString(cursor.getColumnIndex(VALUE2)));
		setValue3(cursor.getString(cursor.getColumnIndex(VALUE3)));
		// The timestamps come only from the database; the JSON constructor leaves them unset.
		setCreatedOn(cursor.getString(cursor.getColumnIndex(BaseEntity.CREATED_ON)));
		setUpdatedOn(cursor.getString(cursor.getColumnIndex(BaseEntity.UPDATED_ON)));
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so either gives null; getString
	 * alone would throw on a missing key and would turn JSON null into the text "null".
	 */
	private static String getString(JSONObject jsonObject, String key) throws JSONException {
		return jsonObject.isNull(key) ? null : jsonObject.getString(key);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	/**
	 * Column names must stay in step with DB_COLUMNS and MemberDAO.getContentValues.
	 */
	public static final String getTableStructure() {
		// Profile fields are VARCHARs sized from 50 to 150, while value1 to value3 are TEXT; this
		// column text is appended after the base structure and the statement is closed with a
		// parenthesis.
		return getBaseStructure(TABLE_NAME) + EMAIL + " VARCHAR(150), "
				+ FIRST_NAME + " VARCHAR(100), " + MIDDLE_NAME + " VARCHAR(100), "
				+ LAST_NAME + " VARCHAR(100), " + CLUB + " VARCHAR(150), "
				+ CONTACT_NUMBER + " VARCHAR(50), " + FLOOR + " VARCHAR(150), "
				+ STREET + " VARCHAR(150), " + AREA + " VARCHAR(150), "
				+ COUNTRY + " VARCHAR(100), " + PROVINCE + " VARCHAR(100), "
				+ CITY + " VARCHAR(100), " + VALUE1 + " TEXT, " + VALUE2
				+ " TEXT, " + VALUE3 + " TEXT" + ")";
	}
}
