/*
 * Runs at device shutdown. It stops both the off and reconnect alarms, logs a shutdown event, and
 * disables the Wi-Fi-state and connection-change receivers. BootCompleteReceiver enables them
 * again on the next boot.
 */
package com.drararen.SmartWifi.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.db.RecordProvider;

/**
 * broadcast reciever to monitor shutdown event.
 * dynamic reciever
 */
public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //stop alarm
        SmartAlarm.stopOffAlarm(context);
        SmartAlarm.stopReconnectAlarm(context);
        //insert shutdown event to db
        RecordProvider recordProvider = new RecordProvider();
        recordProvider.insertRecord(RecordProvider.ACTION_SHUTDOWN, RecordProvider.ACTOR_USER, context);
        //disable statechanged receiver
        ComponentName cn = new ComponentName(context, StateChangedReceiver.class);
        // With these receivers disabled, Wi-Fi and connectivity changes during shutdown do not log
        // events or start alarms.
        context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        //disable connectionchanged receiver
        cn = new ComponentName(context, ConnectionChangeReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

}
