// Stand-in for the Nativo SDK's net.nativo.sdk.ntvcore.NtvSectionAdapter (not served by Maven
// Central): the callbacks of a section's ad requests and placements.
package net.nativo.sdk.ntvcore;

import android.view.View;

import net.nativo.sdk.ntvadtype.NtvBaseInterface;

public interface NtvSectionAdapter {
    boolean shouldPlaceAdAtIndex(String sectionUrl, int index);

    void onReceiveAd(String sectionUrl, NtvAdData adData);

    void onFail(String sectionUrl);

    void hasbuiltView(View view, NtvBaseInterface baseInterface, NtvAdData adData);

    void needsDisplayLandingPage(String sectionUrl, int adId);

    void needsDisplayClickOutURL(String sectionUrl, String clickOutUrl);

    Class<?> registerLayoutClassForIndex(int index, NtvAdData.NtvAdTemplateType templateType);
}
