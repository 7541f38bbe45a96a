/*
 * Builds the ordered onboarding pages from the activity's flags and records the position of each
 * one, -1 when absent. Pages appear in the order push, topics, location, CCPA; topics only follow
 * a push page when the user has channels. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
 * visible page's fragment is resumed.
 */
package com.obdaro.android.mln.features.onboarding.views.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.obdaro.android.mln.features.onboarding.views.fragments.OnboardingCcpaFragment
import com.obdaro.android.mln.features.onboarding.views.fragments.OnboardingChannelPushFragment
import com.obdaro.android.mln.features.onboarding.views.fragments.OnboardingTopicSelectionFragment
import com.obdaro.android.mln.features.onboarding.views.fragments.OnboardingWeatherLocationFragment

class OnboardingAdapter(
    tint: Int,
    manager: FragmentManager,
    hasChannels: Boolean,
    push: Boolean,
    location: Boolean,
    ccpa: Boolean,
    isAppUsesExternPrivacyProvider: Boolean
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /*******************************************
     * Members
     *******************************************/

    var fragments: List<Fragment> = emptyList()

    var pushIndex: Int = -1
    var topicIndex: Int = -1
    var locationIndex: Int = -1
    var ccpaIndex: Int = -1

    /*******************************************
     * Methods
     *******************************************/

    init {
        // Example: push, no channels, location and CCPA, without an external provider, give [push,
        // location, CCPA] with pushIndex 0, topicIndex -1, locationIndex 1 and ccpaIndex 2.
        var currentIndex = 0
        val list = mutableListOf<Fragment>()

        if (push) {
            pushIndex = currentIndex
            list.add(OnboardingChannelPushFragment.newInstance(hasChannels, tint))
            currentIndex++

            if (hasChannels) {
                topicIndex = currentIndex
                list.add(OnboardingTopicSelectionFragment.newInstance(location, tint))
                currentIndex++
            }
        }
        if (location) {
            locationIndex = currentIndex
            list.add(
                OnboardingWeatherLocationFragment.newInstance(
                    tint, !ccpa
                )
            )
            currentIndex++
        }
        if (ccpa) {
            // The index is set even when no fragment is added, so with an external provider
            // ccpaIndex equals count; continueOnboarding counts that slot.
            ccpaIndex = currentIndex
            if (!isAppUsesExternPrivacyProvider) {
                list.add(OnboardingCcpaFragment.newInstance(tint))
            }
        }

        fragments = list
    }

    override fun getItem(position: Int): Fragment {
        // Out-of-range positions throw, so callers stay within count.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
