// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served):
// the server-time placeholder, replaced by the current time when the write lands.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
