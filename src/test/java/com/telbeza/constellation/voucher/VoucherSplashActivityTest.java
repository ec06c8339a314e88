/*
 * Checks that VoucherSplashActivity, started with an intent carrying an image path and a duration
 * in milliseconds, shows that image in its voucher_splash view and is finishing once the main
 * looper's clock reaches the duration, not before.
 */
package com.telbeza.constellation.voucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoucherSplashActivityTest {

    @Test
    public void showsTheSplashImageAndClosesAfterItsDuration() throws Exception {
        File image = new File(ConstellationApplication.getAppContext().getFilesDir(), "splash_1X.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank 40 by 60 bitmap saved as PNG gives the activity a file it can decode, so the
            // drawable checked below holds a bitmap.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(ConstellationApplication.getAppContext(), VoucherSplashActivity.class)
                .putExtra("splash_image", image.getPath())
                .putExtra("splash_duration", 3000L);

        VoucherSplashActivity splash = Robolectric.buildActivity(VoucherSplashActivity.class, intent).setup().get();

        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.voucher_splash)).getDrawable()).getBitmap());
        // The main looper's clock moves only as it is idled here: 2900 ms is 100 short of the 3000
        // ms duration, and the next 100 ms lands exactly on it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }
}
