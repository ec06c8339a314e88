package com.telbeza.constellation.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.File;

/**
 * The web view of the layouts that show the titles' own files (topics, questions, the licence)
 * as well as web pages. Those files are read from the app's storage, and some callers hand
 * loadUrl the plain path of the file rather than a file:// URL.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
    }

    @Override
    public void loadUrl(String url) {
        // A plain path such as /data/.../lonestar_licenseagreement.htm is loaded as a file URL.
        if (url != null && url.startsWith(File.separator)) {
            url = "file://" + url;
        }
        super.loadUrl(url);
    }
}
