/*
 * Broadcast receiver with an empty onReceive body, so any intent delivered to it has no effect.
 */
package com.tormerel.mywallet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppEventReceiver extends BroadcastReceiver {
    public AppEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
