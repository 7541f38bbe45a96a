/*
 * Binds a weather card layout to a presenter that drives it through the WeatherView callbacks: the
 * presenter pushes location text, weather data, loading state and tint, and the holder forwards
 * clicks, long presses and visibility changes back to it. A boolean resource chosen at
 * construction switches a wide layout, which hides the right-now view, re-anchors the forecasts
 * and styles high and low temperatures inside the condition text. The loading indicator is a small
 * state machine in SpinnerViewHolder whose animated drawable is loaded lazily off the main thread
 * and applied when it arrives.
 */
package com.obdaro.android.mln.weather.homescreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper;
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder;
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory;
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class WeatherViewHolder extends PresentableViewHolder<WeatherStreamPresenter.WeatherView,
        WeatherStreamPresenter> implements WeatherStreamPresenter.WeatherView, StreamTintHook.Tintable,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Inflates with attachToRoot false so the parent is used only for layout params and theming,
     * leaving the adapter to attach the view itself.
     */
    public static final ViewHolderFactory<WeatherViewHolder> FACTORY = new ViewHolderFactory<WeatherViewHolder>() {
        @Override
        public WeatherViewHolder createViewHolder(final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.widget_home_screen_weather, parent, false);
            return new WeatherViewHolder(view);
        }

        @Override
        public Class<WeatherViewHolder> getViewHolderType() {
            return WeatherViewHolder.class;
        }
    };

    private final TextView locationNameView;
    private final ConstraintLayout changeLocationView;
    private final TextView changeLocationText;
    private final ImageView changeLocationImageView;
    private final View rightNowView;
    private final View currentConditionsDivider;
    private final ImageView currentConditionIconView;
    private final TextView currentTempView;
    private final TextView currentConditionTextView;
    private final WeatherForecastView forecastsView;
    private final SpinnerViewHolder statusViewHolder;
    /**
     * Read once from resources, so switching between wide and narrow layouts requires a new
     * holder.
     */
    private final boolean wideMode;
    /**
     * These spans are non-null only in wide mode; setWideConditions is reached only when wideMode
     * is true, so it never applies a null span.
     */
    private final CharacterStyle highTempStyle;
    private final CharacterStyle lowTempStyle;

    public WeatherViewHolder(final View itemView) {
        super(itemView);
        locationNameView = itemView.findViewById(R.id.widget_home_screen_weather_location_name);
        changeLocationView = itemView.findViewById(R.id.widget_home_screen_weather_change_location);
        changeLocationText = itemView.findViewById(R.id.widget_home_screen_weather_change_location_text);
        changeLocationImageView = itemView.findViewById(R.id.widget_home_screen_weather_change_location_icon);
        rightNowView = itemView.findViewById(R.id.right_now);
        currentConditionsDivider = itemView.findViewById(R.id.current_divider);
        currentConditionIconView = itemView.findViewById(R.id.condition_icon);
        currentTempView = itemView.findViewById(R.id.current_temp);
        currentConditionTextView = itemView.findViewById(R.id.current_condition_text);
        forecastsView = itemView.findViewById(R.id.forecasts);
        statusViewHolder = new SpinnerViewHolder((ImageView) itemView.findViewById(R.id.spinner_image));
        wideMode = itemView.getResources().getBoolean(R.bool.layout_wide_mode);
        // Wide mode hides the right-now view for good and pins the forecasts' top edge to the
        // condition icon's top edge.
        if (wideMode) {
            highTempStyle = new StyleSpan(Typeface.BOLD);
            lowTempStyle = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.light_blue));
            rightNowView.setVisibility(View.GONE);
            ConstraintLayout constraint = itemView.findViewById(R.id.weather_widget);
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies the layout's existing constraints, so applyTo changes only the one
            // connection made below.
            constraintSet.clone(constraint);
            constraintSet.connect(forecastsView.getId(), ConstraintSet.TOP,
                    currentConditionIconView.getId(), ConstraintSet.TOP);
            constraintSet.applyTo(constraint);
        } else {
            highTempStyle = null;
            lowTempStyle = null;
        }
        // A long press on the card is always handled, whereas a plain click on the card is enabled
        // only later by setHasCurrentWeather; the change-location control is always clickable.
        itemView.setOnLongClickListener(this);
        changeLocationView.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChange(final boolean visible) {
        super.onVisibilityChange(visible);
        final WeatherStreamPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.setVisible(visible);
        }
    }

    @Override
    public void showLoading(final boolean withError) {
        // True shows the error icon instead of the spinner.
        statusViewHolder.setShowing(true, withError);
    }

    @Override
    public void hideLoading() {
        statusViewHolder.setShowing(false, false);
    }

    @Override
    public void animateLoading(final boolean animate) {
        statusViewHolder.setSpinning(animate);
    }

    @Override
    public void setWeatherLocation(final String location) {
        locationNameView.setText(location);
        String contentDescription = itemView.getContext()
                .getString(R.string.cd_weather_for_with_location, location);
        locationNameView.setContentDescription(contentDescription);
    }

    @Override
    public void setWeatherData(final WeatherWidgetData weatherData) {
        // INVISIBLE rather than GONE keeps the card's space reserved while no data is present; in
        // wide mode the right-now view stays GONE, matching the constructor.
        if (null == weatherData) {
            rightNowView.setVisibility(wideMode ? View.GONE : View.INVISIBLE);
            currentConditionIconView.setVisibility(View.INVISIBLE);
            currentTempView.setVisibility(View.INVISIBLE);
            currentConditionTextView.setVisibility(View.INVISIBLE);
            currentConditionsDivider.setVisibility(View.INVISIBLE);
            forecastsView.setVisibility(View.INVISIBLE);
        } else {
            // Views are made visible before being filled, and the conditions are set before the
            // forecast list.
            rightNowView.setVisibility(wideMode ? View.GONE : View.VISIBLE);
            currentConditionIconView.setVisibility(View.VISIBLE);
            currentTempView.setVisibility(View.VISIBLE);
            currentConditionTextView.setVisibility(View.VISIBLE);
            currentConditionsDivider.setVisibility(View.VISIBLE);
            forecastsView.setVisibility(View.VISIBLE);
            setCondition(weatherData.getConditions());
            forecastsView.setForecastData(weatherData.getForecasts());
        }
    }

    @Override
    public void setHasCurrentWeather(final boolean hasCurrentWeather) {
        // Without current weather the card ignores plain taps, while long press and the
        // change-location control still reach changeLocation.
        if (hasCurrentWeather) {
            itemView.setOnClickListener(this);
        } else {
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public void launchWeatherChooser() {
        final Context context = itemView.getContext();
        context.startActivity(ChannelSelectionActivity.newIntent(context));
    }

    @Override
    public void launchCurrentWeather(final MlnUri uri) {
        final Context context = itemView.getContext();
        MLNSession session = MLNSession.getExistingInstance(context);
        session.recordEvent(session.getEventFactory().createWeatherWidgetClickedEvent());
        new TrackEventUseCase().invoke(CustomEventDataMapper.INSTANCE.mapWeatherWidgetClickedEvent());
        context.startActivity(MlnUriIntents.forUri(context, uri, false));
    }

    @Override
    public void setTint(final int tintColor) {
        locationNameView.setTextColor(tintColor);
        changeLocationText.setTextColor(tintColor);
        changeLocationImageView.setColorFilter(tintColor);
    }

    @Override
    public void onClick(final View v) {
        final WeatherStreamPresenter presenter = getPresenter();
        if (null != presenter) {
            if (changeLocationView.equals(v)) {
                presenter.changeLocation();
            } else {
                presenter.launchWeatherView();
            }
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        final WeatherStreamPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.changeLocation();
            return true;
        }
        return true;
    }

    /**
     * Each formatted temperature is located in the assembled text with indexOf and spanned exactly
     * over its characters; for example, if highTemp is four characters long and starts at index 7,
     * the bold span covers 7 up to 11 and the colour span is placed the same way for lowTemp.
     */
    private void setWideConditions(final Resources resources, final String conditions, final int high, final int low) {
        String highTemp = resources.getString(R.string.temperature_format_high, high);
        String lowTemp = resources.getString(R.string.temperature_format_low, low);
        String fullConditions = resources.getString(R.string.full_conditions,
                conditions, highTemp, lowTemp);
        int highStart = fullConditions.indexOf(highTemp);
        int lowStart = fullConditions.indexOf(lowTemp);
        SpannableString styledConditions = new SpannableString(fullConditions);
        styledConditions.setSpan(highTempStyle, highStart, highStart + highTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledConditions.setSpan(lowTempStyle, lowStart, lowStart + lowTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentConditionTextView.setText(styledConditions);
    }

    private void setCondition(final WeatherWidgetData.Conditions conditions) {
        final Resources resources = itemView.getResources();
        // The styled wide text needs both high and low values; if either is absent, or the layout
        // is narrow, the plain condition string is shown.
        if (wideMode && conditions.high.isPresent() && conditions.low.isPresent()) {
            setWideConditions(resources, conditions.condition, conditions.high.get(), conditions.low.get());
        } else {
            currentConditionTextView.setText(conditions.condition);
        }
        // Picasso loads the icon asynchronously; fit waits until the image view has been measured
        // and scales the image to its bounds, and centerInside keeps the whole image visible.
        Picasso.get().load(conditions.iconUrl).fit().centerInside().into(currentConditionIconView);
        currentTempView.setText(resources.getString(R.string.temperature_format, conditions.temperature));
    }

    /**
     * Tracks whether the status image is hidden, showing a still spinner, spinning, or showing the
     * error icon; setShowing and setSpinning only compute a target state, and syncState is the
     * single place that changes the view.
     */
    private static class SpinnerViewHolder {
        private enum State {
            IDLE,
            SHOWING,
            SPINNING,
            ERROR,
        }

        /**
         * A weak reference lets the image view be collected independently of this holder; once it
         * is cleared, syncState returns early and the state stops changing.
         */
        private final WeakReference<ImageView> statusViewRef;
        private final int errorDrawable;
        private State state;
        private AnimationDrawable spinnerDrawable;
        /**
         * Holds the pending spinner load so repeated sync calls while it is running do not start a
         * second load.
         */
        private Subscription downloadSubscription;

        SpinnerViewHolder(final ImageView statusView) {
            state = State.IDLE;
            statusViewRef = new WeakReference<>(statusView);
            errorDrawable = R.drawable.widget_network_error_icn;
        }

        /**
         * A request to show without an error keeps SPINNING, so an already running animation is
         * not reset; for example, with state SPINNING, setShowing(true, false) yields SPINNING,
         * equal to the current state, and nothing is synced.
         */
        void setShowing(final boolean showing, final boolean error) {
            State newState;
            if (!showing) {
                newState = State.IDLE;
            } else if (error) {
                newState = State.ERROR;
            } else if (State.SPINNING.equals(state)) {
                newState = State.SPINNING;
            } else {
                newState = State.SHOWING;
            }
            if (!state.equals(newState)) {
                syncState(newState);
            }
        }

        void setSpinning(final boolean spin) {
            // Only SHOWING and SPINNING move between each other here; from IDLE or ERROR a spin
            // request is ignored, so animateLoading has no effect until showLoading has run
            // without an error.
            State newState = null;
            if (State.SPINNING.equals(state) && !spin) {
                //Transition to showing
                newState = State.SHOWING;
            } else if (State.SHOWING.equals(state) && spin) {
                //Transition to spinning
                newState = State.SPINNING;
            }
            if (null != newState && !state.equals(newState)) {
                syncState(newState);
            }
        }

        private void syncState(final State newState) {
            ImageView statusView = statusViewRef.get();
            if (null == statusView) {
                return;
            }
            // The state is updated only after the view check, so a cleared reference leaves the
            // previous state in place.
            state = newState;
            //Here we make sure view state matches holder state
            if (State.IDLE.equals(state)) {
                statusView.setVisibility(View.GONE);
                // The drawable is cleared and the animation stopped, so a hidden indicator does
                // not keep animating.
                statusView.setImageDrawable(null);
                if (null != spinnerDrawable) {
                    spinnerDrawable.stop();
                }
            } else if (State.ERROR.equals(state)) {
                //Show error icon
                statusView.setImageResource(errorDrawable);
                statusView.setVisibility(View.VISIBLE);
            } else {
                if (null == spinnerDrawable) {
                    //Load the spinner first; the state is synced again once it arrives
                    loadSpinner(statusView.getContext());
                } else {
                    //Show spinner icon
                    statusView.setImageDrawable(spinnerDrawable);
                    statusView.setVisibility(View.VISIBLE);
                    if (State.SPINNING.equals(state)) {
                        spinnerDrawable.start();
                    } else {
                        spinnerDrawable.stop();
                    }
                }
            }
        }

        private void loadSpinner(final Context context) {
            if (null == downloadSubscription || downloadSubscription.isUnsubscribed()) {
                // The load waits 500 ms, decodes the drawable on the io scheduler, then delivers
                // it on the main thread, where the view and the state fields are touched.
                downloadSubscription = Completable.timer(500L, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.io())
                        .andThen(Single.defer(new Callable<Single<AnimationDrawable>>() {
                            @Override
                            public Single<AnimationDrawable> call() throws Exception {
                                // Single.defer postpones getDrawable until the chain reaches it
                                // after the timer, so the decode runs on the io thread rather than
                                // when the chain is built.
                                return Single.just((AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.animated_weather_spinner));
                            }
                        }))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<AnimationDrawable>() {
                            @Override
                            public void onSuccess(final AnimationDrawable value) {
                                spinnerDrawable = value;
                                // The current state is re-applied rather than the one that
                                // triggered the load, so if loading was hidden meanwhile, the IDLE
                                // branch runs instead of showing the spinner.
                                syncState(state);
                            }

                            @Override
                            public void onError(Throwable error) {
                                // On failure spinnerDrawable stays null, so any later sync into
                                // SHOWING or SPINNING goes through loadSpinner again.
                                Timber.w(error, "Failed to load spinner image");
                            }
                        });
            }
        }
    }
}
