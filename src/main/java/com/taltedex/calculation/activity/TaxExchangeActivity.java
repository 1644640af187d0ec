/*
 * Runs a three-field currency converter screen: one field is active, keypad presses edit its text,
 * and the other two fields are filled in using two rates, each given per 1 unit of the first
 * currency. Currency codes, names and the two rates live in the "app_tax" SharedPreferences and
 * are loaded into exchangeData at start. onCreate and onActivityResult look up rates on background
 * threads and report back to the handler with a message code; the handler saves the accepted
 * values and calls refreshHints on the main thread. The theme setting picks one of two layouts, so
 * only one of oneBinding and twoBinding is non-null. The active field is whichever cursor view is
 * visible.
 */
package com.taltedex.calculation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calculation.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.model.ExchangeRateData;
import app.model.KeyValueEntry;
import app.model.SearchResult;

import com.taltedex.calculation.databinding.TaxExchangeOneBinding;
import com.taltedex.calculation.databinding.TaxExchangeTwoBinding;

import api.RateService;
import api.ServiceFactory;

import com.taltedex.calculation.g.AppSettings;

/**
 * Passes itself as the click listener to whichever binding is inflated, so every keypad key, field
 * and currency label is routed through onClick.
 */
public class TaxExchangeActivity extends Activity implements View.OnClickListener {

    /**
     * Shared between the main thread and the worker threads: workers assign rate2, rate3 and the
     * codes and names, and the handler and refreshHints read them on the main thread.
     */
    protected ExchangeRateData exchangeData;
    /**
     * Set only when the theme position is 0. Every method tests this field for null to choose
     * between the two layouts.
     */
    protected TaxExchangeOneBinding oneBinding;
    /**
     * Set only when the theme position is not 0. It is used whenever oneBinding is null.
     */
    protected TaxExchangeTwoBinding twoBinding;

    /**
     * Holds title1 to title6 (three code and name pairs) and rate2 and rate3, all as strings. The
     * handler writes them and onCreate reads them back on the next start.
     */
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("app_tax", Context.MODE_PRIVATE);

        // The defaults apply on first run. The three empty strings start every field blank, so
        // only the hints show.
        exchangeData = new ExchangeRateData(prefs.getString("title1", "CNY"),
                prefs.getString("title2", "人民币"),
                prefs.getString("title3", "USD"),
                prefs.getString("title4", "美元"),
                prefs.getString("title5", "EUR"),
                prefs.getString("title6", "欧元"), "","","");
        // Rates are stored as text and parsed here. With the defaults 0.1557 and 0.1341, 100 units
        // of the first currency show as about 15.57 in field 2 and about 13.41 in field 3.
        exchangeData.rate2 = Double.valueOf(prefs.getString("rate2", "0.1557"));
        exchangeData.rate3 = Double.valueOf(prefs.getString("rate3", "0.1341"));

        AppSettings settings = new AppSettings(this);
        // A mode of 0 selects layout one, and any other value selects layout two. Both branches do
        // the same setup on their own binding.
        final int mode = settings.getThemePos();

        if (mode == 0) {
            oneBinding = DataBindingUtil.setContentView(this, R.layout.activity_tax_exchange_one);
            oneBinding.setClickListener(this);
            oneBinding.setExchangeData(exchangeData);
            // The cast needs the cursor's drawable to be an AnimationDrawable. Starting cursor1
            // marks field 1 as active on open, which appendInput relies on.
            AnimationDrawable animationDrawable = (AnimationDrawable) oneBinding.cursor1.getDrawable();
            animationDrawable.start();
            // The hints show 100 in the active field and its equivalents in the other two, using
            // the rates loaded above.
            oneBinding.value1.setHint("100");
            oneBinding.value2.setHint(String.valueOf(exchangeData.rate2 * 100));
            oneBinding.value3.setHint(String.valueOf(exchangeData.rate3 * 100));

            oneBinding.nameText1.setSelected(true);
            oneBinding.nameText2.setSelected(true);
            oneBinding.nameText3.setSelected(true);
        } else {
            // Mirrors the layout-one setup on twoBinding, with the same hints and starting cursor.
            twoBinding = DataBindingUtil.setContentView(this, R.layout.activity_tax_exchange_two);
            twoBinding.setClickListener(this);
            twoBinding.setExchangeData(exchangeData);
            AnimationDrawable animationDrawable = (AnimationDrawable) twoBinding.cursor1.getDrawable();
            animationDrawable.start();
            twoBinding.value1.setHint("100");
            twoBinding.value2.setHint(String.valueOf(exchangeData.rate2 * 100));
            twoBinding.value3.setHint(String.valueOf(exchangeData.rate3 * 100));

            twoBinding.nameText1.setSelected(true);
            twoBinding.nameText2.setSelected(true);
            twoBinding.nameText3.setSelected(true);
        }

