/*
 * Robolectric tests for the home page's shortcut grid. Before each test, three apps are installed
 * and added as shortcuts. Each test then calls startHome, which builds MainActivity, finds the
 * HomeFragment page and keeps its grid in the fields that labels() and item() read, so startHome
 * must run before either helper. The tests change preferences, the alarm, the table or the
 * installed apps, swipe the pager away and back to make the page reload, and then check the
 * labels, item views and header texts the fragment produces.
 */
package com.norsarex.apperzlauncher.appShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Preferences and the shortcut table share the test context with the activity, so values set
     * here are what the fragment reads.
     */
    private final SharedPref pref = new SharedPref(Host.context());
    private final AppsTableController db = new AppsTableController(Host.context());
    private MainActivity activity;
    private GridView grid;

    @Before
    public void addShortcuts() {
        // Runs before any install or insert so the seeds below land in the state Host sets up for
        // this test.
        Host.prepare();
        // Set before the activity is built so the home page starts with this flag off.
        pref.setSrtFR(false);
        // The labels are deliberately not in alphabetical order, with a lower-case one first, so
        // the grid can be shown to keep table insertion order rather than sort. Each package is
        // "com." plus the lower-cased label, e.g. "Alpha" gives "com.alpha".
        for (String label : new String[]{"charlie", "Alpha", "Bravo"}) {
            Host.installApp("com." + label.toLowerCase(), label);
            db.createSrt(Host.app(label, "com." + label.toLowerCase()));
        }
    }

    private View startHome() {
        // setup() drives the activity through create, start and resume, and Host.idle then runs
        // queued main-looper work so the loaded shortcuts are in the grid before its views are
        // read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        View home = Host.page(activity, HomeFragment.class).getView();
        grid = home.findViewById(R.id.GV_shortcut);
        return home;
    }

    private List<String> labels() {
        return Host.labels(grid);
    }

    private String text(View home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private View item(int position) {
        // Passing a null convertView makes the adapter inflate a fresh item, so each call shows
        // the adapter's current mode and state, such as after a long press or a view-mode change.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void showsShortcutsInTableOrderWithDayDateAndAlarm() {
        View home = startHome();
        assertEquals(Arrays.asList("charlie", "Alpha", "Bravo"), labels());
        // With no view mode set, items use a horizontal row layout.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) item(0)).getOrientation());
        // The day name is formatted in English and upper-cased, while the date uses the default
        // locale.
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()).toUpperCase(), text(home, R.id.tw_day));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(home, R.id.tw_date2));
        // No alarm clock has been scheduled yet.
        assertEquals("No alarm", text(home, R.id.nextAlarm2));
        CardView card = home.findViewById(R.id.home_card);
        // With transparency off, the card keeps this partly transparent black ARGB background.
        // After setTranprntHome(1) it must become 0.
        assertEquals(0x87000000, card.getCardBackgroundColor().getDefaultColor());

        // 3,600,000 ms puts the alarm one hour ahead.
        long alarm = System.currentTimeMillis() + 3_600_000;
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(alarm, null),
                PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        pref.setSrtAppsView("GRID");
        pref.setTranprntHome(1);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Swiping to page 2 and back to page 1 makes the fragment refresh, picking up the new view
        // mode, the transparency setting and the scheduled alarm once Host.idle has run.
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        Host.idle();
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) item(0)).getOrientation());
        // The next alarm is shown as a short day name and 24-hour time, e.g. an alarm at 15:30 on
        // a Tuesday gives "Tue 15:30".
        assertEquals(new SimpleDateFormat("EEE HH:mm").format(new Date(alarm)), text(home, R.id.nextAlarm2));
        assertEquals(0, card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void tapLaunchesLockedAppsAfterSignInAndDropsMissingOnes() {
        startHome();
        // A null view is enough because only the position selects the shortcut. Position 0 is
        // charlie, which launches directly by package.
        grid.performItemClick(null, 0, 0);
        assertEquals("com.charlie", shadowOf(activity).getNextStartedActivity().getPackage());

        // Once the lock is enabled and Alpha is locked, tapping it must first start
        // ApplockActivity with the "signin" action, and the launch only follows a RESULT_OK from
        // that activity.
        pref.setAppLckEnbld(1);
        db.lockApps(Host.app("Alpha", "com.alpha"));
        grid.performItemClick(null, 1, 0);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplockActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("signin", signIn.getStringExtra("action_type"));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("com.alpha", shadowOf(activity).getNextStartedActivity().getPackage());

        // Bravo is uninstalled after the grid has loaded, so its item is stale. The tap shows a
        // toast and drops the shortcut from both the grid and the table, taking the count from 3
        // to 2.
        Host.uninstallApp("com.bravo");
        grid.performItemClick(null, 2, 0);
        Host.idle();
        assertTrue(ShadowToast.showedToast("App not installed..."));
        assertEquals(Arrays.asList("charlie", "Alpha"), labels());
        assertEquals(2, db.srtAppsCount());
    }

    @Test
    public void tapWhileAReloadIsUnderWayLaunchesTheShownApp() {
        startHome();
        // The row is deleted and a refresh is triggered, but the looper is not idled, so the grid
        // still shows the old list. The tap at 0 must launch charlie, the app on screen, not
        // Alpha, which leads the new list.
        db.delete("com.charlie");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        grid.performItemClick(null, 0, 0);
        assertEquals("com.charlie", shadowOf(activity).getNextStartedActivity().getPackage());
        Host.idle();
        // After idling, the refreshed list without charlie is shown.
        assertEquals(Arrays.asList("Alpha", "Bravo"), labels());
    }

    @Test
    public void longPressShowsRemoveControlsThatDeleteTheShortcut() {
        startHome();
        // The remove control stays hidden until a long press.
        assertEquals(View.GONE, item(0).findViewById(R.id.srt_remove).getVisibility());
        // A long press on any item turns on remove mode for all items. Clicking Alpha's control at
        // position 1 deletes it and keeps the others in order.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        View remove = item(1).findViewById(R.id.srt_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(Arrays.asList("charlie", "Bravo"), labels());
        assertEquals("com.bravo", db.getSrtApps().get(1).getPackageLabel());
        assertEquals(2, db.srtAppsCount());
    }

    @Test
    public void itemsEnterWithTheChosenAnimation() {
        // The adapter is built directly, without an activity. No looper time passes before each
        // item is checked, so alpha and translationX are the starting values. Anim 0 is shown in
        // place, 1 starts faded, 2 starts 800 px to the right and 3 starts 800 px to the left.
        ArrayList<AppList> apps = new ArrayList<>(Arrays.asList(Host.app("Alpha", "com.alpha")));
        float[][] alphaAndShift = {{1f, 0f}, {0f, 0f}, {0f, 800f}, {0f, -800f}};
        for (int anim = 0; anim < 4; anim++) {
            pref.setSrtAppsAnim(anim);
            View item = new ShortcutAdapter(Host.context(), apps, "GRID", false,
                    new ConstraintLayout.LayoutParams(40, 40)).getView(0, null, null);
            assertEquals("alpha for " + anim, alphaAndShift[anim][0], item.getAlpha(), 0.01f);
            assertEquals("shift for " + anim, alphaAndShift[anim][1], item.getTranslationX(), 0.01f);
        }
    }
}
