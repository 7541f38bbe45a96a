/*
 * Shows a weather forecast page in a WebView for one channel, or for whatever channel the
 * presenter picks when none is given. newInstance puts the optional channel id into the arguments,
 * and onActivityCreated builds a WeatherForecastPresenter from the app-wide weather module and
 * hands it that id. The presenter is attached in onResume and detached in onPause. While attached
 * it calls back displayForecastForUrl or showError. Signals from the page reach the SignalReceiver
 * methods through the web client extension and become activity launches.
 */
package com.obdaro.android.mln.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.web.extensions.ExtensibleWebClient;
import com.obdaro.android.mln.articles.web.extensions.MLNSignalExtension;
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.web.signals.AppEventSignal;
import com.obdaro.android.mln.web.signals.NavigationSignal;
import com.obdaro.android.mln.web.signals.OpenSignal;
import com.obdaro.android.mln.web.signals.SignalReceiver;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class WeatherForecastFragment extends SubcategoryBaseFragment implements WeatherForecastPresenter.View, SignalReceiver
{
	private static final String ARG_CHANNEL_ID = "WeatherForecastFragment.ARG_CHANNEL_ID";

	private WeatherForecastPresenter mPresenter;
	private WebView mWebView;

	private static final String TAG = "WeatherForecastFragment";

	/**
	 * An absent id leaves the bundle empty, so onActivityCreated later reads null for
	 * ARG_CHANNEL_ID.
	 */
	public static WeatherForecastFragment newInstance(Optional<String> channelId)
	{
		WeatherForecastFragment fragment = new WeatherForecastFragment();
		Bundle args = new Bundle();
		if (channelId.isPresent())
		{
			args.putString(ARG_CHANNEL_ID, channelId.get());
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_weather_forecast, container, false);

		mWebView = result.findViewById(R.id.forecast_webview);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		// JavaScript and DOM storage are enabled for the forecast page. The client below carries
		// an MLNSignalExtension built with this fragment, which passes page signals to the
		// SignalReceiver callbacks further down.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ExtensibleWebClient webClient = new ExtensibleWebClient();
		webClient.addExtension(new MLNSignalExtension(this));
		mWebView.setWebViewClient(webClient);

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		final String channelId = getArguments().getString(ARG_CHANNEL_ID);
		final WeatherModule weatherModule = MobileLocalNews.getWeatherModule();
		// A fresh presenter is built each time the activity is created, and it has no view until
		// onResume attaches one.
		mPresenter = new WeatherForecastPresenter(weatherModule.getState(), weatherModule.getService());
		// Null or empty ids are skipped, leaving the channel choice to the presenter.
		if (!Strings.isNullOrEmpty(channelId))
			mPresenter.setChannelId(channelId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mWebView.onResume();
		// Pairing attach in onResume with detach in onPause means presenter callbacks reach this
		// fragment only while it is resumed.
		mPresenter.attachView(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mWebView.onPause();
		mPresenter.detachView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mWebView is set only in onCreateView, so it can still be null if no view was ever
		// created.
		if (mWebView != null)
		{
			mWebView.destroy();
		}
	}

	@Override
	protected SubcategoryType getSubcatType()
	{
		return SubcategoryType.WEATHER;
	}

	@Override
	public void displayForecastForUrl(String url)
	{
		// Skips the load when the WebView already has this URL. This also keeps the page-view
		// event from being recorded twice for the same page.
		if (!Objects.equal(mWebView.getOriginalUrl(), url))
		{
			mWebView.loadUrl(url);
			FragmentActivity activity = getActivity();
			// The activity is null when the fragment is detached; the page then still loads, but
			// no session event is recorded.
			if (null != activity)
			{
				MLNSession session = MLNSession.getExistingInstance(activity);
				session.recordEvent(session.getEventFactory().createWebPageViewedEvent(url));
			}
		}
	}

	@Override
	public void showError(String error)
	{
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNavigationSignal(NavigationSignal signal)
	{
		Context context = getContext();
		if (null != context)
			context.startActivity(signal.getIntent(context));
	}

	@Override
	public void onOpenSignal(OpenSignal signal)
	{
		FragmentActivity activity = getActivity();
		if (null != activity)
		{
			// The three extra arguments are passed as null. When no intent can be built, the
			// signal is ignored.
			Optional<Intent> intent = signal.getIntent(activity, null, null, null);
			if (intent.isPresent())
			{
				signal.handleIntent(activity, intent.get());
			}
		}
	}

	@Override
	public void onHeightChangeSignal(float heightDP)
	{
		//the overlay contentHeight (in dp)
	}

	@Override
	public void onAppEventSignal(AppEventSignal signal)
	{
	}

	@Override
	public void onReadySignal()
	{
		//called when the webview connects via the ready signal
	}
}
