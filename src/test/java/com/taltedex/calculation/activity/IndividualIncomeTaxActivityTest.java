/*
 * Fills the salary and insurance fields of the income-tax screen, clicks calculate and reads the
 * tax and take-home results as one string joined by a space. The expected figures follow the
 * quick-deduction method. Taxable income is salary minus insurance minus 3,500, and it is taxed at
 * its band's rate less that band's deduction. Further tests cover the input checks and filters,
 * reset, and the background change that follows the keyboard.
 */
package com.taltedex.calculation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calculation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IndividualIncomeTaxActivityTest {

    private IndividualIncomeTaxActivity activity;
    private EditText salary;
    private EditText insurance;

    @Before
    public void start() {
        // A fresh activity is built before every test, so no result or input carries over.
        activity = Robolectric.buildActivity(IndividualIncomeTaxActivity.class).setup().get();
        salary = activity.findViewById(R.id.first_input);
        insurance = activity.findViewById(R.id.second_input);
    }

    private String calculate(String salaryText, String insuranceText) {
        salary.setText(salaryText);
        insurance.setText(insuranceText);
        activity.findViewById(R.id.individual_calculator).performClick();
        // When both results are empty, the string is a single space.
        return ((TextView) activity.findViewById(R.id.first_result)).getText() + " "
                + ((TextView) activity.findViewById(R.id.second_result)).getText();
    }

    @Test
    public void calculateShowsTaxAndTakeHomePay() {
        // 10000 − 1000 − 3500 = 5500, and 20 % − 555 gives 545; take-home is 10000 − 1000 − 545 =
        // 8455. A check_seven toast is shown even on success.
        assertEquals("545.00 8455.00", calculate("10000", "1000"));
        assertEquals(activity.getString(R.string.individual_check_seven), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taxBandsFollowTheQuickDeductionTable() {
        // income 1499 → 3 %; 4500 → 20 % − 555; 80000 → 45 % − 13505
        assertEquals("44.97 4954.03", calculate("4999", "0"));
        // 8000 − 3500 = 4500, and 900 − 555 gives 345; take-home is 7655.
        assertEquals("345.00 7655.00", calculate("8000", "0"));
        // 83500 − 3500 = 80000, and 36000 − 13505 gives 22495; take-home is 61005.
        assertEquals("22495.00 61005.00", calculate("83500", "0"));
    }

    @Test
    public void badInputTellsWhatIsWrongAndClearsTheResults() {
        calculate("10000", "1000");
        // An empty salary clears the earlier results to empty text and shows check_six.
        assertEquals(" ", calculate("", "1000"));
        assertEquals(activity.getString(R.string.individual_check_six), ShadowToast.getTextOfLatestToast());
        calculate("10000", "");
        assertEquals(activity.getString(R.string.individual_check_five), ShadowToast.getTextOfLatestToast());
        // 4500 − 1000 − 3500 leaves no taxable income, so the input is refused.
        calculate("4500", "1000");
        assertEquals(activity.getString(R.string.individual_check_three), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsBothInputs() {
        calculate("10000", "1000");
        activity.findViewById(R.id.individual_reset).performClick();
        assertEquals("", salary.getText().toString());
        assertEquals("", insurance.getText().toString());
        // Reset clears only the inputs; the last results stay on screen.
        assertEquals("545.00", ((TextView) activity.findViewById(R.id.first_result)).getText().toString());
    }

    @Test
    public void inputsKeepOneDotAndEighteenCharacters() {
        salary.setText(".5");
        // A leading dot gets a 0 put in front of it.
        assertEquals("0.5", salary.getText().toString());
        salary.setText("1.2.3");
        // A second dot is refused: only the text up to the first dot is kept, and a toast is
        // shown.
        assertEquals("1.", salary.getText().toString());
        assertEquals(activity.getString(R.string.individual_check), ShadowToast.getTextOfLatestToast());
        insurance.setText("1234567890123456789");
        // Nineteen digits are cut to the first 18.
        assertEquals("123456789012345678", insurance.getText().toString());
        assertEquals("最多输入18位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardDarkensTheBackgroundAndBackCloses() {
        // The keyboard shrinks the content view below the window's height.
        View content = activity.findViewById(android.R.id.content);
        View root = activity.findViewById(R.id.root_layout);
        int fullHeight = content.getHeight();
        // Halving the content height stands in for the keyboard opening.
        content.getLayoutParams().height = fullHeight / 2;
        content.requestLayout();
        // Idles 200 ms so the change in layout reaches the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Shows an opaque dark colour while the content is shrunk, and goes back to a bitmap once
        // the full height returns.
        assertEquals(0xFF0A131C, ((ColorDrawable) root.getBackground()).getColor());
        content.getLayoutParams().height = fullHeight;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(root.getBackground() instanceof BitmapDrawable);

        activity.findViewById(R.id.individual_tax).performClick();
        // The back control finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
