package com.telbeza.constellation.stubs;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stands in for the device's recorder behind android.media.MediaRecorder: Robolectric's shadow
 * keeps the settings and writes nothing. Like a device, this one creates the output file on
 * start() and leaves the recording there on stop(): an AMR-NB stream ("#!AMR" and one silent
 * frame per 20 ms recorded; the MPEG-4 box a device wraps it in is not built). It also gives
 * Robolectric's MediaPlayer the recording's duration, so the file can be played back.
 */
@Implements(MediaRecorder.class)
public class RecordingMediaRecorder extends ShadowMediaRecorder {

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        write(0);
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        int duration = (int) (SystemClock.uptimeMillis() - startedAt);
        write(duration / 20);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private void write(int frames) {
        byte[] silence = new byte[frames];
        Arrays.fill(silence, (byte) 0x7C);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes());
            out.write(silence);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the recording to " + getOutputPath(), e);
        }
    }
}
