/*
 * Shows the app drawer as a grid of every launcher activity, minus hidden packages, with a search
 * box, tap-to-launch and a long-press menu. LoadDrwrAppsinBG queries the package manager off the
 * main thread, applies the icon pack, sorts the list and builds the adapter. It then chains
 * SetGridVinBG, which picks the list that grid positions refer to and attaches the adapter and
 * listeners on the main thread. appsDrawerList, filteredList, finalList, appAdapter and flag are
 * shared by these tasks, the search watcher and the click handlers, which read tapped items from
 * finalList. A package broadcast receiver reloads the list when apps are installed, removed or
 * changed.
 */
package com.norsarex.apperzlauncher.appDrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.SharedPref;
import com.norsarex.apperzlauncher.activity.ApplockActivity;
import com.norsarex.apperzlauncher.database.AppsTableController;
import com.norsarex.apperzlauncher.theme.ThemeTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The instance is retained across configuration changes, so its lists and receiver outlive the
 * view, while onCreateView rebuilds the view references each time.
 */
public class AppsFragment extends Fragment {
    /**
     * Full list, sorted by name ignoring case, shown when no search is active; each load replaces
     * it with a new list.
     */
    private ArrayList<AppList> appsDrawerList = null;
    /**
     * Launcher entries minus hidden packages, before icon theming; themePacs reads it.
     */
    private ArrayList<AppList> rawList = null;
    AppList raw;
    PackageManager pm;
    Drawable pck_icn;
    /**
     * Matches for the current search text, rebuilt on each keystroke.
     */
    private ArrayList<AppList> filteredList = null;
    /**
     * The list whose indexes the grid's click and long-click handlers use: filteredList while
     * searching, else appsDrawerList, chosen by SetGridVinBG.
     */
    private ArrayList<AppList> finalList = null;
    SharedPref sharedPref;
    EditText srchApps;
    GridView gridView;
    String filter_text = null;
    Context context;
    Drawable app_icn;
    /**
     * Details of the item last long-pressed, read by the menu dialog when an option is chosen.
     */
    String app_name, app_package, activity_info, action_type;
    /**
     * Index into finalList of that item, used by the hide option.
     */
    int gridPosition = 0;
    /**
     * Size used until onCreateView reads the stored drawer icon size.
     */
    int icn_size = 40;
    private Boolean pro_features = null;
    ProgressBar progressBar;
    LinearLayout.LayoutParams llp;
    ImageView notFoud_image;
    /**
     * Grid scroll state, saved on each scroll state change and restored whenever the adapter is
     * replaced.
     */
    Parcelable state;
    /**
     * Launch intent held while the lock screen is shown; onActivityResult starts it on success.
     */
    private Intent lockedAppLaunch;
    /**
     * True while a non-blank search filter is applied.
     */
    private Boolean flag = false;
    private AppAdapter appAdapter = null;
    private final AppReceiver appReceiver = new AppReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            context = getContext();
            sharedPref = new SharedPref(context);
            // The first load starts here; onResume starts another only if the grid is still empty.
            new LoadDrwrAppsinBG().execute();
            // Because the instance is retained, onCreate and onDestroy do not rerun on rotation,
            // so the load and the receiver registration happen once.
            this.setRetainInstance(true);
        } catch (Exception e) {
            e.getCause();
        }
        /**
         * Reload the app list when a package is installed, removed or changed
         **/
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            // The application context keeps the receiver for the retained fragment's whole life,
            // which onDestroy ends.
            getContext().getApplicationContext().registerReceiver(appReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same application context.
        getContext().getApplicationContext().unregisterReceiver(appReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the lock screen started from the grid's click handler.
        if (requestCode == 1) {
            // Only a successful unlock launches the saved intent; a cancelled one leaves the app
            // closed.
            if (resultCode == Activity.RESULT_OK && lockedAppLaunch != null) {
                startActivity(lockedAppLaunch);
                // Clearing the text fires the search watcher with empty text, which restores the
                // full list.
                srchApps.getText().clear();
                srchApps.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here runs the search watcher, so the grid is back on the full list when the
        // drawer returns.
        srchApps.getText().clear();
        srchApps.setVisibility(View.GONE);
        hideSoftKeyboard(srchApps);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            context = getContext();
            sharedPref = new SharedPref(getContext());
            pm = context.getPackageManager();
            // A count of zero means the grid has nothing to show yet, so a load starts; otherwise
            // the grid from the last load is kept.
            if (gridView.getCount() == 0) {
                new LoadDrwrAppsinBG().execute();
            }
            notFoud_image.setVisibility(View.GONE);
            // Shows again the search box that onPause and app launches hide.
            srchApps.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.getCause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_apps, container, false);
        gridView = mView.findViewById(R.id.gv_apps_List);
        progressBar = mView.findViewById(R.id.pg_bar);
        // The progress bar stands in for the grid while the adapter is missing or empty, which
        // covers the time apps are loading.
        gridView.setEmptyView(progressBar);
        srchApps = mView.findViewById(R.id.et_srchApps);
        notFoud_image = mView.findViewById(R.id.img_ntFnd);
        this.context = getContext();
        sharedPref = new SharedPref(context);
        pm = context.getPackageManager();
        finalList = new ArrayList<AppList>();
        icn_size = sharedPref.getDwrIconSize();
        // These icon layout params go to every adapter built here and in the loader.
        llp = new LinearLayout.LayoutParams(icn_size, icn_size);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        srchApps.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredList = new ArrayList<AppList>();
                // Matching is a case-insensitive substring test: the query and each name are
                // lower-cased, so "Ma" becomes "ma" and matches both "Maps" and "Gmail".
                filter_text = s.toString().toLowerCase();
                // A blank or whitespace-only query clears the filter and shows the full list
                // again.
                if (filter_text == null || filter_text.trim().length() == 0) {
                    flag = false;
                    appAdapter = new AppAdapter(getContext(), appsDrawerList, llp);
                } else {
                    try {
                        for (AppList app : appsDrawerList) {
                            if (app.getName().toLowerCase().contains(filter_text)) {
                                filteredList.add(app);
                            }
                        }
                    } catch (Exception e) {
                        e.getCause();
                    }
                    // With no matches an empty adapter is still built, so the grid clears.
                    appAdapter = new AppAdapter(getContext(), filteredList, llp);
                    flag = true;
                }
                /** Updating the grid with search output **/
                new SetGridVinBG().execute();
                try {
                    // The count is read from the new adapter directly, so the not-found image does
                    // not wait for SetGridVinBG to attach it.
                    if (appAdapter.getCount() == 0) {
                        notFoud_image.setVisibility(View.VISIBLE);
                    } else {
                        notFoud_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.getCause();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return mView;
    }

    /**
     * Open Menu options on long press
     **/
    private void menuOptionsPopup(final Void aVoid) {
        // The item listener runs later, at click time, so it reads the selected item from the
        // fields that the long-click handler fills before calling here.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            builder.setTitle(app_name)
                    .setItems(R.array.menuItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // For package com.example.app this gives package:com.example.app, the
                            // URI form that the app details and uninstall screens take.
                            Uri packageURI = Uri.parse("package:" + app_package);
                            final AppsTableController db = new AppsTableController(getContext());
                            AppList appInfo = new AppList();
                            appInfo.name = app_name;
                            appInfo.packageLabel = app_package;
                            appInfo.actvtyInfo = activity_info;
                            // Purchase state is read fresh on every choice.
                            pro_features = sharedPref.getPurchased();
                            // Menu entries are handled by index: shortcut, hide, app info, lock,
                            // uninstall.
                            switch (which) {
                                case 0:
                                    // createSrt returns false when the shortcut already exists,
                                    // which produces the toast.
                                    if (!db.createSrt(appInfo))
                                        Toast.makeText(getContext(), "Shortcut already added.", Toast.LENGTH_SHORT).show();
                                    /** Updating the grid **/
                                    new SetGridVinBG().execute();
                                    break;
                                case 1:
                                    // Hiding goes ahead with a purchase, or once the rewarded-ad
                                    // count reaches the number in the string resource; with a
                                    // resource value of 3, a count of 3 is enough.
                                    if (pro_features || sharedPref.getHidnApsAdCnt() >= Integer.parseInt(getString(R.string.Rewrd_AD_Unlock_Count))) {
                                        db.hideApp(appInfo);
                                        // finalList is the list the grid shows, filtered or full,
                                        // so gridPosition indexes the item that was long-pressed.
                                        finalList.remove(gridPosition);
                                        // While searching, a full reload rebuilds the lists
                                        // without the hidden package, and clearing the search
                                        // drops the filter.
                                        if (flag) {
                                            new LoadDrwrAppsinBG().execute();
                                            srchApps.getText().clear();
                                            notFoud_image.setVisibility(View.GONE);
                                        } else {
                                            /** Updating the grid **/
                                            new SetGridVinBG().execute();
                                        }
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                                        builder.setTitle("Unlock PRO")
                                                .setMessage("Unlock pro features to hide app.")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        builder.create().show();
                                        // The grid is refreshed the same way whether or not the
                                        // hide went ahead.
                                        if (flag) {
                                            new LoadDrwrAppsinBG().execute();
                                            srchApps.getText().clear();
                                            notFoud_image.setVisibility(View.GONE);
                                        } else {
                                            /** Updating the grid **/
                                            new SetGridVinBG().execute();
                                        }
                                    }
                                    break;
                                case 2:
                                    /** Updating the grid **/
                                    new LoadDrwrAppsinBG().execute();
                                    // Opens the system details page for the package.
                                    Intent open_settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(open_settings);
                                    break;
                                case 3:

                                    // Locking needs app lock turned on (value 1) and the package
                                    // not yet in the locked table.
                                    if (sharedPref.getAppLckEnbld() == 1) {
                                        if (!db.chkLockedApp(app_package)) {
                                            db.lockApps(appInfo);
                                        } else {
                                            Toast.makeText(getContext(), "App already locked", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "Enable app lock", Toast.LENGTH_SHORT).show();
                                    }
                                    /** Updating the grid **/
                                    new SetGridVinBG().execute();
                                    break;

                                case 4:
                                    try {
                                        // ACTION_DELETE only asks the system to uninstall, and the
                                        // user may still cancel; the reload below runs right away,
                                        // before that answer.
                                        Intent UnInstall_Intent = new Intent(Intent.ACTION_DELETE, packageURI);
                                        startActivity(UnInstall_Intent);
                                        // The shortcut row goes when the package is removed
                                        // (AppReceiver), so a cancelled uninstall keeps it.
                                    } catch (Exception e) {
                                        Log.e("Error on uninstalling", e.getMessage());
                                    }
                                    /** Updating the grid **/
                                    new LoadDrwrAppsinBG().execute();
                                    break;
                            }
                            /**
                             *To Update/Clean Shortcut app count
                             **/
                            sharedPref.setDBsrtAppCount(db.srtAppsCount());
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.getCause();
        }
    }


    /**
     * Hides the keyboard for the view's window; HIDE_IMPLICIT_ONLY leaves it open if it was shown
     * explicitly.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * To Load Icon theme Pack
     **/
    public void themePacs() {
        // The stored theme selects the icon pack; each app is looked up both by its component
        // string and by a name made from its label.
        String iconTheme = sharedPref.getIconTheme();
        ThemeTools appsLoader = new ThemeTools();
        for (AppList appInfo : rawList) {
            // For the label "Google Maps" the name tried is google_maps, and the component is
            // written as ComponentInfo{package/activity}.
            pck_icn = appsLoader.loadIcon(getContext(), iconTheme
                    , "ComponentInfo{" + appInfo.packageLabel + "/" + appInfo.actvtyInfo + "}"
                    , appInfo.getName().replace(" ", "_").toLowerCase());
            // Without a themed icon, the system icon loaded by the loader stays.
            if (pck_icn != null) {
                appInfo.icn = pck_icn;
            }
            // Each raw entry is added, themed or not, so the drawer holds as many entries as
            // rawList.
            appsDrawerList.add(appInfo);
        }
    }

    /**
     * Returns the stored first-run flag and clears it, so it is true at most once: the first call
     * returns true and stores false, and later calls return false.
     */
    public boolean srtFirstRun() {
        context = getContext();
        boolean srtFR = sharedPref.getSrtFR();
        if (srtFR) {
            sharedPref.setSrtFR(false);
        }
        return srtFR;
    }

    /**
     * TO load all the installed apps in background
     */
    public class LoadDrwrAppsinBG extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and replaces appsDrawerList and rawList with new lists
            // instead of editing the old ones.
            try {
                appsDrawerList = new ArrayList<AppList>();
                final AppsTableController db = new AppsTableController(getContext());
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                pm = getContext().getPackageManager();
                // Each activity in the launcher category is one entry, so a package with two
                // launcher activities appears twice.
                List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);
                rawList = new ArrayList<AppList>();
                for (ResolveInfo ri : availableActivities) {
                    raw = new AppList();
                    raw.name = ri.loadLabel(pm).toString();
                    raw.packageLabel = ri.activityInfo.packageName;
                    raw.icn = ri.activityInfo.loadIcon(pm);
                    raw.actvtyInfo = ri.activityInfo.name;
                    // Hidden apps are filtered by package name, so hiding one entry hides every
                    // activity of that package.
                    if (!db.chkHiddenApp(raw.packageLabel)) {
                        rawList.add(raw);
                    }
                }
                /** Apply the icon theme pack unless the default theme is selected **/
                if (sharedPref.getIconTheme().equals("0")) {
                    appsDrawerList.addAll(rawList);
                } else {
                    themePacs();
                }
                // Sorting after theming orders the drawer by label, ignoring case.
                Collections.sort(appsDrawerList, new Comparator<AppList>() {
                    @Override
                    public int compare(AppList o1, AppList o2) {
                        return o1.name.compareToIgnoreCase(o2.name);
                    }
                });

                try {
                    // On first run the first six apps of the sorted list become shortcuts; with
                    // fewer than six apps, get throws, the catch below shows the toast, and
                    // shortcuts made before the throw stay.
                    if (srtFirstRun()) {
                        for (int position = 0; position < 6; position++) {
                            AppList appInfo = new AppList();
                            appInfo.name = appsDrawerList.get(position).name;
                            appInfo.packageLabel = appsDrawerList.get(position).packageLabel;
                            appInfo.actvtyInfo = appsDrawerList.get(position).actvtyInfo;
                            db.createSrt(appInfo);
                        }
                    }
                } catch (Exception e) {
                    // This runs off the main thread, so the toast is posted to the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "SRT first run...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // The icon size is read again, so a size changed in settings applies on the next
                // load.
                icn_size = sharedPref.getDwrIconSize();
                llp = new LinearLayout.LayoutParams(icn_size, icn_size);
                llp.gravity = Gravity.CENTER_HORIZONTAL;
                // The adapter is built here but attached to the grid only in SetGridVinBG's
                // onPostExecute, on the main thread.
                appAdapter = new AppAdapter(getContext(), appsDrawerList, llp);

            } catch (Exception e) {
                e.getCause();
            }
            return null;
        }

        /**
         * Chained after the load, so the grid is only updated once the new lists and adapter
         * exist.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            /** Updating the grid **/
            new SetGridVinBG().execute();
        }
    }

    /**
     * Picks the list that grid positions refer to, then on the main thread attaches the current
     * appAdapter and sets the listeners again.
     */
    public class SetGridVinBG extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            /** Use the filtered list while searching, otherwise the full list **/
            if (flag) {
                finalList = filteredList;
            } else {
                finalList = appsDrawerList;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            try {
                // The column count is read on each refresh, so a changed grid size applies.
                gridView.setNumColumns(sharedPref.getAppGridSize());
                gridView.setAdapter(appAdapter);
                // Restoring the saved scroll state keeps the position after a refresh replaces the
                // adapter.
                if (state != null) {
                    Log.d("ContentValues", "trying to restore Apps list state..");
                    gridView.onRestoreInstanceState(state);
                }
                /** GridView on click listener **/
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // One table controller per listener, created on each refresh.
                    AppsTableController db = new AppsTableController(getContext());

                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The tapped position is looked up in finalList.
                        String packageName = finalList.get(position).getPackageLabel().toString();
                        try {
                            // Locked packages go through the lock screen first, and
                            // onActivityResult then starts the intent saved here.
                            if (sharedPref.getAppLckEnbld() == 1 && db.chkLockedApp(packageName)) {
                                Intent lckActvNT = new Intent(getContext(), ApplockActivity.class);
                                action_type = "signin";
                                lckActvNT.putExtra("action_type", action_type);
                                startActivityForResult(lckActvNT, 1);
                                // The intent is saved right after the lock screen starts; the
                                // result arrives later, after this line has run.
                                lockedAppLaunch = pm.getLaunchIntentForPackage(packageName);
                            } else {
                                Intent runApp = pm.getLaunchIntentForPackage(packageName);
                                startActivity(runApp);
                                srchApps.getText().clear();
                                srchApps.setVisibility(View.GONE);
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException is treated as the package no longer being
                            // installed: its package name is passed to delete, a toast shows and
                            // the list reloads.
                            db.delete(finalList.get(position).getPackageLabel().toString());
                            Toast.makeText(getContext(), "App not Installed...", Toast.LENGTH_SHORT).show();
                            new LoadDrwrAppsinBG().execute();
                        } catch (Exception e) {
                            // Other launch failures are logged and the list reloads.
                            Log.e("Error on launching app", e.getMessage());
                            new LoadDrwrAppsinBG().execute();
                        }
                    }
                });
                /** GridView on Long click listener **/
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    // Copies the pressed item into the shared fields before opening the menu that
                    // reads them; returning true consumes the press, so no click follows.
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int gridPos, long id) {

                        app_name = finalList.get(gridPos).getName().toString();
                        app_package = finalList.get(gridPos).getPackageLabel().toString();
                        app_icn = finalList.get(gridPos).getIcn();
                        activity_info = finalList.get(gridPos).getActvtyInfo();
                        gridPosition = gridPos;
                        menuOptionsPopup(aVoid);
                        return true;
                    }
                });

                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Saved on every scroll state change, so the latest position is ready for
                        // the next refresh.
                        state = gridView.onSaveInstanceState();
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            } catch (Exception e) {
                e.getCause();
            }
        }
    }

    /**
     * Reloads the drawer on each package broadcast matched by the filter set up in onCreate.
     */
    public class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A removal that is part of an update carries EXTRA_REPLACING set to true and is
                // followed by an add, so only a real uninstall deletes the package's rows.
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // The scheme-specific part of package:com.example.app is com.example.app.
                    new AppsTableController(context).delete(intent.getData().getSchemeSpecificPart());
                }
                // Every add, change or removal reloads the list, and the reload then refreshes the
                // grid.
                new LoadDrwrAppsinBG().execute();
            } catch (Exception e) {

            }
        }
    }

}
