// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served). Sign-in is a service
// that is not rebuilt: one local account, kept in the app's preferences, is signed in by the
// FirebaseUI sign-in stand-in (com.firebase.ui.auth.KickoffActivity) and signed out here.
package com.google.firebase.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.database.LocalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private final SharedPreferences prefs;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth(Application app) {
        prefs = app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        return LocalStore.instance("auth", FirebaseAuth::new);
    }

    public FirebaseUser getCurrentUser() {
        if (!prefs.getBoolean("signedIn", false)) return null;
        String photo = prefs.getString("photo", null);
        return new FirebaseUser(this, prefs.getString("uid", null), prefs.getString("name", null),
                prefs.getString("email", null), photo == null ? null : Uri.parse(photo));
    }

    /**
     * Stand-in only: signs in the local account with this email (the same uid as before when the
     * email is the one stored), as the end of the sign-in screen.
     */
    public FirebaseUser signInLocalUser(String displayName, String email) {
        SharedPreferences.Editor e = prefs.edit();
        if (prefs.getString("uid", null) == null || !email.equals(prefs.getString("email", null))) {
            e.clear().putString("uid", UUID.randomUUID().toString().replace("-", ""))
                    .putString("name", displayName).putString("email", email);
        }
        e.putBoolean("signedIn", true).commit();
        notifyListeners();
        return getCurrentUser();
    }

    public void signOut() {
        prefs.edit().putBoolean("signedIn", false).commit();
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        LocalStore.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    void updateUser(String name, String email, Uri photo) {
        prefs.edit().putString("name", name).putString("email", email)
                .putString("photo", photo == null ? null : photo.toString()).commit();
    }

    void deleteUser() {
        prefs.edit().clear().commit();
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener l : new ArrayList<>(listeners)) LocalStore.post(() -> l.onAuthStateChanged(this));
    }
}
