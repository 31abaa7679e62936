/*
 * Finds an app's icon in an installed icon pack by reading the pack's appfilter file, taken from
 * its compiled xml resources or, failing that, from its assets. loadIcon makes two passes over the
 * file. The first matches an item's component attribute to componentinfo. The second reopens the
 * file and matches drawable names containing nameKey. Both passes turn a name into an image
 * through getIconResrce, which uses the pack Resources that loadIcon stores in iconPackres
 * beforehand. Exceptions are caught and end in a null result or move on to the next step.
 */
package com.norsarex.apperzlauncher.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeTools {

    Context ctx;
    Drawable icon;
    String iconName;
    Resources iconPackres;

    /**
     * Looks up an icon for one app in the icon pack whose package name is iconPack. It returns null
     * when neither lookup pass finds a bitmap drawable. nameKey is the app's label in lower case
     * with spaces as underscores, which the second pass looks for in drawable names.
     */
    public Drawable loadIcon(Context ctx,
                             String iconPack,
                             String componentinfo,
                             String nameKey) {
        this.ctx = ctx;
        PackageManager pm = ctx.getPackageManager();
        XmlPullParser xmlPullParser = null;
        // Set only when appfilter is read from the assets; each pass closes it when done.
        InputStream appfilterstream = null;
        try {
            // If the pack is not installed this throws, xmlPullParser stays null, and the method
            // returns null.
            iconPackres = pm.getResourcesForApplication(iconPack);
            int resourceId = iconPackres
                    .getIdentifier("appfilter", "xml", iconPack);
            // getIdentifier gives 0 when the pack has no res/xml/appfilter, so the else branch
            // falls back to assets/appfilter.xml.
            if (resourceId > 0) {
                // read appfilter.xml to memory
                xmlPullParser = iconPackres.getXml(resourceId);

            } else {
                appfilterstream = iconPackres.getAssets()
                        .open("appfilter.xml");

                // read appfilter.xml to memory
                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
                        .newInstance();
                xmlFactoryObject.setNamespaceAware(true);
                xmlPullParser = xmlFactoryObject.newPullParser();
                // The parser reads the stream as it goes, so the stream stays open until the pass
                // ends and is closed in the finally.
                xmlPullParser.setInput(appfilterstream, "utf-8");
            }
        } catch (Exception exception) {
            exception.getCause();
        }

        if (xmlPullParser != null) {
            try {
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // Only start tags of item elements are examined; other events just advance the
                    // parser.
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlPullParser.getName().equals("item")) {
                            for (int i = 0; i < xmlPullParser
                                    .getAttributeCount(); i++) {
                                if (xmlPullParser.getAttributeName(i).equals(
                                        "component")) {
                                    if (xmlPullParser.getAttributeValue(i)
                                            .equalsIgnoreCase(componentinfo)) {
                                        // The drawable name is taken from the attribute right
                                        // after component, so this depends on attribute order, for
                                        // example component first and drawable second.
                                        iconName = xmlPullParser
                                                .getAttributeValue(i + 1);
                                        icon = getIconResrce(iconName,
                                                iconPack);
                                        // A matched component whose drawable is missing or not a
                                        // bitmap does not end the pass; later items are still
                                        // checked.
                                        if (icon != null) {
                                            return icon;
                                        }
                                    }
                                }

                            }
                        }
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (Exception exception) {
                exception.getCause();
                // Any failure during the first pass returns null at once, without trying the
                // name-based pass.
                return null;
            } finally {
                // The finally also runs on the early return of a found icon, so the assets stream
                // is closed on every exit from this pass.
                closeStream(appfilterstream);
            }

            // The first parser has reached the end of the document, so a fresh parser is built the
            // same way for the second pass.
            try {
                // Reopen appfilter.xml to search by drawable name
                int resourceId = iconPackres
                        .getIdentifier("appfilter", "xml", iconPack);
                if (resourceId > 0) {
                    // read appfilter.xml to memory
                    xmlPullParser = iconPackres.getXml(resourceId);
                } else {

                    appfilterstream = iconPackres.getAssets().open(
                            "appfilter.xml");

                    // read appfilter.xml to memory
                    XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
                            .newInstance();
                    xmlFactoryObject.setNamespaceAware(true);
                    xmlPullParser = xmlFactoryObject.newPullParser();
                    xmlPullParser.setInput(appfilterstream, "utf-8");

                }
            } catch (Exception exception) {
                exception.getCause();
            }
            try {

                // If reopening threw, xmlPullParser still holds the first parser at END_DOCUMENT,
                // so this loop ends at once and null is returned.
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlPullParser.getName().equals("item")) {
                            for (int i = 0; i < xmlPullParser
                                    .getAttributeCount(); i++) {
                                if (xmlPullParser.getAttributeName(i).equals(
                                        "drawable")) {
                                    // Second pass: the first drawable name that contains
                                    // nameKey as a substring is accepted.
                                    if (xmlPullParser.getAttributeValue(i)
                                            .contains(nameKey)) {
                                        iconName = xmlPullParser
                                                .getAttributeValue(i);
                                        icon = getIconResrce(iconName,
                                                iconPack);
                                        if (icon != null) {
                                            return icon;
                                        }
                                    }
                                }

                            }
                        }
                    }
                    eventType = xmlPullParser.next();
                }
                // A full pass without a loadable match ends here; the final return covers a null
                // parser and exceptions caught in this pass.
                return null;
            } catch (Exception exception) {
                exception.getCause();
            } finally {
                closeStream(appfilterstream);
            }
        }

        return null;
    }

    private void closeStream(InputStream stream) {
        try {
            // The stream is null when appfilter came from res/xml, since only the assets path
            // opens one; close errors are ignored.
            if (stream != null) stream.close();
        } catch (IOException exception) {
            exception.getCause();
        }
    }

    /**
     * Returns null when the name has no drawable id (0) or when the drawable is not a
     * BitmapDrawable, and loadIcon then keeps searching.
     */
    private Drawable getIconResrce(String iconName, String iconPack) {
        try {
            int id = iconPackres.getIdentifier(iconName, "drawable", iconPack);
            if (id > 0) {
                Drawable mDrawable = iconPackres.getDrawable(id);
                if (mDrawable instanceof BitmapDrawable) {
                    return mDrawable;
                }
            }

        } catch (Exception exception) {

            exception.getCause();

        }
        return null;
    }
}
