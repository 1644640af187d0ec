/*
 * Collects mortgage inputs (loan amounts, annual rates and a term in years) and passes them as
 * extras to HouseLoanResultActivity. onCreate picks one of two data-bound layouts, creates
 * viewModel to hold the chosen term label, and wires the click, radio group and input watchers.
 * Radio changes update loanType, show or hide the matching input rows and clear the fields being
 * left. The dialogs write a rate into a rate field or a term label into viewModel. calculate then
 * reads these fields, rejects a missing amount with a toast, fills in default term and rate
 * values, and starts the result screen.
 */
package com.taltedex.calculation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calculation.R;

import com.taltedex.calculation.databinding.HouseLoanOneBinding;
import com.taltedex.calculation.databinding.HouseLoanTwoBinding;
import app.model.ObservableHolder;
import com.taltedex.calculation.g.AppSettings;
import app.adid.DecimalInputWatcher;

/**
 * Exactly one of oneLayoutBinding and twoLayoutBinding is non-null after onCreate. The layout
 * depends on AppSettings.getThemePos(), and every method branches on oneLayoutBinding != null.
 * loanType decides which inputs are visible and required: 0 business only, 1 fund only, 2 both.
 */
public class HouseLoanActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected HouseLoanOneBinding oneLayoutBinding;
    protected HouseLoanTwoBinding twoLayoutBinding;
    // 计算类型 0 商贷 1 公积金 2 组合贷款
    private int loanType = 0;

    /**
     * 商贷税率
     */
    private void showBusinessTaxDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.commentCustomDialog);
        /**
         * 标题栏
         */
        builder.setTitle("  " + getString(R.string.house_loan_tax_more));
        String discount = getString(R.string.house_tax_discount);
        String multiple = getString(R.string.house_tax_double);
        // Each label ends with a rate in "(…%)". The click handler cuts out the text between the
        // first '(' and the first '%', so the discount and multiple strings must contain neither
        // character, or the wrong slice is taken.
        final String[] array = {"7" + discount + "(3.4300%)", "8" + discount + "(3.9200%)",
                "8.3" + discount + "(4.0670%)", "8.5" + discount + "(4.1650%)",
                "8.8" + discount + "(4.3120%)", "9" + discount + "(4.4100%)",
                "9.5" + discount + "(4.6550%)", getString(R.string.house_tax) + "(4.9000%)",
                "1.05" + multiple + "(5.1450%)", "1.1" + multiple + "(5.3900%)",
                "1.2" + multiple + "(5.8800%)", "1.3" + multiple + "(6.3700%)"};

        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (oneLayoutBinding != null) {
                    // For "8.5" + discount + "(4.1650%)", indexOf("(") + 1 points to '4' and
                    // indexOf("%") to the '%', giving "4.1650" in the rate field.
                    oneLayoutBinding.businessTax.setText(array[which].substring(array[which].indexOf("(") + 1, array[which].indexOf("%")));
                } else {
                    twoLayoutBinding.businessTax.setText(array[which].substring(array[which].indexOf("(") + 1, array[which].indexOf("%")));
                }
            }
        });
        builder.show();
    }

    /**
     * 公积金税率
     */
    private void showFundTaxDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.commentCustomDialog);
        /**
         * 标题栏
         */
        builder.setTitle("  " + getString(R.string.house_fund_tax_more));
        String multiple = getString(R.string.house_tax_double);
        // Same label scheme as the business list. Picking the second entry writes "3.5750", which
        // is also the default calculate uses when the fund rate field is empty.
        final String[] array = {getString(R.string.house_tax) + "(3.2500%)", "1.1" + multiple + "(3.5750%)"};

        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (oneLayoutBinding != null) {
                    oneLayoutBinding.fundTax.setText(array[which].substring(array[which].indexOf("(") + 1, array[which].indexOf("%")));
                } else {
                    twoLayoutBinding.fundTax.setText(array[which].substring(array[which].indexOf("(") + 1, array[which].indexOf("%")));
                }
            }
        });
        builder.show();
    }

    /**
     * 商贷、公积金等选项卡
     */
    private void setCheckIcon(RadioButton button, int iconSize) {
        // The same drawable resource is loaded per button, and its bounds are set on that instance
        // before it is attached.
        Drawable drawable = this.getResources().getDrawable(R.drawable.checkbox_style);
        // setCompoundDrawables draws using the drawable's own bounds. Without this square of
        // `iconSize` pixels the icon would have zero size.
        drawable.setBounds(0, 0, iconSize, iconSize);
        button.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * value holds the term label chosen in showMortgageDialog. It is set to "" in onCreate, and
     * calculate falls back to 240 periods when it is empty.
     */
    protected ObservableHolder viewModel;

    /**
     * 房贷期数
     */
    private void showMortgageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.commentCustomDialog);
        builder.setTitle("  " + getString(R.string.house_mortgage));
        // Offers terms from 1 to 30 years, each shown with 12 periods per year; for example, index
        // 19 reads 20 years with 240 periods.
        String[] array = new String[30];
        for (int i = 0; i < array.length; i++) {
            array[i] = "  " + (i + 1) + getString(R.string.house_year) + "(" + 12 * (i + 1) + getString(R.string.house_qi) + ")";
        }
        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The stored label drops the leading spaces but keeps the "(" + periods + house_qi
                // + ")" part, because calculate parses the period count back out of it. Choosing
                // which = 19 stores 20 years with "(240" + house_qi + ")".
                viewModel.value.set((which + 1) + getString(R.string.house_year) + "(" +
                    12 * (which + 1) + getString(R.string.house_qi) + ")");
            }
        });
        builder.show();
    }

    /**
     * 添加layout的监听器
     */
    private void addLayoutListener() {
        // Only onCreate's layout-one branch calls this, and the runnable uses oneLayoutBinding
        // without a null check, so it must not be attached when layout two is in use.
        final View view = getWindow().getDecorView().findViewById(android.R.id.content);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Every global layout pass posts a new runnable that checks keyboard visibility
                // 150 ms later. A visible keyboard swaps the background image for a solid dark
                // color, and it is restored once the keyboard hides.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isKeyboardVisible(view)) {
                            oneLayoutBinding.rootLayout.setBackgroundColor(0xFF0A131C);
                        } else {
                            oneLayoutBinding.rootLayout.setBackgroundResource(R.mipmap.background_ph);
                        }
                    }
                }, 150);
            }
        });
    }

    final boolean isKeyboardVisible(View view) {
        // Treats the keyboard as shown when the content view is shorter than the root by more than
        // its own top offset. Example: with a root of 1920 px and a top of 120 px, a content
        // height of 1800 gives 120, not more than 120, so hidden; a content height of 1100 gives
        // 820, so visible.
        return view.getRootView().getHeight() - view.getHeight() > getWindow().findViewById(android.R.id.content).getTop();
    }

    /**
     * 开始计算
     */
    private void calculate() {
        Intent toResultIntent;
        // Both branches are identical apart from which binding they read, so a change to one must
        // be copied to the other.
        if (oneLayoutBinding != null) {
            toResultIntent = new Intent(this, HouseLoanResultActivity.class);
            String mortgage = viewModel.value.get();
            // Extracts the period count between the first '(' and the last house_qi, for example
            // "240" from a 20-year label. Without a chosen term it sends "240".
            toResultIntent.putExtra("mortgage", !TextUtils.isEmpty(mortgage) ?
                mortgage.substring(mortgage.indexOf("(") + 1, mortgage.lastIndexOf(getString(R.string.house_qi))) : "240");
            // Each case toasts and returns without starting the result screen when a required
            // amount is empty. An empty rate field is replaced by 5.3900 for business or 3.5750
            // for fund, both of which also appear as dialog entries.
            switch (loanType) {
                case 0:
                    if (TextUtils.isEmpty(oneLayoutBinding.businessLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_eight), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("businessLoan", String.valueOf(oneLayoutBinding.businessLoan.getText()));
                        String businessTax = String.valueOf(oneLayoutBinding.businessTax.getText());
                        toResultIntent.putExtra("businessTax", !TextUtils.isEmpty(businessTax) ? businessTax : "5.3900");
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(oneLayoutBinding.fundLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_nine), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("fundLoan", String.valueOf(oneLayoutBinding.fundLoan.getText()));
                        String fundTax = String.valueOf(oneLayoutBinding.fundTax.getText());
                        toResultIntent.putExtra("fundTax", !TextUtils.isEmpty(fundTax) ? fundTax : "3.5750");
                    }
                    break;
                case 2:
                    // The business amount is checked first, so when both amounts are empty only
                    // the business toast appears. Extras already put on the intent are then
                    // discarded along with it.
                    if (TextUtils.isEmpty(oneLayoutBinding.businessLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_eight), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("businessLoan", String.valueOf(oneLayoutBinding.businessLoan.getText()));
                        String businessTax = String.valueOf(oneLayoutBinding.businessTax.getText());
                        toResultIntent.putExtra("businessTax", !TextUtils.isEmpty(businessTax) ? businessTax : "5.3900");
                    }
                    if (TextUtils.isEmpty(oneLayoutBinding.fundLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_nine), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("fundLoan", String.valueOf(oneLayoutBinding.fundLoan.getText()));
                        String fundTax = String.valueOf(oneLayoutBinding.fundTax.getText());
                        toResultIntent.putExtra("fundTax", !TextUtils.isEmpty(fundTax) ? fundTax : "3.5750");
                    }
                    break;
            }
            // type carries loanType as an int; every amount, rate and term extra is a String.
            toResultIntent.putExtra("type", loanType);
            startActivity(toResultIntent);
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        } else {
            toResultIntent = new Intent(this, HouseLoanResultActivity.class);
            String mortgage = viewModel.value.get();
            // Same term parsing and 240 default as the first branch.
            toResultIntent.putExtra("mortgage", !TextUtils.isEmpty(mortgage) ?
                mortgage.substring(mortgage.indexOf("(") + 1, mortgage.lastIndexOf(getString(R.string.house_qi))) : "240");
            // Same validation order and the same default rates as the first branch, read from
            // twoLayoutBinding.
            switch (loanType) {
                case 0:
                    if (TextUtils.isEmpty(twoLayoutBinding.businessLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_eight), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("businessLoan", String.valueOf(twoLayoutBinding.businessLoan.getText()));
                        String tax = String.valueOf(twoLayoutBinding.businessTax.getText());
                        toResultIntent.putExtra("businessTax", !TextUtils.isEmpty(tax) ? tax : "5.3900");
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(twoLayoutBinding.fundLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_nine), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("fundLoan", String.valueOf(twoLayoutBinding.fundLoan.getText()));
                        String tax = String.valueOf(twoLayoutBinding.fundTax.getText());
                        toResultIntent.putExtra("fundTax", !TextUtils.isEmpty(tax) ? tax : "3.5750");
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(twoLayoutBinding.businessLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_eight), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("businessLoan", String.valueOf(twoLayoutBinding.businessLoan.getText()));
                        String tax = String.valueOf(twoLayoutBinding.businessTax.getText());
                        toResultIntent.putExtra("businessTax", !TextUtils.isEmpty(tax) ? tax : "5.3900");
                    }
                    if (TextUtils.isEmpty(twoLayoutBinding.fundLoan.getText())) {
                        Toast.makeText(HouseLoanActivity.this, getString(R.string.house_check_nine), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        toResultIntent.putExtra("fundLoan", String.valueOf(twoLayoutBinding.fundLoan.getText()));
                        String tax = String.valueOf(twoLayoutBinding.fundTax.getText());
                        toResultIntent.putExtra("fundTax", !TextUtils.isEmpty(tax) ? tax : "3.5750");
                    }
                    break;
            }
            toResultIntent.putExtra("type", loanType);
            startActivity(toResultIntent);
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = new AppSettings(this);
        // A theme position of 0 selects layout one and its keyboard background listener; any other
        // value selects layout two, which has no such listener.
        int layoutKey = settings.getThemePos();
        if (layoutKey == 0) {
            oneLayoutBinding = DataBindingUtil.setContentView(this, R.layout.activity_house_loan_one);
            addLayoutListener();
        } else {
            twoLayoutBinding = DataBindingUtil.setContentView(this, R.layout.activity_house_loan_two);
        }
        // viewModel must exist before setViewModel binds it below. Its value starts as "" so that
        // calculate uses the 240 default until a term is chosen.
        viewModel = new ObservableHolder();
        viewModel.value.set("");
        // Converts 15 dp to whole pixels for the radio icons; at a density of 3.0 this is 45 px.
        int iconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, this.getResources().getDisplayMetrics()));
        if (oneLayoutBinding != null) {
            oneLayoutBinding.setViewModel(viewModel);
            oneLayoutBinding.setClickListener(this);
            /**
             * 贷款类型切换监听
             */
            oneLayoutBinding.loanTypeGroup.setOnCheckedChangeListener(this);
            /**
             * 限制文本输入长度
             */
            oneLayoutBinding.businessLoan.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, oneLayoutBinding.businessLoan, 14));
            // Amount fields get 14 as their watcher argument and rate fields get 10.
            oneLayoutBinding.fundLoan.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, oneLayoutBinding.fundLoan, 14));
            oneLayoutBinding.businessTax.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, oneLayoutBinding.businessTax, 10));
            oneLayoutBinding.fundTax.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, oneLayoutBinding.fundTax, 10));
            /**
             * 选项卡样式
             */
            setCheckIcon(oneLayoutBinding.businessRadio, iconSize);
            // Each radio button gets its own sized icon on its left side.
            setCheckIcon(oneLayoutBinding.fundRadio, iconSize);
            setCheckIcon(oneLayoutBinding.combinationRadio, iconSize);
        } else {
            twoLayoutBinding.setViewModel(viewModel);
            twoLayoutBinding.setClickListener(this);
            /**
             * 贷款类型切换监听
             */
            twoLayoutBinding.loanTypeGroup.setOnCheckedChangeListener(this);
            /**
             * 限制文本输入长度
             */
            twoLayoutBinding.businessLoan.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, twoLayoutBinding.businessLoan, 14));
            // Same watcher arguments as layout one: 14 for amounts and 10 for rates.
            twoLayoutBinding.fundLoan.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, twoLayoutBinding.fundLoan, 14));
            twoLayoutBinding.businessTax.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, twoLayoutBinding.businessTax, 10));
            twoLayoutBinding.fundTax.addTextChangedListener(new DecimalInputWatcher(HouseLoanActivity.this, twoLayoutBinding.fundTax, 10));
            /**
             * 选项卡样式
             */
            setCheckIcon(twoLayoutBinding.businessRadio, iconSize);
            // Same icon setup as layout one.
            setCheckIcon(twoLayoutBinding.fundRadio, iconSize);
            setCheckIcon(twoLayoutBinding.combinationRadio, iconSize);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the screen finishes directly so that the out/enter
        // animation pair is applied.
        finish();
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Re-checking the current type does nothing. Leaving a type clears the fields that will be
        // hidden, and leaving combination also clears the fields of the type being picked.
        // Example: from combination to business, all four fields end up empty; from fund to
        // business, only the fund fields are cleared here, since the business fields were already
        // cleared when fund was chosen.
        if (oneLayoutBinding != null) {
            if (checkedId == R.id.business) {
                if (loanType != 0) {
                    switch (loanType) {
                        case 2:
                            //切换商业贷款时，组合贷款项恢复默认
                            oneLayoutBinding.businessLoan.setText("");
                            oneLayoutBinding.businessTax.setText("");
                            break;
                    }
                    loanType = 0;
                    /**
                     * 控件变换操作
                     */
                    oneLayoutBinding.businessLoanLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.loanDivider.setVisibility(View.GONE);
                    oneLayoutBinding.fundLoanLayout.setVisibility(View.GONE);
                    oneLayoutBinding.fundLoan.setText("");
                    oneLayoutBinding.businessTaxLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.taxDivider.setVisibility(View.GONE);
                    oneLayoutBinding.fundTaxLayout.setVisibility(View.GONE);
                    oneLayoutBinding.fundTax.setText("");
                    oneLayoutBinding.businessLoan.requestFocus();
                }
            } else if (checkedId == R.id.fund) {
                if (loanType != 1) {
                    switch (loanType) {
                        case 2:
                            //切换公积金贷款时，组合贷款项恢复默认
                            oneLayoutBinding.fundLoan.setText("");
                            oneLayoutBinding.fundTax.setText("");
                            break;
                    }
                    loanType = 1;
                    /**
                     * 控件变换操作
                     */
                    oneLayoutBinding.businessLoanLayout.setVisibility(View.GONE);
                    oneLayoutBinding.businessLoan.setText("");
                    oneLayoutBinding.loanDivider.setVisibility(View.GONE);
                    oneLayoutBinding.fundLoanLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.businessTaxLayout.setVisibility(View.GONE);
                    oneLayoutBinding.businessTax.setText("");
                    oneLayoutBinding.taxDivider.setVisibility(View.GONE);
                    oneLayoutBinding.fundTaxLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.fundLoan.requestFocus();
                }
            } else if (checkedId == R.id.combination) {
                // Entering combination from business clears the business fields, and entering it
                // from fund clears the fund fields, so both rows start empty. Both rows and both
                // dividers become visible, and focus moves to the business amount.
                if (loanType != 2) {
                    if (loanType == 0) {
                        //切换组合贷款时，商业贷款项恢复默认
                        oneLayoutBinding.businessLoan.setText("");
                        oneLayoutBinding.businessTax.setText("");
                    } else {
                        //切换组合贷款时，公积金贷款项恢复默认
                        oneLayoutBinding.fundLoan.setText("");
                        oneLayoutBinding.fundTax.setText("");
                    }
                    loanType = 2;
                    /**
                     * 控件变换操作
                     */
                    oneLayoutBinding.businessLoanLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.loanDivider.setVisibility(View.VISIBLE);
                    oneLayoutBinding.fundLoanLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.businessTaxLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.taxDivider.setVisibility(View.VISIBLE);
                    oneLayoutBinding.fundTaxLayout.setVisibility(View.VISIBLE);
                    oneLayoutBinding.businessLoan.requestFocus();
                }
            }
        } else {
            // Mirror of the layout-one logic above on twoLayoutBinding; the visibility and
            // clearing rules must stay the same in both.
            if (checkedId == R.id.business) {
                if (loanType != 0) {
                    switch (loanType) {
                        case 2:
                            //切换商业贷款时，组合贷款项恢复默认
                            twoLayoutBinding.businessLoan.setText("");
                            twoLayoutBinding.businessTax.setText("");
                            break;
                    }
                    loanType = 0;
                    /**
                     * 控件变换操作
                     */
                    twoLayoutBinding.businessLoanLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.loanDivider.setVisibility(View.GONE);
                    twoLayoutBinding.fundLoanLayout.setVisibility(View.GONE);
                    twoLayoutBinding.fundLoan.setText("");
                    twoLayoutBinding.businessTaxLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.taxDivider.setVisibility(View.GONE);
                    twoLayoutBinding.fundTaxLayout.setVisibility(View.GONE);
                    twoLayoutBinding.fundTax.setText("");
                    twoLayoutBinding.businessLoan.requestFocus();
                }
            } else if (checkedId == R.id.fund) {
                if (loanType != 1) {
                    switch (loanType) {
                        case 2:
                            //切换公积金贷款时，组合贷款项恢复默认
                            twoLayoutBinding.fundLoan.setText("");
                            twoLayoutBinding.fundTax.setText("");
                            break;
                    }
                    loanType = 1;
                    /**
                     * 控件变换操作
                     */
                    twoLayoutBinding.businessLoanLayout.setVisibility(View.GONE);
                    twoLayoutBinding.businessLoan.setText("");
                    twoLayoutBinding.loanDivider.setVisibility(View.GONE);
                    twoLayoutBinding.fundLoanLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.businessTaxLayout.setVisibility(View.GONE);
                    twoLayoutBinding.businessTax.setText("");
                    twoLayoutBinding.taxDivider.setVisibility(View.GONE);
                    twoLayoutBinding.fundTaxLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.fundLoan.requestFocus();
                }
            } else if (checkedId == R.id.combination) {
                // Same combination rule as layout one: the fields of the previous type are cleared
                // before both rows are shown.
                if (loanType != 2) {
                    if (loanType == 0) {
                        //切换组合贷款时，商业贷款项恢复默认
                        twoLayoutBinding.businessLoan.setText("");
                        twoLayoutBinding.businessTax.setText("");
                    } else {
                        //切换组合贷款时，公积金贷款项恢复默认
                        twoLayoutBinding.fundLoan.setText("");
                        twoLayoutBinding.fundTax.setText("");
                    }
                    loanType = 2;
                    /**
                     * 控件变换操作
                     */
                    twoLayoutBinding.businessLoanLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.loanDivider.setVisibility(View.VISIBLE);
                    twoLayoutBinding.fundLoanLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.businessTaxLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.taxDivider.setVisibility(View.VISIBLE);
                    twoLayoutBinding.fundTaxLayout.setVisibility(View.VISIBLE);
                    twoLayoutBinding.businessLoan.requestFocus();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The individual_tax id closes this screen with the same animation as back. The calculator
        // button logs a statistics event before calculate, so the event is counted even when
        // validation then rejects the input.
        if (v.getId() == R.id.individual_tax) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        } else if (v.getId() == R.id.mortgage_number) {
            showMortgageDialog();
        } else if (v.getId() == R.id.house_loan_calculator) {
            StatService.onEvent(HouseLoanActivity.this, "房贷计算", "房贷计算");
            calculate();
        } else if (v.getId() == R.id.business_choose) {
            showBusinessTaxDialog();
        } else if (v.getId() == R.id.fund_choose) {
            showFundTaxDialog();
        }
    }

}
