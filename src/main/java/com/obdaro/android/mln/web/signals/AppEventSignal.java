/*
 * Holds the three fields of an event signal; create copies them out of a parsed PreSignal's
 * parameters by their key names.
 */
package com.obdaro.android.mln.web.signals;

/**
 * An analytics event a web page asks the app to record (category, action, label).
 */
public class AppEventSignal {
    public static final String CATEGORY_KEY = "category";
    public static final String ACTION_KEY = "action";
    public static final String LABEL_KEY = "label";

    private final String eventCategory;
    private final String eventAction;
    private final String eventLabel;

    public AppEventSignal(String eventCategory, String eventAction, String eventLabel) {
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;
    }

    public static AppEventSignal create(PreSignal signal) {
        return new AppEventSignal(signal.getParameters().get(CATEGORY_KEY), signal.getParameters().get(ACTION_KEY),
                signal.getParameters().get(LABEL_KEY));
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventAction() {
        return eventAction;
    }

    public String getEventLabel() {
        return eventLabel;
    }
}
