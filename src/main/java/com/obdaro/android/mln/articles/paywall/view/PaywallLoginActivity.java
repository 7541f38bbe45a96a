/*
 * Hosts whichever login fragment matches the paywall's authentication service and reacts to its
 * callbacks. onCreate takes the paywall from the existing session, loads the login text block from
 * the PAYWALL_TEXT_CONFIG_OBJECT setting when present, and swaps the chosen fragment into the root
 * view. Fragments then reach the typed service through the Host getters and report back through
 * onPaywallAuthorization, onPaywallError or onPaywallEntitlementError. Outcomes are recorded as
 * PaywallEvents both on the session and in analytics, and the isRunning flag, set between onResume
 * and onPause, gates every dialog.
 */
package com.obdaro.android.mln.articles.paywall.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper;
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;
import com.obdaro.android.mln.application.ExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.paywall.logins.Auth0LoginFragment;
import com.obdaro.android.mln.articles.paywall.logins.BasicAuthLoginFragment;
import com.obdaro.android.mln.articles.paywall.logins.TokenAuthLoginFragment;
import com.obdaro.android.mln.articles.paywall.model.LoginResources;
import com.obdaro.android.mln.articles.paywall.model.PaywallResources;
import com.obdaro.android.mln.features.recurly.view.RecurlyAdapterFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.generic.PaywallEvent;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.FailSafePaywall;
import com.obdaro.paywall.Paywall;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.auth.Auth0AuthenticationService;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.auth.TokenAuthenticationService;
import com.google.common.base.Optional;

import dagger.hilt.android.AndroidEntryPoint;
import timber.log.Timber;

/**
 * Handles user authentication once they have clicked on a content area blocked by
 * the paywall, this activity shows a form appropriate to the authentication service
 * the paywall was configured with and then returns the results of the authorization
 * to indicate wether or not the user should be allowed access. If an error occurs
 * this activity should collect the error and display it to the user
 */
@AndroidEntryPoint(ExpirableActivity.class)
public class PaywallLoginActivity extends Hilt_PaywallLoginActivity implements BasicAuthLoginFragment.Host, TokenAuthLoginFragment.Host, Auth0LoginFragment.Host {

  private Paywall paywall;
  /**
   * True only between onResume and onPause. While it is false the dialog methods return without
   * showing anything, so an error reported in the background is dropped.
   */
  private Boolean isRunning = false;
  /**
   * Stays null when the text setting is absent, which makes both error dialogs use string
   * resources instead.
   */
  private LoginResources loginResources = null;

  /**
   * Carries no extras, because everything the activity needs comes from the current session, which
   * must already hold a paywall or onCreate throws.
   */
  public static Intent newIntent(Context context) {
    return new Intent(context, PaywallLoginActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skips setup when the activity is already closing, leaving the layout unset and no fragment
    // added.
    if (isFinishing() || isExpiring()) {
      return;
    }
    setContentView(R.layout.activity_paywall_login);
    MobileLocalNews.getAppThemeTinter().tintActivity(this, null);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setTitle("Example News Station");
      supportActionBar.hide();
    }
    paywall = MLNSession.getExistingInstance(this).getPaywall();
    if (paywall == null) {
      throw new IllegalStateException("Unable to run PaywallLoginActivity without a paywall to log into");
    }

    // The setting is parsed from its JSON string into PaywallResources, and only its login block
    // is kept here.
    Optional<PaywallResources> textResourcesOpt =
            MobileLocalNews.getSettingRetriever().getSettingForKey("PAYWALL_TEXT_CONFIG_OBJECT",
                                                                   OkUtil.mapJsonFromString(PaywallResources.class));

    if(textResourcesOpt.isPresent()) {
      loginResources = textResourcesOpt.get().getLoginResources();

    }

    AuthenticationService.ProcessType serviceType = paywall.getAuthenticationService().getType();
    Fragment loginFragment;
    // Each case must pair with the matching Host getter below, since those getters cast the
    // service without checking. BASIC is the only case told whether the screen is short.
    switch (serviceType) {
      case BASIC:
        loginFragment = BasicAuthLoginFragment.newInstance(isInShortMode());
        break;
      case TOKEN:
        loginFragment = TokenAuthLoginFragment.newInstance();
        break;
      case AUTH0:
        loginFragment = Auth0LoginFragment.newInstance();
        break;
      case RECURLY:
        loginFragment = new RecurlyAdapterFragment();
        break;
      default:
        throw new IllegalStateException("Unable to support authentication service of type " + serviceType);
    }

    // replace removes any fragment already in the root view, such as one restored after
    // recreation, before adding the new one.
    getSupportFragmentManager().beginTransaction().replace(R.id.paywall_root_view, loginFragment).commit();
    // PROMPTED is recorded once for each creation that reaches this point.
    sendPaywallLoginEvent(PaywallEvent.Status.PROMPTED);
  }

