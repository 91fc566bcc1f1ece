/*
 * Continues an upload after its bytes are stored by asking the same storage reference for a
 * download URL. A success goes to the nested DownloadUrlListener and a failure to an anonymous
 * listener. Both paths broadcast the result, show the result notification and call taskFinished
 * once, which balances the taskStarted from MyUploadService.uploadFromUri. The service is reached
 * through its package-private static entry points.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Runs after the upload succeeds and starts a second request on fileRef; when that delivers a URI,
 * or fails, the result is broadcast, notified and the task finished.
 */
class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    /**
     * Package-private so the nested DownloadUrlListener can read them through the outer instance.
     */
    final MyUploadService service;
    final StorageReference fileRef;
    final Uri fileUri;

    UploadSuccessListener(MyUploadService service, StorageReference fileRef, Uri fileUri) {

        this.service = service;
        this.fileRef = fileRef;
        this.fileUri = fileUri;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        String LOG_TAG = "MyUploadService";
        Log.d(LOG_TAG, "uploadFromUri:onSuccess");
        // A separate request after the upload; if it fails the result is reported with a null URL,
        // so receivers get UPLOAD_ERROR even though the bytes were stored.
        fileRef.getDownloadUrl().addOnSuccessListener(new DownloadUrlListener(this))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("MyUploadService", "getDownloadUrl:onFailure", e);
                        MyUploadService.sendUploadBroadcast(service, null, fileUri);
                        MyUploadService.notifyUploadFinished(service, null, fileUri);
                        service.taskFinished();
                    }
                });
    }

    /**
     * Holds the outer listener to reach its service and fileUri.
     */
    private static final class DownloadUrlListener implements OnSuccessListener<Uri> {

        private final UploadSuccessListener listener;

        DownloadUrlListener(UploadSuccessListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Uri downloadUri) {
            MyUploadService service = listener.service;
            Uri uri = listener.fileUri;
            // A non-null downloadUri yields UPLOAD_COMPLETED and the success caption.
            MyUploadService.sendUploadBroadcast(service, downloadUri, uri);
            MyUploadService.notifyUploadFinished(service, downloadUri, uri);
            service.taskFinished();
        }

    }
}
