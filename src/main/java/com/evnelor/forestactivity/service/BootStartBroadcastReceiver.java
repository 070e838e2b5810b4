/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package com.evnelor.forestactivity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStartBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
