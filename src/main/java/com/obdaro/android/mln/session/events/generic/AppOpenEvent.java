package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class AppOpenEvent extends GenericRecordableEvent
{

	/**
	 * A push open records the push name as the label; a launcher open always uses "Front Page".
	 */
	public static AppOpenEvent fromPush(final Instant timestamp, final String pushName)
	{
		return new AppOpenEvent(timestamp, "Push", pushName);
	}

	public static AppOpenEvent fromLauncher(final Instant timestamp) {return new AppOpenEvent(timestamp, "Launcher", "Front Page");}

	/**
	 * The constructor is private, so instances come only from the two factories and always use
	 * "App Open" as the category.
	 */
	private AppOpenEvent(Instant timestamp, final String action, final String label)
	{
		super(timestamp, "App Open", action, label);
	}

}
