/*
 * Records a channel subscription change as an "Application" / "Push Subscription" event with a
 * label such as "news : true".
 */
package com.obdaro.android.mln.session.events.generic

import org.threeten.bp.Instant

class PushSubscriptionEvent internal constructor(timeStamp: Instant, channelId: String, isSubscribed: Boolean) : GenericRecordableEvent(timeStamp, "Application", "Push Subscription", "$channelId : $isSubscribed")
