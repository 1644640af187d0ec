package notification;

/** Called where the shrinking left an API-level check; the callers already check SDK_INT. */
public abstract class NotificationChannelInit {

    public static void init() {
    }
}
