package notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;

@TargetApi(26)
public abstract class NotificationChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
