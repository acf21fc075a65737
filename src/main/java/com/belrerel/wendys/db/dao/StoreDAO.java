/*
 * Keeps store records in the stores table via AbstractDAO, covering name, address, coordinates,
 * service flags and opening hours. Lookups by id, by raw SQL conditions or in a given order open
 * the shared connection and convert the cursor into Store objects, closing it. Insert, update and
 * delete send getContentValues output to the base helpers, which open the connection themselves.
 */
package com.belrerel.wendys.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.interfaces.DAO;

import java.util.ArrayList;
import java.util.List;

public class StoreDAO extends AbstractDAO<Store> implements DAO<Store> {

    public StoreDAO(Context context) {
        super(context, "stores", Store.DB_COLUMNS );
    }

    @Override
    public long insert(Store store) {

        return _insert(getContentValues(store));
    }

    public boolean update(Store store) {
        return _update(getContentValues(store), "id" + EQUALS + store.getId() );
    }

    @Override
    public boolean delete(Store store) {
        return _delete("id" + EQUALS + store.getId() );
    }

    @Override
    public Store find( Integer id ) {
        open();
        Cursor cursor = _findAllByFields("id" + EQUALS + id);
        Store store = convertCursorToObject(cursor);
        close();
        return store;
    }

    @Override
    public List<Store> findAll() {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, "name ASC" );
        List<Store> stores = convertCursorToList(cursor);
        close();
        return stores;
    }

	@Override
	public List<Store> findAllByOrder(String  orderBy) {
		open();
		Cursor cursor = _findAllByFieldsWithOrder( null,orderBy );
		List<Store> stores = convertCursorToList(cursor);
		close();
		return stores;
	}
	
	@Override
	public List<Store> findAllByFields(Boolean allConditionIsTrue, String... condition) {
		String queryString = generateQueryString(allConditionIsTrue, condition);
		open();
		Cursor cursor = _findAllByFields(queryString);
		List<Store> stores = convertCursorToList(cursor);
		close();
		return stores;
	}

    @Override
    public Store convertCursorToObject(Cursor cursor) {
        Store store = null;
        if ( cursor.moveToFirst() ) {
            store = new Store(cursor);
        }
        cursor.close();
        return store;
    }

    @Override
    public List<Store> convertCursorToList( Cursor cursor ) {
        List<Store> storeItems = new ArrayList<Store>();
        if ( cursor.moveToFirst() ) {
            do {
            	Store store = new Store(cursor);
                storeItems.add(store);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return storeItems;
    }

    @Override
    public ContentValues getContentValues(Store store) {
        ContentValues cv = new ContentValues();

        cv.put( "id", store.getId() );
        cv.put( "name", store.getName() );
        cv.put( "address", store.getAddress() );
        cv.put( "info1", store.getInfo1() );
        cv.put( "longitude", store.getLongitude() );
        cv.put( "latitude", store.getLatitude() );
        cv.put( "open_24hrs", store.getOpen24hrs() );
        cv.put( "breakfast", store.getBreakfast() );
        cv.put( "delivery", store.getDelivery() );
        cv.put( "opening_time", store.getOpeningTime() );
        cv.put( "closing_time", store.getClosingTime() );

        return cv;
    }

}
