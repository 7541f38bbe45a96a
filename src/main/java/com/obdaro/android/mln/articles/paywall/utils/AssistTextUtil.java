/*
 * Builds the optional help text under the paywall login form: the configured assist sentence
 * followed by tappable email and/or phone links, chosen by the login block's assist mode. Each
 * link is a span whose click runs an Action0. Only at tap time does that action read the support
 * address or number, build a send or dial Intent and pass it to the caller's
 * PaywallAssistListener. The listener decides how to launch the Intent, and all state lives in the
 * captured arguments, with no static fields.
 */
package com.obdaro.android.mln.articles.paywall.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.paywall.model.LoginResources;
import com.obdaro.android.mln.articles.paywall.model.PaywallResources;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import rx.functions.Action0;

public class AssistTextUtil {
  /**
   * Defers sendSupportEmail until the link is tapped, so a missing support address fails on click
   * rather than when the text is built.
   */
  private static Action0 getSendSupportEmailAction(final Resources resources,
                                                   final PaywallResources paywallResources,
                                                   final PaywallAssistListener listener) {
    return new Action0() {
      @Override
      public void call() {
        sendSupportEmail(resources, paywallResources, listener);
      }
    };
  }

  private static void sendSupportEmail(Resources resources,
                                       PaywallResources paywallResources,
                                       PaywallAssistListener listener) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the
    // configuration has no support email.
    String emailAddress = Preconditions.checkNotNull(paywallResources.getSupportEmail(), "Unable to send support email without a specific address");
    // firstNonNull evaluates the resource fallback eagerly but uses it only when no subject is
    // configured.
    String emailSubject = MoreObjects.firstNonNull(paywallResources.getEmailSubject(),
                                                   resources.getString(R.string.paywall_support_subject, "Example News Station"));

    Intent intent = new Intent(Intent.ACTION_SEND);
    // The message/rfc822 type asks for apps that handle email messages, and EXTRA_EMAIL must be a
    // String array, hence the one-element array.
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

    listener.sendEmail(emailAddress, emailSubject, intent);
  }

  private static Action0 getDialSupportAction(final PaywallResources paywallResources, final PaywallAssistListener listener) {
    return new Action0() {
      @Override
      public void call() {
        callSupport(paywallResources, listener);
      }
    };
  }

  /**
   * Prefixes the configured number with the tel: scheme so ACTION_DIAL opens the dialer prefilled.
   * Like the email path, it throws a NullPointerException when no number is configured.
   */
  private static void callSupport(PaywallResources paywallResources, PaywallAssistListener listener) {
    String supportPhone = Preconditions.checkNotNull(paywallResources.getSupportPhone(), "Unable to send support email without a specific address");
    String supportPhoneUri = "tel:" + supportPhone;

    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse(supportPhoneUri));

    listener.callPhoneNumber(supportPhone, intent);
  }

  /**
   * Underlines the whole given text, tints it with the app theme colour and makes it clickable.
   * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as " or ", outside the link. The
   * click only fires if the TextView showing it has a movement method such as LinkMovementMethod.
   */
  private static SpannableString buildHighlightActionSpan(String string, Resources resources, final Action0 action) {
    SpannableString spannableString = new SpannableString(string);
    spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new ForegroundColorSpan(MobileLocalNews.getAppThemeTinter().getColor()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        action.call();
      }
    }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  /**
   * Returns absent when the assist mode is null or 0. For mode 3 the result reads: assist text,
   * newline, the tap-to string, a space, the email link, " or ", then the phone link. Mode 2 drops
   * the email link and mode 1 drops the phone link. Any other mode keeps the prefix but adds no
   * link, and both actions are built up front even when only one is used.
   */
  public static Optional<Spannable> getAssistTextSpan(Resources resources,
                                                      PaywallResources paywallResources,
                                                      PaywallAssistListener listener) {
    LoginResources loginResources = paywallResources.getLoginResources();

    String assistText = loginResources.getAssist();
    // A missing "assist_mode" gives absent, as mode 0 does. A null login
    // block throws a NullPointerException two lines above.
    Integer assistMode = loginResources.getAssistMode();
    if (assistMode == null || assistMode == 0) {
      return Optional.absent();
    }

    SpannableStringBuilder string = new SpannableStringBuilder();

    string.append(assistText)
          .append('\n')
          .append(resources.getString(R.string.paywall_support_tap_to))
          .append(' ');

    String emailString = resources.getString(R.string.paywall_support_email_link);
    Action0 sendSupportEmailAction = getSendSupportEmailAction(resources,
                                                               paywallResources,
                                                               listener);

    String phoneString = resources.getString(R.string.paywall_support_call_link);
    Action0 dialSupportAction = getDialSupportAction(paywallResources, listener);

    if (assistMode == 3) {
      SpannableString emailClickSpan = buildHighlightActionSpan(emailString, resources, sendSupportEmailAction);
      SpannableString phoneClickSpan = buildHighlightActionSpan(phoneString, resources, dialSupportAction);

      string.append(emailClickSpan)
            .append(" or ")
            .append(phoneClickSpan);
    } else if (assistMode == 2) {
      SpannableString phoneClickSpan = buildHighlightActionSpan(phoneString, resources, dialSupportAction);

      string.append(phoneClickSpan);
    } else if (assistMode == 1) {
      SpannableString emailClickSpan = buildHighlightActionSpan(emailString, resources, sendSupportEmailAction);
      string.append(emailClickSpan);
    }

    return Optional.of(string);
  }

  public interface PaywallAssistListener {
    void sendEmail(String email, String subject, Intent intent);

    void callPhoneNumber(String phoneNumber, Intent intent);
  }
}
