package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** Binding of activity_tax_exchange, a layout that the mapper names and no activity inflates. */
public class TaxExchangeBinding extends ViewDataBinding {

    public TaxExchangeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
