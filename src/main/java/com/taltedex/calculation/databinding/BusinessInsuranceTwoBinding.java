package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/** Binding of activity_business_insurance_two, which has the views of layout one. */
public class BusinessInsuranceTwoBinding extends BusinessInsuranceOneBinding {

    public BusinessInsuranceTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
