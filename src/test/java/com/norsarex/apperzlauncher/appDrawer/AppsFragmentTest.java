/*
 * Tests the app drawer inside a running MainActivity against seven installed apps whose labels mix
 * upper and lower case, plus the launcher's own entry. It covers sorting, hiding, shortcut
 * seeding, reloads on package broadcasts, search, icon packs, launching and locked launching, and
 * each long-press menu action. Helpers find rows by label in the grid's current order, so indexes
 * follow the sort instead of being fixed.
 */
package com.norsarex.apperzlauncher.appDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.norsarex.apperzlauncher.AppList;
import com.norsarex.apperzlauncher.Host;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.SharedPref;
import com.norsarex.apperzlauncher.activity.ApplockActivity;
import com.norsarex.apperzlauncher.activity.MainActivity;
import com.norsarex.apperzlauncher.database.AppsTableController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {
    private final SharedPref pref = new SharedPref(Host.context());
    private final AppsTableController db = new AppsTableController(Host.context());
    private MainActivity activity;
    private View drawer;
    private GridView grid;

    @Before
    public void installApps() {
        Host.prepare();
        // The mixed-case labels show that the sort ignores case: "charlie" lands between "Bravo"
        // and "delta".
        for (String label : new String[]{"delta", "Bravo", "charlie", "Alpha", "echo", "Foxtrot", "golf"}) {
            Host.installApp("com." + label.toLowerCase(), label);
        }
    }

    /** Starts the launcher and swipes to the drawer. */
    private void openDrawer() {
        // The pager is moved to page 2 and idled so the drawer's load has finished before the grid
        // is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        Host.idle();
        drawer = Host.page(activity, AppsFragment.class).getView();
        grid = drawer.findViewById(R.id.gv_apps_List);
    }

    private List<String> labels() {
        return Host.labels(grid);
    }

    /**
     * Menu indexes used below: 0 adds to home, 1 hides, 2 opens app info, 3 locks, 4 uninstalls.
     */
    private void longPressAndPick(String label, int menuItem) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, labels().indexOf(label), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
        Host.idle();
    }

    /**
     * Package broadcasts carry the package as a "package:" URI, the form the drawer's receiver is
     * sent here.
     */
    private static Intent packageBroadcast(String action, String packageName) {
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    @Test
    public void listsLauncherAppsAtoZWithoutHiddenOnesAndReloadsOnPackageChanges() {
        // golf is hidden before the first load, so it never appears; the seven listed entries are
        // the six other apps plus the launcher, sorted A to Z ignoring case.
        db.hideApp(Host.app("golf", "com.golf"));
        openDrawer();
        assertEquals(Arrays.asList("Alpha", "Apperz Launcher", "Bravo", "charlie", "delta", "echo", "Foxtrot"), labels());
        // The first load seeds shortcuts from the first six drawer entries, so for Alpha, Apperz
        // Launcher, Bravo, charlie, delta and echo, index 5 is echo.
        List<AppList> shortcuts = db.getSrtApps();
        assertEquals(6, shortcuts.size());
        assertEquals("Alpha", shortcuts.get(0).getName());
        assertEquals("echo", shortcuts.get(5).getName());

        Host.installApp("com.hotel", "Hotel");
        // The new app shows up only after the broadcast and an idle, because the drawer reloads in
        // response to the broadcast, not on a query.
        activity.sendBroadcast(packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.hotel"));
        Host.idle();
        assertTrue(labels().contains("Hotel"));
        Host.uninstallApp("com.bravo");
        activity.sendBroadcast(packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.bravo"));
        Host.idle();
        assertFalse(labels().contains("Bravo"));
    }

    @Test
    public void searchFiltersByLabelAndShowsNotFound() {
        openDrawer();
        EditText search = drawer.findViewById(R.id.et_srchApps);
        View notFound = drawer.findViewById(R.id.img_ntFnd);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Matching is a case-insensitive substring test: "HA" is found in alpHA and cHArlie and in
        // no other label.
        search.setText("HA");
        Host.idle();
        assertEquals(Arrays.asList("Alpha", "charlie"), labels());
        search.setText("zulu");
        Host.idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, notFound.getVisibility());
        // Clearing the text restores all 8 entries and hides the not-found image.
        search.setText("");
        Host.idle();
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(View.GONE, notFound.getVisibility());

        search.setText("al");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Leaving the drawer page clears the search text, and coming back leaves the search field
        // visible.
        pager.setCurrentItem(1);
        Host.idle();
        assertEquals("", search.getText().toString());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void iconPackGivesMatchedAppsItsIcons() throws Exception {
        String pack = "com.example.iconpack";
        Host.installApp(pack, "Icons");
        AssetManager assets = new AssetManager();
        // The pack's resources come from an APK built into target before the tests run, registered
        // with the shadow package manager under the pack's package name.
        assets.addAssetPath(new File("target/iconpack.apk").getAbsolutePath());
        Resources packRes = new Resources(assets, null, null);
        ShadowPackageManager.resources.put(pack, packRes);
        pref.setIconTheme(pack);
        openDrawer();
        assertSame(packRes, Host.context().getPackageManager().getResourcesForApplication(pack));
        // Apps with a matching drawable in the pack get it, while charlie keeps the ColorDrawable
        // from installApp, so it is not a BitmapDrawable.
        assertTrue(sameIcon("Alpha", packRes.getDrawable(packRes.getIdentifier("pack_alpha", "drawable", pack))));
        assertTrue(sameIcon("Bravo", packRes.getDrawable(packRes.getIdentifier("pack_bravo", "drawable", pack))));
        assertFalse(icon("charlie") instanceof BitmapDrawable);
    }

    private Drawable icon(String label) {
        return ((AppList) grid.getAdapter().getItem(labels().indexOf(label))).getIcn();
    }

    private boolean sameIcon(String label, Drawable packIcon) {
        // Pack icons are compared pixel by pixel because each getDrawable call returns a new
        // drawable instance.
        return ((BitmapDrawable) icon(label)).getBitmap().sameAs(((BitmapDrawable) packIcon).getBitmap());
    }

    @Test
    public void tapLaunchesTheAppAndALockedOneAfterSignIn() {
        openDrawer();
        // An unlocked app launches at once by its package.
        grid.performItemClick(null, labels().indexOf("delta"), 0);
        assertEquals("com.delta", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        pref.setAppLckEnbld(1);
        db.lockApps(Host.app("echo", "com.echo"));
        // A locked app with the lock on starts only the sign-in screen, and nothing else is queued
        // until it returns RESULT_OK; only then does echo launch.
        grid.performItemClick(null, labels().indexOf("echo"), 0);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplockActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("signin", signIn.getStringExtra("action_type"));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("com.echo", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void menuAddsToHomeShowsAppInfoAndUninstalls() {
        openDrawer();
        // Foxtrot is seventh, so it was never seeded; the delete makes sure the first add really
        // appends it as the last shortcut.
        db.delete("com.foxtrot");
        longPressAndPick("Foxtrot", 0);
        assertEquals("Foxtrot", db.getSrtApps().get(db.srtAppsCount() - 1).getName());
        longPressAndPick("Foxtrot", 0);
        // A second add of the same package is refused with a toast.
        assertTrue(ShadowToast.showedToast("Shortcut already added."));

        longPressAndPick("Foxtrot", 2);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.foxtrot", info.getDataString());

        longPressAndPick("Foxtrot", 4);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.foxtrot", uninstall.getDataString());
        // The uninstall intent only asks the system; the removal broadcast is what drops Foxtrot's
        // shortcut.
        activity.sendBroadcast(packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.foxtrot"));
        Host.idle();
        for (AppList shortcut : db.getSrtApps()) assertFalse(shortcut.getName().equals("Foxtrot"));
    }

    @Test
    public void hideNeedsProThenTakesTheAppOffDrawerAndHome() {
        openDrawer();
        longPressAndPick("Alpha", 1);
        // Without a purchase, hiding only opens the upgrade dialog and changes nothing.
        assertEquals("Unlock PRO", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(labels().contains("Alpha"));
        assertFalse(db.chkHiddenApp("com.alpha"));

        pref.setPurchased(true);
        longPressAndPick("Alpha", 1);
        assertFalse(labels().contains("Alpha"));
        assertTrue(db.chkHiddenApp("com.alpha"));
        // Once purchased, hiding Alpha removes it from the drawer and from home, so the first
        // shortcut becomes the launcher's own entry.
        assertEquals("Apperz Launcher", db.getSrtApps().get(0).getName());
    }

    @Test
    public void lockNeedsAppLockEnabled() {
        openDrawer();
        // Locking is refused with a toast while app lock is off; once it is on, a second lock of
        // the same package is refused as a duplicate.
        longPressAndPick("charlie", 3);
        assertTrue(ShadowToast.showedToast("Enable app lock"));
        assertFalse(db.chkLockedApp("com.charlie"));

        pref.setAppLckEnbld(1);
        longPressAndPick("charlie", 3);
        assertTrue(db.chkLockedApp("com.charlie"));
        longPressAndPick("charlie", 3);
        assertTrue(ShadowToast.showedToast("App already locked"));
    }
}