        // Network calls cannot run on the main thread, so the rates for the stored codes are
        // refreshed here. The result comes back only as a handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // If the factory returns null, requireNonNull throws on this worker thread and no
                // message is sent.
                RateService service = Objects.requireNonNull(ServiceFactory.create(RateService.class));
                SearchResult result1;
                // When the first two currencies match, no request is made and a rate of 1 is used
                // instead.
                if (!exchangeData.getCode1().equals(exchangeData.getCode2())) {
                    // 币种不同时向服务器查询汇率
                    result1 = ServiceFactory.fetch(service.getRate(exchangeData.getCode1(), exchangeData.getCode2()));
                } else {
                    // Builds a result shaped like a successful reply: title "0" and a first entry
                    // whose key "1" is later parsed as the rate 1.0.
                    result1 = new SearchResult();
                    result1.setTitle("0");
                    List<KeyValueEntry> items1 = new ArrayList<>();
                    KeyValueEntry entry1 = new KeyValueEntry();
                    entry1.setKey("1");
                    entry1.setValue("1");
                    items1.add(entry1);
                    result1.setItems(items1);
                }

                SearchResult result2;
                // If codes 2 and 3 are equal, their rate against code 1 is the same, so result1 is
                // reused and a second request is skipped.
                if (exchangeData.getCode2().equals(exchangeData.getCode3())) {
                    result2 = result1;
                } else {
                    if (!exchangeData.getCode1().equals(exchangeData.getCode3())) {
                        // 币种不同时向服务器查询汇率
                        result2 = ServiceFactory.fetch(service.getRate(exchangeData.getCode1(), exchangeData.getCode3()));
                    } else {
                        result2 = new SearchResult();
                        result2.setTitle("0");
                        List<KeyValueEntry> items2 = new ArrayList<>();
                        KeyValueEntry entry2 = new KeyValueEntry();
                        entry2.setKey("1");
                        entry2.setValue("1");
                        items2.add(entry2);
                        result2.setItems(items2);
                    }
                }

