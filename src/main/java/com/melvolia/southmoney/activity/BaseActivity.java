package com.melvolia.southmoney.activity;

import android.support.v7.app.ActionBarActivity;

/**
 * Superclass of the app's activities, so fragments can hold any host as an ActionBarActivity.
 */
public class BaseActivity extends ActionBarActivity {
}
