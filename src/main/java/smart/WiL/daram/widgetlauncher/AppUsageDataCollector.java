/*
 * Ranks the apps used most in the foreground over the last six hours and stores the top sixteen
 * package names, longest use first, in the "mypref" preferences under keys app0 to app15 and in
 * the static selectedPackageNames array. onCreate must run first: it promotes the service to the
 * foreground, creates the main-thread Handler and publishes the static instance, which onDestroy
 * clears. Each onHandleIntent call rebuilds the ranking from scratch in the shared index and
 * incOrderTime arrays, inserting one package at a time through shuffleIncTime. Packages whose name
 * contains "launcher" or that have no launchable activity are skipped. An empty statistics map
 * produces a toast asking for usage access instead.
 */
package smart.WiL.daram.widgetlauncher;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AppUsageDataCollector extends IntentService {
    public static final String myPreference = "mypref";
    /**
     * The comparison chain in onHandleIntent tests slots 0 to 15 by hand, and the arrays below are
     * sized from this value when created, so it must stay at 16 unless that chain changes too.
     */
    public static int totalNumberOfApps = 16; //Store 16 applications
    /**
     * Last stored ranking, with an empty string in each slot no package filled.
     */
    public static String[] selectedPackageNames = new String[totalNumberOfApps];
    /**
     * For each rank slot, the position of its package in the packageNames array of the current
     * onHandleIntent run; kept parallel to incOrderTime.
     */
    int[] index = new int[totalNumberOfApps];
    /**
     * Foreground seconds for each rank slot, largest first; -1 marks an empty slot, so any real
     * time of zero or more beats it.
     */
    float[] incOrderTime = new float[totalNumberOfApps];
    /**
     * Non-null only between onCreate and onDestroy.
     */
    public static AppUsageDataCollector instance = null;
    /**
     * Created in onCreate, so it is bound to the main thread; the worker thread posts toasts
     * through it.
     */
    Handler mHandler;
    UsageStatsManager mUsageStatsManager;
    int firstPtr, secondPtr, thirdPtr, fourthPtr;

    public AppUsageDataCollector() {
        // The name is given to the IntentService worker thread.
        super("AppUsageDataCollector");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a notification must name an existing channel, so that path builds one;
        // older versions accept a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
        mHandler = new Handler();
        instance = this;
    }


    /**
     * Creates a channel with importance none and promotes the service with an ongoing,
     * minimum-priority notification; only called on O and later, where NotificationChannel exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "mart.WiL.daram.widgetlauncher";
        String channelName = "Smart WiL Channel";

        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("Smart WiL is Processing.")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory("service")
                .build();
        // Foreground notification ids must be non-zero; this path uses 2 and the pre-O path uses
        // 1.
        startForeground(2, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Inserts t at slot j and shifts slots j to start-1 down one, dropping the entry at start.
     * Example: start 15, j 2 moves slots 2..14 to 3..15, discards old slot 15 and writes t and
     * packageIndex into slot 2.
     */
    public void shuffleIncTime(int start, int j, float t,int packageIndex) {
        for (int i = start; i > j; i--) {
            incOrderTime[i] = incOrderTime[i - 1];
            index[i] = index[i - 1];
        }
        incOrderTime[j] = t;
        index[j] = packageIndex;
    }


    /**
     * Returns true only when the package has a launch intent and that intent resolves to at least
     * one default activity, so installed packages without a launcher entry also return false.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null)
            return false;
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0)
            return true;
        return false;
    }


    @Override
    protected void onHandleIntent(Intent wakefulIntent) {

        SharedPreferences sharedpreferences = getSharedPreferences(myPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Calendar cal = Calendar.getInstance();
        // The query window starts six hours before now.
        cal.add(Calendar.HOUR_OF_DAY, -6);
        mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> deviceStats = mUsageStatsManager.queryAndAggregateUsageStats(cal.getTimeInMillis(), System.currentTimeMillis());

        // Map iteration order is arbitrary; the positions filled here are what index[] later
        // points into.
        String[] packageNames = new String[deviceStats.size()];
        float[] totalUsageTime = new float[deviceStats.size()];
        int i = 0;

        if (deviceStats.size() > 0) {
            for (UsageStats usageStat : deviceStats.values()) {
                packageNames[i] = usageStat.getPackageName();
                // Integer division on the long milliseconds truncates to whole seconds before the
                // value becomes a float, so 2500 ms gives 2.0.
                totalUsageTime[i] = usageStat.getTotalTimeInForeground() / 1000;
                i++;
            }


            firstPtr = secondPtr = thirdPtr = fourthPtr = 0;
            for (i = 0; i < totalNumberOfApps; i++) {
                // Slots that no package fills keep index 0 and time -1, and are stored empty.
                index[i] = 0;
            }

            for (i = 0; i < totalNumberOfApps; i++)
                incOrderTime[i] = -1;

            // Keep the most used apps sorted by foreground time, longest first
            for (i = 0; i < deviceStats.size(); i++) {
                // The match is on any substring, so this app's own package, whose name contains
                // "launcher", is excluded as well.
                if (packageNames[i].contains("launcher") || packageNames[i].contains("Launcher") || !isPackageInstalled(this, packageNames[i])) {
                    continue;
                }
                // Picks the first slot whose time is strictly smaller and inserts there. Example:
                // slots [50, 30, -1, ...] and a new time of 30 fail at slots 0 and 1 and go into
                // slot 2, so ties keep the earlier package ahead; a time not above any of the
                // sixteen is dropped.
                if (totalUsageTime[i] > incOrderTime[0])
                    shuffleIncTime(totalNumberOfApps - 1, 0, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[1])
                    shuffleIncTime(totalNumberOfApps - 1, 1, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[2])
                    shuffleIncTime(totalNumberOfApps - 1, 2, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[3])
                    shuffleIncTime(totalNumberOfApps - 1, 3, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[4])
                    shuffleIncTime(totalNumberOfApps - 1, 4, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[5])
                    shuffleIncTime(totalNumberOfApps - 1, 5, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[6])
                    shuffleIncTime(totalNumberOfApps - 1, 6, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[7])
                    shuffleIncTime(totalNumberOfApps - 1, 7, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[8])
                    shuffleIncTime(totalNumberOfApps - 1, 8, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[9])
                    shuffleIncTime(totalNumberOfApps - 1, 9, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[10])
                    shuffleIncTime(totalNumberOfApps - 1, 10, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[11])
                    shuffleIncTime(totalNumberOfApps - 1, 11, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[12])
                    shuffleIncTime(totalNumberOfApps - 1, 12, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[13])
                    shuffleIncTime(totalNumberOfApps - 1, 13, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[14])
                    shuffleIncTime(totalNumberOfApps - 1, 14, totalUsageTime[i],i);
                else if (totalUsageTime[i] > incOrderTime[15])
                    shuffleIncTime(totalNumberOfApps - 1, 15, totalUsageTime[i],i);
            }

            //Adding the Package Name to shared preferences
            for (i = 0; i < totalNumberOfApps; i++) {
                // Empty slots still hold index 0, so the -1 time, not the index, is what marks
                // them.
                selectedPackageNames[i] = incOrderTime[i] < 0 ? "" : packageNames[index[i]];
                editor.putString("app" + i, selectedPackageNames[i]);
            }

            // commit writes synchronously, which is acceptable on this worker thread.
            editor.commit();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            // A Toast needs a looper thread, so it is posted to the main-thread handler instead of
            // being shown from the worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppUsageDataCollector.this, "Please provide permission to App Usage Access in Settings.", Toast.LENGTH_LONG).show();
                }
            });

        }

    }



}
