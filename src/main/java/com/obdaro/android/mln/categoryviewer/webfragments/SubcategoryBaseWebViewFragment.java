/*
 * Hosts a WebView inside a subcategory screen and loads a URL that subclasses supply through
 * getTargetUrl. onCreateView inflates the layout and applies the WebView settings, including those
 * from the onWebViewCreated hook. It then installs a CustomWebViewHelper as chrome client and
 * resolves the target URL by filling tokens with location or postal code, temperature units and
 * the session id. The resolved URL is loaded only in onResume, and only when the WebView is not
 * already showing it; pause, resume, destroy and configuration changes are passed on to the
 * WebView. Page-loaded callbacks are recorded as session events, and navigation and open signals
 * become activity launches.
 */
package com.obdaro.android.mln.categoryviewer.webfragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.categoryviewer.CustomWebViewHelper;
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.web.FirstPageFinishWebClient;
import com.obdaro.android.mln.web.browser.DefaultChromeClient;
import com.obdaro.android.mln.web.signals.AppEventSignal;
import com.obdaro.android.mln.web.signals.NavigationSignal;
import com.obdaro.android.mln.web.signals.OpenSignal;
import com.obdaro.android.mln.web.signals.SignalReceiver;
import com.obdaro.mlndata.network.ModifiableURL;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import timber.log.Timber;

