/*
 * Shows a tutorial screen whose title is set in code and whose button opens a demo video link in
 * whatever app handles it, with a toast when none does. The action bar's home button is enabled as
 * an Up button.
 */
package smart.WiL.daram.widgetlauncher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class activity_HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__how_to_use);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewTitle = findViewById(R.id.textTutorialTitle);
        textViewTitle.setText("How to Use the Widget Launcher");

        Button buttonWatchTutorial = findViewById(R.id.buttonWatchDemo);
        buttonWatchTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app handles this VIEW intent, and the catch below
                // turns that into a toast.
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/DemoVideo01"));
                try {
                    startActivity(videoIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"No browser app found to open YouTube.",Toast.LENGTH_SHORT).show();
                }
            }
        } ); //buttonWatchTutorial.setonclickListener
    } //onCreate
}
