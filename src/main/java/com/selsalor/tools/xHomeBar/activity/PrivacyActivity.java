/*
 * Shows the privacy text from the string resources under a toolbar that becomes the action bar.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.R;

/**
 * Shows the app's privacy text.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar can only be found and set as action bar after setContentView has inflated
        // the layout.
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.privacy_text)).setText(R.string.privacy_policy);
    }
}
