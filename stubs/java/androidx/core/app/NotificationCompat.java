// Stand-in for androidx.core's NotificationCompat: the Builder calls the app makes, kept by the
// notifications.NotificationBuilder stand-in and handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

import notifications.NotificationBuilder;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final String CATEGORY_SERVICE = Notification.CATEGORY_SERVICE;

    public static class Builder extends NotificationBuilder {
        public Builder(Context context, String channelId) {
            super(context, channelId);
        }

        public Builder setOngoing(boolean ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            notification.icon = icon;
            return this;
        }

        @Override
        public Builder setContentText(CharSequence text) {
            super.setContentText(text);
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }
    }
}
