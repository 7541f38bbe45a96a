/*
 * Records a view of one media item as a QuantcastEvent. The constructor stores the category,
 * subcategory and media names, the URL and the media type next to the BaseEvent timestamp. The
 * three names are joined through MLNEventUtils.buildDescription for the navigation context, and
 * the URL identifies the item.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.impl.MediaItem;

import org.threeten.bp.Instant;

public class MediaViewEvent extends BaseEvent implements QuantcastEvent
{
	private final String categoryName;
	private final String mediaName;
	private final String subcategoryName;
	private final MediaItem.MediaType type;
	private final String mediaUrl;

	public MediaViewEvent(Instant timestamp, String categoryName, String subcategoryName, String mediaName,
			String mediaUrl, MediaItem.MediaType type)
	{
		super(timestamp);
		this.categoryName = categoryName;
		this.subcategoryName = subcategoryName;
		this.mediaName = mediaName;
		this.mediaUrl = mediaUrl;
		this.type = type;
	}

	@Override
	public String getNavigationContextString()
	{
		return MLNEventUtils.buildDescription(categoryName, subcategoryName, mediaName);
	}

	/**
	 * Never returns null: a missing URL gives the literal "unknown".
	 */
	public String getContentId()
	{
		if (mediaUrl != null)
		{
			return mediaUrl;
		}
		return "unknown";
	}
}
