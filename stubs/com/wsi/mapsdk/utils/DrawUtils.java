// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.utils.DrawUtils (not served by Maven
// Central): drawing helpers: a marker icon drawn from a drawable.
package com.wsi.mapsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Size;

public final class DrawUtils {
    private DrawUtils() {}

    /** The drawable as a bitmap, at the given size or else at its own size. */
    public static Bitmap getMarkerIconFromDrawableSized(Context context, int drawableRes, Size size) {
        Drawable drawable = context.getDrawable(drawableRes);
        int width = Math.max(1, size != null ? size.getWidth() : drawable.getIntrinsicWidth());
        int height = Math.max(1, size != null ? size.getHeight() : drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
