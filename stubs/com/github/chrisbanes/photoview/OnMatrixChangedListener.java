// Stand-in for PhotoView's com.github.chrisbanes.photoview.OnMatrixChangedListener (not on Maven
// Central): told the displayed rectangle when the image's matrix changes.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
