package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The download side of the upload service: the local broadcasts a finished or failed Storage
 * download sends, which the upload screens listen for beside the upload ones.
 */
public class MyDownloadService extends BaseTaskService {

    public static final String DOWNLOAD_COMPLETED = "download_completed";
    public static final String DOWNLOAD_ERROR = "download_error";

    public static IntentFilter createDownloadFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_COMPLETED);
        filter.addAction(DOWNLOAD_ERROR);
        return filter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
