/*
 * Broadcast receiver that, for each broadcast, hands BackgroundExecutor a ConnectionChangeTask
 * built from this receiver, which carries the NetworkStateMonitor, and the context.
 */
package com.selnotor.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectionReceiver extends BroadcastReceiver
{

    ConnectionReceiver(NetworkStateMonitor networkMonitor)
    {
    	
    	monitor = networkMonitor;
    }

    public void onReceive(final Context context, Intent intent)
    {
   
    	BackgroundExecutor.execute(new ConnectionChangeTask(this,context));
    }

    final NetworkStateMonitor monitor;
}
