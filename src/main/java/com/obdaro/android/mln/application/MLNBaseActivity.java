package com.obdaro.android.mln.application;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public abstract class MLNBaseActivity extends AppCompatActivity {
}
