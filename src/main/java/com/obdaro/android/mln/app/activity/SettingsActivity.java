/*
 * Hosts one of two settings fragments, chosen by a SettingType extra. The static factories put the
 * type into the intent; onCreate reads it back, defaulting to SETTINGS when it is missing, shows
 * the type's title in the layout's own title view, and adds the matching fragment once. The
 * toolbar's up button just finishes the activity.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.ExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.features.settings.views.ComposableSettingsFragment;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The settings screens: the user's settings, or the tester's (developer) settings, under a toolbar
 * with up navigation. A Hilt entry point, as the settings fragment it hosts is one.
 */
@AndroidEntryPoint(ExpirableActivity.class)
public class SettingsActivity extends Hilt_SettingsActivity {

    private static final String TAG = "SettingsActivity";
    private static final String EXTRA_SETTING_TYPE = TAG + ".EXTRA_SETTING_TYPE";

    /** Which settings the screen shows. */
    public enum SettingType {
        /**
         * Shown as they stand in the layout's title view, since the action bar's own title is
         * hidden.
         */
        SETTINGS("Settings"),
        TEST_APP("Developer settings");

        final String title;

        SettingType(String title) {
            this.title = title;
        }
    }

    public static Intent getLaunchIntent(Context context) {
        return settingsIntent(context, SettingType.SETTINGS);
    }

    public static Intent settingsIntent(Context context, SettingType type) {
        return new Intent(context, SettingsActivity.class).putExtra(EXTRA_SETTING_TYPE, type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isExpiring comes from ExpirableActivity; when it or isFinishing is true, onCreate
        // returns before setting any layout or fragment.
        if (isFinishing() || isExpiring()) {
            return;
        }
        setContentView(R.layout.wx_fragment_activity_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden because the _title text view below shows the type's
            // title instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MobileLocalNews.getAppThemeTinter().tintActivityWithWhiteBackground(this, toolbar);

        // Launches built without the extra, and any other cause of a null value, fall back to the
        // user settings.
        SettingType type = (SettingType) getIntent().getSerializableExtra(EXTRA_SETTING_TYPE);
        if (type == null) {
            type = SettingType.SETTINGS;
        }
        ((TextView) findViewById(R.id._title)).setText(type.title);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and a second replace would discard its state.
        if (savedInstanceState == null) {
            final Fragment fragment = type == SettingType.TEST_APP
                    ? new AdvancedSettingsFragment()
                    : new ComposableSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up finishes instead of navigating to a parent, returning to whatever screen opened the
        // settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
