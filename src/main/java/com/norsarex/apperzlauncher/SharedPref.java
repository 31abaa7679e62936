/*
 * Persists launcher settings, ad counters and timestamps, icon choices, the app lock flag and PIN,
 * and a first-run flag in one private preferences file named Default. Each setter writes one key
 * through the shared editor and commits at once, so the matching getter called right after already
 * sees the new value. Each getter supplies its own default for a key that was never written.
 * ApplockActivity reads the lock flag, the PIN and the icon theme from here, and it writes the
 * flag and the PIN.
 */
package com.norsarex.apperzlauncher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each getter and setter pair works over one fixed key string, and a pair only shares a value
 * while both use the same string. Renaming a key leaves any value stored under the old name
 * unread.
 */
public class SharedPref {
    SharedPreferences prefs;
    Context mContext;
    /**
     * One editor is created in the constructor and reused by every setter; commit writes
     * synchronously, and its boolean result is ignored.
     */
    SharedPreferences.Editor editor;


    public SharedPref(Context context) {
        mContext=context;
        // MODE_PRIVATE keeps the file to this app, and every instance built on a Context of the
        // app opens the same Default file.
        prefs = mContext.getSharedPreferences("Default", Context.MODE_PRIVATE);
        editor=prefs.edit();
    }
    public void setDBsrtAppCount(int value){
        editor.putInt("DB_SRT_APP_COUNT",value);
        editor.commit();
    }
    public int getDBsrtAppCount(){

        return prefs.getInt("DB_SRT_APP_COUNT",1);
    }

    public void setGVsrtAppCount(int value){
        editor.putInt("GV_SRT_APP_COUNT",value);
        editor.commit();
    }
    public int getGVsrtAppCount(){

        return prefs.getInt("GV_SRT_APP_COUNT",1);
    }

    public void setAppGridSize(int value){
        editor.putInt("APP_GRID_SIZE",value);
        editor.commit();
    }
    public int getAppGridSize(){

        // Five is used until a grid size has been stored.
        return prefs.getInt("APP_GRID_SIZE",5);
    }
    public void setSrtAppsView(String value){
        editor.putString("SRT_APPS_VIEW",value);
        editor.commit();
    }
    public String getSrtAppsView(){

        // LIST is returned until another view name is stored, and callers compare the plain
        // string.
        return prefs.getString("SRT_APPS_VIEW","LIST");
    }

    public void setTransition(int value){
        editor.putInt("WINDOW_TRANSITION",value);
        editor.commit();
    }
    public int getTransition(){

        return prefs.getInt("WINDOW_TRANSITION",0);
    }
    public void setSrtAppsAnim(int value){
        editor.putInt("SRT_ANIM",value);
        editor.commit();
    }
    public int getSrtAppsAnim(){

        return prefs.getInt("SRT_ANIM",0);
    }


    public void setTranprntHome(int value){
        editor.putInt("TRANSPARENT_HOME",value);
        editor.commit();
    }
    public int getTranprntHome(){

        return prefs.getInt("TRANSPARENT_HOME",0);
    }

    public void setCalndrVisblty(int value){
        editor.putInt("CLNDR_VSBL",value);
        editor.commit();
    }
    public int getCalndrVisblty(){

        return prefs.getInt("CLNDR_VSBL",0);
    }
    public void setWidgtCnt( int value){
        editor.putInt("WIDGT_CNT",value);
        editor.commit();
    }
    public int getWidgtCnt(){

        return prefs.getInt("WIDGT_CNT",6);
    }

    public void setPurchased(Boolean value){
        // The key is the text false made by String.valueOf, and getPurchased reads that same key
        // with a default of false.
        editor.putBoolean(String.valueOf(false),value);
        editor.commit();
    }
    public boolean getPurchased(){

        return prefs.getBoolean(String.valueOf(false),false);
    }

