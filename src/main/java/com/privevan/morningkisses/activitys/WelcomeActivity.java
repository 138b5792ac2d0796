package com.privevan.morningkisses.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.app.PrefManager;

/**
 * The launcher. On a first launch it shows the welcome screen, otherwise it opens MainActivity at
 * once, handing on the extras it was started with.
 */
public class WelcomeActivity extends AppCompatActivity {

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            return;
        }
        setContentView(R.layout.activity_welcome);
        Button bt_start = findViewById(R.id.bt_start);
        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefManager.setFirstTimeLaunch(false);
                launchHomeScreen();
            }
        });
    }

    private void launchHomeScreen() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        // A notification's launch carries "postKey", which MainActivity reads.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
