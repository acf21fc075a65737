/*
 * Maps one store between three forms: a server JSON object, a row of the local SQLite "stores"
 * table, and a Java object kept in memory or serialized. The JSON constructor reads fixed keys
 * plus a key/value list of extra attributes. The Cursor constructor reads the columns named by the
 * constants, and getTableStructure builds the matching CREATE text on top of the shared base
 * columns. Distance lives only in memory and is set by callers after construction.
 */
package com.belrerel.wendys.db.entity;

import android.database.Cursor;

import com.belrerel.wendys.utility.StringHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends BaseEntity implements Serializable {

   /**
    * Fixed value so serialized Store objects stay readable while the field layout remains
    * compatible.
    */
   private static final long serialVersionUID = -4164510936976532609L;
   public final static String TABLE_NAME = "stores";

   public final static String NAME = "name";
   public final static String ADDRESS = "address";
   public final static String LONGITUDE = "longitude";
   public final static String LATITUDE = "latitude";
   public final static String OPEN_24HRS = "open_24hrs";
   public final static String DELIVERY = "delivery";
   public final static String BREAKFAST = "breakfast";
   public final static String OPENING_TIME = "opening_time";
   public final static String CLOSING_TIME = "closing_time";
   public final static String INFO1 = "info1";

   /**
    * Column list for queries, with the base columns first; distance has no column, so it is never
    * stored or read back.
    */
   public final static String[] DB_COLUMNS = { "id", "created_on", "updated_on", "valid", NAME, ADDRESS, LONGITUDE, LATITUDE, OPEN_24HRS, DELIVERY, BREAKFAST, OPENING_TIME, CLOSING_TIME, INFO1 };

   private String name;
   private String address;
   private String longitude;
   private String latitude;
   private int open24hrs;
   private int delivery;
   private int breakfast;
   private String openingTime;
   private String closingTime;
   private String info1;

   /**
    * Holds a computed distance for the current session only; it starts at 0 and appears in neither
    * the table nor the JSON.
    */
   private float distance = 0;

   /**
    * The "id", "name", "sku" and "info1" keys are required, and a missing one throws JSONException
    * out of the constructor. The address is read from the "sku" key.
    */
   public Store(JSONObject jsonObj) throws JSONException {
      setId(jsonObj.getInt("id"));
      setName(jsonObj.getString("name"));
      setAddress(jsonObj.getString("sku"));
      setInfo1(jsonObj.getString("info1"));

      // Extra attributes arrive as otherFields.entry, a list of {key, value} objects. Unknown keys
      // are ignored, and a JSON failure partway through keeps the fields already set.
      if (jsonObj.has("otherFields")) {
         try {

            JSONArray jsonArr = jsonObj.getJSONObject("otherFields").getJSONArray("entry");

            for (int i = 0; i < jsonArr.length(); i++) {
               JSONObject obj = jsonArr.getJSONObject(i);

               String key = obj.getString("key");
               String value = null;
               // An entry without "value" leaves value null, so string fields become null and
               // flags fall to 0.
               if (obj.has("value")) {
                  value = obj.getString("value");
               }
               if ("Latitude".equals(key)) {
                  this.setLatitude(value);
               } else if ("Longitude".equals(key)) {
                  this.setLongitude(value);
               } else if ("24 Hours".equals(key)) {
                  // Flags are parsed as integers, e.g. "1" gives 1 and "" gives 0. A non-numeric
                  // value throws NumberFormatException, which the JSONException handler does not
                  // catch, so it leaves the constructor.
                  this.setOpen24hrs(StringHelper.isNotEmpty(value) ? Integer.parseInt(value) : 0);
               } else if ("Deliveries".equals(key)) {
                  this.setDelivery(StringHelper.isNotEmpty(value) ? Integer.parseInt(value) : 0);
               } else if ("Breakfast".equals(key)) {
                  this.setBreakfast(StringHelper.isNotEmpty(value) ? Integer.parseInt(value) : 0);
               } else if ("Opening Time".equals(key)) {
                  this.setOpeningTime(value);
               } else if ("Closing Time".equals(key)) {
                  this.setClosingTime(value);
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else {
         System.out.println("NO OTHER FIELDS");
      }
   }

   /**
    * The cursor must already be positioned on a row and must include every column read here, as a
    * query using DB_COLUMNS does.
    */
   public Store(Cursor cursor) {
      setId(cursor.getInt(cursor.getColumnIndex("id")));
      setName(cursor.getString(cursor.getColumnIndex(NAME)));
      setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
      setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE)));
      setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE)));
      setOpen24hrs(cursor.getInt(cursor.getColumnIndex(OPEN_24HRS)));
      setBreakfast(cursor.getInt(cursor.getColumnIndex(BREAKFAST)));
      setDelivery(cursor.getInt(cursor.getColumnIndex(DELIVERY)));
      setOpeningTime(cursor.getString(cursor.getColumnIndex(OPENING_TIME)));
      setClosingTime(cursor.getString(cursor.getColumnIndex(CLOSING_TIME)));
      setInfo1(cursor.getString(cursor.getColumnIndex(INFO1)));
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getAddress() {
      return address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getLongitude() {
      return longitude;
   }

   public void setLongitude(String longitude) {
      this.longitude = longitude;
   }

   public String getLatitude() {
      return latitude;
   }

   public void setLatitude(String latitude) {
      this.latitude = latitude;
   }

   public int getOpen24hrs() {
      return open24hrs;
   }

   public void setOpen24hrs(int open24hrs) {
      this.open24hrs = open24hrs;
   }

   public int getDelivery() {
      return delivery;
   }

   public void setDelivery(int delivery) {
      this.delivery = delivery;
   }

   public int getBreakfast() {
      return breakfast;
   }

   public void setBreakfast(int breakfast) {
      this.breakfast = breakfast;
   }

   public String getOpeningTime() {
      return openingTime;
   }

   public void setOpeningTime(String openingTime) {
      this.openingTime = openingTime;
   }

   public String getClosingTime() {
      return closingTime;
   }

   public void setClosingTime(String closingTime) {
      this.closingTime = closingTime;
   }

   public String getInfo1() {
      return info1;
   }

   public void setInfo1(String info1) {
      this.info1 = info1;
   }

   public float getDistance() {
      return distance;
   }

   public void setDistance(float distance) {
      this.distance = distance;
   }

   /**
    * Appends this entity's column definitions to the text from getBaseStructure and closes the
    * parenthesis. The column order here need not match DB_COLUMNS, because the Cursor constructor
    * looks columns up by name.
    */
   public final static String getTableStructure() {
      String structure = getBaseStructure(TABLE_NAME);
      structure += NAME + " VARCHAR(20), ";
      structure += ADDRESS + " VARCHAR(255), ";
      structure += LONGITUDE + " VARCHAR(20), ";
      structure += LATITUDE + " VARCHAR(20), ";
      structure += OPEN_24HRS + " INTEGER, ";
      structure += BREAKFAST + " INTEGER, ";
      structure += DELIVERY + " INTEGER, ";
      structure += OPENING_TIME + " VARCHAR(20), ";
      structure += CLOSING_TIME + " VARCHAR(20),";
      structure += INFO1 + " VARCHAR(255)";
      structure += ")";
      return structure;
   }

   /**
    * Returns the name alone, or null if none was set.
    */
   @Override
   public String toString() {
      return this.name;
   }
}
