/*
 * Holds the income-tax layout's views, found once by id, and mirrors a TextPair into the two
 * inputs. setData writes the pair at once and also registers a callback, so later changes to the
 * pair are written again. setClickListener sends the three button ids to one listener through
 * Bindings.clicks.
 */
package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calculation.R;

import app.model.TextPair;

/** Binding of activity_individual_income_tax_one: the two inputs show data's first and second. */
public class IndividualIncomeTaxOneBinding extends ViewDataBinding {

    /**
     * Each field is set once in the constructor from findViewById, and is null if the inflated
     * layout has no view with that id.
     */
    public final EditText firstInput;
    public final EditText secondInput;
    public final TextView firstResult;
    public final TextView secondResult;
    public final View rootLayout;

    public IndividualIncomeTaxOneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        firstInput = root.findViewById(R.id.first_input);
        secondInput = root.findViewById(R.id.second_input);
        firstResult = root.findViewById(R.id.first_result);
        secondResult = root.findViewById(R.id.second_result);
        rootLayout = root.findViewById(R.id.root_layout);
    }

    /**
     * The callback ignores which property changed and rewrites both inputs. The direct showData
     * call fills the inputs before any change is reported. data must not be null, because a
     * callback is added to it.
     */
    public void setData(final TextPair data) {
        data.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                showData(data);
            }
        });
        showData(data);
    }

    /**
     * setText on an EditText replaces whatever is in the field, so a property change overwrites
     * what the user has typed. Only the two inputs are written here.
     */
    private void showData(TextPair data) {
        firstInput.setText(data.getFirst());
        secondInput.setText(data.getSecond());
    }

    public void setClickListener(View.OnClickListener clickListener) {
        Bindings.clicks(getRoot(), clickListener, R.id.individual_tax, R.id.individual_calculator,
                R.id.individual_reset);
    }
}
