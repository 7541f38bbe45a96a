/*
 * Binds an alert row in a stream: a title, an icon from a URL or a built-in type, and an optional
 * background image, all coloured by a tint. A presenter drives it through the AppAlertView
 * methods, and a tap on the row calls the presenter's launchAlert. The colour has two sources:
 * setTint stores a base colour, and setSeverity replaces the active colour with one per severity
 * or falls back to that base. The background image loads asynchronously and on success is wrapped
 * in a darkening drawable. Each change of image or tint re-runs tintBackgroundImage so the overlay
 * matches the active colour.
 */
package com.obdaro.android.mln.app.ui.stream.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.ui.stream.presenters.alerts.AlertPresenter;
import com.obdaro.android.mln.app.ui.stream.presenters.alerts.AppAlertView;
import com.obdaro.android.mln.app.ui.stream.presenters.alerts.ContentAlertPresenter;
import com.obdaro.android.mln.app.ui.stream.presenters.alerts.LiveTilePresenter;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.mlndata.content.impl.ClickAction;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.collect.ImmutableList;
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder;
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory;
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook;
import com.ixrotor.android.mln.views.drawable.FilterDrawable;
import com.ixrotor.android.mln.views.picasso.WeakCallback;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * An alert shown to the user containing a title, icon, and background imageView
 */
public class AppAlertViewHolder extends PresentableViewHolder<AppAlertView, AlertPresenter> implements AppAlertView, StreamTintHook.Tintable, View.OnClickListener {

	public static final ViewHolderFactory<AppAlertViewHolder> FACTORY = new ViewHolderFactory<AppAlertViewHolder>() {

		@Override
		public AppAlertViewHolder createViewHolder(ViewGroup parent) {
			// Inflates alert_layout with the parent's layout params but does not attach it to the
			// parent.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_layout, parent, false);
			return new AppAlertViewHolder(v);
		}

		@Override
		public Class<AppAlertViewHolder> getViewHolderType() {
			return AppAlertViewHolder.class;
		}
	};

	private final ConstraintLayout containerView;
	private final ImageView backgroundImage;
	private final ImageView iconView;
	private final TextView titleView;

	/**
	 * Black at alpha 102 of 255, about 40% opacity, used with DARKEN mode over the loaded
	 * background.
	 */
	private final int COLOR_BACKGROUND_DARKEN = ColorUtils.setAlphaComponent(Color.BLACK, 102);
	private final FilterDrawable darkenDrawable;

	/**
	 * tintColor is the colour in use now, from a severity or the base; baseTint is the last value
	 * from setTint and is what a null severity falls back to. Both start at 0, transparent black,
	 * until setTint runs.
	 */
	private int tintColor;
	private int baseTint;

	public AppAlertViewHolder(View itemView) {
		super(itemView);
		containerView = itemView.findViewById(R.id.app_alert_container);
		backgroundImage = itemView.findViewById(R.id.alert_background);
		iconView = itemView.findViewById(R.id.alert_icon);
		titleView = itemView.findViewById(R.id.alert_text);

		// create a drawable used for darkening the background image
		darkenDrawable = new FilterDrawable(new PorterDuffColorFilter(COLOR_BACKGROUND_DARKEN,
				PorterDuff.Mode.DARKEN));

		// The whole row is the click target; see onClick.
		itemView.setOnClickListener(this);
	}

	@Override
	public void setSeverity(@Nullable AppAlertView.Severity severity) {
		// Example: HIGH gives app_red, while null restores baseTint, so clearing a severity undoes
		// its colour without another setTint call.
		int tintColor = severity == null ? baseTint : getTintForSeverity(severity);
		setActiveTint(tintColor);
	}

	@Override
	public void setIcon(String icon) {
		if (icon != null) {
			// Scales the icon to fit within a square of alert_icon_size without cropping.
			Picasso.get().load(icon)
					.resizeDimen(R.dimen.alert_icon_size, R.dimen.alert_icon_size)
					.centerInside()
					.into(iconView);
		} else {
			// Clearing the drawable stops a reused holder from showing an earlier alert's icon.
			iconView.setImageDrawable(null);
		}
	}

	@Override
	public void setIcon(@Nullable Icon type) {
		if (type != null) {
			// getIconForType throws for an Icon value it has no case for.
			int iconId = getIconForType(type);
			iconView.setImageResource(iconId);
		} else {
			iconView.setImageDrawable(null);
		}
	}

	@Override
	public void setBackground(String imageUrl) {
		// Cancelling first stops an earlier, slower load from landing after the new one or after
		// the image is cleared.
		Picasso.get().cancelRequest(backgroundImage);

		if (imageUrl == null) {
			// INVISIBLE keeps the view's space in the layout. Dropping the wrapper's source makes
			// tintBackgroundImage find no image and paint the container instead.
			backgroundImage.setVisibility(View.INVISIBLE);
			darkenDrawable.setSourceDrawable(null);
		} else {
			backgroundImage.setVisibility(View.VISIBLE);
			// On success backgroundCallback swaps in darkenDrawable around the loaded image.
			Picasso.get().load(imageUrl).fit().centerCrop().into(backgroundImage, new WeakCallback(backgroundCallback));
		}
		// Runs at once so the colours are right even before the load finishes.
		tintBackgroundImage();
	}

