/*
 * Lets the page's JavaScript report a sent query: onQuerySent forwards to the listener set by
 * setQueriousEventListener and does nothing before one is set.
 */
package com.telbeza.constellation.ui.queriousai;

import android.webkit.JavascriptInterface;

public class QueriousWebAppInterface {

    private QueriousEventListener queriousEventListener;

    @JavascriptInterface
    public void onQuerySent() {
        if(queriousEventListener != null)
        queriousEventListener.send();
    }

    public void setQueriousEventListener(QueriousEventListener queriousEventListener) {
        this.queriousEventListener = queriousEventListener;
    }

    public interface QueriousEventListener {
        void send();
    }
}
