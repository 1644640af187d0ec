/*
 * Connects a PrimaryForm to the views of activity_business_insurance_one, and through
 * BusinessInsuranceTwoBinding to layout two, whose ids must therefore match. The constructor
 * caches the check boxes and result9Input for the activity. setViewModel shows each field now and
 * adds a callback that rewrites the view on every later change, and setClickHandler sends the
 * clicks of four views to one listener. Each setViewModel call adds callbacks without removing
 * earlier ones, so it should run once per binding. Data flows one way: ticking a box changes no
 * field of the model.
 */
package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taltedex.calculation.R;

import app.model.PrimaryForm;

/**
 * Binding of activity_business_insurance_one. The amounts result_N show viewModel's resultN, the
 * choosers show the chosen labels and the check boxes their flags; result9Input is filled by the
 * activity itself.
 */
public class BusinessInsuranceOneBinding extends ViewDataBinding {

    public final CheckBox result3Check;
    public final CheckBox result4Check;
    public final CheckBox result6Check;
    public final CheckBox result7Check;
    public final CheckBox result8Check;
    public final CheckBox result9Check;
    public final EditText result9Input;

    public BusinessInsuranceOneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        result3Check = root.findViewById(R.id.result_3_check);
        result4Check = root.findViewById(R.id.result_4_check);
        result6Check = root.findViewById(R.id.result_6_check);
        result7Check = root.findViewById(R.id.result_7_check);
        result8Check = root.findViewById(R.id.result_8_check);
        result9Check = root.findViewById(R.id.result_9_check);
        result9Input = root.findViewById(R.id.result_9_input);
    }

    /**
     * The callbacks call setText or setChecked on whichever thread changes the field, so the
     * fields must change on the main thread.
     */
    public void setViewModel(PrimaryForm viewModel) {
        View root = getRoot();
        // A missing id makes findViewById return null, which leads to a NullPointerException
        // inside Bindings.text.
        Bindings.text(root.findViewById(R.id.result_1), viewModel.result1);
        Bindings.text(root.findViewById(R.id.result_2), viewModel.result2);
        Bindings.text(root.findViewById(R.id.result_2_choose), viewModel.result2Info);
        Bindings.text(root.findViewById(R.id.result_3), viewModel.result3);
        Bindings.checked(result3Check, viewModel.result3Checked);
        Bindings.text(root.findViewById(R.id.result_4), viewModel.result4);
        Bindings.checked(result4Check, viewModel.result4Checked);
        Bindings.text(root.findViewById(R.id.result_5), viewModel.result5);
        Bindings.text(root.findViewById(R.id.result_5_choose), viewModel.result5Info);
        Bindings.text(root.findViewById(R.id.result_6), viewModel.result6);
        Bindings.checked(result6Check, viewModel.result6Checked);
        Bindings.text(root.findViewById(R.id.result_7), viewModel.result7);
        Bindings.checked(result7Check, viewModel.result7Checked);
        Bindings.text(root.findViewById(R.id.result_8), viewModel.result8);
        Bindings.checked(result8Check, viewModel.result8Checked);
        Bindings.checked(result9Check, viewModel.result9Checked);
        Bindings.text(root.findViewById(R.id.result_10), viewModel.result10);
        Bindings.text(root.findViewById(R.id.result_10_choose), viewModel.result10Info);
    }

    public void setClickHandler(View.OnClickListener clickHandler) {
        // Every listed id must exist in the layout, because Bindings.clicks sets the listener
        // without a null check.
        Bindings.clicks(getRoot(), clickHandler, R.id.individual_tax, R.id.result_2_choose,
                R.id.result_5_choose, R.id.result_10_choose);
    }
}
