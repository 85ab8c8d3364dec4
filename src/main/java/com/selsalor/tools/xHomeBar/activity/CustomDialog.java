/*
 * Shows a themed alert dialog asking the user to grant device admin permission, hosted by an
 * otherwise empty activity. The confirm button ends this activity and opens LockActivity. The
 * cancel button, back and an outside touch only end it, so the host activity does not outlive its
 * dialog.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.selsalor.tools.xHomeBar.R;

public class CustomDialog extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.DialogStyle);

        mBuilder.setTitle(getString(R.string.request_device_admin_permisson));
        mBuilder.setMessage(getString(R.string.request_device_admin_permisson_content));

        mBuilder.setCancelable(true);
        // The builder gets null listeners here. The real click handling is attached in onShow,
        // because getButton only returns the buttons once the dialog has been shown.
        mBuilder.setPositiveButton(getString(R.string.go_to_setting),
                null);
        mBuilder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.setOnShowListener(new
                                              DialogInterface.OnShowListener() {

                                                  @Override
                                                  public void onShow(DialogInterface dialog) {
                                                      Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                      Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                                                      btnPositive.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              // This listener replaces the button's default
                                                              // handler, so the dialog is not closed
                                                              // automatically. Finishing the activity ends both
                                                              // before LockActivity is launched.
                                                              finish();
                                                              Intent intent = new Intent(CustomDialog.this, LockActivity.class);
                                                              startActivity(intent);
                                                          }
                                                      });
                                                      btnNegative.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              finish();
                                                          }
                                                      });
                                                  }
                                              });
        alertDialog.show();
        // Registered after show, this catches dismissals not made by the buttons, such as
        // cancelling with back since setCancelable is true. It finishes the host so no blank
        // activity remains.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
