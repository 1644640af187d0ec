/*
 * Drives the house-loan form and its result screen. The form tests click the loan-type buttons,
 * pick items from the term and rate dialogs through pick(), and read the intent the calculate
 * button starts. result() builds HouseLoanResultActivity from such an intent and idles the main
 * looper so both fragment pages have views: equal installment at index 0 and equal principal at
 * index 1. page() and row() then read the totals and bind single schedule rows by hand. Amounts
 * travel in units of 10,000 yuan and the term in months; type 0 is business, 1 fund and 2
 * combination.
 */
package com.taltedex.calculation.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calculation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** House loan: 1,000,000 yuan (100 × 10,000) over 240 months at 4.9 % pays 6,544.44 a month. */
@RunWith(RobolectricTestRunner.class)
public class HouseLoanTest {

    private static HouseLoanActivity form() {
        // setup() lays out the views so they can be clicked.
        return Robolectric.buildActivity(HouseLoanActivity.class).setup().get();
    }

    private static void type(HouseLoanActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(HouseLoanActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Picks item {@code which} of the dialog that a click on {@code id} opens. */
    private static void pick(HouseLoanActivity a, int id, int which, int items) {
        // The item count is asserted first, so a dialog with a different list fails here instead
        // of picking the wrong item.
        a.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(items, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(which);
    }

    private static HouseLoanResultActivity result(int type, String biz, String bizRate, String fund, String fundRate) {
        // "mortgage" is fixed at 240, so every result here runs over 240 months.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseLoanResultActivity.class)
                .putExtra("mortgage", "240").putExtra("type", type)
                .putExtra("businessLoan", biz).putExtra("businessTax", bizRate)
                .putExtra("fundLoan", fund).putExtra("fundTax", fundRate);
        HouseLoanResultActivity a = Robolectric.buildActivity(HouseLoanResultActivity.class, intent).setup().get();
        // Idling lets the fragments attach and create their views before page() reads them.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static View page(HouseLoanResultActivity a, int position) {
        // Relies on the fragment manager listing the pages in tab order.
        return a.getSupportFragmentManager().getFragments().get(position).getView();
    }

    /** The texts of row {@code position} of the schedule: period, payment, remaining. */
    private static String row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.bill_content);
        // Creates and binds a holder for one position directly, so any row can be read whether or
        // not the RecyclerView laid it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return text(holder.itemView, R.id.bill_period) + " " + text(holder.itemView, R.id.bill_payment)
                + " " + text(holder.itemView, R.id.bill_remaining);
    }

    @Test
    public void loanTypeShowsTheRowsItNeeds() {
        HouseLoanActivity a = form();
        // Business is the starting type, so the fund rows are hidden.
        assertEquals(View.GONE, shown(a, R.id.fund_loan_layout));
        a.findViewById(R.id.fund).performClick();
        assertEquals(View.GONE, shown(a, R.id.business_loan_layout));
        assertEquals(View.GONE, shown(a, R.id.business_tax_layout));
        assertEquals(View.VISIBLE, shown(a, R.id.fund_loan_layout));
        assertEquals(View.VISIBLE, shown(a, R.id.fund_tax_layout));
        a.findViewById(R.id.combination).performClick();
        // Combination shows both loans, both rates and the two dividers.
        for (int id : new int[]{R.id.business_loan_layout, R.id.loan_divider, R.id.fund_loan_layout,
                R.id.business_tax_layout, R.id.tax_divider, R.id.fund_tax_layout}) {
            assertEquals(View.VISIBLE, shown(a, id));
        }
        a.findViewById(R.id.business).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.business_loan_layout));
        assertEquals(View.GONE, shown(a, R.id.fund_loan_layout));
        assertEquals(View.GONE, shown(a, R.id.fund_tax_layout));
    }

    @Test
    public void termAndRateDialogsFillTheirFields() {
        HouseLoanActivity a = form();
        // Item 19 of 30 is 20 years (240 months), so item i stands for i + 1 years.
        pick(a, R.id.mortgage_number, 19, 30);
        assertEquals("20年(240期)", text(a.getWindow().getDecorView(), R.id.mortgage_number));
        pick(a, R.id.business_choose, 3, 12); // 8.5 × 4.90
        // The rate is shown with four decimal places.
        assertEquals("4.1650", text(a.getWindow().getDecorView(), R.id.business_tax));
        a.findViewById(R.id.fund).performClick();
        pick(a, R.id.fund_choose, 1, 2); // 1.1 × 3.25
        // 1.1 × 3.25 = 3.575, shown as 3.5750.
        assertEquals("3.5750", text(a.getWindow().getDecorView(), R.id.fund_tax));
    }

    @Test
    public void calculateChecksTheAmountsThenOpensTheResult() {
        HouseLoanActivity a = form();
        // With no amount typed, the business check fires first.
        a.findViewById(R.id.house_loan_calculator).performClick();
        assertEquals("请输入商业贷款金额", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.combination).performClick();
        type(a, R.id.business_loan, "50");
        a.findViewById(R.id.house_loan_calculator).performClick();
        assertEquals("请输入公积金贷款金额", ShadowToast.getTextOfLatestToast());
        // A missing amount starts no activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        type(a, R.id.fund_loan, "30");
        // Item 9 is 10 years, which gives the "120" months below.
        pick(a, R.id.mortgage_number, 9, 30);
        a.findViewById(R.id.house_loan_calculator).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(HouseLoanResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("120", started.getStringExtra("mortgage"));
        // The rates left unpicked keep their defaults, each 1.1 times its base: 1.1 × 4.90 = 5.39
        // and 1.1 × 3.25 = 3.575.
        assertEquals(2, started.getIntExtra("type", -1));
        assertEquals("50 5.3900 30 3.5750", started.getStringExtra("businessLoan") + " "
                + started.getStringExtra("businessTax") + " " + started.getStringExtra("fundLoan")
                + " " + started.getStringExtra("fundTax"));
    }

    @Test
    public void equalInstallmentTabShowsPaymentTotalsAndRows() {
        View page = page(result(0, "100", "4.9", null, null), 0);
        // Annuity payment P·r·(1+r)^n / ((1+r)^n − 1) with P = 1,000,000, r = 4.9 %/12 and n = 240
        // gives 6,544.44. 240 payments total about 1,570,666, shown as 157.07 (×10,000), and
        // interest is 157.07 − 100 = 57.07.
        assertEquals("6544.44", text(page, R.id.month_pay));
        assertEquals("157.07", text(page, R.id.total_rental));
        assertEquals("57.07", text(page, R.id.interest_pay));
        assertEquals(240, ((RecyclerView) page.findViewById(R.id.bill_content)).getAdapter().getItemCount());
        // "Remaining" is the repayment still owed, interest included, not the principal left, so
        // it starts above 1,000,000 and ends at 0.00.
        assertEquals("1 6544.44 1564121.28", row(page, 0));
        assertEquals("240 6544.44 0.00", row(page, 239));
        // Combination: 500,000 at 4.9 % plus 300,000 at 3.25 % pay 3,272.22 + 1,701.59 a month.
        View both = page(result(2, "50", "4.9", "30", "3.25"), 0);
        assertEquals("4973.81", text(both, R.id.month_pay));
        // 4,973.81 × 240 = 1,193,714.4, shown as 119.37.
        assertEquals("119.37", text(both, R.id.total_rental));
        // Interest-free: 1,200,000 over 240 months pays 5,000 a month.
        View free = page(result(0, "120", "0", null, null), 0);
        // At rate 0 the amount is simply split: 1,200,000 / 240 = 5,000, the total equals the loan
        // and the interest is zero.
        assertEquals("5000.00 120.00 0.00", text(free, R.id.month_pay) + " " + text(free, R.id.total_rental)
                + " " + text(free, R.id.interest_pay));
    }

    @Test
    public void bothTabsKeepTheirLoanWhenTheScreenIsRebuilt() {
        ActivityController<HouseLoanResultActivity> rebuilt = Robolectric.buildActivity(HouseLoanResultActivity.class,
                result(0, "100", "4.9", null, null).getIntent()).setup().recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals("6544.44", text(page(rebuilt.get(), 0), R.id.month_pay));
        // The equal-principal page of the same loan shows its first month, 8,250.00.
        assertEquals("8250.00", text(page(rebuilt.get(), 1), R.id.month_pay));
    }

    @Test
    public void equalPrincipalTabShowsFirstPaymentDecreaseAndRows() {
        View page = page(result(1, null, null, "100", "4.9"), 1);
        // 1,000,000 / 240 = 4,166.67 principal plus 4,083.33 interest in month one.
        assertEquals("8250.00", text(page, R.id.month_pay));
        // Each month's payment falls by the interest on one principal share: 4,166.67 × 4.9 %/12 ≈
        // 17.01.
        assertEquals("17.01", text(page, R.id.month_difference));
        // Total interest is r · P · (n + 1) / 2 = 0.0040833 × 1,000,000 × 120.5 ≈ 492,042, shown
        // as 49.20, and the total is 149.20.
        assertEquals("149.20", text(page, R.id.total_rental));
        assertEquals("49.20", text(page, R.id.interest_pay));
        // Month two pays 8,250.00 − 17.01 = 8,232.99.
        assertEquals("2 8232.99 1475558.68", row(page, 1));
        // The last month pays 4,166.67 plus 4,166.67 × 0.0040833 ≈ 4,183.68.
        assertEquals("240 4183.68 0.00", row(page, 239));
    }

    @Test
    public void billDetailTogglesTheScheduleTabsSwitchAndBackCloses() {
        HouseLoanResultActivity a = result(0, "100", "4.9", null, null);
        View page = page(a, 0);
        // The first click hides the schedule and turns the guide mark to −90°; the second click
        // shows the title again.
        page.findViewById(R.id.bill_detail).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bill_content).getVisibility());
        assertEquals(-90f, page.findViewById(R.id.guide_mark).getRotation(), 0f);
        page.findViewById(R.id.bill_detail).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.bill_title).getVisibility());

        TabLayout tabs = a.findViewById(R.id.tablayout);
        // setTabPadding gives each tab 50 dp each side (system metrics) through the tab strip.
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // 50 dp converted with the system display metrics, the same metrics the margin is set
        // from.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Resources.getSystem().getDisplayMetrics());
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).leftMargin);
        assertEquals("等额本金", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting the second tab moves the ViewPager to page 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // The individual_tax view acts as the back control here too.
        a.findViewById(R.id.individual_tax).performClick();
        assertTrue(a.isFinishing());
    }
}
