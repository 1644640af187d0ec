/*
 * Drives SettingActivity under Robolectric and checks that its switches, decimal-place seek bar,
 * hidden app-info panel, navigation rows and update check change stored preferences, icons,
 * started intents and toasts. Tests open the screen through open(), which passes the orientation
 * extra and runs the whole create-to-resume lifecycle. Asynchronous work is waited on with
 * await(), which polls a condition while idling the main looper, and toast() builds on it to
 * return the newest toast text. The update tests share startServerAndOpen(), which starts a
 * StubServer over a temporary data folder with the update endpoints and routes the app's requests
 * through it; stop() closes that server after each test.
 */
package com.taltedex.calculation.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltedex.calculation.R;
import com.taltedex.calculation.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StubServer;
import server.UpdateEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Per-test folder holding the server's data files; JUnit deletes it after each test, so a
     * version file written in one test cannot reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Set only by the update tests and null in the rest, which is why stop() checks it before
     * closing.
     */
    private StubServer server;

    /**
     * Drives the activity through setup(), so the layout is inflated and its listeners are bound
     * before a test clicks anything.
     */
    static SettingActivity open(String orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("orientation", orientation);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Checks the condition before each sleep, so it returns at once if already true; otherwise it
     * tries up to 200 times, 25 ms apart, about five seconds in all. On timeout it returns quietly
     * and the caller's own assertion fails.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling runs work posted to the main thread; sleeping alone would never let a
            // condition that depends on a posted callback turn true.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Returns null if no toast appears within the await() limit.
     */
    static String toast() throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Reads back the drawable resource a view's background was built from, so switch states can be
     * compared by resource id.
     */
    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Voice starts on; one click each turns voice and shake off and the science-default switch on,
     * which is stored as horizontal true. A second click on voice turns it back on, so each row
     * toggles both its stored flag and its icon.
     */
    @Test
    public void switchesFlipTheSettingsAndTheirIcons() {
        SettingActivity activity = open("vertical");
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        View voice = activity.findViewById(R.id.btn_voice);
        assertEquals(R.drawable.switch_open_icon, icon(voice));
        voice.performClick();
        activity.findViewById(R.id.btn_shake).performClick();
        activity.findViewById(R.id.science_default).performClick();
        // Each default is the opposite of the expected value, so an assertion also fails if the
        // key was never written.
        assertFalse(prefs.getBoolean("voice", true));
        assertFalse(prefs.getBoolean("shake", true));
        assertTrue(prefs.getBoolean("horizontal", false));
        assertEquals(R.drawable.switch_close_icon, icon(voice));
        assertEquals(R.drawable.switch_open_icon, icon(activity.findViewById(R.id.science_default)));
        voice.performClick();
        assertTrue(prefs.getBoolean("voice", false));
        assertEquals(R.drawable.switch_open_icon, icon(voice));
    }

    /**
     * The seek bar is offset by one from the shown count: progress 2 shows "3" and sets
     * adjustNumber to 3. A newly opened screen restores progress 2, so the choice is read back
     * from storage rather than kept only in memory.
     */
    @Test
    public void seekBarSetsDecimalPlacesAndTheyAreKept() {
        SettingActivity activity = open("horizontal");
        SeekBar bar = activity.findViewById(R.id.seek_bar_number);
        assertEquals(9, bar.getProgress());
        bar.setProgress(2);
        assertEquals("3", ((TextView) activity.findViewById(R.id.adjust_number)).getText().toString());
        // adjustNumber is a static field, so it is read from the class rather than from the
        // activity.
        assertEquals(3, SettingActivity.adjustNumber);
        SettingActivity again = open("vertical");
        assertEquals(2, ((SeekBar) again.findViewById(R.id.seek_bar_number)).getProgress());
        // A stored value above 10 is capped at 10.
        again.getSharedPreferences("adjustNumber", 0).edit().putInt("adjust_number", 15).commit();
        // Only the value read while opening matters; the new activity is dropped and the static
        // field is checked instead.
        open("vertical");
        assertEquals(10, SettingActivity.adjustNumber);
    }

    /**
     * Four title taps leave the info panel hidden and the fifth shows it.
     */
    @Test
    public void versionLineAndFiveTapsShowAppInfo() {
        SettingActivity activity = open("vertical");
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        View title = activity.findViewById(R.id.title_text);
        View info = activity.findViewById(R.id.app_info_layout);
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        assertEquals(View.GONE, info.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        String text = ((TextView) activity.findViewById(R.id.app_info_text)).getText().toString();
        // Only the fixed start and end of the text are compared, since the part after the uuid
        // label is not pinned by the test; the message argument prints the whole text if a check
        // fails.
        assertTrue(text, text.startsWith("VersionCode : 1\nVersionName : 1.0\n渠道 : default\nuuid："));
        assertTrue(text, text.endsWith("idType：uuid"));
    }

    /**
     * Each click is checked through next(), which takes started intents oldest first, so every
     * click must be followed by exactly one next() before the following click or later checks
     * would read a stale intent.
     */
    @Test
    public void rowsOpenTheirScreensAndPages() {
        SettingActivity activity = open("horizontal");
        // The rating row records 3 opens and a click in comment_event and sends a market link for
        // the app's package.
        activity.findViewById(R.id.good_dialog).performClick();
        SharedPreferences comment = activity.getSharedPreferences("comment_event", 0);
        assertEquals(3, comment.getInt("openCount", 0));
        assertTrue(comment.getBoolean("clickComment", false));
        assertEquals("market://details?id=com.taltedex.calculation", next(activity).getDataString());

        activity.findViewById(R.id.use_instructions).performClick();
        Intent help = next(activity);
        assertEquals(InstructionsActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("horizontal", help.getStringExtra("orientation"));
        // The instructions screen is built from the very intent SettingActivity sent, so it gets
        // the same orientation extra. Its button and the back key are each checked on a separate
        // instance so one finish cannot hide the other.
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, help).setup().get();
        instructions.findViewById(R.id.btn_instruction).performClick();
        assertTrue(instructions.isFinishing());
        InstructionsActivity second = Robolectric.buildActivity(InstructionsActivity.class, help).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());

        activity.findViewById(R.id.feed_back_layout).performClick();
        assertEquals(FeedBackActivity.class.getName(), next(activity).getComponent().getClassName());

        // Query suffix shared by the three service pages.
        String query = "source=default&aidx=35_";
        assertPage(activity, R.id.agreement_layout, "http://www.calc-app.example/agreement/userAgreement.html");
        assertPage(activity, R.id.privacy_policy, "http://www.app-service.example/appchanneldata/app_privacy?" + query);
        assertPage(activity, R.id.personal_infor_layout, "http://www.app-service.example/appchanneldata/Personalinfo-collect?" + query);
        assertPage(activity, R.id.third_party_info_layout, "http://www.app-service.example/appchanneldata/partners_info?" + query);

        // The return button finishes the settings screen itself.
        activity.findViewById(R.id.btn_return).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Pops the oldest unread intent the activity started, or null if there is none.
     */
    private static Intent next(SettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks a row and checks it opened WebViewActivity with exactly that url extra.
     */
    private static void assertPage(SettingActivity activity, int row, String url) {
        activity.findViewById(row).performClick();
        Intent intent = next(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    /**
     * Writes the latest version for the app's package only when one is given, so null leaves
     * whatever file the test put there, or none. The server is registered and set as proxy before
     * the screen opens, and the update row is clicked last so the check goes to this server.
     */
    private SettingActivity startServerAndOpen(String latest) throws Exception {
        if (latest != null) {
            Files.write(new File(data.getRoot(), "app-versions.properties").toPath(),
                    ("com.taltedex.calculation=" + latest + "\n").getBytes());
        }
        server = new StubServer(0, data.getRoot());
        UpdateEndpoints.register(server);
        server.useAsProxy();
        SettingActivity activity = open("vertical");
        activity.findViewById(R.id.setting_update).performClick();
        return activity;
    }

    /**
     * With the shared version file copied in, the check must end in the no_update toast.
     */
    @Test
    public void updateCheckWithoutNewerVersionSaysSo() throws Exception {
        Files.copy(new File("stubs/server/data/app-versions.properties").toPath(),
                new File(data.getRoot(), "app-versions.properties").toPath());
        startServerAndOpen(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_update), toast());
    }

    /**
     * A latest version of "2" makes the check start the market page with no toast; the started
     * intent is awaited because the answer arrives asynchronously.
     */
    @Test
    public void updateCheckWithNewerVersionOpensTheStore() throws Exception {
        SettingActivity activity = startServerAndOpen("2");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.taltedex.calculation", next(activity).getDataString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no version file written, the check ends in the update_failed toast.
     */
    @Test
    public void updateCheckFailureSaysSo() throws Exception {
        startServerAndOpen(null); // no version file: the server fails
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_failed), toast());
    }
}
