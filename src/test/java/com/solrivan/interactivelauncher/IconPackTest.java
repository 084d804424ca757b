/*
 * Registers an icon pack on the device, chooses it through the settings page's JavaScript bridge,
 * and checks that the calculator's icon then comes from the pack. The pack's resources resolve a
 * single drawable name. The static theme loader is cleared before and after, so the choice is read
 * fresh and does not carry over to other tests.
 */
package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.webkit.WebView;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.activity.SettingActivity;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 37: the settings page lists the installed icon packs; the chosen pack draws the app icons, by the drawable named after each app. */
@RunWith(RobolectricTestRunner.class)
public class IconPackTest {

    /**
     * Matches on the name only: the first declared method with that name is invoked, private or
     * not, and a name with no match throws NoSuchMethodException.
     */
    private static Object call(Object bridge, String method, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void chosenIconPackDrawsTheAppIcons() throws Exception {
        Application app = Home.device();
        PackageManager pm = app.getPackageManager();
        ComponentName pack = new ComponentName("com.example.neonicons", "com.example.neonicons.Themes");
        shadowOf(pm).addActivityIfNotPresent(pack);
        // Registered under the THEMES action so that the package manager reports it as an icon
        // pack, which getIconConfig below then lists.
        shadowOf(pm).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(pack.getPackageName(), new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Only the calculator's component resolves: package and class joined by an
                // underscore, dots as underscores, lower-cased, so com.example.calculator with
                // com.example.calculator.Main gives this name; any other name returns 0, meaning
                // not found.
                return name.equals("com_example_calculator_com_example_calculator_main") ? R.drawable.image1 : 0;
            }
        });
        LauncherUtils.themeLoader = null; // as in a new process
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            Object bridge = shadowOf((WebView) settings.findViewById(R.id.settingWebView)).getJavascriptInterface("setting");
            // The installed packs as a JSON array, then ## and the current choice, still default.
            assertEquals("[\"com.example.neonicons\"]##default", call(bridge, "getIconConfig"));
            call(bridge, "setIcon", pack.getPackageName());

            ResolveInfo calculator = pm.resolveActivity(pm.getLaunchIntentForPackage("com.example.calculator"), 0);
            // The calculator's own icon is not 96 wide, so a width of 96 after loading shows that
            // the pack's drawable was used.
            assertNotEquals(96, calculator.loadIcon(pm).getIntrinsicWidth());
            LauncherUtils.loadAppIcon(calculator, pm, "Neon calculator");
            assertEquals(96, LauncherUtils.getCachedIcon("Neon calculator").getIntrinsicWidth());
        } finally {
            // The choice lives in shared settings, so it is set back to default for later tests.
            AppSettings.getSmsSettings().iconName = "default";
            LauncherUtils.themeLoader = null;
        }
    }
}
