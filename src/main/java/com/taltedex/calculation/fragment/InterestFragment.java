/*
 * Shows a loan schedule where each month repays the same share of principal plus interest on the
 * balance still owed, so the payments fall month by month. configure scales the raw input into
 * fields and keeps the raw values as arguments, and onCreate reruns configure from those
 * arguments. onCreateView binds the layout for the current theme and calls refreshResults, which
 * picks one loan or both by calcMode and fills the summary texts and the bill list. A tap on the
 * bill header shows or hides the list.
 */
package com.taltedex.calculation.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calculation.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import adapter.BillAdapter;

import app.model.UserRecord;

import com.taltedex.calculation.g.AppSettings;

public class InterestFragment extends Fragment implements View.OnClickListener {

    protected TextView monthPayText;
    protected TextView interestPayText;
    protected TextView monthDifferenceText;
    protected TextView totalRentalText;
    protected ImageView guideMarkImage;
    protected LinearLayout billTitleLayout;
    protected RecyclerView billContentList;
    protected FrameLayout billDetailLayout;

    protected View rootView;

    private int calcMode; // 0表示第一笔贷款，1表示第二笔贷款，2表示两笔组合贷款。
    private int periodCount; // 期数
    private double loanAmount; // 贷款金额
    private double annualRate; // 年利率
    private double secondLoanAmount; // 第贰笔贷款金额
    private double secondAnnualRate; // 第贰笔贷款年利率

    /**
     * Works on the amount and rate passed in rather than the fields, so refreshResults can feed it
     * either loan. Example: 120000 at 0.06 over 12 periods gives a monthly rate of 0.005 and a
     * principal share of 10000. The first payment is 10600, the last 10050, and the total is
     * (10600+10050)/2*12 = 123900, so interest shows 0.39 and the total 12.39, both in units of
     * 10000.
     */
    private void showEqualPrincipal(double loanAmount, double annualRate) {

        // 等额本金

        //每月月供额=(贷款本金÷还款月数)＋(贷款本金－已归还本金累计额)×月利率

        annualRate /= 12;

        double principalPayment = loanAmount / periodCount;
        double monthPay = principalPayment + loanAmount * annualRate;
        // Payments fall by the same step each month, so the total is the average of the first and
        // last payments times the period count.
        double totalPayment = (monthPay + (principalPayment + principalPayment * annualRate)) / 2 * periodCount;

        DecimalFormat df = new DecimalFormat("#0.00");
        monthPayText.setText(df.format(monthPay));
        interestPayText.setText(df.format((totalPayment - loanAmount) / 10000));
        totalRentalText.setText(df.format(totalPayment / 10000));
        // The fixed drop from one month's payment to the next, which is one principal share's
        // interest: 50 in the example.
        monthDifferenceText.setText(df.format(principalPayment * annualRate));

        List<UserRecord> list = new ArrayList<>();

        // Each row charges interest on the balance left before period i, and remaining counts down
        // from the whole total: 113300 after row 1 in the example. periodCount must be at least 1,
        // because the last row is looked up afterwards and set to 0.00 to drop any residue left by
        // the repeated double subtraction.
        for (int i = 1; i <= periodCount; i++) {
            UserRecord record = new UserRecord();
            record.period = String.valueOf(i);
            double payment = principalPayment + (loanAmount - (i - 1) * principalPayment) * annualRate;
            record.payment = df.format(payment);
            totalPayment -= payment;
            record.remaining = df.format(totalPayment);
            list.add(record);
        }

        // 用于微调
        list.get(list.size() - 1).remaining = "0.00";

        BillAdapter adapter = new BillAdapter(getContext(), list);
        billContentList.setAdapter(adapter);

    }

    /**
     * Runs the same schedule for two loans that share periodCount, each with its own principal
     * share and monthly rate, and adds them together in every figure and every row.
     */
    private void showCombinedEqualPrincipal(double loanAmount, double annualRate, double secondLoanAmount, double secondAnnualRate) {

        // 组合等额本金

        annualRate /= 12;

        double principalPayment = loanAmount / periodCount;
        double monthPay = principalPayment + loanAmount * annualRate;
        double totalPayment = (monthPay + (principalPayment + principalPayment * annualRate)) / 2 * periodCount;

        double secondPrincipalPayment = secondLoanAmount / periodCount;
        secondAnnualRate /= 12;
        double secondMonthPay = secondPrincipalPayment + secondLoanAmount * secondAnnualRate;
        double secondTotalPayment = (secondMonthPay + (secondPrincipalPayment + secondPrincipalPayment * secondAnnualRate)) / 2 * periodCount;

        DecimalFormat df = new DecimalFormat("#0.00");
        monthPayText.setText(df.format(monthPay + secondMonthPay));
        interestPayText.setText(df.format((totalPayment - loanAmount + secondTotalPayment - secondLoanAmount) / 10000));
        totalRentalText.setText(df.format((totalPayment + secondTotalPayment) / 10000));
        monthDifferenceText.setText(df.format(principalPayment * annualRate + secondPrincipalPayment * secondAnnualRate));

        List<UserRecord> list = new ArrayList<>();

        // The countdown starts from the combined total, so each row's remaining covers both loans.
        totalPayment += secondTotalPayment;
        for (int i = 1; i <= periodCount; i++) {
            UserRecord record = new UserRecord();
            record.period = String.valueOf(i);
            double payment = principalPayment + (loanAmount - (i - 1) * principalPayment) * annualRate +
                    secondPrincipalPayment + (secondLoanAmount - (i - 1) * secondPrincipalPayment) * secondAnnualRate;
            record.payment = df.format(payment);
            totalPayment -= payment;
            record.remaining = df.format(totalPayment);
            list.add(record);
        }

        // 用于微调
        list.get(list.size() - 1).remaining = "0.00";

        BillAdapter adapter = new BillAdapter(getContext(), list);
        billContentList.setAdapter(adapter);

    }

