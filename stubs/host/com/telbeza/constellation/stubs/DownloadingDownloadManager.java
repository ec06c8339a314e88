package com.telbeza.constellation.stubs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the device's download service behind android.app.DownloadManager: Robolectric's
 * ShadowDownloadManager only records requests. Here enqueue also downloads, as a device does: on a
 * background thread it fetches the request's URI to its destination, keeps the status, total size
 * and bytes so far that the query cursor reports up to date, and when done sends
 * ACTION_DOWNLOAD_COMPLETE with the download's id from the main thread. remove stops a download
 * as the service does: its fetch ends, its file is deleted and queries no longer find it (the
 * completion broadcast still goes out, as for a cancelled download).
 */
@Implements(DownloadManager.class)
public class DownloadingDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        download.setStatus(DownloadManager.STATUS_PENDING);
        Context context = RuntimeEnvironment.getApplication();
        new Thread(() -> {
            download.setStatus(fetch(download));
            new Handler(Looper.getMainLooper()).post(() -> {
                // A download of an app that has since ended (the test before) tells no one.
                if (context == RuntimeEnvironment.getApplication()) {
                    context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                }
            });
        }).start();
        return id;
    }

    @Implementation
    @Override
    protected int remove(long... ids) {
        for (long id : ids) {
            if (getRequest(id) != null) {
                new File(((ShadowRequest) Shadow.extract(getRequest(id))).getDestination().getPath()).delete();
            }
        }
        return super.remove(ids);
    }

    private int fetch(ShadowRequest download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return DownloadManager.STATUS_FAILED;
            }
            download.setTotalSize(connection.getContentLengthLong());
            download.setStatus(DownloadManager.STATUS_RUNNING);
            File file = new File(download.getDestination().getPath());
            file.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; getRequest(download.getId()) != null && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    download.setBytesSoFar(done += n);
                }
            }
            if (getRequest(download.getId()) == null) {
                file.delete();
                return DownloadManager.STATUS_FAILED;
            }
            return DownloadManager.STATUS_SUCCESSFUL;
        } catch (IOException e) {
            return DownloadManager.STATUS_FAILED;
        }
    }
}
