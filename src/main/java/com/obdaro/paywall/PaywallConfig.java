/*
 * Serves as the base for per-service paywall settings read from JSON. Each subtype supplies
 * createAuthService to build the AuthenticationService for its service. The nested Adapter,
 * registered through adapt, first reads only the service and enabled keys into ConfigName. It then
 * deserializes the same JSON again as the concrete subtype chosen by the service string. Disabled
 * or unrecognized entries come back as null, so a list parsed with LIST_TYPE can contain nulls
 * that callers must skip.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.support.iservices.IServicesConfig;
import com.obdaro.paywall.support.mg2.Mg2Config;
import com.obdaro.paywall.support.mpp.MPPConfig;
import com.obdaro.paywall.support.pp.PressPlusConfig;
import com.obdaro.paywall.support.recurly.RecurlyConfig;
import com.obdaro.paywall.support.syncronex.SyncronexConfig;
import com.obdaro.paywall.support.tncms.TownNewsConfig;
import com.obdaro.paywall.support.vx.PianoVxConfig;
import com.google.common.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

@SuppressWarnings("Convert2Diamond")
public abstract class PaywallConfig {
    /**
     * The anonymous TypeToken subclass captures the generic List<PaywallConfig> type, so Gson can
     * build a list whose elements each pass through Adapter.
     */
    public static final Type LIST_TYPE = new TypeToken<List<PaywallConfig>>() {
    }.getType();
    protected boolean enabled;
    protected String service;
    protected MeterPolicy policy;

    public static GsonBuilder adapt(GsonBuilder gb) {
        // Gson matches a registered type adapter against the exact declared type. The
        // context.deserialize calls for concrete subclasses therefore bypass Adapter and do not
        // recurse into it.
        return gb.registerTypeAdapter(PaywallConfig.class, new Adapter());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getService() {
        return service;
    }

    public MeterPolicy getPolicy() {
        return policy;
    }

    public abstract AuthenticationService createAuthService(File serviceStorage,
                                                            Clock clock,
                                                            OkHttpClient client);

    /**
     * Only these two keys are read here; Gson ignores every other key in the entry because
     * ConfigName has no fields for them.
     */
    private static class ConfigName {
        public String service;
        public boolean enabled;
    }

    public static class Adapter implements JsonDeserializer<PaywallConfig> {

        @Override
        public PaywallConfig deserialize(JsonElement json,
                                         Type typeOfT,
                                         JsonDeserializationContext context)
                throws JsonParseException {
            ConfigName configName = context.deserialize(json, ConfigName.class);
            // A missing "enabled" key leaves the primitive false, so the entry is dropped as
            // disabled before the service name is examined.
            if (!configName.enabled) {
                return null;
            }
            // If "enabled" is true but "service" is absent, configName.service is null, and
            // switching on a null String throws NullPointerException.
            switch (configName.service) {
                // Both names fall through to the same Mg2Config subtype.
                case "subscribeauth0":
                case "mg2":
                    return context.deserialize(json, Mg2Config.class);
                case "townnews":
                    return context.deserialize(json, TownNewsConfig.class);
                case "pianovx":
                    return context.deserialize(json, PianoVxConfig.class);
                case "iservices":
                    return context.deserialize(json, IServicesConfig.class);
                case "mpp":
                    return context.deserialize(json, MPPConfig.class);
                case "syncronex":
                    return context.deserialize(json, SyncronexConfig.class);
                case "pressplus":
                    return context.deserialize(json, PressPlusConfig.class);
                case "recurly":
                    return context.deserialize(json, RecurlyConfig.class);
                // An unknown service name is treated exactly like a disabled entry and yields
                // null.
                default:
                    return null;
            }
        }
    }
}
