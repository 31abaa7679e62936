/*
 * Defines the launcher database: its name, its schema version and four tables, which
 * AppsTableController reads and writes through the SQLiteOpenHelper this class extends. The helper
 * calls onCreate when the database file is new and onUpgrade when the stored version is older than
 * DATABASE_VERSION.
 */
package com.norsarex.apperzlauncher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class DatabaseHandler extends SQLiteOpenHelper {
    
	protected static final String DATABASE_NAME = "DB_Apperz_Launcher";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs. That drops all four
     * tables, so every shortcut, hidden, locked and widget row is lost.
     */
    private static final int DATABASE_VERSION = 6;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	String CREATE_SRT_TABLE = " CREATE TABLE tbl_app_srt (appName TEXT, activityInfo TEXT, appPackage TEXT PRIMARY KEY) ";
    	String CREATE_HIDEN_TABLE = " CREATE TABLE tbl_hidden_apps (appName TEXT, activityInfo TEXT, appPackage TEXT PRIMARY KEY)";
    	String CREATE_LOCK_TABLE = " CREATE TABLE tbl_locked_apps (appName TEXT, activityInfo TEXT, appPackage TEXT PRIMARY KEY)";
    	// widgetInfo is the key, so each widget info string can have only one row, while widgetId
    	// is not unique.
    	String CREATE_WIDGET_TABLE = " CREATE TABLE tbl_widgets (widgetId INTEGER, widgetInfo TEXT PRIMARY KEY, widgetPosition INTEGER, widgetWid INTEGER, widgetHei INTEGER)";
        db.execSQL(CREATE_SRT_TABLE);
        db.execSQL(CREATE_HIDEN_TABLE);
        db.execSQL(CREATE_LOCK_TABLE);
        db.execSQL(CREATE_WIDGET_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.e("version---", oldVersion+"  "+newVersion);
    	String DELETE_SRT_TABLE = "DROP TABLE IF EXISTS " + "tbl_app_srt";
    	String DELETE_HIDEN_TABLE = "DROP TABLE IF EXISTS " + "tbl_hidden_apps";
    	String DELETE_LOCK_TABLE = "DROP TABLE IF EXISTS " + "tbl_locked_apps";
    	String DELETE_WIDGET_TABLE = "DROP TABLE IF EXISTS " + "tbl_widgets";
    	db.execSQL(DELETE_SRT_TABLE);
    	db.execSQL(DELETE_HIDEN_TABLE);
    	db.execSQL(DELETE_LOCK_TABLE);
    	db.execSQL(DELETE_WIDGET_TABLE);
    	// Recreating the tables after the drops leaves the same empty schema that a new install
    	// gets.
    	onCreate(db);
    }
}