  /**
   * Stamps the event with the app clock, records it on the session and sends the mapped custom
   * event to analytics.
   */
  private void sendPaywallLoginEvent(PaywallEvent.Status status) {
    final PaywallEvent paywallEvent = new PaywallEvent(MobileLocalNews.getClock().instant(), status);
    MLNSession.getExistingInstance(this).recordEvent(paywallEvent);
    new TrackEventUseCase().invoke(CustomEventDataMapper.INSTANCE.mapPaywallEvent(status));
  }

  @Override
  protected void onResume() {
    super.onResume();
    isRunning = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isRunning = false;
  }

  /**
   * This getter and the two below cast without checking, so calling one when the paywall uses
   * another service type throws ClassCastException.
   */
  @Override
  public BasicAuthenticationService getBasicAuthService() {
    return (BasicAuthenticationService) paywall.getAuthenticationService();
  }

  @Override
  public TokenAuthenticationService getTokenAuthService() {
    return (TokenAuthenticationService) paywall.getAuthenticationService();
  }

  @Override
  public Auth0AuthenticationService getAuthService() {
    return (Auth0AuthenticationService) paywall.getAuthenticationService();
  }

  @Override
  public void onPaywallAuthorization(PaywallAuthorization authorization) {
    // UNAUTHORIZED keeps the activity open with a dialog so the user can retry, and records no
    // event. Any other status counts as a service failure.
    switch (authorization.getStatus()) {
      case AUTHORIZED:
        Timber.i("User successfully authenticated and was authorized to paywall content");
        sendPaywallLoginEvent(PaywallEvent.Status.SUCCESS);
        finish();
        break;
      case UNAUTHORIZED:
        Timber.i("User is not authorized to paywall content");
        displayAuthorizationError();
        break;
      default:
        Timber.w("Authorization returned error %s", authorization.getMessage());
        sendPaywallLoginEvent(PaywallEvent.Status.FAILURE);
        // Test builds show the message and wait for OK. Release builds let a FailSafePaywall
        // switch to fail-through mode and then close at once.
        if(BuildConfig.TEST_MODE) {
          displayServiceError(authorization.getMessage());
        } else {
          if (paywall instanceof FailSafePaywall) {
            ((FailSafePaywall) paywall).triggerFailThroughMode();
          }
          finish();
        }
    }
  }

  @Override
  public void onPaywallError(Throwable error) {
    Timber.w(error, "Error while attempting to authorize user");
    sendPaywallLoginEvent(PaywallEvent.Status.FAILURE);
    // Unlike an authorization failure, a thrown error never triggers fail-through, and release
    // builds simply close.
    if(BuildConfig.TEST_MODE) {
      displayServiceError(error.getMessage());
    } else {
      finish();
    }
  }

  @Override
  public void onPaywallEntitlementError(final Auth0LoginFragment loginFragment) {
    if (!isRunning) {
      return;
    }
    String title;
    String description;

    // Configured text is used only when both title and description are present. Otherwise both
    // come from resources, so configured and resource strings are never mixed.
    if(loginResources != null && loginResources.getEntitlementErrorTitle() != null && loginResources.getEntitlementErrorDescription() != null) {
      title = loginResources.getEntitlementErrorTitle();
      description = loginResources.getEntitlementErrorDescription();
    }
    else{
      title = getResources().getString(R.string.paywall_login_dialog_title);
      description = getString(R.string.paywall_entitlement_fail);
    }

    new AlertDialog.Builder(this)
            .setMessage(description)
            .setTitle(title)
            .setPositiveButton(R.string.ok, ((dialog, which) -> {
              dialog.dismiss();
              // Dismissing restarts the Auth0 login on the fragment that reported the error.
              loginFragment.login();
            }))
            .show();
  }

  private boolean isInShortMode() {
    WindowManager windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = windowService.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // getDimension returns pixels, the same unit as the display size. For example, a 700 px tall
    // display against a dimension resolving to 800 px gives short mode.
    return size.y < getResources().getDimension(R.dimen.paywall_login_min_screen_height);
  }

  private void displayAuthorizationError() {
    if (!isRunning) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String title;
    String description;

    // When a login block is configured, its error title and description are used as they are, null
    // or not.
    if(loginResources != null) {
      title = loginResources.getErrorTitle();
      description = loginResources.getErrorDescription();
    }
    else{
      title = getResources().getString(R.string.paywall_login_dialog_title);
      description = getString(R.string.paywall_login_fail);
    }

    builder.setMessage(description)
            .setTitle(title)
            .setPositiveButton(R.string.ok, ((dialog, which) -> dialog.dismiss()));

    builder.show();
  }

  private void displayServiceError(String failMessage) {
    if (!isRunning) {
      return;
    }
    String errorMsg = getString(R.string.paywall_error_text);
    // With a message, the text becomes the generic error, a space, then the formatted message. A
    // null message leaves just the generic text.
    if (failMessage != null) {
      errorMsg += " " + getString(R.string.paywall_error_auth_message, failMessage);
    }

    // The dialog is not cancelable, so OK is the only way out, and it always finishes the
    // activity.
    AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.paywall_error_title)
            .setCancelable(false)
            .setMessage(errorMsg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                finish();
              }
            }).create();
    alertDialog.show();
  }
}
