/*
 * Makes an event that names a class and one of its methods, with the timestamp kept by BaseEvent.
 * Its toString lists all three fields through Guava's MoreObjects helper, so logged events are
 * readable.
 */
package com.obdaro.android.mln.session.events.internal;

import com.google.common.base.MoreObjects;
import com.obdaro.android.mln.session.events.BaseEvent;

import org.threeten.bp.Instant;

/**
 * A step inside the app (a class and the method it ran), recorded for debugging only.
 */
public class InternalActivityEvent extends BaseEvent {

    private final String className;
    private final String methodName;

    public InternalActivityEvent(String className, String methodName, Instant timestamp) {
        super(timestamp);
        this.className = className;
        this.methodName = methodName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String toString() {
        // The output has the form InternalActivityEvent{className=..., methodName=...,
        // timestamp=...} and uses the simple class name.
        return MoreObjects.toStringHelper(this).add("className", className).add("methodName", methodName)
                .add("timestamp", mTimestamp).toString();
    }
}
