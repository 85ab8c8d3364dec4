/*
 * Sets the toolbar as action bar and puts a new PermissionRequestFragment into the content frame.
 * Both result callbacks then hand each result to that fragment unchanged, whatever its request
 * code.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.fragment.PermissionRequestFragment;

/**
 * Hosts PermissionRequestFragment. The fragment makes its requests on this activity, so their
 * results are passed on to it.
 */
public class RequestPermissionActivity extends AppCompatActivity {

    private PermissionRequestFragment permissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A new fragment is made on every onCreate, so after a rotation the field points at the
        // fresh instance that replace puts in the frame.
        permissionFragment = new PermissionRequestFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, permissionFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is passed on as is, so the fragment can tell its own requests apart.
        permissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionFragment.onActivityResult(requestCode, resultCode, data);
    }
}
