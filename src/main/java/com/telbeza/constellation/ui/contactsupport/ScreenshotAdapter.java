/*
 * Supplies the screenshot grid: each cell shows a small thumbnail decoded from a picked image Uri
 * and a remove button. The adapter holds the same Uri list the fragment passed in, so removing a
 * cell changes that list, and the fragment reads it back through getChangedDataSet. decodeUri
 * reads each image twice, once for its size and once to decode it at a reduced power-of-two scale.
 */
package com.telbeza.constellation.ui.contactsupport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.utils.FileUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScreenshotAdapter extends ArrayAdapter {

    private int layoutResourceId;
    private Context mContext;
    private ArrayList<Uri> mScreenShotUri;

    public ScreenshotAdapter(Context mContext, int resource, ArrayList<Uri> uri) {
        super(mContext, resource, uri);
        layoutResourceId = resource;
        this.mContext = mContext;
        mScreenShotUri = uri;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        try {
            if (row == null) {
                // The inflater comes from casting the context, so the adapter must be built with
                // an Activity, as the fragment does with getActivity().
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.screenshot = row.findViewById(R.id.screenshot);
                holder.screenshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.screenshot.setPadding(8, 8, 8, 8);
                holder.remove = row.findViewById(R.id.screenshot_remove);
                // Keeps the found views on the row so a recycled row skips findViewById on later
                // binds.
                row.setTag(holder);
                holder.screenshot.setImageBitmap(decodeUri(mContext, mScreenShotUri.get(position), 150));
            } else {
                holder = (ViewHolder) row.getTag();
            }
            holder.screenshot.setImageBitmap(decodeUri(mContext, mScreenShotUri.get(position), 150));
            holder.remove.setImageResource(R.drawable.ic_round_remove_circle_24px);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's position when the row is bound; removing
                    // from the shared list and notifying makes the grid redraw with the later
                    // items moved up.
                    mScreenShotUri.remove(position);
                    ScreenshotAdapter.this.notifyDataSetChanged();
                }
            });


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return row;
    }

    /**
     * The first pass sets inJustDecodeBounds, so it reads only the width and height. The stream is
     * then closed and opened again, because that pass has used it up.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = c.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            FileUtils.closeQuietly(in);
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // Halves while both halves stay at least requiredSize. For 1080×1920 and 150: 540×960
        // gives scale 2, 270×480 gives scale 4, and 135 is below 150, so scale 4 decodes at about
        // 270×480.
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream in2 = c.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in2, null, o2);
        } finally {
            FileUtils.closeQuietly(in2);
        }
    }

    public ArrayList<Uri> getChangedDataSet() {
        return mScreenShotUri;
    }


    static class ViewHolder {
        ImageView screenshot;
        ImageView remove;

    }
}
