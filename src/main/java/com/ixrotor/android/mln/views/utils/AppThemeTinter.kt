/*
 * Derives a palette from one base color and an inverted flag, and applies it to Android screens:
 * status bar, task description, toolbar, app bar and tabs, menus and drawables. An instance lazily
 * computes shades such as a darker tone, a hue-shifted accent and bar colors, and its methods pass
 * them to the companion's static helpers. Those helpers build SRC_IN PorterDuff filters, or set
 * ripple colors on mutated drawables. Inverted mode paints bars with the base color and white
 * content, while the other mode keeps bars white and uses the base color for icons and indicators.
 */
package com.ixrotor.android.mln.views.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.views.R

/**
 * Equality and copy cover only color and isInverted; every lazy value below is computed once per
 * instance, on first read.
 */
data class AppThemeTinter(
    @ColorInt val color: Int,
    val isInverted: Boolean
) {

    /**
     * Scales lightness by 0.84, so a color at lightness 0.5 becomes 0.42 with hue and saturation
     * unchanged.
     */
    val darkColor: Int by lazy {
        val hsl = FloatArray(3)
        // Index 0 is hue in degrees, 1 saturation, 2 lightness, each
        // saturation and lightness in 0..1.
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] *= 0.84f
        ColorUtils.HSLToColor(hsl)
    }

    /**
     * Rotates hue by 120 degrees and wraps at 360, so hue 300 becomes 420 % 360 = 60; lightness is
     * then scaled by 0.9.
     */
    val accentColor: Int by lazy {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[0] = (hsl[0] + 120) % 360
        hsl[2] *= 0.9f
        ColorUtils.HSLToColor(hsl)
    }

    /**
     * White in inverted mode, since content then sits on a bar filled with the base color;
     * otherwise the base color itself.
     */
    val invertColor: Int by lazy { if (isInverted) Color.WHITE else color }

    /**
     * Background for the bars: the base color when inverted, white otherwise; tintActivity uses it
     * as the status bar color.
     */
    val toolbarColor by lazy {
        if (isInverted) {
            color
        } else {
            WHITE_ICON_COLOR
        }
    }

    /**
     * Inverted mode uses the darker shade, so the status bar stands apart from a toolbar filled
     * with the base color.
     */
    val statusColor by lazy {
        if (isInverted) {
            darkColor
        } else {
            // Before M the status bar icons can't be made dark, so a white bar would hide them
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) Color.BLACK
            else WHITE_ICON_COLOR
        }
    }

    fun tintFilter(): ColorFilter = tintFilter(color)

    /**
     * Evaluated at construction rather than lazily; tintActivity passes it as lightMode, which
     * asks for dark status bar icons on the white bar.
     */
    val isLightTheme = !isInverted

    /**
     * Takes a fraction rather than a percentage: 0.5 gives alpha (0.5 * 255).toInt() = 127, and
     * SRC_OVER draws that translucent color over the drawable instead of replacing its pixels.
     */
    fun alphaTintFilter(alphaPercent: Float): ColorFilter =
        PorterDuffColorFilter(
            Color.argb(
                (alphaPercent * 255).toInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            ), PorterDuff.Mode.SRC_OVER
        )

    /**
     * SRC_IN keeps the drawable's shape and alpha but fills it with invertColor, so icons turn
     * white in inverted mode and take the base color otherwise.
     */
    fun invertibleColorFilter(): ColorFilter =
        PorterDuffColorFilter(invertColor, PorterDuff.Mode.SRC_IN)

    fun tintDrawable(drawable: Drawable) = colorizeDrawable(drawable, color)

    /**
     * FrameLayout supports a foreground on all API levels, other views only from M; the drawable
     * is mutated and tinted, then set back on the view.
     */
    fun tintForeground(view: View) {
        (view as? FrameLayout)?.let { frameView ->
            frameView.foreground?.let { frameView.foreground = tintDrawable(it) }
        }
            ?: run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.foreground?.let { view.foreground = tintDrawable(it) }
                }
            }
    }

    /**
     * In inverted mode the context is wrapped in the InvertedActionBar style, so views inflated
     * through it resolve attributes from that theme.
     */
    fun inflater(context: Context): LayoutInflater {
        val ctx = if (isInverted) {
            ContextThemeWrapper(context, R.style.InvertedActionBar)
        } else {
            context
        }
        return LayoutInflater.from(ctx)
    }

    /**
     * The status bar gets toolbarColor with light icons when inverted, and white with dark icons
     * otherwise; the window background is left alone.
     */
    fun tintActivity(activity: AppCompatActivity, toolbar: Toolbar?) {
        colorizeStatusBar(
            toolbarColor,
            false,
            isLightTheme,
            activity
        )

        val app = activity.applicationInfo
        val pm = activity.packageManager
        val name = pm.getApplicationLabel(app) as String

        if (isInverted) {
            // The first description uses the launcher icon's bitmap, or null when the icon is not
            // a BitmapDrawable.
            activity.setTaskDescription(
                ActivityManager.TaskDescription(
                    name,
                    (pm.getApplicationIcon(app) as? BitmapDrawable)?.bitmap,
                    color
                )
            )
            // On P and later a second description, built from the icon's resource id, replaces the
            // first one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.setTaskDescription(
                    ActivityManager.TaskDescription(
                        name,
                        app.icon,
                        color
                    )
                )
            }
            // supportActionBar is null when the activity has no action bar, and then nothing is
            // painted.
            activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        }

        if (toolbar != null) {
            val itemsFilter = invertibleColorFilter()

            if (isInverted) {
                toolbar.setTitleTextColor(invertColor)
                // Besides the title, every direct TextView child is turned white, which also
                // covers text views added to the toolbar as children.
                for (i in 0 until toolbar.childCount) {
                    val child = toolbar.getChildAt(i)
                    if (child is TextView) {
                        child.setTextColor(Color.WHITE)
                    }
                }
            }
            // These run in both modes, so the overflow and navigation icons take invertColor:
            // white when inverted, the base color otherwise.
            toolbar.overflowIcon?.colorFilter = itemsFilter
            toolbar.navigationIcon?.colorFilter = itemsFilter
        }
    }

    /**
     * In the non-inverted mode only the tab indicator is tinted, and the app bar background is
     * left as it is.
     */
    fun tintAppBar(appBarLayout: AppBarLayout, tabLayout: TabLayout?) {
        if (isInverted) {
            appBarLayout.setBackgroundColor(color)
            tabLayout?.setBackgroundColor(color)
            tabLayout?.setTabTextColors(
                ContextCompat.getColor(
                    tabLayout.context,
                    R.color.inactive_white_text
                ), Color.WHITE
            )
            tabLayout?.setSelectedTabIndicatorColor(Color.WHITE)
        } else {
            tabLayout?.setSelectedTabIndicatorColor(color)
        }
    }

    fun tintActivityWithWhiteBackground(activity: AppCompatActivity, toolbar: Toolbar?){
        // Forces a white status bar with dark icons whatever isInverted is, and this runs even
        // when toolbar is null.
        colorizeStatusBar(
            Color.WHITE,
            false,
            true,
            activity
        )

        if (toolbar == null) return

        val btnColor = Color.parseColor("#2E2E2E")
        val btnFilter = tintFilter(btnColor)

        // The overflow icon takes the base color, while the navigation icon and the texts use the
        // fixed button color.
        toolbar.overflowIcon?.colorFilter = tintFilter()
        toolbar.navigationIcon?.colorFilter = btnFilter
        toolbar.setBackgroundColor(Color.WHITE)
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            if (child is TextView) {
                child.setTextColor(btnColor)
            }
        }
        toolbar.setTitleTextColor(btnColor)
    }

    /**
     * Unlike tintAppBar, the background is always white, and only the tab indicator uses the base
     * color.
     */
    fun tintAppBarWithWhiteBackground(appBarLayout: AppBarLayout, tabLayout: TabLayout?) {
        appBarLayout.setBackgroundColor(Color.WHITE)
        tabLayout?.setSelectedTabIndicatorColor(color)
        tabLayout?.setTabTextColors(Color.parseColor("#CFCFCF"), Color.parseColor("#2E2E2E"))

    }


    companion object {
        @ColorInt
        private const val WHITE_ICON_COLOR = Color.WHITE

        /**
         * SRC_IN replaces the color of each pixel and keeps its alpha, so a shape drawn in any
         * color comes out in a flat tint.
         */
        fun tintFilter(color: Int): ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        @SuppressLint("RestrictedApi")
        @JvmStatic
        fun colorizeImageView(imageView: ImageView, @ColorInt color: Int) {
            imageView.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        }

        @JvmStatic
        fun getDrawable(context: Context, @DrawableRes id: Int, @ColorInt tint: Int): Drawable? {
            return colorizeDrawable(context.findDrawable(id), tint)
        }

        @JvmStatic
        fun colorizeDrawable(drawable: Drawable, @ColorInt tint: Int): Drawable {
            return drawable.mutate().also {
                if (it is RippleDrawable) {
                    it.setColor(ColorStateList.valueOf(tint))
                } else {
                    it.colorFilter = tintFilter(tint)
                }
            }
        }

        @JvmStatic
        fun colorizeToolbar(
            toolbar: Toolbar,
            backgroundDrawable: Drawable?,
            @ColorInt iconColor: Int,
            @ColorInt textColor: Int,
            activity: Activity
        ) {
            // A null background keeps the toolbar's current one.
            backgroundDrawable?.let {
                toolbar.background = it
            }

            colorizeMenu(toolbar.menu, iconColor)

            val filter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)

            for (i in 0 until toolbar.childCount) {
                val child = toolbar.getChildAt(i)
                when {
                    // Image buttons among the toolbar's children, such as the navigation button,
                    // get the icon filter, and text views get the text color.
                    child is ImageButton -> {
                        child.colorFilter = filter
                    }
                    child is TextView -> {
                        child.setTextColor(textColor)
                    }
                    child is ActionMenuView -> {
                        for (j in 0 until child.childCount) {
                            val grandchild = child.getChildAt(j)
                            when (grandchild) {
                                is ActionMenuItemView -> {
                                    grandchild.setTextColor(textColor)
                                    grandchild.compoundDrawables
                                        .filterNotNull()
                                        .forEach {
                                            // The filter goes on a mutated copy of each compound
                                            // drawable and is applied later, through a post on the
                                            // item view, not at once.
                                            grandchild.post { it.mutate().colorFilter = filter }
                                        }
                                }
                            }
                        }
                    }
                }
            }
            toolbar.setTitleTextColor(textColor)
            toolbar.setSubtitleTextColor(textColor)

            setOverflowButtonColor(activity, filter)
        }

        @JvmStatic
        fun colorizeMenu(menu: Menu, @ColorInt menuColor: Int) {
            val colorFilter = PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN)
            for (j in 0 until menu.size()) {
                val menuItem = menu.getItem(j)
                // Icons are mutated before filtering, so the same icon used elsewhere keeps its
                // color; action views that are TextViews take the menu color as text color.
                if (menuItem?.icon != null) {
                    menuItem.icon?.mutate()?.colorFilter = colorFilter
                }
                if (menuItem?.actionView is TextView) {
                    (menuItem?.actionView as? TextView)?.setTextColor(menuColor)
                }
            }
        }

        @JvmStatic
        fun colorizeStatusBar(
            @ColorInt color: Int,
            windowBackground: Boolean,
            lightMode: Boolean,
            activity: Activity
        ) {
            activity.window.statusBarColor = color
            // When windowBackground is true, the window behind the content is filled with the same
            // color.
            if (windowBackground) {
                activity.window.setBackgroundDrawable(ColorDrawable(color))
            }

            // The light status bar flag exists only from M on. Setting it gives dark icons, and
            // clearing it with and inv() keeps every other visibility bit as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var systemUiVisibility = activity.window.decorView.systemUiVisibility

                systemUiVisibility = if (!lightMode) {
                    systemUiVisibility and
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                activity.window.decorView.systemUiVisibility = systemUiVisibility
            }
        }

        @JvmStatic
        fun colorizeTabLayout(
            tabLayout: TabLayout,
            tabBackgroundDrawable: Drawable?,
            @ColorInt lowlightTextColor: Int,
            @ColorInt highlightTextColor: Int,
            @ColorInt indicatorColor: Int
        ) {
            tabBackgroundDrawable?.let {
                tabLayout.background = tabBackgroundDrawable
            }

            tabLayout.setTabTextColors(lowlightTextColor, highlightTextColor)
            tabLayout.setSelectedTabIndicatorColor(indicatorColor)
        }

        // The overflow button has no id, so it is found by its content description after layout
        private fun setOverflowButtonColor(activity: Activity, colorFilter: PorterDuffColorFilter) {
            val overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description)
            val decorView = activity.window.decorView as ViewGroup
            val viewTreeObserver = decorView.viewTreeObserver
            // The listener runs on every global layout of the decor view, so the filter is applied
            // again after each relayout.
            viewTreeObserver.addOnGlobalLayoutListener {
                val outViews = ArrayList<View>()
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                // When nothing matches yet, for example before the menu is laid out, the work is
                // left to a later layout pass.
                if (outViews.isEmpty()) {
                    return@addOnGlobalLayoutListener
                }
                // Only the first match is tinted, and it is cast to AppCompatImageView.
                val overflow = outViews[0] as AppCompatImageView
                overflow.setColorFilter(colorFilter)
            }
        }

        @JvmStatic
        fun darkenFilter(): ColorFilter {
            // Black at alpha 89 of 255, about 35 percent, blended in DARKEN mode, dims the content
            // it filters.
            return PorterDuffColorFilter(
                ColorUtils.setAlphaComponent(Color.BLACK, 89),
                PorterDuff.Mode.DARKEN
            )
        }
    }
}
