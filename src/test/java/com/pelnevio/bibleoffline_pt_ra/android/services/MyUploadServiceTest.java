/*
 * Drives the profile screen's photo flow the way a user would. It writes a file to the cache,
 * signs in a local user, taps the photo container and answers the picker that tap started with the
 * file's URI. It then starts the upload service by hand with the upload intent the screen queued.
 * The first case expects a 1200x800 PNG to end up as a 600x400 image under a path ending in
 * /profile/ plus the uid, and that path becomes the user's photo URL. The second expects a text
 * file to leave an earlier photo URL untouched.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The photo upload service, as the profile screen starts it and takes its broadcast. */
@RunWith(HostRunner.class)
public class MyUploadServiceTest {

    @Test
    public void aPickedPhotoIsScaledStoredUnderTheUserAndBecomesTheProfilePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The asserted 600x400 halves both sides of 1200x800, so the stored image must keep
            // the source's aspect ratio.
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        LoginProfileActivity act = Robolectric.buildActivity(LoginProfileActivity.class).setup().get();
        act.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.photo_container).performClick();
        // Delivers RESULT_OK with a file URI to the activity the tap started, as a gallery pick
        // would.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent start = shadowOf(act).getNextStartedService();
        while (!MyUploadService.ACTION_UPLOAD.equals(start.getAction())) start = shadowOf(act).getNextStartedService();
        // Robolectric records started services without running them, so the service is created and
        // handed its start command here with start id 1.
        Robolectric.buildService(MyUploadService.class, start).create().startCommand(0, 1);
        // Runs main-thread work the service queued before the profile is read back.
        shadowOf(Looper.getMainLooper()).idle();

        Uri url = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl();
        assertTrue(url.getPath().endsWith("/profile/" + user.getUid()));
        // The photo URL is a local file path, so the stored image is decoded straight from it.
        Bitmap stored = BitmapFactory.decodeFile(url.getPath());
        assertEquals(600, stored.getWidth());
        assertEquals(400, stored.getHeight());
    }

    /**
     * Native graphics make BitmapFactory decode the real bytes, so the text file genuinely fails
     * to decode instead of yielding a made-up bitmap.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoImageKeepsTheProfilePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File notes = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("texto".getBytes());
        }
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        // A photo is set first so the final check can see that the failed upload left it in place.
        Uri photo = Uri.parse("https://photos-host.example/ana.jpg");
        user.updateProfile(new com.google.firebase.auth.UserProfileChangeRequest.Builder().setPhotoUri(photo).build());
        LoginProfileActivity act = Robolectric.buildActivity(LoginProfileActivity.class).setup().get();
        act.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.photo_container).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        Intent start = shadowOf(act).getNextStartedService();
        while (!MyUploadService.ACTION_UPLOAD.equals(start.getAction())) start = shadowOf(act).getNextStartedService();
        Robolectric.buildService(MyUploadService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(photo, FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
    }
}
