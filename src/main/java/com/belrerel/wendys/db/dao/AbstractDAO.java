package com.belrerel.wendys.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belrerel.wendys.db.entity.BaseEntity;
import com.belrerel.wendys.db.handler.DatabaseHandler;
import com.belrerel.wendys.interfaces.EntityConvertible;

/**
 * Base for the table DAOs. All subclasses share one static SQLiteDatabase, so open() by any DAO
 * replaces the handle every other DAO uses.
 */
public abstract class AbstractDAO<T extends BaseEntity> implements
		EntityConvertible<T> {

	private DatabaseHandler dbHandler;

	protected final String TABLE_NAME, FIELDS[];

	protected final static String EQUALS = "=";
	private static SQLiteDatabase database;

	public AbstractDAO(Context ctx, String tableName, String[] fields) {

		dbHandler = DatabaseHandler.getInstance(ctx);
		this.TABLE_NAME = tableName;
		this.FIELDS = fields;
	}

	/**
	 * Must run before any _find* call, since those use the static database field directly and it
	 * is null until the first open().
	 */
	public void open() throws SQLException {

		database = dbHandler.getWritableDatabase();
	}

	/**
	 * Does nothing, so calling close() after each operation never invalidates a cursor or handle
	 * another DAO is still using.
	 */
	public void close() {

		// the shared database is left open
	}

	/**
	 * Starts a transaction on the shared database. The DAO calls this thread makes until
	 * endTransaction are kept only if setTransactionSuccessful ran, so a batch that fails halfway
	 * leaves the tables as they were.
	 */
	public void beginTransaction() {
		open();
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	protected Cursor _findAll() {
		return _findAllByFieldsWithOrder(null, null);
	}
	
	/**
	 * Returns the single row with the newest updated_on.
	 */
	protected Cursor _findLatestByUpdatedOn() {
		return database.query(TABLE_NAME, FIELDS, null, null, null, null, "updated_on DESC", "1");
	}

	protected Cursor _findAllByFields(String condition) {
		return _findAllByFieldsWithOrder(condition, null);
	}

	protected Cursor _findAllByFieldsWithOrder(String condition, String orderby) {
		return database.query(TABLE_NAME, FIELDS, condition, null, null, null,
				orderby);
	}

	protected long _insert(ContentValues values) {

		open();
		long id = database.insert(TABLE_NAME, null, values);
		close();

		return id;
	}

	protected boolean _update(ContentValues values, String condition) {

		open();
		boolean updated;
		updated = database.update(TABLE_NAME, values, condition, null) > 0;

		close();

		return updated;
	}

	protected boolean _delete(String condition) {

		open();

		boolean deleted;
		deleted = database.delete(TABLE_NAME, condition, null) > 0;
		close();

		return deleted;
	}

	public void deleteAll() {

		open();
		database.delete(TABLE_NAME, null, null);
		close();
	}
	
	// get total count from table
	public int getTotalCount() {
		// Counts by fetching every row and reading the cursor size, so cost grows with the table.
		String countQuery = "SELECT * FROM " + TABLE_NAME;  
		open();
      	Cursor cursor = database.rawQuery(countQuery, null);  
		int count = cursor.getCount();
      	cursor.close();
		close();
		
		return count;
	}
	
	// conditions to append on database query
	protected String generateQueryString(Boolean allConditionIsTrue, String[] condition){
		String queryString = "";
		String separator=null;

		//set if AND or OR clause
		if (allConditionIsTrue)
			separator = " and ";
		else
			separator = " or ";
	
		//parse conditions 
		for (int i = 0; i < condition.length; i++){
			queryString += condition[i] + separator;
		}

		// Cuts off the separator appended after the last condition.
		queryString = queryString.substring(0, queryString.lastIndexOf(separator));

		return queryString;
	}
}
