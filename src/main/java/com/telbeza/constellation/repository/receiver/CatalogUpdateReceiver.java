/*
 * Base broadcast receiver that listens for one fixed catalog-updated action and turns each
 * delivery into a call to the subclass's setCatalogLastUpdatedTime, ignoring the intent and its
 * extras; callers attach and detach it on a Context with registerListener and unRegisterListener.
 */
package com.telbeza.constellation.repository.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class CatalogUpdateReceiver extends BroadcastReceiver {

    public final static String BROADCAST_ACTION = "com.telbeza.constellation.catalog_updated";

    @Override
    public final void onReceive(Context context, Intent intent) { setCatalogLastUpdatedTime(); }

    public void registerListener(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        context.registerReceiver(this,intentFilter);
    }

    public void unRegisterListener(Context context){
        context.unregisterReceiver(this);
    }

    public abstract void setCatalogLastUpdatedTime();

}
