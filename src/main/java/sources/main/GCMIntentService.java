package sources.main;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

import sources.main.global.Predefine;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;
import sources.main.utility.ThreadUtils;
import sources.main.utils.net.NetUtil;

/**
 * Push messages. register() gets the registration id from the push provider and registers the
 * device with the server; a push message delivered to the service as an Intent (extras "title",
 * "message", "target") becomes a notification.
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super(TAG);
    }

    /**
     * On a worker thread: gets the registration id for Predefine.gcmSenderId, registers it with
     * the server (Predefine.push_switch_url) in the app language and stores the DeviceID the server
     * answers in SFPF "deviceIdKey".
     */
    public static void register(Context context) {
        // Only the application context is captured, so the background task keeps no Activity
        // alive.
        final Context app = context.getApplicationContext();
        // Read on the calling thread, before the work moves to the worker.
        final String ln = SFConfigure.getUrlLangKey();
        ThreadUtils.execute(() -> {
            try {
                // Blocking call, which is why the whole registration runs on ThreadUtils.execute.
                String token = GoogleCloudMessaging.getInstance(app).register(Predefine.gcmSenderId);
                String url = Predefine.sb_API + Predefine.push_switch_url
                        + "&Token=" + Uri.encode(token) + "&ln=" + Uri.encode(ln);
                JSONObject reply = new JSONObject(NetUtil.getInstance().syncPostForm(url));
                // Expects {"Data":[{"DeviceID":...}]}; any other shape throws JSONException, and
                // nothing is stored.
                String deviceId = reply.getJSONArray("Data").getJSONObject(0).getString("DeviceID");
                app.getSharedPreferences("SFPF", Context.MODE_PRIVATE).edit()
                        .putString(Predefine.deviceIdKey, deviceId).apply();
            } catch (Exception e) {
                // Every failure ends here and is only logged; no retry is made, and an earlier
                // stored DeviceID is kept.
                Log.w(TAG, "device registration failed", e);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A push without a "message" extra is dropped and sets no red point.
        if (intent == null || intent.getStringExtra("message") == null) {
            return;
        }
        // The red point is set before the notification, so it is already stored when the user
        // opens the app from it.
        SFHelper.setRedPointState(this, "show");
        SFApplication.sendNotification(intent.getStringExtra("title"), intent.getStringExtra("message"),
                intent.getStringExtra("target"));
    }
}
