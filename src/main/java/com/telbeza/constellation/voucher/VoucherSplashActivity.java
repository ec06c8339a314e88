/*
 * Full-screen splash that shows the image file named in the launching intent and finishes itself
 * after the given delay. The finishing timer is posted in onStart and removed in onStop, so a
 * screen that leaves and comes back waits the whole duration again. Back also cancels the timer.
 * As a VoucherActivity, it counts toward sessionDepth.
 */
package com.telbeza.constellation.voucher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.telbeza.constellation.R;

import java.io.File;

public class VoucherSplashActivity extends VoucherActivity {
    private Handler mHandler;
    private Runnable mRunnable;
    private String mSplashImageFullPath;
    private long mSplashDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.activity_voucher_splash);
        mSplashImageFullPath = getIntent().getStringExtra("splash_image");
        // Uses 1000 ms when the launching intent carries no duration.
        mSplashDuration = getIntent().getLongExtra("splash_duration", 1000);
        ImageView mSplashImage = findViewById(R.id.voucher_splash);
        // A missing file leaves the image view empty, but the timer posted in onStart still closes
        // the screen.
        File splashFile = new File(mSplashImageFullPath);
        if (splashFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(mSplashImageFullPath);
            mSplashImage.setImageBitmap(myBitmap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        mHandler.postDelayed(mRunnable, mSplashDuration);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps a pending finish from running while the screen is in the
        // background; onStart posts a fresh one.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }
}
