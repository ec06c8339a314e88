package com.telbeza.constellation.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stands in for the device's player behind android.media.MediaPlayer, for local files: like a
 * device, it fails to open a file that isn't there with an IOException (Robolectric's shadow stops
 * with an AssertionError on any source it wasn't told about). A file that is there plays as
 * Robolectric's shadow plays it, for the duration RecordingMediaRecorder gave it.
 */
@Implements(MediaPlayer.class)
public class FileMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        if (path.startsWith(File.separator) && !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        super.setDataSource(path);
    }
}
