/*
 * Defers push setup until subscription. When the device and the app both support push and a push
 * token exists, it passes the current push-enabled value back through setPushEnabled. It then
 * re-subscribes every channel marked subscribed, removes tracked weather channels whose
 * unregistration was deferred, and clears that deferred list. Otherwise it only reports that
 * registration was skipped. Either way it emits one LoadingResult with no applier. The channel
 * managers come from the application-wide push module, not from the constructor arguments.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.SettingRetriever;
import com.google.common.base.Optional;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func0;

import timber.log.Timber;

public class PushRegistoryLoader implements Func0<Observable<LoadingResult>> {

    public static final String TAG = PushRegistoryLoader.class.getSimpleName();

    private final WeakReference<Context> wAppContext;
    private final SharedPreferences prefs;
    private final SettingRetriever settings;

    public static Observable<LoadingResult> create(Context context,
                                                   SharedPreferences prefs,
                                                   SettingRetriever settings){
        // Observable.defer runs call() on each subscription, so no push work happens when create
        // is called. The application context is stored instead of the caller's context.
        return Observable.defer(new PushRegistoryLoader(context.getApplicationContext(), prefs, settings));
    }

    private PushRegistoryLoader(Context context, SharedPreferences prefs, SettingRetriever settings){
        wAppContext = new WeakReference<>(context);
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override
    public Observable<LoadingResult> call() {

        // Timing is read inside call, so the reported duration starts at subscription.
        final long startMs = AppLoadingActivity.getElapsedMs();

        Timber.d("Starting push registry loading at %s", startMs);

        PushModule push = MobileLocalNews.getPushModule();

        ChannelManager<TopicChannel> topicManager = push.getPushManager().topicManager;
        ChannelManager.Mutable<WeatherContentChannel> weatherManager = push.getPushManager().weatherManager;

        Optional<String> oToken = push.getFcmPushToken();
        LoadingResult result;
        // All three conditions must hold. A missing token alone sends the flow to the skip branch
        // even when push is supported.
        if(push.doesDeviceSupportPush() && push.doesAppSupportPush() && oToken.isPresent()) {

            final String token = oToken.get();
            // The flag is read and written back unchanged, so this does not switch push on or off.
            push.getPushManager().setPushEnabled(push.getPushManager().isPushEnabled());
            registerChannels(topicManager, weatherManager);
            cleanupDeferredChannelRemoval(weatherManager, token, Persistence.getDeferredUnregisterRequests(prefs));
            // Clearing follows the cleanup pass, so stored names are processed once. If cleanup
            // throws, the clear is not reached and the requests remain for the next run.
            Persistence.clearDeferredUnregisterRequests(prefs);
            result = new LoadingResult(TAG + " started background push registration", startMs);
        } else {
            result = new LoadingResult(TAG + " skipping push registration", startMs);
        }
        return Observable.just(result);
    }


    private void registerChannels(ChannelManager<TopicChannel> topicManager,
                                  ChannelManager<WeatherContentChannel> weatherManager) {

        //Subscribe to currently set channels
        for (ChannelManager.UserSubscription<WeatherContentChannel> subscription : weatherManager.getAllSubscriptions()) {
            // Only entries flagged as subscribed get setSubscribed(true). Unsubscribed entries are
            // left as they are, not explicitly turned off.
            if (subscription.isSubscribed) {
                Timber.i("%s: Subscribing to weather channel:%s", TAG, subscription.channel.getId());
                weatherManager.setSubscribed(subscription.channel.getId(), true);
            }
        }
        // Topic channels are handled after weather channels, with the same rule and the channel
        // name added to the log.
        for(ChannelManager.UserSubscription<TopicChannel> subscription : topicManager.getAllSubscriptions()){
            if(subscription.isSubscribed) {
                Timber.i("%s: Subscribing to topic channel:%s:(%s)", TAG, subscription.channel.getId(), subscription.channel.getName());
                topicManager.setSubscribed(subscription.channel.getId(), true);
            }
        }
    }

    private void cleanupDeferredChannelRemoval(ChannelManager.Mutable<WeatherContentChannel> weatherManager,
                                               String token,
                                               Iterable<String> deferredChannels){
        for(String oldChannel : deferredChannels){
            // Names the weather manager is not tracking are skipped, so stale deferred entries
            // cause no removal call.
            if(weatherManager.isTrackingChannel(oldChannel)){
                Timber.i("%s: Removing channel:%s on deferral", TAG, oldChannel);
                weatherManager.removeChannel(oldChannel);
            }
        }

    }
}
