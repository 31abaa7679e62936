/*
 * Robolectric tests for the widgets page of the launcher. Before each test a clock widget provider
 * is registered with the shadow AppWidgetManager. openWidgets then builds MainActivity, swipes to
 * page 0 and keeps the page and its widget container. pickClock taps "Add widget", checks the pick
 * intent and binds the id as the system picker would, and the tests feed results back with
 * receiveResult. openWidgets must come before pickClock, whose returned intent is the one whose
 * result is delivered.
 */
package com.norsarex.apperzlauncher.appWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.norsarex.apperzlauncher.Host;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.activity.MainActivity;
import com.norsarex.apperzlauncher.database.AppsTableController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsFragmentTest {
    private final AppsTableController db = new AppsTableController(Host.context());
    /**
     * One provider info object is used by every test. Its minimum size drives the placed view and
     * the stored row, and a test may set configure on it.
     */
    private final AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
    private ActivityController<MainActivity> launcher;
    private MainActivity activity;
    private WidgetsFragment page;
    private LinearLayout widgets;

    @Before
    public void installProvider() {
        Host.prepare();
        clock.provider = new ComponentName("com.clock", "com.clock.ClockWidget");
        // 220 becomes the placed view's width and 110 the stored height, as asserted below.
        clock.minWidth = 220;
        clock.minHeight = 110;
        shadowOf(AppWidgetManager.getInstance(Host.context())).addInstalledProvider(clock);
    }

    /** Starts the launcher and swipes to the widgets page. */
    private void openWidgets() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        activity = launcher.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        Host.idle();
        page = Host.page(activity, WidgetsFragment.class);
        widgets = page.getView().findViewById(R.id.wdt_container);
    }

    /** Taps "Add widget" and returns the picker's intent, the new id bound as the picker would. */
    private Intent pickClock(int widgetId) {
        // The shadow host will hand out this id next, so the pick intent's id extra can be checked
        // against it.
        shadowOf(page.widgetHost).setAppWidgetIdToAllocate(widgetId);
        page.getView().findViewById(R.id.btn_add_widget).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        assertEquals(widgetId, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Binding here stands in for the user choosing the clock in the system picker, so the page
        // can resolve the provider when the result arrives.
        shadowOf(AppWidgetManager.getInstance(activity)).bindAppWidgetId(widgetId, clock.provider);
        return pick;
    }

    /**
     * Builds the result data a picker or configure activity returns, carrying only the widget id.
     */
    private static Intent picked(int widgetId) {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void addedWidgetIsShownStoredAndKeptAcrossStarts() {
        openWidgets();
        shadowOf(activity).receiveResult(pickClock(7), Activity.RESULT_OK, picked(7));
        assertEquals(1, widgets.getChildCount());
        assertTrue(widgets.getChildAt(0) instanceof WidgetHostView);
        // The width is taken from the provider's minWidth of 220.
        assertEquals(220, widgets.getChildAt(0).getLayoutParams().width);
        List<WdtList> rows = db.getWidget();
        assertEquals(1, rows.size());
        assertEquals(7, rows.get(0).getWdtId());
        // The provider is stored as its flattened component, package and class joined by "/".
        assertEquals("com.clock/com.clock.ClockWidget", rows.get(0).getWdtInfo());
        assertEquals(110, rows.get(0).getWdtHei());
        // The host listens while the activity is started and stops listening once the activity is
        // paused and stopped.
        assertTrue(shadowOf(page.widgetHost).isListening());
        launcher.pause().stop();
        assertFalse(shadowOf(page.widgetHost).isListening());

        // A second activity reads the same table, so the widget is restored with its stored id 7
        // without another pick.
        openWidgets();
        assertEquals(1, widgets.getChildCount());
        assertEquals(7, ((WidgetHostView) widgets.getChildAt(0)).getAppWidgetId());
    }

    @Test
    public void configureActivityRunsFirstAndAPlacedProviderIsRefused() {
        // With a configure component set, a picked widget is not placed at once. The page starts
        // the configure activity, and the widget appears only after that activity returns
        // RESULT_OK.
        clock.configure = new ComponentName("com.clock", "com.clock.Setup");
        openWidgets();
        shadowOf(activity).receiveResult(pickClock(7), Activity.RESULT_OK, picked(7));
        Intent configure = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
        assertEquals(clock.configure, configure.getComponent());
        assertEquals(0, widgets.getChildCount());
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK, picked(7));
        assertEquals(1, widgets.getChildCount());

        // Picking the same provider again under id 8 and completing its configure step still
        // leaves one view and one row, because a provider already placed is refused.
        shadowOf(activity).receiveResult(pickClock(8), Activity.RESULT_OK, picked(8));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked(8));
        assertEquals(1, widgets.getChildCount());
        assertEquals(1, db.getWidgtCnt());
    }

    @Test
    public void longPressRemovesTheWidget() {
        openWidgets();
        shadowOf(activity).receiveResult(pickClock(7), Activity.RESULT_OK, picked(7));
        // A long press opens a confirmation dialog. Its positive button removes the widget, and
        // idling lets the removal finish before the view and the table are checked.
        widgets.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, widgets.getChildCount());
        assertEquals(0, db.getWidgtCnt());
    }

    /**
     * Sends one event at (5, 5) with equal down and event times, then advances the main looper by
     * heldFor ms. A DOWN held long enough therefore lets the long-press timeout fire before the
     * matching UP.
     */
    private static void touch(View view, int action, long heldFor) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, action, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldFor));
    }

    @Test
    public void widgetViewsTakeTapsAndALongPressStillOpensRemove() {
        openWidgets();
        shadowOf(activity).receiveResult(pickClock(7), Activity.RESULT_OK, picked(7));
        WidgetHostView widget = (WidgetHostView) widgets.getChildAt(0);
        // The simple_list_item_1 layout gives the widget a child TextView with id text1 that can
        // take a click listener.
        widget.updateAppWidget(new RemoteViews(activity.getPackageName(), android.R.layout.simple_list_item_1));
        Host.idle();
        int[] taps = {0};
        widget.findViewById(android.R.id.text1).setOnClickListener(v -> taps[0]++);
        // A quick DOWN then UP reaches the child's click listener as one tap and opens no dialog.
        touch(widget, MotionEvent.ACTION_DOWN, 0);
        touch(widget, MotionEvent.ACTION_UP, 0);
        assertEquals(1, taps[0]);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Holding DOWN for 1000 ms passes the long-press timeout, so the remove dialog opens and
        // the later UP is not counted as a tap, leaving taps at 1.
        touch(widget, MotionEvent.ACTION_DOWN, 1000);
        touch(widget, MotionEvent.ACTION_UP, 0);
        assertEquals(1, taps[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledPickLeavesNothing() {
        openWidgets();
        // A cancelled result, even one carrying the id, adds no view and no row.
        shadowOf(activity).receiveResult(pickClock(7), Activity.RESULT_CANCELED, picked(7));
        assertEquals(0, widgets.getChildCount());
        assertEquals(0, db.getWidgtCnt());
    }
}
