package com.belrerel.wendys.interfaces;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrerel.wendys.db.entity.BaseEntity;

import java.util.List;

/**
 * Maps an entity to and from database rows, using ContentValues for writes and Cursor for reads.
 */
public interface EntityConvertible<T extends BaseEntity> {
	
	/**
	 * 
	 * @param o The entity
	 * @return A ContentValues object containing the mapped key-value column-value of given entity
	 */
	public ContentValues getContentValues(T o);
	
	/**
	 * 
	 * @param cursor 
	 * @return the mapped entity based on given cursor
	 */
	public T convertCursorToObject(Cursor cursor);
	
	/**
	 * Map all cursor rows to a list of entities
	 * @param cursor
	 * @return list of entity based on given cursor
	 */
	public List<T> convertCursorToList(Cursor cursor);
}
