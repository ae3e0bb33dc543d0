/*
 * Robolectric tests of AppUsageDataCollector, run as an intent service against shadowed package
 * and usage-stats managers. The install and used helpers seed fake apps and their foreground times
 * into Robolectric's shared state. Then run builds the service, handles one intent and drains the
 * main looper. Assertions read the "mypref" preferences, the foreground notification and the
 * latest toast. The widget and info-screen tests reuse install to make a package known to the
 * package manager.
 */
package smart.WiL.daram.widgetlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppUsageDataCollectorTest {

    /** Installs a package, with a launcher activity when launchable. */
    static void install(String packageName, boolean launchable) {
        // The shadow package manager is shared for the whole test, so each install adds to what
        // earlier calls in the same test registered.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // installPackage alone makes the package known but gives it no launcher activity, which is
        // how the false case models an app that cannot be launched.
        packages.installPackage(info);
        if (launchable) {
            // The activity class name is the package plus ".Main"; for example "app.n3" gets
            // "app.n3.Main".
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            // An activity matches a launcher-intent query only if its filter has both ACTION_MAIN
            // and CATEGORY_LAUNCHER.
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addActivityIfNotPresent(main);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Records one usage entry under INTERVAL_BEST covering the last hour, with foreground time of
     * minutes times 60,000 ms; for example, 18 minutes gives 1,080,000 ms.
     */
    private static void used(String packageName, long minutes) {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now)
                        .setTotalTimeInForeground(minutes * 60_000).build());
    }

    /**
     * handleIntent runs the service's work synchronously on the test thread. Idling the main
     * looper afterwards shows anything posted there, such as a toast, before the assertions read
     * it.
     */
    private static AppUsageDataCollector run() {
        AppUsageDataCollector service = Robolectric.buildIntentService(AppUsageDataCollector.class,
                new Intent(RuntimeEnvironment.getApplication(), AppUsageDataCollector.class)).create().handleIntent().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void savesTheSixteenLongestUsedLaunchableApps() {
        // Apps app.n1 to app.n18 get 1 to 18 minutes, so app.n18 ranks first and app.n1 and app.n2
        // are the two that do not fit into sixteen slots.
        for (int i = 1; i <= 18; i++) {
            install("app.n" + i, true);
            used("app.n" + i, i);
        }
        // With 500 minutes each, these three packages would rank above every app.nX. The
        // assertions below require that none of them is stored.
        install("com.home.launcher", true);
        used("com.home.launcher", 500);
        install("com.home.Launcher2", true);
        used("com.home.Launcher2", 500);
        install("app.service.only", false);
        used("app.service.only", 500);

        AppUsageDataCollector service = run();

        // After handling, the service must still be in the foreground with a notification posted.
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("mart.WiL.daram.widgetlauncher"));
        SharedPreferences prefs = service.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // Slot i must hold app.n(18 - i): app0 is app.n18 and app15 is app.n3, in descending
        // foreground time.
        for (int i = 0; i < 16; i++) {
            assertEquals("app.n" + (18 - i), prefs.getString("app" + i, null));
        }
        // Exactly sixteen keys exist, so nothing is written beyond the slots app0 to app15.
        assertEquals(16, prefs.getAll().size());
    }

    /**
     * Only one app qualifies, so app0 gets it. The other fifteen slots must be stored as empty
     * strings; an absent key would return the null default and fail.
     */
    @Test
    public void slotsNoAppFillsStayEmpty() {
        install("com.home.launcher", true);
        used("com.home.launcher", 500);
        install("app.used", true);
        used("app.used", 1);

        SharedPreferences prefs = run().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        assertEquals("app.used", prefs.getString("app0", null));
        for (int i = 1; i < 16; i++) {
            assertEquals("", prefs.getString("app" + i, null));
        }
    }

    /**
     * With no usage stats seeded, the service must toast a request for usage access and write no
     * preference keys at all.
     */
    @Test
    public void withoutUsageStatsAsksForPermission() {
        AppUsageDataCollector service = run();

        assertEquals("Please provide permission to App Usage Access in Settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.getSharedPreferences("mypref", Context.MODE_PRIVATE).getAll().size());
    }
}
