/*
 * Base broadcast receiver that waits for the fixed user-info-fetched action and calls the
 * subclass's userInfoFetched on each delivery without reading the intent; registerListener and
 * unRegisterListener attach and detach it on a given Context.
 */
package com.telbeza.constellation.repository.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class UserInfoReceiver extends BroadcastReceiver {

    public final static String BROADCAST_ACTION = "com.telbeza.constellation.USER_INFO_FETCHED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.userInfoFetched();
    }

    public void registerListener(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        context.registerReceiver(this,intentFilter);
    }

    public void unRegisterListener(Context context){
        context.unregisterReceiver(this);
    }

    public abstract void userInfoFetched();

}
