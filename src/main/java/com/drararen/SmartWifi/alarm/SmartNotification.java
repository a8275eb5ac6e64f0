/*
 * Gives feedback for two events, Wi-Fi being switched off and a network being found, with the
 * found network's SSID passed in. Each method can post a notification that opens MainActivity when
 * tapped, vibrate, and play the default notification sound. Three default shared-preference
 * booleans per event control these outputs independently, and a missing key counts as true. Both
 * methods post with notification id 0, so whichever was posted last replaces the other while it is
 * still shown.
 */
package com.drararen.SmartWifi.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.ui.MainActivity;

public class SmartNotification {
    public static void offNotification(Context context) {
        // Key "notification_switch_off" gates only the visual notification; vibration and sound
        // below have their own keys and can fire without it.
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("notification_switch_off", true)) {
            PendingIntent offIntent;
            NotificationManager manager;
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; request code 0 is shared
            // with connectedNotification's intent, which targets the same activity.
            offIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
            // The cast needs the resource to decode to a BitmapDrawable; any other drawable type
            // would throw ClassCastException here.
            Bitmap largeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_signal_wifi_off_grey600_18dp)).getBitmap();
            Resources res = context.getResources();
            // getDimension returns pixels for the current screen density; the cast to int
            // truncates any fraction.
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android
                    .R.dimen.notification_large_icon_width);
            // Rescaled to the platform's large-icon size; false turns off bilinear filtering.
            largeIcon = Bitmap.createScaledBitmap(largeIcon, width, height, false);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentText(context.getResources().getString(R.string.app_name))
                            .setContentTitle(context.getResources()
                                    .getString(R.string.switch_off_notify))
                            .setContentIntent(offIntent)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true);

            Notification notification = notificationBuilder.build();
            // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag set on the built
            // notification, whatever flags the builder set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is also used by connectedNotification, so posting here replaces a connected
            // notice that is still showing.
            manager.notify(0, notification);
        }
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("switch_off_vibrate", true)) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The duration in milliseconds comes from an integer resource shared by both events.
            v.vibrate(context.getResources().getInteger(R.integer.viberat_time));

        }
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("switch_off_sound", true)) {
            // Uses the device's default notification sound, not a tone chosen by the app.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }
    }

    /**
     * Same three steps as offNotification, gated by the keys "notification_reconnect",
     * "reconnect_vibrate" and "reconnect_sound".
     */
    public static void connectedNotification(Context context, String ssid) {
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("notification_reconnect", true)) {
            PendingIntent reconnectIntent;
            NotificationManager manager;
            reconnectIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
            Bitmap largeIcon = ((BitmapDrawable) context.getResources().
                    getDrawable(R.drawable.ic_perm_scan_wifi_grey600_18dp)).getBitmap();
            Resources res = context.getResources();
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android
                    .R.dimen.notification_large_icon_width);
            largeIcon = Bitmap.createScaledBitmap(largeIcon, width, height, false);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentText(ssid)
                            .setContentTitle(context.getResources()
                                    .getString(R.string.reconnect_notify))
                            .setContentIntent(reconnectIntent)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true);

            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Shares id 0 with offNotification, so only the newest of the two notices stays
            // visible.
            manager.notify(0, notification);
        }
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("reconnect_vibrate", true)) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(context.getResources().getInteger(R.integer.viberat_time));
        }
        if (PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("reconnect_sound", true)) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }
    }
}
