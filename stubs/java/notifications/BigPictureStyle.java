// Stand-in for androidx.core's NotificationCompat.BigPictureStyle; NotificationBuilder hands it on
// to android.app.Notification.BigPictureStyle.
package notifications;

import android.graphics.Bitmap;

public class BigPictureStyle {
    public Bitmap bigPicture;
    public CharSequence bigContentTitle;
    public CharSequence summaryText;
    /** Whether summaryText is shown, as NotificationCompat's mSummaryTextSet. */
    public boolean showSummary;

    public BigPictureStyle() {
    }

    /** Attaches this style to the builder, as NotificationCompat's Style(Builder) does. */
    public BigPictureStyle(NotificationBuilder builder) {
        builder.setStyle(this);
    }
}
