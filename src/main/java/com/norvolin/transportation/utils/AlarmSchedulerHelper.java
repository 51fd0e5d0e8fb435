/*
 * Has the system alarm service start TransportationPushService every fifteen minutes, with the
 * first run right away. The constructor caches the alarm manager from the given context, and
 * schedulePushService builds the PendingIntent and sets the repeating alarm.
 */
package com.norvolin.transportation.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norvolin.transportation.data.source.remote.TransportationPushService;

public class AlarmSchedulerHelper {

    // Constants
    // Service operation request code
    private static final int PUSH_SERVICE_RQ_CODE = 1234;
    // 15 minutes = 900 seconds = 900000 ms
    private static final int PUSH_SERVICE_REPEAT_INTERVAL = 900000;

    // Member Variables
    // Context
    private Context mContext;

    // Alarm Manager
    private AlarmManager alarmManager;

    // Class Name
    private final String TAG = AlarmSchedulerHelper.class.getSimpleName();

    // Constructor
    public AlarmSchedulerHelper(Context mContext) {
        this.mContext = mContext;
        this.alarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void schedulePushService() {
        Intent intent = new Intent(mContext,TransportationPushService.class);
        // The fixed request code with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each
        // call. The alarm manager then replaces the existing repeating alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, PUSH_SERVICE_RQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device. The first trigger is the current wall-clock time, then one
        // every 900000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), PUSH_SERVICE_REPEAT_INTERVAL, pendingIntent);

    }
}
