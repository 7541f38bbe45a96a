/*
 * Turns a paywall Status into an event with category "Application" and action "Paywall", whose
 * label comes from converStatusToLabel.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class PaywallEvent extends GenericRecordableEvent
{

	public static final String EVENT_LABEL_LOGIN_PROMPTED   = "login_prompted";
	public static final String EVENT_LABEL_LOGIN_SUCCESSFUL = "login_successful";
	public static final String EVENT_LABEL_LOGIN_LIMIT_REACHED = "limit_reached";
	public static final String EVENT_LABEL_LOGIN_FAILURE = "login_failure";

	public enum Status
	{
		LIMIT, PROMPTED, SUCCESS, FAILURE
	}

	public PaywallEvent(final Instant timestamp, final Status status)
	{
		super(timestamp, "Application", "Paywall", converStatusToLabel(status));
	}

	/**
	 * Maps each Status to its label constant, for example LIMIT gives "limit_reached". The default
	 * "Unknown" branch cannot be reached by the four current values. A null status throws
	 * NullPointerException at the switch.
	 */
	public static String converStatusToLabel(Status status)
	{
		String label;
		switch (status)
		{
			case PROMPTED:
				label = EVENT_LABEL_LOGIN_PROMPTED;
				break;
			case SUCCESS:
				label = EVENT_LABEL_LOGIN_SUCCESSFUL;
				break;
			case FAILURE:
				label = EVENT_LABEL_LOGIN_FAILURE;
				break;
			case LIMIT:
				label = EVENT_LABEL_LOGIN_LIMIT_REACHED;
				break;
			default:
				label = "Unknown";
		}
		return label;
	}

}
