/*
 * Entry screen that makes sure usage access is granted and then starts AppUsageDataCollector to
 * compute the app ranking. When access is missing, onCreate opens the usage access settings and
 * sets openedUsageSettings; on return, onRestart finishes and relaunches the activity so onCreate
 * checks the permission again. On Lollipop and later it also wires the how-to, about and rate
 * buttons, and a banner ad is loaded on every version.
 */
package smart.WiL.daram.widgetlauncher;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    private Intent starterIntent;
    private AdView mAdView;
    /**
     * Set only when onCreate sends the user to the settings screen, and consumed once by
     * onRestart.
     */
    private boolean openedUsageSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        starterIntent = getIntent();

        // Usage statistics and the usage access settings screen exist only from Lollipop on, so
        // older versions get just a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!checkForUsageStatsPermission(this)) {
                // startActivity returns at once, so the check just below still sees the old state;
                // the granted permission is picked up after the relaunch done in onRestart.
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                openedUsageSettings = true;
            }

            if (checkForUsageStatsPermission(this)) {
                Intent serviceIntent = new Intent(this, AppUsageDataCollector.class);
                // Stopping first ends any running instance, so the following start makes a fresh
                // service rebuild the ranking.
                stopService(serviceIntent);
                startService(serviceIntent); //starting the service
            } else if (!checkForUsageStatsPermission(this)) {
                Toast.makeText(this, "Please Enable App Usage Access Permission in Settings.", Toast.LENGTH_LONG).show();
            }






            Button btn = findViewById(R.id.buttonHowTo);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), activity_HowToUse.class);
                    startActivity(intent);
                }
            });

            btn = findViewById(R.id.buttonAboutUs);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), activity_AboutUs.class);
                    startActivity(intent);
                }
            });


            btn = findViewById(R.id.buttonRateApp);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries the store app through the market scheme, falls back to the web page
                    // when no activity handles it, and shows a toast if neither opens.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException x) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "App Store Application Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });



        } else {
            Toast.makeText(this, "The App Can't Work On This Phone's OS", Toast.LENGTH_LONG).show();
        }


        // Runs outside the version check, so the ad loads even where the app reports it cannot
        // work.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float scalefactor = getResources().getDisplayMetrics().density;
        float scalefactor2 = getApplicationContext().getResources().getDisplayMetrics().density;

    }


    @Override
    protected void onRestart() {

        super.onRestart();
        // Relaunching makes onCreate run again and re-check the permission; clearing the flag
        // first limits this to one relaunch per trip to settings.
        if (openedUsageSettings) {
            openedUsageSettings = false;
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

    }


    private boolean checkForUsageStatsPermission(Context context) {
        // Checks for 'Package Usage Stats' permission
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());

        // MODE_DEFAULT means no per-app decision has been recorded, so the manifest permission
        // decides; any other mode counts as granted only when it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Default mode: fall back to the permission check
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }


        return granted;
    }


}
