/*
 * Owns the local SQLite database "wendys". On first open it creates the category, item, member,
 * store and promo tables from each entity's table definition. On any version change it drops those
 * tables and recreates them, losing all stored rows. getInstance hands out one shared helper for
 * callers.
 */
package com.belrerel.wendys.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.db.entity.Store;

public class DatabaseHandler extends SQLiteOpenHelper {

   /**
    * Raising this number makes the next open run onUpgrade, which wipes and rebuilds every table.
    */
   private static final int DATABASE_VERSION = 20;
   private static final String DATABASE_NAME = "wendys";

   public static synchronized DatabaseHandler getInstance(Context context) {
      // Creation is synchronized and lazy, so concurrent first calls still build only one helper;
      // later calls ignore the context they pass.
      if (sInstance == null) {
         sInstance = new DatabaseHandler(context);
      }

      return sInstance;
   }

   public DatabaseHandler(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      Log.d("db onCreate", "Creating Tables Start!");

      db.execSQL(Category.getTableStructure());
      db.execSQL(CategoryItem.getTableStructure());
      db.execSQL(Member.getTableStructure());
      db.execSQL(Store.getTableStructure());
      db.execSQL(Promo.getTableStructure());

      Log.d("db onCreate", "Creating Tables Successful!");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.d("db OnUpgrade", "Upgrade Start!");
      db.execSQL("DROP TABLE IF EXISTS category");
      db.execSQL("DROP TABLE IF EXISTS category_item");
      db.execSQL("DROP TABLE IF EXISTS member");
      db.execSQL("DROP TABLE IF EXISTS " + Store.TABLE_NAME);
      db.execSQL("DROP TABLE IF EXISTS promo");

      Log.d("db OnUpgrade", "Upgrade Successfully!");
      onCreate(db);
   }

   private static DatabaseHandler sInstance;
}
