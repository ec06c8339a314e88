/*
 * Extracts every entry of a zip file into a destination folder, creating directories as they
 * appear and skipping file entries whose resolved path falls outside it. The public method checks
 * its arguments and opens the file, then hands the stream to the private worker. The worker reads
 * the stream to the end, closes it and reports success as a boolean instead of throwing.
 */
package com.telbeza.constellation.repository.utils;

import android.content.Context;

import com.telbeza.constellation.repository.config.DevConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {

    private static final String TAG = ZipUtils.class.getCanonicalName();
    private static final String ZIP_EXTENSION = ".zip";

    /**
     * Returns false if any exception occurs; files written before the failure stay on disk.
     */
    private static boolean unzip(final Context context, final InputStream confSourceInputStream, String path) {

        boolean result = false;

        try {
            final ZipInputStream zipinputstream = new ZipInputStream(confSourceInputStream);
            ZipEntry zipentry;
            int n;
            final byte[] buf = new byte[DevConfig.ZIP_READ_BUFFER_SIZE];

            try {
                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (zipentry.isDirectory()) {
                        // Create directory if not found
                        FileUtils.checkAndCreateDirectory(path + File.separator + zipentry.getName());
                    } else {
                        String entryName = zipentry.getName();
                        File file = new File(path + File.separator + entryName);
                        // Skip entries that would be written outside the destination directory
                        if (!file.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // Parents are made here because a file entry can come before its folder's
                        // entry, or have none.
                        file.getParentFile().mkdirs();
                        FileOutputStream fileoutputstream = new FileOutputStream(path + File.separator + zipentry.getName());

                        try {
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so each file gets only its own bytes.
                            while ((n = zipinputstream.read(buf)) != -1) {
                                fileoutputstream.write(buf, 0, n);
                            }
                        } finally {
                            fileoutputstream.close();
                        }
                    }
                }
            } finally {
                zipinputstream.close();
            }
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static boolean unzip(final Context context, final String zipFileName, final String path) throws FileNotFoundException {
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        // Empty strings are rejected as well as null; a missing zip file throws
        // FileNotFoundException before any extraction starts.
        ParameterVerifier.verifyNonEmptyString(zipFileName, "Zip filename cannot be null");
        ParameterVerifier.verifyNonEmptyString(path, "Destination zip directory cannot be null");

        InputStream confSourceInputStream = new FileInputStream(zipFileName);
        return unzip(context, confSourceInputStream, path);
    }


}
