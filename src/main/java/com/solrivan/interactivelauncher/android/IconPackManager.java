/*
 * Finds installed icon packs by querying activities for two launcher theme intent actions, and
 * maps an app's launch component to a drawable in a pack. getIconPacks builds and keeps a
 * package-to-pack map, rebuilding it only when forced. An IconPack reads its appfilter XML on the
 * first icon request, then resolves an icon first by the component's entry in that file and then
 * by a drawable named after the component. Reading the appfilter also empties the app-wide
 * launcher package list that it filters against.
 */
package com.solrivan.interactivelauncher.android;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solrivan.interactivelauncher.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackManager {

    /**
     * Set by callers; nothing in this class assigns it.
     */
    public IconPack selectedPack;
    /**
     * Stays null until the first getIconPacks call; keyed by package name, so a package answering
     * both actions appears once.
     */
    private HashMap<String, IconPack> packsByPackage = null;

    public HashMap<String, IconPack> getIconPacks(boolean forceReload) {
        if (packsByPackage == null || forceReload) {
            packsByPackage = new HashMap<>();
            // icon packs are found through the ADW and GO launcher theme actions
            PackageManager pm = App.activityContext.getPackageManager();
            List<ResolveInfo> adwPacks = pm.queryIntentActivities(new Intent(
                    "org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
            List<ResolveInfo> gauPacks = pm.queryIntentActivities(new Intent(
                    "com.gau.go.launcherex.theme"),
                    PackageManager.GET_META_DATA);
            // A package found by both queries is built twice, and the second put replaces the
            // first.
            List<ResolveInfo> packs = new ArrayList<>(adwPacks);
            packs.addAll(gauPacks);
            for (ResolveInfo rInfo : packs) {
                IconPack p = new IconPack();
                p.packageName = rInfo.activityInfo.packageName;

                try {
                    // A package that cannot be found at this point is only logged and never enters
                    // the map.
                    ApplicationInfo appinfo = pm.getApplicationInfo(p.packageName, PackageManager.GET_META_DATA);
                    p.label = App.activityContext.getPackageManager().getApplicationLabel(appinfo).toString();
                    packsByPackage.put(p.packageName, p);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return packsByPackage;
    }


    /**
     * A non-static inner class, so each pack holds a reference to its manager.
     */
    public class IconPack {
        public String packageName;
        public String label;
        /**
         * Becomes true only when loadAppFilter gets through without an exception reaching its
         * outer catches; otherwise every icon request retries the load.
         */
        private boolean loaded = false;
        /**
         * Fetched by loadAppFilter; stays null if the pack's package cannot be found.
         */
        Resources resources = null;
        /**
         * Maps appfilter component strings to drawable names; can hold a null key for items that
         * have no component attribute.
         */
        private HashMap<String, String> drawablesByComponent = new HashMap<>();

        private Drawable loadDrawableById(String id) {
            // A result of 0 means no such drawable in the pack, and the method then returns null.
            int resid = resources.getIdentifier(id, "drawable", packageName);
            if (resid > 0) {
                return resources.getDrawable(resid);
            }
            return null;
        }

        public Drawable getIconOrDefault(String launchablePackage, Drawable def) {
            if (!loaded) loadAppFilter();
            PackageManager pm = App.activityContext.getPackageManager();
            // Apps with no launch intent keep a null component name, which can still match a
            // null-keyed appfilter entry.
            Intent intent = pm.getLaunchIntentForPackage(launchablePackage);
            String componentName = null;
            if(intent != null) {
                // ComponentName.toString gives the form ComponentInfo{pkg/cls}, and that exact
                // string is the map key.
                componentName = pm.getLaunchIntentForPackage(launchablePackage).getComponent().toString();
            }
            String drawableId = drawablesByComponent.get(componentName);

                // An exact appfilter match wins and is returned even if the drawable resolves to
                // null, without trying the name fallback.
                if (drawableId != null) {
                    return loadDrawableById(drawableId);
                }if (componentName != null) {
                    // Fallback: the text between the braces is lowercased, with dots and slashes
                    // turned into underscores. For example, ComponentInfo{a.b/a.b.Main} gives
                    // a_b_a_b_main, which is then looked up as a drawable name.
                    int index1 = componentName.indexOf("{") + 1;
                    int index2 = componentName.indexOf("}", index1);
                    // resources is null when the pack package was not found, so the fallback is
                    // skipped and def is returned.
                    if (index2 > index1 && resources != null) {
                        String iconResName = componentName.substring(index1, index2).toLowerCase(Locale.getDefault()).replace(".", "_").replace("/", "_");
                        int resId = resources.getIdentifier(iconResName, "drawable", packageName);
                        if (resId > 0) {
                            return loadDrawableById(iconResName);
                        }
                    }
                }

            // Reached when neither lookup yields a drawable resource.
            return def;
        }

        /**
         * Reads the pack's appfilter, preferring a compiled xml resource named appfilter and
         * falling back to an appfilter.xml asset parsed as UTF-8 with namespaces on.
         */
        public void loadAppFilter() {
            PackageManager pm = App.activityContext.getPackageManager();
            XmlPullParser parser = null;
            try {
                resources = pm.getResourcesForApplication(packageName);
                int appFilterId = resources.getIdentifier("appfilter", "xml", packageName);
                if (appFilterId > 0) parser = resources.getXml(appFilterId);
                else {
                    try {
                        InputStream appFilterStream = resources.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        parser = factory.newPullParser();
                        parser.setInput(appFilterStream, "utf-8");
                    } catch (IOException e) {
                        Log.d("IconPackManager", "No appfilter.xml file");
                    }
                }
                if (parser != null) {
                    int eventType = parser.getEventType();
                    // Only item start tags are handled; the component and drawable attributes are
                    // matched by name, so their order in the tag does not matter.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("item")) {
                                String compon = null;
                                String drawable = null;

                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("component")) {
                                        compon = parser.getAttributeValue(i);
                                    } else if (parser.getAttributeName(i).equals("drawable")) {
                                        drawable = parser.getAttributeValue(i);
                                    }
                                }

                                // The first item for a component wins, and later duplicates are
                                // ignored.
                                if (!drawablesByComponent.containsKey(compon)) {
                                    // A null component is stored as is, so it can match apps with
                                    // no launch intent.
                                    if (compon != null && compon.indexOf("{") > 0 && compon.indexOf("/") > 0) {
                                        // components are only kept for known launcher packages
                                        if (App.actionManager.launcherPackages.contains(compon.substring(compon.indexOf("{") + 1, compon.indexOf("/")))) {
                                            // Example: for ComponentInfo{a.b/a.b.Main}, the
                                            // checked package is a.b, the text between the brace
                                            // and the first slash.
                                            drawablesByComponent.put(compon, drawable);
                                        }
                                    } else {
                                        // Null components, and strings with no slash or with no
                                        // brace after the first character, are kept without the
                                        // package check.
                                        drawablesByComponent.put(compon, drawable);
                                    }
                                }
                            }
                        }
                        // An XmlPullParserException here aborts the read and leaves loaded false.
                        eventType = parser.next();
                    }
                }
                loaded = true;
                // the launcher package list is cleared once the appfilter is read
                App.actionManager.launcherPackages.clear();
            } catch (PackageManager.NameNotFoundException e) {
                // Thrown when the pack package is not installed; resources then stays null.
                Log.d("IconPackManager", "Cannot load icon pack");
            } catch (XmlPullParserException e) {
                Log.d("IconPackManager", "Cannot parse icon pack appfilter.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
