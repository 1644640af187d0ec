/*
 * Shows an itemized insurance cost form whose amounts come from MustSpendPrefs and, in one mode,
 * from a car price passed in the launching Intent. onCreate picks one of two data-bound layouts by
 * theme, builds a PrimaryForm view model and fixes calcMode from the stored result_1 value. Every
 * later handler branches on that mode. The picker dialogs, the checkboxes and the result_9 text
 * input each persist their choice, adjust dependent amounts on the view model and then call
 * updateTotal, which rebuilds result1 as a sum of the other amounts.
 */
package com.taltedex.calculation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.taltedex.calculation.R;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.g.MustSpendPrefs;
import com.taltedex.calculation.databinding.BusinessInsuranceOneBinding;
import com.taltedex.calculation.databinding.BusinessInsuranceTwoBinding;

import app.adid.LimitedInputWatcher;
import app.adid.TaxCalculator;
import app.model.CompletionListener;
import app.model.PrimaryForm;

/**
 * Acts as its own click, checkbox and completion listener, so all input handling runs through this
 * instance's view model and store.
 */
public class BusinessInsuranceActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CompletionListener {

    /**
     * Only one of oneBinding and twoBinding is assigned in onCreate, chosen by theme; methods test
     * oneBinding != null to decide which layout's views to read.
     */
    protected BusinessInsuranceOneBinding oneBinding;
    protected BusinessInsuranceTwoBinding twoBinding;
    protected PrimaryForm viewModel;
    protected MustSpendPrefs store;
    /**
     * Assigned only in mode 3; in modes 1 and 2 it stays 0.0, which places showResult10Dialog in
     * its lowest price tier.
     */
    protected double carPrice; // 车价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 复选框小图标尺寸
        int left = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.5f, getResources().getDisplayMetrics()));
        int right = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.5f, getResources().getDisplayMetrics()));
        int bottom = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, getResources().getDisplayMetrics()));
        // Position 0 selects layout one; any other stored position selects layout two.
        int theme = new AppSettings(this).getThemePos();
        if (theme == 0) {
            oneBinding = DataBindingUtil.setContentView(this, R.layout.activity_business_insurance_one);
        } else {
            twoBinding = DataBindingUtil.setContentView(this, R.layout.activity_business_insurance_two);
        }

        store = MustSpendPrefs.getInstance(this);
        // The stored result_1 decides the mode: empty gives 1, exactly "0.00" gives 2, anything
        // else gives 3. Nothing in this class writes result_1 and calcMode is set only here, so
        // the mode stays fixed for the life of the activity.
        String result_1 = store.getString("result_1", "");
        // Each label defaults to the first entry of its picker dialog, which agrees with the
        // result_2 default of "710.0" and the result_5 default ratio of 0.0019 used in mode 3.
        String result_2_info = store.getString("result_2_info", getString(R.string.dialog_w_1));
        String result_5_info = store.getString("result_5_info", getString(R.string.dialog_p_1));
        String result_10_info = store.getString("result_10_info", getString(R.string.dialog_n_1));
        // 默认模式
        if (TextUtils.isEmpty(result_1)) {
            // Mode 1 leaves every amount empty, while the labels and checkbox states are still
            // restored from the store.
            viewModel = new PrimaryForm(
                    "", "", result_2_info,
                    "", store.getBoolean("result_3_check", true),
                    "", store.getBoolean("result_4_check", true),
                    "", result_5_info, "", store.getBoolean("result_6_check", true),
                    "", store.getBoolean("result_7_check", true), "",
                    store.getBoolean("result_8_check", true), "", store.getBoolean("result_9_check", true), "",
                    result_10_info
            );
            // 参考金额为空
            calcMode = 1;
        } else if (result_1.equals("0.00")) {
            // Mode 2 is built the same way as mode 1, with "0.00" in every amount.
            viewModel = new PrimaryForm(
                    "0.00", "0.00", result_2_info,
                    "0.00", store.getBoolean("result_3_check", true),
                    "0.00", store.getBoolean("result_4_check", true),
                    "0.00", result_5_info, "0.00",
                    store.getBoolean("result_6_check", true),
                    "0.00", store.getBoolean("result_7_check", true), "0.00",
                    store.getBoolean("result_8_check", true), "0.00", store.getBoolean("result_9_check", true), "0.00",
                    result_10_info
            );
            // 参考金额为0
            calcMode = 2;
        } else {
            // 首页传入的车价
            carPrice = Double.parseDouble(getIntent().getStringExtra("carPrice"));
            String result_2 = store.getString("result_2", "710.0");
            String result_3 = store.getString("result_3", "");
            String result_4 = store.getString("result_4", "");
            // result_5 is stored as a ratio, not an amount, and is multiplied by the car price
            // here; for a price of 200000 and the default ratio, 200000 × 0.0019 = 380.
            String result_5 = TaxCalculator.formatMoney(carPrice * store.getDouble("result_5", "0.0019"));
            String result_6 = store.getString("result_6", "");
            String result_7 = store.getString("result_7", "");
            String result_8 = store.getString("result_8", "");
            // "50" is only the default when nothing has been stored yet. After the first edit,
            // onComplete keeps this key current.
            String result_9 = store.getString("result_9", "50");
            String result_10 = store.getString("result_10", "");
            // Mode 3 fills the form from the stored amounts, so values saved by the dialogs and
            // onComplete on earlier visits reappear here.
            viewModel = new PrimaryForm(
                    result_1, result_2, result_2_info,
                    result_3, store.getBoolean("result_3_check", true),
                    result_4, store.getBoolean("result_4_check", true),
                    result_5, result_5_info, result_6,
                    store.getBoolean("result_6_check", true),
                    result_7, store.getBoolean("result_7_check", true), result_8,
                    store.getBoolean("result_8_check", true), result_9, store.getBoolean("result_9_check", true), result_10,
                    result_10_info
            );
            // 参考金额不为0
            calcMode = 3;
        }
        // Both branches do the same wiring and differ only in which binding they use.
        if (oneBinding != null) {
            oneBinding.setViewModel(viewModel);
            setCheckBoxStyle(oneBinding.result3Check,left,right,bottom);
            setCheckBoxStyle(oneBinding.result4Check,left,right,bottom);
            setCheckBoxStyle(oneBinding.result6Check,left,right,bottom);
            setCheckBoxStyle(oneBinding.result7Check,left,right,bottom);
            setCheckBoxStyle(oneBinding.result8Check,left,right,bottom);
            setCheckBoxStyle(oneBinding.result9Check,left,right,bottom);
            oneBinding.result3Check.setOnCheckedChangeListener(this);
            oneBinding.result4Check.setOnCheckedChangeListener(this);
            oneBinding.result6Check.setOnCheckedChangeListener(this);
            oneBinding.result7Check.setOnCheckedChangeListener(this);
            oneBinding.result8Check.setOnCheckedChangeListener(this);
            oneBinding.result9Check.setOnCheckedChangeListener(this);
            oneBinding.setClickHandler(this);
            // The input is filled from result9 and its cursor moved to the end before the watcher
            // is attached, so this initial fill does not reach onComplete.
            oneBinding.result9Input.setText(viewModel.result9.get());
            oneBinding.result9Input.setSelection(oneBinding.result9Input.getText().toString().length());
            // This activity is passed as the CompletionListener, so edits reach
            // onComplete.
            oneBinding.result9Input.addTextChangedListener(new LimitedInputWatcher(this, oneBinding.result9Input, 6, this));
        } else {
            twoBinding.setViewModel(viewModel);
            //小图标大小
            setCheckBoxStyle(twoBinding.result3Check,left,right,bottom);
            setCheckBoxStyle(twoBinding.result4Check,left,right,bottom);
            setCheckBoxStyle(twoBinding.result6Check,left,right,bottom);
            setCheckBoxStyle(twoBinding.result7Check,left,right,bottom);
            setCheckBoxStyle(twoBinding.result8Check,left,right,bottom);
            setCheckBoxStyle(twoBinding.result9Check,left,right,bottom);
            twoBinding.result3Check.setOnCheckedChangeListener(this);
            twoBinding.result4Check.setOnCheckedChangeListener(this);
            twoBinding.result6Check.setOnCheckedChangeListener(this);
            twoBinding.result7Check.setOnCheckedChangeListener(this);
            twoBinding.result8Check.setOnCheckedChangeListener(this);
            twoBinding.result9Check.setOnCheckedChangeListener(this);
            twoBinding.setClickHandler(this);
            twoBinding.result9Input.setText(viewModel.result9.get());
            twoBinding.result9Input.setSelection(twoBinding.result9Input.getText().toString().length());
            twoBinding.result9Input.addTextChangedListener(new LimitedInputWatcher(this, twoBinding.result9Input, 6, this));
        }
    }

    /**
     * 设置复选框样式
     */
    private void setCheckBoxStyle(CheckBox view, int left, int right, int bottom) {
        // setCompoundDrawables draws using the bounds already set on the drawable, so setBounds
        // has to come first. These bounds make the icon 15 dp wide and 15 dp tall, offset 18.5 dp
        // from the left.
        Drawable drawable = getResources().getDrawable(R.drawable.checkbox_style);
        drawable.setBounds(left, 0, right, bottom);
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 1: 参考金额为空
     * 2: 参考金额为0.00
     * 3: 参考金额为其他
     */
    private int calcMode;

    /**
     * Modes 1 and 2 only reset the total to match their placeholder amounts; only mode 3 actually
     * adds anything up.
     */
    private void updateTotal() {
        switch (calcMode) {
            case 1:
                viewModel.result1.set("");
                break;
            case 2:
                viewModel.result1.set("0.00");
                break;
            case 3:
                // result2, result5 and result10 are always added, while items 3, 4 and 6 to 9
                // count only when their box is checked. Item 9 is read from the input text rather
                // than from viewModel.result9, and empty text counts as 0. For example, 710 + 380
                // + 50 (item 9 checked) + 400 for result10, with the other boxes unchecked, gives
                // 1540.
                if (oneBinding != null) {
                    viewModel.result1.set(
                            TaxCalculator.formatMoney(
                                    Double.valueOf(viewModel.result2.get()) +
                                            (viewModel.result3Checked.get() ? Double.valueOf(viewModel.result3.get()) : 0) +
                                            (viewModel.result4Checked.get() ? Double.valueOf(viewModel.result4.get()) : 0) +
                                            Double.valueOf(viewModel.result5.get()) +
                                            (viewModel.result6Checked.get() ? Double.valueOf(viewModel.result6.get()) : 0) +
                                            (viewModel.result7Checked.get() ? Double.valueOf(viewModel.result7.get()) : 0) +
                                            (viewModel.result8Checked.get() ? Double.valueOf(viewModel.result8.get()) : 0) +
                                            (viewModel.result9Checked.get() && !TextUtils.isEmpty(oneBinding.result9Input.getText().toString()) ? Double.valueOf(oneBinding.result9Input.getText().toString()) : 0) +
                                            Double.valueOf(viewModel.result10.get())
                            )
                    );
                } else {
                    viewModel.result1.set(
                            TaxCalculator.formatMoney(
                                    Double.valueOf(viewModel.result2.get()) +
                                            (viewModel.result3Checked.get() ? Double.valueOf(viewModel.result3.get()) : 0) +
                                            (viewModel.result4Checked.get() ? Double.valueOf(viewModel.result4.get()) : 0) +
                                            Double.valueOf(viewModel.result5.get()) +
                                            (viewModel.result6Checked.get() ? Double.valueOf(viewModel.result6.get()) : 0) +
                                            (viewModel.result7Checked.get() ? Double.valueOf(viewModel.result7.get()) : 0) +
                                            (viewModel.result8Checked.get() ? Double.valueOf(viewModel.result8.get()) : 0) +
                                            (viewModel.result9Checked.get() && !TextUtils.isEmpty(twoBinding.result9Input.getText().toString()) ? Double.valueOf(twoBinding.result9Input.getText().toString()) : 0) +
                                            Double.valueOf(viewModel.result10.get())
                            )
                    );
                }
                break;
        }
    }

    @Override
    public void onComplete() {
        // The text is read from whichever layout is active.
        String other;
        if (oneBinding != null) {
            other = oneBinding.result9Input.getText().toString();
        } else {
            other = twoBinding.result9Input.getText().toString();
        }
        // Empty input is stored as "0.00", so the next mode 3 start shows a zero instead of
        // falling back to the "50" default.
        if (TextUtils.isEmpty(other)) {
            store.setString("result_9", "0.00");
        } else {
            store.setString("result_9", TaxCalculator.formatMoney(Double.valueOf(other)));
        }
        // updateTotal reads the input field directly, so the stored value is not needed to refresh
        // the total.
        updateTotal();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition has to be set right after leaving the screen; the same animation pair is
        // used when the individual_tax view finishes the activity.
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public void onClick(View v) {
        // Only these four view ids are handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.individual_tax:
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.result_10_choose:
                showResult10Dialog();
                break;
            case R.id.result_2_choose:
                showResult2Dialog();
                break;
            case R.id.result_5_choose:
                showResult5Dialog();
                break;
        }
    }

    /**
     * result_2 选择弹窗
     * 按三种计算场景更新金额
     */
    private void showResult2Dialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.commentCustomDialog);
        alertBuilder.setTitle("  " + getString(R.string.dialog_w_title));
        // items and values are parallel arrays, and the tapped index picks from both. The last
        // label, dialog_w_8, maps to "0.0" here, as it also does in the other two dialogs.
        final String[] items = new String[]{
                getString(R.string.dialog_w_1),
                getString(R.string.dialog_w_2),
                getString(R.string.dialog_w_3),
                getString(R.string.dialog_w_4),
                getString(R.string.dialog_w_5),
                getString(R.string.dialog_w_6),
                getString(R.string.dialog_w_7),
                getString(R.string.dialog_w_8),
        };
        final String[] values = new String[]{
                "710.0", "1026.0", "1169.0", "1270.0", "1434.0", "1721.0", "2242.0", "0.0"
        };
        alertBuilder.setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is persisted before the mode switch, so even in modes 1 and 2
                        // the chosen amount is saved and will be read as result_2 when mode 3 next
                        // builds the form.
                        store.setString("result_2_info", items[which]);
                        store.setString("result_2", values[which]);
                        viewModel.result2Info.set(items[which]);
                        switch (calcMode) {
                            // Modes 1 and 2 reset result8 and result2 but leave result7 unchanged.
                            case 1:
                                // 参考金额置空
                                viewModel.result8.set("");
                                viewModel.result2.set("");
                                break;
                            case 2:
                                // 参考金额置0
                                viewModel.result8.set("0.00");

                                viewModel.result2.set("0.00");
                                break;
                            case 3:
                                // result2 is set first because the result7 and result8 formulas
                                // read it back from the view model. With result3 checked at "1000"
                                // and 1026.0 chosen, result7 = (1000 + 1026) × 0.2 = 405.2 and
                                // result8 = 1026 × 0.2 = 205.2. Both are persisted so onCreate
                                // restores them.
                                viewModel.result2.set(values[which]);
                                viewModel.result7.set(
                                        TaxCalculator.formatMoney((Double.valueOf(viewModel.result3Checked.get() && !TextUtils.isEmpty(viewModel.result3.get()) ? viewModel.result3.get() : "0") +
                                                Double.valueOf(!TextUtils.isEmpty(viewModel.result2.get()) ? viewModel.result2.get() : "0")) * 0.2)
                                );
                                viewModel.result8.set(
                                        TaxCalculator.formatMoney(Double.valueOf(viewModel.result2.get()) * 0.2)
                                );
                                store.setString("result_7", viewModel.result7.get());
                                store.setString("result_8", viewModel.result8.get());
                                break;
                        }
                        // The total is refreshed in every mode after the dependent amounts change.
                        updateTotal();
                    }
                }
        );
        alertBuilder.show();
    }

    /**
     * result_5 选择弹窗，金额按车价比例计算
     */
    private void showResult5Dialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.commentCustomDialog);
        alertBuilder.setTitle("  " + getString(R.string.dialog_p_title));
        final String[] items = new String[]{
                getString(R.string.dialog_p_1),
                getString(R.string.dialog_p_2),
                getString(R.string.dialog_w_8)
        };
        // These values are ratios applied to the car price, not amounts, and they line up by index
        // with items.
        final String[] values = new String[]{
                "0.0019", "0.0031", "0.0"
        };
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                store.setString("result_5_info", items[which]);
                // The ratio is stored rather than the resulting amount, which matches onCreate
                // reading result_5 with getDouble and multiplying it by carPrice.
                store.setString("result_5", values[which]);
                viewModel.result5Info.set(items[which]);
                switch (calcMode) {
                    case 1:
                        // 参考金额置空
                        viewModel.result5.set("");
                        break;
                    case 2:
                        // 参考金额置0
                        viewModel.result5.set("0.00");
                        break;
                    case 3:
                        // For example, a price of 150000 with ratio 0.0031 gives 465.
                        viewModel.result5.set(TaxCalculator.formatMoney(carPrice * Double.valueOf(values[which])));
                        break;
                }
                updateTotal();
            }
        });
        alertBuilder.show();
    }

    /**
     * result_10 选择弹窗，金额档位随车价区间变化
     */
    private void showResult10Dialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.commentCustomDialog);
        alertBuilder.setTitle("  " + getString(R.string.dialog_n_title));
        final String[] items = new String[]{
                getString(R.string.dialog_n_1),
                getString(R.string.dialog_n_2),
                getString(R.string.dialog_n_3),
                getString(R.string.dialog_n_4),
                getString(R.string.dialog_w_8)
        };
        String[] values;
        // The amounts come in three tiers by car price: below 300000, from 300000 up to just below
        // 500000, and 500000 or more. For example, 350000 falls in the second tier, where the
        // first option costs 585.0. In modes 1 and 2 carPrice is 0, so the first tier's value is
        // the one stored.
        if (carPrice < 300000) {
            values = new String[]{
                    "400.0", "570.0", "760.0", "1140.0", "0.0"
            };
        } else if (carPrice < 500000) {
            values = new String[]{
                    "585.0", "900.0", "1170.0", "1780.0", "0.0"
            };
        } else {
            values = new String[]{
                    "850.0", "1100.0", "1500.0", "2250.0", "0.0"
            };
        }
        // Copied into a final variable because the anonymous listener can only capture a variable
        // that is not reassigned, and values is assigned in three branches.
        final String[] finalValues = values;
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike result_5, result_10 is stored as a finished amount, and onCreate reads it
                // back without further calculation.
                store.setString("result_10", finalValues[which]);
                store.setString("result_10_info", items[which]);
                viewModel.result10Info.set(items[which]);
                switch (calcMode) {
                    case 1:
                        // 参考金额置空
                        viewModel.result10.set("");
                        break;
                    case 2:
                        // 参考金额置0
                        viewModel.result10.set("0.00");
                        break;
                    case 3:
                        viewModel.result10.set(finalValues[which]);
                        break;
                }
                updateTotal();
            }
        });
        alertBuilder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case persists the new state before touching the view model, so the box is restored
        // on the next start in every mode.
        switch (buttonView.getId()) {
            case R.id.result_3_check:
                store.setBoolean("result_3_check", isChecked);
                // result3Checked must be updated before result7 is recomputed, because the formula
                // reads it. Unchecking drops result3 from the sum, so with result2 at 710 the new
                // result7 is 710 × 0.2 = 142.
                viewModel.result3Checked.set(isChecked);
                switch (calcMode) {
                    case 1:
                        // In modes 1 and 2, result7 is reset on screen but not persisted; only
                        // mode 3 writes result_7.
                        viewModel.result7.set("");
                        break;
                    case 2:
                        viewModel.result7.set("0.00");
                        break;
                    case 3:
                        viewModel.result7.set(
                                TaxCalculator.formatMoney((Double.valueOf(viewModel.result3Checked.get() && !TextUtils.isEmpty(viewModel.result3.get()) ? viewModel.result3.get() : "0") +
                                        Double.valueOf(!TextUtils.isEmpty(viewModel.result2.get()) ? viewModel.result2.get() : "0")) * 0.2)
                        );
                        store.setString("result_7", viewModel.result7.get());
                        break;
                }
                updateTotal();
                break;
            // The remaining checkboxes affect only whether their item counts toward the total.
            case R.id.result_4_check:
                store.setBoolean("result_4_check", isChecked);
                viewModel.result4Checked.set(isChecked);
                updateTotal();
                break;


            case R.id.result_6_check:
                store.setBoolean("result_6_check", isChecked);
                viewModel.result6Checked.set(isChecked);
                updateTotal();
                break;
            case R.id.result_7_check:
                store.setBoolean("result_7_check", isChecked);
                viewModel.result7Checked.set(isChecked);
                updateTotal();
                break;
            case R.id.result_8_check:
                store.setBoolean("result_8_check", isChecked);
                viewModel.result8Checked.set(isChecked);
                updateTotal();
                break;
            case R.id.result_9_check:
                store.setBoolean("result_9_check", isChecked);
                viewModel.result9Checked.set(isChecked);
                updateTotal();
                break;
        }
    }

}
