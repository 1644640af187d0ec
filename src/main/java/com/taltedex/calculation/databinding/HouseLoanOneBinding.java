/*
 * Exposes the views of activity_house_loan_one: the loan and tax inputs of the business and fund
 * parts, their layouts and dividers, and the three radio buttons of loan_type_group. Only
 * mortgage_number is bound to the model, through ObservableHolder.value, and setClickListener
 * routes the clicks of five views to one listener. As with the other bindings, setViewModel adds a
 * callback on each call and never removes it, so it should run once, and text flows only from
 * value to the view.
 */
package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltedex.calculation.R;

import app.model.ObservableHolder;

/** Binding of activity_house_loan_one: mortgage_number shows the chosen term (viewModel.value). */
public class HouseLoanOneBinding extends ViewDataBinding {

    public final EditText businessLoan;
    public final EditText fundLoan;
    public final EditText businessTax;
    public final EditText fundTax;
    public final RadioGroup loanTypeGroup;
    public final RadioButton businessRadio;
    public final RadioButton fundRadio;
    public final RadioButton combinationRadio;
    public final View businessLoanLayout;
    public final View loanDivider;
    public final View fundLoanLayout;
    public final View businessTaxLayout;
    public final View taxDivider;
    public final View fundTaxLayout;
    public final View rootLayout;

    public HouseLoanOneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        businessLoan = root.findViewById(R.id.business_loan);
        fundLoan = root.findViewById(R.id.fund_loan);
        businessTax = root.findViewById(R.id.business_tax);
        fundTax = root.findViewById(R.id.fund_tax);
        loanTypeGroup = root.findViewById(R.id.loan_type_group);
        businessRadio = root.findViewById(R.id.business);
        fundRadio = root.findViewById(R.id.fund);
        combinationRadio = root.findViewById(R.id.combination);
        businessLoanLayout = root.findViewById(R.id.business_loan_layout);
        loanDivider = root.findViewById(R.id.loan_divider);
        fundLoanLayout = root.findViewById(R.id.fund_loan_layout);
        businessTaxLayout = root.findViewById(R.id.business_tax_layout);
        taxDivider = root.findViewById(R.id.tax_divider);
        fundTaxLayout = root.findViewById(R.id.fund_tax_layout);
        rootLayout = root.findViewById(R.id.root_layout);
    }

    public void setViewModel(ObservableHolder viewModel) {
        // A null value makes setText show empty text.
        Bindings.text(getRoot().findViewById(R.id.mortgage_number), viewModel.value);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        // mortgage_number is both bound to value and clickable. Each listed id must exist in the
        // layout, or Bindings.clicks throws a NullPointerException.
        Bindings.clicks(getRoot(), clickListener, R.id.individual_tax, R.id.mortgage_number,
                R.id.house_loan_calculator, R.id.business_choose, R.id.fund_choose);
    }
}
