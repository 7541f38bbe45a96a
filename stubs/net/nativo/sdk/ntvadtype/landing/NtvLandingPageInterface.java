// Stand-in for the Nativo SDK's net.nativo.sdk.ntvadtype.landing.NtvLandingPageInterface (not
// served by Maven Central): the views and callbacks of a sponsored-content landing page.
package net.nativo.sdk.ntvadtype.landing;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.nativo.sdk.ntvadtype.NtvBaseInterface;

import java.util.Date;

public interface NtvLandingPageInterface extends NtvBaseInterface {
    void contentWebViewOnPageFinished();

    void contentWebViewOnReceivedError(String error);

    boolean contentWebViewShouldScroll();

    TextView getTitleLabel();

    TextView getDateLabel();

    String formatDate(Date date);

    TextView getPreviewTextLabel();

    View getAdContainerView();

    ImageView getPreviewImageView();

    ImageView getAuthorImageView();

    TextView getAuthorNameLabel();

    WebView getContentWebView();

    void bindViews(View view);

    int getLayout(Context context);
}
