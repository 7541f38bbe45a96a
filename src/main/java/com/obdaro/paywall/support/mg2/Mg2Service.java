/*
 * Authenticates readers against the mg2 web service, checks their entitlement, and keeps the
 * signed-in user in a local store. A password login posts the credentials to the authenticate URL,
 * then checks the returned customer registration id against the authorize URL. An Auth0 login
 * skips the first step and checks the subject directly. Both paths end in the private
 * authorize(User), which stamps the time and saves the user as active. Construction re-verifies
 * any user already saved, and every method shares the same store, clock and HTTP client.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.Auth0AuthenticationService;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.obdaro.paywall.readerapp.ReaderAppPaywall;
import com.google.common.base.Optional;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.Clock;

/**
 * This constructs a paywall authorization service.  Preferred that an
 * {@link com.obdaro.paywall.AuthenticationService} is used when accessing
 * or integrating with this service.  The goal is to provide a minimal API
 * and to preserve best practices.
 * <p> To use this service pass configuration information into the
 * constructor.
 * </p>
 */
public class Mg2Service extends ReaderAppPaywall implements BasicAuthenticationService, Auth0AuthenticationService {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
    private final Clock clock;
    private final OkHttpClient network;
    private final ConfigData configData;
    private final UserStore userStore;
    private final boolean useAuth0;

    public Mg2Service(ConfigData configData, File storageDirectory, Clock clock, OkHttpClient network, boolean useAuth0, ReaderAppConfig readerAppConfig) {
        super(readerAppConfig);
        this.configData = configData;
        this.userStore = new Mg2UserStore(storageDirectory);
        this.clock = clock;
        this.network = network;
        this.useAuth0 = useAuth0;
        // Restores a user saved by an earlier session if the store still considers it valid for
        // the configured number of days, then asks the server again. If the entitlement is not
        // granted, or the check fails, the saved user is removed. This is a blocking network call
        // made during construction.
        final Optional<PaywallUser> activeUser = userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
        // The cast holds because Mg2UserStore reads stored users back as User.
        if (activeUser.isPresent() && !getUserAuthorization(((User) activeUser.get()).getId())) {
            logout();
        }
    }

    @Override
    public AuthenticationService.ProcessType getType() {
        // The flag comes from Mg2Config, where it is true only when the service name is
        // subscribeauth0.
        return useAuth0 ? ProcessType.AUTH0 : ProcessType.BASIC;
    }

    @Override
    public PaywallAuthorization authorizeSubject(final String subject) {
        // No password check is made here: the subject becomes the customer registration id of a
        // locally built result. For subject "abc" the token is "AUTH0_TOKEN_abc", and the
        // entitlement check is made for id "abc".
        User user = User.newBuilder().authToken("AUTH0_TOKEN_" + subject).result(true, subject).build();
        return authorize(user);
    }

    @Override
    public PaywallAuthorization authorize(final String userName, final String password) {
        PaywallAuthorization auth;

        try {
            // The token is made before the server is contacted but is attached to the user only
            // when authentication succeeds.
            final String rawToken = generateAuthToken(userName, password);
            final Optional<User> user = authenticateUser(userName, password);
            if (user.isPresent()) {
                user.get().setAuthToken(rawToken);
                auth = authorize(user.get());
            } else {
                // A non-200 reply, or a 200 reply without a Result, ends here as UNAUTHORIZED with
                // no user.
                auth = PaywallAuthData.newBuilder().message("AUTHENTICATION FAILED").userOptional(Optional.<PaywallUser>absent()).status(PaywallAuthorization.Status.UNAUTHORIZED).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as an IOException from the authenticate call, becomes an
            // UNAUTHORIZED result carrying its message instead of reaching the caller.
            auth = PaywallAuthData.newBuilder().message("Error: " + e.getMessage()).userOptional(Optional.<PaywallUser>absent()).status(PaywallAuthorization.Status.UNAUTHORIZED).build();
        }


        return auth;
    }

    private PaywallAuthorization authorize(User user) {
        PaywallAuthorization auth;

        // Entitlement is checked on every login, so a user who authenticates but lacks the
        // configured entitlement code is never stored.
        if (!getUserAuthorization(user.getId())) {
            auth = PaywallAuthData.newBuilder().message("USER UNAUTHORIZED").status(PaywallAuthorization.Status.UNAUTHORIZED).userOptional(Optional.<PaywallUser>absent()).build();
        } else {
            // Stamps the login time from the injected clock before saving, so the stored user
            // carries the moment it was authorized.
            user.authData = AuthData.createAuthAt(clock.millis());
            userStore.setActiveUser(user);
            auth = PaywallAuthData.newBuilder().message("OK").userOptional(Optional.<PaywallUser>of(user)).status(PaywallAuthorization.Status.AUTHORIZED).build();
        }

        return auth;
    }

    /**
     * Builds an opaque token from the user name and 32 random bytes; the password does not enter
     * it. For userName "ann" the text is "ann:" followed by 64 upper-case hex digits, and that
     * text is then Base64-encoded.
     */
    private String generateAuthToken(final String userName, final String password) {
        final byte[] nonce = new byte[32];
        TOKEN_RANDOM.nextBytes(nonce);
        return BaseEncoding.base64().encode((userName + ":" + BaseEncoding.base16().encode(nonce)).getBytes());
    }

    /**
     * Posts LoginName and Password as JSON and maps a 200 reply to a User. An IOException from the
     * call propagates to authorize(String, String).
     */
    private Optional<User> authenticateUser(final String userName, final String password) throws IOException {
        Optional<User> user;
        final JsonObject rawJson = new JsonObject();
        rawJson.addProperty("LoginName", userName);
        rawJson.addProperty("Password", password);

        final RequestBody body = RequestBody.create(JSON, rawJson.toString());

        // Every mg2 call carries this same set of headers taken from ConfigData;
        // getUserAuthorization builds an identical set.
        final Request request = new Request.Builder()
                .url(configData.getAuthenticateUrl())
                .header("Authorization", configData.getAuthToken())
                .header("X-SourceSystem", configData.getSourceSystem())
                .header("X-MediaGroupCode", configData.getMediaGroup())
                .header("X-ClientCode", configData.getClientCode())
                .header("X-PaperCode", configData.getPaperCode())
                .post(body)
                .build();
        final Response response = network.newCall(request).execute();

        final int responseCode = response.code();
        final Gson gson = Utils.gson();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            user = Optional.of(gson.fromJson(response.body().charStream(), User.class));

            // Gson leaves result null when the body has no Result field. Such a reply counts as a
            // failed login, which also keeps a later getId call from failing.
            if (user.get().getResult() == null) {
                user = Optional.absent();
            }
        } else {
            user = Optional.absent();
        }

        return user;
    }

