/*
 * Checks the insurance and must-spend screens against the MustSpendPrefs store they both write to.
 * Choosers open AlertDialog lists, and each pick writes the item's number to the store and its
 * label to the view. Check boxes and the insurance input are stored as well. Relaunching the
 * activity shows the values are read back. Amounts and totals stay blank until a reference total
 * is stored; once it is, the sums are traced step by step. freshInstall rebinds the singleton
 * around each test, and insurance(), pick() and text() are the shared helpers.
 */
package com.taltedex.calculation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calculation.R;
import com.taltedex.calculation.g.MustSpendPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CarCostsActivityTest {

    private MustSpendPrefs store;

    /**
     * The store is fetched again from the current application, so assertions read the same
     * preferences the activities write.
     */
    @Before
    @After
    public void freshInstall() throws Exception {
        // The singleton keeps the preferences of the application it first met: drop it.
        Field instance = MustSpendPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = MustSpendPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    private BusinessInsuranceActivity insurance() {
        // Every insurance launch passes the same car price, 100000, as a string extra. Rate-based
        // amounts below are derived from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessInsuranceActivity.class)
                .putExtra("carPrice", "100000");
        return Robolectric.buildActivity(BusinessInsuranceActivity.class, intent).setup().get();
    }

    /**
     * clickOnItem picks by zero-based position. The idle runs any work posted by the click, so the
     * label and store are updated before the caller asserts.
     */
    private static void pick(Activity activity, int chooser, int item) {
        activity.findViewById(chooser).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void insuranceChoosersPickTheirItemsAndKeepThem() {
        BusinessInsuranceActivity activity = insurance();
        pick(activity, R.id.result_2_choose, 1);
        pick(activity, R.id.result_5_choose, 1);
        pick(activity, R.id.result_10_choose, 2);
        assertEquals("10万 进口玻璃 1万", text(activity, R.id.result_2_choose) + " "
                + text(activity, R.id.result_5_choose) + " " + text(activity, R.id.result_10_choose));
        // The store keeps each chosen item's number, not its label. Item 1 of result_5 is a rate,
        // 0.0031, rather than an amount.
        assertEquals("1026.0 0.0031 760.0", store.getString("result_2", "") + " "
                + store.getString("result_5", "") + " " + store.getString("result_10", ""));
        // No reference amount is stored yet, so the amounts stay blank.
        assertEquals("", text(activity, R.id.result_2) + text(activity, R.id.result_8) + text(activity, R.id.result_1));
        // A new instance shows the labels restored from the stored choices.
        activity = insurance();
        assertEquals("10万 进口玻璃 1万", text(activity, R.id.result_2_choose) + " "
                + text(activity, R.id.result_5_choose) + " " + text(activity, R.id.result_10_choose));
    }

    @Test
    public void insuranceCheckBoxesAndInputKeepTheirState() {
        BusinessInsuranceActivity activity = insurance();
        activity.findViewById(R.id.result_3_check).performClick();
        activity.findViewById(R.id.result_9_check).performClick();
        ((EditText) activity.findViewById(R.id.result_9_input)).setText("80");
        // Passing true as the default means false can only come from a value the click stored.
        assertFalse(store.getBoolean("result_3_check", true));
        assertFalse(store.getBoolean("result_9_check", true));
        // The typed input is stored formatted to two decimals.
        assertEquals("80.00", store.getString("result_9", ""));
        assertEquals("", text(activity, R.id.result_1));
        activity = insurance();
        // result_4 was never clicked, so it shows the checked state it starts with.
        assertFalse(activity.oneBinding.result3Check.isChecked());
        assertTrue(activity.oneBinding.result4Check.isChecked());
    }

    @Test
    public void deletingTheLeadingDigitOfTheInsuranceInputLeavesOneZero() {
        EditText input = insurance().findViewById(R.id.result_9_input);
        input.setText("100");
        shadowOf(Looper.getMainLooper()).idle();
        input.setSelection(1);
        // Removing the leading 1 of "100" would leave "00". The activity's handling cuts this to a
        // single zero and puts the cursor at its start.
        input.getText().delete(0, 1);
        assertEquals("0", input.getText().toString());
        assertEquals(0, input.getSelectionStart());
    }

    @Test
    public void storedAmountsAddUpByTheChoicesAndBoxes() {
        // Storing result_1 makes the amounts show. The total sums the checked rows: after picking
        // item 1 for result_2, it is 1026 + 2000 + 500 + 190 + 300 + 605.20 + 205.20 + 50 + 400 =
        // 5276.40. The 50 is result_9's amount, since clearing its input later lowers the total by
        // exactly that. The stored 542 and 142 for rows 7 and 8 are replaced once result_2
        // changes.
        String[][] stored = {{"result_1", "1.00"}, {"result_3", "2000.00"}, {"result_4", "500.00"},
                {"result_6", "300.00"}, {"result_7", "542.00"}, {"result_8", "142.00"}, {"result_10", "400.0"}};
        for (String[] value : stored) {
            store.setString(value[0], value[1]);
        }
        BusinessInsuranceActivity activity = insurance();
        assertEquals("190.00", text(activity, R.id.result_5));
        pick(activity, R.id.result_2_choose, 1);
        // result7 = (2000 + 1026) × 0.2, result8 = 1026 × 0.2
        assertEquals("605.20 205.20", text(activity, R.id.result_7) + " " + text(activity, R.id.result_8));
        assertEquals("5276.40", text(activity, R.id.result_1));
        pick(activity, R.id.result_5_choose, 1);
        // result_5 is rate times car price: 0.0031 × 100000 = 310. That raises the total by 310 −
        // 190 = 120.
        assertEquals("310.00 5396.40", text(activity, R.id.result_5) + " " + text(activity, R.id.result_1));
        pick(activity, R.id.result_10_choose, 2);
        // Item 2 of result_10 is 760 instead of the stored 400, so the total rises by 360.
        assertEquals("5756.40", text(activity, R.id.result_1));
        activity.findViewById(R.id.result_3_check).performClick();
        // Unchecking result_3 removes its 2000 and its 20% share of result_7: 5756.40 − 2000 − 400
        // = 3356.40.
        assertEquals("205.20 3356.40", text(activity, R.id.result_7) + " " + text(activity, R.id.result_1));
        ((EditText) activity.findViewById(R.id.result_9_input)).setText("");
        assertEquals("3306.40", text(activity, R.id.result_1));
        activity.findViewById(R.id.result_4_check).performClick();
        // Unchecking result_4 drops its 500.
        assertEquals("2806.40", text(activity, R.id.result_1));
        activity = insurance();
        // The unchecked result_3 is kept, so on relaunch result_7 is computed from 1026 alone and
        // equals result_8.
        assertEquals("205.20 205.20", text(activity, R.id.result_7) + " " + text(activity, R.id.result_8));
    }

    @Test
    public void mustSpendChoosersPickTheirItemsAndKeepThem() {
        SubsistenceExpenseActivity activity = Robolectric.buildActivity(SubsistenceExpenseActivity.class).setup().get();
        // Before any pick, both choosers show their first items.
        assertEquals("1.0-1.6L " + activity.getString(R.string.dialog_x_1),
                text(activity, R.id.result_4_choose) + " " + text(activity, R.id.result_5_choose));
        pick(activity, R.id.result_4_choose, 2);
        pick(activity, R.id.result_5_choose, 1);
        assertEquals("1.6-2.0L " + activity.getString(R.string.dialog_x_2),
                text(activity, R.id.result_4_choose) + " " + text(activity, R.id.result_5_choose));
        assertEquals("480.0 1100.0", store.getString("price3", "") + " " + store.getString("price4", ""));
        // With no totalPrice stored, the picks are saved but no amount is shown.
        assertEquals("", text(activity, R.id.result_4) + text(activity, R.id.result_5) + text(activity, R.id.result_1));
    }

    @Test
    public void storedMustSpendTotalFollowsTheChoices() {
        store.setString("totalPrice", "1.00");
        store.setString("price1", "1000.0");
        SubsistenceExpenseActivity activity = Robolectric.buildActivity(SubsistenceExpenseActivity.class).setup().get();
        pick(activity, R.id.result_4_choose, 6);
        // Here the total includes the stored price1 of 1000, and result_4 item 6 counts as 5280.
        assertEquals("5280.0 7730.00", text(activity, R.id.result_4) + " " + text(activity, R.id.result_1));
        pick(activity, R.id.result_5_choose, 1);
        // Item 1 of result_5 adds 150 over the item shown before any pick.
        assertEquals("7880.00", text(activity, R.id.result_1));
        // A total stored without the first price counts that price as 0.
        store.setString("price1", null);
        activity = Robolectric.buildActivity(SubsistenceExpenseActivity.class).setup().get();
        pick(activity, R.id.result_5_choose, 0);
        // The relaunch keeps result_4 on item 6, and result_5 goes back to item 0. The total is
        // therefore 7730.00 less the 1000 that price1 no longer adds.
        assertEquals("0.0 6730.00", text(activity, R.id.result_2) + " " + text(activity, R.id.result_1));
    }

    @Test
    public void backClosesEachScreen() {
        Activity activity = insurance();
        // On both screens the view with this id closes the activity.
        activity.findViewById(R.id.individual_tax).performClick();
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(SubsistenceExpenseActivity.class).setup().get();
        activity.findViewById(R.id.individual_tax).performClick();
        assertTrue(activity.isFinishing());
    }
}
