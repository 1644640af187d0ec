package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/** Binding of activity_subsistence_expense_two, which has the views of layout one. */
public class SubsistenceExpenseTwoBinding extends SubsistenceExpenseOneBinding {

    public SubsistenceExpenseTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
