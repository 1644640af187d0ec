/*
 * Runs one case per finance screen and theme position, ten in all. Each case checks that onCreate
 * inflates the "_one" layout when theme_pos is 0 and the "_two" layout when it is 1. Each case
 * writes theme_pos to the "Preferences" store before building the activity. It then reads the tag
 * of the root view, which data binding sets to "layout/<name>_0".
 */
package com.taltedex.calculation.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Each finance screen starts with layout "one" (theme_pos 0) and layout "two" (theme_pos 1). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FinanceLayoutsTest {

    /**
     * Labels each case by its layout name, the second element of each row.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        Object[][] screens = {
                {HouseLoanActivity.class, "activity_house_loan"},
                {BusinessInsuranceActivity.class, "activity_business_insurance"},
                {SubsistenceExpenseActivity.class, "activity_subsistence_expense"},
                {IndividualIncomeTaxActivity.class, "activity_individual_income_tax"},
                {TaxExchangeActivity.class, "activity_tax_exchange"},
        };
        List<Object[]> cases = new ArrayList<>();
        for (Object[] screen : screens) {
            // For example, HouseLoanActivity gives the pairs ("activity_house_loan_one", 0) and
            // ("activity_house_loan_two", 1).
            cases.add(new Object[]{screen[0], screen[1] + "_one", 0});
            cases.add(new Object[]{screen[0], screen[1] + "_two", 1});
        }
        return cases;
    }

    private final Class<? extends Activity> screen;
    private final String layout;
    private final int themePos;

    public FinanceLayoutsTest(Class<? extends Activity> screen, String layout, int themePos) {
        this.screen = screen;
        this.layout = layout;
        this.themePos = themePos;
    }

    @Test
    public void onCreateBindsTheLayoutOfTheThemePos() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is in place before onCreate reads it.
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("theme_pos", themePos).commit();
        // Every case gets the same carPrice extra, whichever screen it builds.
        Intent intent = new Intent(app, screen).putExtra("carPrice", "100000");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the inflated layout.
        assertEquals("layout/" + layout + "_0", content.getChildAt(0).getTag());
    }
}
