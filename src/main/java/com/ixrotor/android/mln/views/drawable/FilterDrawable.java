/*
 * Delegates drawing, sizing and animation callbacks to a source drawable while applying its own
 * colour filter and alpha to the composited result. setSourceDrawable moves the callback and
 * bounds across to a new source, and draw renders into an offscreen layer whose paint carries the
 * filter.
 */
package com.ixrotor.android.mln.views.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wraps a source drawable and draws it through its own colour filter (in a layer), so the source
 * keeps whatever filter it has itself. Bounds and intrinsic size follow the source.
 */
public class FilterDrawable extends Drawable implements Drawable.Callback {

    /**
     * Holds this wrapper's filter and alpha; both act when the layer is composited.
     */
    private final Paint layerPaint = new Paint();
    @Nullable
    private Drawable sourceDrawable;

    public FilterDrawable(@Nullable ColorFilter filter) {
        layerPaint.setColorFilter(filter);
    }

    @Nullable
    public Drawable getSourceDrawable() {
        return sourceDrawable;
    }

    public void setSourceDrawable(@Nullable Drawable source) {
        // Detaching the old source stops its invalidations from redrawing this wrapper.
        if (sourceDrawable != null) {
            sourceDrawable.setCallback(null);
        }
        sourceDrawable = source;
        if (source != null) {
            source.setCallback(this);
            // onBoundsChange only reacts to later changes, so the current bounds are copied now.
            source.setBounds(getBounds());
        }
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Drawable source = sourceDrawable;
        if (source == null) {
            return;
        }
        // A null-bounds layer covers the whole canvas; the source draws into it and restoreToCount
        // merges it back through layerPaint.
        int save = canvas.saveLayer(null, layerPaint);
        source.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        if (sourceDrawable != null) {
            sourceDrawable.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for no intrinsic size, used when there is no source.
        return sourceDrawable != null ? sourceDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return sourceDrawable != null ? sourceDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        layerPaint.setAlpha(alpha);
        invalidateSelf();
    }

    /** Replaces this wrapper's filter; the source's own filter is left alone. */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        layerPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Filter and alpha can make any source partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Source animations and redraws are forwarded through this drawable's own callback.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
