/*
 * Presents a feedback form and sends it, along with device details, through FeedbackUtil. The
 * status bar and text highlight colors come from the current skin. onCreate sets the status bar
 * style and the layout before initViews looks up and wires the views. Submission results come back
 * as messages to feedbackHandler, which shows a toast and, on success, clears the main text field.
 * Two extra buttons open a group entry and a chat, each shown only when its ApiUrls value is
 * non-empty.
 */
package com.taltedex.calculation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calculation.R;
import com.taltedex.calculation.skin.BaseActivity;
import com.taltedex.calculation.skin.SkinManager;

import app.model.ApiUrls;
import com.taltedex.calculation.g.AppSettings;
import app.adid.AppUtils;
import com.taltedex.calculation.utils.FeedbackUtil;
import app.adid.LimitTextWatcher;
import app.adid.StringUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * contentOne is the main text: it must be non-empty before submitting, and success clears it.
     * contentTwo is optional, is sent as the second parameter, and is kept after success.
     */
    private EditText contentOne, contentTwo;

    /**
     * Created in onCreate and read there only to choose the status bar style.
     */
    AppSettings settings;

    private void initViews() {
        contentOne = (EditText) findViewById(R.id.content_one);
        contentTwo = (EditText) findViewById(R.id.content_two);
        TextView record = (TextView) findViewById(R.id.record);
        findViewById(R.id.submit).setOnClickListener(this);
        Button join = (Button) findViewById(R.id.join_flock);
        join.setOnClickListener(this);
        findViewById(R.id.feedback_return).setOnClickListener(this);
        // The main field's watcher gets a limit of 300 and the record TextView. The second field's
        // watcher below gets 40 and no TextView.
        contentOne.addTextChangedListener(new LimitTextWatcher(this, contentOne, 300, record));
        contentTwo.addTextChangedListener(new LimitTextWatcher(this, contentTwo, 40, null));

        // The join button is shown only when qqGroupNum is non-empty, and its label ends with that
        // value.
        if (!StringUtils.isEmpty(ApiUrls.qqGroupNum)) {
            join.setText(getString(R.string.feed_qq_suffix) + ApiUrls.qqGroupNum);
            join.setVisibility(View.VISIBLE);
        } else {
            join.setVisibility(View.GONE);
        }

        Button qqChat = (Button) findViewById(R.id.qq_chat);
        // The chat button is shown only when qqOnline is non-empty. The listener below is
        // attached either way, but a GONE button cannot be clicked.
        if (!StringUtils.isEmpty(ApiUrls.qqOnline)) {
            qqChat.setVisibility(View.VISIBLE);
        } else {
            qqChat.setVisibility(View.GONE);
        }
        qqChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // qqOnline is appended to the query without encoding. If no installed app
                    // handles this URI scheme, startActivity throws ActivityNotFoundException, and
                    // the catch below turns that into an install prompt toast instead of a crash.
                    String urlStr = "mqqwpa://im/chat?chat_type=wpa&uin=" + ApiUrls.qqOnline;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(FeedBackActivity.this, "请先安装QQ客服端", Toast.LENGTH_LONG).show();
                }
            }
        });

        contentOne.setHighlightColor(SkinManager.getInstance().getSkinColor("hint_text_color", R.color.hint_text_color));
        contentTwo.setHighlightColor(SkinManager.getInstance().getSkinColor("hint_text_color", R.color.hint_text_color));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The transition override comes after finish so that this exit animation replaces the
        // default one.
        overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The return button closes the screen with the same animation pair as the back key.
            case R.id.feedback_return:
                finish();
                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.join_flock:
                StatService.onEvent(FeedBackActivity.this, "点击QQ群", "点击QQ群");
                FeedbackUtil.openQqService(FeedBackActivity.this);
                break;
            case R.id.submit:
                // Only the main text is checked; an empty second field is still submitted as an
                // empty string.
                if (!TextUtils.isEmpty(contentOne.getText().toString())) {
                    StatService.onEvent(FeedBackActivity.this, "反馈提交", "反馈提交");
                    // The eight values go to buildFeedbackParams in this order: main text, second
                    // text, API level, package name, SIM operator, version code, screen resolution
                    // and network type. The outcome arrives later on feedbackHandler, not as a
                    // return value.
                    FeedbackUtil.submitFeedback(feedbackHandler, FeedbackUtil.buildFeedbackParams(contentOne.getText().toString()
                            , contentTwo.getText().toString()
                            , String.valueOf(Build.VERSION.SDK_INT)
                            , getPackageName()
                            , FeedbackUtil.getSimOperator(FeedBackActivity.this)
                            , String.valueOf(AppUtils.getVersionCode(FeedBackActivity.this)),
                            FeedbackUtil.getScreenResolution(FeedBackActivity.this), FeedbackUtil.getNetworkType(FeedBackActivity.this)));
                } else {
                    Toast.makeText(FeedBackActivity.this, getString(R.string.feed_check), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(this);
        // Both branches use the same skin color; theme mode only changes the boolean passed to
        // setStatusBarStyle.
        if (settings.isThemeMode()) {
            AppUtils.setStatusBarStyle(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarStyle(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        // The layout must be inflated before initViews, because every findViewById there would
        // otherwise return null.
        setContentView(R.layout.activity_feed_back);
        initViews();
    }


    /**
     * The Handler is created during activity construction, on the main thread, so its callback
     * runs there and may touch views directly. Codes 130 and 131 are handled; any other code is
     * consumed silently because true is always returned.
     */
    private Handler feedbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 130: // 反馈成功
                    contentOne.setText("");
                    Toast.makeText(FeedBackActivity.this, getString(R.string.feed_success), Toast.LENGTH_SHORT).show();
                    break;
                case 131: // 反馈失败
                    Toast.makeText(FeedBackActivity.this, getString(R.string.feed_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });
}
