/*
 * Records a change of push setting as an "Application" / "Push Open" event. Its label is the old
 * option's string, then " > ", then the new option's string.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.push.PushUtils

import org.threeten.bp.Instant

class PushOptEvent internal constructor(timestamp: Instant?, originalPushOption: Int, newPushOption: Int)
    : GenericRecordableEvent(timestamp, "Application", "Push Open", PushUtils.getOptionString(originalPushOption) + " > " + PushUtils.getOptionString(newPushOption))
