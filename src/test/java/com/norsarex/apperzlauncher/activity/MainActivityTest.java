/*
 * Runs MainActivity with two installed apps, which together with the launcher itself make three
 * drawer entries. The tests check the starting page, the home page's clock text, the
 * drawer-to-home add flow, the intents each lock menu item starts, a PIN set through
 * ApplockActivity taking effect in the drawer, and the hidden-apps dialog. Drawer and home grids
 * are reached through the fragments the pager has created.
 */
package com.norsarex.apperzlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chaos.view.PinView;
import com.norsarex.apperzlauncher.Host;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.appDrawer.AppsFragment;
import com.norsarex.apperzlauncher.appShortcut.HomeFragment;
import com.norsarex.apperzlauncher.database.AppsTableController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppsTableController db = new AppsTableController(Host.context());
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void start() {
        Host.prepare();
        Host.installApp("com.alpha", "Alpha");
        Host.installApp("com.bravo", "Bravo");
        // The apps are installed before setup, so the drawer's first load already includes them,
        // and idle then runs the callbacks that load posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        pager = activity.findViewById(R.id.view_pager);
    }

    /**
     * These lookups need the page's fragment to exist, and they fail with a NullPointerException
     * if the pager has not created it.
     */
    private GridView drawerGrid() {
        return Host.page(activity, AppsFragment.class).getView().findViewById(R.id.gv_apps_List);
    }

    private GridView homeGrid() {
        return Host.page(activity, HomeFragment.class).getView().findViewById(R.id.GV_shortcut);
    }

    /**
     * The long-press listener is called directly, and menuItem is an index into the dialog's item
     * list: 0 adds to home, 3 locks.
     */
    private void longPressInDrawer(int position, int menuItem) {
        drawerGrid().getOnItemLongClickListener().onItemLongClick(drawerGrid(), null, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
        Host.idle();
    }

    @Test
    public void opensOnHomeAndSwipesToTheDrawerAndBack() {
        assertEquals(1, pager.getCurrentItem());
        View home = Host.page(activity, HomeFragment.class).getView();
        assertTrue(((TextView) home.findViewById(R.id.tw_day)).getText().toString().endsWith("DAY"));
        // The check expects "No alarm", the text shown when no next alarm is available.
        assertEquals("No alarm", ((TextView) home.findViewById(R.id.nextAlarm2)).getText().toString());
        // The first load seeds one shortcut per drawer app, three here; deleting Bravo leaves two,
        // and adding drawer position 2 (Bravo, after Alpha and Apperz Launcher) restores three.
        db.delete("com.bravo");

        pager.setCurrentItem(2);
        Host.idle();
        assertEquals(3, drawerGrid().getAdapter().getCount());
        longPressInDrawer(2, 0);
        pager.setCurrentItem(1);
        Host.idle();
        assertEquals(3, homeGrid().getAdapter().getCount());
    }

    @Test
    public void lockMenuItemsStartTheirLockScreens() {
        // Resource IDs are kept as strings only so they fit in one String[][] with their expected
        // actions, and they are parsed back to int before the click.
        String[][] items = {{"" + R.id.menu_app_lock, "set"}, {"" + R.id.menu_locked_apps, "showList"},
                {"" + R.id.menu_disable_lock, "disable Lock"}};
        for (String[] item : items) {
            shadowOf(activity).clickMenuItem(Integer.parseInt(item[0]));
            // getNextStartedActivity consumes the queue, so each pass checks only the intent its
            // own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ApplockActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(item[1], started.getStringExtra("action_type"));
        }
    }

    @Test
    public void pinSetFromTheMenuLocksAppsFromTheDrawer() {
        shadowOf(activity).clickMenuItem(R.id.menu_app_lock);
        // The intent MainActivity started is replayed into a real ApplockActivity, so the PIN goes
        // through the same path a user takes.
        ApplockActivity lock = Robolectric.buildActivity(ApplockActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((PinView) lock.findViewById(R.id.pinvw_pswrd)).setText("2468");
        ((PinView) lock.findViewById(R.id.pinvw_cnfrm_pswrd)).setText("2468");
        lock.findViewById(R.id.btn_cnfrm).performClick();
        pager.setCurrentItem(2);
        Host.idle();
        // Position 0 is Alpha and menu item 3 locks it, which succeeds only because the PIN set
        // above turned app lock on.
        longPressInDrawer(0, 3);
        assertTrue(db.chkLockedApp("com.alpha"));
    }

    @Test
    public void hiddenAppsMenuUnhidesAnAppIntoTheDrawer() {
        shadowOf(activity).clickMenuItem(R.id.menu_hidden_apps);
        assertTrue(ShadowToast.showedToast("No hidden apps"));

        // Hiding is written straight to the table, so the drawer that already loaded still shows
        // Bravo until a reload.
        db.hideApp(Host.app("Bravo", "com.bravo"));
        shadowOf(activity).clickMenuItem(R.id.menu_hidden_apps);
        ListView list = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping row 0 unhides Bravo and reloads the drawer, after which it still holds all three
        // entries.
        list.performItemClick(null, 0, 0);
        Host.idle();
        assertTrue(!db.chkHiddenApp("com.bravo"));
        assertEquals(3, drawerGrid().getAdapter().getCount());
    }
}
