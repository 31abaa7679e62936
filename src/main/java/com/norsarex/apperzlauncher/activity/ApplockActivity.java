/*
 * Shows a PIN screen in one of two modes, chosen by the action_type extra. Unlock mode covers
 * signing in, listing locked apps and turning the lock off; setup mode covers setting or changing
 * the PIN. The PIN and the on/off flag live in SharedPref, and locked apps are read and unlocked
 * through AppsTableController. onCreate hides whatever views the mode does not use, and each
 * button handler then parses the typed PIN and compares it with the stored one. A successful
 * sign-in returns RESULT_OK to the caller; the other paths either finish or open a dialog of
 * locked apps.
 */
package com.norsarex.apperzlauncher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.SharedPref;
import com.norsarex.apperzlauncher.database.AppsTableController;
import com.norsarex.apperzlauncher.hiddenApps.HiddenAppsAdapter;
import com.norsarex.apperzlauncher.theme.ThemeTools;
import com.chaos.view.PinView;

import java.util.ArrayList;

/**
 * The fields hold the views found in onCreate, the chosen action and the last typed PINs. The app,
 * app_name and app_package fields are written in showList and its listeners so that later dialog
 * callbacks can read them.
 */
public class ApplockActivity extends AppCompatActivity {
    PinView pv_pswrd, pv_cnfrm_pswrd, pv_old_pswrd, pv_unlock_pswrd;
    Button btn_dsable, btn_cnfrm, btn_login, btn_cncl;
    Context context;
    SharedPref sharedPref;
    TextView txt_action, hnt_oldpwd, hnt_pwd, hnt_cnfm_pwd;
    String action;
    String pwd, cnfrm_pwd, old_pwd, log_pwd;
    AppList app;
    String app_name, app_package, themePck;
    Drawable pck_icn;

