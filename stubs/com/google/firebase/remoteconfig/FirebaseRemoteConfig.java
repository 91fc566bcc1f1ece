package com.google.firebase.remoteconfig;

import android.app.Application;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Compile shim of branch core-utils for the Firebase Remote Config stand-in, which branch
 * stubs-firebase writes and which replaces this file: values come from the local JSON settings
 * file remote_config.json in the app's files dir; a missing key reads as "".
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File file = new File(app.getFilesDir(), "remote_config.json");
            if (!file.exists()) return "";
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void fetchAndActivate() {
    }
}
