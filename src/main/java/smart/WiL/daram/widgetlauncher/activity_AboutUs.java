/*
 * Shows an about screen with three buttons: one opens a page link built by newFacebookIntent, one
 * opens a video link, and one starts an email draft. Each click builds an implicit intent and
 * starts it inside a try block, so a missing handler shows a toast instead of crashing. The action
 * bar's home button is enabled as an Up button.
 */
package smart.WiL.daram.widgetlauncher;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class activity_AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__about_us);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton buttonFacebookPage = findViewById(R.id.buttonFacebookPage);
        ImageButton buttonYoutube = findViewById(R.id.buttonYoutubeVideo);
        ImageButton buttonEmail = findViewById(R.id.buttonEmail);

        buttonFacebookPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // newFacebookIntent chooses between an app-scheme URI and the plain URL, so the
                // same click works whether or not the app it checks for is present.
                Intent intent = newFacebookIntent(
                        getApplicationContext().getPackageManager(),"https://www.facebook.com/sample.page");

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"No browser app found to open Facebook.",Toast.LENGTH_SHORT).show();
                }

            }
        });


        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/DemoVideo01"));

                try {
                    startActivity(videoIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"No browser app found to open YouTube.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // ACTION_SENDTO with a mailto URI limits the candidates to mail apps. The
                    // chooser lets the user pick one, and the subject is prefilled from the extra.
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts(
                                    "mailto","support@app.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "About Widget launcher");
                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

                }
                catch(Exception e){
                    Toast.makeText(getApplicationContext(),"No app found to send Email.",Toast.LENGTH_SHORT).show();
                }
            }
        });



    } //onCreate

    /**
     * Returns a VIEW intent for the URL. If the package named below is installed and enabled, the
     * URL is wrapped in that app's own scheme so the app opens it. If the package is missing or
     * disabled, the plain URL is kept for a browser.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
