/*
 * Signs a tester in and hands off to app selection. onCreate fills the form from the shared
 * preferences; a submit saves what was entered and swaps the form for an AppSelectionFragment,
 * which uses getLoginInteractor and reports back through the Host callbacks. When both stored
 * values are present, a fresh start skips the form and shows the selection at once. Picking an app
 * sets its id and restarts the app through loading in a new task, while removeSearch brings the
 * form back.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.obdaro.android.mln.app.fragment.AppSelectionFragment;
import com.obdaro.android.mln.app.interactor.AppListLoginInteractor;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.databinding.ActivityTesterLoginBinding;
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;

/**
 * The tester's entry (test builds, and "select app" after a failed load): signs in with e-mail and
 * password, keeps them for next time, and lists the apps of that account; the app picked is loaded
 * and opened at its home screen.
 */
public class TesterLoginActivity extends AppCompatActivity implements AppSelectionFragment.Host {

    private static final String TAG = "TesterLoginActivity";
    private static final String PREFS_USER = TAG + ".PREFS_USER";
    private static final String PREFS_PASSWORD = TAG + ".PREFS_PASSWORD";

    private ActivityTesterLoginBinding binding;

    public static Intent newIntent(Context context) {
        return new Intent(context, TesterLoginActivity.class);
    }

    /**
     * Empty strings count as absent, so a blank field saved by a submit reads back as no user
     * rather than as an empty one.
     */
    public static Optional<String> getCachedUser(SharedPreferences prefs) {
        return Optional.fromNullable(Strings.emptyToNull(prefs.getString(PREFS_USER, null)));
    }

    public static Optional<String> getCachedPassword(SharedPreferences prefs) {
        return Optional.fromNullable(Strings.emptyToNull(prefs.getString(PREFS_PASSWORD, null)));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTesterLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        final Optional<String> user = getCachedUser(prefs);
        final Optional<String> password = getCachedPassword(prefs);
        // Absent values show as empty fields.
        binding.loginRoot.loginUsername.setText(user.or(""));
        binding.loginRoot.loginPassword.setText(password.or(""));
        binding.loginRoot.loginSubmit.setOnClickListener(view -> {
            // The user is trimmed but the password is not, so spaces in a password are kept.
            final String enteredUser = binding.loginRoot.loginUsername.getText().toString().trim();
            final String enteredPassword = binding.loginRoot.loginPassword.getText().toString();
            // apply writes to disk in the background, but later reads through the same preferences
            // see the new values at once.
            prefs.edit()
                    .putString(PREFS_USER, enteredUser)
                    .putString(PREFS_PASSWORD, enteredPassword)
                    .apply();
            showAppSelection(enteredUser, enteredPassword);
        });

        // Skipped after recreation, since the fragment manager restores the selection fragment
        // itself and a second replace would discard it.
        if (savedInstanceState == null && user.isPresent() && password.isPresent()) {
            showAppSelection(user.get(), password.get());
        }
    }

    private void showAppSelection(String user, String password) {
        // The form is hidden, not removed, so removeSearch can show it again with its text intact.
        binding.loginRoot.getRoot().setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(binding.activityRoot.getId(),
                        AppSelectionFragment.newFragment(false, user, password),
                        AppSelectionFragment.TAG)
                .commit();
    }

    @Override
    public AppListLoginInteractor getLoginInteractor() {
        // Every call builds a new interactor over the app's network service.
        return new AppListLoginInteractor.Impl(MobileLocalNews.getNetworkService());
    }

    @Override
    public void onAppSelected(String appId) {
        MobileLocalNews.getInstance(this).setAppId(appId);
        // Stays visible until the new task replaces this screen.
        binding.loadingTitle.setVisibility(View.VISIBLE);
        // NEW_TASK with CLEAR_TASK drops the whole old task, so no screen of the previous app id
        // is left beneath the new root.
        startActivity(AppLoadingActivity.newIntent(this, MlnUriIntents.forRoot(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Back to the sign-in form, e.g. after a failed sign-in. */
    @Override
    public void removeSearch() {
        // The fragment may already be gone, for example when the form is already showing; the form
        // is made visible in either case.
        final androidx.fragment.app.Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(AppSelectionFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        binding.loginRoot.getRoot().setVisibility(View.VISIBLE);
    }
}
