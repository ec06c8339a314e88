/*
 * Runs as queued background work. Each intent names a voucher code plus the URLs of its manifest
 * and its zip. The handler fetches the remote manifest, compares it with the copy saved beside the
 * voucher's folder, and stops when they match and splash.json is present. Otherwise it streams the
 * zip to disk, unpacks it into the folder, deletes the zip, and saves the new manifest last.
 */
package com.telbeza.constellation.repository.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telbeza.constellation.repository.utils.Constants;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.repository.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Downloads a voucher's splash images into <splash store>/<voucherCode>/ (splash.json and the
 * images it names, as VoucherActivity reads them), again only when the voucher manifest changed.
 */
public class VoucherSplashImagesUpdateService extends JobIntentService {

    /**
     * JobIntentService needs one fixed job id per service class, so every enqueue of this service
     * uses 1003.
     */
    private static final int JOB_ID = 1003;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VoucherSplashImagesUpdateService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String voucherCode = intent.getStringExtra(Constants.VOUCHER_CODE);
        String manifestUrl = intent.getStringExtra(Constants.VOUCHER_MANIFEST_FILE_PATH);
        String zipUrl = intent.getStringExtra(Constants.VOUCHER_ZIP_FILE_PATH);
        // Example: with voucher code ABC the folder is <store>/ABC, and the manifest and zip are
        // kept beside it as that path plus their extensions.
        String splashPath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode;
        String manifestPath = splashPath + TitleSchemaHelper.MANIFEST_FILE_EXTENSION;
        String zipPath = splashPath + TitleSchemaHelper.ZIP_FILE_EXTENSION;
        try {
            String manifest = readUrl(manifestUrl);
            // A matching manifest alone is not enough: if splash.json is absent from the folder,
            // the images are fetched again.
            if (manifest.equals(FileUtils.readFile(getApplicationContext(), manifestPath))
                    && FileUtils.checkIfExist(splashPath + File.separator + TitleSchemaHelper.SPLASH_JSON_FILE)) {
                return;
            }
            FileUtils.checkAndCreateDirectory(splashPath);
            // Copied in 4 KB chunks; only count bytes of each read are written, since the last
            // read fills the buffer only in part.
            try (InputStream inputStream = new URL(zipUrl).openStream();
                 FileOutputStream outputStream = new FileOutputStream(zipPath)) {
                byte[] data = new byte[4096];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
            }
            ZipUtils.unzip(getApplicationContext(), zipPath, splashPath);
            FileUtils.deleteFile(zipPath);
            // Written last, so an IOException in any earlier step leaves the old manifest in place
            // and the next run downloads again.
            try (FileWriter writer = new FileWriter(manifestPath)) {
                writer.write(manifest);
            }
        } catch (IOException e) {
            // Failures are only logged; nothing is retried until the service is enqueued again.
            e.printStackTrace();
        }
    }

    /**
     * The text at url, each line ending in "\n" as FileUtils.readFile gives it.
     */
    private String readUrl(String url) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        }
        return stringBuilder.toString();
    }
}
