/*
 * Settings screen stored in the app's named private preferences file. onCreatePreferences inflates
 * tester_preferences and registers this fragment as a change listener. It also attaches click
 * handlers that reset stored state through Persistence. The proxy switch, host and port share one
 * change listener, and the switch can only be used while the host and port form a socket address.
 * Static getters read the tester flags for ads, ad rotation, paywall override and session timeout
 * from SharedPreferences without needing the fragment. When the settings-override key changes,
 * that preference's summary is refreshed.
 */
package com.obdaro.android.mln.tester;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.tools.data.CacheUtils;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Locale;

import timber.log.Timber;

public class AdvancedSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{

	private static final String TAG = "AdvancedSettingsFragment";

	public static final String PREFS_TESTER_SETTINGS_OVERRIDE = TAG + ".OVERRIDE_SETTINGS_SOURCE";
	public static final String PREFS_TESTER_DISABLE_ADS       = TAG + ".DISABLE_ADS";
	/**
	 * Used as is by shouldDisableRotation. getOverrideDelay reads the rotation flag through a
	 * string-resource key instead.
	 */
	public static final String PREFS_TESTER_DISABLE_AD_ROTATION       = ".DISABLE_AD_ROTATION";
	public static final String PREFS_TESTER_OVERRIDE_PAYWALL = TAG + ".PREFS_TESTER_OVERRIDE_PAYWALL";

	/**
	 * Reads the session-timeout flag under a key taken from string resources; false when unset.
	 */
	public static boolean shouldOverrideSessionTimeout(Context context)
	{
		return MobileLocalNews.getSharedPreferences(context)
				.getBoolean(context.getString(R.string.PREFS_TESTER_OVERRIDE_SESSION_TIMEOUT), false);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{

		// The name and mode must be set before inflating the XML, so the preferences load from and
		// save to the named private file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(MobileLocalNews.SHARED_PREFS_NAME);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.tester_preferences);
		//noinspection ConstantConditions
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Returning true marks the click as handled, so no further click processing takes place.
		findPreference(getString(R.string.PREFS_TESTER_CLEAR_LAST_PUSH_ACCESS))
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(final Preference preference)
					{
						final SharedPreferences prefs =  MobileLocalNews.getSharedPreferences(getActivity());
						Persistence.clearContentLastAccessed(prefs);
						Toast.makeText(getActivity(), "Cleared last access time for all subcategories",
								Toast.LENGTH_SHORT).show();
						return true;
					}
				});

