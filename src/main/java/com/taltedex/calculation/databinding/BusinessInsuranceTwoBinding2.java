package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/** Binding of activity_business_insurance_two, which has the views of layout one. */
public class BusinessInsuranceTwoBinding2 extends BusinessInsuranceOneBinding2 {

    public BusinessInsuranceTwoBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
