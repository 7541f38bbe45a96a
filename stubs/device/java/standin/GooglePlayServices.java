/*
 * Stand-in for the device's Google Play services app (package com.google.android.gms), which a phone
 * has and Robolectric's sandbox lacks. install() puts the package on the device and answers the
 * requests that the Firebase instance-id library sends to its registration service (bound with the
 * action com.google.android.c2dm.intent.REGISTER, messages with a "data" bundle, answered with a
 * "data" bundle): each app instance (its "appid") is issued one registration token, as Play services
 * hands out after asking Google's servers for one. Which tokens it issued can be read.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class GooglePlayServices {

    public static final String PACKAGE = "com.google.android.gms";

    /** App instance id to the token issued to it. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private GooglePlayServices() {
    }

    public static GooglePlayServices install(Application app) {
        GooglePlayServices services = new GooglePlayServices();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.setLongVersionCode(240_000_000);
        info.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Messenger registration = new Messenger(new Handler(Looper.getMainLooper(), services::answer));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
                new ComponentName(PACKAGE, GooglePlayServices.class.getName()), registration.getBinder());
        return services;
    }

    /** The tokens issued so far. */
    public Iterable<String> issuedTokens() {
        return tokens.values();
    }

    private boolean answer(Message request) {
        Bundle asked = request.getData().getBundle("data");
        Bundle result = new Bundle();
        result.putString("registration_id",
                tokens.computeIfAbsent(asked.getString("appid"), id -> "standin-" + UUID.randomUUID()));
        Bundle data = new Bundle();
        data.putBundle("data", result);
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
