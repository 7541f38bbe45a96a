package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Adds a FrameLayout that supports a position indicator on the side of it's
 * only child. The indicator draws at the left padding edge, in the space the
 * child uncovers after it's been translated on the X axis. The maximum
 * horizontal translation is the <pre>maxDistance</pre> attribute.
 *
 * @attr indicator the drawable to represent the indicator's graphic
 * @attr indicatorPad how much space to add to the right of <pre>indicator</pre>
 * @attr maxDistance If <0 then indicator will not show otherwise it's the
 * absolute maximum translationX of the child view. See <pre>setTranslationX
 * </pre>
 * @attr percentIndicated initial fraction of max that is indicated.
 */
public class IndicatorFrame
    extends FrameLayout {
    private final Drawable indicator;
    private final float maxDistance;
    private final float indicatorSpace;
    private float percentIndicated;

    public IndicatorFrame(@NonNull Context context) {
        super(context);
        indicator = null;
        maxDistance = -1;
        indicatorSpace = 0f;
    }

    public IndicatorFrame(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorFrame(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context
            .obtainStyledAttributes(attrs, R.styleable.IndicatorFrame);
        indicator = ta.getDrawable(R.styleable.IndicatorFrame_indicator);
        maxDistance = ta
            .getDimension(R.styleable.IndicatorFrame_maxDistance, -1);
        percentIndicated = ta
            .getFloat(R.styleable.IndicatorFrame_percentIndicated, 0f);
        float indicatorPad = ta.getDimension(R.styleable
            .IndicatorFrame_indicatorPad, 0f);
        ta.recycle();

        if (indicator != null) {
            // The intrinsic width plus the pad is the translation the child must pass before the
            // indicator gets any height.
            indicatorSpace = indicator.getIntrinsicWidth() + (indicatorPad);
        } else {
            indicatorSpace = 0;
        }

        // No child is attached yet during construction, so this only clamps and stores the
        // fraction. The child's translation is first applied in onFinishInflate or a later
        // setIndicated call.
        setIndicated(percentIndicated);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setIndicated(percentIndicated);
    }


    /**
     * Adjust size of indicator.
     *
     * @param percent 0-1; fraction of the maximum distance to translate the
     *                child by
     */
    public void setIndicated(float percent) {
        // Clamped to 0..1, so 1.5 becomes 1.
        percentIndicated = Math.min(1, Math.max(0, percent));
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationX(maxDistance * percentIndicated);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Drawn after the children so the indicator sits on top of them.
        super.dispatchDraw(canvas);

        if (indicator != null && maxDistance > 0 && getChildCount() > 0) {
            final int width = indicator.getIntrinsicWidth();
            final int height = getMeasuredHeight();
            final int hlen = height - getPaddingTop() - getPaddingBottom();
            // Reads the child's actual translation, not percentIndicated, so translations set
            // directly on the child are also followed.
            float currentDistance = getChildAt(0).getTranslationX();

            // indicatorHeight is the indicator's drawn height. Example: hlen 200, maxDistance 100,
            // indicatorSpace 20 and translation 60 give 200 * 40 / 80 = 100. With height 200,
            // centerPad is 50 and the bounds run from 50 to 150.
            final int indicatorHeight = Math.max(0, (int) (hlen * (
                (currentDistance - indicatorSpace) /
                    (maxDistance - indicatorSpace))));
            final int centerPad = (height - indicatorHeight) / 2;
            final int padLeft = getPaddingLeft();

            indicator.setBounds(
                padLeft,
                centerPad,
                padLeft + width,
                height - centerPad);
            indicator.draw(canvas);
        }
    }
}
