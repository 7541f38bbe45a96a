/*
 * Describes scrolling through a stream as a ViewEvent. Its label joins the subcategory's
 * displayable name with the stream name, and its value is the scroll count.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class StreamScrollEvent extends ViewEvent
{

	private final String label;
	private final long   scrollCount;

	public StreamScrollEvent(final Instant timestamp, SubcategoryType type, String name, long scrollCount)
	{
		super(timestamp, "Scrollable Stream");
		// Builds a label such as "Sports/Local" from display name "Sports" and name "Local".
		// getContentId also returns this string.
		this.label =  String.format("%s/%s", SubcategoryType.getDisplayableName(type), name);
		this.scrollCount = scrollCount;
	}

	public String getEventLabel()
	{
		return label;
	}

	public Optional<Long> getEventValue()
	{
		return Optional.of(scrollCount);
	}

	public String getContentId()
	{
		return label;
	}

	public String getEventAction()
	{
		return "Scrolled Stream";
	}

	public String getEventCategory()
	{
		return "Navigation";
	}
}
