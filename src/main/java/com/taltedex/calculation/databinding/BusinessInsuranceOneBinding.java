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

    /** PrimaryForm's fields A to S are result1, result2, result2Info, result3, result3Checked, … result10Info. */
    public void setViewModel(PrimaryForm viewModel) {
        View root = getRoot();
        Bindings.text(root.findViewById(R.id.result_1), viewModel.fieldA);
        Bindings.text(root.findViewById(R.id.result_2), viewModel.fieldB);
        Bindings.text(root.findViewById(R.id.result_2_choose), viewModel.fieldC);
        Bindings.text(root.findViewById(R.id.result_3), viewModel.fieldD);
        Bindings.checked(result3Check, viewModel.fieldE);
        Bindings.text(root.findViewById(R.id.result_4), viewModel.fieldF);
        Bindings.checked(result4Check, viewModel.fieldG);
        Bindings.text(root.findViewById(R.id.result_5), viewModel.fieldH);
        Bindings.text(root.findViewById(R.id.result_5_choose), viewModel.fieldI);
        Bindings.text(root.findViewById(R.id.result_6), viewModel.fieldJ);
        Bindings.checked(result6Check, viewModel.fieldK);
        Bindings.text(root.findViewById(R.id.result_7), viewModel.fieldL);
        Bindings.checked(result7Check, viewModel.fieldM);
        Bindings.text(root.findViewById(R.id.result_8), viewModel.fieldN);
        Bindings.checked(result8Check, viewModel.fieldO);
        Bindings.checked(result9Check, viewModel.fieldQ);
        Bindings.text(root.findViewById(R.id.result_10), viewModel.fieldR);
        Bindings.text(root.findViewById(R.id.result_10_choose), viewModel.fieldS);
    }

    public void setClickHandler(View.OnClickListener clickHandler) {
        Bindings.clicks(getRoot(), clickHandler, R.id.individual_tax, R.id.result_2_choose,
                R.id.result_5_choose, R.id.result_10_choose);
    }
}
