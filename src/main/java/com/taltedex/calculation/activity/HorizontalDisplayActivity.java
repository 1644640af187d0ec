/*
 * A landscape scientific calculator screen: keypad taps go through keypadListener into pressKey,
 * which either edits the expression in display (handleInput, DEL, C) or, on "=", checks the text,
 * rewrites it into Calculator's single-letter form and hands it to EvaluationTask.evaluate.
 * evaluate formats the number, shows it under the previous equation, speaks it through
 * KeySoundPlayer and stores it in the calculatorNew table, which the history popup reads and
 * edits. The shared flags freshInput, acceptingKeys and editActive decide whether the next key
 * replaces the display, is appended or inserted at the cursor, or is ignored. Memory keys keep a
 * running value in the "memo" preferences, and checkRatePrompt counts launches in "comment_event"
 * preferences to time a rating dialog. onCreate must run setContentView and initState before any
 * handler fires, because initState opens the database and bindViews looks up the views the
 * handlers use.
 */
package com.taltedex.calculation.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calculation.R;
import com.taltedex.calculation.ScienceFragment;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.skin.BaseActivity;
import com.taltedex.calculation.skin.SkinManager;
import com.taltedex.calculation.utils.DecimalUtil;
import com.taltedex.calculation.view.AutoResizeEditText;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import adapter.HistoryAdapter;
import app.adid.AppUtils;
import app.adid.Calculator;
import app.adid.CalculatorDbHelper;
import app.adid.HistoryDao;
import app.adid.KeySoundPlayer;
import app.adid.NumberFormatter;
import app.adid.ScientificFormatter;
import app.adid.StringUtils;
import app.model.RecordInfo;
import dialog.CommentDialog;

/**
 * The activity is its own click listener for the history icon, the previous-equation line, the two
 * menu entries and the four memory keys. Keypad buttons use keypadListener instead. As
 * CommentDialog.CommentDialogListener it receives the rating dialog's accept and dismiss
 * callbacks, which update the same "comment_event" preferences that checkRatePrompt reads.
 */
public class HorizontalDisplayActivity extends BaseActivity implements View.OnClickListener, CommentDialog.CommentDialogListener {

    /**
     * Shows the output of the convert action in the copy popup. A long press on it copies that
     * text unless it is empty or the no_number message.
     */
    private TextView convertText;
    ImageView historyIcon;

    {
        Math.atan(1.0);
        new VoiceActionReceiver();
    }

