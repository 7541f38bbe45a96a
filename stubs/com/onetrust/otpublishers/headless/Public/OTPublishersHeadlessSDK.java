// Stand-in for the OneTrust SDK's com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
// (not served by Maven Central): a consent manager with nothing to ask. Start-up succeeds without
// downloading anything, no banner is needed, no consent status is stored for any category (-1), and
// the UI calls show nothing.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public final class OTPublishersHeadlessSDK {
    /** The status of a category with no consent stored: consent is not applicable. */
    private static final int CONSENT_STATUS_NOT_COLLECTED = -1;

    public OTPublishersHeadlessSDK(Context context) {}

    public void startSDK(String domainURL, String domainId, String languageCode, OTSdkParams params,
            final OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new OTResponse("No consent data needed (stand-in SDK)"));
            }
        });
    }

    public int getConsentStatusForGroupId(String groupId) { return CONSENT_STATUS_NOT_COLLECTED; }

    public boolean shouldShowBanner() { return false; }

    public void showBannerUI(AppCompatActivity activity) {}

    public void showPreferenceCenterUI(AppCompatActivity activity) {}
}
