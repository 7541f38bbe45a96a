/*
 * Holds a category, action and label in final fields next to the timestamp kept by BaseEvent.
 * Subclasses such as PaywallEvent, ShareEvent and WebPageViewedEvent fill these with fixed
 * strings.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.google.common.base.MoreObjects;

import org.threeten.bp.Instant;

public class GenericRecordableEvent extends BaseEvent
{
	private final String category;
	private final String action;
	private final String label;

	/**
	 * Same as the public constructor; no argument is checked, so nulls are stored as given.
	 */
	public static GenericRecordableEvent create(Instant timestamp, String category, String action, String label) {
		return new GenericRecordableEvent(timestamp, category, action, label);
	}

	public GenericRecordableEvent(Instant timestamp, String category, String action, String label)
	{
		super(timestamp);
		this.category = category;
		this.action = action;
		this.label = label;
	}

	public String getEventAction()
	{
		return action;
	}

	public String getEventCategory()
	{
		return category;
	}

	public String getEventLabel()
	{
		return label;
	}

	/**
	 * Only the inherited timestamp goes into the string form; category, action and label are not
	 * included.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).add("timestamp", mTimestamp).toString();
	}
}
