/*
 * Sets a LengthFilter of max on the EditText and writes the counter once from its current text, so
 * the counter is right before any edit. The constructor does not register the watcher, so the
 * counter follows later edits only after the caller adds it with addTextChangedListener.
 */
package app.adid;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Caps an EditText at max characters and shows "count/max" in the counter view, if one is given.
 */
public class LimitTextWatcher implements TextWatcher {

    private final int max;
    private final TextView counter;

    public LimitTextWatcher(Context context, EditText editText, int max, TextView counter) {
        this.max = max;
        this.counter = counter;
        // Replaces any filters the EditText already had.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        afterTextChanged(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (counter != null) {
            counter.setText(s.length() + "/" + max);
        }
    }
}