public abstract class SubcategoryBaseWebViewFragment extends SubcategoryBaseFragment
		implements FirstPageFinishWebClient.FirstPageCallback, SignalReceiver {
	/**
	 * Set in onCreateView and left null when no container is given, which is why the lifecycle
	 * methods check it before use.
	 */
	private WebView mWebView = null;

	/**
	 * Resolved URL, computed once in onCreateView and loaded by onResume; null when the subclass
	 * supplies no URL.
	 */
	private String mTargetUrl = null;

	/**
	 * Chrome client attached to mWebView; it also receives the activity results passed on by
	 * onActivityResult.
	 */
	private CustomWebViewHelper mChromeClient;

	/**
	 * Fills the tokens in the subclass URL and adjusts the WebView to suit it, and a null URL
	 * comes back unchanged. mWebView must already be assigned, because this writes to its
	 * settings.
	 */
	@Nullable
	private String convertToTargetUrl(@NonNull Context context, @Nullable String targetUrl) {
		if( targetUrl != null ) {
			String sessionId =
					MLNSession.getExistingInstance(context).getSessionId();
			SharedPreferences sharedPreferences = MobileLocalNews.getSharedPreferences(context);
			targetUrl = getUrlWithReplacements(sharedPreferences, targetUrl, sessionId);
			// The test is on the raw suffix with no dot, so both "photo.png" and "...?fmt=png"
			// match and get a fixed background color.
			if (targetUrl.endsWith("gif") || targetUrl.endsWith("jpg") || targetUrl.endsWith("png")) {
				mWebView.setBackgroundColor(0xffe9e9e9);
			}
		}

		// Built-in zoom is turned on for every URL, the null case included.
		mWebView.getSettings().setBuiltInZoomControls(true);

		return targetUrl;
	}

	/**
	 * Fills tokens from stored preferences and app state. Example: with device location off and an
	 * override postal code of 12345 stored, _POSTAL_CODE_ becomes 12345 and the latitude and
	 * longitude tokens are left untouched.
	 */
	private String getUrlWithReplacements(SharedPreferences sharedPreferences, String targetUrl, String sessionId) {
		ModifiableURL url = ModifiableURL.parse(targetUrl);
		// A URL that fails to parse is returned exactly as given, with no substitution at all.
		if (url == null) {
			return targetUrl;
		}
		if (Persistence.shouldUseDeviceLocation(sharedPreferences)) {
			Location detectedLocation = MobileLocalNews.getDetectedLocation();
			url.replaceFirstMatchingValue("_LATITUDE_", Double.toString(detectedLocation.getLatitude()));
			url.replaceFirstMatchingValue("_LONGITUDE_", Double.toString(detectedLocation.getLongitude()));
		} else {
			Optional<String> overridePostalCode = Persistence.getOverridePostalCode(sharedPreferences);
			if (overridePostalCode.isPresent()) {
				url.replaceFirstMatchingValue("_POSTAL_CODE_", overridePostalCode.get());
			} else {
				// With neither device location nor an override postal code, both coordinates get
				// -999 and the postal code token becomes _DEFAULT_POSTAL_CODE_.
				url.replaceFirstMatchingValue("_LATITUDE_", "-999");
				url.replaceFirstMatchingValue("_LONGITUDE_", "-999");
				url.replaceFirstMatchingValue("_POSTAL_CODE_", "_DEFAULT_POSTAL_CODE_");
			}
		}
		// The units value is "us" for imperial temperature and "metric" for any other unit.
		url.replaceFirstMatchingValue("units", MobileLocalNews.getWeatherModule().getState().getTemperatureUnit().equals(WeatherService.Units.IMPERIAL) ? "us" : "metric");
		// With no session id, the _RUN_ID_ token stays in the URL.
		if (sessionId != null) {
			url.replaceFirstMatchingValue("_RUN_ID_", sessionId);
		}

		return url.toString();
	}

	/**
	 * Hook for subclasses to tune the WebView. It configures the mWebView field, not its
	 * parameter. onCreateView passes that same object after assigning the field, so an override
	 * that calls super must run after that assignment.
	 */
	protected void onWebViewCreated(WebView webView) {
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load go to the network rather than the HTTP cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);

		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Takes focus on press and release if the WebView lacks it. Returning false leaves the
		// touch to the WebView's own handling, so taps and scrolling still reach the page.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * May return null, and then nothing is loaded.
	 */
	protected abstract String getTargetUrl();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// With no container, no view is built, mWebView stays null and the null-guarded lifecycle
		// methods do nothing.
		if (null == container) {
			return null;
		}

		View mainView = inflater.inflate(R.layout.web_view_fragment, container, false);
		LinearLayout webViewFragmentRoot =
				mainView.findViewById(R.id.web_view_fragment_container);
		this.mWebView = mainView.findViewById(R.id.webView);

		Context context = container.getContext();

		// Scripts may open windows and multiple windows are allowed, and these settings are in
		// place before the subclass hook runs.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportMultipleWindows(true);

		onWebViewCreated(mWebView);

		mChromeClient =
				new CustomWebViewHelper(webViewFragmentRoot, this, mWebView);
		mWebView.setWebChromeClient(mChromeClient);
		// The URL is only worked out here; loading waits for onResume.
		mTargetUrl = convertToTargetUrl(context, getTargetUrl());
		Timber.d("Using URL: %s", mTargetUrl);
		return mainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Timber.d("WebView: receiving activity result");
		mChromeClient.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mWebView) {
			mWebView.onResume();
			final String currentUrl = mWebView.getUrl();
			// Loads only when the target differs from what is shown. Example: on the first resume
			// getUrl() is null, so the target loads; on a later resume with that URL still shown,
			// nothing reloads.
			if (null != mTargetUrl && !Objects.equal(currentUrl, mTargetUrl)) {
				mWebView.loadUrl(mTargetUrl);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != mWebView) {
			mWebView.onPause();
		}
	}

	@Override
	public void onPageLoaded(WebView webView, String url) {
		// Records a web-page-viewed event for the loaded URL in the existing session.
		MLNSession mlnSession = MLNSession.getExistingInstance(webView.getContext());
		mlnSession.recordEvent(mlnSession.getEventFactory().createWebPageViewedEvent(url));
	}

	/**
	 * Builds a DefaultChromeClient, passing the context as its callback when it implements
	 * WebChromeDefaultSupportCallback and null otherwise.
	 */
	protected WebChromeClient getWebChromeClient(@NonNull Context context) {
		WebChromeClient defaultClient;
		if (context instanceof DefaultChromeClient.WebChromeDefaultSupportCallback) {
			Timber.e("ACTIVITY IS SUPPORT CALBACK THING");
			defaultClient = new DefaultChromeClient((DefaultChromeClient.WebChromeDefaultSupportCallback) context);
		} else {
			Timber.e("ACTIVITY IS NOT SUPPORT CALBACK THING");
			defaultClient = new DefaultChromeClient(null);
		}
		return defaultClient;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (null != mWebView) {
			mWebView.destroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (null != mWebView) {
			// Zoom support is off in landscape and on in any other orientation.
			mWebView.getSettings().setSupportZoom(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * App event signals are ignored here.
	 */
	@Override
	public void onAppEventSignal(AppEventSignal signal) {

	}

	/**
	 * Height changes are ignored here.
	 */
	@Override
	public void onHeightChangeSignal(float heightInDip) {

	}

	@Override
	public void onNavigationSignal(NavigationSignal signal) {
		// With no attached context, the signal is dropped.
		Context context = getContext();
		if(null != context) {
			context.startActivity(signal.getIntent(context));
		}
	}

	@Override
	public void onOpenSignal(OpenSignal signal) {
		FragmentActivity activity = getActivity();
		if(null != activity) {
			// Builds the intent from the activity alone, with the other arguments null; the signal
			// handles it only when an intent is produced.
			Optional<Intent> intent = signal.getIntent(activity, null, null, null);
			if (intent.isPresent()) {
				signal.handleIntent(activity, intent.get());
			}
		}
	}

	/**
	 * Ready signals are ignored here.
	 */
	@Override
	public void onReadySignal() {

	}

	/**
	 * Adds one constant key/value pair before the superclass saves its state; no code in this
	 * class reads that key back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Dummy entry written into the saved state.
		outState.putString("FAKE_KEY", "FAKE_VALUE");
		super.onSaveInstanceState(outState);
	}
}