    @Override
    public void onClick(View v) {

        // 点击之前运算式
        switch (v.getId()) {
            // Tapping the previous equation moves it back into the display without its "=" so it
            // can be edited again. freshInput false makes the next key append or insert instead of
            // replacing the text, and editActive true sends DEL through the normal one-character
            // path.
            case R.id.equation_TextVeiw1:
                display.setText(previousEquation.getText().toString().replace("=", ""));
                display.setTextColor(SkinManager.getInstance().getSkinColor("equation_text_color", R.color.equation_text_color));
                display.setSelection(display.getText().toString().length());
                display.setCursorVisible(true);
                previousEquation.setText("");
                previousEquation.setVisibility(View.GONE);

                freshInput = false;
                acceptingKeys = true;
                editActive = true;
                break;

            // 历史记录
            case R.id.history_icon:
                // Records a StatService event before the popup opens.
                StatService.onEvent(this, "lsjl2017229", "\u5386\u53f2\u8bb0\u5f55");
                if (vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                // historyOpen keeps a second popup from opening over the first. The list below is
                // still cleared and refilled on every tap, whether or not the popup was already
                // showing.
                if (!historyOpen) {
                    showHistoryPopup();
                    historyOpen = true;
                }
                historyList.clear();
                // 加载数据库
                Cursor cursor = null;
                try {
                    // Rows are read in the query's default order. Each maps to a RecordInfo
                    // with the equation, result, creation time, remarks and id.
                    cursor = database.query("calculatorNew", null, null, null, null,
                            null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String equation = cursor.getString(cursor
                                    .getColumnIndex("equation"));
                            String result = cursor.getString(cursor
                                    .getColumnIndex("result"));
                            long createTime = cursor.getLong(cursor
                                    .getColumnIndex("create_time"));
                            String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

                            RecordInfo record = new RecordInfo();
                            record.setEquation(equation);
                            record.setResult(result);
                            record.setTime(createTime);
                            record.setRemarks(remarks);
                            record.setId(_id);

                            historyList.add(record);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Opens ScienceFragment with the "selfStart" extra and finishes this activity, so the
            // two calculator screens do not stack. The transition is set right after finish so it
            // applies to this switch.
            case R.id.more_calculator:
                Intent intent = new Intent(this, ScienceFragment.class);
                intent.putExtra("selfStart", true);
                startActivity(intent);
                //关闭当前的Activity
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.more_setting:
                // The "horizontal" extra tells SettingActivity which screen opened it. This
                // activity is not finished, so onRestart rereads the vibrate setting when the user
                // comes back.
                Intent intent2 = new Intent(this, SettingActivity.class);
                intent2.putExtra("orientation", "horizontal");
                startActivity(intent2);
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.mc:
                if (vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                if (engine != null) {
                    engine.playKey("mc");
                }
                // Memory clear stores the text "0", not a number. m_add, m_sub and mr all read
                // this key back as a string, with "0" also as the default when nothing has been
                // stored.
                SharedPreferences sharedPreferences = getSharedPreferences("memo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("result", "0");
                editor.apply();

                prepareToast();
                toastText.setText("记忆清除成功");
                toast.show();


                break;
            case R.id.m_add:
                if (vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                if (engine != null) {
                    engine.playKey("mAdd");
                }
                // The stored memory value and the display value are both parsed with
                // Double.valueOf and passed to DecimalUtil.add in that order. The returned double
                // is stored back as its String.valueOf text. For example, a display of "1,000" is
                // parsed as 1000.0 once the comma is removed.
                SharedPreferences sharedPreferences2 = getSharedPreferences("memo", MODE_PRIVATE);
                String display_text = display.getText().toString();
                if (!TextUtils.isEmpty(display_text)) {
                    try {
                        // Grouping commas are dropped first. Text Double.valueOf still rejects, such
                        // as an unevaluated expression, ends in the error toast.
                        double result = DecimalUtil.add(Double.valueOf(sharedPreferences2.getString("result", "0")), Double.valueOf(display_text.replace(",", "")));
                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                        editor2.putString("result", String.valueOf(result));
                        editor2.apply();
                        prepareToast();
                        toastText.setText("相加结果：" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        prepareToast();
                        toastText.setText("错误，输入框不是结果");
                    }
                } else {
                    prepareToast();
                    toastText.setText("错误，输入框不是结果");
                }
                // Every branch above calls prepareToast before writing toastText, so the toast
                // exists and its text view is current when it is shown here.
                toast.show();
                break;
            case R.id.m_sub:
                if (vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                if (engine != null) {
                    engine.playKey("mSub");
                }
                SharedPreferences sharedPreferences3 = getSharedPreferences("memo", MODE_PRIVATE);
                String display_text_1 = display.getText().toString();
                if (!TextUtils.isEmpty(display_text_1)) {
                    try {
                        // Same as m_add, except DecimalUtil.subtract gets the memory value first
                        // and the display value second.
                        double result = DecimalUtil.subtract(Double.valueOf(sharedPreferences3.getString("result", "0")), Double.valueOf(display_text_1.replace(",", "")));
                        SharedPreferences.Editor editor3 = sharedPreferences3.edit();
                        editor3.putString("result", String.valueOf(result));
                        editor3.apply();
                        prepareToast();
                        toastText.setText("相减结果：" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        prepareToast();
                        toastText.setText("错误，输入框不是结果");
                    }
                } else {
                    prepareToast();
                    toastText.setText("错误，输入框不是结果");
                }
                toast.show();
                break;

            case R.id.mr:
                if (vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                if (engine != null) {
                    engine.playKey("mr");
                }
                SharedPreferences sharedPreferences4 = getSharedPreferences("memo", MODE_PRIVATE);
                // The stored text is placed in the display exactly as saved, with no grouping. The
                // flags that follow make the next digit or operator extend this value instead of
                // replacing it.
                String result = sharedPreferences4.getString("result", "0");
                display.setText(result);
                display.setSelection(display.getText().toString().length());
                prepareToast();
                toastText.setText("已完成记忆显示");
                toast.show();

                acceptingKeys = true;
                editActive = true;
                freshInput = false;
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppSettings(this);
        // The status bar colour and icon style follow the theme mode. This runs before
        // setContentView so the first frame already uses the right style.
        if (settings.isThemeMode()) {
            AppUtils.setStatusBarStyle(this, Color.parseColor("#ececec"),true);
        } else {
            AppUtils.setStatusBarStyle(this, Color.parseColor("#0d0d0f"),false);
        }
        setContentView(R.layout.activity_horizontal_display);

        Intent intent= getIntent();
        if(intent!=null) {
            // When the "anim" extra is true, onWindowFocusChanged plays shrinkAnim once, the first
            // time the window gains focus.
            animateOnFocus = intent.getBooleanExtra("anim", false);
        }
        // initState must follow setContentView because it looks up views. The receiver is
        // registered last, and receiverRegistered records that so onDestroy only unregisters a
        // receiver that was actually registered.
        initState();
        checkRatePrompt();
        IntentFilter historyFilter = new IntentFilter();
        historyFilter.addAction("com.taltedex.calculation.update.history");
        registerReceiver(historyReceiver, historyFilter);
        receiverRegistered = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the database helper is closed. The helper is only
        // present if initState created it.
        if (historyReceiver != null && receiverRegistered) {
            unregisterReceiver(historyReceiver);
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key moves the music stream by 15% of its maximum, rounded and clamped. With
        // max 15 and current 7, up gives round(7 + 2.25) = 9 and down gives round(7 - 2.25) = 5.
        // Returning true consumes the key, so the system's own volume step is not applied as well.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(Math.round(current + (max * 0.15f)), max), AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(Math.round(current - (max * 0.15f)), 0), AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // 监听如果振动方式改变
    @Override
    protected void onRestart() {
        // Rereads the vibration setting so a change made while the activity was stopped, for
        // example in the settings screen opened from more_setting, takes effect for key presses.
        vibrateEnabled = settings.isShake();
        super.onRestart();
    }


    @Override
    public void onStart() {
        super.onStart();
        // copyLabel keeps the copy button's text as it was at start. A label of "copy" turns off
        // the sound engine, and onStop tests the same saved value so it only releases an engine
        // that start could have created.
        copyLabel = copyButton.getText().toString();
        StatService.onEvent(HorizontalDisplayActivity.this, "kx2017231", "\u79d1\u5b66");
        StatService.onEventStart(this, "kx2017231", "\u79d1\u5b66");
        if (!copyLabel.equals("copy")) {
            // The engine is built on a background thread, so engine can still be null, or still be
            // the old instance, for a while after onStart returns. Every use on the UI thread
            // checks for null, and the field is volatile so the new instance becomes visible to
            // that thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (engine != null) {
                            engine.release();
                        }
                        engine = new KeySoundPlayer(HorizontalDisplayActivity.this);
                        engine.init(HorizontalDisplayActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the timed event opened with onEventStart in onStart.
        StatService.onEventEnd(this, "kx2017231", "\u79d1\u5b66");
        // This releases the engine created in onStart under the same label condition, once the
        // thread has built it.
        if (!copyLabel.equals("copy") && engine != null) {
            engine.release();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // One-shot: the flag is cleared after the first focus gain, so later focus changes do not
        // replay the animation.
        if (animateOnFocus) {
            if (hasFocus) {
                animTarget.startAnimation(shrinkAnim);
                animateOnFocus = false;
            }
        }
    }

    /**
     * Shared text accessor used by insertText.
     */
    public static String textOf(EditText editText) {
        return editText.getText().toString();
    }

    // 复制弹窗
    private void showCopyMenu() {

        // An empty display gets no popup, so the convert and copy handlers below never see empty
        // text at open time.
        if(StringUtils.isEmpty(display.getText().toString())){
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.copy_convert_layout, null);
        // 采取取巧的方式，通过新建一个view加载布局
        // 通过LayoutInflater的inflate()来填充view
        final PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);// 设置点击在popupWindow之外之外可以取消显示
        // 设置popupWindow的背景为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 显示位置
        popupWindow.showAsDropDown(findViewById(R.id.popup_view), -Math.round(160 * (getResources().getDisplayMetrics().density)),
                -Math.round(80 * (getResources().getDisplayMetrics().density)));


        view.findViewById(R.id.convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a StatService event for the convert action.
                StatService.onEvent(HorizontalDisplayActivity.this, "dxzh2017228", "\u5927\u5199\u8f6c\u6362");
                AppSettings settings = new AppSettings(HorizontalDisplayActivity.this);
                // 判断大写转换是第一次点击
                if(settings.isFirstConvert()){
                    tipText.setVisibility(View.VISIBLE);
                    settings.setFirstConvert(false);
                } else {
                    tipText.setVisibility(View.GONE);
                }


                // With the label "copy" conversion is refused with a toast and the popup is
                // dismissed.
                if (copyButton.getText().toString().equals("copy")) {
                    prepareToast();
                    toastText.setText("not support");
                    toast.show();
                } else {
                    // The copy button's label selects NumberFormatter. Any other label uses
                    // ScientificFormatter.
                    if (copyButton.getText().toString().equals("\u8907\u88fd")) {
                        // 显示提示框
                        yesNoLayout.setVisibility(View.VISIBLE);
                        String ds = display.getText().toString();
                        if(StringUtils.isEmpty(ds)){
                            return;
                        }
                        // 去除显示式除逗号
                        String nfString = ds.replaceAll("，", "");
                        nfString = nfString.replaceAll(",", "");
                        String z = String.valueOf(nfString.charAt(0));
                        if((!z.equals(".")) && (!nfString.subSequence(nfString.length() - 1, nfString.length()).equals("-")) && (nfString.indexOf("-.") == -1)){
							// 去除负号
							if((nfString.substring(0, 1).equals("-"))) {
								if(nfString.length() > 1){
									String substring = nfString.substring(1, nfString.length());
									// E is allowed so results shown in scientific form, such as
									// "1.5E10", can still be converted.
									if(substring.matches("[0-9.E]+")){
										String result = NumberFormatter.format(Double.parseDouble(substring));
                                        convertText.setText(getString(R.string.minus) + result);
										convertText.setTextColor(Color.RED);
									} else{
                                        convertText.setText(R.string.no_number);
									}
								} else {
                                    convertText.setText(R.string.no_number);
								}

							} else {
								// 对要输出的数字进行判断
								if(nfString.matches("[0-9.E]+")){
									String result = NumberFormatter.format(Double.parseDouble(nfString));
                                    convertText.setText(result);
									convertText.setTextColor(Color.parseColor("#fcfbfb"));
								} else{
                                    convertText.setText(R.string.no_number);
									convertText.setTextColor(Color.parseColor("#fcfbfb"));
								}
							}
                        } else {
                            convertText.setText(R.string.no_number);
							convertText.setTextColor(Color.parseColor("#fcfbfb"));
                        }
                    } else {
                        // 显示提示框
                        yesNoLayout.setVisibility(View.VISIBLE);
                        String ds = display.getText().toString();
                        if(StringUtils.isEmpty(ds)){
                            return;
                        }
                        // 去除显示式除逗号
                        String nfString = ds.replaceAll("，", "");
                        // Same checks and sign handling as the branch above, but the number goes
                        // to ScientificFormatter.format.
                        nfString = nfString.replaceAll(",", "");
                        String z = String.valueOf(nfString.charAt(0));
						if ((!z.equals(".")) && (!nfString.subSequence(nfString.length() - 1, nfString.length()).equals("-")) && (!nfString.contains("-."))) {
							// 去除负号
							if ((nfString.substring(0, 1).equals("-"))) {
								if (nfString.length() > 1) {
									String substring = nfString.substring(1, nfString.length());
									if (substring.matches("[0-9.E]+")) {
										String result = ScientificFormatter.format(Double.parseDouble(substring));
                                        convertText.setText(getString(R.string.minus) + result);
										convertText.setTextColor(Color.RED);
									} else {
                                        convertText.setText(R.string.no_number);
									}
								} else {
                                    convertText.setText(R.string.no_number);
								}
							} else {
								// 对要输出的数字进行判断
								if(nfString.matches("[0-9.E]+")){
									String result = ScientificFormatter.format(Double.parseDouble(nfString));
                                    convertText.setText(result);
									convertText.setTextColor(Color.parseColor("#fcfbfb"));
								} else{
                                    convertText.setText(R.string.no_number);
									convertText.setTextColor(Color.parseColor("#fcfbfb"));
								}
							}
						} else {
                            convertText.setText(R.string.no_number);
							convertText.setTextColor(Color.parseColor("#fcfbfb"));
						}

                    }
                }
                popupWindow.dismiss();
            }
        });



        view.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(HorizontalDisplayActivity.this, "fz2017227", "\u590d\u5236");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Both comma kinds are removed and the text is trimmed, so the clipboard gets a
                // plain number or expression rather than the grouped display text.
                String text = display.getText().toString().replaceAll("，", "").replaceAll(",", "").trim();
                clipboard.setText(text);
                prepareToast();
                toastText.setText(R.string.Copied);
                toast.show();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Tip shown over the convert result; the first-convert flag in AppSettings decides its
     * visibility.
     */
    TextView tipText;

    @Override
    public void onCommentAccepted() {
        // Accepting the rating prompt sets openCount to 3 and clickComment to true before opening
        // the app market. clickComment true stops checkRatePrompt from resetting the count when
        // the version code changes.
        SharedPreferences sharedPreferences2 = getSharedPreferences("comment_event", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.putInt("openCount", 3);
        editor2.putBoolean("clickComment", true);
        editor2.apply();
        AppUtils.openAppMarket(HorizontalDisplayActivity.this);
    }

    @Override
    public void onCommentDismissed() {
        // Dismissing clears clickComment, so a later version change can reset openCount and prompt
        // again.
        SharedPreferences sharedPreferences = getSharedPreferences("comment_event", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("clickComment", false);
        editor.apply();
    }

    /**
     * Counts launches to decide when to post the rating dialog. The first launch stores the
     * version code and sets the count to 1. The second launch sets it to 2. At 2 the dialog is
     * posted if more than a day has passed since "time" (0 by default, so the first check passes),
     * and at 3 if more than three days have passed. The handler raises the count after each
     * showing, so at 4 or more nothing is posted.
     */
    private void checkRatePrompt() {
        SharedPreferences sharedPreferences = getSharedPreferences("comment_event", MODE_PRIVATE);
        int openCount = sharedPreferences.getInt("openCount", 0);
        boolean isClickComment = sharedPreferences.getBoolean("clickComment", false);
        int versionCode = sharedPreferences.getInt("versionCode", 0);

        if (versionCode == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("versionCode", AppUtils.getVersionCode(HorizontalDisplayActivity.this));
            editor.putInt("openCount", 0);
            editor.apply();
            openCount = 0;
        } else if (versionCode != AppUtils.getVersionCode(HorizontalDisplayActivity.this) && !isClickComment) {
            int version = sharedPreferences.getInt("version", 1);
            if (version % 2 == 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("openCount", 0);
                editor.putInt("version", 1);
                editor.putInt("versionCode", AppUtils.getVersionCode(HorizontalDisplayActivity.this));
                editor.apply();
                openCount = 0;
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("version", version + 1);
                editor.apply();
            }
        }

        if (openCount < 4) {
            if (openCount == 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("openCount", openCount + 1);
                editor.apply();
                return;
            }

            if (openCount == 1) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("openCount", openCount + 1);
                editor.apply();
                return;
            }

            long time = sharedPreferences.getLong("time", 0);
            if (openCount == 2) {
                // 1000 × 60 × 60 × 24 = 86,400,000 ms is one day; the three-day value below,
                // 259,200,000, still fits in an int. The message is delayed 20 s so the dialog
                // does not appear as soon as the screen opens.
                if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24) {
                    commentHandler.sendEmptyMessageDelayed(5, 20000);
                }
                return;
            }
            if (openCount == 3) {
                if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24 * 3) {
                    commentHandler.sendEmptyMessageDelayed(5, 20000);
                }
            }
        }
    }

    /**
     * Created while the activity is being constructed, so it posts to that thread's looper, and
     * the delayed message from checkRatePrompt is handled there. Only "what" 5 is handled.
     */
    private Handler commentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    try {
                        // A failure to show the dialog is only logged. The time and count below
                        // are still written, so the prompt schedule advances even if the dialog
                        // never appeared.
                        new CommentDialog(HorizontalDisplayActivity.this, R.style.commentCustomDialog, HorizontalDisplayActivity.this).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences("comment_event", MODE_PRIVATE);
                    int openCount = sharedPreferences.getInt("openCount", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("time", System.currentTimeMillis());
                    editor.putInt("openCount", openCount + 1);
                    editor.apply();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

	RelativeLayout delButton;
	private Button clearButton;
	private Button subButton;
	private Button addButton;
	private Button mulButton;
	private Button divButton;
	private Button equalButton;
	private Button dotButton;
	protected Button percentButton;
    protected View gradeButton;
    private Button[] digitButtons = new Button[10];
    private AutoResizeEditText display;
	private TextView drgText;
	private TextView previousEquation;
    /**
     * True after a successful evaluation. It is cleared when a history item is loaded and when the
     * display text changes while editing with the previous equation visible.
     */
    boolean hasResult;

    private Button sinButton;
    private Button cosButton;
    private Button tanButton;
    private Button logButton;
    private Button lnButton;
    private Button sqrtButton;
    private Button squareButton;
    private Button factorialButton;
    private Button leftParenButton;
    private Button rightParenButton;
    private Button rdgButton;
    private Button piButton;
    private Button eButton;
    private Button copyButton;
    private FrameLayout yesNoLayout;
    /**
     * freshInput true means the next input key replaces the display text when the cursor is at the
     * end, as after "=", C or reaching "0" by DEL.
     */
    public boolean freshInput = true;
    /**
     * Passed to Calculator.evaluate with every expression and flipped by the DRG key.
     */
    public boolean radianMode = true;
    /**
     * Gates input keys, DRG and "=". It is set false while "=" is being handled and set back to
     * true at the end of pressKey and in showError.
     */
    public boolean acceptingKeys = true;
    /**
     * False while a result is on screen. In that state DEL clears the display instead of deleting
     * one character, and the next input key goes through pressKey's result branch. Tapping the
     * display, a history pick, mr or an error sets it back to true.
     */
    public boolean editActive = true;

    private boolean historyOpen;
    int selectedHistoryIndex;
    HistoryAdapter historyAdapter;
    AppSettings settings;
    private Vibrator vibrator;
    private Toast toast;
    private View toastView;
    private TextView toastText;
    /**
     * Set from the screen height. The toast is placed a tenth of that from the top, for example
     * 192 px on a 1920 px tall screen.
     */
    private int toastYOffset;
    private PopupWindow historyPopup;
    private List<RecordInfo> historyList;
    private SQLiteDatabase database;
    private CalculatorDbHelper dbHelper;
    /**
     * exponentText and exponentLength are scratch values for the negative-exponent expansion in
     * the "=" branch of pressKey.
     */
    private String exponentText;
    private int exponentLength;
    /**
     * Set by handleInput to the character before the last one and to the text before those two
     * characters. When the text is shorter than two characters they keep their values from an
     * earlier call.
     */
    private String prevOperator;
    private String prefixBeforeOperator;
    /**
     * Written by background threads in onStart, VoiceActionReceiver and the keypad listener, and
     * read on the UI thread; volatile makes each new instance visible across threads.
     */
    private volatile KeySoundPlayer engine;

    /**
     * On a "voice_action" broadcast the sound engine is released and rebuilt on a new thread, in
     * the same way onStart does it.
     */
    class VoiceActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("voice_action")) {

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            if (engine != null) {
                                engine.release();
                            }
                            engine = new KeySoundPlayer(HorizontalDisplayActivity.this);
                            engine.init(HorizontalDisplayActivity.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


            }
        }
    }


    protected Animation shrinkAnim;

    protected boolean animateOnFocus;
    // 历史记录更新后刷新列表
    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.taltedex.calculation.update.history")
                    && historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
    };

    protected View animTarget;
    /**
     * Id returned by HistoryDao.insertRecord for the latest result, and -1 when none applies. C
     * and a DEL that empties the display reset it.
     */
    long lastHistoryId = -1;
    private boolean vibrateEnabled;

    // 历史结果展示
    private void showHistoryPopup() {

        // Builds a new full-screen popup and a new adapter each time it is opened. Each listener
        // works on the shared historyList and sets historyOpen back to false when it closes the
        // popup.
        View view = ((LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindowlayout_brief, null);
        historyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        historyPopup.setFocusable(true);
        historyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        historyPopup.showAsDropDown(findViewById(R.id.adjust));
        historyPopup.setAnimationStyle(R.style.mypopwindow_anim_style);

        Button backButton = (Button) view.findViewById(R.id.bt_Back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyPopup.dismiss();
                historyOpen = false;
            }
        });

        // The adapter is given historyList and selectedHistoryIndex. The field is replaced on
        // every opening, so historyReceiver always refreshes the newest adapter.
        historyAdapter = new HistoryAdapter(this, historyList, selectedHistoryIndex);
        final ListView historyListView = (ListView) view.findViewById(R.id.listView);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        /**
         * listView点击事件
         */
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored equations end in "=", which is removed here. Each character is passed to
                // pressKey with the whole equation as the current text. The display is then set to
                // the equation, so it always ends up as the stored text whatever those calls
                // built; what carries over from them is the changes they make to the shared flags
                // and fields.
                String equation = historyList.get(position).getEquation();

                display.setText("0");
                previousEquation.setText("");
                previousEquation.setVisibility(View.GONE);
                equation = equation.replace("=", "");
                freshInput = false;
                acceptingKeys = true;
                editActive = true;
                hasResult = false;
                for(int i = 0; i < equation.length(); ++i){
                    String z = String.valueOf(equation.charAt(i));
                    pressKey(equation, z);
                }

                display.setText(equation);
                display.setSelection(display.getText().toString().length());

                historyPopup.dismiss();
                historyOpen = false;

            }
        });

        /**
         * listView 长按点击事件
         */
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick (AdapterView <?> adapterView, final View view, final int position, long
            l){
                // A long press asks for confirmation first. On confirm the row is deleted through
                // HistoryDao and then removed from the list at the same position. Any exception is
                // logged and the dialog still closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(HorizontalDisplayActivity.this, R.style.dialogActivityTheme);
                View view1 = getLayoutInflater().inflate(R.layout.delete_layout_2, null);
                builder.setView(view1);
                final AlertDialog dialog = builder.create();

                view1.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 删除数据库
                            HistoryDao.deleteRecord(historyList.get(position));
                            historyList.remove(position);
                            historyAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

                view1.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });

        /**
         * 监听清空记录按钮
         */

        Button emptyButton = (Button) view.findViewById(R.id.bt_Empty);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every history row and then resets the table's entry in sqlite_sequence,
                // which SQLite keeps for AUTOINCREMENT tables, so new ids start again after 0. The
                // popup closes after the list is emptied.
                database.execSQL("DELETE FROM " + "calculatorNew");
                // 归零
                database.execSQL("update sqlite_sequence set seq=0 where " +
                        "name='calculatorNew'");
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                historyPopup.dismiss();
                historyOpen = false;

            }
        });

        RelativeLayout recordRelativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_record);
        // Tapping the record area outside the list closes the popup in the same way as the back
        // button.
        recordRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPopup.dismiss();
                historyOpen = false;
            }
        });


