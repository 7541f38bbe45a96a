/*
 * Web subcategory fragment whose target URL is passed as an argument through newInstance. On
 * creation it turns off ads when the host is an AdEnabledActivity, and a host that implements Host
 * supplies the chrome client.
 */
package com.obdaro.android.mln.categoryviewer.webfragments;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.application.AdEnabledActivity;
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment;
import com.obdaro.android.mln.web.browser.DefaultChromeClient;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnUri;

public class WebViewFragment extends SubcategoryBaseWebViewFragment {

    /**
     * Activities implementing this provide the chrome client that this fragment returns.
     */
    public interface Host {
        DefaultChromeClient getChromeClient();
    }

    /**
     * Uses the host's client when the activity implements Host, and the base class default
     * otherwise.
     */
    @Nullable
    @Override
    protected WebChromeClient getWebChromeClient(@NonNull Context context) {
        FragmentActivity activity = getActivity();
        if(activity instanceof Host){
            return ((Host) activity).getChromeClient();
        } else {
            return super.getWebChromeClient(context);
        }
    }

    private static final String URL_KEY = "url";

    /**
     * Starts from the content URI arguments and adds the target URL under URL_KEY.
     */
    public static WebViewFragment newInstance(@NonNull MlnUri uri, @NonNull String targetUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = SubcategoryBaseFragment.createArguments(uri);
        args.putString(URL_KEY, targetUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are disabled on the hosting activity each time this fragment is created.
        if (getActivity() instanceof AdEnabledActivity) {
            ((AdEnabledActivity) getActivity()).setAdsEnabled(false);
        }
    }

    @Override
    protected String getTargetUrl() {
        // Returns the URL stored by newInstance, or null if that key was never set.
        return getArguments().getString(URL_KEY);
    }

    @Override
    protected SubcategoryType getSubcatType() {
        return SubcategoryType.WEB_VIEW;
    }
}
