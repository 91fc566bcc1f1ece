// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served).
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Has no public getDisplayName or getPhotoUri as in Firebase; FirebaseUser reads the package
 * fields instead.
 */
public class UserProfileChangeRequest {
    final String displayName;
    final Uri photoUri;
    final boolean setsName, setsPhoto;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        photoUri = b.photoUri;
        setsName = b.setsName;
        setsPhoto = b.setsPhoto;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;
        private boolean setsName, setsPhoto;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            setsName = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            setsPhoto = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
