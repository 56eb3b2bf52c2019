/*
 * Factory and setters for the background-service notification channel and its group. The configure
 * methods only change the channel object, and they take effect once it is passed to
 * NotificationManager.createNotificationChannel. After that, the system keeps user-visible
 * settings such as importance and sound.
 */
package channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.graphics.Color;

/**
 * The channel the background services (AlarmHATT, Bus_Info_Service, the calling services) post
 * their foreground notification to.
 */
public final class ChannelHelper {
    public static final String CHANNEL_ID = "net.drabetia.mobile";
    public static final String GROUP_ID = "net.drabetia.mobile.service";

    public static NotificationChannelGroup createChannelGroup() {
        // Group and channel share one display label; the group id is the channel id plus
        // ".service".
        return new NotificationChannelGroup(GROUP_ID, "백그라운드 서비스");
    }

    public static NotificationChannel createChannel() {
        // Default importance: the notification shows in the shade without a heads-up pop-up.
        return new NotificationChannel(CHANNEL_ID, "백그라운드 서비스", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Puts the channel in the service group. */
    public static void configureChannel(NotificationChannel channel) {
        channel.setGroup(GROUP_ID);
    }

    /** A service's running notice makes no sound. */
    public static void configureChannelSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void setChannelLightColor(NotificationChannel channel) {
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
    }

    public static void setChannelLockscreenVisibility(NotificationChannel channel) {
        // PRIVATE shows the notification on a secure lock screen but hides its content.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }
}
