/*
 * Robolectric tests of NewAppWidget, an app-widget provider that shows up to sixteen app icons.
 * The fields create one widget with the new_app_widget layout for each test instance. icon and
 * slots inspect the view tree last pushed for that widget id. broadcast and resize send intents
 * through the application and drain the main looper, so the provider has handled them before the
 * assertions run. The tests cover restarting the collector, redrawing from stored packages, click
 * handling and picking a layout by row count.
 */
package smart.WiL.daram.widgetlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAppWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * JUnit creates a new test instance for each test, so every test gets its own widget id.
     */
    private final int widgetId = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);

    /**
     * ICONS[k] is the view id of slot k + 1; icon relies on this order to map slot numbers.
     */
    private static final int[] ICONS = {R.id.appIcon1, R.id.appIcon2, R.id.appIcon3, R.id.appIcon4, R.id.appIcon5,
            R.id.appIcon6, R.id.appIcon7, R.id.appIcon8, R.id.appIcon9, R.id.appIcon10, R.id.appIcon11, R.id.appIcon12,
            R.id.appIcon13, R.id.appIcon14, R.id.appIcon15, R.id.appIcon16};

    private View icon(int slot) {
        return widgets.getViewFor(widgetId).findViewById(ICONS[slot - 1]);
    }

    /** The number of icon slots the widget's current layout shows. */
    private int slots() {
        int n = 0;
        // Counting stops at the first slot whose view is absent, so slots assumes a layout's slots
        // are contiguous from 1; a four-icon layout gives 4 because appIcon5 is not found.
        while (n < ICONS.length && icon(n + 1) != null) {
            n++;
        }
        return n;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Registered receivers are delivered on the main looper, so without idling the widget view
        // would not change yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resize(int spanX, int spanY) {
        broadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE")
                .putExtra("widgetId", widgetId).putExtra("widgetspanx", spanX).putExtra("widgetspany", spanY));
    }

    @Test
    public void firstWidgetRestartsCollector() {
        // Enabling the first widget must both stop and start the collector service. The stopped
        // and started queues are separate, so their relative order is not checked.
        new NewAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));

        assertEquals(AppUsageDataCollector.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppUsageDataCollector.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateStartsCollectorAndRedrawsFromCurrentSize() {
        Bundle options = new Bundle();
        // The stored min height of 370 disagrees with the one-row resize that follows. The update
        // must still draw sixteen slots, so the redraw has to follow the stored options rather
        // than the last resize.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 370);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(widgetId, options);
        resize(4, 1);
        // Clearing the queue means the started-service check below sees only what the update
        // broadcast started.
        shadowOf(app).clearStartedServices();
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));

        assertEquals(AppUsageDataCollector.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(16, slots());
    }

    @Test
    public void redrawShowsStoredAppsAndTheirClicksOpenThem() {
        // app.hidden has no launcher activity, while app.first is launchable and gets a red icon.
        AppUsageDataCollectorTest.install("app.hidden", false);
        AppUsageDataCollectorTest.install("app.first", true);
        shadowOf(app.getPackageManager()).setApplicationIcon("app.first", new ColorDrawable(Color.RED));
        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit()
                .putString("app0", "app.hidden").putString("app1", "app.first").commit();
        Bundle options = new Bundle();
        // Calling onAppWidgetOptionsChanged directly with min height 74 triggers a redraw from the
        // stored slots app0 and app1.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 74);
        new NewAppWidget().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), widgetId, options);

        // The redraw must copy the stored package list into the "AppsReceivedOnUpdate"
        // preferences.
        assertEquals("app.hidden", app.getSharedPreferences("AppsReceivedOnUpdate", Context.MODE_PRIVATE).getString("app0", null));
        // A slot whose app cannot be launched shows a GradientDrawable, while a launchable app's
        // icon ends up as a BitmapDrawable.
        assertTrue(((ImageView) icon(1)).getDrawable() instanceof GradientDrawable);
        assertTrue(((ImageView) icon(2)).getDrawable() instanceof BitmapDrawable);

        // A click on a launchable app's slot starts that package with FLAG_ACTIVITY_NEW_TASK,
        // which Android requires when an activity is started from outside an activity.
        icon(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("app.first", opened.getComponent().getPackageName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A click on a slot whose app cannot be launched opens the store page for that package.
        icon(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=app.hidden", shadowOf(app).getNextStartedActivity().getDataString());

        // Slot 3 has no stored package, so clicking it must start nothing.
        icon(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With strict resolution the store URI has no handler, so the click falls back to the
        // toast.
        shadowOf(app).checkActivities(true);
        icon(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App Store Application Not Found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resizeBroadcastPicksLayoutByRows() {
        // Rows 1 to 5 must give 4, 8, 12, 12 and 16 slots; for example, four rows still gives 12.
        int[] slotsForRows = {4, 8, 12, 12, 16};
        for (int rows = 1; rows <= 5; rows++) {
            resize(4, rows);
            assertEquals(slotsForRows[rows - 1], slots());
        }

        // A resize broadcast without span extras must leave the sixteen-slot layout from the
        // five-row step unchanged and start no activity.
        broadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE").putExtra("widgetId", widgetId));
        assertEquals(16, slots());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
