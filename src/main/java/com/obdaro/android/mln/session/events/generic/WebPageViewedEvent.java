/*
 * Records a web page view under "Content" and "Web Page Viewed". firstNonNull replaces a null
 * label with "Unknown" before it reaches the superclass.
 */
package com.obdaro.android.mln.session.events.generic;

import com.google.common.base.MoreObjects;

import org.threeten.bp.Instant;

public class WebPageViewedEvent extends GenericRecordableEvent
{

	public WebPageViewedEvent(String label, final Instant timestamp)
	{
		super(timestamp, "Content", "Web Page Viewed", MoreObjects.firstNonNull(label, "Unknown"));
	}
}
