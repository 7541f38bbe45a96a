/*
 * Routes every open of the app by reading back the extras that newQuitIntent and IntentBuilder
 * write, all under keys prefixed with TAG. onCreate checks them in a fixed order: a quit request,
 * then an app-id reset or unfinished loading (which both detour through AppLoadingActivity with a
 * copy of the intent), then push bookkeeping in the shared preferences. It then builds the
 * navigation stack for the pushed content and decides whether to place only its top screen over
 * the running task or to launch the whole stack. The activity finishes on every path, so it never
 * stays in the back stack.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.application.CrossSubscribableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.content.data.PushType;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.obdaro.android.mln.push.MLNPushNotification;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.mlndata.content.impl.ClickAction;
import com.obdaro.mlndata.content.uri.MlnUri;

import org.threeten.bp.Instant;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry: the launcher and every push notification open it. Until the app is loaded it
 * sends itself through loading (which opens it again when done); then it opens the home screen and,
 * for a push, the screens of the pushed content above it, and finishes.
 */
public class RouterActivity extends AppCompatActivity {

    private static final String TAG = "RouterActivity";
    /**
     * Each key is TAG plus a suffix, so the writes in IntentBuilder and newQuitIntent match the
     * reads in onCreate only while both use these constants; renaming TAG changes every key at
     * once.
     */
    private static final String EXTRA_QUIT = TAG + ".EXTRA_QUIT";
    private static final String EXTRA_URI = TAG + ".EXTRA_URI";
    private static final String EXTRA_TITLE = TAG + ".EXTRA_TITLE";
    private static final String EXTRA_AUDIENCE = TAG + ".EXTRA_AUDIENCE";
    private static final String EXTRA_PUSH_TYPE = TAG + ".EXTRA_PUSH_TYPE";
    private static final String EXTRA_CROSS_SUBSCRIBE_ID = TAG + ".EXTRA_CROSS_SUBSCRIBE_ID";
    private static final String EXTRA_CLICK_ACTION = TAG + ".EXTRA_CLICK_ACTION";
    private static final String EXTRA_LAUNCH_REASON = TAG + ".EXTRA_LAUNCH_REASON";
    private static final String EXTRA_CREATED_AT = TAG + ".EXTRA_CREATED_AT";
    private static final String EXTRA_RESET_APP_ID = TAG + ".EXTRA_RESET_APP_ID";
    private static final String EXTRA_GROUP_PUSH = TAG + ".EXTRA_GROUP_PUSH";
    private static final String EXTRA_RESUME_APP = TAG + ".EXTRA_RESUME_APP";

