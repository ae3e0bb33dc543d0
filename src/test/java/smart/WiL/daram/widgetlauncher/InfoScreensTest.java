/*
 * Robolectric tests of the help screen (activity_HowToUse) and the about screen
 * (activity_AboutUs). Each button click is checked for the view or chooser intent it starts. After
 * checkActivities(true) makes unresolvable intents fail, the same clicks are checked for the toast
 * they show instead. URI handlers come from MainActivityTest.handle and the social app's package
 * from AppUsageDataCollectorTest.install; both change package-manager state for the rest of the
 * test.
 */
package smart.WiL.daram.widgetlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The help and about screens that the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The home menu item must be consumed, and the parent activity declared for the screen must be
     * MainActivity.
     */
    private void assertUpLeadsToMain(Activity activity) {
        // AppCompat handles the arrow when the manifest names a parent; that parent is the way up.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    /**
     * Reads the data URI of the next recorded activity start; if the click started nothing,
     * getNextStartedActivity returns null and the call fails.
     */
    private Uri clickAndGetData(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void helpScreenShowsTitleAndOpensDemo() {
        activity_HowToUse activity = Robolectric.setupActivity(activity_HowToUse.class);

        assertEquals("How to Use the Widget Launcher", ((TextView) activity.findViewById(R.id.textTutorialTitle)).getText().toString());
        // With checkActivities(true), starting an intent that no activity resolves throws, which
        // drives the screen into its toast fallback.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.buttonWatchDemo).performClick();
        assertEquals("No browser app found to open YouTube.", ShadowToast.getTextOfLatestToast());

        // checkActivities stays on, so the same click now succeeds only because a handler is
        // registered for exactly this URI.
        MainActivityTest.handle("https://youtu.be/DemoVideo01");
        assertEquals(Uri.parse("https://youtu.be/DemoVideo01"), clickAndGetData(activity, R.id.buttonWatchDemo));
        assertUpLeadsToMain(activity);
    }

    @Test
    public void aboutScreenOpensFacebookInAppOnlyWhenEnabled() {
        activity_AboutUs activity = Robolectric.setupActivity(activity_AboutUs.class);
        String page = "https://www.facebook.com/sample.page";

        // Before the social app's package exists, the click opens the plain web page URI.
        assertEquals(Uri.parse(page), clickAndGetData(activity, R.id.buttonFacebookPage));

        // Installing the package, even with no launcher activity, switches the click to an in-app
        // URI that wraps the page address after "href=".
        AppUsageDataCollectorTest.install("com.facebook.katana", false);
        assertEquals(Uri.parse("fb://facewebmodal/f?href=" + page), clickAndGetData(activity, R.id.buttonFacebookPage));

        // Disabling the installed package sends the click back to the plain page URI, so
        // installation alone is not enough to pick the in-app form.
        app.getPackageManager().setApplicationEnabledSetting("com.facebook.katana",
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(Uri.parse(page), clickAndGetData(activity, R.id.buttonFacebookPage));

        // With strict resolution and no handler for the page URI, the click must fall back to its
        // toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.buttonFacebookPage).performClick();
        assertEquals("No browser app found to open Facebook.", ShadowToast.getTextOfLatestToast());
        assertUpLeadsToMain(activity);
    }

    @Test
    public void aboutScreenOpensVideoAndEmailChooser() {
        activity_AboutUs activity = Robolectric.setupActivity(activity_AboutUs.class);

        // By default Robolectric records any started intent without resolving it, so the video
        // button's view intent is captured directly.
        assertEquals(Uri.parse("https://youtu.be/DemoVideo01"), clickAndGetData(activity, R.id.buttonYoutubeVideo));
        activity.findViewById(R.id.buttonEmail).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The email intent is wrapped in a chooser, so its mailto data and subject are read from
        // the chooser's EXTRA_INTENT. Uri.decode undoes percent-encoding before the comparison.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Choose an Email client :", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("mailto:support@app.example", Uri.decode(email.getDataString()));
        assertEquals("About Widget launcher", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Under strict resolution with no registered handlers, the video and email buttons each
        // fall back to their own toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.buttonYoutubeVideo).performClick();
        assertEquals("No browser app found to open YouTube.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.buttonEmail).performClick();
        assertEquals("No app found to send Email.", ShadowToast.getTextOfLatestToast());
    }
}