    /**
     * Modes 0 and 1 pick the first or second loan's values and mode 2 combines them. Any other
     * value leaves the texts and list as the layout left them, though the header still becomes
     * clickable. The views must already be bound, which is why this runs at the end of
     * onCreateView.
     */
    private void refreshResults() {
        switch (calcMode) {
            case 0:
                showEqualPrincipal(loanAmount, annualRate);
                break;
            case 1:
                showEqualPrincipal(secondLoanAmount, secondAnnualRate);
                break;
            case 2:
                showCombinedEqualPrincipal(loanAmount, annualRate, secondLoanAmount, secondAnnualRate);
                break;
        }

        billDetailLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme position 0 selects layout one and any other value selects layout two; both layouts
        // need every view id looked up below.
        int layoutStyle = new AppSettings(getActivity()).getThemePos();
        if (layoutStyle == 0) {
            rootView = inflater.inflate(R.layout.fragment_interest_one, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_interest_two, container, false);
        }
        monthPayText = (TextView) rootView.findViewById(R.id.month_pay);
        interestPayText = (TextView) rootView.findViewById(R.id.interest_pay);
        totalRentalText = (TextView) rootView.findViewById(R.id.total_rental);
        monthDifferenceText = (TextView) rootView.findViewById(R.id.month_difference);
        guideMarkImage = (ImageView) rootView.findViewById(R.id.guide_mark);
        billDetailLayout = (FrameLayout) rootView.findViewById(R.id.bill_detail);
        billTitleLayout = (LinearLayout) rootView.findViewById(R.id.bill_title);
        billContentList = (RecyclerView) rootView.findViewById(R.id.bill_content);
        billContentList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The selected state lets a TextView with marquee ellipsizing scroll, so long figures can
        // run across their fields.
        monthPayText.setSelected(true);
        interestPayText.setSelected(true);
        totalRentalText.setSelected(true);

        refreshResults();

        return rootView;
    }

    /**
     * Loan amounts come in units of 10000 and rates in percent, so 12 and 4.9 are stored as 120000
     * and 0.049. The arguments keep them as given.
     */
    public InterestFragment configure(int calcMode, int periodCount, double loanAmount, double annualRate, double secondLoanAmount, double secondAnnualRate) {
        // Only the fields are scaled, while the arguments keep the raw input, so onCreate can
        // rerun configure without scaling twice: 12 stays 12 in the Bundle and becomes 120000
        // again. configure has to run before the fragment is created, because onCreate reads these
        // arguments with no null check.
        this.calcMode = calcMode;
        this.periodCount = periodCount;
        this.loanAmount = loanAmount * 10000;
        this.annualRate = annualRate / 100;
        this.secondLoanAmount = secondLoanAmount * 10000;
        this.secondAnnualRate = secondAnnualRate / 100;
        // Kept in the arguments too, so a fragment the system rebuilds after rotation or process
        // restore gets them back in onCreate.
        Bundle arguments = new Bundle();
        // calcMode and periodCount travel as doubles in this one array and are cast back to int in
        // onCreate.
        arguments.putDoubleArray("loan", new double[]{calcMode, periodCount, loanAmount, annualRate, secondLoanAmount, secondAnnualRate});
        setArguments(arguments);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double[] loan = getArguments().getDoubleArray("loan");
        configure((int) loan[0], (int) loan[1], loan[2], loan[3], loan[4], loan[5]);
    }

    @Override
    public void onClick(View v) {
        // Hides or shows the header and the list together. INVISIBLE keeps their space reserved,
        // and the guide mark turns to -90 degrees while they are hidden and to 90 while they are
        // shown.
        if (v.getId() == R.id.bill_detail) {
            if (billTitleLayout.getVisibility() == View.VISIBLE) {
                billTitleLayout.setVisibility(View.INVISIBLE);
                billContentList.setVisibility(View.INVISIBLE);
                guideMarkImage.setRotation(-90f);
            } else {
                billTitleLayout.setVisibility(View.VISIBLE);
                billContentList.setVisibility(View.VISIBLE);
                guideMarkImage.setRotation(90f);
            }
        }
    }
}
