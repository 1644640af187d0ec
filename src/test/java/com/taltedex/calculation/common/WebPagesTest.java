/*
 * Checks WebViewActivity and ADActivity for the same load, progress and reload behaviour by
 * calling their WebView clients directly through ShadowWebView, since Robolectric loads no real
 * pages. assertReloadsAfterError() is shared by both tests: it checks the first loaded url, the
 * progress bar, and that a load error shows the reload view until a clicked reload finishes
 * without one. WebViewActivity is reached through its openWebPage helper and also takes its title
 * from the page, while ADActivity loads the url passed in its extra.
 */
package com.taltedex.calculation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltedex.calculation.R;
import com.taltedex.calculation.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String URL = "http://www.app-service.example/appchanneldata/app_privacy?source=default";

    /** Loads fail, then show the reload view; a click on it loads the page again. */
    private static void assertReloadsAfterError(Activity activity) {
        WebView web = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URL, shadow.getLastLoadedUrl());
        View reload = activity.findViewById(R.id.reload);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // Progress below 100 is shown on the bar; at 100 the bar is made invisible, not gone.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Replays the callback order of a failed load, start, host-lookup error, finish, and
        // checks the reload view after the finish.
        shadow.getWebViewClient().onPageStarted(web, URL, null);
        shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", URL);
        shadow.getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // The click shows a toast and loads the same url again; a start and finish with no error
        // between them then hide the reload view.
        reload.performClick();
        assertEquals("正在努力刷新中...", ShadowToast.getTextOfLatestToast());
        assertEquals(URL, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageStarted(web, URL, null);
        shadow.getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void webViewActivityOpensThePageWithTitleAndReturn() {
        // openWebPage only starts an intent, which is then used to build the page.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.openWebPage(caller, URL);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The shown title comes from the page's received title, not from the intent.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "隐私政策");
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertReloadsAfterError(page);
        page.findViewById(R.id.return_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void adActivityOpensTheUrlExtra() {
        // The page loads the url taken from this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class)
                .putExtra("url", URL).putExtra("orientation", "horizontal");
        ADActivity page = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        assertReloadsAfterError(page);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
