package com.telbeza.constellation.ui.question;

import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.telbeza.constellation.R;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens a short tap on a WebView image or an option image as an enlarged, zoomable view in the
 * given container. It always returns false so the WebView still handles the touch.
 */
public class ImageTouchListener implements View.OnTouchListener {

    // Longest press that still counts as a click
    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;

    private View imageContainer;

    public ImageTouchListener(View viewContainer) {
        imageContainer = viewContainer;
        ImageButton closeButton = imageContainer.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEnlargedImage();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        try {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                }

                // Last case, so no break is needed.
                case MotionEvent.ACTION_UP: {
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // E.g. down at 1000 ms and up at 1150 ms gives 150, under 200, so it counts as
                    // a tap.
                    if (clickDuration < MAX_CLICK_DURATION) {

                        // An option image carries its file as the view's tag; otherwise the view
                        // must be a WebView. Any other view throws, which is caught and returns
                        // false.
                        if (view.getTag() instanceof File) {
                            displayEnlargedImage((File) view.getTag());
                            return false;
                        }
                        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            String url = result.getExtra().substring(Objects.requireNonNull(result.getExtra()).indexOf("/"));
                            File imageFile = new File(url);
                            if (imageFile.exists())
                                displayEnlargedImage(imageFile);
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void displayEnlargedImage(File imgFile) {
        this.imageContainer.setBackgroundColor(Color.BLACK);
        ImageView imgView = imageContainer.findViewById(R.id.enlarged_image);
        imgView.setImageURI(Uri.fromFile(imgFile));
        PhotoViewAttacher pAttacher;
        // The attacher is recreated on each display so zoom applies to the newly set image.
        pAttacher = new PhotoViewAttacher(imgView);
        pAttacher.update();

        this.imageContainer.setVisibility(View.VISIBLE);
    }
    private void closeEnlargedImage() {
        this.imageContainer.setVisibility(View.GONE);
    }
}
