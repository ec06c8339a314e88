package com.telbeza.constellation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Bitmap helpers for the title logos.
 */
public class BitmapOperations {

    /**
     * Decodes the logo file at filePath.
     */
    public static Bitmap getBitmapTitleLogo(Context context, String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * The bitmap as a drawable with corners rounded by radius pixels.
     */
    public static Drawable getRoudedDrawableFromBitmap(Context context, Bitmap bitmap, float radius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
