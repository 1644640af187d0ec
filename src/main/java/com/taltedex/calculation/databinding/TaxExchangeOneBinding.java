/*
 * Binds the exchange-rate screen. The constructor finds three rows, each with a cursor, a value, a
 * name and a code view. setClickListener sends the edit, code, keypad and tax ids to one listener.
 * setExchangeData mirrors an ExchangeRateData: each reported change is posted to the main thread
 * through Bindings.onMainThread. show then rewrites only the view tied to that property id, and
 * BR._all rewrites all nine text views.
 */
package com.taltedex.calculation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calculation.BR;
import com.taltedex.calculation.R;

import app.model.ExchangeRateData;

/**
 * Binding of activity_tax_exchange_one: name_N shows currency N's code, nameTextN its name and
 * valueN its value; each view follows only its own property.
 */
public class TaxExchangeOneBinding extends ViewDataBinding {

    public final ImageView cursor1;
    public final ImageView cursor2;
    public final ImageView cursor3;
    public final TextView value1;
    public final TextView value2;
    public final TextView value3;
    public final TextView nameText1;
    public final TextView nameText2;
    public final TextView nameText3;
    /**
     * The code views are private: their text comes only from show, and their clicks arrive through
     * the R.id.name_N ids in setClickListener.
     */
    private final TextView code1;
    private final TextView code2;
    private final TextView code3;

    public TaxExchangeOneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        cursor1 = root.findViewById(R.id.cursor_1);
        cursor2 = root.findViewById(R.id.cursor_2);
        cursor3 = root.findViewById(R.id.cursor_3);
        value1 = root.findViewById(R.id.value_1);
        value2 = root.findViewById(R.id.value_2);
        value3 = root.findViewById(R.id.value_3);
        nameText1 = root.findViewById(R.id.name_text_1);
        nameText2 = root.findViewById(R.id.name_text_2);
        nameText3 = root.findViewById(R.id.name_text_3);
        code1 = root.findViewById(R.id.name_1);
        code2 = root.findViewById(R.id.name_2);
        code3 = root.findViewById(R.id.name_3);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        // name_1 to name_3 are the code views, so tapping a currency code reaches the same
        // listener as the edit and num_ keys. The listener must tell these apart by view id.
        Bindings.clicks(getRoot(), clickListener, R.id.edit_1, R.id.edit_2, R.id.edit_3,
                R.id.name_1, R.id.name_2, R.id.name_3, R.id.individual_tax, R.id.num_0, R.id.num_00,
                R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7,
                R.id.num_8, R.id.num_9, R.id.num_dot, R.id.num_c, R.id.num_del);
    }

    public void setExchangeData(final ExchangeRateData exchangeData) {
        // The callback is registered before the full refresh at the end, so a change made between
        // the two is still covered: the refresh reads the current values anyway.
        exchangeData.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, final int propertyId) {
                // Changes can be reported on any thread, and views may only be touched on the main
                // one, so each update is posted there. propertyId is final so the Runnable can
                // capture it.
                Bindings.onMainThread(getRoot(), new Runnable() {
                    @Override
                    public void run() {
                        show(exchangeData, propertyId);
                    }
                });
            }
        });
        // BR._all makes show write all nine views, so the screen is filled before the first change
        // arrives.
        show(exchangeData, BR._all);
    }

    /**
     * Each line checks id on its own. For example, a change reported with BR.value2 passes only
     * the value2 test and rewrites only value2. BR._all passes every test. An id that matches none
     * of the nine leaves the screen unchanged.
     */
    private void show(ExchangeRateData data, int id) {
        if (id == BR._all || id == BR.code1) code1.setText(data.getCode1());
        if (id == BR._all || id == BR.code2) code2.setText(data.getCode2());
        if (id == BR._all || id == BR.code3) code3.setText(data.getCode3());
        if (id == BR._all || id == BR.name1) nameText1.setText(data.getName1());
        if (id == BR._all || id == BR.name2) nameText2.setText(data.getName2());
        if (id == BR._all || id == BR.name3) nameText3.setText(data.getName3());
        if (id == BR._all || id == BR.value1) value1.setText(data.getValue1());
        if (id == BR._all || id == BR.value2) value2.setText(data.getValue2());
        if (id == BR._all || id == BR.value3) value3.setText(data.getValue3());
    }
}
