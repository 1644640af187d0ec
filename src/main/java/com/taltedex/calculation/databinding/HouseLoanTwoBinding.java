package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/** Binding of activity_house_loan_two, which has the views of layout one. */
public class HouseLoanTwoBinding extends HouseLoanOneBinding {

    public HouseLoanTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
