/*
 * Base broadcast receiver for title download and extraction progress. registerListener subscribes
 * it to eight actions, each prefixed with the app's package name, and onReceive maps the incoming
 * action back to one of the abstract callbacks a subclass implements. The two manifest events pass
 * no data. Edition events pass the edition id, product key and receipt flag read from extras, and
 * progress events also pass a percentage. The receiver must be registered before the events it
 * should see are sent, and unregistered through the same instance when done.
 */
package com.telbeza.constellation.repository.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class TitleUpdateReceiver extends BroadcastReceiver {

    /**
     * Action suffixes; the action actually filtered is the package name followed by one of these.
     */
    public final static String DOWNLOAD_STARTED_ACTION = "DOWNLOAD_STARTED";
    public final static String DOWNLOAD_PROGRESS_ACTION = "DOWNLOAD_PROGRESS";
    public final static String DOWNLOAD_COMPLETED_ACTION = "DOWNLOAD_COMPLETED";
    public final static String DOWNLOAD_FAILED_ACTION = "DOWNLOAD_FAILED";
    public final static String MAIN_MANIFEST_DOWNLOADED_ACTION = "MAIN_MANIFEST_DOWNLOADED";
    public final static String EXTRACTION_STARTED_ACTION = "EXTRACTION_STARTED";
    public final static String EXTRACTION_WAIT_ACTION = "EXTRACTION_WAIT";
    public final static String LOAD_NEXT_MANIFEST = "LOAD_NEXT_MANIFEST";

    /**
     * Extra keys read from edition broadcasts.
     */
    public final static String EDITION_ID = "edition_id";
    public final static String DOWNLOAD_PERCENTAGE = "download_percentage";
    public final static String PRODUCT_KEY = "product_key";
    public final static String IS_RECEIPT_AVAILABLE = "is_receipt_available";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matching uses contains rather than equals because the registered action is prefixed with
        // the package name, e.g. a package name followed by DOWNLOAD_STARTED still contains
        // DOWNLOAD_STARTED.
        if(action.contains(MAIN_MANIFEST_DOWNLOADED_ACTION)){
            this.titleManifestDownloaded();
        }else if(action.contains(LOAD_NEXT_MANIFEST)){
            this.loadNextManifestToCheck();
        }else {
            // Manifest actions are handled first and their intents are never read for extras;
            // every other action reads all three extras before it is dispatched.
            String editionId = intent.getExtras().getString(EDITION_ID);
            String productKey = intent.getExtras().getString(PRODUCT_KEY);
            boolean isReceiptAvailable = intent.getExtras().getBoolean(IS_RECEIPT_AVAILABLE);
            if (action.contains(DOWNLOAD_STARTED_ACTION)) {
                this.editionDownloadStarted(productKey, editionId, isReceiptAvailable);
            } else if (action.contains(DOWNLOAD_COMPLETED_ACTION)) {
                this.editionDownloadCompleted(productKey, editionId, isReceiptAvailable);
            } else if (action.contains(DOWNLOAD_PROGRESS_ACTION)) {
                // A progress intent without the percentage extra reports 0.
                this.editionDownloadProgressed(productKey, editionId, isReceiptAvailable, intent.getIntExtra(DOWNLOAD_PERCENTAGE, 0));
            } else if (action.contains(DOWNLOAD_FAILED_ACTION)) {
                this.editionDownloadFailed(productKey, editionId, isReceiptAvailable);
            } else if (action.contains(EXTRACTION_STARTED_ACTION)) {
                this.editionExtractionStarted(productKey, editionId, isReceiptAvailable);
            } else if (action.contains(EXTRACTION_WAIT_ACTION)) {
                // An action that matches none of these names is dropped after its extras have been
                // read.
                this.editionExtractionWait(productKey, editionId, isReceiptAvailable);
            }
        }
    }

    /**
     * Each filter action is the package name plus a suffix, so only broadcasts whose action is
     * built the same way reach onReceive.
     */
    public void registerListener(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName()+DOWNLOAD_STARTED_ACTION);
        intentFilter.addAction(context.getPackageName()+DOWNLOAD_PROGRESS_ACTION);
        intentFilter.addAction(context.getPackageName()+DOWNLOAD_COMPLETED_ACTION);
        intentFilter.addAction(context.getPackageName()+DOWNLOAD_FAILED_ACTION);
        intentFilter.addAction(context.getPackageName()+MAIN_MANIFEST_DOWNLOADED_ACTION);
        intentFilter.addAction(context.getPackageName()+EXTRACTION_STARTED_ACTION);
        intentFilter.addAction(context.getPackageName()+EXTRACTION_WAIT_ACTION);
        intentFilter.addAction(context.getPackageName()+LOAD_NEXT_MANIFEST);
        context.registerReceiver(this,intentFilter);
    }

    public void unRegisterListener(Context context){
        context.unregisterReceiver(this);
    }

    public abstract void titleManifestDownloaded();
    public abstract void editionDownloadStarted(String productKey,String editionId, boolean isReceiptAvailable);
    public abstract void editionDownloadCompleted(String productKey,String editionId, boolean isReceiptAvailable);
    public abstract void editionDownloadProgressed(String productKey,String editionId, boolean isReceiptAvailable, int percentage);
    public abstract void editionDownloadFailed(String productKey,String editionId, boolean isReceiptAvailable);
    public abstract void loadNextManifestToCheck();
    public abstract void editionExtractionStarted(String productKey,String editionId, boolean isReceiptAvailable);
    public abstract void editionExtractionWait(String productKey,String editionId, boolean isReceiptAvailable);
}
