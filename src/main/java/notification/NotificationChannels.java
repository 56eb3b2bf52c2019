/*
 * Static wrappers over ChannelHelper that come in pairs with the same result. Both group methods
 * return ChannelHelper.createChannelGroup(), and both channel methods return
 * ChannelHelper.createChannel(). prepareChannel applies the helper's channel configuration.
 * completeChannel and finishChannel both apply its sound configuration, so a caller may use either
 * name of a pair.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

import channel.ChannelHelper;

/**
 * The calling services' channel. It is the services' channel "net.drabetia.mobile" of
 * ChannelHelper, in its group and without sound.
 */
public final class NotificationChannels {

    public static NotificationChannelGroup createChannelGroup() {
        return ChannelHelper.createChannelGroup();
    }

    public static NotificationChannelGroup createServiceGroup() {
        return ChannelHelper.createChannelGroup();
    }

    public static NotificationChannel createChannel() {
        return ChannelHelper.createChannel();
    }

    public static NotificationChannel createServiceChannel() {
        return ChannelHelper.createChannel();
    }

    /** Puts the channel in the service group. */
    public static void prepareChannel(NotificationChannel channel) {
        ChannelHelper.configureChannel(channel);
    }

    /** Turns the channel's sound off. */
    public static void completeChannel(NotificationChannel channel) {
        ChannelHelper.configureChannelSound(channel);
    }

    /** Turns the channel's sound off. */
    public static void finishChannel(NotificationChannel channel) {
        ChannelHelper.configureChannelSound(channel);
    }
}
