package com.selsalor.tools.xHomeBar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.fragment.HomeButtonFragment;

import billing.Billing;

/**
 * Main screen: a toolbar over HomeButtonFragment, with a notice shown while the accessibility
 * service is off.
 */
public class HomeButtonActivity extends AppCompatActivity {

    private HomeButtonFragment homeButtonFragment;
    private View serviceWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_button);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tapping the notice opens the system page where the service is turned on.
        serviceWarning = findViewById(R.id.service_warning);
        serviceWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });

        homeButtonFragment = new HomeButtonFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, homeButtonFragment).commit();
    }

    public void showServiceWarning(boolean show) {
        serviceWarning.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the purchase; once paid, the fragment drops the remove-ads entry and shows the pro
     * title.
     */
    public void onUpgradeAppButtonClicked() {
        Billing.purchase(this, new Billing.Listener() {
            @Override
            public void onPurchaseResult(boolean paid) {
                if (paid) {
                    homeButtonFragment.refreshProTitle();
                }
            }
        });
    }
}
