/*
 * Shows an about screen whose back button is handled by a separate listener given this activity,
 * and whose label shows the app name and build version name.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.BuildConfig;
import com.melrorio.galvivan.R;

public class AboutWeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the layout first: the lookups below return null unless aboutwe_main holds
        // btn_aboutback and tv_aboutversion.
        setContentView(R.layout.aboutwe_main);
        Button btn_back = findViewById(R.id.btn_aboutback);
        // This page's only interaction is the back button wired here.
        btn_back.setOnClickListener(new AboutWeBackClickListener(this));
        ((TextView) findViewById(R.id.tv_aboutversion)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        super.onCreate(savedInstanceState);
    }
}
