package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/** Binding of activity_individual_income_tax_two, which has the views of layout one. */
public class IndividualIncomeTaxTwoBinding extends IndividualIncomeTaxOneBinding {

    public IndividualIncomeTaxTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
