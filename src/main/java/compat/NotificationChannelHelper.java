/*
 * Builds and configures the per-church push notification channel. Since the channel id is the
 * church id, each church gets its own channel. The configure methods must run before the channel
 * is registered with NotificationManager, because for an id already registered the system keeps
 * the existing importance and sound.
 */
package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

/**
 * The push channels. Each church's pushes go to a channel whose id is the church id, the id their
 * notification is posted to.
 */
public final class NotificationChannelHelper {

    /** Nothing has to be set up before a push channel is built. */
    public static void initialize() {
    }

    /** A channel for a church's pushes, shown as heads-up. */
    public static NotificationChannel createChannel(String churchId) {
        return new NotificationChannel(churchId, "푸시 알림", NotificationManager.IMPORTANCE_HIGH);
    }

    /** A channel for a church's pushes at the default importance. */
    public static NotificationChannel createDefaultChannel(String churchId) {
        return new NotificationChannel(churchId, "푸시 알림", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureLights(NotificationChannel channel) {
        channel.enableLights(true);
        // Red, unlike the blue of the background-service channel.
        channel.setLightColor(Color.RED);
    }

    public static void configureBadge(NotificationChannel channel) {
        // Allows a badge on the launcher icon for this channel's notifications.
        channel.setShowBadge(true);
    }

    /** The default notification sound. */
    public static void configureSound(NotificationChannel channel) {
        // USAGE_NOTIFICATION attributes play the sound through the notification volume.
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
    }

    /** The whole push shows on the lock screen. */
    public static void configureLockScreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
