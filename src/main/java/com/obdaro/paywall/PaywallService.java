/*
 * Builds and runs a paywall. parse turns a JSON config list into a service that pairs an
 * authentication service with a meter, restored from or created in a per-service JSON file. When
 * no usable config exists, parse returns a disabled service that lets everything through.
 * requestItemAccess admits authorized users, and everyone when the paywall is disabled, without
 * touching the meter; otherwise it asks the meter and maps the answer to a result. After each
 * request the meter is written back on one background thread. pendingCallable ensures that only
 * the latest scheduled write actually runs.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.internal.AlwaysAllowAuthenticationService;
import com.obdaro.paywall.internal.Utils;
import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.meter.MeterResponse;
import com.obdaro.paywall.meter.PaywallMeter;
import com.obdaro.paywall.support.debug.DebugPaywall;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.io.FileUtils;
import org.threeten.bp.Clock;

import static com.google.common.base.Preconditions.checkNotNull;

@SuppressWarnings("UnstableApiUsage")
public class PaywallService implements Paywall {
    /**
     * Delay in milliseconds before a deferred write. A newer request inside this window supersedes
     * the earlier pending write.
     */
    private static final int WRITE_DELAY = 500;
    /**
     * This Gson instance has Adapter registered, so each array entry becomes a concrete config
     * subclass or null.
     */
    private static final Gson GSON = PaywallConfig.adapt(new GsonBuilder()).create();
    /**
     * With a single thread, writes run one at a time in the order they were queued and never
     * overlap.
     */
    private final ScheduledExecutorService executorService =
            Executors.newSingleThreadScheduledExecutor();
    private final Clock clock;
    private boolean enabled;
    private AuthenticationService authenticationService;
    private PaywallMeter meter;
    private File meterStorage;

    private File userStorage;
    /**
     * Holds the most recently scheduled WriteCallable. Any older callable sees a different
     * reference when it runs and skips its write.
     */
    private Callable<Void> pendingCallable;

    private PaywallService(Clock clock) {this.clock = clock;}

    public static PaywallService parse(String configs,
                                       File storageDirectory,
                                       OkHttpClient client) {
        return parse(configs, storageDirectory, Clock.systemDefaultZone(), client);
    }

    public static PaywallService parse(String configString,
                                       File storageDirectory,
                                       Clock clock,
                                       OkHttpClient client) {
        checkNotNull(clock);
        checkNotNull(client);
        checkNotNull(storageDirectory);
        // A null or empty string skips JSON parsing entirely and yields a disabled service.
        if (Strings.isNullOrEmpty(configString)) {
            return createDisabledService(storageDirectory);
        }
        List<PaywallConfig> configs = GSON.fromJson(configString, PaywallConfig.LIST_TYPE);

        // Adapter returns null for disabled or unknown entries, so this picks the first usable
        // config and ignores the rest. For
        // [{"service":"x","enabled":true},{"service":"mg2","enabled":true}], the first entry
        // becomes null and mg2 is chosen. An empty list gives absent, which leads to the disabled
        // service.
        Optional<PaywallConfig> found =
                FluentIterable.from(configs).firstMatch(Objects::nonNull);
        if (found.isPresent() && found.get().isEnabled()) {
            PaywallConfig config = found.get();
            PaywallService paywallService = new PaywallService(clock);
            paywallService.enabled = true;
            // File names are prefixed with the service name, for example "mg2-meter.json" and
            // "mg2-user.json".
            paywallService.meterStorage = new File(storageDirectory, config.getService() + "-meter.json");
            paywallService.userStorage = new File(storageDirectory, config.getService() + "-user.json");
            AuthenticationService service = config.createAuthService(paywallService.userStorage,
                                                                     clock, client);
            paywallService.authenticationService = service;
            paywallService.meter = paywallService.getMeter(config.getPolicy(),
                                                           paywallService.meterStorage);
            // An immediate write persists the freshly restored or newly created meter state.
            paywallService.scheduleWriteToStorage(true);

            return paywallService;
        } else {
            return createDisabledService(storageDirectory);
        }
    }

    /**
     * Ignores any configuration and uses the system clock, the unlimited meter policy and an
     * authentication service named AlwaysAllowAuthenticationService.
     */
    public static PaywallService createDisabledService(File storageDirectory) {
        Clock clock = Clock.systemDefaultZone();
        PaywallService paywallService = new PaywallService(clock);
        paywallService.enabled = false;
        paywallService.authenticationService = new AlwaysAllowAuthenticationService();
        paywallService.meterStorage = new File(storageDirectory, "unlimited-meter.json");
        paywallService.userStorage = new File(storageDirectory, "unlimited-meter.json");
        paywallService.meter =
                paywallService.getMeter(MeterPolicy.UNLIMITED_POLICY, paywallService.meterStorage);
        paywallService.scheduleWriteToStorage(true);
        return paywallService;
    }
    @SuppressWarnings("unused")
    public static PaywallService createDebugService(File storageDirectory) {

        // Debug setup: a meter allowing 3 articles per 1-day period, reset on every creation and
        // then written immediately. The enabled flag is left at its default of false.
        Clock clock = Clock.systemDefaultZone();
        PaywallService paywallService = new PaywallService(clock);
        paywallService.meterStorage = new File(storageDirectory, "unlimited-meter.json");
        paywallService.userStorage = new File(storageDirectory, "unlimited-user.json");
        int meterArticleCount = 3;
        long meterTime = 1;
        paywallService.meter =
                paywallService.getMeter(MeterPolicy.newBuilder()
                                                .meterArticleCount(meterArticleCount)
                                                .meterPeriodInDays(meterTime)
                                                .build(), paywallService.meterStorage);
        // debug. a way to quickly clear
        paywallService.meter.resetMeter();
        paywallService.authenticationService = new DebugPaywall(clock);
        paywallService.scheduleWriteToStorage(true);
        return paywallService;
    }

    /**
     * Despite its name, storageDirectory is the meter file itself. If that file exists and is
     * readable and writable, its contents are restored. If the file is unusable or restoring
     * yields null, the existing file is deleted, parent directories are created, and a new empty
     * file is made alongside a fresh meter. Any IOException is logged and leaves store null, which
     * then ends in IllegalArgumentException.
     */
    private PaywallMeter getMeter(MeterPolicy defaultPolicy, File storageDirectory) {
        checkNotNull(defaultPolicy);
        checkNotNull(storageDirectory);
        boolean exists = storageDirectory.exists();
        boolean canUse = exists && storageDirectory.canRead() && storageDirectory.canWrite();
        PaywallMeter store = null;
        try {
            if (canUse) {
                store = restoreMeterStore(storageDirectory);
            }
            // Gson returns null for an empty file, so an empty meter file lands here and is
            // recreated.
            if (store == null) {
                if (exists) {
                    // forceDelete throws IOException if the file cannot be removed, which the
                    // catch below handles.
                    FileUtils.forceDelete(storageDirectory);
                }
                Utils.gson();
                if (!storageDirectory.getParentFile().exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    storageDirectory.getParentFile().mkdirs();
                }
                //noinspection ResultOfMethodCallIgnored
                storageDirectory.createNewFile();
                store = new PaywallMeter(defaultPolicy, clock);
            }
        } catch (IOException ioException) {
            System.err.println("Cannot remove existing meter policy storage file.");
            ioException.printStackTrace();
        }
        if (store == null) {
            throw new IllegalArgumentException("Cannot create or open meter at path: " + storageDirectory.getAbsolutePath());
        }
        // A restored meter keeps its persisted state, but its policy is always replaced with the
        // one passed in.
        store.setPolicy(defaultPolicy);
        return store;
    }

    private PaywallMeter restoreMeterStore(File storageDirectory) throws FileNotFoundException {
        PaywallMeter store;
        Gson gson = Utils.gson();
        // FileNotFoundException is an IOException, so in getMeter it reaches the same catch block
        // and results in IllegalArgumentException.
        FileReader reader = new FileReader(storageDirectory);
        store = gson.fromJson(reader, PaywallMeter.class);
        if (store != null) {
            // The deserialized meter is attached to this service's clock before it is used.
            store.attachToClock(clock);
        }
        return store;
    }

    @Override
    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    long getLastWriteTime() {
        return meter.getLastWriteTimeSeconds();
    }

    private void scheduleWriteToStorage() {
        scheduleWriteToStorage(false);
    }

    private void scheduleWriteToStorage(boolean immediate) {
        // Replacing the reference invalidates any earlier scheduled callable. For example,
        // requests at 0 ms and 200 ms schedule writes for 500 ms and 700 ms. The one at 500 ms
        // finds it is no longer pending and skips, so only the 700 ms write runs.
        pendingCallable = new WriteCallable(this);
        if (immediate) {
            executorService.submit(pendingCallable);
        } else {
            executorService.schedule(pendingCallable, WRITE_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public PaywallStatus getStatus() {
        Optional<PaywallUser> authorizedUser = getActiveUser();
        return PaywallStatus.newBuilder()
                .paywallEnabled(enabled)
                .meterStatus(meter.getStatus())
                .userAuthorized(authorizedUser.isPresent())
                .user(authorizedUser)
                .build();
    }

    @Override
    public Optional<PaywallUser> getActiveUser() {
        return authenticationService.getAuthorizedUser();
    }

    @Override
    public boolean isActiveUserAuthorized() {
        return authenticationService.getAuthorizedUser().isPresent();
    }

    /**
     * @return the response telling whether the service lets the item in.
     */
    @Override
    public PaywallResponse requestItemAccess(String itemId) {
        PaywallResponse.Builder builder = PaywallResponse.newBuilder();
        Optional<PaywallUser> authorizedUser = authenticationService.getAuthorizedUser();
        // This queries the authentication service a second time rather than reusing
        // authorizedUser.
        boolean userIsAuthorized = isActiveUserAuthorized();
        builder.user(authorizedUser);
        builder.paywallEnabled(enabled);
        // On this path the meter is only read, so no metered item is used up.
        if (!enabled || userIsAuthorized) {
            // If the paywall is disabled or the user is a subscriber, allow item.
            builder.meterStatus(meter.getStatus());
            builder.requestResult(PaywallResponse.Result.ALLOWED);
        } else {
            MeterResponse response = meter.requestItemAccess(itemId);
            // The mapping works as follows: allowed with a decrement gives ALLOWED_BY_METER,
            // allowed without a decrement gives ALLOWED, and not allowed gives DENIED_BY_METER.
            builder.requestResult(response.isAllowed() ?
                                          (response.wasDecremented() ?
                                                  PaywallResponse.Result.ALLOWED_BY_METER :
                                                  PaywallResponse.Result.ALLOWED) :
                                          PaywallResponse.Result.DENIED_BY_METER);
            builder.meterStatus(response.getStatus());
        }
        // A deferred write is scheduled after every request, including those that never consulted
        // the meter.
        scheduleWriteToStorage();
        return builder.build();
    }

    @Override
    public void logout() {
        authenticationService.logout();
    }

    @Override
    public Optional<MeterPolicy> getMeterPolicy() {
        // The null check covers a service whose meter was never assigned.
        return (meter == null) ?
                Optional.absent() :
                Optional.of(meter.getPolicy());
    }

    private static class WriteCallable implements Callable<Void> {
        private final PaywallService paywallService;

        private WriteCallable(PaywallService paywallService) {
            this.paywallService = checkNotNull(paywallService);
        }

        @Override
        public Void call() throws Exception {
            try {
                // Identity comparison: only the callable stored last performs the write, and
                // earlier ones return without doing anything.
                if (paywallService.pendingCallable == this) {
                    writeMeterToStorage();
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so a failed write returns null like a
                // skipped one and leaves the executor free for later writes.
                e.printStackTrace();
            }
            return null;
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        private void writeMeterToStorage() throws IOException {
            File storageDirectory = paywallService.meterStorage;
            if (!storageDirectory.exists() || !storageDirectory.canWrite()) {
                storageDirectory.createNewFile();
            }
            Gson gson = Utils.gson();
            FileWriter fileWriter = new FileWriter(storageDirectory);
            // The whole meter object is serialized with the shared Utils Gson instance,
            // overwriting the file's previous contents.
            gson.toJson(paywallService.meter, fileWriter);
            fileWriter.flush();
            fileWriter.close();
        }
    }
}
