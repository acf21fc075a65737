/*
 * Persists Promo rows in the promo table through AbstractDAO. Reads open the shared connection and
 * convert each resulting cursor into Promo objects, closing it. Writes pass getContentValues
 * output to the base insert, update and delete helpers, with the valid-until date turned into text
 * on the way in.
 */
package com.belrerel.wendys.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.interfaces.DAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PromoDAO extends AbstractDAO<Promo> implements DAO<Promo> {

    public PromoDAO(Context context) {
        super(context, "promo", Promo.DB_COLUMNS );
    }

    @Override
    public long insert(Promo promo) {

        return _insert(getContentValues(promo));
    }

    @Override
    public boolean delete(Promo promo) {
        return _delete("id" + EQUALS + promo.getId() );
    }

    @Override
    public Promo find( Integer id ) {
        open();
        Cursor cursor = _findAllByFields("id" + EQUALS + id);
        Promo promo = convertCursorToObject(cursor);
        close();
        return promo;
    }

	/**
	 * Returns true when a row with the promo's id was matched. Because valid_until is put only
	 * when set, updating a promo with a null date keeps the stored date rather than clearing it.
	 */
	public boolean update(Promo promo) {
        return _update(getContentValues(promo),  "id" + EQUALS + promo.getId() );

    }
    @Override
    public List<Promo> findAll() {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, "name ASC" );
        List<Promo> promos = convertCursorToList(cursor);
        close();
        return promos;
    }
    
    @Override
    public List<Promo> findAllByOrder(String orderBy) {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, orderBy );
        List<Promo> promos = convertCursorToList(cursor);
        close();
        return promos;
    }
    
	@Override
	public List<Promo> findAllByFields(Boolean allConditionIsTrue, String... condition) {

		String queryString = generateQueryString(allConditionIsTrue, condition);
		open();
		Cursor cursor = _findAllByFields(queryString);
		List<Promo> promos = convertCursorToList(cursor);
		close();

		return promos;
	}

    @Override
    public Promo convertCursorToObject(Cursor cursor) {
        Promo promo = null;
        if ( cursor.moveToFirst() ) {
            promo = new Promo(cursor);
        }
        cursor.close();
        return promo;
    }

    @Override
    public List<Promo> convertCursorToList( Cursor cursor ) {
        List<Promo> promos = new ArrayList<Promo>();
        if ( cursor.moveToFirst() ) {
            do {
                Promo promo = new Promo(cursor);
                promos.add(promo);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return promos;
    }

    @Override
    public ContentValues getContentValues(Promo promo) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        ContentValues cv = new ContentValues();

        cv.put( "id", promo.getId() );
        cv.put( "name", promo.getName() );
        cv.put( "valid", promo.getValid() );
        cv.put( "image_url", promo.getImageUrl() );
        cv.put( "price", promo.getPrice() );
        cv.put( "description", promo.getDescription() );
        cv.put( "short_description", promo.getShortDescription() );
        cv.put( "branch_ids", promo.getBranchIds() );
        // With no date the key is left out entirely: insert leaves the column to the table's
        // default, and update leaves the stored value unchanged.
        if(promo.getValidUntil()!=null)
        	cv.put( "valid_until", dateFormat.format( promo.getValidUntil() ));
        // No created_on or updated_on values are written for promos, unlike the category mappings.
        cv.put( "is_notified", promo.getIsNotified());

        return cv;
    }

}
