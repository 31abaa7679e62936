/*
 * Home screen fragment that shows the current weekday, date and next alarm above a grid of
 * shortcut apps read from the app database. onCreateView finds the views and fills in the date.
 * Each onResume starts LoadShotctAppsInBG, refreshes the date and alarm, and sets the card
 * background from the transparency preference. The task builds a themed icon list and an adapter
 * off the main thread, then in onPostExecute installs them on the grid along with click and
 * long-click listeners. A tap either launches the app, or, when app lock is on and the package is
 * locked, opens ApplockActivity with request code 2 and keeps the launch intent in
 * lockedAppLaunch, which onActivityResult starts once the lock screen returns RESULT_OK.
 */
package com.norsarex.apperzlauncher.appShortcut;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.SharedPref;
import com.norsarex.apperzlauncher.activity.ApplockActivity;
import com.norsarex.apperzlauncher.database.AppsTableController;
import com.norsarex.apperzlauncher.theme.ThemeTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeFragment extends Fragment {
    SharedPref sharedPref;
    PackageManager pm;
    int icn_size=40;
    Context context;
    AppList app;
    /**
     * srtList holds the raw rows from the database, while srtFinalList is the list the grid shows
     * and that click positions index into; srtFinalList is replaced only in onPostExecute.
     */
    private ArrayList<AppList> srtList = null;
    ArrayList<AppList> srtFinalList = null;
    GridView gridView;
    TextView tw_date, nxt_alarm, tw_day;
    CardView home_card;
    int home_transparncy;
    String themePck;
    Drawable pck_icn;
    ConstraintLayout.LayoutParams llp;
    Parcelable state;
    String alarm, day, action_type;
    int day_num;
    /**
     * Launch intent kept across the lock screen round trip, read back in onActivityResult.
     */
    Intent lockedAppLaunch;
    String srtApps_view;
    private ShortcutAdapter mAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        sharedPref = new SharedPref(context);
        pm = context.getPackageManager();
        // Keeps this fragment instance, and so its fields, across activity re-creation such as
        // rotation.
        setRetainInstance(true);

    }

    @Override

    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        //check if locked app was signed in
        if (requestCode == 2){
            // Only a successful sign-in with a stored intent launches the app; a cancelled lock
            // screen does nothing.
            if(resultCode == Activity.RESULT_OK && lockedAppLaunch != null) {

                //Launch the selected App
                startActivity(lockedAppLaunch);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        context = getContext();
        sharedPref = new SharedPref(context);
        pm = context.getPackageManager();
        // Reloads shortcuts on every resume so that database changes made elsewhere appear; the
        // grid itself changes later, when onPostExecute runs.
        new LoadShotctAppsInBG().execute();

        getDateNdAlarm();
        home_transparncy = sharedPref.getTranprntHome();
        // A value of 1 makes the card fully transparent with no shadow; any other value gives a
        // translucent dark background with elevation 10.
        if (home_transparncy==1){
            home_card.setCardBackgroundColor(Color.parseColor("#00000000"));
            home_card.setCardElevation(0);

        }else{
            home_card.setCardBackgroundColor(Color.parseColor("#87000000"));
            home_card.setCardElevation(10);

        }

        srtApps_view = sharedPref.getSrtAppsView();



    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle b) {
        View v = inf.inflate(R.layout.fragment_home, cont, false);
        context = getContext();
        sharedPref = new SharedPref(context);
        // The views must be found here, before onResume, because onResume and getDateNdAlarm write
        // to them.
        gridView = v.findViewById(R.id.GV_shortcut);
        tw_date = v.findViewById(R.id.tw_date2);
        nxt_alarm = v.findViewById(R.id.nextAlarm2);
        tw_day = v.findViewById(R.id.tw_day);
        home_card = v.findViewById(R.id.home_card);

        srtApps_view = sharedPref.getSrtAppsView();

        getDateNdAlarm();

        return v;
    }


    /**
     * Builds the list and adapter off the main thread. Only onPostExecute touches the GridView,
     * and only there do they replace the ones that the grid and its listeners use.
     */
    public class LoadShotctAppsInBG extends AsyncTask<Void, Void, Void> {
        ArrayList<AppList> loadedList;
        ShortcutAdapter loadedAdapter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Re-reads the view mode so that onPostExecute picks the column count from the current
            // preference.
            srtApps_view = sharedPref.getSrtAppsView();
            srtList = (ArrayList<AppList>) new AppsTableController(getContext()).getSrtApps();
            loadedList = new ArrayList<>();

            //Load Updated Icons if present
            themePck = sharedPref.getIconTheme();
            ThemeTools themeTools = new ThemeTools();

            try {
                // The inner catch skips one app whose lookup fails, for example a package that is
                // no longer installed, and keeps the rest. The outer catch leaves loadedList
                // empty if srtList cannot be iterated.
                for(AppList new_app:srtList){
                    try {
                        app = new AppList();
                        app.name = new_app.name;
                        app.packageLabel = new_app.packageLabel;
                        app.actvtyInfo = new_app.actvtyInfo;
                        app.icn = pm.getApplicationIcon(new_app.packageLabel);

                        //Get Icon if other than default is selected
                        if(!themePck.equals("0")){
                            // The theme lookup key is the component string
                            // ComponentInfo{package/activity}, and the fallback name is lowercased
                            // with spaces turned into underscores, so "My App" becomes "my_app"; a
                            // null result keeps the default application icon.
                            pck_icn = themeTools.loadIcon(getContext(), themePck, "ComponentInfo{"+app.packageLabel+"/"+app.actvtyInfo+"}" , app.getName().replace(" ", "_").toLowerCase());
                            if(pck_icn!=null){
                                app.icn = pck_icn;
                            }
                        }
                        loadedList.add(app);
                    }catch (Exception e){}

                }
            }catch(Exception e){}

            icn_size=sharedPref.getSrtIconSize();
            // Square layout params for the icons, so a size of 40 gives 40 by 40; they are passed
            // to the adapter.
            llp  = new ConstraintLayout.LayoutParams(icn_size, icn_size);

            //Set all GridView
            loadedAdapter = new ShortcutAdapter(getContext(),loadedList, srtApps_view, false, llp );

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            srtFinalList = loadedList;
            mAdapter = loadedAdapter;
            // LIST shows one shortcut per row; any other mode shows five columns.
            if(srtApps_view.equalsIgnoreCase("LIST")){
                gridView.setNumColumns(1);
            }else{
                gridView.setNumColumns(5);
            }

            //Save the Scroll position before the adapter is replaced
            state = gridView.onSaveInstanceState();
            gridView.setAdapter(mAdapter);

            //Restore the previous Scroll position & focus
            if(state!=null){
                Log.d("ContentValues", "trying to restore apps..");
                gridView.onRestoreInstanceState(state);
            }

            //Save Grid View app count for later use
            sharedPref.setGVsrtAppCount(srtFinalList.size());


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // One controller is created per listener and reused for both lock checks and
                // deletions.
                AppsTableController  db = new AppsTableController(getContext());
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes srtFinalList, which is the same list the adapter was built
                    // from above.
                    String packgName = srtFinalList.get(position).getPackageLabel().toString();
                    try {
                        //Check if the app is locked
                        if (sharedPref.getAppLckEnbld()==1 && db.chkLockedApp(packgName)) {
                            Intent intent = new Intent(getContext(), ApplockActivity.class);
                            action_type = "signin";
                            intent.putExtra("action_type", action_type);
                            startActivityForResult(intent,2);
                            //Save the App Launch Intent
                            lockedAppLaunch = pm.getLaunchIntentForPackage(packgName);
                        }else{
                            // Unlocked apps, or any app when app lock is off, launch directly from
                            // the package's launch intent.
                            Intent intent = pm.getLaunchIntentForPackage(packgName);
                            startActivity(intent);
                        }

                    }catch(NullPointerException e){
                        //Remove if app not installed
                        db.delete(srtFinalList.get(position).getPackageLabel().toString());
                        // A NullPointerException is taken to mean the package is gone, so its row
                        // has been deleted and a fresh load rebuilds the grid without it.
                        new LoadShotctAppsInBG().execute();
                        Toast.makeText(getContext(),"App not installed...",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        // Any other failure only reloads the grid and shows a generic toast, and
                        // the database is left as it is.
                        new LoadShotctAppsInBG().execute();
                        Toast.makeText(getContext(),"Error", Toast.LENGTH_SHORT).show();}
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    // A long press rebuilds the adapter over the same list with its fourth
                    // argument true instead of false, re-reading the icon size. Returning true
                    // consumes the press, so no click follows it.
                    icn_size=sharedPref.getSrtIconSize();
                    llp  = new ConstraintLayout.LayoutParams(icn_size, icn_size);
                    mAdapter = new ShortcutAdapter(getContext(),srtFinalList, srtApps_view,true, llp );
                    gridView.setAdapter(mAdapter);
                    return true;
                }
            });


        }
    }



    //Get Date and Day and Next Alarm
    public void getDateNdAlarm(){
        try {
            // dd-MMM-yyyy gives a two-digit day, a short month name and a four-digit year; EEE
            // HH:mm gives a short weekday and a 24-hour time for the alarm.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("EEE HH:mm");
            Date d = new Date();
            Calendar calendar = Calendar.getInstance();
            // The switch maps each Calendar day of the week to its name.
            day_num = calendar.get(Calendar.DAY_OF_WEEK);
            switch (day_num) {
                case Calendar.SUNDAY:
                    day = "SUNDAY";
                    break;
                case Calendar.MONDAY:
                    day = "MONDAY";
                    break;
                case Calendar.TUESDAY:
                    day = "TUESDAY";
                    break;
                case Calendar.WEDNESDAY:
                    day = "WEDNESDAY";
                    break;
                case Calendar.THURSDAY:
                    day = "THURSDAY";
                    break;
                case Calendar.FRIDAY:
                    day = "FRIDAY";
                    break;
                case Calendar.SATURDAY:
                    day = "SATURDAY";
                    break;
            }
            //Get Current Day
            tw_day.setText(day);

            //Get Current Date
            tw_date.setText(dayFormat.format(d));

            //Get Next Alarm
            try {
                AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

                // getNextAlarmClock returns null when no alarm clock is set, which shows "No
                // alarm". Any exception shows "No alarm.." instead, so the two cases read
                // differently.
                if (alarmManager.getNextAlarmClock() != null) {
                    alarm = sdf.format(alarmManager.getNextAlarmClock().getTriggerTime());
                    nxt_alarm.setText(alarm);
                } else {
                    nxt_alarm.setText("No alarm");
                }

            }catch(Exception e){
                nxt_alarm.setText("No alarm..");
            }
        }catch(Exception ee){
            // A failure outside the alarm lookup is swallowed, and the day and date texts keep
            // whatever they last held.
            ee.getCause();
        }
    }
}
