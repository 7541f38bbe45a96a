/*
 * Records an Android share under "Application", with the shared URL as the event label.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class ShareEvent extends GenericRecordableEvent
{
	private final String url;

	public ShareEvent(String url, final Instant timestamp)
	{
		super(timestamp, "Application", "Share via Android", url);
		this.url = url;
	}
}
