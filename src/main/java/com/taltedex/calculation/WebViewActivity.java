/*
 * Shows one web page in an embedded WebView, with a title bar whose text follows the page title
 * and a progress bar that follows loading. onCreate tints the status bar from the skin, applies
 * the optional "orientation" extra, configures the WebView and loads the "url" extra. The
 * WebView's pause, resume and destroy calls run inside the activity's own lifecycle callbacks.
 * Downloads are handed to another app, and clicks on the reload view and the return button are
 * handled in onClick.
 */
package com.taltedex.calculation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calculation.R;
import com.taltedex.calculation.skin.SkinManager;

import web.NetworkUtils;
import web.SimpleWebViewClient;

import com.taltedex.calculation.g.AppSettings;

import app.adid.AppUtils;
import app.adid.StringUtils;

public class WebViewActivity extends Activity implements DownloadListener, View.OnClickListener {

    private WebView webView;
    private View titleBar;
    TextView titleView;
    AppSettings themeConfig;

    /** Opens url in this page (the agreement and privacy pages). */
    public static void start(Context context, String url) {
        // The intent carries only the "url" extra, so pages opened this way keep their declared
        // orientation.
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
    }

    public static void openWebPage(Context context, String url) {
        // Same as start; kept as a second entry point with identical behaviour.
        start(context, url);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches pass the same skin colour "title_bg_color", with R.color.title_bg_color as
        // fallback. Only the boolean taken from isThemeMode differs.
        themeConfig = new AppSettings(this);
        // 根据配置设置状态栏颜色
        if(themeConfig.isThemeMode()){
            AppUtils.setStatusBarStyle(
                    this,
                    SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        }else{
            AppUtils.setStatusBarStyle(
                    this,
                    SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        Intent intent = getIntent();
        // The extra is optional; without it the declared orientation stays. "horizontal" gives
        // landscape, and any other value forces portrait. This request is made before
        // setContentView.
        if (intent != null && intent.hasExtra("orientation")) {
            if (intent.getStringExtra("orientation").equals("horizontal")) {
                // 横置
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


        setContentView(R.layout.activity_ad);
        titleView = (TextView) findViewById(R.id.title);
        titleBar = findViewById(R.id.title_webview);
        // The return button is looked up inside the title bar view, so it must be a child of
        // title_webview in activity_ad.
        View returnBtn = titleBar.findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        // Declared final so the anonymous WebChromeClient below can capture it.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.web_view);
        View reloadView = findViewById(R.id.reload);

        WebSettings webSettings = webView.getSettings();
        // Single-column layout, no zoom, a wide viewport and overview mode together fit the page
        // to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The cache mode is chosen once, at creation. Online it uses normal HTTP caching; offline
        // it prefers cached copies even when stale and only then falls back to the network. A
        // later change in connectivity does not update it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setDomStorageEnabled(true);
        //开启数据库缓存
        webSettings.setDatabaseEnabled(true);

        // Network images are blocked from loading, and this class never clears the flag.
        webSettings.setBlockNetworkImage(true);
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //允许access文件
        webSettings.setAllowFileAccess(true);

        //设置下载监听
        webView.setDownloadListener(this);

        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //移除系统注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar hides. Any lower value shows it again if it is hidden and sets
                // the progress, so a new load after a finished one brings the bar back (for
                // example 100, then 10, leaves it visible at 10).
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the title view keeps its previous text.
                if (!StringUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        // The client receives the reload view and this activity as OnClickListener; onClick has a
        // case for R.id.reload.
        webView.setWebViewClient(new SimpleWebViewClient(this, reloadView, this));

        String url = getIntent().getStringExtra("url");
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back always closes the page rather than stepping
        // through WebView history. The transition override must come after finish.
        this.finish();
        overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after destroy, so any later callback that touches webView would
        // throw.
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one; onResume resumes them.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The download URL goes to whichever app handles ACTION_VIEW. Any exception, such as no
        // matching app, is swallowed, so the download then silently does nothing.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.reload:
                Toast.makeText(this, "正在努力刷新中...", Toast.LENGTH_SHORT).show();
                // Reloads by loading the current URL again.
                webView.loadUrl(webView.getUrl());
                break;
            case R.id.return_btn:
                // Unlike back, this finishes without overriding the transition animation.
                finish();
                break;
        }
    }

}