    /** Leaves the app: the router finishes at once and, with it, the task. */
    public static Intent newQuitIntent(Context context) {
        // NEW_TASK with CLEAR_TASK removes every activity of the task before this one starts;
        // onCreate then sees EXTRA_QUIT and finishes, which leaves the task empty.
        return new Intent(context, RouterActivity.class)
                .putExtra(EXTRA_QUIT, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** The push that opened the app, or null when the launcher did. */
    public static String getLaunchReason(Intent intent) {
        // Null-safe on the intent; for a push this is the uri@millis string from
        // IntentBuilder.setPushId, and for a launcher open the extra is absent, so the result is
        // null.
        return intent == null ? null : intent.getStringExtra(EXTRA_LAUNCH_REASON);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Checked first, so a quit never triggers loading, preference writes or navigation.
        if (intent.getBooleanExtra(EXTRA_QUIT, false)) {
            finish();
            return;
        }
        final MobileLocalNews app = MobileLocalNews.getInstance(this);
        // A reset is needed only when the push asks for one and the current id differs from the
        // build's SERVICE_ID; a matching id leaves the loaded app alone.
        final boolean resetAppId = intent.getBooleanExtra(EXTRA_RESET_APP_ID, false)
                && !BuildConfig.SERVICE_ID.equals(MobileLocalNews.getAppId());
        if (resetAppId) {
            app.setAppId(BuildConfig.SERVICE_ID);
        }
        // A new app id makes the loaded data stale, so a reset forces loading even when loading
        // had already completed; the copied intent carries every push extra through loading.
        if (resetAppId || !MobileLocalNews.isLoadingComplete()) {
            startActivity(AppLoadingActivity.newIntent(this, new Intent(intent)));
            finish();
            return;
        }

        // All three are null for a launcher open, and pushType alone decides whether the
        // unread-push bookkeeping below runs.
        final MlnUri uri = (MlnUri) intent.getSerializableExtra(EXTRA_URI);
        final ClickAction clickAction = (ClickAction) intent.getSerializableExtra(EXTRA_CLICK_ACTION);
        final PushType pushType = (PushType) intent.getSerializableExtra(EXTRA_PUSH_TYPE);
        if (pushType != null) {
            final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
            // The time comes from the app's clock rather than the system clock directly.
            Persistence.setLastPushOpened(prefs, MobileLocalNews.getClock().instant());
            // the group summary stands for every unread push of its type, a single push for its own title
            if (intent.getBooleanExtra(EXTRA_GROUP_PUSH, false)) {
                Persistence.clearUnreadPushTitles(prefs, pushType);
                MLNPushNotification.clearSummary(this, pushType);
            } else {
                Persistence.removeUnreadPushTitle(prefs, pushType, intent.getStringExtra(EXTRA_TITLE));
            }
        }

        // The last intent is the screen the user lands on, so indexing it assumes navStack returns
        // at least one intent; the cross-subscribe id and launch reason are put only on that top
        // screen.
        final List<Intent> stack = new ArrayList<>(MlnUriIntents.navStack(this, clickAction, uri));
        final Intent top = stack.get(stack.size() - 1);
        final String crossSubscribeId = intent.getStringExtra(EXTRA_CROSS_SUBSCRIBE_ID);
        if (crossSubscribeId != null) {
            top.putExtra(CrossSubscribableActivity.EXTRA_CROSS_SUBSCRIBE_ID, crossSubscribeId);
        }
        // the session reads why the app opened from the first screen it sees created
        top.putExtra(EXTRA_LAUNCH_REASON, getLaunchReason(intent));
        MLNSession.recordNextLaunchReason();

        // EXTRA_RESUME_APP defaults to true, so only a push built with resumeApp(false) forces a
        // fresh stack. A launcher open has no uri and always launches the full stack, as does any
        // open where the router is the task's root because nothing of the app is running below it.
        if (uri != null && intent.getBooleanExtra(EXTRA_RESUME_APP, true) && !isTaskRoot()) {
            // the app is running below: the pushed content opens on top of it
            startActivity(top);
        } else {
            MlnUriIntents.launchIntents(this, stack);
        }
        // Reached on both branches, so the router never remains between the launched screens.
        finish();
    }

    /**
     * Builds the intent that a push notification opens.
     */
    public static class IntentBuilder {
        /**
         * A template with no component; createIntent copies it, so further setter calls do not
         * alter intents that have already been created.
         */
        private final Intent intent = new Intent();

        public IntentBuilder(Instant createdAt) {
            // Stored as epoch milliseconds, so the extra is a long.
            intent.putExtra(EXTRA_CREATED_AT, createdAt.toEpochMilli());
        }

        public IntentBuilder setUri(MlnUri uri, String title, @Nullable String audience, PushType type,
                                    @Nullable String crossSubscribeId, @Nullable ClickAction clickAction) {
            intent.putExtra(EXTRA_URI, uri)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_AUDIENCE, audience)
                    .putExtra(EXTRA_PUSH_TYPE, type)
                    .putExtra(EXTRA_CROSS_SUBSCRIBE_ID, crossSubscribeId)
                    .putExtra(EXTRA_CLICK_ACTION, clickAction);
            return this;
        }

        /** The push id that the session records as the reason the app opened. */
        public IntentBuilder setPushId(MlnUri uri, long epochMillis) {
            // The reason is the uri's string form, "@", then the millis; for example, a uri
            // printing as U with epochMillis 1000 gives "U@1000".
            intent.putExtra(EXTRA_LAUNCH_REASON, uri + "@" + epochMillis);
            return this;
        }

        /** Whether the push takes the app back to its own app id (tester builds switch ids). */
        public IntentBuilder resetAppId(boolean reset) {
            intent.putExtra(EXTRA_RESET_APP_ID, reset);
            return this;
        }

        public IntentBuilder setOpenFromGroupPush(boolean fromGroup) {
            intent.putExtra(EXTRA_GROUP_PUSH, fromGroup);
            return this;
        }

        /** Whether the pushed content may open on top of the running app, rather than in a new stack. */
        public IntentBuilder resumeApp(boolean resume) {
            intent.putExtra(EXTRA_RESUME_APP, resume);
            return this;
        }

        public Intent createIntent(Context context) {
            // The copy gets the component set here; NEW_TASK lets it start from a context that is
            // not an activity, as a notification's is.
            return new Intent(intent).setClass(context, RouterActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