    /**
     * Every view must be looked up before the mode branch below, because that branch sets their
     * visibility and focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock);

        pv_pswrd = findViewById(R.id.pinvw_pswrd);
        pv_cnfrm_pswrd = findViewById(R.id.pinvw_cnfrm_pswrd);
        pv_old_pswrd = findViewById(R.id.pinvw_old_pswrd);
        pv_unlock_pswrd = findViewById(R.id.pinvw_unlock_pswrd);
        btn_dsable = findViewById(R.id.btn_dsable);
        btn_cnfrm = findViewById(R.id.btn_cnfrm);
        btn_login = findViewById(R.id.btn_login);
        btn_cncl = findViewById(R.id.btn_cncl);
        txt_action = findViewById(R.id.txt_action);
        hnt_oldpwd = findViewById(R.id.txt_hnt_oldpwd);
        hnt_pwd = findViewById(R.id.txt_hnt_pwd);
        hnt_cnfm_pwd = findViewById(R.id.txt_hnt_cnfm_pwd);
        context = getApplicationContext();
        sharedPref = new SharedPref(context);
        // The caller must pass action_type, because every branch below calls equals on this value.
        action = getIntent().getStringExtra("action_type");

        // These three actions share the single unlock field. The disable action shows only the
        // disable button, and the other two show only the login button.
        if (action.equals("signin") || action.equals("showList")||action.equals("disable Lock")) {
            if(action.equals("disable Lock")){

                txt_action.setText("Disable app lock...");
                btn_login.setVisibility(View.GONE);
            }else{

                txt_action.setText("Enter Password...");
                btn_dsable.setVisibility(View.GONE);
            }
            pv_unlock_pswrd.requestFocus();
            pv_pswrd.setVisibility(View.GONE);
            pv_cnfrm_pswrd.setVisibility(View.GONE);
            pv_old_pswrd.setVisibility(View.GONE);
            btn_cnfrm.setVisibility(View.GONE);
            hnt_oldpwd.setVisibility(View.GONE);
            hnt_pwd.setVisibility(View.GONE);
            hnt_cnfm_pwd.setVisibility(View.GONE);

        } else {
            // Any other action is setup mode: the unlock field and its two buttons are hidden, and
            // the new and confirm fields stay on screen.
            btn_login.setVisibility(View.GONE);
            pv_unlock_pswrd.setVisibility(View.GONE);
            btn_dsable.setVisibility(View.GONE);

            if (sharedPref.getAppLckEnbld() == 1) { // Already password is set

                txt_action.setText("Change Password...");
                pv_old_pswrd.requestFocus();
            } else {


                // With no PIN set, the old-PIN field and its hint are hidden, because btn_cnfrm
                // only reads old_pwd when the flag is 1.
                txt_action.setText("Set Password...");
                pv_old_pswrd.setVisibility(View.GONE);
                hnt_oldpwd.setVisibility(View.GONE);
                pv_pswrd.requestFocus();
            }

        }

        btn_dsable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    log_pwd = pv_unlock_pswrd.getText().toString().trim();

                    // Both sides are ints, so the typed digits are compared as a number. parseInt
                    // throws for any entry that is not a number, and the catch shows the same
                    // wrong-password message.
                    if (Integer.parseInt(log_pwd) == sharedPref.getLckPasswrd()) {
                        // The flag is cleared first and then every app row is unlocked, so no app
                        // stays locked once the lock is off.
                        sharedPref.setAppLckEnbld(0);
                        new AppsTableController(context).UnlockAllApps();
                        Toast.makeText(context, "App lock disabled", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, "wrong password", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getCause();
                    // An empty PIN is no number, and so no match either.
                    Toast.makeText(context, "wrong password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    log_pwd = pv_unlock_pswrd.getText().toString().trim();

                    if (Integer.parseInt(log_pwd) == sharedPref.getLckPasswrd()) {
                        // For signin, RESULT_OK goes back to the activity that started this one
                        // for a result. For showList, this screen stays open and the dialog opens
                        // on top. The disable action never reaches this point, because its login
                        // button is hidden.
                        if (action.equals("signin")) {
                            Intent i = new Intent();
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else if (action.equals("showList")) {
                            showList();
                        }
                    } else {
                        Toast.makeText(context, "wrong password", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getCause();
                    // An empty PIN is no number, and so no match either.
                    Toast.makeText(context, "wrong password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_cnfrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    pwd = pv_pswrd.getText().toString().trim();
                    cnfrm_pwd = pv_cnfrm_pswrd.getText().toString().trim();
                    old_pwd = pv_old_pswrd.getText().toString().trim();
                    // The checks run in order: length, then match, then old PIN. For example, new
                    // 12 with confirm 12 stops at minimum 4 digit, and new 1234 with confirm 1243
                    // stops at did not match.
                    if (pwd.length() < 4) {
                        Toast.makeText(context, "minimum 4 digit", Toast.LENGTH_SHORT).show();
                    } else if (!pwd.equals(cnfrm_pwd)) {
                        Toast.makeText(context, "Password did not match", Toast.LENGTH_SHORT).show();

                    } else if (pwd.equals(cnfrm_pwd)) {
                        // When a PIN already exists, the old one must match before the new one is
                        // stored. With stored 5678 and old 5678 typed, the new PIN is saved and
                        // the screen closes.
                        if (sharedPref.getAppLckEnbld() == 1) {
                            if (Integer.parseInt(old_pwd) == sharedPref.getLckPasswrd()) {

                                sharedPref.setLckPasswrd(Integer.parseInt(pwd));
                                sharedPref.setAppLckEnbld(1);
                                Toast.makeText(context, "Password changed", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, "wrong old password", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // First-time setup stores the PIN and turns the flag on in the same
                            // pass, without asking for an old PIN.
                            sharedPref.setLckPasswrd(Integer.parseInt(pwd));
                            sharedPref.setAppLckEnbld(1);
                            Toast.makeText(context, "Enabled", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                } catch (Exception e) {
                    e.getCause();
                    // The old PIN was left empty, so it cannot match.
                    Toast.makeText(context, "wrong old password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen finishes without calling setResult, so a sign-in caller receives
                // RESULT_CANCELED.
                finish();
            }
        });

    }

    /**
     * Builds the locked-app list from the database and gives each entry its installed icon, or the
     * theme icon when a theme is chosen. The list is shown in a four-column grid inside a dialog.
     * Tapping an entry asks for confirmation, then unlocks that app both in the database and in
     * the shown list.
     */
    public void showList() {
        try {

            final ArrayList<AppList> finalList = new ArrayList<>();
            ArrayList<AppList> dbLockedList = (ArrayList<AppList>) new AppsTableController(context).getLockedApps();
            themePck = sharedPref.getIconTheme();
            ThemeTools t = new ThemeTools();

            try {
                for (AppList lockedApp : dbLockedList) {
                    // A fresh AppList on each pass keeps the list entries distinct, even though
                    // the app field itself is reused.
                    app = new AppList();
                    app.name = lockedApp.name;
                    app.packageLabel = lockedApp.packageLabel;
                    app.actvtyInfo = lockedApp.actvtyInfo;
                    PackageManager pm = getApplicationContext().getPackageManager();
                    Drawable ic;
                    try {
                        ic = pm.getApplicationIcon(lockedApp.packageLabel);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An uninstalled app is left out; the ones after it are still listed.
                        continue;
                    }
                    app.icn = ic;
                    if (!themePck.equals("0")) {

                        // The theme lookup key joins the package and the activity, and the name is
                        // lowercased with spaces turned into underscores. An app named Photo
                        // Editor is therefore looked up as photo_editor, and a null result keeps
                        // the installed icon.
                        pck_icn = t.loadIcon(getApplicationContext(), themePck, "ComponentInfo{" + app.packageLabel + "/" + app.actvtyInfo + "}", app.getName().replace(" ", "_").toLowerCase());
                        if (pck_icn != null) {
                            app.icn = pck_icn;
                        }

                    }
                    // Any other failure inside the loop jumps to the empty catch below, which ends
                    // the loop while keeping the apps already added.
                    finalList.add(app);
                }

            } catch (Exception ex) {
            }


            final HiddenAppsAdapter mLckdAdapter = new HiddenAppsAdapter(context, finalList);

            // With no locked apps, only a toast appears and no dialog is built.
            if (finalList.size() == 0)
                Toast.makeText(context, "No locked apps", Toast.LENGTH_SHORT).show();
            else {
                GridView gridView = new GridView(this);
                gridView.setAdapter(mLckdAdapter);
                gridView.setNumColumns(4);

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                builderSingle.setView(gridView);
                builderSingle.setTitle("Locked apps");
                builderSingle.show();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The name and package go into fields so the confirm callback, which runs
                        // later, can read them.
                        app_name = finalList.get(position).getName().toString();
                        app_package = finalList.get(position).getPackageLabel().toString();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ApplockActivity.this);
                        alertDialog.setTitle("Unlock app?")
                                .setMessage("Click YES to unlock app.")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        // Only the name and package are set on the AppList passed
                                        // to unlockApp.
                                        AppList app = new AppList();
                                        app.name = app_name;
                                        app.packageLabel = app_package;
                                        new AppsTableController(context).unlockApp(app);
                                        // The entry is removed using the position captured at tap
                                        // time, and the adapter is told to redraw the grid.
                                        finalList.remove(finalList.get(position));
                                        mLckdAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        alertDialog.create().show();

                    }
                });
            }

        } catch (Exception e) {
            e.getCause();
        }
    }

    /**
     * The soft keyboard is only requested if the view actually took focus, and SHOW_IMPLICIT lets
     * the system decline to show it.
     */
    private void ShowSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
