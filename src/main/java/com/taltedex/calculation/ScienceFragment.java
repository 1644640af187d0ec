/*
 * Runs the portrait scientific calculator screen. Keypad presses go through keyClickListener to
 * handleKey, which lets ExpressionInput edit the equation field, and a TextWatcher on that field
 * re-evaluates after every change to show a live preview in resultView. The = key checks the text,
 * evaluates it, stores the equation and value through HistoryDao and moves the value into the
 * equation field. The flags editable, canAppend, freshInput and hasResult are shared by all these
 * paths and are copied back from ExpressionInput's static fields after each of its calls. The
 * current input is mirrored into the formulaRecord preferences (input2, mem2) and restored on
 * start, so onCreate must load formulaPrefs and set the content view before initViews runs.
 */
package com.taltedex.calculation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calculation.activity.HorizontalDisplayActivity;
import com.taltedex.calculation.activity.SettingActivity;
import com.taltedex.calculation.services.DownLoadManagerService;
import com.taltedex.calculation.services.DownLoadService;
import com.taltedex.calculation.skin.BaseActivity;
import com.taltedex.calculation.skin.SkinManager;
import com.taltedex.calculation.view.AutoResizeEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.model.ApiUrls;
import app.model.EncryptedRequestTask;
import app.model.RecordInfo;

import android.support.v4.content.ContextCompat;

import app.adid.AdIdHelper;
import app.adid.AppUtils;
import app.adid.AssetExtractor;
import app.adid.Calculator;
import app.adid.CalculatorDbHelper;
import app.adid.ExpressionInput;
import app.adid.HistoryDao;
import app.adid.KeySoundPlayer;
import app.adid.NumberFormatter;
import app.adid.ScientificFormatter;
import app.adid.StringUtils;
import app.adid.VisitorDialogs;

import com.taltedex.calculation.g.AppSettings;

import adapter.HistoryAdapter;

import dialog.CommentDialog;

/**
 * The activity is its own click handler for the top-bar icons, the two menu shortcuts and the
 * first-run guide; keypad keys use keyClickListener instead. It is also the CommentDialog
 * listener, and both of those callbacks store the user's choice in the comment_event preferences
 * that checkCommentPrompt reads on the next launch.
 */
@SuppressWarnings("unchecked")
public class ScienceFragment extends BaseActivity implements  OnClickListener, CommentDialog.CommentDialogListener {
    /**
     * Posted by checkCommentPrompt with a 20 second delay. Handling it shows the rating dialog,
     * adds one to openCount and stamps the time, which together move the prompt to its next stage.
     */
    private final static int SHOW_DIALOG = 0x05;
    /**
     * Sent from the config thread in fetchRemoteConfig only after a response was parsed, so the
     * permission request in the handler starts from the main thread's message queue rather than
     * from the network thread.
     */
    private final static int SYNC_REMOTE_CONFIG = 10;

    protected Animation shrinkAnim;
    RelativeLayout  btnDelete;
    TextView tipText;
    private FrameLayout yesNoLayout;
    /**
     * Static, so every instance shares it. It is false after = has produced a result, which makes
     * handleKey decide whether the next key continues from the result or replaces it. Pasting and
     * tapping the field set it back to true.
     */
    public static boolean editable = true;//可以修改输入
    protected ObjectAnimator scaleXAnimator, scaleYAnimator,
            expandScaleY, expandScaleX;

    /**
     * Read from the "anim" intent extra and cleared after one use in onWindowFocusChanged, so the
     * entry animation runs at most once per launch.
     */
    protected boolean animateOnFocus;
    private CalculatorDbHelper dbHelper;
    /**
     * A raw list of RecordInfo. The history icon clears and refills it from the calculatorNew
     * table, and the same list object is handed to HistoryAdapter and used for the popup's item
     * positions.
     */
    private List historyList;
    private SQLiteDatabase database;
    private Vibrator vibrator;
    protected AnimatorSet shrinkAnimSet, expandAnimSet;

    private KeySoundPlayer voiceSpeaker;

    private TextView convertView;
    ImageView historyIcon, voiceIcon, themeIcon;
    protected View rdgAltView, add1View, add2View, add3View, cartoonView, scaleDelView, sinView, cosView, tanView, eLine, squareLine, squareLine1;
    protected View testView;
    HorizontalScrollView scrollView;
    LinearLayout historyItemLayout;
    TextView historyEquation, historyResult;

    private Button[] digitButtons = new Button[10];
    private Button dotButton, shiftButton,
            factorialButton, logButton, lnButton, sqrtButton, squareButton,
            divButton, mulButton, subButton, addButton, equalButton,
            clearButton, leftButton, rightButton, rdgButton, pieButton, doubleZeroButton,
            eButton, sinButton, cosButton, tanButton;
    protected Button percentButton;
    protected View gradeButton;
    /**
     * Passed into ExpressionInput.inputKey and read back from ExpressionInput.freshInput
     * afterwards. It is set to true after = so that a following digit starts a new equation
     * instead of extending the result.
     */
    public boolean freshInput = true;
    private EditText resultView;
    private AutoResizeEditText equationView;
    private TextView radianLabel;
    protected TextView functionToggle;
    /**
     * Starts as true. The DRG key flips it and updates radianLabel and the toast. The value is
     * passed unchanged to every ExpressionInput.evaluate call.
     */
    public boolean radianMode = true;
    /**
     * atan(1) is π/4, so multiplying by 4 gives π as a double, about 3.141592653589793.
     */
    public double piValue = Math.atan(1.0) * 4;
    /**
     * lastEquation keeps the text as it stood when = was pressed, before commas are removed.
     * normalizedEquation holds the last output of ExpressionInput.normalizeExpression, written
     * both by the text watcher and by the = branch.
     */
    public String lastEquation, normalizedEquation;
    /**
     * Mirrors ExpressionInput.canOperate after input and delete keys. It gates the input, DRG and
     * = branches of handleKey, and the end of handleKey sets it to true again on every path that
     * does not return early.
     */
    public boolean canAppend = true;
    private PopupWindow historyPopup;

    private int vibrateCounter;

    private String copyButtonLabel;
    private Button copyButton;
    private boolean vibrateEnabled, animating;
    protected SharedPreferences formulaPrefs;
    AppSettings mAppSettings;
    HistoryAdapter mHisAdapter;
    /**
     * Passed to HistoryAdapter when the popup is built; this class never changes it from 0.
     */
    int selectedHistoryIndex = 0;
    private View toastView;
    /**
     * Stops repeated taps on the history icon from stacking popups. Back, Empty, a tap outside the
     * list, choosing an item and the dismiss listener all reset it to false.
     */
    private boolean popupShowing = false;
    private TextView toastText;
    private Toast toast;
    /**
     * Chooses between update and insert in saveFormulaHistory. The text watcher sets it to true
     * after its evaluation pass. The = branch sets it to false just before saving, so a fresh
     * record is inserted, and then back to true once the result is shown.
     */
    boolean hasResult = false;
    private int screenHeight;
    /**
     * Set only after registerReceiver succeeds. When onCreate redirects to the horizontal screen
     * it returns before registering, and onDestroy then skips unregistering.
     */
    boolean receiverRegistered = false;

