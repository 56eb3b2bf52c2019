// Stand-in for androidx.core's NotificationCompat.BigTextStyle; NotificationBuilder hands it on to
// android.app.Notification.BigTextStyle.
package notifications;

public class BigTextStyle {
    public CharSequence bigText;

    public BigTextStyle bigText(CharSequence text) {
        bigText = NotificationBuilder.limitCharSequenceLength(text);
        return this;
    }
}
