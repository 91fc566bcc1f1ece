/*
 * Handles ACTION_UPLOAD start intents by reading an image from a content URI, scaling it,
 * compressing it to JPEG at quality 50 and uploading the bytes to Firebase Storage under
 * childName/fileKey. Upload progress updates the base class progress notification. The outcome is
 * sent as a local broadcast, UPLOAD_COMPLETED or UPLOAD_ERROR, which receivers match through
 * createUploadFilter, and is also shown as a notification that opens AddEventActivity. Each upload
 * counts as one task: taskStarted at the beginning, and taskFinished on the decode-failure path,
 * on upload failure, or in UploadSuccessListener after the download-URL request succeeds or fails.
 * The static entry points let that listener reach the private result methods.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.AddEventActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyUploadService extends BaseTaskService {

    private static final String TAG = "MyUploadService";

    public static final String ACTION_UPLOAD = "action_upload";

    private static final String UPLOAD_COMPLETED = "upload_completed";
    private static final String UPLOAD_ERROR = "upload_error";

    public static final String EXTRA_FILE_URI = "extra_file_uri";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String EXTRA_FILE_KEY = "extra_file_key";
    public static final String EXTRA_CHILD_NAME = "extra_child_name";

    /**
     * Root reference set in onCreate; every upload path is built as children of it, so it must
     * exist before onStartCommand runs.
     */
    private StorageReference mStorageRef;

    // Entry points for the upload success listener
    static boolean sendUploadBroadcast(MyUploadService service, Uri downloadUrl, Uri fileUri) {
        return service.broadcastUploadResult(downloadUrl, fileUri);
    }

    /**
     * Package-private bridge so UploadSuccessListener can reach the private
     * showUploadNotification.
     */
    static void notifyUploadFinished(MyUploadService service, Uri downloadUrl, Uri fileUri) {
        service.showUploadNotification(downloadUrl, fileUri);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is used only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand:" + intent + ":" + startId);

        // Only ACTION_UPLOAD starts work; other actions fall through without touching the task
        // count.
        if (ACTION_UPLOAD.equals(intent.getAction())) {
            Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
            String fileKey = intent.getStringExtra(EXTRA_FILE_KEY);
            String childName = intent.getStringExtra(EXTRA_CHILD_NAME);
            uploadFromUri(fileUri, fileKey, childName);
        }

        // If the process is killed before the start completes, the system restarts the service and
        // redelivers this same intent, so the upload runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * fileUri must be non-null because toString is called on it, and childName and fileKey
     * together form the storage path.
     */
    private void uploadFromUri(final Uri fileUri, String fileKey, String childName) {
        Log.d(TAG, "uploadFromUri:src:" + fileUri.toString());

        // Mark task started
        taskStarted();
        // Passing a total of 0 shows an empty bar until the first progress snapshot arrives.
        showProgressNotification(getString(R.string.progress_uploading), 0, 0);

        // Scale to fit 600px, compress as JPEG and upload
        StorageReference photoRef = mStorageRef.child(childName).child(fileKey);
        Log.d(TAG, "uploadFromUri:dst:" + photoRef.getPath());
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(fileUri);
        } catch (Exception ignored) { }
        // When the stream cannot be opened or decoding yields null, the upload is reported as
        // failed and nothing is uploaded.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // The stream can be closed right after decoding because the bitmap is already fully read.
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        // Ends the same way as an upload failure, so the broadcast, notification and task count
        // stay consistent.
        if (bitmap == null) {
            broadcastUploadResult(null, fileUri);
            showUploadNotification(null, fileUri);
            taskFinished();
            return;
        }
        int maxSize = 600;
        // With a 600 by 600 target the width is always fixed at 600: a 1200x800 image becomes
        // 600x400, a 800x1200 image becomes 600x900, and a 300x200 image is enlarged to 600x400.
        bitmap = scaleBitmap(bitmap, maxSize, maxSize);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {
            // Quality 50 trades image detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException ignored) {
        }

        // Progress snapshots refresh notification id 0; success passes to UploadSuccessListener
        // for the download URL; failure closes the task here.
        photoRef.putBytes(data)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        showProgressNotification(getString(R.string.progress_uploading),
                                taskSnapshot.getBytesTransferred(),
                                taskSnapshot.getTotalByteCount());
                    }
                })
                .addOnSuccessListener(new UploadSuccessListener(this, photoRef, fileUri))
                .addOnFailureListener(new OnFailureListener() {
                           @Override
                               public void onFailure(@NonNull Exception exception) {
                                Log.w(TAG, "uploadFromUri:onFailure", exception);

                           // A null download URL makes the broadcast UPLOAD_ERROR.
                           broadcastUploadResult(null, fileUri);
                        showUploadNotification(null, fileUri);
                        taskFinished();
                    }
                });
    }

    /**
     * Success is decided only by a non-null downloadUrl; the return value is
     * LocalBroadcastManager's answer of whether any registered receiver matched.
     */
    private boolean broadcastUploadResult(@Nullable Uri downloadUrl, @Nullable Uri fileUri) {
        boolean success = downloadUrl != null;

        String action = success ? UPLOAD_COMPLETED : UPLOAD_ERROR;

        Intent broadcast = new Intent(action)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri);
        return LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(broadcast);
    }

    /**
     * The action strings are private, so receivers register with this filter to get both outcomes.
     */
    public static IntentFilter createUploadFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_COMPLETED);
        filter.addAction(UPLOAD_ERROR);

        return filter;
    }

    /**
     * Zero or negative targets return the input unchanged. Any exception also returns the
     * original; for example a 10000x10 image gives height 600/1000 = 0, which createScaledBitmap
     * rejects.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (height <= 0 || width <= 0) {
            return bitmap;
        }
        try {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();

            float ratioBitmap = (float) bWidth / (float) bHeight;
            float ratioTarget = (float) width / (float) height;
            int finalWidth = width;
            int finalHeight = height;
            if (ratioTarget > 1) {
                finalWidth = (int) ((float)height * ratioBitmap);
            } else {
                finalHeight = (int) ((float)width / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Cancels progress id 0 before posting result id 1, and gives the activity the same extras as
     * the broadcast.
     */
    private void showUploadNotification(@Nullable Uri downloadUrl, @Nullable Uri fileUri) {
        // Hide the progress notification
        dismissProgressNotification();

        // Make Intent
        Intent intent = new Intent(this, AddEventActivity.class)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        boolean success = downloadUrl != null;
        String caption = success ? getString(R.string.upload_success) : getString(R.string.upload_failure);
        showActivityNotification(caption, intent, success);
    }
}
