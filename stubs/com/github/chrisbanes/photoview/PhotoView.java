// Stand-in for com.github.chrisbanes.photoview.PhotoView (the PhotoView 2.x library lives on JitPack,
// not on Maven Central): a plain ImageView that does not zoom, so its scale stays 1.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnMatrixChangedListener onMatrixChangedListener;

    public PhotoView(Context context) { super(context); }

    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The zoom scale; always 1, since the stand-in never zooms. */
    public float getScale() { return 1f; }

    /** Kept for the caller; without zoom or pan the display matrix never changes. */
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.onMatrixChangedListener = listener;
    }
}
