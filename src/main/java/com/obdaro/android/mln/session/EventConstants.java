/*
 * Holds the fixed strings that label analytics events: category names, action names for single
 * user or app interactions, and a few shared labels for unknown values, user clicks, the root
 * category and the front page.
 */
package com.obdaro.android.mln.session;

/**
 * EventConstants - holds all of the constants needed to send events to MLNSession
 *
 */
public class EventConstants {


    /**
     * Category labels; the values are plain display text with spaces and capitals, so they must be
     * matched exactly wherever they are compared or reported.
     */
    public static final String EVENT_CATEGORY_APP_OPEN = "App Open";
    public static final String EVENT_CATEGORY_NAVIGATION = "Navigation";
    public static final String EVENT_CATEGORY_CONTENT = "Content";
    public static final String EVENT_CATEGORY_APPLICATION = "Application";


    /**
     * The two app-open actions tell a start from the launcher apart from a start through a push
     * notification.
     */
    public static final String EVENT_ACTION_APP_OPEN_LAUNCHER = "Launcher";
    public static final String EVENT_ACTION_APP_OPEN_PUSH = "Push";
    public static final String EVENT_ACTION_CATEGORY_SELECTED = "Category Selected";
    public static final String EVENT_ACTION_ARTICLE_SET_OPEN = "Article Set Open";
    public static final String EVENT_ACTION_SUBCATEGORY_SELECTED = "Subcategory Selected";
    public static final String EVENT_ACTION_ARTICLE_VIEWED = "Article Viewed";
    public static final String EVENT_ACTION_WEB_PAGE_VIEWED = "Web Page Viewed";
    public static final String EVENT_ACTION_PUSH_OPTION = "Push Open";
    public static final String EVENT_ACTION_SWIPE = "Swipe";
    public static final String EVENT_ACTION_WEATHER_WIDGET_CLICK = "Weather Widget Clicked";
    public static final String EVENT_ACTION_PUS_SUBSCRIPTION = "Push Subscription";
    public static final String EVENT_ACTION_RELATED_CLICKED = "Related Article Click";
    public static final String EVENT_ACTION_VIDEO_PLAYED = "Video Played";
    public static final String EVENT_ACTION_AUDIO_PLAYED = "Audio Played";
    public static final String EVENT_ACTION_MEDIA_FAILED = "Media Failed";
    public static final String EVENT_ACTION_IMAGE_VIEWED = "Image Viewed";
    public static final String EVENT_ACTION_SCROLL_ARTICLE = "Scrolled Article";
    public static final String EVENT_ACTION_SCROLL_STREAM = "Scrolled Stream";
    public static final String EVENT_ACTION_PAYWALL = "Paywall";
    public static final String EVENT_ACTION_SHARE_VIA_ANDROID = "Share via Android";



    /**
     * Fallback label for a value that is not known.
     */
    public static final String UNKNOWN = "unknown";
    public static final String USER_CLICK = "User Click";
    /**
     * Ends with a colon and a space so a category name can be appended straight after it.
     */
    public static final String ROOT_CATEGORY = "Root Category: ";
    public static final String FRONTPAGE = "Front Page";
}
