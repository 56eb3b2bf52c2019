// Stand-in for androidx.core's NotificationCompat.Builder: keeps what the app sets and hands it on
// to android.app.Notification.Builder when built.
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationBuilder {
    /** Longest text a notification keeps, as in NotificationCompat. */
    public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    /** Holds icon, when, vibrate, ticker, flags and defaults, as NotificationCompat's mNotification does. */
    public final Notification notification = new Notification();

    public CharSequence contentTitle;
    public CharSequence contentText;
    public Bitmap largeIcon;
    /** A BigTextStyle or a BigPictureStyle, read when built. */
    public Object style;
    public PendingIntent contentIntent;
    public int color;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public int priority;
    public String category;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    /** The text cut to the longest a notification keeps. */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = limitCharSequenceLength(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = limitCharSequenceLength(text);
        return this;
    }

    public NotificationBuilder setTicker(CharSequence tickerText) {
        notification.tickerText = limitCharSequenceLength(tickerText);
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) {
        largeIcon = icon;
        return this;
    }

    public NotificationBuilder setStyle(BigTextStyle style) {
        this.style = style;
        return this;
    }

    public NotificationBuilder setStyle(BigPictureStyle style) {
        this.style = style;
        return this;
    }

    public NotificationBuilder setDefaults(int defaults) {
        notification.defaults = defaults;
        return this;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setTicker(notification.tickerText)
                .setVibrate(notification.vibrate)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setPriority(priority)
                .setCategory(category)
                .setColor(color);
        if (style instanceof BigTextStyle) {
            builder.setStyle(new Notification.BigTextStyle().bigText(((BigTextStyle) style).bigText));
        } else if (style instanceof BigPictureStyle) {
            BigPictureStyle picture = (BigPictureStyle) style;
            Notification.BigPictureStyle platformStyle = new Notification.BigPictureStyle()
                    .bigPicture(picture.bigPicture)
                    .setBigContentTitle(picture.bigContentTitle);
            if (picture.showSummary) {
                platformStyle.setSummaryText(picture.summaryText);
            }
            builder.setStyle(platformStyle);
        }
        return builder.build();
    }
}
