/*
 * Keeps the pager's own paging rules and changes only its test of whether a touched child can
 * scroll sideways.
 */
package com.obdaro.android.mln.categoryviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.baronservices.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.MapView;
import com.wsi.mapsdk.map.WSIMapView;

/**
 * The category viewer's pager of subcategory pages. A horizontal drag that starts on a map (the
 * radar pages) pans the map instead of turning the page; other views scroll as in a plain
 * {@link ViewPager}.
 */
public class SubcategoryViewPager extends ViewPager {

    public SubcategoryViewPager(Context context) {
        super(context);
    }

    public SubcategoryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager asks this for each child under the touch point with checkV true, and answering
        // true for the three map view types makes the pager leave the drag to that map; the call
        // for the pager itself, with checkV false, still falls through to the default check.
        if (checkV && (v instanceof MapView || v instanceof WSIMapView || v instanceof WeatherMapView)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
