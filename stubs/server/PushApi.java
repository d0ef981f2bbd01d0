// Part of the stand-in API server (see ApiServer): push devices, push message categories and their
// subscriptions, and the push messages a device can list (PushDevice, PushCategory, PushMessage).
package server;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.ApiServer.*;

class PushApi {
    /** A registered device: its push token, language, subscribed push category keys and event category IDs. */
    static class Device {
        String id, token, ln;
        final Set<String> keys = new HashSet<>();
        final Set<String> eventCategories = new LinkedHashSet<>();
    }

    final Map<String, Device> devices = new HashMap<>();
    private final List<JsonObject> categories, messages;

    PushApi(ApiServer s) {
        JsonObject d = s.load("push.json");
        categories = rows(d, "categories");
        messages = rows(d, "messages");

        // Token (or DeviceToken) and ln; the same token gets the same DeviceID back. New devices get every push category.
        s.on("PushDevice/Register", r -> {
            String token = r.has("Token") ? r.get("Token") : r.need("DeviceToken");
            String ln = r.ln();
            Device dev = null;
            for (Device x : devices.values()) if (x.token.equals(token)) dev = x;
            if (dev == null) {
                dev = new Device();
                dev.id = "D" + (1000 + devices.size() + 1);
                dev.token = token;
                for (JsonObject c : categories) dev.keys.add(str(c, "Key"));
                devices.put(dev.id, dev);
            }
            dev.ln = ln;
            JsonObject o = new JsonObject();
            o.addProperty("DeviceID", dev.id);
            o.addProperty("Token", dev.token);
            o.addProperty("Language", dev.ln);
            return ok(o);
        });
        s.on("PushMessage/ListByDevice", r -> {
            Device dev = device(r);
            String ln = r.has("ln") ? r.ln() : dev.ln;
            return page(sorted(filter(messages, m -> visible(m, dev, ln)), "SendTime", true), r);
        });
        s.on("PushMessage/Detail", r -> {
            Device dev = device(r);
            String target = r.need("Target");
            return page(sorted(filter(messages, m -> str(m, "Target").equals(target) && visible(m, dev, dev.ln)), "SendTime", true), r);
        });
        s.on("PushCategory/List", r -> {
            Device dev = device(r);
            List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject c : categories) {
                JsonObject o = c.deepCopy();
                o.addProperty("isSubscribed", dev.keys.contains(str(c, "Key")) ? 1 : 0);
                out.add(o);
            }
            return list(out);
        });
        s.on("PushCategory/SubscribeAll", r -> {
            Device dev = device(r);
            for (JsonObject c : categories) dev.keys.add(str(c, "Key"));
            return ok();
        });
        s.on("PushCategory/UnsubscribeAll", r -> {
            device(r).keys.clear();
            return ok();
        });
        s.on("PushCategory/Subscribe", r -> {
            Device dev = device(r);
            dev.keys.add(category(r.need("CategoryKey")));
            return ok();
        });
        s.on("PushCategory/Unsubscribe", r -> {
            Device dev = device(r);
            dev.keys.remove(category(r.need("CategoryKey")));
            return ok();
        });
    }

    /**
     * Adds a message for this one device (its category is the target up to a "/") and sends it
     * through the push provider; false when the device is unknown, does not subscribe to the
     * category, or the provider does not know it.
     */
    boolean push(String deviceId, String target, String title, String url) {
        Device dev = devices.get(deviceId);
        if (dev == null || !dev.keys.contains(target.split("/")[0])) return false;
        JsonObject m = new JsonObject();
        m.addProperty("ID2", 900 + messages.size());
        m.addProperty("ID3", 0);
        m.addProperty("AppID", 1);
        m.addProperty("DeviceID", dev.id);
        m.addProperty("Language", dev.ln);
        m.addProperty("Category", target.split("/")[0]);
        m.addProperty("Target", target);
        m.addProperty("Title", title);
        m.addProperty("Detail", "");
        m.addProperty("Content", title);
        m.addProperty("URL", url);
        m.addProperty("SendTime", now());
        m.addProperty("EndTime", "");
        m.addProperty("Mobile", "android");
        m.addProperty("Status", "1");
        m.addProperty("Development", 0);
        m.addProperty("ToUserID", "");
        m.addProperty("SendCount", 1);
        messages.add(m);
        return GoogleCloudMessaging.deliver(dev.token, Map.of("title", title, "message", title, "target", target));
    }

    /** The device named by DeviceID. */
    Device device(Req r) {
        Device dev = devices.get(r.get("DeviceID"));
        if (dev == null) throw new ApiError("DEVICE_NOT_REGISTERED");
        return dev;
    }

    private String category(String key) {
        for (JsonObject c : categories) if (str(c, "Key").equals(key)) return key;
        throw new ApiError("CATEGORY_NOT_FOUND");
    }

    /**
     * Messages sent to this device (DeviceID), or sent to all devices (no DeviceID) in its language
     * and in a category it subscribes to.
     */
    private static boolean visible(JsonObject m, Device dev, String ln) {
        if (!str(m, "DeviceID").isEmpty()) return str(m, "DeviceID").equals(dev.id);
        return (str(m, "Language").isEmpty() || str(m, "Language").equals(ln))
                && (str(m, "Category").isEmpty() || dev.keys.contains(str(m, "Category")));
    }
}
