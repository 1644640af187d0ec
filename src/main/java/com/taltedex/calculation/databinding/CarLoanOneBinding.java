package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of activity_car_loan_one, a layout that the mapper names and no activity inflates. */
public class CarLoanOneBinding extends ViewDataBinding {

    public CarLoanOneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
