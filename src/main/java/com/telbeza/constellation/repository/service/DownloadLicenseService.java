/*
 * Background job that fetches one license agreement page over HTTP and saves it into the title
 * manifest storage folder, replacing any earlier copy. Work is queued through enqueueWork under a
 * fixed job id. onHandleWork ignores the intent and runs the whole download synchronously.
 */
package com.telbeza.constellation.repository.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telbeza.constellation.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadLicenseService extends JobIntentService {

    /**
     * Must stay the same for all work enqueued for this service, as JobIntentService requires one
     * job id per service class.
     */
    private static final int JOB_ID = 1002;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DownloadLicenseService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        String applicationFolderPath = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext());
        downloadLicenseFile("https://cdn.example/license_agreement/lonestar_licenseagreement.htm",applicationFolderPath + File.separator,"lonestar_licenseagreement.htm");
    }

    private void downloadLicenseFile(final String path, String localPath, String fileName) {
        try {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            int lenghtOfFile = connection.getContentLength();

            int count = 0, total = 0, percentage = 0;
            byte data[] = new byte[1024];
            File titleLSFile = new File(localPath + fileName);
            // Removing and recreating the file means the append-mode stream below starts writing
            // into an empty file.
            if (titleLSFile.exists()) {
                titleLSFile.delete();
            }
            // Create new file.
            titleLSFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(localPath + fileName, true);
            // Stops once the bytes read reach the declared content length or the stream signals
            // its end with -1.
            while (total < lenghtOfFile && (count != -1)) {
                count = inputStream.read(data);
                if (count > -1) {
                    outputStream.write(data, 0, count);
                    total += count;
                    int newPercentage = (total * 100) / lenghtOfFile;
                    if (newPercentage > percentage) {
                        percentage = newPercentage;
                    }

                }
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
