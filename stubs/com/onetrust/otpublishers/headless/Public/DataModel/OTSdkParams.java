// Stand-in for the OneTrust SDK's com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
// (not served by Maven Central): optional start-up parameters; the app never builds any.
package com.onetrust.otpublishers.headless.Public.DataModel;

public final class OTSdkParams {
    private OTSdkParams() {}
}
