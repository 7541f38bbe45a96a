// Stand-in for the OneTrust SDK's com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
// (not served by Maven Central): a consent manager with one question. Start-up succeeds without
// downloading anything. The banner (shown while the user has not answered) and the preference
// center are one plain dialog that asks whether the app may use the user's data for ads; the answer
// is kept on the device for every category (1 allowed, 0 refused; -1 before any answer) and
// announced with the SDK's "OTConsentUpdated" broadcast.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public final class OTPublishersHeadlessSDK {
    private static final String PREFS = "OTPublishersHeadlessSDK";
    private static final String CONSENT = "consent";
    /** The status of a category with no consent stored: consent is not collected yet. */
    private static final int CONSENT_STATUS_NOT_COLLECTED = -1;

    private final SharedPreferences prefs;

    public OTPublishersHeadlessSDK(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * This stub ignores every argument and always reports success on the main looper, with nothing
     * downloaded.
     */
    public void startSDK(String domainURL, String domainId, String languageCode, OTSdkParams params,
            final OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new OTResponse("No consent data needed (stand-in SDK)"));
            }
        });
    }

    /**
     * The group id is ignored: every category shares the one stored answer, unlike the real SDK,
     * which keeps a status per category.
     */
    public int getConsentStatusForGroupId(String groupId) {
        return prefs.getInt(CONSENT, CONSENT_STATUS_NOT_COLLECTED);
    }

    public boolean shouldShowBanner() {
        return !prefs.contains(CONSENT);
    }

    public void showBannerUI(AppCompatActivity activity) {
        ask(activity);
    }

    public void showPreferenceCenterUI(AppCompatActivity activity) {
        ask(activity);
    }

    private void ask(final AppCompatActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("May this app use your data for personalized ads?")
                .setPositiveButton("Allow", (dialog, which) -> answer(activity, 1))
                .setNegativeButton("Refuse", (dialog, which) -> answer(activity, 0))
                .show();
    }

    private void answer(Context context, int status) {
        prefs.edit().putInt(CONSENT, status).apply();
        context.sendBroadcast(new Intent("OTConsentUpdated").setPackage(context.getPackageName()));
    }
}
