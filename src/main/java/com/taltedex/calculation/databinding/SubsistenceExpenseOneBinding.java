/*
 * Fills the expense layout from a CompactForm and sends three clickable ids to one listener. It
 * keeps no view fields: on each call, setData looks up every view under the root and hands it,
 * with its form field, to Bindings.text. Each call to setData repeats all seven lookups.
 */
package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.taltedex.calculation.R;

import app.model.CompactForm;

/**
 * Binding of activity_subsistence_expense_one. The total is result_1, price1 to price4 are
 * result_2 to result_5, and the two choosers show the chosen labels.
 */
public class SubsistenceExpenseOneBinding extends ViewDataBinding {

    public SubsistenceExpenseOneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    public void setListener(View.OnClickListener listener) {
        // result_4_choose and result_5_choose are also text targets in setData, so the choosers
        // both show the chosen label and take clicks.
        Bindings.clicks(getRoot(), listener, R.id.individual_tax, R.id.result_4_choose, R.id.result_5_choose);
    }

    /**
     * data must not be null, because its fields are read directly. Each view gets exactly one
     * field, so a field added to the form needs its own line here.
     */
    public void setData(CompactForm data) {
        View root = getRoot();
        Bindings.text(root.findViewById(R.id.result_1), data.totalPrice);
        Bindings.text(root.findViewById(R.id.result_2), data.price1);
        Bindings.text(root.findViewById(R.id.result_3), data.price2);
        Bindings.text(root.findViewById(R.id.result_4), data.price3);
        Bindings.text(root.findViewById(R.id.result_4_choose), data.price3Choose);
        Bindings.text(root.findViewById(R.id.result_5), data.price4);
        Bindings.text(root.findViewById(R.id.result_5_choose), data.price4Choose);
    }
}
