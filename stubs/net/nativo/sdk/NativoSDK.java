// Stand-in for the Nativo SDK's net.nativo.sdk.NativoSDK (not served by Maven Central): every
// prefetch fails ("no fill"), told to the section adapter on the main looper; placing an ad in a
// view places nothing.
package net.nativo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.nativo.sdk.ntvcore.NtvSectionAdapter;

import java.util.Map;

public final class NativoSDK {
    private static final NativoSDK INSTANCE = new NativoSDK();

    private NativoSDK() {}

    public static NativoSDK getInstance() { return INSTANCE; }

    public void init(Context context) {}

    public void placeAdInView(View view, ViewGroup container, String sectionUrl, int index,
            NtvSectionAdapter adapter, Map<String, ?> options) {}

    public void prefetchAdForSection(final String sectionUrl, final NtvSectionAdapter adapter, Map<String, ?> options) {
        if (adapter == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onFail(sectionUrl);
            }
        });
    }
}
