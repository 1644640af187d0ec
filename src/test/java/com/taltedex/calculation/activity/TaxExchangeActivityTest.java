/*
 * Drives TaxExchangeActivity, a three-field currency converter, and its TaxChoose picker against a
 * StubServer serving rate data from stubs/server/data. start() runs a fresh server with the rate
 * endpoints as proxy before each test, serve() can swap it for one reading another folder, and
 * stop() closes it. Expected numbers come from rate(), which reads the same rates.properties the
 * server serves, so the assertions follow the table rather than fixed values. Most tests open the
 * screen through open(), which waits until the startup rates are stored, then press keypad keys
 * and fields and read results from the app_tax preferences and from view texts and hints.
 */
package com.taltedex.calculation.activity;

import static com.taltedex.calculation.activity.SettingActivityTest.await;
import static com.taltedex.calculation.activity.SettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calculation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import server.RateEndpoints;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaxExchangeActivityTest {

    /**
     * Shared server data; tests that need a changed table copy it into temp instead of editing it.
     */
    private static final File DATA = new File("stubs/server/data");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;
    /**
     * The preference file the activity stores its titles and rates in; read directly to tell when
     * network work has finished.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_tax", Context.MODE_PRIVATE);

    @Before
    public void start() throws Exception {
        serve(DATA);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /**
     * Closes any running server first, so only one server is open at a time when the data folder
     * is replaced.
     */
    private void serve(File data) throws Exception {
        if (server != null) {
            server.close();
        }
        server = new StubServer(0, data);
        RateEndpoints.register(server);
        server.useAsProxy();
    }

    /** Units of "to" per 1 "from" by the server's table. */
    private static double rate(String from, String to) throws Exception {
        Map<String, String[]> table = RateEndpoints.table(new File(DATA, "rates.properties"));
        // Divides the first column of the target's row by that of the source's; for example rows
        // of 2 for CNY and 0.3 for USD give 0.15 USD per CNY. A code missing from the table throws
        // a NullPointerException.
        return Double.parseDouble(table.get(to)[0]) / Double.parseDouble(table.get(from)[0]);
    }

    /** Opens the screen and waits until its rates are stored. */
    private TaxExchangeActivity open() throws Exception {
        TaxExchangeActivity activity = Robolectric.buildActivity(TaxExchangeActivity.class).setup().get();
        // The wait keys on rate3 alone; tests that read rate2 rely on it being stored by then.
        await(() -> prefs.contains("rate3"));
        return activity;
    }

    private static String text(TaxExchangeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String hint(TaxExchangeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getHint().toString();
    }

    /**
     * Clicks the given views in order, like a user tapping keys.
     */
    private static void press(TaxExchangeActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    /**
     * Field 1 shows CNY and field 2 the name text expected for USD, and the hints of the other
     * fields are the served rate times 100. String.valueOf of the same double product is compared,
     * so the digits must match exactly.
     */
    @Test
    public void openingShowsTheStoredCurrenciesWithTheServersRates() throws Exception {
        TaxExchangeActivity activity = open();
        assertEquals("CNY", text(activity, R.id.name_1));
        assertEquals("美元", text(activity, R.id.name_text_2));
        assertEquals(String.valueOf(rate("CNY", "USD")), prefs.getString("rate2", ""));
        assertEquals(String.valueOf(rate("CNY", "USD") * 100), hint(activity, R.id.value_2));
        assertEquals(String.valueOf(rate("CNY", "EUR") * 100), hint(activity, R.id.value_3));
    }

    /**
     * Typing 1 then 00 gives 100 in field 1, and fields 2 and 3 show 100 times their rate,
     * compared as the exact printed double.
     */
    @Test
    public void keypadTypesIntoFieldOneAndTheOthersFollow() throws Exception {
        TaxExchangeActivity activity = open();
        press(activity, R.id.num_1, R.id.num_00);
        assertEquals("100", text(activity, R.id.value_1));
        assertEquals(String.valueOf(100 * rate("CNY", "USD")), text(activity, R.id.value_2));
        assertEquals(String.valueOf(100 * rate("CNY", "EUR")), text(activity, R.id.value_3));
    }

    /**
     * Traces the keypad rules: after 0 the 00 key adds nothing, while a later digit is appended; a
     * second dot raises the individual_check toast; after C a lone dot becomes "0."; input stops
     * at 14 characters; del drops the last one and C empties the field.
     */
    @Test
    public void keypadCollapsesZerosKeepsOneDotCutsAt14AndDeletes() throws Exception {
        TaxExchangeActivity activity = open();
        press(activity, R.id.num_0, R.id.num_00, R.id.num_7);
        assertEquals("07", text(activity, R.id.value_1));
        press(activity, R.id.num_dot, R.id.num_5, R.id.num_dot);
        assertEquals("07.", text(activity, R.id.value_1));
        assertEquals(activity.getString(R.string.individual_check), toast());
        press(activity, R.id.num_c, R.id.num_dot);
        assertEquals("0.", text(activity, R.id.value_1));
        press(activity, R.id.num_c);
        // Eight "12" pairs would make 16 digits; only the first 14 are kept.
        for (int i = 0; i < 8; i++) {
            press(activity, R.id.num_1, R.id.num_2);
        }
        assertEquals("12121212121212", text(activity, R.id.value_1));
        press(activity, R.id.num_del);
        assertEquals("1212121212121", text(activity, R.id.value_1));
        press(activity, R.id.num_c);
        assertEquals("", text(activity, R.id.value_1));
    }

    /**
     * Tapping field 2 after typing 5 leaves field 1 empty, shows field 2's cursor and runs only
     * its animation, and makes field 2 the base. Others are then computed through CNY: field 1
     * gets 1 / rate2 per unit and field 3 rate3 / rate2, so with rate2 0.15 and rate3 0.12 an 8
     * would give 8 * 0.8 = 6.4 in field 3.
     */
    @Test
    public void switchingFieldsMovesTheCursorAndTypesIntoTheNewField() throws Exception {
        TaxExchangeActivity activity = open();
        press(activity, R.id.num_5, R.id.edit_2);
        assertEquals("", text(activity, R.id.value_1));
        ImageView cursor1 = activity.findViewById(R.id.cursor_1);
        ImageView cursor2 = activity.findViewById(R.id.cursor_2);
        assertEquals(View.INVISIBLE, cursor1.getVisibility());
        assertEquals(View.VISIBLE, cursor2.getVisibility());
        assertFalse(((AnimationDrawable) cursor1.getDrawable()).isRunning());
        assertTrue(((AnimationDrawable) cursor2.getDrawable()).isRunning());
        double rate2 = rate("CNY", "USD");
        double rate3 = rate("CNY", "EUR");
        assertEquals(String.valueOf(100 / rate2), hint(activity, R.id.value_1));
        press(activity, R.id.num_8);
        assertEquals(String.valueOf(8 * (1 / rate2)), text(activity, R.id.value_1));
        assertEquals(String.valueOf(8 * (rate3 / rate2)), text(activity, R.id.value_3));
        // With field 3 as base, a 2 turns into 2 * (rate2 / rate3) in field 2.
        press(activity, R.id.edit_3, R.id.num_2);
        assertEquals(String.valueOf(2 * (rate2 / rate3)), text(activity, R.id.value_2));
    }

    /**
     * Field 1 holds 10 before field 2's name is tapped, which starts the picker for result with
     * request code 987. The picker loads 12 currencies; tapping row 3 finishes it with result 0x41
     * and code JPY. Fed back to the screen, that makes it fetch the JPY rate, store it as rate2
     * and show 10 times it in field 2.
     */
    @Test
    public void pickingACurrencyListsTheServersCurrenciesAndFetchesItsRate() throws Exception {
        TaxExchangeActivity activity = open();
        press(activity, R.id.num_1, R.id.num_0);
        activity.findViewById(R.id.name_2).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(987, opened.requestCode);
        TaxChoose choose = Robolectric.buildActivity(TaxChoose.class, opened.intent).setup().get();
        RecyclerView list = choose.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        assertEquals(12, list.getAdapter().getItemCount());
        // Without an explicit measure and layout the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("日元", ((TextView) row.findViewById(R.id.currency_name)).getText().toString());
        row.performClick();
        assertTrue(choose.isFinishing());
        assertEquals(0x41, shadowOf(choose).getResultCode());
        Intent pick = shadowOf(choose).getResultIntent();
        assertEquals("JPY", pick.getStringExtra("code"));

        // receiveResult delivers the picker's result to the screen as Android does when the picker
        // returns.
        shadowOf(activity).receiveResult(opened.intent, 0x41, pick);
        // The wait watches title3 turning JPY as the sign that the new choice has been stored.
        await(() -> "JPY".equals(prefs.getString("title3", "")));
        double rate = rate("CNY", "JPY");
        assertEquals(String.valueOf(rate), prefs.getString("rate2", ""));
        assertEquals("日元", text(activity, R.id.name_text_2));
        assertEquals(String.valueOf(10 * rate), text(activity, R.id.value_2));
    }

    /**
     * The back key ends the picker with result code 60; passing that result back leaves field 1 on
     * CNY.
     */
    @Test
    public void backFromThePickerChangesNothing() throws Exception {
        TaxExchangeActivity activity = open();
        activity.findViewById(R.id.name_1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        TaxChoose choose = Robolectric.buildActivity(TaxChoose.class, opened).setup().get();
        choose.onBackPressed();
        assertEquals(60, shadowOf(choose).getResultCode());
        shadowOf(activity).receiveResult(opened, 60, shadowOf(choose).getResultIntent());
        assertEquals("CNY", text(activity, R.id.name_1));
    }

    /**
     * Here the server's table has no EUR row. Opening the screen shows the tax_server toast, field
     * 3's hint is built from 0.1341 instead of a served rate, and rate2 is not stored either,
     * though USD is still in the table. Choosing EUR for field 2 later raises the same toast again
     * and keeps USD.
     */
    @Test
    public void anUnknownCurrencyShowsTheServerToastAndKeepsTheOldOne() throws Exception {
        File data = temp.getRoot();
        String table = new String(Files.readAllBytes(new File(DATA, "rates.properties").toPath()), StandardCharsets.UTF_8);
        // (?m) makes ^ and $ match at every line, so only the EUR line is emptied and the rest of
        // the table stays.
        Files.write(new File(data, "rates.properties").toPath(), table.replaceAll("(?m)^EUR.*$", "").getBytes(StandardCharsets.UTF_8));
        serve(data);
        // open() is not used here since it waits for a stored rate3.
        TaxExchangeActivity activity = Robolectric.buildActivity(TaxExchangeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.tax_server), toast());
        assertEquals(String.valueOf(0.1341 * 100), hint(activity, R.id.value_3));
        assertFalse(prefs.contains("rate2"));

        activity.findViewById(R.id.name_2).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0x41,
                new Intent().putExtra("code", "EUR").putExtra("name", "欧元"));
        // The second toast is awaited by count, because its text alone would also match the first
        // toast.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.tax_server), ShadowToast.getTextOfLatestToast());
        assertEquals("USD", text(activity, R.id.name_2));
    }

    /**
     * With the server closed before the screen opens, the fetch fails: the screen shows net_check
     * and field 2's hint is built from 0.1557. A picker opened without an intent raises net_check
     * too, for two toasts in all.
     */
    @Test
    public void anUnreachableServerShowsTheNetworkToastOnBothScreens() throws Exception {
        server.close();
        TaxExchangeActivity activity = Robolectric.buildActivity(TaxExchangeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.net_check), toast());
        assertEquals(String.valueOf(0.1557 * 100), hint(activity, R.id.value_2));
        TaxChoose choose = Robolectric.buildActivity(TaxChoose.class).setup().get();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(choose.getString(R.string.net_check), ShadowToast.getTextOfLatestToast());
    }
}
