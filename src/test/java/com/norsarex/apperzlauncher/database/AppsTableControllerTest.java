/*
 * Robolectric tests for AppsTableController covering shortcuts, hidden apps, locked apps and
 * widget rows. Each test works through a controller on the test context, with rows built by
 * Host.app and the widget helper below.
 */
package com.norsarex.apperzlauncher.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsarex.apperzlauncher.Host;
import com.norsarex.apperzlauncher.appWidgets.WdtList;

import static com.norsarex.apperzlauncher.Host.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTableControllerTest {
    private final AppsTableController db = new AppsTableController(Host.context());

    /**
     * Width 200 and height 100 are fixed, so only the id and the provider info differ between
     * rows. The info is what the table uses to refuse duplicates.
     */
    static WdtList widget(int id, String info) {
        WdtList w = new WdtList();
        w.setWdtId(id);
        w.setWdtInfo(info);
        w.setWdtWid(200);
        w.setWdtHei(100);
        return w;
    }

    @Test
    public void shortcutIsAddedOnceThenRefused() {
        // createSrt returns true for a new package and false when that package is already a
        // shortcut, leaving one row.
        assertTrue(db.createSrt(app("Maps", "com.maps")));
        assertFalse(db.createSrt(app("Maps", "com.maps")));
        assertEquals(1, db.srtAppsCount());
        assertEquals("com.maps", db.getSrtApps().get(0).getPackageLabel());
    }

    @Test
    public void hideMovesTheAppOutOfTheShortcuts() {
        db.createSrt(app("Maps", "com.maps"));
        db.createSrt(app("Clock", "com.clock"));
        // Hiding an app also removes its shortcut, so only Clock remains.
        db.hideApp(app("Maps", "com.maps"));
        assertTrue(db.chkHiddenApp("com.maps"));
        assertEquals(1, db.srtAppsCount());
        assertEquals("com.clock", db.getSrtApps().get(0).getPackageLabel());
        db.unHideApp(app("Maps", "com.maps"));
        assertFalse(db.chkHiddenApp("com.maps"));
    }

    @Test
    public void lockCheckAndUnlock() {
        db.lockApps(app("beta", "com.beta"));
        db.lockApps(app("Alpha", "com.alpha"));
        assertTrue(db.chkLockedApp("com.beta"));
        // Locked apps come back in name order: "Alpha" comes first even though "beta" was locked
        // earlier.
        assertEquals("Alpha", db.getLockedApps().get(0).getName());
        db.unlockApp(app("beta", "com.beta"));
        assertFalse(db.chkLockedApp("com.beta"));
        // Unlocking one app clears only that one, while this call empties the whole list.
        db.UnlockAllApps();
        assertTrue(db.getLockedApps().isEmpty());
    }

    @Test
    public void widgetsKeepPositionOrderRefuseDuplicatesAndDelete() {
        // Duplicates are judged by provider info, not id: id 9 with the same "a/.Clock" is
        // refused. Rows keep insertion order, so id 7 comes before 3 even though 3 is the smaller
        // id.
        assertTrue(db.addWidget(widget(7, "a/.Clock")));
        assertTrue(db.addWidget(widget(3, "a/.Weather")));
        assertFalse(db.addWidget(widget(9, "a/.Clock")));
        List<WdtList> widgets = db.getWidget();
        assertEquals(2, widgets.size());
        assertEquals(7, widgets.get(0).getWdtId());
        assertEquals(3, widgets.get(1).getWdtId());
        assertEquals(200, widgets.get(1).getWdtWid());
        // Deletion is by widget id, which leaves id 3 first.
        db.dltWidget(7);
        assertEquals(3, db.getWidget().get(0).getWdtId());
        db.dltAllWidgs();
        assertEquals(0, db.getWidgtCnt());
    }
}
