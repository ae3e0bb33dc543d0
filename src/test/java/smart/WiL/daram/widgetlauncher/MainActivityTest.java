/*
 * Robolectric tests of MainActivity's startup and its buttons. launch sets the usage-stats app-op
 * mode for this app's uid before the activity is built, so startup sees access either granted or
 * denied. Tests then read the queues of started activities and services recorded on the shadow
 * application; each getNext call consumes one entry. handle registers a resolver for one exact
 * ACTION_VIEW URI and is shared with InfoScreensTest.
 */
package smart.WiL.daram.widgetlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> launch(int usageAccessMode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set per operation, uid and package; MODE_IGNORED models denied usage access
        // and MODE_ALLOWED models granted access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), usageAccessMode);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the access check has already run when launch returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void withoutUsageAccessOpensSettingsAndChecksAgainOnReturn() {
        ActivityController<MainActivity> controller = launch(AppOpsManager.MODE_IGNORED);

        // With access denied, startup must open the usage-access settings screen, show a toast and
        // start no collector service.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("Please Enable App Usage Access Permission in Settings.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Returning from settings goes through onRestart. The activity must then finish and start
        // a fresh MainActivity, so the access check runs again.
        controller.pause().stop().restart();
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withUsageAccessStartsCollectorAndLoadsAd() {
        MainActivity activity = launch(AppOpsManager.MODE_ALLOWED).get();

        // With access granted, the collector service is started, no activity is opened, and the
        // layout's adView inflates as AdView.
        assertEquals(AppUsageDataCollector.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void helpAndAboutButtonsOpenTheirScreens() {
        MainActivity activity = launch(AppOpsManager.MODE_ALLOWED).get();

        activity.findViewById(R.id.buttonHowTo).performClick();
        assertEquals(activity_HowToUse.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonAboutUs).performClick();
        assertEquals(activity_AboutUs.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateAppTriesStoreThenWebThenToasts() {
        MainActivity activity = launch(AppOpsManager.MODE_ALLOWED).get();
        // Strict resolution makes each rate attempt fail until handle registers a viewer for that
        // exact URI.
        shadowOf(app).checkActivities(true);
        String market = "market://details?id=" + app.getPackageName();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();

        // With no handlers, both the store URI and the web URI fail, so the click ends in the
        // toast.
        activity.findViewById(R.id.buttonRateApp).performClick();
        assertEquals("App Store Application Not Found.", ShadowToast.getTextOfLatestToast());

        // With only the web URI resolvable, the click falls back to it.
        handle(web);
        activity.findViewById(R.id.buttonRateApp).performClick();
        assertEquals(Uri.parse(web), shadowOf(app).getNextStartedActivity().getData());

        // With both URIs resolvable, the store URI is tried first, so it is the one started.
        handle(market);
        activity.findViewById(R.id.buttonRateApp).performClick();
        assertEquals(Uri.parse(market), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * The handler's package and class names are arbitrary; what matters is that the match is on
     * ACTION_VIEW with this exact URI, so any other URI stays unresolved.
     */
    static void handle(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Viewer";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
