/*
 * Shows a page in a full-window WebView with no title bar, set from the "orientation" and "url"
 * extras. The WebView gets the same settings as the other web page, and ReloadWebViewClient also
 * receives the resolved orientation. Only an http or https URL is loaded; otherwise, and when a
 * request with code 998 returns, an empty URL is loaded. If the device is offline at startup, a
 * toast reports it without stopping the load.
 */
package com.taltedex.calculation.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taltedex.calculation.R;

import web.WindowHelper;
import web.NetworkUtils;
import web.ReloadWebViewClient;

public class ADActivity extends Activity implements DownloadListener, View.OnClickListener {

    private WebView webView;


    /**
     * Defaults to "vertical" and becomes "horizontal" only for that exact extra. A different extra
     * value forces portrait but leaves this "vertical".
     */
    private String orientation="vertical";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature must run before setContentView, which Android otherwise rejects
        // with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("orientation")) {
            if (intent.getStringExtra("orientation").equals("horizontal")) {
                orientation="horizontal";
                // 横置
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


        setContentView(R.layout.activity_ad);
        WindowHelper.init(this);


        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.web_view);
        View reloadView = findViewById(R.id.reload);

        // Cache mode is fixed at creation: normal caching when online, cache-first when offline.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (NetworkUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setDomStorageEnabled(true);
        //开启数据库缓存
        webSettings.setDatabaseEnabled(true);

        // Network images are blocked, and this class never re-enables them.
        webSettings.setBlockNetworkImage(true);
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //允许access文件
        webSettings.setAllowFileAccess(true);

        //设置下载监听
        webView.setDownloadListener(this);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //移除系统注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Progress handling only; unlike the other web page, the page title is not shown anywhere.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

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

        });

        // Built after the orientation extra is read, so the client receives the final orientation
        // string.
        webView.setWebViewClient(new ReloadWebViewClient(this, reloadView, this,orientation));


        // All three checks must pass: the extra exists, it is non-empty and it has an http or
        // https scheme. Any other case loads the empty string.
        if (intent != null && intent.hasExtra("url")
                && !TextUtils.isEmpty(intent.getStringExtra("url"))
                && URLUtil.isNetworkUrl(intent.getStringExtra("url"))) {
            webView.loadUrl(intent.getStringExtra("url"));
        } else {
            webView.loadUrl("");
        }

        // Runs after the load has started and only shows a toast; loading goes on using the
        // offline cache mode.
        checkNetwork();
    }

    private void checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "您的网络开小差啦 ~=~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a request made with code 998 returns, the view loads the empty URL, whatever
        // resultCode is.
        if (requestCode == 998) {
            webView.loadUrl("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Nulled after destroy; a later callback touching webView would throw.
        webView = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers affects every WebView in the process; onResume resumes them.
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
        // The URL goes to any app handling ACTION_VIEW; exceptions, such as no app being found,
        // are swallowed.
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
                // Only the reload view is handled here; this screen has no return button, so back
                // is the only way out.
                webView.loadUrl(webView.getUrl());
                break;
        }
    }

}
