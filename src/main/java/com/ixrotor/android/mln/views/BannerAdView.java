/*
 * Hosts the single ad view and decides, from whether an ad is present and the hidden flag, whether
 * the banner should show. syncShowing forwards that decision to the container's behavior, or
 * toggles the container's visibility when there is none, and notifyShowing then compares the real
 * on-screen state with the last one reported before telling the listener. Colours follow the
 * dark-mode flag across the container, this view and the title, and a debug overlay with the ad id
 * is drawn over the ad.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixrotor.android.mln.views.behavior.BottomBannerBehavior;

import java.lang.ref.WeakReference;

/**
 * The banner ad docked at the bottom of the screen (the docked sibling of
 * {@link FloatingBannerAdView}). Its container (banner_ad_layout's root, given by
 * {@link #setViewContainer}) carries a {@link BottomBannerBehavior} that slides it in and out and
 * moves it out of the way of views tagged to be dodged. The banner shows while it holds an ad and
 * is not hidden; the listener hears of each change of whether it is actually on screen.
 */
public class BannerAdView extends FrameLayout {

    /** Told when the banner comes on screen or leaves it. */
    public interface OnShowingChangedListener {
        void onShowingChanged(@NonNull BannerAdView adView, boolean isShowing);
    }

    /** Held weakly: the owner keeps its own reference. */
    @NonNull
    private WeakReference<OnShowingChangedListener> listener = new WeakReference<>(null);
    @Nullable
    private ViewGroup viewContainer;
    @Nullable
    private TextView bannerTitle;
    @Nullable
    private String debugId;
    private boolean debug;
    private boolean darkMode;
    private boolean hidden;
    /**
     * Last value given to the listener; notifyShowing compares against it.
     */
    private boolean showing;

    private final Paint debugBackground = new Paint();
    private final Paint debugText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BannerAdView(@NonNull Context context) {
        this(context, null);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Converts the 12 dp debug text size to pixels.
        float density = getResources().getDisplayMetrics().density;
        debugBackground.setColor(ContextCompat.getColor(context, R.color.banner_ad_debug_bg));
        debugText.setColor(ContextCompat.getColor(context, R.color.debug_ad_color_fg));
        debugText.setTextSize(12 * density);
        setWillNotDraw(false);
    }

    public void setListener(@Nullable OnShowingChangedListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /** The container that carries the {@link BottomBannerBehavior}; it is coloured for dark mode. */
    public void setViewContainer(@Nullable ConstraintLayout container) {
        viewContainer = container;
        // A new container may have the wrong colours and visibility, so both are applied to it
        // now.
        applyColors();
        syncShowing();
    }

    /** The title above the banner ("Advertisement"); coloured for dark mode. */
    public void setBannerTitle(@Nullable TextView title) {
        bannerTitle = title;
        applyColors();
    }

    public void setDarkMode(boolean darkMode) {
        if (this.darkMode != darkMode) {
            this.darkMode = darkMode;
            applyColors();
        }
    }

    /** Draws the ad's publisher id over it. */
    public void setDebug(boolean debug) {
        if (this.debug != debug) {
            this.debug = debug;
            invalidate();
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        // Always resyncs, even when the flag did not change.
        this.hidden = hidden;
        syncShowing();
    }

    /** Whether the banner is moved out of the way of a dodged view right now. */
    public boolean isDodging() {
        BottomBannerBehavior behavior = getBehavior();
        return behavior != null && behavior.isDodging();
    }

    /** Looks again for views to dodge, which layout changes may have brought in or out. */
    public void recheckDodge() {
        BottomBannerBehavior behavior = getBehavior();
        if (behavior != null) {
            behavior.recheckDodging(true);
        }
        // Dodging can move the banner off screen, so the listener may need telling.
        notifyShowing();
    }

    /**
     * Shows a new ad in place of the current one.
     *
     * @param adView the ad's view
     * @param debugId publisher ad id, drawn in debug mode
     */
    public void setAd(@NonNull View adView, @NonNull String debugId) {
        this.debugId = debugId;
        // A view can have only one parent, so the ad is detached from any other parent before
        // being added here; if it is already a child of this view, removeAllViews detaches it.
        ViewGroup oldParent = (ViewGroup) adView.getParent();
        if (oldParent != null && oldParent != this) {
            oldParent.removeView(adView);
        }
        // This view holds only the current ad, which dispatchDraw reads as child 0.
        removeAllViews();
        addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL));
        // Going from no ad to an ad may turn the banner on.
        syncShowing();
        // The overlay text depends on debugId, which just changed.
        invalidate();
    }

    @Nullable
    private BottomBannerBehavior getBehavior() {
        return BottomBannerBehavior.getBehavior(viewContainer);
    }

    private boolean shouldShow() {
        return !hidden && getChildCount() > 0;
    }

    private void syncShowing() {
        BottomBannerBehavior behavior = getBehavior();
        // With a behavior the sliding is left to it; without one the container is simply shown or
        // set to GONE; with no container only the listener check runs.
        if (behavior != null) {
            behavior.setShowing(shouldShow());
        } else if (viewContainer != null) {
            viewContainer.setVisibility(shouldShow() ? VISIBLE : GONE);
        }
        notifyShowing();
    }

    /** Reports only changes, starting from not showing. */
    private void notifyShowing() {
        BottomBannerBehavior behavior = getBehavior();
        // With a behavior its isBannerVisible decides rather than shouldShow, so the report
        // follows the behavior's state.
        boolean nowShowing = behavior != null ? behavior.isBannerVisible() : shouldShow();
        if (nowShowing != showing) {
            showing = nowShowing;
            // The listener may have been collected; the change is still recorded in showing.
            OnShowingChangedListener l = listener.get();
            if (l != null) {
                l.onShowingChanged(this, nowShowing);
            }
        }
    }

    private void applyColors() {
        // The container and this view share one background so the ad sits on a uniform colour.
        int background = darkMode ? Color.BLACK : Color.WHITE;
        if (viewContainer != null) {
            viewContainer.setBackgroundColor(background);
        }
        setBackgroundColor(background);
        if (bannerTitle != null) {
            bannerTitle.setTextColor(darkMode ? Color.LTGRAY : Color.DKGRAY);
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the box covers the ad's top-left corner; only the first
        // child is used.
        if (debug && debugId != null && getChildCount() > 0) {
            View ad = getChildAt(0);
            float pad = getResources().getDisplayMetrics().density * 3;
            float textWidth = debugText.measureText(debugId);
            Paint.FontMetrics metrics = debugText.getFontMetrics();
            float left = ad.getLeft() + pad;
            float top = ad.getTop() + pad;
            // The box is the text width plus padding on both sides wide, and the line height
            // (descent minus the negative ascent) plus padding tall. With pad 6, ascent -22 and
            // descent 6 it is 40 px tall, and the baseline sits 28 px below the box top.
            canvas.drawRect(left, top, left + textWidth + 2 * pad,
                    top + metrics.descent - metrics.ascent + 2 * pad, debugBackground);
            canvas.drawText(debugId, left + pad, top + pad - metrics.ascent, debugText);
        }
    }
}