	@Override
	public void setAlertTitle(String title) {
		titleView.setText(title);

		AlertPresenter alert = getPresenter();
		Context context = itemView.getContext();
		// The content description is only set for a non-empty title and for these two presenter
		// types; any other presenter gets none from here.
		if (title != null && !title.isEmpty()) {
			if (alert instanceof ContentAlertPresenter) {
				titleView.setContentDescription(context.getString(R.string.cd_content_alert_with_title, title));
			} else if (alert instanceof LiveTilePresenter) {
				titleView.setContentDescription(context.getString(R.string.cd_live_tile_with_title, "Example Local News", title));
			}
		}
	}

	@Override
	public void launchClickAction(ClickAction clickAction) {
		Context context = itemView.getContext();
		// Starts the screen named by the click action's screen type and content URI from the row's
		// own context.
		context.startActivity(MlnUriIntents.forScreen(context, clickAction.getScreenType(), clickAction.getContentUri(), null, false));
	}

	@Override
	public void launchUri(MlnUri... uris) {
		Context context = itemView.getContext();
		// Builds one intent per URI, in the order given.
		ImmutableList.Builder<Intent> builder = ImmutableList.builder();
		for (MlnUri uri : uris) {
			builder.add(MlnUriIntents.forUri(context, uri, false));
		}
		ImmutableList<Intent> intents = builder.build();

		// A call with no URIs throws; one URI starts its intent directly, and two or more go to
		// launchIntents together.
		if (intents.isEmpty()) {
			throw new IllegalStateException("Can't launch an empty uri");
		}

		if (intents.size() == 1) {
			context.startActivity(intents.get(0));
		} else {
			MlnUriIntents.launchIntents(context, intents);
		}
	}

	@Override
	public void setTint(int tintColor) {
		// The container gets the base colour at once. setActiveTint then overrides any severity
		// colour set earlier, so setSeverity must come after setTint for its colour to stay.
		baseTint = tintColor;
		containerView.setBackgroundColor(baseTint);
		setActiveTint(baseTint);
	}

	@Override
	public void onClick(View v) {
		AlertPresenter presenter = getPresenter();
		// With no presenter bound, taps are ignored.
		if (presenter != null) {
			presenter.launchAlert();
		}
	}

	private void setActiveTint(int tintColor) {
		// Stored first because tintBackgroundImage reads the field, not the parameter.
		this.tintColor = tintColor;
		tintBackgroundImage();
		tintIconBackground();
		new AppThemeTinter(tintColor, false).tintForeground(itemView);
	}

	private void tintIconBackground() {
		// tint the solid shape in the background of the icon
		Drawable iconBackground = iconView.getBackground();
		if (iconBackground != null) {
			// SRC_ATOP turns the shape white within its own outline, and alpha 50 of 255 (about
			// 20%) makes it a faint light patch; the tint colour is not used here.
			iconBackground.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			iconBackground.setAlpha(50);
		}
	}

	private void tintBackgroundImage() {
		Drawable backgroundDrawable = backgroundImage.getDrawable();
		// After onSuccess the view holds darkenDrawable, so the tint goes on the wrapped image and
		// the wrapper keeps its DARKEN filter.
		if (backgroundDrawable != null && backgroundDrawable instanceof FilterDrawable) {
			backgroundDrawable = ((FilterDrawable) backgroundDrawable).getSourceDrawable();
		}
		//tint background
		// With no image the container shows the solid tint colour instead.
		if (backgroundDrawable == null) {
			containerView.setBackgroundColor(tintColor);
		} else {
			// The tint at alpha 153 (60%) is drawn over the image, so for a red tint the photo
			// shows through a 60% red layer; invalidateSelf redraws with the new filter.
			backgroundDrawable.setColorFilter(ColorUtils.setAlphaComponent(tintColor, 153), PorterDuff.Mode.SRC_OVER);
			backgroundDrawable.invalidateSelf();
		}
	}

	/**
	 * Maps each Icon to a drawable resource; the trailing throw covers a value with no case, since
	 * the switch has no default.
	 */
	private int getIconForType(Icon type) {
		switch (type) {
			case DEFAULT:
				return R.drawable.icon_alert_default;
			case NEWS:
				return R.drawable.icon_alert_news;
			case WEATHER:
				return R.drawable.icon_alert_weather;
		}
		throw new IllegalArgumentException("Unknown icon type " + type);
	}

	private int getTintForSeverity(Severity severity) {
		// Each severity maps to a fixed colour resource: LOW green, MEDIUM yellow, HIGH red.
		switch (severity) {
			case LOW:
				return itemView.getResources().getColor(R.color.app_green);
			case MEDIUM:
				return itemView.getResources().getColor(R.color.app_yellow);
			case HIGH:
				return itemView.getResources().getColor(R.color.app_red);
		}
		throw new IllegalArgumentException("Unknown severity " + severity);
	}

	/**
	 * The backgrounds callback used when a background image is set
	 */
	private final Callback backgroundCallback = new Callback() {

		@Override
		public void onSuccess() {
			// wrap the image drawable in a filter drawable so we can apply the darken filter
			Drawable imageDrawable = backgroundImage.getDrawable();
			// The plain drawable must be read before setImageDrawable replaces it; otherwise the
			// wrapper's source would be the wrapper itself.
			backgroundImage.setImageDrawable(darkenDrawable);
			darkenDrawable.setSourceDrawable(imageDrawable);
			// Reapplies the active tint now that the source image is in place.
			tintBackgroundImage();
		}

		@Override
		public void onError(Exception e) {
			// Reapplies the tint to whatever the view holds now, or to the container if it holds
			// no image.
			tintBackgroundImage();
		}
	};
}
