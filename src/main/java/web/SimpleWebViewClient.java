package web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the reload view when a page fails to load and hides it when a page loads; a click on it
 * goes to the page's listener.
 */
public class SimpleWebViewClient extends WebViewClient {

    private final View reloadView;
    private boolean failed;

    public SimpleWebViewClient(Activity activity, View reloadView, View.OnClickListener listener) {
        this.reloadView = reloadView;
        reloadView.setOnClickListener(listener);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        failed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        failed = true;
        reloadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!failed) {
            reloadView.setVisibility(View.GONE);
        }
    }
}
