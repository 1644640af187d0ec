package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/** Binding of activity_tax_exchange_two, which has the views of layout one. */
public class TaxExchangeTwoBinding extends TaxExchangeOneBinding {

    public TaxExchangeTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
