/*
 * Sealed root of the event payloads, so a when over its subclasses can be exhaustive.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

import com.obdaro.android.mln.analytics.repository.model.CustomEventInterface

sealed class CustomEventData : CustomEventInterface
