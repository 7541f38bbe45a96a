/*
 * Builds its empty panel in code and keeps it as a full-size child, with the content view inserted
 * beneath it. onEmpty switches which of the two shows, setMessage and setError change the panel's
 * text, colour and icon, and canScrollVertically forwards to the list only while the list is
 * showing.
 */
package com.ixrotor.android.mln.streams.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obdaro.android.mln.R;

/**
 * The only child of a list's SwipeRefreshLayout: holds the list (the content view) and an empty
 * panel with a message and an icon, and shows one or the other. Scrolling is asked of the content
 * view, so pull-to-refresh only starts when the list is at its top.
 */
public class EmptiableListContainer extends FrameLayout {

    /**
     * Why the list is empty.
     */
    public enum ErrorType {
        /** The source has no content. */
        CONTENT,
        /** The content could not be loaded. */
        INTERNET
    }

    /**
     * Null until setContentView; every use checks for null first.
     */
    private View contentView;
    private final LinearLayout emptyPanel;
    private final ImageView emptyIcon;
    private final TextView emptyMessage;

    public EmptiableListContainer(Context context) {
        this(context, null);
    }

    public EmptiableListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = getResources().getDimensionPixelSize(R.dimen.streams_empty_padding);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.streams_empty_icon_size);
        emptyPanel = new LinearLayout(context);
        emptyPanel.setOrientation(LinearLayout.VERTICAL);
        emptyPanel.setGravity(Gravity.CENTER);
        emptyPanel.setPadding(padding, padding, padding, padding);
        emptyIcon = new ImageView(context);
        // Hidden until setError reports a network error.
        emptyIcon.setVisibility(GONE);
        emptyPanel.addView(emptyIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        emptyMessage = new TextView(context);
        emptyMessage.setGravity(Gravity.CENTER);
        // The content message by default, so onEmpty(true) without setError still shows text.
        emptyMessage.setText(R.string.streams_empty_content_message);
        emptyPanel.addView(emptyMessage, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyPanel.setVisibility(GONE);
        // Added first; content views go in at index 0, so the panel stays the last child and draws
        // above the list.
        addView(emptyPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the view in place of the previous content view.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            // A second call replaces the content view rather than stacking one; null only removes
            // the current one.
            removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            addView(view, 0);
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Shows the empty panel when empty, otherwise the content view.
     */
    public void onEmpty(boolean empty) {
        emptyPanel.setVisibility(empty ? VISIBLE : GONE);
        if (contentView != null) {
            // INVISIBLE rather than GONE keeps the list laid out at its size, and since the list
            // is no longer VISIBLE, canScrollVertically stops asking it.
            contentView.setVisibility(empty ? INVISIBLE : VISIBLE);
        }
    }

    public void setMessage(String message) {
        // Replaces the text until the next setError, which sets its own message.
        emptyMessage.setText(message);
    }

    /**
     * Sets the panel to the error: its message, and for a network error an icon tinted with the
     * color. Dark content (video, slideshow) sits on black, so its text is light.
     */
    public void setError(ErrorType type, int color, Boolean isDark) {
        // Null counts as not dark, which picks the dark text colour.
        boolean dark = Boolean.TRUE.equals(isDark);
        emptyMessage.setTextColor(ContextCompat.getColor(getContext(),
            dark ? R.color.streams_empty_text_light : R.color.streams_empty_text_dark));
        if (type == ErrorType.INTERNET) {
            emptyMessage.setText(R.string.streams_empty_network_message);
            emptyIcon.setImageResource(R.drawable.streams_ic_network_error);
            // SRC_IN paints the icon's opaque pixels in the colour and keeps its shape.
            emptyIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            emptyIcon.setVisibility(VISIBLE);
        } else {
            // Resets both, so a panel that showed a network error goes back to the plain content
            // message and no icon.
            emptyMessage.setText(R.string.streams_empty_content_message);
            emptyIcon.setVisibility(GONE);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (contentView != null && contentView.getVisibility() == VISIBLE) {
            return contentView.canScrollVertically(direction);
        }
        // With no visible content view, the answer comes from the container's own scroll range,
        // not from a hidden list.
        return super.canScrollVertically(direction);
    }
}
