/*
 * Builds a platform Notification from a NotificationBuilder's icon, title and text. On API 26 (O)
 * and above, the channel id goes to the builder because notifications there must name a channel.
 * Older releases have no channels, so they use the context-only constructor.
 */
package notification;

import android.app.Notification;
import android.os.Build;

public final class NotificationComposer {
    private final NotificationBuilder builder;

    public NotificationComposer(NotificationBuilder builder) {
        this.builder = builder;
    }

    public final Notification build() {
        Notification.Builder platform = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(builder.context, builder.channelId)
                : new Notification.Builder(builder.context);
        return platform.setSmallIcon(builder.notification.icon)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .build();
    }
}
