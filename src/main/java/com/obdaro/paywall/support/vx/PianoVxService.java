/*
 * Signs a reader in to Piano VX in two network steps and keeps the result in file-backed storage.
 * First, getAuthenticateUrl gives the caller a login page URL. After the login, the caller passes
 * the redirect URL to processResponseForAuthorization. That method exchanges the code in the URL
 * for a token at the configured host, then checks access with that token against the Piano API. A
 * granted user is time-stamped and saved as the active user, and getAuthorizedUser reads it back
 * within the login validity window.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.TokenAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.readerapp.ReaderAppPaywall;
import com.obdaro.paywall.support.mg2.ReaderAppConfig;
import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.Clock;

public class PianoVxService extends ReaderAppPaywall implements TokenAuthenticationService {

  /**
   * Only the access check goes to this host. The token exchange goes to the host taken from the
   * configuration.
   */
  private static final String API_HOST = "api.piano.io";
  private static final String REDIRECT_HOST_STRING = "www.newsredirect.example";
  private static final String REDIRECT_URI_STRING = "https://" + REDIRECT_HOST_STRING;
  /**
   * Serves as both the response_type requested from the login page and the query parameter read
   * back from the redirect.
   */
  private static final String REDIRECT_PARAMETER_TOKEN_KEY = "code";

  private final Gson gson = new Gson();

  private final ConfigData configData;
  private final UserStore userStore;
  private final Clock clock;
  private final OkHttpClient network;
  /**
   * Built as https plus the configured host with an empty path. Only the token exchange uses it.
   */
  private final HttpUrl baseUrl;

  public PianoVxService(ConfigData configData, File backend, Clock clock, OkHttpClient network,
      ReaderAppConfig readerApp) {
    super(readerApp);
    this.configData = configData;
    this.userStore = new PianoVxUserStore(backend);
    this.clock = clock;
    this.network = network;

    HttpUrl.Builder sb = new HttpUrl.Builder();
    sb.scheme("https");
    sb.host(configData.getHost());
    this.baseUrl = sb.build();

    // A stored user that is still inside the login window but has a null or empty token is removed
    // here. This way, getAuthorizedUser never returns such a user.
    Optional<PaywallUser> u = userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    if (u.isPresent()) {
      User user = (User) u.get();
      if (user.getAuthToken() == null || "".equals(user.getAuthToken())) {
        logout();
      }
    }
  }

  private static HttpUrl getDefaultUrl() {
    HttpUrl.Builder sb = new HttpUrl.Builder();
    sb.scheme("https");
    sb.host(API_HOST);

    return sb.build();
  }

  public String getAuthenticateUrl() {
    HttpUrl.Builder sb = new HttpUrl.Builder();
    sb.scheme("https");
    sb.host("id.piano.io");
    return sb.build().newBuilder().addPathSegment("id")
        .addQueryParameter("response_type", REDIRECT_PARAMETER_TOKEN_KEY)
        .addQueryParameter("disable_sign_up", "true")
        .addQueryParameter("client_id", configData.getClientId())
        .addQueryParameter("redirect_uri", REDIRECT_URI_STRING).build().toString();
  }

  /**
   * Returns AUTHORIZED only when the token exchange succeeds, the access check succeeds, and the
   * user's AuthData reports authorized. If the user is found but not authorized, the result is
   * UNAUTHORIZED with that user. If either network step yields nothing, the result is a plain
   * FAILURE. Any exception becomes ERROR.
   */
  public PaywallAuthorization processResponseForAuthorization(String data) {
    PaywallAuthorization result = null;
    try {
      Optional<TokenData> tokenDataOpt = authenticateWithUrl(data);
      if (tokenDataOpt.isPresent()) {
        Optional<User> userOpt = requestUserWithToken(tokenDataOpt.get());
        if (userOpt.isPresent()) {
          User user = userOpt.get();
          if (user.getAuthData() != null && user.getAuthData().isAuthorized()) {
            // Re-stamps the auth time with the current clock just before the user is saved as
            // active.
            AuthData authData = AuthData.createAuthAt(clock.millis());
            user.setAuthData(authData);
            userStore.setActiveUser(user);

            result = PaywallAuthData.newBuilder().message("OK").userOptional(Optional.of(user))
                .status(PaywallAuthorization.Status.AUTHORIZED).build();
          } else {
            result = PaywallAuthData.newBuilder().message("FAILURE: NO SUBSCRIPTION")
                .userOptional(Optional.of(user))
                .status(PaywallAuthorization.Status.UNAUTHORIZED).build();
          }
        }
      }

      // A null result here means that the token exchange or the access check came back absent.
      if (result == null) {
        result = PaywallAuthData.newBuilder().message("FAILURE").userOptional(Optional.absent())
            .status(PaywallAuthorization.Status.UNAUTHORIZED).build();
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = PaywallAuthData.newBuilder().message("ERROR: " + e.getMessage())
          .userOptional(Optional.absent()).status(PaywallAuthorization.Status.ERROR).build();
    }
    return result;
  }

  private Optional<TokenData> authenticateWithUrl(String url) throws IOException {
    // OkHttp's parse returns null for an unparseable URL. The next line then throws, and the
    // caller reports that as ERROR.
    HttpUrl uri = HttpUrl.parse(url);
    String code = uri.queryParameter(REDIRECT_PARAMETER_TOKEN_KEY);
    return authenticateWithCode(code);
  }

  private Optional<TokenData> authenticateWithCode(String code) throws IOException {
    final RequestBody body = getBodyForAuthenticatePost(this.configData, code);
    final HttpUrl url = getHttpUrlForAuthenticate(baseUrl);
    Request req = new Request.Builder().addHeader("Content-Type",
        "application/x-www-form-urlencoded").url(url).post(body).build();
    Response result = this.network.newCall(req).execute();
    Optional<TokenData> rv = Optional.absent();
    // Any status below 400 counts as a success, including redirects. The JSON code must also be 0;
    // otherwise the result is absent.
    if (result.code() < 400) {
      TokenData tData = this.gson.fromJson(result.body().charStream(), TokenData.class);
      if (tData.code == 0) {
        rv = Optional.of(tData);
      }
    }
    return rv;
  }

  private static HttpUrl getHttpUrlForAuthenticate(HttpUrl base) {
    return base.newBuilder().addPathSegment("id").addPathSegment("api").addPathSegment("v1")
        .addPathSegment("identity").addPathSegment("vxauth").addPathSegment("token").build();
  }

  /**
   * This is an OAuth 2 authorization-code grant. The redirect_uri must match the one sent in
   * getAuthenticateUrl.
   */
  private static RequestBody getBodyForAuthenticatePost(ConfigData config, String code) {
    return new FormBody.Builder().add("client_id", config.getClientId())
        .add("client_secret", config.getClientSecret()).add("code", code)
        .add("grant_type", "authorization_code").add("redirect_uri", REDIRECT_URI_STRING).build();
  }

  private static HttpUrl getHttpUrlForTokenAuthorization(String resourceId, String aid) {
    return getDefaultUrl().newBuilder().addPathSegment("api").addPathSegment("v3")
        .addPathSegment("access").addPathSegment("check").addQueryParameter("rid", resourceId)
        .addQueryParameter("aid", aid).build();
  }

  /**
   * Sends the access token as a Bearer header. Only a granted response yields a User, and that
   * User keeps the token, which the constructor's empty-token check relies on.
   */
  private Optional<User> requestUserWithToken(TokenData token) throws IOException {
    HttpUrl url = getHttpUrlForTokenAuthorization(configData.getResourceId(),
        configData.getClientId());

    Request req = new Request.Builder().url(url).addHeader("Content-Type",
        "application/x-www-form-urlencoded").addHeader("Authorization", "Bearer " + token.accessToken).get().build();
    Response result = this.network.newCall(req).execute();

    Optional<User> rv = Optional.absent();

    if (result.code() < 400) {
      AccessValidationData vData = gson.fromJson(result.body().charStream(), AccessValidationData.class);
      if (vData.accessData.granted) {
        rv = Optional.of(
            User.newBuilder().user(vData.accessData.userData).authToken(token.accessToken).build());
        rv.get().setAuthData(AuthData.createAuthAt(clock.millis()));
      }
    }
    return rv;
  }

  /**
   * Returns absent when nothing is stored or the stored login falls outside the configured number
   * of days.
   */
  public Optional<PaywallUser> getAuthorizedUser() {
    return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
  }

  /**
   * Removes the stored user. The constructor also calls this to drop users that have no token.
   */
  public void logout() {
    userStore.removeUser();
  }

  public AuthenticationService.ProcessType getType() {
    return AuthenticationService.ProcessType.TOKEN;
  }

  /**
   * The caller uses this host to recognize the redirect that carries the code.
   */
  public String getRedirectHost() {
    return REDIRECT_HOST_STRING;
  }
}
