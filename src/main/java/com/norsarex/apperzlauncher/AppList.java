/*
 * Holds one app's label, package name, launcher activity name and icon as public fields that
 * callers assign directly; each getter only returns its field, so any value stays null until
 * someone sets it.
 */
package com.norsarex.apperzlauncher;

import android.graphics.drawable.Drawable;

/**
 * One app as the launcher lists it: its label, package, launcher activity and icon.
 */
public class AppList {
    public String name;
    public String packageLabel;
    public String actvtyInfo;
    public Drawable icn;

    public String getName() {
        return name;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public String getActvtyInfo() {
        return actvtyInfo;
    }

    public Drawable getIcn() {
        return icn;
    }
}
