/*
 * Reads and writes rows of the category table as Category objects on top of AbstractDAO's shared
 * SQLite connection. Lookups call open() first because the inherited query helpers use the static
 * database field that open() assigns, while the insert and delete helpers open it themselves.
 * close() leaves the connection open. Each query's cursor goes to convertCursorToObject or
 * convertCursorToList, which build Category objects from it and close it. getContentValues maps a
 * Category back to column values for insert.
 */
package com.belrerel.wendys.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.interfaces.DAO;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAO extends AbstractDAO<Category> implements DAO<Category> {

    public CategoryDAO(Context context) {
        super(context, "category", Category.DB_COLUMNS );
    }

    @Override
    public long insert(Category category) {

        return _insert(getContentValues(category));
    }

    @Override
    public boolean delete(Category category) {
        return _delete("id" + EQUALS + category.getId() );
    }

    @Override
    public Category find( Integer id ) {
        open();
        Cursor cursor = _findAllByFields("id" + EQUALS + id);
        Category category = convertCursorToObject(cursor);
        close();
        return category;
    }

    @Override
    public List<Category> findAll() {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, "name ASC" );
        List<Category> categories = convertCursorToList(cursor);
        close();
        return categories;
    }

	@Override
	public List<Category> findAllByOrder(String orderBy) {
		open();
		Cursor cursor = _findAllByFieldsWithOrder( null, orderBy );
		List<Category> categories = convertCursorToList(cursor);
		close();
		return categories;
	}
	
	@Override
	public List<Category> findAllByFields(Boolean allConditionIsTrue, String... condition) {

		String queryString = generateQueryString(allConditionIsTrue, condition);
		open();
		Cursor cursor = _findAllByFields(queryString);
		List<Category> categories = convertCursorToList(cursor);
		close();

		return categories;
	}

    @Override
    public Category convertCursorToObject(Cursor cursor) {
        Category category = null;
        if ( cursor.moveToFirst() ) {
            category = new Category(cursor);
        }
        cursor.close();
        return category;
    }

    @Override
    public List<Category> convertCursorToList( Cursor cursor ) {
        List<Category> categories = new ArrayList<Category>();
        if ( cursor.moveToFirst() ) {
            do {
            	Category category = new Category(cursor);
                categories.add(category);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return categories;
    }

    @Override
    public ContentValues getContentValues(Category category) {
        ContentValues cv = new ContentValues();

        cv.put( "id", category.getId() );
        cv.put( "created_on", category.getCreatedOn() );
        cv.put( "updated_on", category.getUpdatedOn() );
        cv.put( "name", category.getName() );
        cv.put( "parent_group", category.getParentGroup() );
        cv.put( "parent_category", category.getParentCategory() );
        cv.put( "image_url", category.getImageUrl() );

        return cv;
    }

}
