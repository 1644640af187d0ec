package web;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up for the full-screen WebView page (ADActivity).
 */
public abstract class WindowHelper {

    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
