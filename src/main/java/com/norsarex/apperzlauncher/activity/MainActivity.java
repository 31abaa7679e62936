/*
 * Builds a three-page ViewPager whose fragments are created on demand by position, then turns the
 * options menu into either an in-place hidden-apps dialog or a launch of ApplockActivity. The lock
 * menu items differ only in the "action_type" string they pass. The hidden-apps dialog reads rows
 * from AppsTableController, fills in icons from the PackageManager, and writes an unhide back to
 * the table. It then asks any live drawer fragment to reload, so the drawer and the table stay in
 * step.
 */
package com.norsarex.apperzlauncher.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.appDrawer.AppsFragment;
import com.norsarex.apperzlauncher.appShortcut.HomeFragment;
import com.norsarex.apperzlauncher.appWidgets.WidgetsFragment;
import com.norsarex.apperzlauncher.database.AppsTableController;
import com.norsarex.apperzlauncher.hiddenApps.HiddenAppsAdapter;

import java.util.ArrayList;

/**
 * The launcher's home screen: a pager of the widgets page, the home page and the app drawer,
 * opening on home, with a menu for the app lock and the hidden apps.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Position 1 is both the page the pager opens on and the index getItem maps to HomeFragment,
     * so widgets sit to its left and the drawer to its right.
     */
    static final int HOME_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state, while its neighbours are created but held at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new WidgetsFragment();
                if (position == HOME_PAGE) return new HomeFragment();
                return new AppsFragment();
            }
        });
        // The pager's default off-screen limit of one creates pages 0 and 2 along with home, which
        // is why the drawer fragment already exists when the hidden-apps dialog looks for it.
        pager.setCurrentItem(HOME_PAGE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_hidden_apps) {
            showHiddenApps();
            return true;
        }
        // These exact strings choose ApplockActivity's mode, and MainActivityTest checks each one
        // per menu item, "disable Lock" with its space and capital included.
        String action_type;
        if (id == R.id.menu_app_lock) action_type = "set";
        else if (id == R.id.menu_locked_apps) action_type = "showList";
        else if (id == R.id.menu_disable_lock) action_type = "disable Lock";
        else return super.onOptionsItemSelected(item);
        Intent lock = new Intent(this, ApplockActivity.class);
        lock.putExtra("action_type", action_type);
        startActivity(lock);
        return true;
    }

    /**
     * Lists the hidden apps; a tap unhides one and reloads the drawer.
     */
    private void showHiddenApps() {
        final AppsTableController db = new AppsTableController(this);
        final ArrayList<AppList> hiddenApps = (ArrayList<AppList>) db.getHiddenApps();
        // With no rows, only a toast shows and no dialog is built.
        if (hiddenApps.size() == 0) {
            Toast.makeText(this, "No hidden apps", Toast.LENGTH_SHORT).show();
            return;
        }
        // The icon is looked up per package just before display; when lookup fails, the catch
        // leaves icn as it was, so the row shows whatever the adapter does with that value.
        PackageManager pm = getPackageManager();
        for (AppList app : hiddenApps) {
            try {
                app.icn = pm.getApplicationIcon(app.packageLabel);
            } catch (PackageManager.NameNotFoundException e) {
                e.getCause();
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_hidden_apps)
                .setAdapter(new HiddenAppsAdapter(this, hiddenApps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index from the dialog selects from the same list the adapter was
                        // given, so row order and list order must stay the same.
                        db.unHideApp(hiddenApps.get(which));
                        // Only fragments the manager currently holds are reloaded; if the drawer
                        // page has not been created, it loads fresh from the table when it is
                        // built.
                        for (Fragment page : getSupportFragmentManager().getFragments()) {
                            // LoadDrwrAppsinBG is an inner class of AppsFragment, so it must be
                            // created on the found fragment instance for it to refresh that
                            // fragment's grid.
                            if (page instanceof AppsFragment) {
                                ((AppsFragment) page).new LoadDrwrAppsinBG().execute();
                            }
                        }
                    }
                })
                .show();
    }
}
