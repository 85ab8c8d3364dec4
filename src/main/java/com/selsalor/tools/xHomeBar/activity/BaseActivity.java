package com.selsalor.tools.xHomeBar.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the full-screen pages such as WelcomeActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