		// Clears the weather prompt, push onboarding and CCPA flags so that the welcome prompts
		// can appear again.
		findPreference(getString(R.string.PREFS_TESTER_RESET_WELCOME_PROMPTS))
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(final Preference preference)
					{
						final FragmentActivity context = getActivity();
						final SharedPreferences sharedPreferences =
								MobileLocalNews.getSharedPreferences(context);
						Persistence.setUserPromptedForWeather(sharedPreferences, false);
						Persistence.clearHasOnboardedPush(sharedPreferences);
						Persistence.clearHasShownCcpa(sharedPreferences);

						Toast.makeText(context, "Resetting warm welcome prompts", Toast.LENGTH_SHORT).show();
						return true;
					}
				});

		// Sets the location and weather tutorial flags back on.
		findPreference(getString(R.string.PREFS_TESTER_RESET_TUTORIAL_CARDS))
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(final Preference preference)
					{
						final FragmentActivity context = getActivity();
						final SharedPreferences sharedPreferences =
								MobileLocalNews.getSharedPreferences(context);
						Persistence.setShowLocationTutorial(sharedPreferences, true);
						Persistence.setShowWeatherTutorial(sharedPreferences, true);
						Toast.makeText(context, "Resetting tutorial cards.", Toast.LENGTH_SHORT).show();
						return true;
					}
				});

		// Both calls need the preferences inflated above to exist.
		setupNetworkOverrides();

		updateSummaries();
	}

	private void setupNetworkOverrides()
	{
		final SwitchPreference enableProxy = (SwitchPreference) findPreference(
				getString(R.string.PREFS_TESTER_ENABLE_PROXY));
		final EditTextPreference proxyHost = (EditTextPreference) findPreference(
				getString(R.string.PREFS_TESTER_PROXY_HOST));
		final EditTextPreference proxyPort = (EditTextPreference) findPreference(
				getString(R.string.PREFS_TESTER_PROXY_PORT));

		// One listener serves all three proxy preferences. It applies the new value itself through
		// setChecked or setText, which persist it. It then returns false so the framework does not
		// store the value a second time. A host or port edit re-validates the pair and may force
		// the switch off.
		final Preference.OnPreferenceChangeListener onPreferenceChangeListener =
				new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue)
			{
				final Context context = preference.getContext();
				// Any preference other than the switch is the host or port, which is why the
				// EditTextPreference cast in the else branch holds.
				if (Objects.equal(preference.getKey(), enableProxy.getKey()))
				{
					enableProxy.setChecked((Boolean) newValue);
					if (enableProxy.isChecked())
					{
						Toast.makeText(context, "Proxy enabled, Restart App to see network traffic",
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					((EditTextPreference) preference).setText((String) newValue);
					if (!updateProxySettings(enableProxy, proxyHost, proxyPort))
					{
						Toast.makeText(context, "Proxy disabled, Hostname must be an ip address", Toast.LENGTH_SHORT)
						     .show();
					}
				}
				return false;
			}
		};
		enableProxy.setOnPreferenceChangeListener(onPreferenceChangeListener);
		proxyHost.setOnPreferenceChangeListener(onPreferenceChangeListener);
		proxyPort.setOnPreferenceChangeListener(onPreferenceChangeListener);

		// Runs once at setup so the switch state and the summaries match the stored host and port
		// before any edit.
		updateProxySettings(enableProxy, proxyHost, proxyPort);

		findPreference(getString(R.string.PREFS_TESTER_RESET_NETWORK_CACHE))
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(final Preference preference)
					{
						final Context applicationContext = preference.getContext().getApplicationContext();
						boolean success;
						try
						{
							// An IOException is logged and reported with a toast instead of being
							// thrown. The click still counts as handled.
							CacheUtils.clearCacheDir(applicationContext, "network");
							success = true;
						}
						catch (IOException e)
						{
							Timber.e(e, "Unable to clear network cache directory");
							success = false;
						}
						Toast.makeText(applicationContext, success ? "Cache cleared" : "Unable to clear cache",
								Toast.LENGTH_SHORT)
						     .show();
						return true;
					}
				});
	}

	private boolean updateProxySettings(final SwitchPreference enableProxy, final EditTextPreference proxyHost,
			final EditTextPreference proxyPort)
	{
		String hostnameValue = proxyHost.getText();
		String portValue = proxyPort.getText();

		boolean isProxyConfiguredValid = !Strings.isNullOrEmpty(hostnameValue) && !Strings.isNullOrEmpty(portValue);
		if (isProxyConfiguredValid)
		{
			try
			{
				new InetSocketAddress(hostnameValue, Integer.parseInt(portValue));
			}
			catch (NetworkOnMainThreadException | IllegalArgumentException e)
			{
				isProxyConfiguredValid = false;
			}
		}

		// An invalid pair also unchecks the switch, not only greys it out, so a stored enabled
		// state cannot outlive a bad host or port.
		if (!isProxyConfiguredValid)
		{
			enableProxy.setChecked(false);
		}
		enableProxy.setEnabled(isProxyConfiguredValid);
		// The summaries show the raw text, which is empty when nothing is stored.
		proxyHost.setSummary(hostnameValue);
		proxyPort.setSummary(portValue);
		return isProxyConfiguredValid;
	}

	/**
	 * Reads from whichever SharedPreferences the caller passes; false when unset.
	 */
	public static boolean shouldDisableAds(SharedPreferences prefs)
	{
		return prefs.getBoolean(PREFS_TESTER_DISABLE_ADS, false);
	}

	public static boolean shouldDisableRotation(SharedPreferences prefs)
	{
		return prefs.getBoolean(PREFS_TESTER_DISABLE_AD_ROTATION, false);
	}

	/**
	 * The stored text is upper-cased with Locale.US before valueOf, so "debug" becomes DEBUG. A
	 * missing value gives AUTO, and text that matches no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static PaywallOverride getPaywallOverride(SharedPreferences prefs)
	{
		final String overrideString = prefs
				.getString(PREFS_TESTER_OVERRIDE_PAYWALL, PaywallOverride.AUTO.name())
				.toUpperCase(Locale.US);
		return PaywallOverride.valueOf(overrideString);
	}

	/**
	 * Returns -1 when rotation is disabled under the resource key, and null otherwise, so callers
	 * must handle null.
	 */
	public static Integer getOverrideDelay(final Context context)
	{
		final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(context);
		final String disableRotationKey = context.getString(R.string.PREFS_TESTER_DISABLE_AD_ROTATION);

		return prefs.getBoolean(disableRotationKey, false) ? Integer.valueOf(-1) : null;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Only the settings-override key refreshes a summary; changes to any other key are
		// ignored.
		if (key.equals(PREFS_TESTER_SETTINGS_OVERRIDE))
		{
			updateSummaries();
		}
	}

	/**
	 * Shows the stored override host, or "none" when unset. Here the constant itself serves as the
	 * preference's key.
	 */
	private void updateSummaries()
	{
		//noinspection ConstantConditions
		final SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
		findPreference(PREFS_TESTER_SETTINGS_OVERRIDE)
				.setSummary("Using host: " + sharedPreferences.getString(PREFS_TESTER_SETTINGS_OVERRIDE, "none"));
	}

	/**
	 * The values getPaywallOverride accepts after upper-casing; AUTO is its default.
	 */
	public enum PaywallOverride {
		AUTO, OFF, DEBUG
	}

}