        TextView equation_TextVeiw1 = (TextView) view.findViewById(R.id.equation_TextVeiw1);
        TextView equation_TextVeiw2 = (TextView) view.findViewById(R.id.equation_TextVeiw2);
        // The popup header repeats the current previous equation and the display text as they were
        // at opening.
        equation_TextVeiw1.setText(previousEquation.getText().toString());
        equation_TextVeiw2.setText(display.getText().toString());

        // Covers dismissals that bypass the buttons, such as back or a touch outside, so
        // historyOpen never stays true after the popup has closed.
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                historyOpen = false;
            }
        });

    }

    /**
     * The toast and its text view are built once and reused, so callers must call this before
     * writing toastText. On the manufacturer named below with API 26 or later, a new Toast and
     * view are built on every call instead. The height offset computed in that branch is
     * recomputed below anyway.
     */
    private void prepareToast() {

        if (toast != null) {

            if (Build.MANUFACTURER.equals("Xiaomi") && Build.VERSION.SDK_INT >= 26) {
                toastYOffset = getResources()
                        .getDisplayMetrics().heightPixels;
            } else {
                return;
            }
        }

        toastYOffset = getResources().getDisplayMetrics().heightPixels;
        toastView = LayoutInflater.from(this).inflate(R.layout.my_toast,
                null);
        toastView.setBackgroundResource(R.drawable.toast_show_brief);
        toastText = (TextView) toastView.findViewById(R.id.TextViewInfo);
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.setGravity(Gravity.TOP, 0, (toastYOffset / 10));
    }

    /**
     * Reset to 0 whenever the display goes back to "0", and lowered by DEL while positive.
     */
    int inputStage = 0;

    /**
     * Counts keypad presses. At 300 the sound engine is released and, unless the label is "copy",
     * rebuilt on a new thread, and the count starts again.
     */
    int actionCount = 0;

    public int getCursorPosition() {
        return display.getSelectionStart();
    }

    /**
     * Buttons whose label is not the token pressKey expects are mapped to fixed tokens here. Every
     * other button passes its visible text, so button labels must match the strings pressKey and
     * handleInput test for, such as "=", "C", "sin" or "mod".
     */
    private View.OnClickListener keypadListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (vibrateEnabled) {
                // 设置震动时间长短
                vibrator.vibrate(50);
            }
            // The KeySoundPlayer flag is cleared before any key is processed.
            KeySoundPlayer.playing = false;
            String btnPressed = null;
            int btnID = v.getId();
            if (btnID == R.id.btn_del) {
                btnPressed = "DEL";
            }  else if (btnID == R.id.btn_sub) {
                btnPressed = "-";
            }  else if (btnID == R.id.btn_grade) {
                btnPressed = "^(-1)";
            } else if (btnID == R.id.btn_square_two) {
                btnPressed = "^(2)";
            } else if (btnID == R.id.btn_square_three) {
                btnPressed = "^(3)";
            }  else if (btnID == R.id.btn_sqrt_three) {
                btnPressed = "3√";
            } else if (btnID == R.id.btn_sqrt_n) {
                btnPressed = "√";
            }  else if (btnID == R.id.btn_opposite) {
                btnPressed = "×(-1)";
            } else {
                btnPressed = ((Button) v).getText().toString();
            }

            String copyText = copyButton.getText().toString();
            // Sound names differ from tokens for two keys. The square-root key plays "2√", and the
            // angle key plays "rad" or "deg" by the current radianMode, before pressKey flips it.
            // Sound failures are caught so the key is still processed.
            if (!"copy".equals(copyText) && engine != null) {
                try {
                    if (btnID == R.id.btn_sqrt) {
                        engine.playKey("2√");
                    } else if (v.getId() == R.id.btn_rdg) {
                        if (radianMode) {
                            engine.playKey("rad");
                        } else {
                            engine.playKey("deg");
                        }
                    } else {
                        engine.playKey(btnPressed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String currentExpression = display.getText().toString();
            // Grouping commas are removed from the text handed to pressKey, except for "=", which
            // removes them itself after recording the original, and for DEL, whose trimming sets
            // the display from this text and must keep the characters as shown.
            if (currentExpression.contains(",")
                    && !btnPressed.equals("=") && !btnPressed.equals("DEL")) {
                currentExpression = currentExpression.replaceAll(",", "");
            }
            pressKey(currentExpression, btnPressed);
            actionCount++;
            if (actionCount == 300) {
                if (engine != null) {
                    engine.release();
                }
                if (!copyText.equals("copy")) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            engine = new KeySoundPlayer(HorizontalDisplayActivity.this);
                            engine.init(HorizontalDisplayActivity.this);
                        }
                    }.start();
                }
                actionCount = 0;
            }
        }
    };

    /**
     * Inserts at the cursor, or appends when the cursor is at or past the end or is negative.
     * Example: "12" with the cursor at 1 and "+" gives "1+2".
     */
    public static void insertText(String text, EditText editText) {
        int editIndex = getCursorIndex(editText);
        if(editIndex < 0 || editIndex >= textOf(editText).length()){
            editText.append(text);
        } else {
            editText.getEditableText().insert(editIndex, text);
        }
    }


    public static int getCursorIndex(EditText editText) {
        return editText.getSelectionStart();
    }

    /**
     * Removes the single character before position arg, so arg must be at least 1.
     */
    public void deleteCharAt(int arg) {
        display.getText().delete(arg-1, arg);
    }


    /**
     * Function labels get an opening parenthesis: "sin" becomes "sin(", and "asin" becomes "asin("
     * because the "sin" inside it is the part that is replaced. "n!" becomes "!".
     */
    private void handleInput(String btnPressed) {
        String formula = btnPressed
                .replaceAll("sin", "sin(").replaceAll("cos", "cos(")
                .replaceAll("tan", "tan(").replaceAll("ln", "ln(")
                .replaceAll("lg", "lg(").replaceAll("n!", "!");
        // On fresh input with the cursor at the end, the token replaces the display. Tokens that
        // need a left operand (powers, "%", "mod", "×(-1)", ")") are ignored here, before any flag
        // changes. A leading ".", "!", "×", "÷" or "+" gets a "0" in front, so "." gives "0." with
        // the cursor after it. "-" gets no prefix, so an expression can start negative.
        if (freshInput) {
            if (getCursorIndex(display) == display.getText().toString().length()) {
                if ((formula.equals("^(2)") || formula.equals("%") || formula.equals("^") || formula.equals("^(3)")
                            || formula.equals("mod") || formula.equals("×(-1)") || formula.equals(")") || formula.equals("^(-1)"))) {
                    return;
                }
                display.setText(formula);
                freshInput = false;
                acceptingKeys = true;
                editActive = true;
                if (formula.equals(".")) {
                    display.setText("0.");
                    display.setSelection(2);
                } else if (formula.equals("!")) {
                    display.setText("0!");
                    display.setSelection(2);
                } else if (formula.equals("×")) {
                    display.setText("0×");
                    display.setSelection(2);
                } else if (formula.equals("÷")) {
                    display.setText("0÷");
                    display.setSelection(2);
                } else if (formula.equals("+")) {
                    display.setText("0+");
                    display.setSelection(2);
                } else {
                    display.setSelection(display.getText().toString().length());
                }
            } else {
                insertText(formula, display);
                freshInput = false;
                acceptingKeys = true;
                editActive = true;
            }
        } else if (!(display.getText().toString().equals("0") || display.getText().toString().equals("+") ||
                display.getText().toString().equals("×") || display.getText().toString().equals("÷"))) {
            if (getCursorIndex(display) == display.getText().toString().length()) {
                display.append(formula);

                // 处理连续运算符
                display.setText(display.getText().toString().replaceAll("(×|÷|mod)-(×|÷|mod)", "$2"));

                String currentText = display.getText().toString();
                String lastChar = currentText.substring(currentText.length() - 1);
                // For "5+×", lastChar is "×", prevOperator is "+" and prefixBeforeOperator is "5".
                if (currentText.length() > 1) {
                    prevOperator = currentText.substring(currentText.length() - 2, currentText.length() - 1);
                    prefixBeforeOperator = currentText.substring(0, currentText.length() - 2);
                }
                // 运算符提前
                if ((lastChar.equals("×") && !StringUtils.isEmpty(prevOperator) && prevOperator.equals("-")) || (lastChar.equals("÷") &&
                        !StringUtils.isEmpty(prevOperator) && prevOperator.equals("-"))) {
                    display.setText(prefixBeforeOperator + prevOperator + lastChar);
                } else if ((lastChar.equals("+") || lastChar.equals("-") || lastChar.equals("÷") || lastChar.equals("×")) &&
                        !StringUtils.isEmpty(prevOperator) && (prevOperator.equals("+") || prevOperator.equals("-"))) {
                    String lastCharFromCurrent = currentText.substring(currentText.length() - 1, currentText.length());
                    display.setText(prefixBeforeOperator + lastCharFromCurrent);
                }

                // A minus after × or ÷ can stand for a negative operand, but when another operator
                // follows it, both are replaced by that operator: "2×-+" becomes "2+" and "2÷-×"
                // becomes "2×".
                if (currentText.length() > 3) {
                    String penultimate = currentText.substring(currentText.length() - 3, currentText.length() - 1);
                    String beforePenult = currentText.substring(0, currentText.length() - 3);
                    // 运算符向后移
                    if (penultimate.equals("\u00d7-") && (lastChar.equals("+") || lastChar.equals("\u00f7"))) {
                        penultimate = penultimate.replace("\u00d7-", lastChar);
                        display.setText(beforePenult + penultimate);
                    }
                    if (penultimate.equals("\u00f7-") && (lastChar.equals("+") || lastChar.equals("\u00d7") || lastChar.equals("\u00f7"))) {
                        penultimate = penultimate.replace("\u00f7-", lastChar);
                        display.setText(beforePenult + penultimate);
                    }

                }

                // 运算符提前
                if ((!StringUtils.isEmpty(prevOperator) && prevOperator.equals("\u00d7") && (lastChar.equals("\u00f7") || lastChar.equals("\u00d7") || lastChar.equals("+")))) {
                    display.setText(prefixBeforeOperator + lastChar);
                }
                if ((!StringUtils.isEmpty(prevOperator) && prevOperator.equals("\u00f7") && (lastChar.equals("\u00f7") || lastChar.equals("\u00d7") || lastChar.equals("+")))) {
                    display.setText(prefixBeforeOperator + lastChar);
                }
                if ((!StringUtils.isEmpty(prevOperator) && prevOperator.equals("-") && lastChar.equals("\u00d7"))) {
                    display.setText(prefixBeforeOperator + lastChar);
                }
                if ((!StringUtils.isEmpty(prevOperator) && prevOperator.equals("\u00f7") && lastChar.equals("\u00d7"))) {
                    display.setText(prefixBeforeOperator + lastChar);
                }
                if ((!StringUtils.isEmpty(prevOperator) && prevOperator.equals("-") && lastChar.equals("\u00f7"))) {
                    display.setText(prefixBeforeOperator + lastChar);
                }

                // 运算符处理
                String formattedExpression = display.getText().toString().replaceAll("√√", "√")
                        .replaceAll("%%", "%").replaceAll("\\^\\^", "^").replaceAll("(×|÷|mod|-)(×|÷|mod)", "$2")
                        .replaceAll("\\.\\.", ".")
                        .replaceAll("\\.(\\d+)\\.", ".$1").replaceAll("(\\+|-|×|÷|mod|\\^|√)\\.", "$10.");
                display.setText(formattedExpression);
                display.setSelection(display.getText().toString().length());
            } else {
                insertText(formula, display);
            }
        } else if (getCursorIndex(display) == 1) {
            freshInput = true;
            display.setText(formula);
            String firstChar = String.valueOf(display.getText().toString().charAt(0));
            if (firstChar.equals(".")) {
                display.setText("0.");
                display.setSelection(2);
            } else if (firstChar.equals("!")) {
                display.setText("0!");
                display.setSelection(2);
            } else if (firstChar.equals("×")) {
                if (formula.equals("×(-1)")) {
                    display.setText("0×(-1)");
                    display.setSelection(6);
                } else {
                    display.setText("0×");
                    display.setSelection(2);
                }
            } else if (firstChar.equals("÷")) {
                display.setText("0÷");
                display.setSelection(2);
            } else if (firstChar.equals("+")) {
                display.setText("0+");
                display.setSelection(2);
            } else {
                display.setSelection(display.getText().toString().length());
            }
        } else {
            insertText(formula, display);
        }
        // Any token that reaches the end of this method turns fresh input off. The early return
        // for operators at the start skips this, so fresh input stays on.
        freshInput = false;
    }


    /**
     * Dispatches one key token. The input check uses String.contains on one long string, so
     * multi-character tokens such as "sin", "^(2)" and "mod" are accepted because they appear
     * inside it. "=", "C", "DEL" and "DRG" do not, and fall through to their own branches.
     */
    private void pressKey(String currentExpression, String btnPressed) {
        if (btnPressed.compareTo("=") != 0) {
            display.setTextColor(SkinManager.getInstance().getSkinColor("equation_text_color", R.color.equation_text_color));
        }
        // Runs when the display holds a result. If the text has characters outside the allowed
        // set, the display resets to "0". Otherwise digits and "(" keep freshInput as it is (true
        // after "="), so they start a new number, while operators turn it off so they extend the
        // result: "12" then "+" gives "12+". The digits 1, 2, 3 and the parentheses are listed
        // first because they occur inside the operator string and would otherwise match it.
        if (!editActive) {
			if ("0123456789.()asinacosatanlnlgn!+-\u00d7\u00f7\u221a^\u03c0eE^(2)^(-1)\u00d7(-1)mod3\u221a^(3)%"
                    .contains(btnPressed)) {
				if (!isValidExpression(currentExpression)) {
					display.setText("0");
					freshInput = true;
					inputStage = 0;
					acceptingKeys = true;
				} else if ((btnPressed.equals("1") || btnPressed.equals("2")
						|| btnPressed.equals("3") || btnPressed.equals("(")
						|| btnPressed.equals(")")
						|| !"+\u00f7^(2)^(3)^(-1)\u00d7(-1)mod%"
						.contains(btnPressed))) {
					// nothing
				} else {
                    freshInput = false;
				}
                editActive = true;
            }
		}
        if ("0123456789.()asinacosatanlnlgn!+-\u00d7\u00f7\u221a^\u03c0eE^(2)^(-1)\u00d7(-1)mod3\u221a^(3)%"
                .contains(btnPressed) && acceptingKeys) {
            handleInput(btnPressed);
        } else if (btnPressed.compareTo("DRG") == 0 && acceptingKeys) {
            // DRG flips radianMode, which evaluate passes to Calculator.evaluate, and updates the
            // label and toast to match.
            if (radianMode) {
                radianMode = false;
                drgText.setText(R.string.radian_system);
                prepareToast();
                toastText.setText(R.string.already_radian);
                toast.show();
            } else {
                radianMode = true;
                drgText.setText(R.string.degree_measure);
                prepareToast();
                toastText.setText(R.string.already_angle);
                toast.show();
            }
        } else if (btnPressed.compareTo("DEL") == 0 && editActive) {
            // 游标位置
            int selectionIndex = display.getSelectionStart();
            if (selectionIndex == display.getText().toString().length()) {
                int deleteLen = trailingFunctionLength(currentExpression);
                if (trailingFunctionLength(currentExpression) == 4) {
                    if (currentExpression.length() > 4) {
                        display.setText(currentExpression.substring(0, currentExpression.length() - 4));
                        display.setSelection(display.getText().toString().length());
                    } else if (currentExpression.length() == 4) {
                        display.setText("0");
                        display.setSelection(1);
                        freshInput = true;
                        inputStage = 0;
                    }
                } else if (deleteLen == 3) {
                    if (currentExpression.length() > 3) {
                        display.setText(currentExpression.substring(0, currentExpression.length() - 3));
                        display.setSelection(display.getText().toString().length());
                    } else if (currentExpression.length() == 3) {
                        display.setText("0");
                        display.setSelection(1);
                        freshInput = true;
                        inputStage = 0;
                    }
                } else if (deleteLen == 2) {
                    if (currentExpression.length() > 2) {
                        display.setText(currentExpression.substring(0, currentExpression.length() - 2));
                        display.setSelection(display.getText().toString().length());
                    } else if (currentExpression.length() == 2) {
                        display.setText("0");
                        display.setSelection(1);
                        freshInput = true;
                        inputStage = 0;
                    }
                } else if (deleteLen == 1) {
                    if (currentExpression.length() > 1) {
                        display.setText(currentExpression.substring(0, currentExpression.length() - 1));
                        display.setSelection(display.getText().toString().length());
                    } else if (currentExpression.length() == 1) {
                        display.setText("0");
                        display.setSelection(1);
                        freshInput = true;
                        inputStage = 0;
                    }
                }
                // A lone "-" left by deletion is treated as empty and reset to "0".
                if (display.getText().toString().compareTo("-") == 0 || !editActive) {
                    display.setText("0");
                    freshInput = true;
                    inputStage = 0;
                    lastHistoryId = -1;
                }
                acceptingKeys = true;
                if (inputStage > 0) {
                    inputStage--;
                }
            } else {
                // With the cursor inside the text, only the single character before it is removed;
                // function names get no special handling here.
                int index = display.getSelectionStart();
                if (index > 0) {
                    display.getText().delete(index - 1, index);
                }
            }
        } else if (btnPressed.compareTo("DEL") == 0 && !editActive) {
            // DEL right after a result clears both lines when the cursor is at the end. Otherwise
            // it deletes the character before the cursor. In both cases the next input starts
            // fresh.
            if (getCursorPosition() == display.getText().toString().length()) {
                display.setText("0");
                display.setSelection(1);
                previousEquation.setText("");
                previousEquation.setVisibility(View.GONE);
            } else if (getCursorPosition() != 0) {
                deleteCharAt(getCursorPosition());
            }
            freshInput = true;
            inputStage = 0;
            acceptingKeys = true;
        } else if (btnPressed.compareTo("C") == 0) {
            // C resets the display, the previous equation, every flag and lastHistoryId in one
            // step.
            display.setText("0");
            display.setSelection(1);
            previousEquation.setText("");
            previousEquation.setVisibility(View.GONE);
            freshInput = true;
            inputStage = 0;
            acceptingKeys = true;
            editActive = true;
            lastHistoryId = -1;
        } else if (btnPressed.compareTo("MC") == 0) {
            previousEquation.setText("0");
            previousEquation.setVisibility(View.VISIBLE);
        } else if (btnPressed.compareTo("exit") == 0) {
            System.exit(0);
        } else if (btnPressed.compareTo("=") == 0 && acceptingKeys && isValidExpression(currentExpression) && editActive) {
            if(StringUtils.isEmpty(currentExpression)){
                return;
            }
            inputStage = 0;
            acceptingKeys = false;
            editActive = false;
            expression = currentExpression;
            // 判断百分号前是否为数字、常数或右括号
            Pattern p = Pattern.compile("%");
            Matcher m = p.matcher(currentExpression);
            while (m.find()) {
                int index = m.start();
                if(index == -1){
                } else{
                    int formerIndex = index - 1;
                    if(formerIndex == -1){
                        new EvaluationTask().showError(2);
                        return;
                    } else {
                        String formerStr = String.valueOf(currentExpression.charAt(index - 1));
                        if(!"0123456789e\u03c0.)".contains(formerStr)){
                            new EvaluationTask().showError(2);
                            return;
                        }
                    }
                }
            }

            // Same rule for "!": "4!" passes, "(!" or a leading "!" gives error 2.
            Pattern p2 = Pattern.compile("!");
            Matcher m2 = p2.matcher(currentExpression);
            while (m2.find()) {
                int index = m2.start();
                if(index == -1){
                } else{
                    int formerIndex = index - 1;
                    if(formerIndex == -1){
                        new EvaluationTask().showError(2);
                        return;
                    } else {
                        String formerStr = String.valueOf(currentExpression.charAt(index - 1));
                        if(!"0123456789e\u03c0.)".contains(formerStr)){
                            new EvaluationTask().showError(2);
                            return;
                        }
                    }
                }
            }

            // "^" is refused at the start or after "(", a letter found in the function names, an
            // operator or √. So "sin^" and "(^" give error 2, while "2^" and "e^" pass.
            Pattern p3 = Pattern.compile("\\^");
            Matcher m3 = p3.matcher(currentExpression);
            while (m3.find()) {
                int index = m3.start();
                if(index == -1){
                } else{
                    int formerIndex = index - 1;
                    if(formerIndex == -1){
                        new EvaluationTask().showError(2);
                        return;
                    } else {
                        String formerStr = String.valueOf(currentExpression.charAt(index - 1));
                        if("(asincotlgmd+-×÷√".contains(formerStr)){
                            new EvaluationTask().showError(2);
                            return;
                        }
                    }
                }
            }
            if (currentExpression.contains(",")) {
                currentExpression = currentExpression.replaceAll(",", "");
            }

            // The names are removed longest first so that "asin" is not partly consumed as "sin",
            // which would leave a stray "a". Anything still outside the allowed characters, such
            // as the "a" in "2a", then gives error 0.
            String s1 = currentExpression.replaceAll("asin", "");
            String s2 = s1.replaceAll("acos", "");
            String s3 = s2.replaceAll("atan", "");
            String s4 = s3.replaceAll("sin", "");
            String s5 = s4.replaceAll("cos", "");
            String s6 = s5.replaceAll("tan", "");
            String s7 = s6.replaceAll("lg", "");
            String s8 = s7.replaceAll("ln", "");
            String s9 = s8.replaceAll("mod", "");

            if (Pattern.matches(".*[^0123456789.()!+\\-\u00d7\u00f7\u221a^\u03c0eE%]+.*", s9)) {
                new EvaluationTask().showError(0);
                return;
            }

            try {
                // A number with a negative exponent is expanded to plain digits using BigDecimal.
                // Example: "1.5E-7+2" gives tempStr "7#2", exponentText "7" and exponentLength 2,
                // so the result is "0.00000015" followed by "+2". exponentLength is the length of
                // the remainder from the first operator on. If parsing throws, the expression is
                // left as it was before this block.
                if (currentExpression.indexOf("E-") != -1) {
                    String tempStr = currentExpression.substring(currentExpression.indexOf("E-")+2, currentExpression.length());
                    tempStr = tempStr.replaceAll("-", "#");
                    tempStr = tempStr.replaceAll("\\+", "#");
                    tempStr = tempStr.replaceAll("\u00d7", "#");
                    tempStr = tempStr.replaceAll("\u00f7", "#");
                    Pattern p4 = Pattern.compile("#");
                    Matcher m4 = p4.matcher(tempStr);
                    // Without an operator after it, the exponent runs to the end of the text.
                    exponentText = tempStr;
                    exponentLength = 0;
                    if(m4.find()){
                        exponentText = tempStr.substring(0,m4.start());
                        exponentLength = tempStr.length()-m4.start();
                    }
                    String numberText = currentExpression.substring(0, currentExpression.indexOf("E-")+2)+exponentText;
                    String plainText = new BigDecimal(numberText).toPlainString();
                    currentExpression = plainText + currentExpression.substring(currentExpression.length()-exponentLength, currentExpression.length());
                    currentExpression = currentExpression.replaceAll("0.0E","");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Function names become single letters for Calculator. The longer names come first
            // for the same reason as above. Implicit multiplication is made explicit: "2π" becomes
            // "2×π" and "3(" becomes "3×(". π and e are inlined only after the rules that look for
            // them. A number directly before √ becomes the ✔ marker ("3√8" becomes "3✔8") before
            // the rule that would insert × between a digit and √. "×-" becomes "×(-1)×".
            currentExpression = currentExpression.replaceAll("asin", "x").replaceAll("acos", "y").replaceAll("atan", "z")
                    .replaceAll("sin", "s").replaceAll("cos", "c").replaceAll("tan", "t")
                    .replaceAll("lg", "g").replaceAll("ln", "l")
                    .replaceAll("mod", "m").replaceAll("(([0-9])+)(\u03c0)", "$1\u00d7$3")
                    .replaceAll("(\u03c0)(([0-9]))", "$1\u00d7$3").replaceAll("(([0-9])+)(e)", "$1\u00d7$3")
                    .replaceAll("(e)(([0-9]))", "$1\u00d7$3").replaceAll("(%|!)(e|\u03c0)", "$1\u00d7$2")
                    .replaceAll("\u03c0", "3.141592653589").replaceAll("e", "2.718281828459")
                    .replaceAll("\\.\\.", ".")
                    .replaceAll("\u00d7-", "\u00d7(-1)\u00d7").replaceAll("\u00f7-", "\u00f7(-1)\u00f7")
                    .replaceAll("(([0-9])+)(\u221a)", "$1\u2714")
                    .replaceAll("(([0-9])+)(x|y|z|s|c|t|l|g|\u221a)", "$1\u00d7$3")
                    .replaceAll("(([0-9])+)(\\()", "$1\u00d7$3")
                    .replaceAll("\\)\\(", ")\u00d7(")
                    .replaceAll("%(\\(|x|y|z|s|c|t|l|g)", "%\u00d7$1")
                    .replaceAll("!([(xyzsctlg])", "!\u00d7$1")
                    .replaceAll("(([0-9])+)%(([0-9])+)", "$1%\u00d7$3")
                    .replaceAll("(([0-9])+)!(([0-9])+)", "$1!\u00d7$3")
                    .replaceAll("\\)([0-9]+)", ")\u00d7$1");
            // The rewrite can leave nothing to evaluate; in that case the method returns without
            // evaluating.
            if(StringUtils.isEmpty(currentExpression)){
                return;
            }
			// A leading "+", "×" or "÷" is dropped and one trailing "-" is dropped: "×5" evaluates
			// as "5" and "5-" as "5".
			String z = String.valueOf(currentExpression.charAt(0));

			if (!StringUtils.isEmpty(z)
					&& (z.equals("+") || z.equals("\u00d7") || z
					.equals("\u00f7"))) {
				currentExpression = currentExpression.substring(1,
						currentExpression.length());
			}
			if (currentExpression.length() > 1) {
                String lastChar = currentExpression.substring(currentExpression.length() - 1, currentExpression.length());
				if (lastChar.equals("-")) {
					currentExpression = currentExpression.substring(0,
							currentExpression.length() - 1);
				}
			}

			freshInput = true;

            // Every "-" becomes "-1×" before the text goes to Calculator: "5-3" becomes "5-1×3",
            // and "2×-3", first rewritten to "2×(-1)×3", becomes "2×(-1×1)×3". A lone "-" becomes
            // "0".
            if (currentExpression.length() == 1 && currentExpression.equals("-")) {
                evalInput = currentExpression.replace("-", "0");
            } else {
                evalInput = currentExpression.replaceAll("-", "-1\u00d7");
            }


            // When evalInput is longer than 8 characters and its last 8 are exactly one of the two
            // strings below, those 8 become "×1". Otherwise the concatenation rebuilds the same
            // text.
            if (evalInput.length() > 8) {
                String deleteText = evalInput.substring(evalInput.length() - 8);
                if (deleteText.equals("\u00d7(-1\u00d71\u00d7)") || deleteText.equals("\u00f7(-1\u00d71\u00d7)")) {
                    deleteText = "\u00d71";
                }
                evalInput = evalInput.substring(0, evalInput.length() - 8) + deleteText;
            }
            // A fresh EvaluationTask is used for each evaluation; it keeps no state of its own and
            // works on the activity's fields.
            new EvaluationTask().evaluate(evalInput);
        }
        acceptingKeys = true;
    }


    /**
     * Text shown before "=" on the previous-equation line and saved in history, with commas as
     * displayed.
     */
    public String expression;

    /**
     * The final single-letter string handed to Calculator.evaluate.
     */
    public String evalInput;


    public class EvaluationTask {

        /**
         * Grouped format with SettingActivity.adjustNumber fixed decimals: with 3 the pattern is
         * "###,###,##0.000" and 1234.5 becomes "1,234.500". evaluate then trims the trailing
         * zeros.
         */
        private String formatPlain(double number) {
            String s = "###,###,##0.";
            for (int i = 0; i < SettingActivity.adjustNumber; i++) {
                s += "0";
            }
            DecimalFormat formatter = new DecimalFormat(s);
            return formatter.format(number);
        }

        @SuppressLint("ResourceType")
        public void evaluate(String expr) {
            try {
                double result;
                // Calculator reports results through JSON: "number" on success, "errorCode" on
                // failure.
                JSONObject jsonResult = Calculator.evaluate(expr, radianMode);
                // Calculator reports failures through an "errorCode" key instead of throwing.
                // The code chooses the message in showError.
                if (jsonResult.has("errorCode")) {
                    showError(jsonResult.getInt("errorCode"));
                    return;
                }
                result = jsonResult.getDouble("number");

                // Results above 7.3E306 are reported with error 3 instead of being shown.
                if (result > 7.3E306) {
                    showError(3);
                    return;
                }
                String resultString;
                // Results below 1e9 use the grouped plain format and the rest use the scientific
                // format. Because this is only an upper bound, every negative result takes the
                // plain branch.
                if (result < 1e9) {
                    resultString = formatPlain(result);
                    // Trailing zeros after the point are trimmed: "1,234.500" becomes "1,234.5"
                    // and "2.000" becomes "2", since no non-zero digit is found and only the
                    // integer part is kept.
                    int dotIndex = resultString.indexOf(".");
                    if (-1 != dotIndex && dotIndex != resultString.length() - 1) {
                        String s1 = resultString.substring(0, dotIndex);
                        String s2 = resultString.substring(dotIndex + 1, resultString.length());

                        char[] chars = s2.toCharArray();
                        int i;
                        for(i = chars.length - 1; i >= 0; i--){
                            if(chars[i] != '0'){
                                break;
                            }
                        }
                        if(i < 0){
                            resultString = s1;
                        } else {
                            resultString = s1 + "." + s2.substring(0, i + 1);
                        }

                    }
                } else {
                    resultString = formatScientific(result);
                }


                display.setText(resultString);
                // A result that still ends in ".0" loses those two characters, for example "3.0"
                // becomes "3".
                if (resultString.contains(".0")) {
                    String z = resultString.substring(resultString.length() - 1, resultString.length());
                    String beforeLast = resultString.substring(resultString.length() - 2, resultString.length() - 1);
                    if (beforeLast.equals(".") && z.equals("0")) {
                        String clipper = resultString.substring(0, resultString.length() - 2);
                        display.setText(clipper);
                    }
                }

                // A tiny negative value can round to "-0.000" and trim to "-0"; it is shown as
                // "0".
                if (display.getText().toString().equals("-0")) {
                    display.setText("0");
                }

                // editActive is still false from the "=" branch, so these display changes do not
                // trigger the watcher in bindViews that hides the previous equation, and the line
                // set below stays visible.
                display.setCursorVisible(false);
                display.setSelection(display.getText().toString().length());
                display.setTextColor(SkinManager.getInstance().getSkinColor("result_text_color",R.color.result_text_color));

                // Speech runs only when the copy label is not "copy", the same condition that
                // creates the engine, and once the engine is built. Commas are removed before the
                // result is spoken.
                if (!copyButton.getText().toString().equals("copy")) {
                    new Thread() {
                        @Override
                        public void run() {
                            if (engine != null) {
                                engine.speakNumber(display.getText().toString().replace(",", ""));
                            }
                        }
                    }.start();
                }

                // The previous-equation line shows the original expression followed by "=".
                // History items store this text, and the history click removes the "=" again.
                previousEquation.setText(expression + "=");
                previousEquation.setVisibility(View.VISIBLE);

                try {

                    // 加载动画
                    Animator anim = AnimatorInflater.loadAnimator(HorizontalDisplayActivity.this, R.animator.anim_set);
                    // 动画的对象
                    anim.setTarget(previousEquation);
                    // 动画开始
                    anim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 结果写入数据库
                RecordInfo historyRecord = new RecordInfo();

                // The record keeps the shown equation and result. The id returned by the insert is
                // kept in lastHistoryId.
                historyRecord.setEquation(previousEquation.getText().toString());
                historyRecord.setResult(display.getText().toString());
                historyRecord.setTime(Calendar.getInstance().getTimeInMillis());
                lastHistoryId = HistoryDao.insertRecord(historyRecord);
                historyRecord.setId((int) lastHistoryId);

                // 判断容量 >100
                Cursor cursor = database.query("calculatorNew", null, null, null, null, null,
                        null);
                if (cursor != null) {
                    if (cursor.getCount() == 101) {
                        database.execSQL("delete from " + "calculatorNew" + " where " + "_id" + "=" + "(select min(" + "_id" + ") from " + "calculatorNew" + ")");
                    }
                    cursor.close();
                }

                hasResult = true;
            } catch (Exception e) {
                e.printStackTrace();
                showError(0);
            }
        }

        /**
         * Scientific pattern with up to SettingActivity.adjustNumber optional mantissa digits and
         * a two-digit exponent; with 3 the pattern is "#.###E00".
         */
        public String formatScientific(double number) {
            String s = "#.";
            for (int i = 0; i < SettingActivity.adjustNumber; i++) {
                s += "#";
            }
            s += "E00";
            DecimalFormat formatter = new DecimalFormat(s);
            try {
                return formatter.format(number);
            } catch (Exception e) {
                String number1 = String.valueOf(number);
                if (number1.contains(",")) {
                    number1 = number1.replaceAll(",", ".");
                } else if (number1.contains("\uff0c")) {
                    number1 = number1.replaceAll("\uff0c", ".");
                }
                return formatter.format(number1);
            }
        }

        /**
         * Codes 1, 2 and 3 map to string resources; any other code, including 0, gets the generic
         * message. The flags are reset so the expression stays on screen and the next key appends
         * to it.
         */
        public void showError(int errorCode) {
			String errorMessage;
			switch (errorCode) {
			case 1:
				errorMessage = getString(R.string.zero);
				break;
			case 2:
				errorMessage = getString(R.string.function_error);
				break;
            case 3:
                errorMessage = getString(R.string.max);
                break;
            default:
                errorMessage = "表达式异常";
                break;
			}
            Toast.makeText(HorizontalDisplayActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            editActive = true;
            acceptingKeys = true;
            freshInput = false;
        }
    }


    /**
     * Set true only after registerReceiver succeeds in onCreate, and checked by onDestroy.
     */
    boolean receiverRegistered = false;
    /**
     * 初始化
     */
    public void initState() {
        // The decimal count lives in a static field shared with SettingActivity and read by both
        // formatters. It defaults to 10 when nothing is stored.
        SettingActivity.adjustNumber = getSharedPreferences("adjustNumber",
                Context.MODE_PRIVATE).getInt("adjust_number", 10);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // 打开数据库
        try {
            // If opening fails the error is only logged and database stays null.
            dbHelper = new CalculatorDbHelper(this);
            database = dbHelper.getWritableDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        historyList = new ArrayList<>();
        // animTarget and shrinkAnim are prepared here for the focus animation in
        // onWindowFocusChanged.
        animTarget = findViewById(R.id.test1);

        shrinkAnim = AnimationUtils.loadAnimation(this, R.anim.shrink_anim);
        vibrateEnabled = settings.isShake();
        // bindViews assigns yesNoLayout, convertText, copyButton and display, so it must run
        // before bindLongClickListener and the listeners set below.
        bindViews();
        bindLongClickListener();

        // Tapping the tip overlay hides it and clears the first-convert flag, so the tip is not
        // shown on later converts.
        yesNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings settings = new AppSettings(HorizontalDisplayActivity.this);
                settings.setFirstConvert(false);
                yesNoLayout.setVisibility(View.GONE);
            }
        });

        convertText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppSettings settings = new AppSettings(HorizontalDisplayActivity.this);
                settings.setFirstConvert(false);
                yesNoLayout.setVisibility(View.GONE);
                // A real conversion is copied; the no_number message and empty text are not.
                // Returning false lets the view's default long-press handling run as well.
                String convertString = convertText.getText().toString();
                if (convertString == null || convertString.equals("")
                        || convertString.equals(getResources().getString(R.string.no_number))) {
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(convertString);
                    prepareToast();
                    toastText.setText(R.string.Copied);
                    toast.show();

                }
                return false;
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    /**
     * 绑定视图
     */

    private void bindViews() {

        // Looks up every view and attaches listeners. Keypad buttons share keypadListener, while
        // the history icon, menu entries, memory keys and previous-equation line use this
        // activity's onClick.
        historyIcon = (ImageView) findViewById(R.id.history_icon);
        historyIcon.setOnClickListener(this);
        convertText = (TextView) findViewById(R.id.convert_TextVeiw);

        // 显示器
        display = (AutoResizeEditText) findViewById(R.id.equation_TextVeiw2);
        previousEquation = (TextView) findViewById(R.id.equation_TextVeiw1);
        // 二等
        Button secondButton = (Button) findViewById(R.id.bt_shift);
        // 角度
		drgText = (TextView) findViewById(R.id._drg);
        copyButton = (Button) findViewById(R.id.btn_copy);
        yesNoLayout = (FrameLayout) findViewById(R.id.yesorno_frameLayout);
        tipText = (TextView) findViewById(R.id.tip_text);

        // 数字键位初始化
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
        divButton = (Button) findViewById(R.id.btn_div);
        mulButton = (Button) findViewById(R.id.btn_mul);
        addButton = (Button) findViewById(R.id.btn_add);
        subButton = (Button) findViewById(R.id.btn_sub);
        equalButton = (Button) findViewById(R.id.btn_equal);
        delButton = (RelativeLayout) findViewById(R.id.btn_del);
        dotButton = (Button) findViewById(R.id.btn_dot);
        clearButton = (Button) findViewById(R.id.btn_c);
        sinButton = (Button) findViewById(R.id.btn_sin);
        cosButton = (Button) findViewById(R.id.btn_cos);
        tanButton = (Button) findViewById(R.id.btn_tan);
        logButton = (Button) findViewById(R.id.btn_log);
        lnButton = (Button) findViewById(R.id.btn_ln);
        sqrtButton = (Button) findViewById(R.id.btn_sqrt);
        squareButton = (Button) findViewById(R.id.btn_square);
        factorialButton = (Button) findViewById(R.id.btn_factorial);
        leftParenButton = (Button) findViewById(R.id.btn_left);
        rightParenButton = (Button) findViewById(R.id.btn_right);
        rdgButton = (Button) findViewById(R.id.btn_rdg);
        piButton = (Button) findViewById(R.id.btn_pai);
        eButton = (Button) findViewById(R.id.btn_e);

        // 数字键监听
        for(int i=0; i<10; ++i){
            digitButtons[i].setOnClickListener(keypadListener);
        }
        divButton.setOnClickListener(keypadListener);
        mulButton.setOnClickListener(keypadListener);
        subButton.setOnClickListener(keypadListener);
        addButton.setOnClickListener(keypadListener);
        equalButton.setOnClickListener(keypadListener);
        delButton.setOnClickListener(keypadListener);
        dotButton.setOnClickListener(keypadListener);
        subButton.setOnClickListener(keypadListener);
		clearButton.setOnClickListener(keypadListener);
		sinButton.setOnClickListener(keypadListener);
		cosButton.setOnClickListener(keypadListener);
		tanButton.setOnClickListener(keypadListener);
		logButton.setOnClickListener(keypadListener);
		lnButton.setOnClickListener(keypadListener);
		sqrtButton.setOnClickListener(keypadListener);
		squareButton.setOnClickListener(keypadListener);
		factorialButton.setOnClickListener(keypadListener);
		leftParenButton.setOnClickListener(keypadListener);
		rightParenButton.setOnClickListener(keypadListener);
		rdgButton.setOnClickListener(keypadListener);
		piButton.setOnClickListener(keypadListener);
		eButton.setOnClickListener(keypadListener);

        percentButton = (Button) findViewById(R.id.btn_percent);
        gradeButton = findViewById(R.id.btn_grade);

		percentButton.setOnClickListener(keypadListener);
		gradeButton.setOnClickListener(keypadListener);
		findViewById(R.id.btn_square_two).setOnClickListener(keypadListener);
		findViewById(R.id.btn_square_three).setOnClickListener(keypadListener);
		findViewById(R.id.btn_asin).setOnClickListener(keypadListener);
		findViewById(R.id.btn_acos).setOnClickListener(keypadListener);
		findViewById(R.id.btn_atan).setOnClickListener(keypadListener);
		findViewById(R.id.btn_sqrt_three).setOnClickListener(keypadListener);
		findViewById(R.id.btn_sqrt_n).setOnClickListener(keypadListener);
		findViewById(R.id.btn_mod).setOnClickListener(keypadListener);
		findViewById(R.id.btn_opposite).setOnClickListener(keypadListener);

        findViewById(R.id.btn_rdg1);

        findViewById(R.id.add_1);
        findViewById(R.id.add_2);
        findViewById(R.id.add_3);
        findViewById(R.id.cartoon);
        findViewById(R.id.scale_del);
        findViewById(R.id.e_line);
        findViewById(R.id.square_line);
        findViewById(R.id.square_line_1);
        AppUtils.initScreen(this);

		// Menu entries and memory keys are handled by the activity's onClick switch, not by the
		// keypad path.
		findViewById(R.id.more_calculator).setOnClickListener(this);
		findViewById(R.id.more_setting).setOnClickListener(this);
		findViewById(R.id.mc).setOnClickListener(this);
		findViewById(R.id.m_add).setOnClickListener(this);
		findViewById(R.id.m_sub).setOnClickListener(this);
		findViewById(R.id.mr).setOnClickListener(this);
		previousEquation.setOnClickListener(this);

		// 修改游标颜色
        try {
            // The cursor drawable's resource id is set through TextView's private
            // "mCursorDrawableRes" field. If the field cannot be found or set, the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(display, R.drawable.cursor_drawable);
		} catch (Exception ignored) {

		}
        // The display keeps focus so its cursor can be placed by touch. Tapping it re-enables
        // editing even over a result, with freshInput false so the next key goes in at the cursor
        // instead of replacing the text.
        display.requestFocus();
        display.setFocusable(true);
        display.setFocusableInTouchMode(true);
        display.setClickable(true);
        display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editActive = true;
                acceptingKeys = true;
                freshInput = false;
                display.setCursorVisible(true);
            }
        });
        // Start state: "0" with fresh input on, so the first digit replaces it.
        display.setText("0");// 清屏，输出0
        display.setSelection(display.getText().toString().length());// 调整下光标位置
        previousEquation.setText("");
        previousEquation.setVisibility(View.GONE);
        freshInput = true;
        inputStage = 0;
        acceptingKeys = true;
        editActive = true;

        display.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any text change while editing is active hides the previous equation and clears
                // hasResult. Evaluation runs with editActive false, so the result and its equation
                // line stay until the user edits again.
                if (editActive && previousEquation.getVisibility() == View.VISIBLE) {
                    previousEquation.setText("");
                    previousEquation.setVisibility(View.GONE);
                    hasResult = false;
                }
            }
        });
        Calculator.hideSoftInput(this, display);
        // Returning false from onCreateActionMode cancels the text-selection action mode, so no
        // system copy or paste bar appears; copying goes through the long-press popup instead.
        display.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(final ActionMode mode,
                                              final Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(final ActionMode mode,
                                               final Menu menu) {
                return false;
            }

            public void onDestroyActionMode(final ActionMode mode) {
            }

            public boolean onActionItemClicked(final ActionMode mode,
                                               final MenuItem item) {
                return false;
            }
        });

    }

    // 长按监听触发事件
    private void bindLongClickListener() {
        // Returning false lets the EditText's own long-click handling run after the popup is
        // shown.
        display.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg) {
                showCopyMenu();
                return false;
            }
        });
    }

    /**
     * Copy button text saved in onStart; "copy" means no sound engine is created.
     */
    String copyLabel;

    // 有效表达式：所有字符都在允许的字符集内
    private boolean isValidExpression(String expr) {
        int i;
        for (i = 0; i < expr.length(); ++i) {
            if (expr.charAt(i) != '0' && expr.charAt(i) != '1'
                    && expr.charAt(i) != '2' && expr.charAt(i) != '3'
                    && expr.charAt(i) != '4' && expr.charAt(i) != '5'
                    && expr.charAt(i) != '6' && expr.charAt(i) != '7'
                    && expr.charAt(i) != '8' && expr.charAt(i) != '9'
                    && expr.charAt(i) != '.' && expr.charAt(i) != '-'
                    && expr.charAt(i) != '+' && expr.charAt(i) != '×'
                    && expr.charAt(i) != '÷' && expr.charAt(i) != '√'
                    && expr.charAt(i) != '^' && expr.charAt(i) != 's'
                    && expr.charAt(i) != 'i' && expr.charAt(i) != 'n'
                    && expr.charAt(i) != 'c' && expr.charAt(i) != 'o'
                    && expr.charAt(i) != 't' && expr.charAt(i) != 'a'
                    && expr.charAt(i) != 'l' && expr.charAt(i) != 'g'
                    && expr.charAt(i) != '(' && expr.charAt(i) != ')'
                    && expr.charAt(i) != '!' && expr.charAt(i) != 'p'
                    && expr.charAt(i) != 'π' && expr.charAt(i) != 'e'
                    && expr.charAt(i) != 'E' && expr.charAt(i) != 'a'
                    && expr.charAt(i) != 'm' && expr.charAt(i) != 'd' && expr.charAt(i) != '%'
                    && expr.charAt(i) != '\uff0c' && expr.charAt(i) != ',') {
                break;
            }
        }
        return i == expr.length();

    }


    /**
     * 返回表达式末尾函数名的长度，用于删除
     */
    private int trailingFunctionLength(String expr) {

        // The four-letter names are checked first because "asin" and the others end with a
        // three-letter name, so "2asin" returns 4, not 3. Each alternative compares the full
        // suffix, and the length test guards all of them. Examples: "...mod" gives 3, "...ln"
        // gives 2, "5" gives 1.
        if (expr.length() >= 4
                && ((expr.charAt(expr.length() - 1) == 'n')
                && (expr.charAt(expr.length() - 2) == 'i')
                && (expr.charAt(expr.length() - 3) == 's')
                && (expr.charAt(expr.length() - 4) == 'a')
                || (expr.charAt(expr.length() - 1) == 's')
                && (expr.charAt(expr.length() - 2) == 'o')
                && (expr.charAt(expr.length() - 3) == 'c')
                && (expr.charAt(expr.length() - 4) == 'a')
                || (expr.charAt(expr.length() - 1) == 'n')
                && (expr.charAt(expr.length() - 2) == 'a')
                && (expr.charAt(expr.length() - 3) == 't')
                && (expr.charAt(expr.length() - 4) == 'a'))) {
            // asin acos atan
            return 4;
        } else if (expr.length() >= 3
                && ((expr.charAt(expr.length() - 1) == 'd')
                && (expr.charAt(expr.length() - 2) == 'o') && (expr
                .charAt(expr.length() - 3) == 'm')
                || (expr.charAt(expr.length() - 1) == 'n')
                && (expr.charAt(expr.length() - 2) == 'i')
                && (expr.charAt(expr.length() - 3) == 's')
                || (expr.charAt(expr.length() - 1) == 's')
                && (expr.charAt(expr.length() - 2) == 'o')
                && (expr.charAt(expr.length() - 3) == 'c')
                || (expr.charAt(expr.length() - 1) == 'n')
                && (expr.charAt(expr.length() - 2) == 'a') && (expr
                .charAt(expr.length() - 3) == 't'))) {
            // mod sin cos tan
            return 3;
        } else if (expr.length() >= 2
                && ((expr.charAt(expr.length() - 1) == 'n') && (expr
                .charAt(expr.length() - 2) == 'l') || (expr.charAt(expr
                .length() - 1) == 'g') && (expr.charAt(expr.length() - 2) == 'l'))) {
            // ln lg
            return 2;
        } else {
            return 1;
        }
    }
}
