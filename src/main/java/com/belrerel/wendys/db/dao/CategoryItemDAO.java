/*
 * Maps CategoryItem menu entries to and from the category_item table through AbstractDAO. Writes
 * pass getContentValues, which copies all seventeen columns including id, into _insert or _update.
 * Reads build a condition or an order, run it on the shared connection after open(), and convert
 * the cursor into one item or a list, closing the cursor either way.
 */
package com.belrerel.wendys.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.interfaces.DAO;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemDAO extends AbstractDAO<CategoryItem> implements DAO<CategoryItem> {

    public CategoryItemDAO(Context context) {
        super(context, "category_item", CategoryItem.DB_COLUMNS );
    }

    @Override
    public long insert(CategoryItem categoryItem) {

        return _insert(getContentValues(categoryItem));
    }

    /**
     * Rewrites every mapped column of the row whose id matches the item, id included. It returns
     * true only when at least one row was matched, so an item whose id is not stored gives false
     * and inserts nothing.
     */
    public boolean update(CategoryItem categoryItem) {
        return _update(getContentValues(categoryItem), "id" + EQUALS + categoryItem.getId() );
    }

    @Override
    public boolean delete(CategoryItem categoryItem) {
        return _delete("id" + EQUALS + categoryItem.getId() );
    }

    @Override
    public CategoryItem find( Integer id ) {
        open();
        Cursor cursor = _findAllByFields("id" + EQUALS + id);
        CategoryItem catItem = convertCursorToObject(cursor);
        close();
        return catItem;
    }

	@Override
    public List<CategoryItem> findAll() {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, "name ASC" );
        List<CategoryItem> categoryItems = convertCursorToList(cursor);
        close();
        return categoryItems;
    }
    
	@Override
    public List<CategoryItem> findAllByOrder(String orderBy) {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, orderBy );
        List<CategoryItem> categoryItems = convertCursorToList(cursor);
        close();
        return categoryItems;
    }
	
	@Override
	public List<CategoryItem> findAllByFields(Boolean allConditionIsTrue, String... condition) {

		String queryString = generateQueryString(allConditionIsTrue, condition);
		open();
		Cursor cursor = _findAllByFields(queryString);
		List<CategoryItem> catItems = convertCursorToList(cursor);
		close();

		return catItems;
	}

    @Override
    public CategoryItem convertCursorToObject(Cursor cursor) {
        CategoryItem catItem = null;
        if ( cursor.moveToFirst() ) {
            catItem = new CategoryItem(cursor);
        }
        cursor.close();
        return catItem;
    }

    @Override
    public List<CategoryItem> convertCursorToList( Cursor cursor ) {
        List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();

        if ( cursor.moveToFirst() ) {
            do {
                CategoryItem catItem = new CategoryItem(cursor);
                categoryItems.add(catItem);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return categoryItems;
    }

    @Override
    public ContentValues getContentValues(CategoryItem categoryItem) {
        ContentValues cv = new ContentValues();

        cv.put( "id", categoryItem.getId() );
        cv.put( "name", categoryItem.getName() );
        cv.put( "image_url", categoryItem.getImageUrl() );
        cv.put( "price", categoryItem.getPrice() );
        cv.put( "category_id", categoryItem.getCategoryId() );
        cv.put( "group_id", categoryItem.getGroupId() );
        cv.put( "description", categoryItem.getDescription() );
        cv.put( "short_description", categoryItem.getShortDescription() );
        cv.put( "combo_meal", categoryItem.getComboMeal() );
        cv.put( "fries", categoryItem.getFries() );
        cv.put( "drinks", categoryItem.getDrinks() );
        cv.put( "iced_tea", categoryItem.getIcedTea() );
        cv.put( "combo_float", categoryItem.getComboFloat() );
        cv.put( "drink_sizes", categoryItem.getDrinkSizes() );
        cv.put( "add_ons", categoryItem.getAddOns() );
        cv.put( "created_on", categoryItem.getCreatedOn() );
        cv.put( "updated_on", categoryItem.getUpdatedOn() );

        return cv;
    }

}
