package web;

import android.app.Activity;
import android.view.View;

/**
 * ADActivity's client: the same reload handling as SimpleWebViewClient.
 */
public class ReloadWebViewClient extends SimpleWebViewClient {

    public ReloadWebViewClient(Activity activity, View reloadView, View.OnClickListener listener, String orientation) {
        super(activity, reloadView, listener);
    }
}
