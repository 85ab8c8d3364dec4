/*
 * Shows the activity_disable_access layout as a screen with no title bar, and its OK text only
 * closes the activity without returning a result.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.R;

public class AccessActivityDisable extends Activity{


    TextView okText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because Android throws once
        // content has been added. Moving this line below setContentView would crash the screen.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disable_access);

        okText = (TextView) findViewById(R.id.textOk);


        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
