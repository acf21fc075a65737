/*
 * Stores member profile rows in the member table using the AbstractDAO helpers. Queries open the
 * shared connection, run a condition or an order, and turn the cursor into Member objects through
 * convertCursorToObject or convertCursorToList, both of which close it. Inserts, updates and
 * deletes go through the base helpers with column values from getContentValues.
 */
package com.belrerel.wendys.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.interfaces.DAO;

import java.util.ArrayList;
import java.util.List;

public class MemberDAO extends AbstractDAO<Member> implements DAO<Member> {

    public MemberDAO(Context context) {
        super(context, "member", Member.DB_COLUMNS );
    }

    @Override
    public long insert(Member member) {

        return _insert(getContentValues(member));
    }

    public boolean update(Member member) {
        return _update(getContentValues(member), "id" + EQUALS + member.getId() );
    }

    @Override
    public boolean delete(Member member) {
        return _delete("id" + EQUALS + member.getId() );
    }

    @Override
    public Member find( Integer id ) {
        open();
        Cursor cursor = _findAllByFields("id" + EQUALS + id);
        Member member = convertCursorToObject(cursor);
        close();
        return member;
    }
	
	/**
	 * Orders all members by id ascending and keeps only the first row. It therefore returns the
	 * member with the smallest id, or null when the table is empty: with ids 7 and 3 stored it
	 * returns member 3.
	 */
	public Member getMember( ) {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, "id ASC" );
        Member member = convertCursorToObject(cursor);
        close();
        return member;
    }

	
	
    @Override
    public List<Member> findAll() {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, "id ASC" );
        List<Member> members = convertCursorToList(cursor);
        close();
        return members;

    }
    
	@Override
    public List<Member> findAllByOrder(String orderBy) {
        open();
        Cursor cursor = _findAllByFieldsWithOrder( null, orderBy );
        List<Member> members = convertCursorToList(cursor);
        close();
        return members;
    }
	
	@Override
	public List<Member> findAllByFields(Boolean allConditionIsTrue, String... condition) {

		String queryString = generateQueryString(allConditionIsTrue, condition);
		open();
		Cursor cursor = _findAllByFields(queryString);
		List<Member> members = convertCursorToList(cursor);
		close();

		return members;
	}

    @Override
    public Member convertCursorToObject(Cursor cursor) {
        Member member = null;
        if ( cursor.moveToFirst() ) {
            member = new Member(cursor);
        }
        cursor.close();
        return member;
    }

    @Override
    public List<Member> convertCursorToList( Cursor cursor ) {
        List<Member> members = new ArrayList<Member>();
        if ( cursor.moveToFirst() ) {
            do {
            	Member member = new Member(cursor);
                members.add(member);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return members;
    }

    @Override
    public ContentValues getContentValues(Member member) {
        ContentValues cv = new ContentValues();

        cv.put( "id", member.getId() );
        cv.put( "email" , member.getEmail() );
        cv.put( "first_name" , member.getFirstName() );
        cv.put( "middle_name" , member.getMiddleName() );
        cv.put( "last_name" , member.getLastName() );
        cv.put( "club" , member.getClub() );
        cv.put( "contact_number" , member.getContactNumber() );
        cv.put( "floor" , member.getFloor() );
        cv.put( "street" , member.getStreet() );
        cv.put( "area" , member.getArea() );
        cv.put( "country" , member.getCountry() );
        cv.put( "province" , member.getProvince() );
        cv.put( "city" , member.getCity() );
        cv.put( "value1" , member.getValue1() );
        cv.put( "value2" , member.getValue2() );
        cv.put( "value3" , member.getValue3() );

        return cv;
    }
}
