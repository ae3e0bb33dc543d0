/*
 * Renders a home-screen widget of sixteen app-icon slots and launches the app behind a tapped
 * slot. Each render starts AppUsageDataCollector and copies the package names stored under keys
 * app0 to app15 in that service's preferences into this provider's own preferences. It then draws
 * each package's icon and picks a layout from the widget's height. Every icon is wired to a
 * broadcast back to this provider carrying one of sixteen action strings. onReceive maps that
 * action to a slot and launches the package stored in the copy, so a tap opens the app that was
 * shown at the last render.
 */
package smart.WiL.daram.widgetlauncher;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Action strings sent by the icon clicks. onReceive compares the incoming action with each
     * one, so slot n's icon and the n-th branch there must use the same constant. The values must
     * stay distinct, because the action is what keeps the sixteen PendingIntents of one widget
     * apart.
     */
    public static String ACTION_OPEN_FIRST_APP = "OpenFirstApp";
    public static String ACTION_OPEN_SECOND_APP = "OpenSecondApp";
    public static String ACTION_OPEN_THIRD_APP = "OpenThirdApp";
    public static String ACTION_OPEN_FOURTH_APP = "OpenFourthApp";
    public static String ACTION_OPEN_FIFTH_APP = "OpenFifthApp";
    public static String ACTION_OPEN_SIXTH_APP = "OpenSixthApp";
    public static String ACTION_OPEN_SEVENTH_APP = "OpenSeventhApp";
    public static String ACTION_OPEN_EIGTH_APP = "OpenEigthApp";
    public static String ACTION_OPEN_NINTH_APP = "OpenNinthApp";
    public static String ACTION_OPEN_TENTH_APP = "OpenTenthApp";
    public static String ACTION_OPEN_ELEVENTH_APP = "OpenEleventhApp";
    public static String ACTION_OPEN_TWELFTH_APP = "OpenTwelFthApp";
    public static String ACTION_OPEN_THIRTEEN_APP = "OpenThirteenApp";
    public static String ACTION_OPEN_FOURTEEN_APP = "OpenFourteenApp";
    public static String ACTION_OPEN_FIFTEEN_APP = "OpenFifteenApp";
    public static String ACTION_OPEN_SIXTEEN_APP = "OpenSixteenApp";


    /**
     * Slot count used by both preference loops. It must match the sixteen icon views and action
     * constants that are handled one by one below.
     */
    public int totalNumberOfApps = 16;
    /**
     * Filled from the collector's preferences at the start of every render and read right after
     * for the icons. Click handling does not use it.
     */
    String[] receivedPackageNamesOnUpdate = new String[totalNumberOfApps];

    /**
     * Name of this provider's own preferences file. It holds the copy of the package names made at
     * render time, which onReceive reads on click.
     */
    public static final String appsReceivedOnUpdatePreference ="AppsReceivedOnUpdate";

    Handler mHandler = new Handler();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them


        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The collector service is started on every update. From Android O, a start from the
        // background has to go through startForegroundService.
        Intent serviceIntent = new Intent(context, AppUsageDataCollector.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        // Each widget is re-rendered through onAppWidgetOptionsChanged with its current options,
        // so a periodic update still picks the layout that fits the widget's present size.
        for (int appWidgetId : appWidgetIds) {

            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        }
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);


        PackageManager manager = context.getPackageManager();
        manager.getInstalledPackages(0);

        // Slot values are copied into a separate file before drawing. The package opened on click
        // is then the one whose icon was drawn, even if the source preferences change later.
        SharedPreferences receivedPackageNames = context.getSharedPreferences(appsReceivedOnUpdatePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor saveReceivedPackageNamesEditor = receivedPackageNames.edit();

        // Source of the slot values. Keys app0 to app15 map in order to the icon views appIcon1 to
        // appIcon16.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppUsageDataCollector.myPreference, Context.MODE_PRIVATE);

        for (int i = 0; i < totalNumberOfApps; i++) {

            // A missing key yields an empty string. That empty string later makes
            // getApplicationIcon fail for the slot and makes the click branch skip it.
            receivedPackageNamesOnUpdate[i] = sharedPreferences.getString("app" + i, "");

            saveReceivedPackageNamesEditor.putString("app" + i, sharedPreferences.getString("app" + i, ""));

        }

        // commit writes synchronously, so the copy is stored before the tappable icons are sent to
        // the widget.
        saveReceivedPackageNamesEditor.commit();



        // Both sizes are in dp. A missing key yields 0, which getCellsForSize maps to one cell.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        Log.i("Width", String.valueOf(minWidth));
        Log.d("Height", String.valueOf(minHeight));



        // Construct the RemoteViews object

        RemoteViews views = getRemoteViews(context, minWidth, minHeight);


        // Each slot has its own try block, so a package that cannot be found (or an empty slot)
        // keeps only its own slot showing the layout's image.
        try {
            Drawable myIcon1 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[0]);
            views.setImageViewBitmap(R.id.appIcon1, drawableToBitmap(myIcon1));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon2 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[1]);
            views.setImageViewBitmap(R.id.appIcon2, drawableToBitmap(myIcon2));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon3 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[2]);
            views.setImageViewBitmap(R.id.appIcon3, drawableToBitmap(myIcon3));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon4 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[3]);
            views.setImageViewBitmap(R.id.appIcon4, drawableToBitmap(myIcon4));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon5 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[4]);
            views.setImageViewBitmap(R.id.appIcon5, drawableToBitmap(myIcon5));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon6 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[5]);
            views.setImageViewBitmap(R.id.appIcon6, drawableToBitmap(myIcon6));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon7 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[6]);
            views.setImageViewBitmap(R.id.appIcon7, drawableToBitmap(myIcon7));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon8 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[7]);
            views.setImageViewBitmap(R.id.appIcon8, drawableToBitmap(myIcon8));

        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon9 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[8]);
            views.setImageViewBitmap(R.id.appIcon9, drawableToBitmap(myIcon9));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon10 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[9]);
            views.setImageViewBitmap(R.id.appIcon10, drawableToBitmap(myIcon10));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon11 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[10]);
            views.setImageViewBitmap(R.id.appIcon11, drawableToBitmap(myIcon11));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon12 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[11]);
            views.setImageViewBitmap(R.id.appIcon12, drawableToBitmap(myIcon12));


        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon13 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[12]);
            views.setImageViewBitmap(R.id.appIcon13, drawableToBitmap(myIcon13));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon14 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[13]);
            views.setImageViewBitmap(R.id.appIcon14, drawableToBitmap(myIcon14));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon15 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[14]);
            views.setImageViewBitmap(R.id.appIcon15, drawableToBitmap(myIcon15));
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            Drawable myIcon16 = context.getPackageManager().getApplicationIcon(receivedPackageNamesOnUpdate[15]);
            views.setImageViewBitmap(R.id.appIcon16, drawableToBitmap(myIcon16));


        } catch (PackageManager.NameNotFoundException e) {
        }

        // The click targets are bound to slot actions in the same order as the icons above: the
        // n-th icon view must get the n-th action, or a tap opens a different slot's app.
        views.setOnClickPendingIntent(R.id.appIcon1, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_FIRST_APP));
        views.setOnClickPendingIntent(R.id.appIcon2, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_SECOND_APP));
        views.setOnClickPendingIntent(R.id.appIcon3, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_THIRD_APP));
        views.setOnClickPendingIntent(R.id.appIcon4, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_FOURTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon5, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_FIFTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon6, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_SIXTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon7, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_SEVENTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon8, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_EIGTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon9, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_NINTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon10, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_TENTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon11, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_ELEVENTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon12, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_TWELFTH_APP));
        views.setOnClickPendingIntent(R.id.appIcon13, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_THIRTEEN_APP));
        views.setOnClickPendingIntent(R.id.appIcon14, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_FOURTEEN_APP));
        views.setOnClickPendingIntent(R.id.appIcon15, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_FIFTEEN_APP));
        views.setOnClickPendingIntent(R.id.appIcon16, getPendingSelfIntent(context, appWidgetId, ACTION_OPEN_SIXTEEN_APP));


        // Instruct the widget manager to update the widget
        // updateAppWidget replaces the widget's whole view tree, so everything above must be set
        // on this one RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    /**
     * Maps the widget's height in dp to a layout resource. Each call creates a fresh RemoteViews
     * that the caller must fill completely.
     */
    private RemoteViews getRemoteViews(Context context, int minWidth, int minHeight) {
        // Find out rows and columns from the given size,
        // then pick the layout that fits the number of rows.
        int rows = getCellsForSize(minHeight);
        int columns = getCellsForSize(minWidth);
        // Example: a height of 180 dp gives 2 rows and the 2-row layout. 250 dp gives 3 rows and
        // 320 dp gives 4 rows, and both of those share new_app_widget.
        switch (rows) {
            case 1:
                return new RemoteViews(context.getPackageName(), R.layout.new_app_widget_1row);
            case 2:
                return new RemoteViews(context.getPackageName(), R.layout.new_app_widget_2row);
            case 3:
                return new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            case 4:
                return new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            // getCellsForSize never returns less than 1, so this branch is taken only for five or
            // more rows, that is, 321 dp or more.
            default:
                return new RemoteViews(context.getPackageName(), R.layout.new_app_widget_4row);
        }
    }


    @Override
    public void onEnabled(Context context) {
        // Restart the usage data service when the first widget is created

        super.onEnabled(context);

        // stopService does nothing when the service is not running, so this stop-then-start works
        // whether or not an earlier instance exists.
        Intent serviceIntent = new Intent(context, AppUsageDataCollector.class);
        context.stopService(serviceIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }


    /**
     * Converts an icon to a Bitmap, because RemoteViews can carry bitmaps but not arbitrary
     * Drawables. A BitmapDrawable that holds a bitmap returns that bitmap object itself. Any other
     * drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size; for example, a 192x192
     * drawable becomes a 192x192 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // No intrinsic size: a 1x1 pixel bitmap is created
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the bounds of the drawable that was passed in, so the caller's
        // drawable keeps the bitmap's size afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    //For Handling Click:-
    //next two methods

    protected PendingIntent getPendingSelfIntent(Context context, int appWidgetId, String action) {

        // Broadcast back to this provider with the given action

        Intent intent = new Intent(context, NewAppWidget.class);
        // The action is the only data the click carries, and onReceive resolves it to a slot.
        intent.setAction(action);

        // PendingIntents are told apart by request code and intent action. Using the widget id as
        // request code, together with a distinct action per slot, keeps taps on different slots or
        // widgets from replacing one another under FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onAppWidgetOptionsChanged. The slot checks below then run for every broadcast, but they
        // act only on the sixteen click actions.
        super.onReceive(context, intent);

        // A resize broadcast with this action string carries the new span in its extras, and
        // handleTouchWiz turns those into size options.
        if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            handleTouchWiz(context, intent);
        }

        String[] receivedPackageNamesOnClick = new String[totalNumberOfApps];

        // Reads the copy written at render time, not the collector's preferences, so the tapped
        // slot opens the package whose icon it shows.
        SharedPreferences receivedPackageNamesOnClickPreference = context.getSharedPreferences(appsReceivedOnUpdatePreference, Context.MODE_PRIVATE);

        for (int i = 0; i < totalNumberOfApps; i++) {

            receivedPackageNamesOnClick[i] = receivedPackageNamesOnClickPreference.getString("app" + i, "");
            // An empty slot has no app to open, so it is skipped by the null checks below.
            if (receivedPackageNamesOnClick[i].isEmpty())
                receivedPackageNamesOnClick[i] = null;

        }

            // At most one branch matches a given action. An action that matches none, such as a
            // standard widget broadcast, leaves this method without launching anything.
            if (intent.getAction().equals(ACTION_OPEN_FIRST_APP))
            {
                if(receivedPackageNamesOnClick[0]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[0]);}

            }
            else if (intent.getAction().equals(ACTION_OPEN_SECOND_APP))
            {
                if(receivedPackageNamesOnClick[1]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[1]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_THIRD_APP))
            {
                if(receivedPackageNamesOnClick[2]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[2]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_FOURTH_APP))
            {
                if(receivedPackageNamesOnClick[3]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[3]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_FIFTH_APP))
            {
                if(receivedPackageNamesOnClick[4]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[4]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_SIXTH_APP))
            {
                if(receivedPackageNamesOnClick[5]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[5]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_SEVENTH_APP))
            {
                if(receivedPackageNamesOnClick[6]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[6]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_EIGTH_APP))
            {
                if(receivedPackageNamesOnClick[7]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[7]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_NINTH_APP))
            {
                if(receivedPackageNamesOnClick[8]!=null)
                {
                    startNewActivity(context, receivedPackageNamesOnClick[8]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_TENTH_APP))
            {
                if(receivedPackageNamesOnClick[9]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[9]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_ELEVENTH_APP))
            {
                if(receivedPackageNamesOnClick[10]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[10]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_TWELFTH_APP))
            {
                if(receivedPackageNamesOnClick[11]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[11]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_THIRTEEN_APP))
            {

                if(receivedPackageNamesOnClick[12]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[12]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_FOURTEEN_APP))
            {


                if(receivedPackageNamesOnClick[13]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[13]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_FIFTEEN_APP))
            {


                if(receivedPackageNamesOnClick[14]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[14]);
                }

            }
            else if (intent.getAction().equals(ACTION_OPEN_SIXTEEN_APP))
            {
                if(receivedPackageNamesOnClick[15]!=null){
                    startNewActivity(context, receivedPackageNamesOnClick[15]);
                }

            }

    }

    /**
     * Opens the package's launcher activity, or falls back to a store details page for that
     * package. Callers pass only non-empty package names.
     */
    public void startNewActivity(Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null when the package is not installed or has no launcher activity.
        // In that case the store's details page is opened through the market: scheme, and a toast
        // shows when no store app handles it.
        if (intent != null)
        {
            // We found the activity now start the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is needed here because the context handed to a broadcast
            // receiver is not an Activity.
            context.startActivity(intent);
        } else {
            // Bring user to the market
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The market scheme is handled by whichever installed store app registers it. If there
            // is none, startActivity throws and the toast below is shown.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "App Store Application Not Found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Converts a resize broadcast's span extras into a minimum width and height and re-renders
     * that widget with them. The options are passed straight through and not stored.
     */
    private void handleTouchWiz(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra("widgetId", 0);
        int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
        int widgetSpanY = intent.getIntExtra("widgetspany", 0);

        // Missing extras default to 0 and are rejected here, so an incomplete broadcast changes
        // nothing.
        if (widgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
            Bundle newOptions = new Bundle();
            // Each span cell is counted as 74 dp, which getCellsForSize maps back to the same
            // count. Spans 1, 2, 3 and 4 give 74, 148, 222 and 296 dp, that is, 1, 2, 3 and 4
            // cells.
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 74 * widgetSpanY);
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 74 * widgetSpanX);
            onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        }
    }


    // Number of home screen cells that fit into the given size in dp
    private static int getCellsForSize(int size) {
        // Finds the smallest n from 2 upward with 70n - 30 >= size and returns n - 1. Example: 110
        // dp gives 1 because 110 < 110 already fails at n = 2, and 180 dp gives 2 after one step
        // to n = 3. Any size of 110 or less, including 0 and negative values, gives 1.
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

    void updateAppWidget2(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    }


}
