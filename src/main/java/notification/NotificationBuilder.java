/*
 * Mutable holder for the parts of a notification: the context, the channel id, the title, the
 * text, and a Notification whose icon field supplies the small icon that NotificationComposer
 * reads.
 */
package notification;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilder {
    final Context context;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public String channelId;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }
}