    /**
     * Built on the main thread, so both messages are handled there even when a worker thread sends
     * them. Returning false only means the callback does not claim the message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_DIALOG: {
                    // If the dialog fails to show, the exception is printed and the counters below
                    // are still updated, so that stage of the prompt counts as used.
                    try {
                        new CommentDialog(ScienceFragment.this, R.style.commentCustomDialog, ScienceFragment.this).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // openCount moves 2 to 3 or 3 to 4 here, and time records when the dialog
                    // appeared. checkCommentPrompt waits one day from this time at stage 2 and
                    // three days at stage 3. At 4 the count < 4 check fails and no further prompts
                    // are scheduled.
                    SharedPreferences prefs = ScienceFragment.this.getSharedPreferences("comment_event", MODE_PRIVATE);
                    int openCount = prefs.getInt("openCount", 0);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("time", System.currentTimeMillis());
                    editor.putInt("openCount", openCount + 1);
                    editor.apply();

                    break;
                }
                // Runs the permission request once: the initPermission flag is cleared before the
                // request starts, so later syncs skip it. The request only runs on API 23 and
                // above, and it runs on a separate thread.
                case SYNC_REMOTE_CONFIG:
                    if (mAppSettings != null) {
                        if (mAppSettings.isInitPermission()) {
                            mAppSettings.setInitPermission(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.requestPermissions(ScienceFragment.this);
                                    }
                                }).start();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    public void onCommentAccepted() {
        SharedPreferences prefs = ScienceFragment.this.getSharedPreferences("comment_event", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("openCount", 4);
        editor.putBoolean("clickComment", true);
        editor.apply();

        AppUtils.openAppMarket(ScienceFragment.this);
    }

    @Override
    public void onCommentDismissed() {

        SharedPreferences prefs = ScienceFragment.this.getSharedPreferences("comment_event", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("clickComment", false);
        editor.apply();
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();

        //语音按钮
        if (mAppSettings == null) {
            return;
        }
        if (voiceIcon == null) {
            return;
        }
        if (mAppSettings.isVoice()) {
            voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_open_icon", R.drawable.voice_open_icon));
        } else {
            voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_close_icon", R.drawable.voice_close_icon));
        }
    }

    /**
     * Replaces the text-selection menu with edittext_menu_layout. The menu is cleared and inflated
     * again in each onPrepareActionMode, and the reference is kept so that a handled action can
     * close it.
     */
    private class SelectionActionCallback implements ActionMode.Callback {
        Menu menu;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.edittext_menu_layout, menu);
            this.menu = menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // showConversion reads the current selection, so it has to run before setSelection
            // collapses the cursor to the end of the text.
            if (item.getItemId() == R.id.it_convert) {
                showConversion();
                if (!StringUtils.isEmpty(equationView.getText().toString())) {
                    equationView.setSelection(equationView.getText().toString().length());
                }
                menu.close();
                return true;
            } else if (item.getItemId() == R.id.it_copy) {
                AutoResizeEditText.copyText(ScienceFragment.this, equationView);
                if (!StringUtils.isEmpty(equationView.getText().toString())) {
                    equationView.setSelection(equationView.getText().toString().length());
                }
                menu.close();
                return true;
            } else if (item.getItemId() == R.id.it_paste) {
                // Pasted text is treated as editable input, so the next key edits it instead of
                // acting as if a finished result were on screen.
                editable = true;
                AutoResizeEditText.pasteText(ScienceFragment.this, equationView);
                menu.close();
                return true;
            } else
                return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Menu shown for a bare cursor with no selection. It offers select-all and paste and is only
     * installed on API 23 and above, where the insertion callback exists.
     */
    private class InsertionActionCallback implements ActionMode.Callback {
        Menu menu;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.edittext_insertion_menu_layout, menu);
            this.menu = menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.it_select_all) {
                equationView.selectAll();
                menu.close();
                return true;
            } else if (item.getItemId() == R.id.it_paste) {
                editable = true;
                AutoResizeEditText.pasteText(ScienceFragment.this, equationView);
                menu.close();
                return true;
            } else
                return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppSettings = new AppSettings(this);
        Intent mIntent = getIntent();
        // Because && binds tighter than ||, the screen stays when the intent carries selfStart or
        // when the horizontal setting is off. Example: horizontal on and no selfStart, so the
        // horizontal activity starts, this one finishes and returns before any views, receivers or
        // requests are set up.
        if (mIntent != null && mIntent.hasExtra("selfStart") || !mAppSettings.isHorizontal()) {

        } else {
            startActivity(new Intent(this, HorizontalDisplayActivity.class));
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return;
        }

        // Light theme gets a light status bar with dark icons; otherwise a dark bar with light
        // icons.
        if (mAppSettings.isThemeMode()) {
            AppUtils.setStatusBarStyle(this, Color.parseColor("#ececec"), true);
        } else {
            AppUtils.setStatusBarStyle(this, Color.parseColor("#0d0d0f"), false);
        }

        setContentView(R.layout.new_science_layout);
        StatService.enableAppList(this, false);
        // The OAID arrives through a callback and is stored only when non-empty. reportActivation
        // reads whatever value is stored at the moment it runs.
        UMConfigure.getOaid(ScienceFragment.this, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                if (!StringUtils.isEmpty(oaid)) {
                    mAppSettings.setOaid(oaid);
                }
            }
        });

        // Must be loaded before initViews, because bindViews restores input2 and mem2 from it and
        // the text watcher writes to it on the first setText.
        formulaPrefs = getSharedPreferences("formulaRecord",
                Activity.MODE_PRIVATE);

        if (mIntent != null) {
            animateOnFocus = mIntent.getBooleanExtra("anim", false);
        }
        // The order below matters: the rating check posts delayed messages, and the remote config
        // fetch later triggers SYNC_REMOTE_CONFIG through mHandler. Both rely on mAppSettings set
        // above.
        initViews();

        showGuideIfFirst();

        checkCommentPrompt();

        fetchRemoteConfig();
        // update.history refreshes the history list, and download.complete installs a downloaded
        // package.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calculation.update.history");
        filter.addAction("com.taltedex.calculation.download.complete");
        // API 33 and above require an explicit export flag for runtime receivers.
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the flag is not honoured; the signature permission keeps other apps' broadcasts out.
            registerReceiver(downloadReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        receiverRegistered = true;

        // Notification permission is asked for at every start until it is granted, using request
        // code 1111.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1111);
        }

        // The activation report is only sent for one specific channel id returned by
        // AppUtils.getChannelId.
        if ("honor".equals(AppUtils.getChannelId(this))) {
            reportActivation();
        }
    }

    /**
     * 检查评分事件
     */
    private void checkCommentPrompt() {
        // Decides the rating prompt stage from four stored values: openCount, clickComment,
        // versionCode and version (defaults 0, false, 0, 1). On the very first run versionCode is
        // 0, so the current code is stored and count stays 0. After an update that was not
        // followed by a rating, an odd version only bumps version and keeps the old count. The
        // next launch sees version even and resets the cycle. Example: version 1 becomes 2 on the
        // first launch after the update, and the reset happens on the second.
        int count = 0;
        SharedPreferences prefs = getSharedPreferences("comment_event", MODE_PRIVATE);
        int openCount = prefs.getInt("openCount", 0);

        boolean clickComment = prefs.getBoolean("clickComment", false);
        int versionCode = prefs.getInt("versionCode", 0);
        int version = prefs.getInt("version", 1);
        if (versionCode == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("versionCode", AppUtils.getVersionCode(this));
            editor.putInt("openCount", 0);
            editor.apply();
        } else {
            if (versionCode != AppUtils.getVersionCode(this) && !clickComment) {
                if (version % 2 == 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("openCount", 0);
                    editor.putInt("version", 1);
                    editor.putInt("versionCode", AppUtils.getVersionCode(this));
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("version", (version + 1));
                    editor.apply();
                    count = openCount;
                }
            } else {
                count = openCount;
            }
        }
        // Stages 0 and 1 only advance openCount on each launch. Stage 2 shows the dialog once more
        // than a day has passed since time, and stage 3 once more than three days have passed.
        // time defaults to 0, so the first stage-2 check always passes. The dialog is delayed 20
        // seconds through mHandler.
        if (count < 4) {
            if (count == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("openCount", 1);
                editor.apply();
            } else if (count == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("openCount", 2);
                editor.apply();
            } else if (count == 2) {
                if (System.currentTimeMillis() - prefs.getLong("time", 0) > (1000 * 60 * 60 * 24)) {
                    mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 20 * 1000);
                }
            } else if (count == 3) {
                if (System.currentTimeMillis() - prefs.getLong("time", 0) > (1000 * 60 * 60 * 24 * 3)) {
                    mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 20 * 1000);
                }
            }
        }
    }

    /**
     * 首次安装显示指引视图
     */
    private void showGuideIfFirst() {
        // Both guide overlays appear until isFirst is stored as false. Only guide_1 listens for
        // taps, and onClick hides both guides and stores the flag.
        SharedPreferences init = getSharedPreferences("init", MODE_PRIVATE);
        boolean isFirst = init.getBoolean("isFirst", true);
        if (isFirst) {
            View guide_1 = findViewById(R.id.guide_1);
            guide_1.setVisibility(View.VISIBLE);
            View guide_2 = findViewById(R.id.guide_2);
            guide_2.setVisibility(View.VISIBLE);
            guide_1.setOnClickListener(this);
        }
    }

    /**
     * 初始化弹窗(功能按钮)动画效果
     */
    private void setupPopupAnimators() {
        // 设置弹出功能按钮拉伸动画
        scaleYAnimator = ObjectAnimator.ofFloat(cartoonView, "scaleY", 1.0F, 4.0F / getResources().getDisplayMetrics().heightPixels + 1.4F);
        // The targets depend slightly on screen height. Example: heightPixels 2000 gives scaleY
        // 4/2000 + 1.4 = 1.402 and scaleX 1/2000 + 1.25 = 1.2505. The pivot is set to the
        // bottom-right corner in setKeypadLayout, so the view grows up and to the left.
        scaleXAnimator = ObjectAnimator.ofFloat(cartoonView, "scaleX", 1.0F, 1.0F / getResources().getDisplayMetrics().heightPixels + 1.25F);
        // Scales cartoonView up over 520 ms. When it ends, the scale returns to 1 and
        // setKeypadLayout hides the function keys and restores 25 sp text, so the extra keys
        // disappear only after the stretch finishes.
        shrinkAnimSet = new AnimatorSet();
        shrinkAnimSet.play(scaleXAnimator).with(scaleYAnimator);
        shrinkAnimSet.setDuration(520);
        shrinkAnimSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // animating blocks the popup button while either set runs, so a second tap cannot
                // start an opposite animation midway.
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                cartoonView.setScaleX(1f);
                cartoonView.setScaleY(1f);
                setKeypadLayout(View.GONE, 25, 1f, 1f);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        // 恢复默认拉伸
        expandScaleY = ObjectAnimator.ofFloat(cartoonView, "scaleY", 1.4f, 1f);
        // Runs the reverse motion from 1.4/1.25 back to 1. The click handler shows the function
        // keys just before starting it, so the keys come back while the view settles.
        expandScaleX = ObjectAnimator.ofFloat(cartoonView, "scaleX", 1.25f, 1f);
        expandAnimSet = new AnimatorSet();
        expandAnimSet.play(expandScaleX).with(expandScaleY);
        expandAnimSet.setDuration(520);
        expandAnimSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        // 弹窗按钮点击拉伸动画效果
        View popupButton = findViewById(R.id.popup_window);
        // Visitor mode shows a dialog instead. A visible functionToggle means the function keys
        // are shown: the text shrinks to 18.7 sp and the delete key is scaled 0.8 by 0.714 without
        // changing visibility (the -1 value), then the stretch starts. Otherwise the keys are
        // shown at full size and the reverse set plays.
        popupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppSettings.isVisitorMode()) {
                    VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                    return;
                }
                if (animating) {
                    return;
                }
                if (functionToggle.getVisibility() == View.VISIBLE) {
                    // -1 表示不改变按钮的可见性
                    setKeypadLayout(-1, 18.7f, 0.8f, 0.714f);
                    shrinkAnimSet.start();
                } else {
                    setKeypadLayout(View.VISIBLE, 25, 1f, 1f);
                    expandAnimSet.start();
                }
            }
        });
    }

    /**
     * 请求服务器数据
     */
    private void fetchRemoteConfig() {

        // The request runs on a plain thread because network calls are not allowed on the main
        // thread. The results are written to static fields and preferences, and the main thread is
        // only reached through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ApiUrls.getDoWhatUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 设置连接超时为5秒
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(15000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "utf-8");

                    String content = buildRequestBody(ScienceFragment.this, 0, 0);
                    // DataOutputStream.writeBytes writes one byte per char, so the char count of
                    // content equals the number of bytes sent.
                    conn.setRequestProperty("Content-Length", String.valueOf(content.length()));
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.connect();
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(content);
                    dos.flush();
                    dos.close();

                    // 判断请求是否成功
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        int read;
                        byte[] buffer = new byte[1024];
                        StringBuilder sb = new StringBuilder();
                        while ((read = inputStream.read(buffer)) != -1) {
                            sb.append(new String(buffer, 0, read));
                        }
                        inputStream.close();
                        if (!sb.toString().equals("")) {
                            JSONObject json = new JSONObject(sb.toString());
                            if (json.has("is_poppraise")) {
                                // An is_poppraise value of 1 turns the praise popup on. This code
                                // only ever sets the flag to true, never back to false.
                                boolean canPop = json.optInt("is_poppraise") == 1;
                                if (canPop) {
                                    App.praisePopupEnabled = true;
                                }
                            }
                            if (json.has("preps")) {
                                App.permissionMask = json.optInt("preps");
                            }
                            // optJSONObject returns null when feedBackConfig is absent. The
                            // exception that follows ends the thread through the catch below, so
                            // nothing after this point is stored and SYNC_REMOTE_CONFIG is not
                            // sent.
                            JSONObject feedBackConfig = json.optJSONObject("feedBackConfig");
                            String qqOnline = feedBackConfig.optString("qqonline", "");
                            String qqgroupNum = feedBackConfig.optString("qqgroupNum", "");
                            String qqkey = feedBackConfig.optString("qqkey", "");
                            // The three feedback values are stored in preferences for later
                            // launches and also in ApiUrls static fields for immediate use.
                            SharedPreferences.Editor prefsEditor = getSharedPreferences("doudou_key", Activity.MODE_MULTI_PROCESS).edit();
                            prefsEditor.putString("qqgroupNum", qqgroupNum);
                            prefsEditor.putString("qqkey", qqkey);
                            prefsEditor.putString("qqonline", qqOnline);
                            prefsEditor.apply();

                            ApiUrls.qqGroupNum = qqgroupNum;
                            ApiUrls.qqKey = qqkey;
                            ApiUrls.qqOnline = qqOnline;

                            ScienceFragment.this.mHandler.sendEmptyMessage(SYNC_REMOTE_CONFIG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 初始化View
     */
    private void bindViews() {
        // Each top-bar icon goes to this activity's onClick. The icon backgrounds reflect the
        // stored voice and theme settings at bind time.
        historyIcon = (ImageView) findViewById(R.id.history_icon);
        historyIcon.setOnClickListener(this);

        voiceIcon = (ImageView) findViewById(R.id.voice_icon);
        voiceIcon.setOnClickListener(this);

        if (mAppSettings.isVoice()) {
            voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_open_icon", R.drawable.voice_open_icon));
        } else {
            voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_close_icon", R.drawable.voice_close_icon));
        }

        themeIcon = (ImageView) findViewById(R.id.theme_icon);
        themeIcon.setOnClickListener(this);

        if (mAppSettings.isThemeMode()) {
            themeIcon.setBackgroundResource(R.drawable.theme_black_icon);
        } else {
            themeIcon.setBackgroundResource(R.drawable.theme_white_icon);
        }

        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        historyItemLayout = (LinearLayout) findViewById(R.id.history_item_layout);
        historyEquation = (TextView) findViewById(R.id.history_equation);
        historyResult = (TextView) findViewById(R.id.history_result);

        convertView = (TextView) findViewById(R.id.convert_TextVeiw);

        equationView = (AutoResizeEditText) findViewById(R.id.equation_TextVeiw2);
        resultView = (EditText) findViewById(R.id.result_text);
        shiftButton = (Button) findViewById(R.id.bt_shift);

        radianLabel = (TextView) findViewById(R.id._drg);
        copyButton = (Button) findViewById(R.id.btn_copy);

        functionToggle = (TextView) findViewById(R.id.btn_function);
        yesNoLayout = (FrameLayout) findViewById(R.id.yesorno_frameLayout);
        tipText = (TextView) findViewById(R.id.tip_text);

        // The array index equals the digit on the key, which keeps the loops in setKeypadLayout
        // and the listener loop below in line with the keys.
        digitButtons[0] = (Button) findViewById(R.id.btn_zero);
        digitButtons[1] = (Button) findViewById(R.id.btn_one);
        digitButtons[2] = (Button) findViewById(R.id.btn_two);
        digitButtons[3] = (Button) findViewById(R.id.btn_three);
        digitButtons[4] = (Button) findViewById(R.id.btn_four);
        digitButtons[5] = (Button) findViewById(R.id.btn_five);
        digitButtons[6] = (Button) findViewById(R.id.btn_six);
        digitButtons[7] = (Button) findViewById(R.id.btn_seven);
        digitButtons[8] = (Button) findViewById(R.id.btn_eight);
        digitButtons[9] = (Button) findViewById(R.id.btn_nine);

        doubleZeroButton = (Button) findViewById(R.id.btn_double_zero);

        divButton = (Button) findViewById(R.id.btn_div);
        mulButton = (Button) findViewById(R.id.btn_mul);
        addButton = (Button) findViewById(R.id.btn_add);
        subButton = (Button) findViewById(R.id.btn_sub);
        equalButton = (Button) findViewById(R.id.btn_equal);
        btnDelete = (RelativeLayout) findViewById(R.id.btn_del);
        dotButton = (Button) findViewById(R.id.btn_dot);
        clearButton = (Button) findViewById(R.id.btn_c);
        sinButton = (Button) findViewById(R.id.btn_sin);
        cosButton = (Button) findViewById(R.id.btn_cos);
        tanButton = (Button) findViewById(R.id.btn_tan);
        sinView = findViewById(R.id.sin);
        cosView = findViewById(R.id.cos);
        tanView = findViewById(R.id.tan);
        logButton = (Button) findViewById(R.id.btn_log);
        lnButton = (Button) findViewById(R.id.btn_ln);
        sqrtButton = (Button) findViewById(R.id.btn_sqrt);
        squareButton = (Button) findViewById(R.id.btn_square);
        factorialButton = (Button) findViewById(R.id.btn_factorial);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        rdgButton = (Button) findViewById(R.id.btn_rdg);
        pieButton = (Button) findViewById(R.id.btn_pai);
        eButton = (Button) findViewById(R.id.btn_e);
        // All keypad keys share keyClickListener, which turns the view into a text label for
        // handleKey.
        for (int i = 0; i < 10; i += 1) {
            digitButtons[i].setOnClickListener(keyClickListener);
        }
        doubleZeroButton.setOnClickListener(keyClickListener);
        divButton.setOnClickListener(keyClickListener);
        mulButton.setOnClickListener(keyClickListener);
        subButton.setOnClickListener(keyClickListener);
        addButton.setOnClickListener(keyClickListener);
        equalButton.setOnClickListener(keyClickListener);
        btnDelete.setOnClickListener(keyClickListener);
        dotButton.setOnClickListener(keyClickListener);
        subButton.setOnClickListener(keyClickListener);
        clearButton.setOnClickListener(keyClickListener);
        sinButton.setOnClickListener(keyClickListener);
        cosButton.setOnClickListener(keyClickListener);
        tanButton.setOnClickListener(keyClickListener);
        logButton.setOnClickListener(keyClickListener);
        lnButton.setOnClickListener(keyClickListener);
        sqrtButton.setOnClickListener(keyClickListener);
        squareButton.setOnClickListener(keyClickListener);
        factorialButton.setOnClickListener(keyClickListener);
        leftButton.setOnClickListener(keyClickListener);
        rightButton.setOnClickListener(keyClickListener);
        rdgButton.setOnClickListener(keyClickListener);
        pieButton.setOnClickListener(keyClickListener);
        eButton.setOnClickListener(keyClickListener);
        percentButton = (Button) findViewById(R.id.btn_percent);

        gradeButton = findViewById(R.id.btn_grade);
        percentButton.setOnClickListener(keyClickListener);
        gradeButton.setOnClickListener(keyClickListener);

        rdgAltView = findViewById(R.id.btn_rdg1);
        add1View = findViewById(R.id.add_1);
        add2View = findViewById(R.id.add_2);
        add3View = findViewById(R.id.add_3);
        cartoonView = findViewById(R.id.cartoon);
        scaleDelView = findViewById(R.id.scale_del);
        eLine = findViewById(R.id.e_line);
        squareLine = findViewById(R.id.square_line);
        squareLine1 = findViewById(R.id.square_line_1);
        findViewById(R.id.more_calculator).setOnClickListener(this);
        findViewById(R.id.more_setting).setOnClickListener(this);
        // 覆盖系统的光标的Drawable
        try {
            // Reflection sets TextView's private mCursorDrawableRes to a custom cursor. Any
            // failure is swallowed, and the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(equationView, R.drawable.cursor_drawable);
        } catch (Exception e) {
        }

        // The field starts as "0" with the cursor after it. Any saved input restored further down
        // replaces this.
        equationView.setText("0");
        equationView.setSelection(1);
        resultView.setText("");
        equationView.requestFocus();
        equationView.setFocusable(true);
        equationView.setFocusableInTouchMode(true);
        equationView.setClickable(true);

        // 关闭软键盘
        equationView.setShowSoftInputOnFocus(false);

        equationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap means the user wants to edit at the cursor. freshInput false makes the
                // next key insert at that point instead of starting a new equation.
                editable = true;
                canAppend = true;
                freshInput = false;
                equationView.setCursorVisible(true);
            }
        });

        // 自定义文本选择菜单
        equationView.setCustomSelectionActionModeCallback(new SelectionActionCallback());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            equationView.setCustomInsertionActionModeCallback(new InsertionActionCallback());
        }

        equationView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        freshInput = true;
        digitCount = 0;
        canAppend = true;
        editable = true;
        // The field is re-evaluated after every change, including changes made by code. A setText
        // inside this callback runs it again once: for example, clearing the text puts back "0",
        // and that second pass clears the preview.
        equationView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String equation = equationView.getText().toString();
                if (TextUtils.isEmpty(equation)) {
                    hasResult = false;
                    equationView.setText("0");
                    equationView.setSelection(1);
                    equationView.setCursorVisible(true);
                    resultView.setText("");
                    editable = true;
                    canAppend = true;
                    freshInput = false;
                    return;
                }
                // Displayed text may include thousands separators, which have to be removed before
                // the text is parsed.
                if (equation.contains(",")) {
                    equation = equation.replaceAll(",", "");
                }
                if (equation.equals("0")) {
                    hasResult = false;
                }
                // An empty expansion resets the field to "0" with a hidden cursor and leaves the
                // flags open for editing.
                String strEquation = ExpressionInput.expandScientific(equation);
                if (TextUtils.isEmpty(strEquation)) {
                    equationView.setText("0");
                    equationView.setSelection(1);
                    equationView.setCursorVisible(false);
                    editable = true;
                    canAppend = true;
                    freshInput = false;
                    return;
                }
                normalizedEquation = ExpressionInput.normalizeExpression(strEquation);

                // normalizeExpression can change ExpressionInput.freshInput, so the field copy is
                // refreshed after the call.
                freshInput = ExpressionInput.freshInput;

                if (StringUtils.isEmpty(normalizedEquation) || normalizedEquation.equals("0")) {
                    resultView.setText("");
                } else {
                    // The live preview passes 0 and false to evaluate, where the = branch passes 1
                    // and true. An empty value clears the preview and returns before hasResult is
                    // set.
                    String value = ExpressionInput.evaluate(
                            normalizedEquation, radianMode, 0, false);
                    if (StringUtils.isEmpty(value)) {
                        resultView.setText("");
                        editable = true;
                        canAppend = true;
                        freshInput = false;
                        hasResult = false;
                        return;
                    } else {
                        if (StringUtils.isEmpty(value) || !value.contains(",")) {

                        } else {
                            // The separator is kept in the preview only when the thousands setting
                            // is on. Example: "1,234" is shown as "1234" when the setting is off.
                            if (!mAppSettings.isThousandsSeparator()) {
                                value = value.replaceAll(",", "");//删除指定字符
                            }

                        }
                        resultView.setText(value);

                        // Saving input2 and mem2 after each preview lets bindViews restore the
                        // last equation and value on the next start.
                        SharedPreferences.Editor editor = formulaPrefs.edit();
                        editor.putString("input2", equationView.getText()
                                .toString());
                        editor.putString("mem2", value);
                        editor.apply();
                    }
                }
                // Reached both after a preview value was shown and when the normalized equation
                // was empty or "0". Only the early returns above leave hasResult false.
                hasResult = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // When saved input exists, the flags are set for editing before setText, so the watcher
        // evaluates it as ordinary input. If mem2 holds an "=" the field is filled from mem2 with
        // the "=" removed.
        String output = formulaPrefs.getString("mem2", "");
        String input = formulaPrefs.getString("input2", "");
        if (!StringUtils.isEmpty(input)) {
            canAppend = true;
            editable = true;
            freshInput = false;
            ExpressionInput.freshInput = false;

            if (output.contains("=")) {
                input = output.replace("=", "");
            }

            equationView.setText(input);
            equationView.setSelection(equationView
                    .getText().length());
        }
        // hideSoftInput runs after the restore, so a keyboard opened by the focus request above is
        // closed again.
        Calculator.hideSoftInput(ScienceFragment.this, equationView);

        AppUtils.finishIfForeign(ScienceFragment.this);
        // A launch carrying installApkUrl passes that path straight to the installer.
        if (getIntent().hasExtra("installApkUrl")) {
            String path = getIntent().getStringExtra("installApkUrl");
            if (!StringUtils.isEmpty(path)) {
                AppUtils.installApk(ScienceFragment.this, path);
            }
        }
    }

    /**
     * Collects the OAID, Android id, brand, model, SDK level, version code, carrier, network type
     * and screen size into one form body and sends it through EncryptedRequestTask. Both callbacks
     * are empty, so the result is discarded.
     */
    private void reportActivation() {
        String oaid = mAppSettings.getOaid();
        String androidId = AppUtils.getAndroidId(this);
        String devBrand = Build.BRAND;
        String devModel = Build.MODEL;
        int osVer = Build.VERSION.SDK_INT;
        int appVer = AppUtils.getVersionCode(this);
        String service = AdIdHelper.getCarrierCode(this);
        String netType = AdIdHelper.getNetworkType(this);
        String screen = AdIdHelper.getScreenSize(this);
        EncryptedRequestTask task = new EncryptedRequestTask(this, new EncryptedRequestTask.ResultCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure() {
            }
        });
        String body = "&appId=35&os=1&activeType=0&oaid=" + oaid + "&imei=&android_id=" + androidId + "&idfa=&rpid=6&si=6&cid=3"
                + "&devBrand=" + devBrand + "&devModel=" + devModel + "&osVer=" + osVer + "&appVer=" + appVer + "&service=" + service + "&netType=" + netType + "&screen=" + screen;
        task.execute("https://api.example/auth/api/sendAppActiveEvent", body);
    }

    // true-只包含允许输入的字符
    private boolean isValidInput(String equation) {

        // Walks the string until it meets a character outside the allowed set and returns true
        // only if it reached the end. An empty string returns true. Example: "sin(30)+2" is true,
        // while "x" is false because only '×' is allowed.
        int i = 0;
        while (i < equation.length()
                && (equation.charAt(i) == '0' || equation.charAt(i) == '1'
                || equation.charAt(i) == '2' || equation.charAt(i) == '3'
                || equation.charAt(i) == '4' || equation.charAt(i) == '5'
                || equation.charAt(i) == '6' || equation.charAt(i) == '7'
                || equation.charAt(i) == '8' || equation.charAt(i) == '9'
                || equation.charAt(i) == '.' || equation.charAt(i) == '-'
                || equation.charAt(i) == '+' || equation.charAt(i) == '×'
                || equation.charAt(i) == '÷' || equation.charAt(i) == '√'
                || equation.charAt(i) == '^' || equation.charAt(i) == 's'
                || equation.charAt(i) == 'i' || equation.charAt(i) == 'n'
                || equation.charAt(i) == 'c' || equation.charAt(i) == 'o'
                || equation.charAt(i) == 't' || equation.charAt(i) == 'a'
                || equation.charAt(i) == 'l' || equation.charAt(i) == 'g'
                || equation.charAt(i) == '(' || equation.charAt(i) == ')'
                || equation.charAt(i) == '!' || equation.charAt(i) == 'p'
                || equation.charAt(i) == 'π' || equation.charAt(i) == 'e'
                || equation.charAt(i) == 'E' || equation.charAt(i) == 'a'
                || equation.charAt(i) == 'm' || equation.charAt(i) == 'd'
                || equation.charAt(i) == '%' || equation.charAt(i) == '，' || equation.charAt(i) == ','))
            i += 1;
        if (i == equation.length())
            return true;
        else
            return false;
    }

    /**
     * 显示转换结果
     */
    private void showConversion() {
        // The conversion hint is shown only on the first use, tracked by isFirstConvert in a fresh
        // AppSettings instance.
        AppSettings mAppSettings = new AppSettings(ScienceFragment.this);
        if (mAppSettings.isFirstConvert()) {
            tipText.setVisibility(View.VISIBLE);
            mAppSettings.setFirstConvert(false);
        } else {
            tipText.setVisibility(View.GONE);
        }
        // The copy button's text selects the mode. "copy" only shows a "not support" toast. The
        // "複製" label converts the whole text with NumberFormatter, and any other label converts
        // the selection (or the whole text when there is none) with ScientificFormatter.
        String lastButtonLabel = copyButton.getText().toString();
        if (!StringUtils.isEmpty(lastButtonLabel) && lastButtonLabel.equals("copy")) {
            ensureToast();
            toastText.setText("not support");
            toast.show();
        } else {

            if (!StringUtils.isEmpty(lastButtonLabel) && lastButtonLabel.equals("複製")) {
                yesNoLayout.setVisibility(View.VISIBLE);
                String temp = equationView.getText().toString();
                if (StringUtils.isEmpty(temp)) {
                    return;
                }
                temp = temp.replaceAll("，", "").replaceAll(",", "");
                // Text starting with '.', ending with '-', or containing "-." is rejected as
                // no_number before the number pattern is tried.
                if (String.valueOf(temp.charAt(0)).equals(".")
                        || temp.substring(temp.length() - 1, temp.length())
                        .equals("-") || temp.indexOf("-.") != -1) {
                    convertView.setText(R.string.no_number);
                    convertView.setTextColor(Color.parseColor("#fcfbfb"));
                } else if (temp.substring(0, 1).equals("-") && temp.length() > 1) {
                    temp = temp.substring(1, temp.length());
                    // The pattern takes digits, an optional point, more digits and an optional E
                    // with unsigned digits. "12.5" and "1.2E5" match; "1.2E-5" and "3+4" do not. A
                    // leading minus is removed first, added back as the minus string, and the
                    // result is shown in red.
                    if (temp.matches("[0-9]+\\.?[0-9]*(E[0-9]+)?")) {
                        String res = NumberFormatter.format(Double.parseDouble(temp));
                        convertView.setText(this.getString(R.string.minus)
                                + res);
                        convertView.setTextColor(Color.RED);
                    } else
                        convertView.setText(R.string.no_number);
                } else {
                    if (temp.matches("[0-9]+\\.?[0-9]*(E[0-9]+)?")) {
                        String res = NumberFormatter.format(Double.parseDouble(temp));
                        convertView.setText(res);
                        convertView.setTextColor(Color.parseColor("#fcfbfb"));
                    } else {
                        convertView.setText(R.string.no_number);
                        convertView.setTextColor(Color.parseColor("#fcfbfb"));
                    }
                }
            } else {
                String temp = equationView.getText().toString();
                if (StringUtils.isEmpty(temp)) {
                    return;
                }
                // Both checks below test selectionStart != selectionEnd, so a bare cursor converts
                // the whole text. Example: in "12+3456" with "3456" selected, only 3456 is
                // converted.
                yesNoLayout.setVisibility(View.VISIBLE);
                // 获取输入框的光标Index位置
                int selectionStart = equationView.getSelectionStart();
                // 获取输入框的光标结束位置
                int selectionEnd = equationView.getSelectionEnd();

                // 默认情况下转换全部
                if (selectionStart != -1 && selectionEnd != -1
                        && selectionStart != selectionEnd) {
                    // 获取全部内容
                    String string = equationView.getEditableText().toString();
                    temp = string.substring(selectionStart, selectionEnd);
                }
                temp = temp.replaceAll("，", "").replaceAll(",", "");
                if (String.valueOf(temp.charAt(0)).equals(".")
                        || temp.substring(temp.length() - 1).equals("-")
                        || temp.contains("-.")) {
                    convertView.setText(R.string.no_number);
                    convertView.setTextColor(Color.parseColor("#fcfbfb"));
                } else if (temp.substring(0, 1).equals("-") && temp.length() > 1) {
                    temp = temp.substring(1, temp.length());
                    if (temp.matches("[0-9]+\\.?[0-9]*(E[0-9]+)?")) {
                        String res = ScientificFormatter.format(Double.parseDouble(temp));
                        convertView.setText(this.getString(R.string.minus)
                                + res);
                        convertView.setTextColor(Color.RED);
                    } else
                        convertView.setText(R.string.no_number);
                } else {
                    if (temp.matches("[0-9]+\\.?[0-9]*(E[0-9]+)?")) {
                        String res = ScientificFormatter.format(Double.parseDouble(temp));
                        convertView.setText(res);
                        convertView.setTextColor(Color.parseColor("#fcfbfb"));
                    } else {
                        convertView.setText(R.string.no_number);
                        convertView.setTextColor(Color.parseColor("#fcfbfb"));
                    }
                }
            }
        }
    }

    /**
     * Builds the form body for fetchRemoteConfig: one data field holding the output of
     * AppUtils.encryptSegmented over aidx, the channel from the BaiduMobAd_CHANNEL meta-data, the
     * version code, empty imei and mac, and the package name. The flags and extra arguments are
     * not read.
     */
    protected String buildRequestBody(Context context, int flags, int extra) {
        int versionCode = AppUtils.getVersionCode(context);
        String channel = AppUtils.readMetaData(context, "BaiduMobAd_CHANNEL");
        String packageName = context.getPackageName();
        return "data=" + AppUtils.encryptSegmented("aidx=35_&source=" + channel + "&currentversion=" + versionCode
                + "&imei=&apkname=" + packageName + "&mac=");
    }

    public void initViews() {

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // A failure to open the database is printed and leaves database null. The history queries
        // in onClick run inside their own try.
        try {
            dbHelper = new CalculatorDbHelper(this);
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        historyList = new ArrayList<>();
        testView = findViewById(R.id.test1);
        shrinkAnim = AnimationUtils.loadAnimation(this, R.anim.shrink_anim);
        vibrateEnabled = mAppSettings.isShake();
        bindViews();
        // bindViews has to run first, because the animators target cartoonView and the popup
        // button found there.
        setupPopupAnimators();

        // INVISIBLE rather than GONE keeps the space of the sin, cos and tan rows, so the keypad
        // does not move when the setting changes.
        if (mAppSettings.isFunction()) {
            sinView.setVisibility(View.INVISIBLE);
            cosView.setVisibility(View.INVISIBLE);
            tanView.setVisibility(View.INVISIBLE);
        } else {
            sinView.setVisibility(View.VISIBLE);
            cosView.setVisibility(View.VISIBLE);
            tanView.setVisibility(View.VISIBLE);
        }

        functionToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is flipped and read back immediately. The matching voice cue plays
                // only if a speaker has been created.
                mAppSettings.setFunction(!mAppSettings.isFunction());
                if (mAppSettings.isFunction()) {
                    if (voiceSpeaker != null) {
                        voiceSpeaker.playKey("function"); //语音功能
                    }
                    sinView.setVisibility(View.INVISIBLE);
                    cosView.setVisibility(View.INVISIBLE);
                    tanView.setVisibility(View.INVISIBLE);
                } else {
                    if (voiceSpeaker != null) {
                        voiceSpeaker.playKey("aFunction"); //语音功能
                    }
                    sinView.setVisibility(View.VISIBLE);
                    cosView.setVisibility(View.VISIBLE);
                    tanView.setVisibility(View.VISIBLE);
                }
            }
        });
        shiftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the conversion overlay closes it and marks the conversion hint as seen.
        yesNoLayout.setOnClickListener(new OnClickListener() {//科学转换
            @Override
            public void onClick(View v) {
                new AppSettings(ScienceFragment.this).setFirstConvert(false);
                yesNoLayout.setVisibility(View.GONE);
            }
        });
        convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AppSettings(ScienceFragment.this).setFirstConvert(false);
                yesNoLayout.setVisibility(View.GONE);

                // Copying is skipped for empty text and for the no_number message. Returning false
                // lets other long-click handling on convertView continue.
                String text = convertView.getText().toString();
                if (text == null || text.equals("") ||
                        text.equals(getResources().getString(R.string.no_number))) {

                } else {
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // 将文本放到系统剪贴板里。
                    cm.setText(text);
                    ensureToast();
                    toastText.setText(R.string.Copied);
                    toast.show();
                }
                return false;
            }
        });


        copyButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }
        });
        // Tapping the last-result strip loads its equation with the flags set for editing, so keys
        // continue from it instead of replacing it.
        historyItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = historyEquation.getText().toString();
                if (!StringUtils.isEmpty(temp)) {
                    editable = true;
                    canAppend = true;
                    ExpressionInput.freshInput = false;
                    equationView.setText(temp);
                    equationView.setSelection(equationView
                            .getText().toString().length());
                }
            }
        });
    }

    /**
     * Dispatches one key label. Membership in the long label string uses indexOf, so any substring
     * counts, including "sin", "^(2)", "mod", "3√" and single characters. "DRG", "DEL", "C", "00",
     * "MC", "exit" and "=" are not substrings and fall through to their own branches. An empty
     * label matches, since indexOf("") is 0.
     */
    private void handleKey(String currentEquation, String contentLabel) {
        String equation = currentEquation;
        //editable  edittext 不可更改
        if (!editable) {
            // With a result on screen, an input key first decides how to continue. Operator-like
            // keys set freshInput false so they append to the result. "1", "2", "3", "(" and ")"
            // are excluded by name because they occur inside "^(2)", "^(-1)" and "^(3)". Example:
            // result 42 followed by "+" gives "42+", while "7" starts a new equation. Text with
            // invalid characters is reset to "0".
            if ("0123456789.()asinacosatanlnlgn!+-×÷√^πeE^(2)^(-1)×(-1)mod3√^(3)%"
                    .indexOf(contentLabel) != -1) {
                if (isValidInput(equation)) {
                    if (!contentLabel.equals("1") && !contentLabel.equals("2")
                            && !contentLabel.equals("3")
                            && !contentLabel.equals("(")
                            && !contentLabel.equals(")")
                            && "+÷^(2)^(3)^(-1)×(-1)mod%"
                            .indexOf(contentLabel) != -1) {
                        freshInput = false;
                    }
                } else {
                    equationView.setText("0");
                    freshInput = true;
                    digitCount = 0;
                    canAppend = true;
                }
                editable = true;
            }
        }

        if ("0123456789.()asinacosatanlnlgn!+-×÷√^πeE^(2)^(-1)×(-1)mod3√^(3)%"
                .indexOf(contentLabel) != -1 && canAppend) {


            // inputKey edits the field and updates ExpressionInput's static flags. They are copied
            // back right after, so the next key sees the new state.
            ExpressionInput.inputKey(contentLabel, freshInput, equationView, equationView, 1, mAppSettings.isFunction());

            freshInput = ExpressionInput.freshInput;
            canAppend = ExpressionInput.canOperate;
            editable = ExpressionInput.evaluated;

            // mem2 is cleared because the saved value no longer matches the edited equation.
            SharedPreferences.Editor editor = formulaPrefs.edit();
            editor.putString("input2", equationView.getText()
                    .toString());
            editor.putString("mem2", "");
            editor.apply();
        } else if (contentLabel.compareTo("DRG") == 0 && canAppend) {
            // Only the mode, the label text and the toast change here. The preview refreshes on
            // the next text change, since the watcher reads radianMode.
            if (radianMode) {
                radianMode = false;
                radianLabel
                        .setText(R.string.radian_system);
                ensureToast();
                toastText.setText(R.string.already_radian);
                toast.show();
            } else {
                radianMode = true;
                radianLabel
                        .setText(R.string.degree_measure);
                ensureToast();
                toastText.setText(R.string.already_angle);
                toast.show();
            }
        } else if (contentLabel.compareTo("DEL") == 0 && editable) {

            // The equation passed here may still contain commas, because keyClickListener leaves
            // them in for DEL.
            ExpressionInput.deleteOperation(equationView, equationView, equation, true);
            canAppend = ExpressionInput.canOperate;
            freshInput = ExpressionInput.freshInput;

            SharedPreferences.Editor editor = formulaPrefs.edit();
            editor.putString("input2", equationView.getText()
                    .toString());
            editor.putString("mem2", "");
            editor.apply();
        } else if (contentLabel.compareTo("DEL") == 0 && !editable) {

            // Deleting from a shown result: with the cursor at the end the whole field becomes
            // "0", in the middle one character before the cursor is removed, and at position 0
            // nothing changes. lastRecordId is forgotten and the saved input is cleared.
            int cursor = getCursorPosition();
            int length = equationView.getText().toString().length();
            if (cursor == length) {
                equationView.setText("0");
                equationView.setSelection(1);

            } else if (cursor != 0) {

                deleteCharAt(cursor);
            }
            freshInput = true;
            this.lastRecordId = -1;
            digitCount = 0;
            canAppend = true;

            SharedPreferences.Editor editor = formulaPrefs.edit();
            editor.putString("input2", "");
            editor.putString("mem2", "");
            editor.apply();
        } else if (contentLabel.compareTo("C") == 0) {


            // Clearing while still editing first saves the equation and its preview as a history
            // record. After =, editable is false and the record already exists, so nothing is
            // saved.
            if (editable) {
                hasResult = false;
                saveFormulaHistory();
            }
            equationView.setText("0");
            equationView.setSelection(equationView.getText().toString().length());

            resultView.setText("");

            freshInput = true;
            digitCount = 0;
            canAppend = true;
            editable = true;
            hasResult = false;
            lastRecordId = -1;

            SharedPreferences.Editor editor = formulaPrefs.edit();
            editor.putString("input2", "");
            editor.putString("mem2", "");
            editor.apply();
        } else if (contentLabel.compareTo("00") == 0) {
            equation = equationView.getText().toString();
            if (StringUtils.isEmpty(equation) || equation.equals("0")) {
                equationView.setText("0");
                equationView.setSelection(equationView.getText().toString().length());

                resultView.setText("");

                if (voiceSpeaker != null) {
                    voiceSpeaker.playKey("0"); //播放0的声音
                }
            } else {
                // A last character found in the label string (apart from 1, 2, 3) gets a single
                // "0". That string contains the digits 0 and 4 to 9 as well, so "15" becomes
                // "150", while "12" falls to the branches below and becomes "1200".
                String substring = equation.substring(equation.length() - 1);
                if ("()asinacosatanlnlgn!+-×÷√^πeE^(2)^(-1)×(-1)mod3√^(3)%"
                        .indexOf(substring) != -1
                        && !substring.equals("1") && !substring.equals("2")
                        && !substring.equals("3")) {
                    ExpressionInput.insertAtCursor("0", equationView);
                    if (voiceSpeaker != null) {
                        voiceSpeaker.playKey("0"); //播放0的声音
                    }
                } else if (equation.length() > 2) {
                    // For texts longer than two characters, "00" is skipped after "+0", "÷0", "×0"
                    // or "-0", where it would only add leading zeros to an operand.
                    substring = equation.substring(equation.length() - 2);
                    if (!substring.equals("+0")
                            && !substring.equals("÷0")
                            && !substring.equals("×0")
                            && !substring.equals("-0")) {
                        ExpressionInput.insertAtCursor("00", equationView);
                        if (voiceSpeaker != null) {
                            voiceSpeaker.playKey("0"); //播放0的声音
                            // The second zero sound is posted 500 ms later so the two "0" cues do
                            // not overlap.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    voiceSpeaker.playKey("0"); //播放0的声音
                                }
                            }, 500);
                        }
                    }
                } else {
                    ExpressionInput.insertAtCursor("00", equationView);
                    if (voiceSpeaker != null) {
                        voiceSpeaker.playKey("0"); //播放0的声音
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                voiceSpeaker.playKey("0"); //播放0的声音
                            }
                        }, 500);
                    }
                }
            }
        } else if (contentLabel.compareTo("MC") == 0) {
            resultView.setText("0");
        } else if (contentLabel.compareTo("exit") == 0) {
            // System.exit ends the whole process at once, without the normal activity lifecycle
            // callbacks.
            System.exit(0);
        } else if (contentLabel.compareTo("=") == 0 && canAppend && editable) {
            // = runs only while editing and appending are allowed. Both flags are dropped first,
            // and showErrorToast or an empty evaluation restores them on failure.
            digitCount = 0;
            canAppend = false;
            editable = false;
            lastEquation = equation;//保存等号优化前的字符用户保存
            // % and ! must follow a digit, e, π, '.' or ')', and cannot come first. Example: "5!"
            // passes, while "+!" or a leading "%" shows error 2.
            Matcher amatcher = Pattern.compile("%").matcher(
                    equation);
            Matcher cmatcher = Pattern.compile("!").matcher(
                    equation);
            Matcher dmatcher = Pattern.compile("\\^").matcher(
                    equation);
            while (amatcher.find()) {
                int index_a = amatcher.start();
                if (index_a != -1) {
                    if (index_a != 0) {
                        if (!"0123456789e\u03c0.)"
                                .contains(String.valueOf(equation
                                        .charAt(index_a - 1)))) {
                            showErrorToast(2);
                            return;
                        }
                    } else {
                        // error
                        showErrorToast(2);
                        return;
                    }
                }
            }
            while (cmatcher.find()) {
                int index_c = cmatcher.start();
                if (index_c != -1) {
                    if (index_c != 0) {
                        if (!"0123456789e\u03c0.)"
                                .contains(String.valueOf(equation
                                        .charAt(index_c - 1)))) {
                            showErrorToast(2);
                            return;
                        }
                    } else {
                        // error
                        showErrorToast(2);
                        return;
                    }
                }
            }
            // ^ cannot come first or follow an opening bracket, an operator, √, or a letter of a
            // function name. Example: "(^2" and "sin^2" show error 2.
            while (dmatcher.find()) {
                int index_d = dmatcher.start();
                if (index_d != -1) {
                    if (index_d != 0) {
                        if ("(asincotlgmd+-×÷√"
                                .contains(String.valueOf(equation
                                        .charAt(index_d - 1)))) {
                            showErrorToast(2);
                            return;
                        }
                    } else {
                        // error
                        showErrorToast(2);
                        return;
                    }
                }
            }
            // Separators are removed here because keyClickListener keeps them for =.
            if (equation.contains(",")) {
                equation = equation.replaceAll(",", "");//删除指定字符
            }

            // Function names are removed before checking that only allowed characters remain, and
            // "asin", "acos" and "atan" go first so no stray "a" is left behind. Example:
            // "sin(30)+x" becomes "(30)+x", the x fails the check, and error 0 is shown.
            if (Pattern.matches(".*[^0123456789.()!+\\-×÷√^π"
                    + "eE%]+.*", equation
                    .replaceAll("asin", "")
                    .replaceAll("acos", "")
                    .replaceAll("atan", "")
                    .replaceAll("sin", "")
                    .replaceAll("cos", "")
                    .replaceAll("tan", "")
                    .replaceAll("lg", "")
                    .replaceAll("ln", "")
                    .replaceAll("mod", "")
            )) {

                showErrorToast(0);

                return;
            }
            String strEquation = ExpressionInput.expandScientific(equation);
            if (TextUtils.isEmpty(strEquation)) {
                equationView.setText("0");
                equationView.setSelection(1);
                equationView.setCursorVisible(false);
                editable = true;
                canAppend = true;
                freshInput = false;
                return;
            }
            normalizedEquation = ExpressionInput.normalizeExpression(strEquation);

            // set up next input to clear
            // formula
            ExpressionInput.freshInput = true;
            // Both copies are set so that the next digit, whether routed through handleKey or
            // ExpressionInput, starts a new equation.
            freshInput = true;
            if (!StringUtils.isEmpty(normalizedEquation) && !normalizedEquation.equals("0")) {
                // The = path passes 1 and true where the live preview passes 0 and false. An empty
                // value restores editing and returns, leaving the equation in place.
                String value = ExpressionInput.evaluate(
                        normalizedEquation, radianMode, 1, true);
                if (StringUtils.isEmpty(value)) {
                    resultView.setText("");
                    editable = true;
                    canAppend = true;
                    freshInput = false;
                    hasResult = false;
                    return;
                } else {
                    resultView.setText(value);
                }
                // hasResult false makes saveFormulaHistory insert a new record. It must run while
                // the equation field still holds the expression and resultView the value, so
                // before the setText below.
                hasResult = false;
                historyEquation.setText(equationView.getText().toString());
                saveFormulaHistory();
                final String result = resultView.getText().toString();
                // Putting the value into the field fires the watcher, which evaluates it as a new
                // equation. resultView is then cleared and the preferences overwritten, so mem2
                // ends up holding the value.
                equationView.setText(result);
                equationView.setSelection(
                        equationView.getText().toString().length());

                historyResult
                        .setText("=" + result);

                resultView.setText("");

                SharedPreferences.Editor editor = formulaPrefs.edit();
                editor.putString("input2", equationView.getText()
                        .toString());
                editor.putString("mem2", result);
                editor.apply();
                // Posted so that the scroll runs after the history strip has been laid out with
                // its new text.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                if (!StringUtils.isEmpty(result)) {
                    if (voiceSpeaker != null) {
                        // Speech runs off the main thread, with separators removed so the speaker
                        // gets plain digits.
                        new Thread() {
                            @Override
                            public void run() {
                                voiceSpeaker.speakNumber(result.replace(",", ""));
                            }
                        }.start();


                    }
                }

            } else {

                resultView.setText("");
            }

            hasResult = true;
        }

        // Runs after every branch that did not return early, including =, so canAppend is true
        // whenever handleKey ends normally.
        canAppend = true;
    }

    private OnClickListener keyClickListener = new OnClickListener() {
        public void onClick(final View v) {
            // Vibration and the playing reset come before label handling, so every press gives
            // feedback even if handleKey ignores the key.
            if (vibrateEnabled) {
                vibrator.vibrate(50);
            }
            KeySoundPlayer.playing = false;

            String label;
            // The delete key is a layout and the grade key a plain view, and neither can be read
            // as a Button. Those two, plus the subtract key, get fixed labels; every other key
            // uses its button text.
            if (v.getId() == R.id.btn_del) {
                label = "DEL";
            } else if (v.getId() == R.id.btn_sub) {
                label = "-";
            } else if (v.getId() == R.id.btn_grade) {
                label = "^(-1)";
            } else {
                Button b = (Button) v;
                label = b.getText().toString();
            }
            String copyBtnLabel = copyButton.getText().toString();
            // Sound is skipped when the copy button reads "copy". √ plays "2√", and DRG plays
            // "rad" or "deg" from the mode before handleKey toggles it. The double-zero key stays
            // silent here because handleKey plays its zeros.
            if (!"copy".equals(copyBtnLabel)) {

                if (voiceSpeaker != null) {//语音播放
                    try {
                        if (v.getId() == R.id.btn_sqrt) {
                            voiceSpeaker.playKey("2√");
                        } else if (v.getId() == R.id.btn_rdg) {
                            if (radianMode) {
                                voiceSpeaker.playKey("rad");
                            } else {
                                voiceSpeaker.playKey("deg");
                            }
                        } else if (v.getId() == R.id.btn_double_zero) {
                        } else {
                            voiceSpeaker.playKey(label);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            String equation = equationView.getText().toString();
            // Separators are removed for every key except = and DEL. The = branch removes them
            // itself, and DEL hands the raw text to deleteOperation.
            if (!StringUtils.isEmpty(label) && equation.contains(",")) {
                if (!label.equals("=") && !label.equals("DEL")) {
                    equation = equation.replaceAll(",", "");
                }
            }

            handleKey(equation, label);

            // The counter grows by 2, so it reaches 300 after 150 presses. The speaker is then
            // released and rebuilt on a worker thread, and the count starts again at 0.
            clickCount += 2;
            if (clickCount == 300) {
                if (voiceSpeaker != null) {
                    voiceSpeaker.release();
                }
                if (!copyBtnLabel.equals("copy")) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            voiceSpeaker = new KeySoundPlayer(ScienceFragment.this);
                            voiceSpeaker.init(ScienceFragment.this);
                        }
                    }.start();
                }

                clickCount = 0;
            }
        }
    };
    /**
     * lastRecordId -1 means no history record belongs to the current equation. Clear and
     * delete-from-result reset it to -1.
     */
    int digitCount = 0, clickCount = 0;
    long lastRecordId = -1;// 历史记录id

    /**
     * Shows the message ExpressionInput.errorMessage gives for the key (0 and 2 are used here) and
     * reopens editing, so the user can fix the equation the failed = left on screen.
     */
    public void showErrorToast(int key) {

        Toast.makeText(this,
                ExpressionInput.errorMessage(key, ScienceFragment.this),
                Toast.LENGTH_SHORT).show();

        editable = true;
        canAppend = true;
        freshInput = false;
    }

    /**
     * 保存计算历史
     */
    public void saveFormulaHistory() {
        // Nothing is saved for a bare "0" or an empty preview. With hasResult set, the record at
        // lastRecordId is updated; otherwise a new row is inserted and its id kept, cast to int,
        // for later updates.
        String equationString = equationView.getText().toString();
        String resultString = resultView.getText().toString();
        if (!equationString.equals("0") && !StringUtils.isEmpty(resultString)) {
            RecordInfo mRecordInfo = new RecordInfo();
            mRecordInfo.setEquation(equationString);
            mRecordInfo.setResult(resultString);
            mRecordInfo.setTime(Calendar.getInstance().getTimeInMillis());

            if (hasResult) {
                mRecordInfo.setId((int) this.lastRecordId);
                HistoryDao.updateRecord(mRecordInfo);
            } else {
                lastRecordId = HistoryDao.insertRecord(mRecordInfo);
                mRecordInfo.setId((int) lastRecordId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each menu and top-bar action shows the visitor dialog instead of acting when visitor
        // mode is on. Moving to the horizontal screen finishes this one, while settings is opened
        // on top of it.
        if (v.getId() == R.id.more_calculator) {
            if (mAppSettings.isVisitorMode()) {
                VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                return;
            }
            Intent intent = new Intent(this, HorizontalDisplayActivity.class);
            startActivity(intent);

            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

        } else if (v.getId() == R.id.more_setting) {
            if (mAppSettings.isVisitorMode()) {
                VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                return;
            }
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("orientation", "vertical");
            startActivity(intent);

            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        } else if (v.getId() == R.id.more_setting) {
            if (mAppSettings.isVisitorMode()) {
                VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                return;
            }
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("orientation", "vertical");
            startActivity(intent);

            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        } else if (v.getId() == R.id.history_icon) {
            if (mAppSettings.isVisitorMode()) {
                VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                return;
            }
            StatService.onEvent(ScienceFragment.this, "lsjl2017229", "历史记录");
            if (vibrateEnabled) {
                vibrator.vibrate(50);
            }
            // The popup is built only when not already showing. In both cases the list is cleared
            // and refilled from every row of calculatorNew in query order, and any query error is
            // printed.
            if (!popupShowing) {
                showHistoryPopup();
                popupShowing = true;
            }
            historyList.clear();
            try {
                Cursor mCursor = database.query("calculatorNew", null, null, null, null, null, null);
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String title = mCursor.getString(mCursor.getColumnIndex("equation"));
                        String content = mCursor.getString(mCursor.getColumnIndex("result"));
                        long time = mCursor.getLong(mCursor.getColumnIndex("create_time"));
                        String remarks = mCursor.getString(mCursor.getColumnIndex("remarks"));
                        int ID = mCursor.getInt(mCursor.getColumnIndex("_id"));
                        RecordInfo mRecordInfo = new RecordInfo();
                        mRecordInfo.setEquation(title);
                        mRecordInfo.setResult(content);
                        mRecordInfo.setTime(time);
                        mRecordInfo.setRemarks(remarks);
                        mRecordInfo.setId(ID);
                        historyList.add(mRecordInfo);
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (v.getId() == R.id.voice_icon) {
            if (mAppSettings.isVisitorMode()) {
                VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                return;
            }
            // The setting is flipped, the icon updated, and the speaker released and rebuilt on a
            // worker thread so loading sounds does not block the UI.
            mAppSettings.setVoice(!mAppSettings.isVoice());

            if (mAppSettings.isVoice()) {
                voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_open_icon", R.drawable.voice_open_icon));
            } else {
                voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_close_icon", R.drawable.voice_close_icon));
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (ScienceFragment.this.voiceSpeaker != null) {
                            ScienceFragment.this.voiceSpeaker.release();
                        }
                        ScienceFragment.this.voiceSpeaker = new KeySoundPlayer(ScienceFragment.this);
                        ScienceFragment.this.voiceSpeaker.init(ScienceFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();


        } else if (v.getId() == R.id.theme_icon) {
            if (mAppSettings.isVisitorMode()) {
                VisitorDialogs.showVisitorDialog(ScienceFragment.this);
                return;
            }
            // Light theme drops the skin and uses a light status bar. Dark theme loads the saved
            // skin file, or, if it is missing, first copies the default skin asset into the app's
            // data directory and loads that copy.
            mAppSettings.setThemeMode(!mAppSettings.isThemeMode());//切换皮肤
            if (mAppSettings.isThemeMode()) {
                themeIcon.setBackgroundResource(R.drawable.theme_black_icon);
                SkinManager.getInstance().clearSkin();
                AppUtils.setStatusBarStyleFit(ScienceFragment.this, Color.parseColor("#ececec"), true, false);
            } else {
                themeIcon.setBackgroundResource(R.drawable.theme_white_icon);
                AppUtils.setStatusBarStyleFit(ScienceFragment.this, Color.parseColor("#0d0d0f"), false, false);
                File mFile = SkinManager.getInstance().getSkinFile(ScienceFragment.this);
                if (mFile != null && mFile.exists()) {
                    SkinManager.getInstance().loadSkin(mFile.getPath());
                } else {
                    try {
                        if (AssetExtractor.copyAssetToFile(this, this.getApplicationContext().getFilesDir().getParent() + "/", SkinManager.defaultSkinName)) {
                            File f = SkinManager.getInstance().getSkinFile(ScienceFragment.this, SkinManager.defaultSkinName);
                            if (f != null && f.exists()) {
                                SkinManager.getInstance().loadSkin(f.getPath());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (v.getId() == R.id.guide_1) {
            // Dismissing the guide stores isFirst false, so showGuideIfFirst keeps it hidden on
            // later launches.
            SharedPreferences init = getSharedPreferences("init", MODE_PRIVATE);
            init.edit().putBoolean("isFirst", false).apply();
            View guide_1 = findViewById(R.id.guide_1);
            guide_1.setVisibility(View.INVISIBLE);
            View guide_2 = findViewById(R.id.guide_2);
            guide_2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the one character just before position. Callers must pass a position of at least 1;
     * handleKey does so by checking cursor != 0.
     */
    public void deleteCharAt(int position) {
        equationView.getText().delete(position - 1, position);
    }

    public int getCursorPosition() {

        return equationView.getSelectionStart();
    }

    /**
     * 广播通知主线程更新数据
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Runs on the main thread. A history update only refreshes the adapter. A finished
        // download resets App.ready, reports eventUrl if present, cancels the notification when
        // stopService is "true", returns early when it is "over", and otherwise installs the file
        // at downLoadPath after a 200 ms pause and a status bar collapse.
        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.taltedex.calculation.update.history")) {
                if (mHisAdapter != null) {
                    mHisAdapter.notifyDataSetChanged();
                }
            } else if ("com.taltedex.calculation.download.complete".equals(intent.getAction())) {
                App.ready = false;

                String eventUrl = "";
                if (intent.hasExtra("eventUrl")) {
                    eventUrl = intent.getStringExtra("eventUrl");
                }
                if (!StringUtils.isEmpty(eventUrl)) {
                    AdIdHelper.requestAdId(context, "down", eventUrl, System.currentTimeMillis(), 0);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String stopService = intent.getStringExtra("stopService");
                if ("true".equals(stopService)) {
                    int NOTIFICATION_ID = intent.getIntExtra("NOTIFICATION_ID", 0);
                    notificationManager.cancel(NOTIFICATION_ID);
                } else if ("over".equals(stopService)) {
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppUtils.collapseStatusBar(context);
                AppUtils.installApk(context, new File(intent.getStringExtra("downLoadPath"))
                        .getPath());
                // The two download services are stopped only after the install has started, and
                // only in the "true" case.
                if ("true".equals(stopService)) {
                    stopService(new Intent(ScienceFragment.this, DownLoadService.class));
                    stopService(new Intent(ScienceFragment.this, DownLoadManagerService.class));
                }
            } else if ("DOWNLOAD_CANCELL.XIAOMI.calculation".equals(intent.getAction())) {
                App.ready = false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check matches the registration guard in onCreate. The database helper is closed
        // last, after the activity's teardown.
        if (downloadReceiver != null && receiverRegistered) {
            unregisterReceiver(downloadReceiver);
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the music stream by 15% of its maximum and return true, so the system
        // does not also apply its own step. Example: maximum 15 and volume 7 give round(9.25) = 9
        // for up and round(4.75) = 5 for down, clamped to 0 and the maximum.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVolume = Math.round(volume + maxVolume * 0.15f);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(newVolume, maxVolume), AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVolume = Math.round(volume - maxVolume * 0.15f);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(newVolume, 0), AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks up a shake setting changed while the activity was stopped, for example in the
        // settings screen.
        vibrateEnabled = mAppSettings.isShake();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Browse mode for analytics follows visitor mode. The copy button text is cached so that
        // onStop applies the same speaker rule as onStart.
        if (mAppSettings != null && mAppSettings.isVisitorMode()) {
            StatService.browseMode(true);
        } else {
            StatService.browseMode(false);
        }
        copyButtonLabel = copyButton.getText()
                .toString();
        StatService.onEvent(this, "kx2017231", "科学");
        StatService.onEventStart(ScienceFragment.this, "kx2017231", "科学");
        // Unless the copy label is "copy", a new speaker is built on a worker thread each time the
        // screen starts, and onStop releases it. The icon refresh runs on the UI thread.
        if (!copyButtonLabel.equals("copy")) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (ScienceFragment.this.voiceSpeaker != null) {
                            ScienceFragment.this.voiceSpeaker.release();
                        }
                        ScienceFragment.this.voiceSpeaker = new KeySoundPlayer(ScienceFragment.this);
                        ScienceFragment.this.voiceSpeaker.init(ScienceFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAppSettings == null) {
                        mAppSettings = new AppSettings(ScienceFragment.this);
                    }

                    if (mAppSettings.isVoice()) {
                        voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_open_icon", R.drawable.voice_open_icon));
                    } else {
                        voiceIcon.setBackground(SkinManager.getInstance().getSkinDrawable("voice_close_icon", R.drawable.voice_close_icon));
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!copyButtonLabel.equals("copy")) {
            if (voiceSpeaker != null) {
                voiceSpeaker.release();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The entry animation runs only on the first focus gain after a launch that asked for it.
        if (this.animateOnFocus && hasFocus) {
            testView.startAnimation(shrinkAnim);
            this.animateOnFocus = false;
        }
    }


    /**
     * A visibility of -1 keeps the function keys as they are and only changes text sizes and the
     * delete key's scale. The pivot moves to cartoonView's measured bottom-right corner, which is
     * 0,0 before layout, so this is only called after the views are measured.
     */
    private void setKeypadLayout(int visibility, float textSize, float scaleX, float scaleY) {
        if (visibility != -1) {
            functionToggle.setVisibility(visibility);
            rdgAltView.setVisibility(visibility);
            add1View.setVisibility(visibility);
            add2View.setVisibility(visibility);
            add3View.setVisibility(visibility);
            squareButton.setVisibility(visibility);
            logButton.setVisibility(visibility);
            lnButton.setVisibility(visibility);
            leftButton.setVisibility(visibility);
            rightButton.setVisibility(visibility);
            sqrtButton.setVisibility(visibility);
            factorialButton.setVisibility(visibility);
            gradeButton.setVisibility(visibility);
            pieButton.setVisibility(visibility);
            eButton.setVisibility(visibility);
            eLine.setVisibility(visibility);
            squareLine.setVisibility(visibility);
            squareLine1.setVisibility(visibility);

        }
        subButton.setTextSize(textSize);
        cartoonView.setPivotY(cartoonView.getMeasuredHeight());
        cartoonView.setPivotX(cartoonView.getMeasuredWidth());
        clearButton.setTextSize(textSize);
        divButton.setTextSize(textSize);
        mulButton.setTextSize(textSize);
        digitButtons[0].setTextSize(textSize);
        digitButtons[1].setTextSize(textSize);
        digitButtons[2].setTextSize(textSize);
        digitButtons[3].setTextSize(textSize);
        digitButtons[4].setTextSize(textSize);
        digitButtons[5].setTextSize(textSize);
        digitButtons[6].setTextSize(textSize);
        digitButtons[7].setTextSize(textSize);
        digitButtons[8].setTextSize(textSize);
        digitButtons[9].setTextSize(textSize);
        doubleZeroButton.setTextSize(textSize);
        dotButton.setTextSize(textSize);
        percentButton.setTextSize(textSize);
        addButton.setTextSize(textSize);
        equalButton.setTextSize(textSize);
        scaleDelView.setScaleX(scaleX);
        scaleDelView.setScaleY(scaleY);
    }


    /**
     * Builds a full-screen popup under the adjust view each time it opens. The adapter wraps
     * historyList, and Back, Empty, a tap outside the list and item selection all dismiss it.
     */
    private void showHistoryPopup() {

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(
                R.layout.popwindowlayout_brief, null);
        historyPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        historyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 在指定的View下方弹出窗口
        historyPopup.showAsDropDown(findViewById(R.id.adjust));
        historyPopup
                .setAnimationStyle(R.style.mypopwindow_anim_style);
        Button btnBack = (Button) popupView.findViewById(R.id.bt_Back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPopup.dismiss();
                popupShowing = false;
            }
        });
        mHisAdapter = new HistoryAdapter(ScienceFragment.this, historyList,
                selectedHistoryIndex);
        // 历史记录
        ListView historyListView = (ListView) popupView
                .findViewById(R.id.listView);
        historyListView.setAdapter(mHisAdapter);
        // 设置分割线的宽高及对应的颜色
        historyListView.setDivider(new ColorDrawable(SkinManager.getInstance().getSkinColor("line_color", R.color.line_color)));
        historyListView.setDividerHeight(1);
        mHisAdapter.notifyDataSetChanged();
        historyListView
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View arg1, int position, long arg3) {
                        // The chosen equation is loaded with its "=" removed. The field is first
                        // set to "0" so the watcher clears the old preview, then the flags are
                        // reopened for editing before the real text arrives.
                        String title = ((RecordInfo) historyList
                                .get(position)).getEquation();
                        equationView.setText("0");
                        resultView.setText("");
                        String content = title.replace("=", "");
                        ExpressionInput.freshInput = false;
                        canAppend = true;
                        editable = true;
                        hasResult = false;
                        equationView.setText(content);
                        equationView.setSelection(
                                equationView.getText().toString().length());
                        historyPopup.dismiss();
                        popupShowing = false;
                    }
                });
        historyListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScienceFragment.this, R.style.dialogActivityTheme);
                final View dialogView = ScienceFragment.this.getLayoutInflater().inflate(R.layout.delete_layout_2, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                View butPositive = dialogView.findViewById(R.id.positive);
                butPositive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The row is deleted from the database and from historyList at the
                            // same position, so the list view stays in line with the table.
                            HistoryDao.deleteRecord((RecordInfo) historyList.get(position));
                            historyList.remove(position);
                            mHisAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        alertDialog.dismiss();
                    }
                });
                View butNegative = dialogView.findViewById(R.id.negative);
                butNegative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();


                return true;
            }
        });

        Button btnEmpty = (Button) popupView.findViewById(R.id.bt_Empty);
        btnEmpty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting every row and setting sqlite_sequence to 0 makes new AUTOINCREMENT ids
                // start from 1 again.
                database.execSQL("DELETE FROM calculatorNew");
                database.execSQL("update sqlite_sequence set seq=0 where name='calculatorNew'");
                historyList.clear();
                mHisAdapter.notifyDataSetChanged();

                historyPopup.dismiss();
                popupShowing = false;
            }
        });
        popupView.findViewById(R.id.relativeLayout_record).setOnClickListener(new OnClickListener() {//输入框
            @Override
            public void onClick(View v) {
                historyPopup.dismiss();
                popupShowing = false;
            }
        });
        TextView resultText = (TextView) popupView.findViewById(R.id.equation_TextVeiw1);
        TextView equationText = (TextView) popupView.findViewById(R.id.equation_TextVeiw2);
        // The popup header shows the equation and preview as they stood when it opened; it is not
        // updated afterwards.
        resultText.setText(this.resultView.getText()
                .toString());
        equationText.setText(this.equationView.getText()
                .toString());

        historyPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });
    }

    /**
     * The custom toast is built once and reused. On one manufacturer's devices at API 26 and above
     * it is rebuilt on every call. It sits at the top, offset by a tenth of the screen height:
     * 2400 px gives 240 px.
     */
    private void ensureToast() {
        if (this.toast == null || (Build.MANUFACTURER.equals("Xiaomi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            //控制显示在上方
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            LayoutInflater li = LayoutInflater.from(this);
            toastView = li.inflate(R.layout.my_toast, null);
            toastView.setBackgroundResource(R.drawable.toast_show_brief);
            toast = new Toast(ScienceFragment.this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toastText = (TextView) toastView.findViewById(R.id.TextViewInfo);
            toast.setGravity(Gravity.TOP, 0, screenHeight / 10);
        }
    }
}
