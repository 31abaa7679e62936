/*
 * Drives ApplockActivity in each of its modes, choosing the mode through the "action_type" extra,
 * and checks results through SharedPref and AppsTableController. PIN state is seeded by writing
 * preferences directly rather than through the UI. Input goes in by setting PinView text and
 * clicking buttons, and outcomes are read from toasts, stored values, the activity's result and
 * whether it is finishing.
 */
package com.norsarex.apperzlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.chaos.view.PinView;
import com.norsarex.apperzlauncher.Host;
import com.norsarex.apperzlauncher.R;
import com.norsarex.apperzlauncher.SharedPref;
import com.norsarex.apperzlauncher.database.AppsTableController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplockActivityTest {
    /**
     * JUnit builds these for each test instance on the test application's context, so they read
     * and write the same stores the activity uses.
     */
    private final SharedPref pref = new SharedPref(Host.context());
    private final AppsTableController db = new AppsTableController(Host.context());

    /**
     * The intent carries the same extra key and values that MainActivity sends from its menu.
     */
    private ApplockActivity start(String action) {
        Intent intent = new Intent(Host.context(), ApplockActivity.class).putExtra("action_type", action);
        return Robolectric.buildActivity(ApplockActivity.class, intent).setup().get();
    }

    /**
     * Setting the text directly skips the keyboard, and the activity sees only what the view holds
     * when a button is clicked.
     */
    private static void type(Activity a, int pin, String digits) {
        ((PinView) a.findViewById(pin)).setText(digits);
    }

    /**
     * Writing the PIN as an int and the flag as 1 gives the same state that a successful "set"
     * leaves behind, as setsAFourDigitPin confirms.
     */
    private void enableLock(int pin) {
        pref.setLckPasswrd(pin);
        pref.setAppLckEnbld(1);
    }

    @Test
    public void setsAFourDigitPin() {
        // Three digits fail the minimum-length check first; 1234 against 4321 then fails the
        // match, and the lock stays off (0); only a matching pair stores 1234, sets the flag and
        // finishes.
        ApplockActivity a = start("set");
        type(a, R.id.pinvw_pswrd, "123");
        type(a, R.id.pinvw_cnfrm_pswrd, "123");
        a.findViewById(R.id.btn_cnfrm).performClick();
        assertTrue(ShadowToast.showedToast("minimum 4 digit"));
        type(a, R.id.pinvw_pswrd, "1234");
        type(a, R.id.pinvw_cnfrm_pswrd, "4321");
        a.findViewById(R.id.btn_cnfrm).performClick();
        assertTrue(ShadowToast.showedToast("Password did not match"));
        assertEquals(0, pref.getAppLckEnbld());
        type(a, R.id.pinvw_cnfrm_pswrd, "1234");
        a.findViewById(R.id.btn_cnfrm).performClick();
        assertEquals(1, pref.getAppLckEnbld());
        assertEquals(1234, pref.getLckPasswrd());
        assertTrue(a.isFinishing());
    }

    @Test
    public void changesThePinOnlyWithTheRightOldOne() {
        enableLock(1234);
        ApplockActivity a = start("set");
        // With a PIN already stored, "set" switches into change mode, shown by this title, and
        // requires the old PIN.
        assertEquals("Change Password...", ((android.widget.TextView) a.findViewById(R.id.txt_action)).getText().toString());
        type(a, R.id.pinvw_old_pswrd, "1111");
        type(a, R.id.pinvw_pswrd, "5678");
        type(a, R.id.pinvw_cnfrm_pswrd, "5678");
        a.findViewById(R.id.btn_cnfrm).performClick();
        // A wrong old PIN leaves the stored 1234 untouched; retyping only the old field is enough
        // because the new pair is kept from before.
        assertTrue(ShadowToast.showedToast("wrong old password"));
        assertEquals(1234, pref.getLckPasswrd());
        type(a, R.id.pinvw_old_pswrd, "1234");
        a.findViewById(R.id.btn_cnfrm).performClick();
        assertEquals(5678, pref.getLckPasswrd());
    }

    @Test
    public void signInReturnsOkOnlyOnTheRightPin() {
        enableLock(1234);
        ApplockActivity a = start("signin");
        type(a, R.id.pinvw_unlock_pswrd, "9999");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast("wrong password"));
        // A wrong PIN shows a toast and keeps the screen open; only the right one sets RESULT_OK
        // and finishes, which is the result the drawer waits for before launching a locked app.
        assertFalse(a.isFinishing());
        type(a, R.id.pinvw_unlock_pswrd, "1234");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void showListListsLockedAppsAndUnlocksOne() {
        enableLock(1234);
        Host.installApp("com.alpha", "Alpha");
        Host.installApp("com.beta", "Beta");
        db.lockApps(Host.app("Alpha", "com.alpha"));
        // A row for com.gone, which is not installed, sorts as "Aaa" before Alpha; the grid count
        // of 2 shows rows without an installed package are left out, so position 0 is Alpha.
        db.lockApps(Host.app("Aaa", "com.gone"));
        db.lockApps(Host.app("Beta", "com.beta"));
        ApplockActivity a = start("showList");
        type(a, R.id.pinvw_unlock_pswrd, "1234");
        a.findViewById(R.id.btn_login).performClick();
        GridView grid = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Tapping a locked app opens a confirmation, and only its positive button unlocks.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid updates only after the posted work runs, going from 2 to 1 with com.beta still
        // locked.
        Host.idle();
        assertFalse(db.chkLockedApp("com.alpha"));
        assertTrue(db.chkLockedApp("com.beta"));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void disableLockTurnsItOffAndUnlocksAll() {
        enableLock(1234);
        db.lockApps(Host.app("Alpha", "com.alpha"));
        ApplockActivity a = start("disable Lock");
        type(a, R.id.pinvw_unlock_pswrd, "1234");
        // Disabling with the right PIN turns the flag off and clears every locked row, not only
        // the rows for installed apps.
        a.findViewById(R.id.btn_dsable).performClick();
        assertEquals(0, pref.getAppLckEnbld());
        assertTrue(db.getLockedApps().isEmpty());
        assertTrue(ShadowToast.showedToast("App lock disabled"));
    }
}
