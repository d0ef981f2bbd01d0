// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served by any
// registry; Google's push service is not rebuilt here). register() hands out the app's registration id
// (the same one for the same app and sender, as the service does). The provider side, deliver(), is what
// a push server calls: it hands the message to the app the way the platform does, as an intent
// (com.google.android.c2dm.intent.RECEIVE, the message data as extras, "from" the sender) started on the
// app's <package>.GCMIntentService.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final Map<String, String> ids = new HashMap<>();
    private static final Map<String, Context> apps = new HashMap<>();
    private static final Map<String, String> senders = new HashMap<>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The registration id of this app for these senders; blocking, like the service call. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String sender = String.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            String key = context.getPackageName() + "|" + sender;
            String id = ids.get(key);
            if (id == null) {
                // The id is made here without any network call. The real register asks Google's
                // service and can throw IOException when that service cannot be reached.
                id = "APA91" + UUID.randomUUID().toString().replace("-", "");
                ids.put(key, id);
            }
            apps.put(id, context);
            senders.put(id, sender);
            return id;
        }
    }

    /** Delivers a message to the app holding this registration id; false when no app holds it. */
    public static boolean deliver(String registrationId, Map<String, String> data) {
        Context app;
        String sender;
        synchronized (GoogleCloudMessaging.class) {
            app = apps.get(registrationId);
            sender = senders.get(registrationId);
        }
        if (app == null) {
            return false;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setClassName(app.getPackageName(), app.getPackageName() + ".GCMIntentService");
        intent.putExtra("from", sender);
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        app.startService(intent);
        return true;
    }
}
