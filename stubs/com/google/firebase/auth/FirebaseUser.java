// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served): the local account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String uid, String displayName, String email, Uri photoUrl) {
        this.auth = auth;
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The local account signs in with email. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo() {
            public String getProviderId() {
                return "password";
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getEmail() {
                return email;
            }

            public Uri getPhotoUrl() {
                return photoUrl;
            }
        });
    }

    /**
     * Saves to preferences and returns an already completed Task, unlike Firebase, which sends the
     * change to the server; this object keeps its old values, and getCurrentUser returns the new
     * ones.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        auth.updateUser(request.setsName ? request.displayName : displayName, email, request.setsPhoto ? request.photoUri : photoUrl);
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String email) {
        auth.updateUser(displayName, email, photoUrl);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        auth.deleteUser();
        return Tasks.forResult(null);
    }
}