    public void setAppLckEnbld(int value){
        editor.putInt("APP_LOCK_ENABLED",value);
        editor.commit();
    }
    public int getAppLckEnbld(){

        // The value 1 means a PIN is set and the lock is on, and 0 means it is off;
        // ApplockActivity only ever tests for 1.
        return prefs.getInt("APP_LOCK_ENABLED",0);
    }
    public void setLckPasswrd(int value){
        editor.putInt("APP_LOCK_PASSWORD",value);
        editor.commit();
    }
    public int getLckPasswrd(){

        // The PIN is kept as an int parsed from the typed digits, so callers compare it as a
        // number; 0 is returned before any PIN is stored.
        return prefs.getInt("APP_LOCK_PASSWORD",0);
    }
    public void setAppLckAdCnt(int value){
        editor.putInt("App_Lock_AD_COUNT",value);
        editor.commit();
    }
    public int getAppLckAdCnt(){

        return prefs.getInt("App_Lock_AD_COUNT",0);
    }
    public void setHidnApsAdCnt(int value){
        editor.putInt("HDDN_APP_AD_COUNT",value);
        editor.commit();
    }
    public int getHidnApsAdCnt(){

        return prefs.getInt("HDDN_APP_AD_COUNT",0);
    }
    public void setApgridAdCnt(int value){
        editor.putInt("APP_GRID_AD_COUNT",value);
        editor.commit();
    }
    public int getApgridAdCnt(){

        return prefs.getInt("APP_GRID_AD_COUNT",0);
    }
    public void setTrnsnApsAdCnt(int value){
        editor.putInt("TRANSITN_AD_COUNT",value);
        editor.commit();
    }
    public int getTrnsnApsAdCnt(){

        return prefs.getInt("TRANSITN_AD_COUNT",0);
    }
    public void setSrtAnimAdCnt(int value){
        editor.putInt("SRT_ANIM_AD_COUNT",value);
        editor.commit();
    }
    public int getSrtAnimAdCnt(){

        return prefs.getInt("SRT_ANIM_AD_COUNT",0);
    }


    public void setHidnApsTime(String value){
        editor.putString("HDDN_APP_AD_DTTE",value);
        editor.commit();
    }
    public String getHidnApsTime(){

        // Ad timestamps are kept as strings, with 0 as the never-set value; any parsing is left to
        // callers.
        return prefs.getString("HDDN_APP_AD_DTTE","0");
    }
    public void setApgridTime(String value){
        editor.putString("APP_GRID_AD_DTTE",value);
        editor.commit();
    }
    public String getApgridTime(){

        return prefs.getString("APP_GRID_AD_DTTE","0");
    }
    public void setTrnsnApsTime(String value){
        editor.putString("TRANSITN_AD_DTTE",value);
        editor.commit();
    }
    public String getTrnsnApsTime(){

        return prefs.getString("TRANSITN_AD_DTTE","0");
    }
    public void setSrtAnimTime(String value){
        editor.putString("SRT_ANIM_AD_DTTE",value);
        editor.commit();
    }
    public String getSrtAnimTime(){

        return prefs.getString("SRT_ANIM_AD_DTTE","0");
    }

    public void setIconTheme(String value){
        editor.putString("ICON_THEME",value);
        editor.commit();
    }
    public String getIconTheme(){

        // The value 0 means no icon theme is chosen, and ApplockActivity only looks up a theme
        // icon when the stored value differs from it.
        return prefs.getString("ICON_THEME","0");
    }

    public void setDwrIconSize(int value){
        editor.putInt("DWR_ICON_SIZE",value);
        editor.commit();
    }
    public int getDwrIconSize(){

        // Both the drawer and the shortcut icon sizes default to 40 until they are set.
        return prefs.getInt("DWR_ICON_SIZE",40);
    }
    public void setSrtIconSize(int value){
        editor.putInt("SRT_ICON_SIZE",value);
        editor.commit();
    }
    public int getSrtIconSize(){

        return prefs.getInt("SRT_ICON_SIZE",40);
    }

    public void setIcnPckAdCnt(int value){
        editor.putInt("ICON_PCK_AD_COUNT",value);
        editor.commit();
    }
    public int getIcnPckAdCnt(){

        return prefs.getInt("ICON_PCK_AD_COUNT",0);
    }
    public void setLoadAds(int value){
        editor.putInt("LOAD_ADS_FLAG",value);
        editor.commit();
    }
    public int getLoadAds(){

        return prefs.getInt("LOAD_ADS_FLAG",0);
    }
    public void setAnimScle(int value){
        editor.putInt("ANIM_SCALE",value);
        editor.commit();
    }
    public int getAnimScle(){

        // 100 is returned until an animation scale is stored.
        return prefs.getInt("ANIM_SCALE",100);
    }
    // Always clears the first-run flag; the argument is not used
    public void setSrtFR(boolean value){
        editor.putBoolean(String.valueOf(true),false);
        editor.commit();
    }
    /**
     * This reads the key true with a default of true, so it returns true until setSrtFR has run
     * once and false from then on.
     */
    public boolean getSrtFR(){

        return prefs.getBoolean(String.valueOf(true),true);
    }

}
