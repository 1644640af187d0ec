/*
 * Lays out one of two data-bound screens chosen by theme position, and binds both to the same
 * CompactForm built from saved MustSpendPrefs values. An int state is fixed at creation from the
 * saved total. The two choice dialogs write the picked label and, depending on state, a price into
 * the form, save both to the store, then call refreshResult to recompute the shown total. Clicks
 * arrive from the layout through the listener set on the binding.
 */
package com.taltedex.calculation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taltedex.calculation.R;

import com.taltedex.calculation.databinding.SubsistenceExpenseOneBinding;
import com.taltedex.calculation.databinding.SubsistenceExpenseTwoBinding;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.g.MustSpendPrefs;

import app.adid.TaxCalculator;
import app.model.CompactForm;

/**
 * Screen for a breakdown of four prices whose total is their sum. The two choices change price3
 * and price4, and every choice is saved to MustSpendPrefs.
 */
public class SubsistenceExpenseActivity extends Activity implements View.OnClickListener{

    // 1:总价为空 尚未进行计算
    // 2:总价为0.00
    // 3:已有计算结果
    private int state;

    /**
     * Observable fields shared with whichever binding is active; writes here show up in the
     * layout.
     */
    protected CompactForm expenseData;
    protected MustSpendPrefs store;
    /**
     * After onCreate exactly one of the two bindings is non-null; code tests layoutOneBinding for
     * null to pick.
     */
    protected SubsistenceExpenseOneBinding layoutOneBinding;
    protected SubsistenceExpenseTwoBinding layoutTwoBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = new AppSettings(this);
        // 根据配置加载布局
        if(settings.getThemePos()==0){
            // Theme position 0 selects layout one; any other value selects layout two.
            layoutOneBinding = DataBindingUtil.setContentView(this,R.layout.activity_subsistence_expense_one);
        }else{
            layoutTwoBinding = DataBindingUtil.setContentView(this,R.layout.activity_subsistence_expense_two);
        }
        store = MustSpendPrefs.getInstance(this);
        // The saved total picks the state. Empty or missing gives 1 with blank prices, "0.00"
        // gives 2 with zero prices, and anything else gives 3 with stored prices. In state 3
        // absent keys default to 0.0, 500.0, 420.0 and 950.0. The two choice labels default to
        // "1.0-1.6L" and dialog_x_1 in every state.
        String totalPrice = store.getString("totalPrice","");
        if (TextUtils.isEmpty(totalPrice)) {
            expenseData = new CompactForm("","","","",
                    store.getString("price3Choose","1.0-1.6L"),"",
                    store.getString("price4Choose",this.getString(R.string.dialog_x_1)));
            // state is assigned only in this method, so it stays fixed for the life of the
            // activity.
            state = 1;
        } else if (totalPrice.equals("0.00")) {
            expenseData = new CompactForm("0.00","0.00","0.00","0.00",
                    store.getString("price3Choose","1.0-1.6L"),"0.00",
                    store.getString("price4Choose",this.getString(R.string.dialog_x_1)));
            state = 2;
        } else {
            expenseData = new CompactForm(totalPrice,
                    store.getString("price1","0.0"),
                    store.getString("price2","500.0"),
                    store.getString("price3","420.0"),
                    store.getString("price3Choose","1.0-1.6L"),
                    store.getString("price4","950.0"),
                    store.getString("price4Choose",this.getString(R.string.dialog_x_1)));
            state = 3;
        }

        // Listener and data go to whichever binding setContentView produced.
        if(layoutOneBinding!=null){
            layoutOneBinding.setListener(this);
            layoutOneBinding.setData(expenseData);
        }else{
            layoutTwoBinding.setListener(this);
            layoutTwoBinding.setData(expenseData);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This id acts as a back button here, with the same transition as onBackPressed.
            case R.id.individual_tax:
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.result_4_choose:
                // 车辆排气量选择
                showEngineChooser();
                break;
            case R.id.result_5_choose:
                showPriceChooser();
                break;
            default:
                break;
        }
    }

    // 刷新计算结果 不发生网络请求
    private void refreshResult() {
        // In state 3 the total is the sum of the four fields parsed with Double.valueOf, so all
        // four must hold numeric text. With the defaults, 0.0+500.0+420.0+950.0 = 1870.0 is passed
        // to formatMoney. States 1 and 2 reset the total to "" or "0.00" whatever the prices are.
        switch (state) {
            case 1:
                // 未进行过计算
                expenseData.totalPrice.set("");
                break;
            case 2:
                expenseData.totalPrice.set("0.00");
                break;
            case 3:
                expenseData.totalPrice.set(TaxCalculator.formatMoney(Double.valueOf(expenseData.price1.get())
                        +Double.valueOf(expenseData.price2.get())
                        +Double.valueOf(expenseData.price3.get())
                        +Double.valueOf(expenseData.price4.get())));
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity; the transition override follows it.
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    private void showEngineChooser() {
        // 车辆排气量选择
        AlertDialog.Builder builder = new AlertDialog.Builder(SubsistenceExpenseActivity.this,R.style.commentCustomDialog);
        builder.setTitle("  "+this.getString(R.string.dialog_l_title));
        // choices and prices are parallel arrays indexed by which. For example, which=3 picks
        // "2.0-2.5L" and "900.0". The last label appends the dialog_l_1 string.
        final String[] choices = {"1.0L","1.0-1.6L","1.6-2.0L","2.0-2.5L","2.5-3.0L","3.0-4.0L","4.0L"+this.getString(R.string.dialog_l_1)};
        final String[] prices = {"300.0","420.0","480.0","900.0","1920.0","3480.0","5280.0"};
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label always updates. The price shown follows state: blank in 1, "0.00" in
                // 2, and the table price in 3.
                expenseData.price3Choose.set(choices[which]);
                switch (state) {
                    default:
                        break;
                    case 1:
                        // 刚加载 没有进行计算
                        expenseData.price3.set("");
                        break;
                    case 2:
                        expenseData.price3.set("0.00");
                        break;
                    case 3:
                        expenseData.price3.set(prices[which]);
                        break;
                }
                // The store always gets the table price for the pick, whatever the state, so a
                // later launch in state 3 reads it back.
                store.setString("price3Choose",choices[which]);
                store.setString("price3",prices[which]);
                // Recomputes the total so that in state 3 it includes the new price3.
                refreshResult();
            }
        });
        builder.show();
    }

    private void showPriceChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SubsistenceExpenseActivity.this,R.style.commentCustomDialog);
        builder.setTitle("  "+this.getString(R.string.dialog_x_title));
        // Two choices paired by index with 950.0 and 1100.0; states are handled as in the engine
        // chooser.
        final String[] choices = {this.getString(R.string.dialog_x_1),this.getString(R.string.dialog_x_2)};
        final String[] prices = {"950.0","1100.0"};
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                expenseData.price4Choose.set(choices[which]);
                switch (state) {
                    default:
                        break;
                    case 1:
                        // 刚加载 没有进行过计算
                        expenseData.price4.set("");
                        break;
                    case 2:
                        expenseData.price4.set("0.00");
                        break;
                    case 3:
                        expenseData.price4.set(prices[which]);
                        break;
                }
                // Label and table price are saved whatever the state, as for price3.
                store.setString("price4Choose",choices[which]);
                store.setString("price4",prices[which]);
                refreshResult();
            }
        });
        builder.show();
    }
}
