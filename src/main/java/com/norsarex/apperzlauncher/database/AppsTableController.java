/*
 * Stores the launcher's per-app lists and placed widgets in the SQLite tables that DatabaseHandler
 * creates. There is a shortcut list, a hidden list and a locked list, each keyed by package, plus
 * widgets keyed by their info string. Each method opens the helper's writable database, runs one
 * or two statements and maps cursor rows to or from AppList and WdtList objects. Hiding moves an
 * app: it is written to the hidden table first and dropped from the shortcut table only after that
 * write succeeds. Widget rows carry a position that addWidget appends after the current highest,
 * and getWidget returns them in that order.
 */
package com.norsarex.apperzlauncher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.appWidgets.WdtList;

import java.util.ArrayList;
import java.util.List;

public class AppsTableController extends DatabaseHandler {
    Context mContext;
    public AppsTableController(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Adds an app to the shortcut table unless a row with the same appName is already there. For
     * example, a second app also named "Notes" but from another package is refused. Returns true
     * only when the insert returned a row id, and any exception leaves the result false.
     */
    public boolean createSrt(AppList appList){
        ContentValues values = new ContentValues();
        values.put("appName", appList.name);
        values.put("activityInfo", appList.actvtyInfo);
        values.put("appPackage", appList.packageLabel);
        boolean createSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            String qry = "SELECT appName,appPackage FROM tbl_app_srt WHERE appName = ?";
            Cursor c = db.rawQuery(qry,new String[]{String.valueOf(appList.name)});
            int cnt = c.getCount();
            c.close();
            if (cnt == 0) {
	            // CONFLICT_REPLACE acts on the appPackage primary key, so a row with the same
	            // package but another name is overwritten rather than rejected.
	            if(db.insertWithOnConflict("tbl_app_srt", null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0){
	                createSuccessful = true;
	            }
            }
            db.close();
        }catch(Exception e){
        	e.getCause();
        }
        return createSuccessful;
    }

    //Get total Count of App 
    public int srtAppsCount() {
        // Counts rows by fetching every appPackage and taking the cursor size, so an empty table
        // gives 0.
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT appPackage FROM tbl_app_srt";
        Cursor c = db.rawQuery(qry,null);
        int cnt = c.getCount();
        c.close();
        db.close();
        return cnt;
    }
    
    /**
     * Number of hidden apps, counted the same way as the shortcut rows.
     */
    public int hidnAppCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT appPackage FROM tbl_hidden_apps";
        Cursor c = db.rawQuery(qry,null);
        int cnt = c.getCount();
        c.close();
        db.close();
        return cnt;
    }
    
    /**
     * True when the package has a hidden row; because appPackage is the primary key, there is at
     * most one such row.
     */
    public boolean chkHiddenApp(String hiddenApp) {
        SQLiteDatabase db = this.getWritableDatabase();
        String s = "SELECT appPackage FROM tbl_hidden_apps WHERE appPackage = ?";
        Cursor c = db.rawQuery(s,new String[]{String.valueOf(hiddenApp)});
        int count = c.getCount();
        c.close();
        return count != 0;
    }

