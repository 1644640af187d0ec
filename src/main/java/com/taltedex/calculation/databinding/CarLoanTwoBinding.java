package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of activity_car_loan_two, a layout that the mapper names and no activity inflates. */
public class CarLoanTwoBinding extends ViewDataBinding {

    public CarLoanTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
