/*
 * Shows a loan schedule where every month pays the same amount, principal and interest together,
 * found with the annuity formula on the monthly rate. configure scales the raw input into fields
 * and keeps the raw values as arguments, and onCreate reruns configure from them. onCreateView
 * binds the layout for the current theme and calls refreshResults, which chooses one loan or both
 * by calcMode and fills the totals and the bill list. The layout has no monthly-difference field,
 * since the payment stays level, and a tap on the bill header shows or hides the list.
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

public class PrincipalFragment extends Fragment implements View.OnClickListener {

    protected TextView monthPayText;
    protected TextView interestPayText;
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
     * Example: 120000 at 0.06 over 12 periods gives k = 1.005, mk of about 1.0617 and a payment of
     * about 10328. That makes the total about 123936, so interest shows 0.39 and the total 12.39,
     * both in units of 10000.
     */
    private void showEqualPayment(double loanAmount, double annualRate) {

        // 等额本息

        //每月月供额=[贷款本金×月利率×（1＋月利率）^还款月数］÷［（1＋月利率）^还款月数-1］

        double k = 1 + annualRate / 12;
        // With periodCount 0, mk is 1 and the formula divides by zero, giving infinity or NaN. An
        // interest-free loan (annualRate 0) pays the loan over the months in equal parts.
        double mk = Math.pow(k, periodCount); // k的periodCount次方
        double monthlyPayment = annualRate == 0 ? loanAmount / periodCount : loanAmount * (annualRate / 12) * mk / (mk - 1);
        // With a level payment, the total is simply the payment times the number of periods.
        double totalPayment = monthlyPayment * periodCount;

        DecimalFormat df = new DecimalFormat("#0.00");
        String monthPay = df.format(monthlyPayment);
        monthPayText.setText(monthPay);
        interestPayText.setText(df.format((totalPayment - loanAmount) / 10000));
        totalRentalText.setText(df.format(totalPayment / 10000));

        List<UserRecord> list = new ArrayList<>();

        // Every row shows the same rounded payment string, while remaining subtracts the unrounded
        // payment i times and reaches about zero at the last period; no row is adjusted
        // afterwards.
        for (int i = 1; i <= periodCount; i++) {
            UserRecord record = new UserRecord();
            record.period = String.valueOf(i);
            record.payment = monthPay;
            record.remaining = df.format(totalPayment - monthlyPayment * i);
            list.add(record);
        }

        BillAdapter adapter = new BillAdapter(getContext(), list);
        billContentList.setAdapter(adapter);

    }

    /**
     * Applies the annuity formula to each loan separately, each with its own rate and its own
     * zero-rate fallback over the shared periodCount, then adds the two results for the texts and
     * rows.
     */
    private void showCombinedEqualPayment(double loanAmount, double annualRate, double secondLoanAmount, double secondAnnualRate) {
        double k = 1 + annualRate / 12;
        double mk = Math.pow(k, periodCount); // k的periodCount次方
        double monthlyPayment = annualRate == 0 ? loanAmount / periodCount : loanAmount * (annualRate / 12) * mk / (mk - 1);
        double totalPayment = monthlyPayment * periodCount;

        double secondK = 1 + secondAnnualRate / 12;
        double secondMk = Math.pow(secondK, periodCount); // secondK的periodCount次方
        double secondMonthlyPayment = secondAnnualRate == 0 ? secondLoanAmount / periodCount : secondLoanAmount * (secondAnnualRate / 12) * secondMk / (secondMk - 1);
        double secondTotalPayment = secondMonthlyPayment * periodCount;

        DecimalFormat df = new DecimalFormat("#0.00");
        String combinedMonthPay = df.format((monthlyPayment + secondMonthlyPayment));
        monthPayText.setText(combinedMonthPay);
        interestPayText.setText(df.format(((totalPayment - loanAmount) + (secondTotalPayment - secondLoanAmount)) / 10000));
        totalRentalText.setText(df.format((totalPayment + secondTotalPayment) / 10000));

        List<UserRecord> list = new ArrayList<>();

        // The combined payment and total drive the countdown, so each row's remaining covers both
        // loans.
        double monthAmount = monthlyPayment + secondMonthlyPayment;
        double amount = totalPayment + secondTotalPayment;

        for (int i = 1; i <= periodCount; i++) {
            UserRecord record = new UserRecord();
            record.period = String.valueOf(i);
            record.payment = combinedMonthPay;
            record.remaining = df.format(amount - i * monthAmount);
            list.add(record);
        }

        BillAdapter adapter = new BillAdapter(getContext(), list);
        billContentList.setAdapter(adapter);

    }

    /**
     * Modes 0 and 1 pick the first or second loan and mode 2 combines them; any other value fills
     * nothing but still makes the header clickable. This runs only after onCreateView has bound
     * the views.
     */
    private void refreshResults() {
        switch (calcMode) {
            case 0:
                showEqualPayment(loanAmount, annualRate);
                break;
            case 1:
                showEqualPayment(secondLoanAmount, secondAnnualRate);
                break;
            case 2:
                showCombinedEqualPayment(loanAmount, annualRate, secondLoanAmount, secondAnnualRate);
                break;
        }

        billDetailLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme position 0 selects layout one and any other value selects layout two; both need
        // the ids looked up below.
        int layoutStyle = new AppSettings(getActivity()).getThemePos();
        if (layoutStyle == 0) {
            rootView = inflater.inflate(R.layout.fragment_principal_one, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_principal_two, container, false);
        }
        monthPayText = (TextView) rootView.findViewById(R.id.month_pay);
        interestPayText = (TextView) rootView.findViewById(R.id.interest_pay);
        totalRentalText = (TextView) rootView.findViewById(R.id.total_rental);
        guideMarkImage = (ImageView) rootView.findViewById(R.id.guide_mark);
        billDetailLayout = (FrameLayout) rootView.findViewById(R.id.bill_detail);
        billTitleLayout = (LinearLayout) rootView.findViewById(R.id.bill_title);
        billContentList = (RecyclerView) rootView.findViewById(R.id.bill_content);
        billContentList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The selected state lets marquee-ellipsized text scroll when the figures are too long for
        // their fields.
        interestPayText.setSelected(true);
        totalRentalText.setSelected(true);

        refreshResults();

        return rootView;
    }

    /**
     * Loan amounts come in units of 10000 and rates in percent; the arguments keep them as given.
     */
    public PrincipalFragment configure(int calcMode, int periodCount, double loanAmount, double annualRate, double secondLoanAmount, double secondAnnualRate) {
        // Only the fields are scaled, while the Bundle keeps the raw input, so the rerun from
        // onCreate gives the same fields again instead of scaling twice. configure has to be
        // called before the fragment is created, because onCreate reads the arguments unchecked.
        this.calcMode = calcMode;
        this.periodCount = periodCount;
        this.loanAmount = loanAmount * 10000;
        this.annualRate = annualRate / 100;
        this.secondLoanAmount = secondLoanAmount * 10000;
        this.secondAnnualRate = secondAnnualRate / 100;
        // Kept in the arguments too, so a fragment the system rebuilds after rotation or process
        // restore gets them back in onCreate.
        Bundle arguments = new Bundle();
        // calcMode and periodCount are stored as doubles in this array and cast back to int in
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
        // The header and the list switch together between VISIBLE and INVISIBLE, and the guide
        // mark rotates to -90 degrees when they are hidden and to 90 when they are shown.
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