    /**
     * Builds one AppList per shortcut row with name, activity info and package filled in. There is
     * no ORDER BY, so the order is whatever SQLite returns, and an empty table gives an empty
     * list.
     */
    public List<AppList> getSrtApps() {
        List<AppList> appList = new ArrayList<AppList>();
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT * FROM tbl_app_srt";
        Cursor cs = db.rawQuery(qry,null);

        // moveToFirst is false for an empty result, which skips the do-while so no row is read
        // that is not there.
        if (cs.moveToFirst()) {
            do {
                String name = cs.getString(cs.getColumnIndex("appName"));
                String actvInfo = cs.getString(cs.getColumnIndex("activityInfo"));
                String packageLabel = cs.getString(cs.getColumnIndex("appPackage"));
                AppList srtList = new AppList();
                srtList.name = name;
                srtList.packageLabel = packageLabel;
                srtList.actvtyInfo = actvInfo;
                appList.add(srtList);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();
        return appList;
    }

    /**
     * Removes the shortcut for one package; a package with no row changes nothing, and exceptions
     * are swallowed.
     */
    public void delete(String appPackage) {
        try { 
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "DELETE FROM tbl_app_srt WHERE appPackage = ?";
            db.execSQL(qry, new Object[]{String.valueOf(appPackage)});
        } catch(Exception e) {
        	e.getCause();
        }
    }
    
    /**
     * Makes the package's hidden row match the given app by deleting any old row and inserting the
     * new one, then removes the package from the shortcut table.
     */
    public void hideApp(AppList hiddenApp) {
        ContentValues values = new ContentValues();
        values.put("appName", hiddenApp.name);
        values.put("activityInfo", hiddenApp.actvtyInfo);
        values.put("appPackage", hiddenApp.packageLabel);
        boolean createSuccessful = false;
        SQLiteDatabase db1 = this.getWritableDatabase();
        try{
        	String qry1 = "DELETE FROM tbl_hidden_apps WHERE appPackage = ?";
            db1.execSQL(qry1, new Object[]{String.valueOf(hiddenApp.packageLabel)});
            if(db1.insertWithOnConflict("tbl_hidden_apps", null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0){
                createSuccessful = true;
            }
            db1.close();
        }catch(Exception e){
        	e.getCause();
        }
        // The shortcut is dropped only after the hidden insert succeeded, so a failed write leaves
        // the app in its shortcut list rather than in neither table.
        if (createSuccessful) {
            SQLiteDatabase db2 = this.getWritableDatabase();
            String qry2 = "DELETE FROM tbl_app_srt WHERE appPackage = ?";
            db2.execSQL(qry2, new Object[]{String.valueOf(hiddenApp.packageLabel)});
        }
    }
    
    /**
     * Removes one package from the hidden table; its shortcut row is not restored.
     */
    public void unHideApp(AppList unhideApp) {
    	SQLiteDatabase db = this.getWritableDatabase();
        String qry = "DELETE FROM tbl_hidden_apps WHERE appPackage = ?";
        db.execSQL(qry, new Object[]{String.valueOf(unhideApp.packageLabel)});
    }
    
    /**
     * Empties the hidden table in one statement.
     */
    public void unHideAllApp() {
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "DELETE FROM tbl_hidden_apps";
        db.execSQL(qry);
    }
    
    /**
     * Same mapping as getSrtApps, but sorted by name ignoring case, so "apps" sorts before
     * "Browser".
     */
    public List<AppList> getHiddenApps() {
        List<AppList> appList = new ArrayList<AppList>();
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT appName,activityInfo,appPackage FROM tbl_hidden_apps ORDER BY appName COLLATE NOCASE ASC";
        Cursor cs = db.rawQuery(qry,null);

        if (cs.moveToFirst()) {
            do {
                String name = cs.getString(cs.getColumnIndex("appName"));
                String actInfo = cs.getString(cs.getColumnIndex("activityInfo"));
                String packageLabel = cs.getString(cs.getColumnIndex("appPackage"));
                AppList srtList = new AppList();
                srtList.name = name;
                srtList.actvtyInfo = actInfo;
                srtList.packageLabel = packageLabel;
                appList.add(srtList);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();
        return appList;
    }
    
    /**
     * Same delete-then-insert as hideApp, but on the locked table; the insert result is not
     * reported and the shortcut table is left untouched.
     */
    public void lockApps(AppList lockedApp) {
        ContentValues values = new ContentValues();
        values.put("appName", lockedApp.name);
        values.put("activityInfo", lockedApp.actvtyInfo);
        values.put("appPackage", lockedApp.packageLabel);
        SQLiteDatabase db = this.getWritableDatabase();
        try{
        	String qry = "DELETE FROM tbl_locked_apps WHERE appPackage = ?";
            db.execSQL(qry, new Object[]{String.valueOf(lockedApp.packageLabel)});
            db.insertWithOnConflict("tbl_locked_apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }catch(Exception e){
        	e.getCause();
        }
    }
    
    /**
     * True when the package has a locked row.
     */
    public boolean chkLockedApp(String lockedApp) {
        SQLiteDatabase db = this.getWritableDatabase();
        String s = "SELECT appPackage FROM tbl_locked_apps WHERE appPackage = ?";
        Cursor c = db.rawQuery(s,new String[]{String.valueOf(lockedApp)});
        int count = c.getCount();
        c.close();
        return count != 0;
    }
    
    /**
     * Removes one package from the locked table.
     */
    public void unlockApp(AppList unlockApp) {
    	SQLiteDatabase db = this.getWritableDatabase();
        String qry = "DELETE FROM tbl_locked_apps WHERE appPackage = ?";
        db.execSQL(qry, new Object[]{String.valueOf(unlockApp.packageLabel)});
    }
    
    public void UnlockAllApps() {
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "DELETE FROM tbl_locked_apps";
        db.execSQL(qry);
    }
    
    /**
     * Locked apps in case-insensitive name order, mapped like getHiddenApps.
     */
    public List<AppList> getLockedApps() {
        List<AppList> appList = new ArrayList<AppList>();
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT appName,activityInfo,appPackage FROM tbl_locked_apps ORDER BY appName COLLATE NOCASE ASC";
        Cursor cs = db.rawQuery(qry,null);

        if (cs.moveToFirst()) {
            do {
                String name = cs.getString(cs.getColumnIndex("appName"));
                String activityInfo = cs.getString(cs.getColumnIndex("activityInfo"));
                String packageLabel = cs.getString(cs.getColumnIndex("appPackage"));
                AppList unlockList = new AppList();
                unlockList.name = name;
                unlockList.actvtyInfo = activityInfo;
                unlockList.packageLabel = packageLabel;
                appList.add(unlockList);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();
        return appList;
    }
    
    /**
     * Inserts a widget row, giving it the next position, unless a row with the same widgetInfo
     * exists. Returns true only when the insert produced a row, and failures show a short toast
     * instead of throwing.
     */
    public boolean addWidget(WdtList wList){
        ContentValues values = new ContentValues();
        values.put("widgetId", wList.getWdtId());
        values.put("widgetInfo", wList.getWdtInfo());
        values.put("widgetWid", wList.getWdtWid());
        values.put("widgetHei", wList.getWdtHei());
        boolean addWidget = false;
        int wCnt = getWidgtCnt();
        // A non-empty table puts the widget one past the highest stored position. With positions
        // 0, 1 and 4, the new widget gets 5 even though 2 and 3 are free.
        if (wCnt != 0) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
	            String qry = "SELECT widgetPosition FROM tbl_widgets order by widgetPosition";
	            Cursor cs = db.rawQuery(qry,null);
	            // The query orders by position, so the last row holds the highest value.
	            cs.moveToLast();
	            values.put("widgetPosition", (cs.getInt(cs.getColumnIndex("widgetPosition"))+1));
	            cs.close();
	            db.close();
        	} catch (Exception e) {
                Toast.makeText(mContext, "Error on addWidget SQL", Toast.LENGTH_SHORT).show();
        	}
        } else {
            // The first widget starts at position 0.
            values.put("widgetPosition", 0);
        } 
         
        SQLiteDatabase db = this.getWritableDatabase();
        try{
	        String qry = "SELECT widgetId, widgetInfo FROM tbl_widgets WHERE widgetInfo = ?";
	        Cursor c = db.rawQuery(qry,new String[]{String.valueOf(wList.getWdtInfo())});
	        int count = c.getCount();
	        c.close();
	        // An existing row with this info string makes the call return false without changing
	        // that row.
	        if (count == 0) {
	            if (db.insertWithOnConflict("tbl_widgets", null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
	                addWidget = true;
	            }
	        }
	        db.close();
        }catch(Exception e){
            Toast.makeText(mContext, "Error on addWidget2 SQL", Toast.LENGTH_SHORT).show();
        }
        return addWidget;
    }
    
    /**
     * Sets the stored width and height of the row whose widgetInfo matches. The two ints are
     * written into the SQL text, while the info string is bound as a parameter. No matching row
     * means no change.
     */
    public void updateWidget(WdtList wList){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "UPDATE tbl_widgets SET widgetWid = "+wList.getWdtWid()+",widgetHei = "+wList.getWdtHei()+" WHERE widgetInfo = ?";
            db.execSQL(qry, new Object[]{String.valueOf(wList.getWdtInfo())});
        } catch (Exception e) {
        	e.getCause();
        }
    }
    
    /**
     * Returns every widget ordered by position, so the list follows the order in which addWidget
     * appended them. Each column is read as a string and parsed to int.
     */
    public List<WdtList> getWidget() {
        List<WdtList> wList = new ArrayList<WdtList>();
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT * FROM tbl_widgets order by widgetPosition";
        Cursor cs = db.rawQuery(qry,null);

        if (cs.moveToFirst()) {
            do {
                String wdtId = cs.getString(cs.getColumnIndex("widgetId"));
                String wdtInfo = cs.getString(cs.getColumnIndex("widgetInfo"));
                String wdtWid = cs.getString(cs.getColumnIndex("widgetWid"));
                String wdtHei = cs.getString(cs.getColumnIndex("widgetHei"));
                WdtList wdList = new WdtList();
                wdList.setWdtId(Integer.parseInt(wdtId));
                wdList.setWdtInfo(wdtInfo);
                wdList.setWdtWid(Integer.parseInt(wdtWid));
                wdList.setWdtHei(Integer.parseInt(wdtHei));

                wList.add(wdList);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();
        return wList;
    }
    
    /**
     * Counts widget rows; addWidget uses this to choose between position 0 and appending.
     */
    public int getWidgtCnt() {
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "SELECT widgetInfo FROM tbl_widgets";
        Cursor c = db.rawQuery(qry,null);
        int cnt = c.getCount();
        c.close();
        db.close();
        return cnt;
    }
    
    /**
     * Deletes the row for one widget id. The id is written in quotes, but SQLite applies the
     * INTEGER column's affinity to the text, so '7' still matches 7.
     */
    public void dltWidget(int wdtId) {
        try { 
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "DELETE FROM tbl_widgets WHERE widgetId = '"+wdtId+"'";
            db.execSQL(qry);
        } catch(Exception e) {
        	e.getCause();
        }
    }

    /**
     * Clears every widget row, so positions restart at 0 on the next addWidget.
     */
    public void dltAllWidgs() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "DELETE FROM tbl_widgets";
            db.execSQL(qry);
        } catch(Exception e) {
        	e.getCause();
        }
    }
}
