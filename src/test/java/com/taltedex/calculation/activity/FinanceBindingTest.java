/*
 * Checks the data binding of two finance screens: HouseLoanActivity's term field follows
 * viewModel.value and its back view finishes the activity, while TaxExchangeActivity's views each
 * follow only their own exchangeData property and are also written by the on-screen keypad.
 */
package com.taltedex.calculation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.taltedex.calculation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinanceBindingTest {

    @Test
    public void houseLoanTermFollowsTheModelAndBackClickReachesTheActivity() {
        HouseLoanActivity activity = Robolectric.buildActivity(HouseLoanActivity.class).setup().get();
        TextView term = activity.findViewById(R.id.mortgage_number);
        assertEquals("", term.getText().toString());
        // Setting the observable pushes the text into the bound view without any click.
        activity.viewModel.value.set("20年(240期)");
        assertEquals("20年(240期)", term.getText().toString());
        activity.findViewById(R.id.individual_tax).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exchangeViewsFollowOnlyTheirOwnPropertyAndAnEmptyValueClearsThem() {
        TaxExchangeActivity activity = Robolectric.buildActivity(TaxExchangeActivity.class).setup().get();
        TextView value1 = activity.findViewById(R.id.value_1);
        TextView name1 = activity.findViewById(R.id.name_text_1);
        assertEquals("人民币", name1.getText().toString());
        assertEquals("CNY", ((TextView) activity.findViewById(R.id.name_1)).getText().toString());
        // The keypad writes "5" into the view directly, while the model's value1 stays "".
        activity.findViewById(R.id.num_5).performClick();
        assertEquals("5", value1.getText().toString());
        // Changing the name property updates only its own view, so value_1 keeps what the keypad
        // wrote.
        activity.exchangeData.setName1("日元");
        assertEquals("日元", name1.getText().toString());
        assertEquals("5", value1.getText().toString());
        // The model's value1 is still "", yet setting it again clears what the keypad wrote.
        activity.findViewById(R.id.num_c).performClick();
        assertEquals("", value1.getText().toString());
    }
}
