/*
 * Base for the database entity classes. It holds an id, created and updated timestamps kept as
 * strings, and an int valid flag, along with the names of their columns. It also builds the
 * opening of a CREATE TABLE statement, which each subclass finishes with its own columns and a
 * closing parenthesis.
 */
package com.belrerel.wendys.db.entity;

public abstract class BaseEntity {

	/**
	 * This is the pattern Promo uses to parse its stored valid_until text back into a Date.
	 */
	public static final String DATE_FORMAT_PATTERN = "MM/dd/yyyy HH:mm:ss";

	public static final String CREATED_ON = "created_on";

	public static final String UPDATED_ON = "updated_on";

	public static final String ID = "id";

	public static final String VALID = "valid";

	private int id;

	private String createdOn;

	private String updatedOn;

	private int valid;

	public String createTable;

	public String tableStructure;

	public String closingTable = ")";

	/**
	 * The result stops at a trailing comma after updated_on, so the caller must append at least
	 * one more column definition and the final ")". The id column is declared INTEGER PRIMARY KEY.
	 */
	protected static final String getBaseStructure(String tableName) {
		return "CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY, "
				+ CREATED_ON + " DATE," + VALID + " INTEGER," + UPDATED_ON
				+ " DATE,";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}
}
