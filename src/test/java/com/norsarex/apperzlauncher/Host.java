/*
 * Gathers the Robolectric setup every test here shares: the test application as context, an
 * AsyncTask executor that runs work at once, and a shadow package manager filled with launcher
 * apps. It also holds builders for AppList values shaped like installed apps, plus lookups over
 * grid adapters, view trees and a FragmentActivity's fragments. Tests call prepare first, install
 * apps, start an activity, and call idle after each action that posts work to the main looper.
 */
package com.norsarex.apperzlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android host's part in the tests: apps installed in its package manager, background tasks
 * run in place, and the main looper run until idle.
 */
public final class Host {
    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs each AsyncTask's doInBackground as it is executed (onPostExecute waits for idle()), and
     * gives the launcher's own package an icon, as a device's package manager does.
     */
    public static void prepare() {
        // Running doInBackground on the calling thread makes loads happen at execute time, while
        // their UI callbacks still wait on the paused main looper until idle runs it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(context().getPackageManager())
                .setApplicationIcon(context().getPackageName(), new ColorDrawable(0xFF4FC3F7));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a package with one launcher activity, packageName + ".Main", labelled label. */
    public static void installApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // addActivityIfNotPresent returns the registered ActivityInfo, so the label set on it is
        // the one the package manager reports.
        ActivityInfo activity = packages.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the MAIN and LAUNCHER filter makes the activity appear in a launcher-app query.
        packages.addIntentFilterForActivity(main, launcher);
        // OR-ing with 0xFF000000 forces the alpha byte to 255, so each icon is an opaque color
        // taken from the label's hash, and different labels usually get different colors.
        packages.setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | label.hashCode()));
    }

    public static void uninstallApp(String packageName) {
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        // Both the activity and the package are removed, so launcher queries and icon lookups for
        // the package both stop finding it.
        packages.removeActivity(new ComponentName(packageName, packageName + ".Main"));
        packages.removePackage(packageName);
    }

    public static AppList app(String name, String packageName) {
        AppList app = new AppList();
        app.name = name;
        app.packageLabel = packageName;
        // The activity name follows the same packageName + ".Main" rule as installApp, so rows
        // built here match installed apps.
        app.actvtyInfo = packageName + ".Main";
        return app;
    }

    /** The labels of the apps that a grid shows, in its order. */
    public static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        // This reads the adapter, not child views, so items scrolled off screen or never laid out
        // still count.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AppList) grid.getAdapter().getItem(i)).getName());
        }
        return labels;
    }

    /** The first view of the given type in the tree under root, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and checks root before its children, so a match on root itself
        // wins.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // The result is null when the pager has not yet created that page.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }
}