                // TextUtils.isEmpty is true for null or "". An empty title on either result sends
                // 978 (network toast). Title "0" on both sends 789 with the new rates. Any other
                // title sends 798 (server toast), and the stored rates stay as they were.
                if (!TextUtils.isEmpty(result1.getTitle()) && !TextUtils.isEmpty(result2.getTitle())) {
                    if (result1.getTitle().equals("0") && result2.getTitle().equals("0")) {
                        // The rate is parsed from the key of the first item, not its value.
                        exchangeData.rate2 = Double.parseDouble(result1.getItems().get(0).getKey());
                        exchangeData.rate3 = Double.parseDouble(result2.getItems().get(0).getKey());
                        handler.sendEmptyMessage(789);
                    } else {
                        handler.sendEmptyMessage(798);
                    }
                } else {
                    handler.sendEmptyMessage(978);
                }

            }
        }).start();
    }

    @Override
    public void onBackPressed() {

        // overridePendingTransition must follow finish so the custom exit animation replaces the
        // default one.
        finish();
        overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    public void onClick(View view) {

        // Field taps pick the active field, name taps open the currency chooser, and keypad taps
        // feed appendInput with one token each.
        int id = view.getId();

        switch (id) {
            // Selecting field 1 clears all three values so the new active field starts empty.
            case R.id.edit_1:
                // 表明第一个编辑框输入值
                exchangeData.setValue1("");
                exchangeData.setValue2("");
                exchangeData.setValue3("");
                if (oneBinding != null) {
                    // Cursor visibility is the only record of which field is active; appendInput
                    // and refreshHints read it, so exactly one cursor should be visible.
                    oneBinding.cursor1.setVisibility(View.VISIBLE);
                    oneBinding.cursor2.setVisibility(View.INVISIBLE);
                    oneBinding.cursor3.setVisibility(View.INVISIBLE);
                    ((AnimationDrawable) oneBinding.cursor1.getDrawable()).start();
                    ((AnimationDrawable) oneBinding.cursor2.getDrawable()).stop();
                    ((AnimationDrawable) oneBinding.cursor3.getDrawable()).stop();
                    // Hints for field 1 as the base: 100, then 100 times rate2 and 100 times
                    // rate3.
                    oneBinding.value1.setHint("100");
                    oneBinding.value2.setHint(String.valueOf(exchangeData.rate2 * 100));
                    oneBinding.value3.setHint(String.valueOf(exchangeData.rate3 * 100));
                } else {
                    twoBinding.cursor1.setVisibility(View.VISIBLE);
                    twoBinding.cursor2.setVisibility(View.INVISIBLE);
                    twoBinding.cursor3.setVisibility(View.INVISIBLE);
                    ((AnimationDrawable) twoBinding.cursor1.getDrawable()).start();
                    ((AnimationDrawable) twoBinding.cursor2.getDrawable()).stop();
                    ((AnimationDrawable) twoBinding.cursor3.getDrawable()).stop();
                    twoBinding.value1.setHint("100");
                    twoBinding.value2.setHint(String.valueOf(exchangeData.rate2 * 100));
                    twoBinding.value3.setHint(String.valueOf(exchangeData.rate3 * 100));
                }
                break;
            // Selecting field 2 works like field 1, but the cursor animation moves to cursor2.
            case R.id.edit_2:
                // 表明第二个编辑框输入值
                exchangeData.setValue1("");
                exchangeData.setValue2("");
                exchangeData.setValue3("");
                if (oneBinding != null) {
                    oneBinding.cursor1.setVisibility(View.INVISIBLE);
                    oneBinding.cursor2.setVisibility(View.VISIBLE);
                    oneBinding.cursor3.setVisibility(View.INVISIBLE);

                    ((AnimationDrawable) oneBinding.cursor1.getDrawable()).stop();
                    ((AnimationDrawable) oneBinding.cursor2.getDrawable()).start();
                    ((AnimationDrawable) oneBinding.cursor3.getDrawable()).stop();

                    // With field 2 as the base, field 1 is 100 / rate2 and field 3 is 100 / rate2
                    // * rate3. With the defaults, that is about 642.26 and about 86.13.
                    oneBinding.value1.setHint(String.valueOf(100 / exchangeData.rate2));
                    oneBinding.value2.setHint("100");
                    oneBinding.value3.setHint(String.valueOf(100 / exchangeData.rate2 * exchangeData.rate3));
                } else {
                    // Same cursor switch and hints on the second layout.
                    twoBinding.cursor1.setVisibility(View.INVISIBLE);
                    twoBinding.cursor2.setVisibility(View.VISIBLE);
                    twoBinding.cursor3.setVisibility(View.INVISIBLE);

                    ((AnimationDrawable) twoBinding.cursor1.getDrawable()).stop();
                    ((AnimationDrawable) twoBinding.cursor2.getDrawable()).start();
                    ((AnimationDrawable) twoBinding.cursor3.getDrawable()).stop();

                    twoBinding.value1.setHint(String.valueOf(100 / exchangeData.rate2));
                    twoBinding.value2.setHint("100");
                    twoBinding.value3.setHint(String.valueOf(100 / exchangeData.rate2 * exchangeData.rate3));
                }

                break;
            // Selecting field 3 moves the cursor animation to cursor3 after clearing all values.
            case R.id.edit_3:
                // 表明第三个编辑框输入值
                exchangeData.setValue1("");
                exchangeData.setValue2("");
                exchangeData.setValue3("");
                if (oneBinding != null) {
                    oneBinding.cursor1.setVisibility(View.INVISIBLE);
                    oneBinding.cursor2.setVisibility(View.INVISIBLE);
                    oneBinding.cursor3.setVisibility(View.VISIBLE);

                    ((AnimationDrawable) oneBinding.cursor1.getDrawable()).stop();
                    ((AnimationDrawable) oneBinding.cursor2.getDrawable()).stop();
                    ((AnimationDrawable) oneBinding.cursor3.getDrawable()).start();

                    // With field 3 as the base, field 1 is 100 / rate3 and field 2 is 100 / rate3
                    // * rate2. With the defaults, that is about 745.71 and about 116.11.
                    oneBinding.value1.setHint(String.valueOf(100 / exchangeData.rate3));
                    oneBinding.value2.setHint(String.valueOf(100 / exchangeData.rate3 * exchangeData.rate2));
                    oneBinding.value3.setHint("100");
                } else {
                    twoBinding.cursor1.setVisibility(View.INVISIBLE);
                    twoBinding.cursor2.setVisibility(View.INVISIBLE);
                    twoBinding.cursor3.setVisibility(View.VISIBLE);

                    ((AnimationDrawable) twoBinding.cursor1.getDrawable()).stop();
                    ((AnimationDrawable) twoBinding.cursor2.getDrawable()).stop();
                    ((AnimationDrawable) twoBinding.cursor3.getDrawable()).start();

                    twoBinding.value1.setHint(String.valueOf(100 / exchangeData.rate3));
                    twoBinding.value2.setHint(String.valueOf(100 / exchangeData.rate3 * exchangeData.rate2));
                    twoBinding.value3.setHint("100");
                }

                break;
            // Logs an analytics event and opens TaxChoose for the first currency. onActivityResult
            // switches on request code 789, and the handler reuses the same number as a message
            // code.
            case R.id.name_1:

                StatService.onEvent(this, "第一个汇率选择", "第一个汇率选择");

                startActivityForResult(new Intent(TaxExchangeActivity.this, TaxChoose.class), 789);

                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);

                break;
            // Request code 987 marks the chooser result as belonging to the second currency.
            case R.id.name_2:

                StatService.onEvent(this, "第二个汇率选择", "第二个汇率选择");

                startActivityForResult(new Intent(TaxExchangeActivity.this, TaxChoose.class), 987);

                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);

                break;
            // Request code 897 marks the chooser result as belonging to the third currency.
            case R.id.name_3:

                StatService.onEvent(this, "第三个汇率选择", "第三个汇率选择");

                startActivityForResult(new Intent(TaxExchangeActivity.this, TaxChoose.class), 897);

                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);

                break;
            // This button closes the screen, with the same exit animation as onBackPressed.
            case R.id.individual_tax:
                // 返回事件
                finish();

                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);

                break;
            // Digit keys, "00" and "." are appended to the active field's text. "c" and "d" are
            // control tokens that applyInput recognises.
            case R.id.num_0:
                // 点击了0
                appendInput("0");
                break;
            case R.id.num_00:
                //点击了00
                appendInput("00");
                break;
            case R.id.num_1:
                //点击了1
                appendInput("1");
                break;
            case R.id.num_2:
                //点击了2
                appendInput("2");
                break;
            case R.id.num_3:
                //点击了3
                appendInput("3");
                break;
            case R.id.num_4:
                //点击了4
                appendInput("4");
                break;
            case R.id.num_5:
                //点击了5
                appendInput("5");
                break;
            case R.id.num_6:
                //点击了6
                appendInput("6");
                break;
            case R.id.num_7:
                //点击了7
                appendInput("7");
                break;
            case R.id.num_8:
                //点击了8
                appendInput("8");
                break;
            case R.id.num_9:
                //点击了9
                appendInput("9");
                break;
            case R.id.num_dot:
                //点击了.
                appendInput(".");
                break;
            case R.id.num_c:
                //点击了c
                appendInput("c");
                break;
            case R.id.num_del:
                //点击了d
                appendInput("d");
                break;
        }
    }

    /**
     * Adds the token to the active field's current text, lets applyInput clean it up or handle a
     * control token, then fills the other two fields from the result. If no cursor is visible, a
     * key press does nothing.
     */
    private void appendInput(String num) {

        if (oneBinding != null) {
            if (oneBinding.cursor1.getVisibility() == View.VISIBLE) {
                // 说明是他输入
                applyInput(oneBinding.value1, oneBinding.value1.getText() + num, num);
                // The conversion runs only on non-empty text, because parseDouble on "" throws
                // NumberFormatException.
                if (!TextUtils.isEmpty(oneBinding.value1.getText())) {
                    setConvertedValues(oneBinding.value2, oneBinding.value3, Double.parseDouble(oneBinding.value1.getText().toString()), exchangeData.rate2, exchangeData.rate3);
                }
            } else if (oneBinding.cursor2.getVisibility() == View.VISIBLE) {
                applyInput(oneBinding.value2, oneBinding.value2.getText() + num, num);
                if (!TextUtils.isEmpty(oneBinding.value2.getText())) {
                    // From field 2, field 1 gets x / rate2 and field 3 gets x * rate3 / rate2.
                    // Typing 10 with the default rates gives about 64.23 and about 8.61.
                    setConvertedValues(oneBinding.value1, oneBinding.value3, Double.parseDouble(oneBinding.value2.getText().toString()), 1 / exchangeData.rate2, exchangeData.rate3 / exchangeData.rate2);
                }
            } else if (oneBinding.cursor3.getVisibility() == View.VISIBLE) {
                applyInput(oneBinding.value3, oneBinding.value3.getText() + num, num);
                if (!TextUtils.isEmpty(oneBinding.value3.getText())) {
                    // From field 3, field 1 gets x / rate3 and field 2 gets x * rate2 / rate3.
                    setConvertedValues(oneBinding.value1, oneBinding.value2, Double.parseDouble(oneBinding.value3.getText().toString()), 1 / exchangeData.rate3, exchangeData.rate2 / exchangeData.rate3);
                }
            }

        } else {
            // Same dispatch on the second layout.
            if (twoBinding.cursor1.getVisibility() == View.VISIBLE) {
                // 说明是他输入
                applyInput(twoBinding.value1, twoBinding.value1.getText() + num, num);
                if (!TextUtils.isEmpty(twoBinding.value1.getText())) {
                    setConvertedValues(twoBinding.value2, twoBinding.value3, Double.parseDouble(twoBinding.value1.getText().toString()), exchangeData.rate2, exchangeData.rate3);
                }
            } else if (twoBinding.cursor2.getVisibility() == View.VISIBLE) {
                applyInput(twoBinding.value2, twoBinding.value2.getText() + num, num);
                if (!TextUtils.isEmpty(twoBinding.value2.getText())) {
                    setConvertedValues(twoBinding.value1, twoBinding.value3, Double.parseDouble(twoBinding.value2.getText().toString()), 1 / exchangeData.rate2, exchangeData.rate3 / exchangeData.rate2);
                }
            } else if (twoBinding.cursor3.getVisibility() == View.VISIBLE) {
                applyInput(twoBinding.value3, twoBinding.value3.getText() + num, num);
                if (!TextUtils.isEmpty(twoBinding.value3.getText())) {
                    setConvertedValues(twoBinding.value1, twoBinding.value2, Double.parseDouble(twoBinding.value3.getText().toString()), 1 / exchangeData.rate3, exchangeData.rate2 / exchangeData.rate3);
                }
            }

        }

    }

    /**
     * Called by the handler after new rates are saved. It recomputes the two other fields from the
     * active field's text with the new rates, or clears all values if that text is empty, then
     * resets the hints for the active field.
     */
    private void refreshHints() {
        if (oneBinding != null) {
            // Field 1's text is read before the branch. The field 2 and field 3 branches overwrite
            // it with their own field's text before using it.
            String value = String.valueOf(oneBinding.value1.getText());
            if (oneBinding.cursor1.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(value)) {
                    // 首先设置各自的值
                    setConvertedValues(oneBinding.value2, oneBinding.value3, Double.parseDouble(value), exchangeData.rate2, exchangeData.rate3);
                } else {
                    // An empty active field clears all three values instead of parsing.
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                // 然后刷新默认值
                oneBinding.value1.setHint("100");
                // The hints are reset after the values, so they reflect the rates just saved.
                oneBinding.value2.setHint(String.valueOf(exchangeData.rate2 * 100));
                oneBinding.value3.setHint(String.valueOf(exchangeData.rate3 * 100));
            } else if (oneBinding.cursor2.getVisibility() == View.VISIBLE) {
                value = String.valueOf(oneBinding.value2.getText());
                if (!TextUtils.isEmpty(value)) {
                    setConvertedValues(oneBinding.value1, oneBinding.value3, Double.parseDouble(value), 1 / exchangeData.rate2, exchangeData.rate3 / exchangeData.rate2);
                } else {
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                // Field 2 base hints, using the same formulas as in onClick.
                oneBinding.value1.setHint(String.valueOf(100 / exchangeData.rate2));
                oneBinding.value2.setHint("100");
                oneBinding.value3.setHint(String.valueOf(100 / exchangeData.rate2 * exchangeData.rate3));
            } else if (oneBinding.cursor3.getVisibility() == View.VISIBLE) {
                value = String.valueOf(oneBinding.value3.getText());
                if (!TextUtils.isEmpty(value)) {
                    setConvertedValues(oneBinding.value1, oneBinding.value2, Double.parseDouble(value), 1 / exchangeData.rate3, exchangeData.rate2 / exchangeData.rate3);
                } else {
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                // Field 3 base hints, using the same formulas as in onClick.
                oneBinding.value1.setHint(String.valueOf(100 / exchangeData.rate3));
                oneBinding.value2.setHint(String.valueOf(100 / exchangeData.rate3 * exchangeData.rate2));
                oneBinding.value3.setHint("100");
            }
        } else {
            // Mirrors the layout-one logic on twoBinding.
            String value = String.valueOf(twoBinding.value1.getText());
            if (twoBinding.cursor1.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(value)) {
                    // 首先设置各自的值
                    setConvertedValues(twoBinding.value2, twoBinding.value3, Double.parseDouble(value), exchangeData.rate2, exchangeData.rate3);
                } else {
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                // 然后刷新默认值
                twoBinding.value1.setHint("100");
                twoBinding.value2.setHint(String.valueOf(exchangeData.rate2 * 100));
                twoBinding.value3.setHint(String.valueOf(exchangeData.rate3 * 100));
            } else if (twoBinding.cursor2.getVisibility() == View.VISIBLE) {
                value = String.valueOf(twoBinding.value2.getText());
                if (!TextUtils.isEmpty(value)) {
                    setConvertedValues(twoBinding.value1, twoBinding.value3, Double.parseDouble(value), 1 / exchangeData.rate2, exchangeData.rate3 / exchangeData.rate2);
                } else {
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                twoBinding.value1.setHint(String.valueOf(100 / exchangeData.rate2));
                twoBinding.value2.setHint("100");
                twoBinding.value3.setHint(String.valueOf(100 / exchangeData.rate2 * exchangeData.rate3));
            } else if (twoBinding.cursor3.getVisibility() == View.VISIBLE) {
                value = String.valueOf(twoBinding.value3.getText());
                if (!TextUtils.isEmpty(value)) {
                    setConvertedValues(twoBinding.value1, twoBinding.value2, Double.parseDouble(value), 1 / exchangeData.rate3, exchangeData.rate2 / exchangeData.rate3);
                } else {
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                twoBinding.value1.setHint(String.valueOf(100 / exchangeData.rate3));
                twoBinding.value2.setHint(String.valueOf(100 / exchangeData.rate3 * exchangeData.rate2));
                twoBinding.value3.setHint("100");
            }
        }

    }

    /**
     * The two TextView parameters are the non-active fields, whatever their position, and rate1
     * and rate2 are the factors that apply to them. Each field gets input times its factor as
     * unrounded double text.
     */
    private void setConvertedValues(TextView value1, TextView value2, double input, double rate1, double rate2) {
        // 设置两个都需要显示的转换值
        value1.setText(String.valueOf(input * rate1));
        value2.setText(String.valueOf(input * rate2));
    }

    /**
     * "in" is the old text with the token already appended, and inputNum is the token alone.
     * Control tokens act on exchangeData. All other tokens write the cleaned-up text to the active
     * field.
     */
    private void applyInput(TextView updatedTextView, String in, String inputNum) {

        // 多个特殊处理之后汇兑
        switch (inputNum) {
            // "c" resets all three values on exchangeData and leaves the view text alone.
            case "c":
                // c 则清零
                exchangeData.setValue1("");
                exchangeData.setValue2("");
                exchangeData.setValue3("");
                break;
            case "d":
                // 删除
                if (in.length() > 2) {
                    // Because "d" was appended, dropping the last two characters removes it
                    // together with the last real character: "12d" becomes "1". With two
                    // characters or fewer, such as "5d", everything is cleared.
                    updatedTextView.setText(in.substring(0, in.length() - 2));
                } else {
                    exchangeData.setValue1("");
                    exchangeData.setValue2("");
                    exchangeData.setValue3("");
                }
                break;
            // Default path: collapses leading zeros, adds a leading 0 before a dot, refuses a
            // second dot and caps the length at 14.
            default:
                // 去除开头多余的0
                while (!TextUtils.isEmpty(in) && in.length() > 1 && in.charAt(0) == '0' && in.charAt(1) == '0') {
                    // Strips one leading '0' per pass while the first two characters are both '0':
                    // "000" becomes "00", then "0". "007" becomes "07" and stops, because the
                    // second character is not '0'.
                    if (in.length() > 2) {
                        in = in.substring(1, in.length());
                    } else {
                        in = "0";
                    }
                }
                // A leading dot gets a 0 in front, so ".5" becomes "0.5" and a lone "." becomes
                // "0.", which parseDouble reads as 0.0.
                if (!TextUtils.isEmpty(in) && in.charAt(0) == '.') {
                    in = "0" + in;
                }
                // A second dot keeps only the text up to and including the first dot, so "1.2."
                // becomes "1.", and a toast is shown.
                if (!TextUtils.isEmpty(in) && in.indexOf(".") != in.lastIndexOf(".")) {
                    // 说明有多个点
                    updatedTextView.setText(in.substring(0, in.indexOf(".") + 1));
                    Toast.makeText(this, getString(R.string.individual_check), Toast.LENGTH_SHORT).show();
                } else {
                    // Text longer than 14 characters is cut to its first 14, and the toast names
                    // the limit.
                    if (in.length() > 14) {
                        // 超过14位则截断
                        updatedTextView.setText(in.substring(0, 14));
                        Toast.makeText(this, getString(R.string.individual_check_one) + "14" + getString(R.string.individual_check_two), Toast.LENGTH_SHORT).show();
                    } else {
                        updatedTextView.setText(in);
                    }
                }
        }

    }

    /**
     * Built during construction, when no Looper argument is given, so it runs on the main thread.
     * Worker threads use it to hand off preference writes, view updates and toasts. Returning true
     * marks each message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent at start-up and after the first currency changes. It saves code1 and name1
                // under title1 and title2 plus both rates, then refreshes the fields with the new
                // rates.
                case 789:
                    // 第一个币种及两个汇率都已更新,保存全部并刷新
                    SharedPreferences.Editor editor1 = prefs.edit();
                    editor1.putString("title1", exchangeData.getCode1());
                    editor1.putString("title2", exchangeData.getName1());
                    editor1.putString("rate2", String.valueOf(exchangeData.rate2));
                    editor1.putString("rate3", String.valueOf(exchangeData.rate3));
                    editor1.apply();
                    refreshHints();
                    break;
                // After the second currency changes, only its code and name (title3 and title4)
                // and rate2 are saved, because rate3 is still relative to the same first currency.
                case 987:
                    // 说明第二个汇率选择了,需要更新第一个和第二个、并且更新第一个和第二个
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putString("title3", exchangeData.getCode2());
                    editor2.putString("title4", exchangeData.getName2());
                    editor2.putString("rate2", String.valueOf(exchangeData.rate2));
                    editor2.apply();
                    refreshHints();
                    break;
                // After the third currency changes, title5, title6 and rate3 are saved, and rate2
                // stays as it was.
                case 897:
                    // 说明第三个汇率选择了,需要更新第一个和第三个、并且更新第一个和第三个
                    SharedPreferences.Editor editor3 = prefs.edit();
                    editor3.putString("title5", exchangeData.getCode3());
                    editor3.putString("title6", exchangeData.getName3());
                    editor3.putString("rate3", String.valueOf(exchangeData.rate3));
                    editor3.apply();
                    refreshHints();

                    break;
                // 798 and 978 only show a toast. The workers have already restored any changed
                // code and name, and the stored values are not touched.
                case 798:
                    Toast.makeText(TaxExchangeActivity.this, getString(R.string.tax_server), Toast.LENGTH_SHORT).show();
                    break;
                case 978:
                    Toast.makeText(TaxExchangeActivity.this, getString(R.string.net_check), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    /**
     * Acts only when resultCode is 0x41, reading the "code" and "name" extras. It applies the new
     * selection at once, looks up rates on a worker thread, and restores the previous code and
     * name if the lookup fails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 987:
                if (resultCode == 0x41) {

                    // The previous code and name are kept so the worker can put them back on
                    // failure.
                    String old2 = exchangeData.getCode2();
                    String oldName2 = exchangeData.getName2();

                    // The new code is set before the thread starts, because the worker reads the
                    // codes from exchangeData.
                    exchangeData.setCode2(data.getStringExtra("code"));
                    exchangeData.setName2(data.getStringExtra("name"));

                    // 这里首先判断与1选择的是否一样
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            RateService service = Objects.requireNonNull(ServiceFactory.create(RateService.class));
                            SearchResult result;
                            // Choosing the first currency again gives a rate of 1 without a
                            // request.
                            if (!exchangeData.getCode1().equals(exchangeData.getCode2())) {
                                // 币种不同时向服务器查询汇率
                                result = ServiceFactory.fetch(service.getRate(exchangeData.getCode1(), exchangeData.getCode2()));
                            } else {
                                result = new SearchResult();
                                result.setTitle("0");
                                List<KeyValueEntry> items = new ArrayList<>();
                                KeyValueEntry entry1 = new KeyValueEntry();
                                entry1.setKey("1");
                                entry1.setValue("1");
                                items.add(entry1);
                                result.setItems(items);
                            }
                            // Same three outcomes as in onCreate: an empty title means a network
                            // failure, "0" means success, and any other title means a server
                            // error.
                            if (!TextUtils.isEmpty(result.getTitle())) {
                                if (result.getTitle().equals("0")) {
                                    // Only rate2 changes, because the second currency is always
                                    // priced against the first.
                                    exchangeData.rate2 = Double.parseDouble(result.getItems().get(0).getKey());
                                    handler.sendEmptyMessage(987);
                                } else {
                                    // On a server error the previous selection comes back, and
                                    // rate2 was never changed.
                                    exchangeData.setCode2(old2);
                                    exchangeData.setName2(oldName2);
                                    handler.sendEmptyMessage(798);
                                }
                            } else {
                                exchangeData.setCode2(old2);
                                exchangeData.setName2(oldName2);
                                handler.sendEmptyMessage(978);
                            }

                        }
                    }).start();
                }
                break;
            // Third-currency result: the same steps as the second, but for code3, name3 and rate3.
            case 897:
                if (resultCode == 0x41) {

                    String old3 = exchangeData.getCode3();
                    String oldName3 = exchangeData.getName3();

                    exchangeData.setCode3(data.getStringExtra("code"));
                    exchangeData.setName3(data.getStringExtra("name"));
                    // 这里首先判断与1选择的是否一样
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            RateService service = Objects.requireNonNull(ServiceFactory.create(RateService.class));
                            SearchResult result;
                            if (!exchangeData.getCode1().equals(exchangeData.getCode3())) {
                                // 币种不同时向服务器查询汇率
                                result = ServiceFactory.fetch(service.getRate(exchangeData.getCode1(), exchangeData.getCode3()));
                            } else {
                                result = new SearchResult();
                                result.setTitle("0");
                                List<KeyValueEntry> items = new ArrayList<>();
                                KeyValueEntry entry1 = new KeyValueEntry();
                                entry1.setKey("1");
                                entry1.setValue("1");
                                items.add(entry1);
                                result.setItems(items);
                            }
                            if (!TextUtils.isEmpty(result.getTitle())) {
                                if (result.getTitle().equals("0")) {
                                    // rate3 is assigned only on success, just before the 897
                                    // message asks the handler to save it.
                                    exchangeData.rate3 = Double.parseDouble(result.getItems().get(0).getKey());
                                    handler.sendEmptyMessage(897);
                                } else {
                                    exchangeData.setCode3(old3);
                                    exchangeData.setName3(oldName3);
                                    handler.sendEmptyMessage(798);
                                }
                            } else {
                                exchangeData.setCode3(old3);
                                exchangeData.setName3(oldName3);
                                handler.sendEmptyMessage(978);
                            }

                        }
                    }).start();

                }
                break;
            // Changing the first currency makes both rates stale, so both are fetched again
            // exactly as in onCreate.
            case 789:
                if (resultCode == 0x41) {

                    String old1 = exchangeData.getCode1();
                    String oldName1 = exchangeData.getName1();

                    exchangeData.setCode1(data.getStringExtra("code"));
                    exchangeData.setName1(data.getStringExtra("name"));

                    // 首先需要判断第二个结果是否与第一个相同
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            RateService service = Objects.requireNonNull(ServiceFactory.create(RateService.class));
                            SearchResult result1;
                            if (!exchangeData.getCode1().equals(exchangeData.getCode2())) {
                                // 币种不同时向服务器查询汇率
                                result1 = ServiceFactory.fetch(service.getRate(exchangeData.getCode1(), exchangeData.getCode2()));
                            } else {
                                result1 = new SearchResult();
                                result1.setTitle("0");
                                List<KeyValueEntry> items1 = new ArrayList<>();
                                KeyValueEntry entry1 = new KeyValueEntry();
                                entry1.setKey("1");
                                entry1.setValue("1");
                                items1.add(entry1);
                                result1.setItems(items1);
                            }

                            SearchResult result2;
                            // Equal second and third codes share one lookup, so both rates come
                            // out the same.
                            if (exchangeData.getCode2().equals(exchangeData.getCode3())) {
                                result2 = result1;
                            } else {
                                if (!exchangeData.getCode1().equals(exchangeData.getCode3())) {
                                    // 币种不同时向服务器查询汇率
                                    result2 = ServiceFactory.fetch(service.getRate(exchangeData.getCode1(), exchangeData.getCode3()));
                                } else {
                                    result2 = new SearchResult();
                                    result2.setTitle("0");
                                    List<KeyValueEntry> items2 = new ArrayList<>();
                                    KeyValueEntry entry2 = new KeyValueEntry();
                                    entry2.setKey("1");
                                    entry2.setValue("1");
                                    items2.add(entry2);
                                    result2.setItems(items2);
                                }
                            }

                            if (!TextUtils.isEmpty(result1.getTitle()) && !TextUtils.isEmpty(result2.getTitle())) {
                                if (result1.getTitle().equals("0") && result2.getTitle().equals("0")) {
                                    exchangeData.rate2 = Double.parseDouble(result1.getItems().get(0).getKey());
                                    exchangeData.rate3 = Double.parseDouble(result2.getItems().get(0).getKey());
                                    handler.sendEmptyMessage(789);
                                } else {
                                    // On failure only code1 and name1 are restored. rate2 and
                                    // rate3 are assigned only on the success path, so they still
                                    // match the old first currency.
                                    exchangeData.setCode1(old1);
                                    exchangeData.setName1(oldName1);
                                    handler.sendEmptyMessage(798);
                                }
                            } else {
                                exchangeData.setCode1(old1);
                                exchangeData.setName1(oldName1);
                                handler.sendEmptyMessage(978);
                            }

                        }
                    }).start();

                }
                break;
        }

    }
}