    /**
     * Returns true only when the authorize endpoint answers 200 with Result.IsAuthorized set to
     * true. Any other status, a missing Result, or any exception yields false.
     */
    private boolean getUserAuthorization(final String customerRegistrationId) {
        boolean result = false;

        try {
            final JsonObject rawJson = new JsonObject();
            rawJson.addProperty("CustomerRegistrationId", customerRegistrationId);
            rawJson.addProperty("EntitlementCode", configData.getEntitlementCode());
            rawJson.addProperty("Device", "Android-User-Agent");

            final RequestBody body = RequestBody.create(JSON, rawJson.toString());

            final Request request = new Request.Builder()
                    .url(configData.getAuthorizeUrl())
                    .header("Authorization", configData.getAuthToken())
                    .header("X-SourceSystem", configData.getSourceSystem())
                    .header("X-MediaGroupCode", configData.getMediaGroup())
                    .header("X-ClientCode", configData.getClientCode())
                    .header("X-PaperCode", configData.getPaperCode())
                    .post(body)
                    .build();
            final Response response = network.newCall(request).execute();

            final int responseCode = response.code();
            final Gson gson = Utils.gson();
            final AuthResponse authResponse;

            if (responseCode == HttpURLConnection.HTTP_OK) {
                authResponse = gson.fromJson(response.body().charStream(), AuthResponse.class);
                // A body without Result makes getResult() return null; the resulting exception is
                // caught below, leaving result false.
                result = authResponse.getResult().getAuthorized();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        // Passes the store the same clock and login duration used at construction, so both places
        // apply the same expiry rule.
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout() {
        // Only clears the locally saved user; no server call is made.
        userStore.removeUser();
    }

    /**
     * Gson target for the authorize endpoint's JSON reply, mapping its Errors array and Result
     * object.
     */
    public class AuthResponse {

        @SerializedName("Errors")
        private List<AuthError> errors;

        @SerializedName("Result")
        private AuthResult result;

        public AuthResponse() {
        }

        public List<AuthError> getErrors() {
            return errors;
        }

        public AuthResult getResult() {
            return result;
        }
    }

    /**
     * Holds IsAuthorized; a Result that omits the field leaves this primitive false.
     */
    public class AuthResult {

        @SerializedName("IsAuthorized")
        private boolean authorized;

        public AuthResult() {
        }

        public boolean getAuthorized() {
            return authorized;
        }
    }


    /**
     * One entry of the reply's Errors array, with its code and message.
     */
    public class AuthError {
        @SerializedName("Code")
        private String code;
        @SerializedName("Message")
        private String message;


        public AuthError() {
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Saves and loads users as JSON of the concrete User class, so a user read back from disk is a
     * User, which the constructor's cast depends on.
     */
    private static class Mg2UserStore extends UserStore {

        public Mg2UserStore(File storageDirectory) {
            super(storageDirectory);
        }

        @Override
        public String converUserToJson(PaywallUser user) {
            return Utils.gson().toJson(user, User.class);
        }

        @Override
        public PaywallUser converUserFromJson(String json) {
            return Utils.gson().fromJson(json, User.class);
        }
    }
}
