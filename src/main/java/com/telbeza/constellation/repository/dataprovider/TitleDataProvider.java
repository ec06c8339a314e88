package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * This class acts as parser and data provider for
 * logo/PosterImage.png file.
 */
class TitleDataProvider extends EntityDataProvider {

	private Context mContext;

	public TitleDataProvider() {
		super();
	}

	@Override
	public void init(Context context, String path) {
		super.init(context, path);
		// getScaleBasedOnDeviceDensity needs this context, so init must run before the logo is
		// requested.
		mContext = context;
	}

	/**
	 * Fetches title bitmap image stored in disk
	 * 
	 * @return scaled bitmap, or null if it could not be loaded
	 */
	public Bitmap getTitleLogoFromContents() {
		String posterImagePath = getTitleContentPath("logo"
				+ File.separator + "PosterImage.png");
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		float titleImageSizeFactor = getScaleBasedOnDeviceDensity();

		try {
			options.inSampleSize = 1;
			// decodeFile returns null for a missing or unreadable file. The NullPointerException
			// that follows is caught and the method returns null.
			Bitmap decoded = BitmapFactory.decodeFile(posterImagePath, options);
			// Example: 900x1200 at DENSITY_HIGH (factor 0.5) gives 450x600.
			int newWidth = (int) (decoded.getWidth() * titleImageSizeFactor);
			int newHeight = (int) (decoded.getHeight() * titleImageSizeFactor);
			b = Bitmap.createScaledBitmap(decoded, newWidth, newHeight, true);
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Return the factor by which bitmap image should be resized according to
	 * device density
	 * 
	 * @return image resize factor
	 */
	public float getScaleBasedOnDeviceDensity() {
		DisplayMetrics mHiresMetrics = mContext.getResources()
				.getDisplayMetrics();
		float titleImageSizeFactor = 1.0f;
		// XXHIGH is the 1.0 reference. Any density not listed keeps the default of 1.0.
		switch (mHiresMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			titleImageSizeFactor = 0.25f;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			titleImageSizeFactor = 0.33333334f;
			break;
		case DisplayMetrics.DENSITY_TV:
			titleImageSizeFactor = 0.4333333f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			titleImageSizeFactor = 0.5f;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			titleImageSizeFactor = 0.6666667f;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			titleImageSizeFactor = 1.0f;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			titleImageSizeFactor = 1.3333334f;
			break;
		}
		return titleImageSizeFactor;
	}
}
