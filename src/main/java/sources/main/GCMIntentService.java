package sources.main;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import sources.main.global.Predefine;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;
import sources.main.utility.ThreadUtils;
import sources.main.utils.net.NetUtil;

/**
 * Push messages. register() tells the server about this device; a push message delivered to the
 * service as an Intent (extras "title", "message", "target") becomes a notification.
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super(TAG);
    }

    /**
     * Registers the device id stored in SFPF "deviceIdKey" with the server
     * (Predefine.push_switch_url), with the app language. Does nothing while no id is stored.
     */
    public static void register(Context context) {
        final String deviceId = SFConfigure.getDeviceId(context);
        if (StringUtils.isEmpty(deviceId)) {
            Log.i(TAG, "no push device id yet");
            return;
        }
        final String url = Predefine.sb_API + Predefine.push_switch_url
                + "&DeviceID=" + Uri.encode(deviceId)
                + "&ln=" + Uri.encode(SFConfigure.getUrlLangKey());
        ThreadUtils.execute(() -> {
            try {
                NetUtil.getInstance().syncPostForm(url);
            } catch (Exception e) {
                Log.w(TAG, "device registration failed", e);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("message") == null) {
            return;
        }
        SFHelper.setRedPointState(this, "show");
        SFApplication.sendNotification(intent.getStringExtra("title"), intent.getStringExtra("message"),
                intent.getStringExtra("target"));
    }
}
