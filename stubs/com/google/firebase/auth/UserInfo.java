// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served).
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
