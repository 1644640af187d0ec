/*
 * Shows the result screen of a house loan calculation. The loan type, amounts, rates and period
 * count are read from the launching Intent into fields. Those six values then configure a
 * PrincipalFragment and an InterestFragment, which are paged in a ViewPager tied to a TabLayout.
 * The theme position in AppSettings picks both the layout and the tab colours. Tab spacing is
 * adjusted after the tabs exist, by reaching into the TabLayout with reflection.
 */
package com.taltedex.calculation.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.taltedex.calculation.R;
import com.taltedex.calculation.fragment.InterestFragment;
import com.taltedex.calculation.fragment.MyPagerAdapter;
import com.taltedex.calculation.fragment.PrincipalFragment;
import com.taltedex.calculation.g.AppSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

//房贷计算器结果页
public class HouseLoanResultActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Selects which extras readIntentData parses: 0 reads only the business pair, 1 only the fund
     * pair, 2 both. Any other value leaves all four amounts and rates at 0.
     */
    private int loanType;//借款类型
    /**
     * Parsed as an int from the "mortgage" extra for every loan type. For example, "360" gives 360
     * periods.
     */
    private int periodCount = 0; // 还款期数
    private double businessLoan = 0; // 商业贷款金额
    private double businessTax = 0; // 商业贷款利率
    private double fundLoan = 0; // 公积金贷款金额
    private double fundTax = 0; // 公积金贷款利率

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AppSettings settings = new AppSettings(this);
        // Theme 0 uses layout one and any other value uses layout two. Both layouts must define
        // viewpager, tablayout and individual_tax, because they are looked up right after.
        if(settings.getThemePos() == 0){
            setContentView(R.layout.activity_house_loan_result_one);
        }else{
            setContentView(R.layout.activity_house_loan_result_two);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        findViewById(R.id.individual_tax).setOnClickListener(this);
        //读取数据
        readIntentData(getIntent());
        setupViewPager();

    }

    /*****************************读取数据**********************************/
    private void readIntentData(Intent intent) {
        // When the "type" extra is absent, the default 0 takes the business-only path.
        loanType = intent.getIntExtra("type", 0);
        // Each value arrives as a String and goes through Double.parseDouble. A missing extra
        // throws NullPointerException and non-numeric text throws NumberFormatException, which
        // aborts onCreate.
        switch (loanType) {
            case 0:
                businessLoan = Double.parseDouble(intent
                        .getStringExtra("businessLoan"));
                businessTax = Double.parseDouble(intent
                        .getStringExtra("businessTax"));
                break;
            case 1:
                fundLoan = Double.parseDouble(intent
                        .getStringExtra("fundLoan"));
                fundTax = Double.parseDouble(intent
                        .getStringExtra("fundTax"));
                break;
            case 2:

                businessLoan = Double.parseDouble(intent
                        .getStringExtra("businessLoan"));
                businessTax = Double.parseDouble(intent
                        .getStringExtra("businessTax"));
                fundLoan = Double.parseDouble(intent
                        .getStringExtra("fundLoan"));
                fundTax = Double.parseDouble(intent
                        .getStringExtra("fundTax"));
                break;
        }
        // Integer.parseInt accepts only whole numbers, so "360.0" would throw
        // NumberFormatException.
        periodCount = Integer.parseInt(intent.getStringExtra("mortgage"));
    }

    private void setupViewPager() {
        // List order sets page order: PrincipalFragment is page 0 and InterestFragment is page 1.
        List<Fragment> mainFragments = new ArrayList<Fragment>();
        PrincipalFragment principalFragment = new PrincipalFragment();
        // The list stores the value returned by configure, and both fragments receive the same six
        // arguments in the same order.
        mainFragments.add(
                principalFragment.configure(loanType, periodCount, businessLoan,
                        businessTax, fundLoan, fundTax));
        InterestFragment interestFragment = new InterestFragment();
        mainFragments.add(
                interestFragment.configure(loanType, periodCount, businessLoan,
                        businessTax, fundLoan, fundTax));

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), this, mainFragments);
        viewPager.setAdapter(adapter);
        // Passing true makes the tabs rebuild from the adapter if its data changes. Tab titles
        // come from the adapter.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        AppSettings settings = new AppSettings(this);
        // Unselected tab text is white in both themes. Theme 0 uses cyan for the indicator and the
        // selected text; other themes use one fixed opaque ARGB colour for both.
        if(settings.getThemePos() == 0){
            tabLayout.setSelectedTabIndicatorColor(Color.CYAN);
            tabLayout.setTabTextColors(Color.WHITE, Color.CYAN);
        }else{
            tabLayout.setSelectedTabIndicatorColor(0xff13c991);
            tabLayout.setTabTextColors(Color.WHITE, 0xff13c991);
        }
        // Posting defers the reflection until the current onCreate pass has finished and the strip
        // holds the tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Applies 50 dip of margin on each side of every tab.
                setTabPadding(tabLayout, 50, 50);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The animation override comes after finish so it replaces the default exit transition.
        this.finish();
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen with the same exit animation as the back key.
            case R.id.individual_tax://返回

                this.finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

                break;
        }
    }

    /**
     * Reaches the private slidingTabIndicator field of the support TabLayout by reflection, so it
     * depends on that library's internals. Any failure is printed and swallowed, and the tabs keep their
     * default layout.
     */
    public void setTabPadding(TabLayout tabs, int leftDip, int rightDip) {
        try {
            Class<?> tabLayoutClass = tabs.getClass();
            Field tabStrip = null;
            try {
                // If the field is absent, tabStrip stays null, the next line throws, and the outer
                // catch ends the method.
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            tabStrip.setAccessible(true);

            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) tabStrip.get(tabs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Converts dip to pixels with the system display metrics, then truncates. For example,
            // 50 dip at density 2.0 gives 100 px.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                // Clearing the padding leaves the new margins as the only horizontal spacing.
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 gives each tab an equal share of the strip after margins.
                // With two tabs, each gets half.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
