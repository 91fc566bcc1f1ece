// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// a push read from a Bundle: "from", the notification keys "gcm.n.*", every other string is data.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" and keys starting with "gcm." are left out of the data here, so keys
            // starting with "google.", "message_type" and "collapse_key" end up in the map;
            // Firebase's own getData leaves those out as well.
            if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body")
                || bundle.containsKey("gcm.n.body_loc_key") ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString("gcm.n.title_loc_key");
        }

        public String getBodyLocalizationKey() {
            return bundle.getString("gcm.n.body_loc_key");
        }

        public String[] getBodyLocalizationArgs() {
            return bundle.getStringArray("gcm.n.body_loc_args");
        }
    }
}
