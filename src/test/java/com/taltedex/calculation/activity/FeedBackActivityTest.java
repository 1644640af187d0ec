/*
 * Drives the feedback screen through Robolectric and always reaches it the way a user would.
 * open() starts the settings screen, clicks its feedback row and builds the activity from the
 * intent that click started. submit() first sets up a StubServer with the feedback endpoints
 * registered, then fills both fields and clicks submit. The tests then check the toast, the fields
 * and the file the server wrote. The static ApiUrls group fields and the server outlive a single
 * test, so reset() nulls the fields and closes the server after each test.
 */
package com.taltedex.calculation.activity;

import static com.taltedex.calculation.activity.SettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calculation.R;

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

import app.model.ApiUrls;
import server.FeedbackEndpoints;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Gives each test a fresh directory, which submit() hands to the stub server as the place to
     * store what it receives.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Only submit() sets this, so it stays null in tests that never send anything, which is why
     * reset() checks it before closing.
     */
    private StubServer server;

    @After
    public void reset() throws Exception {
        ApiUrls.qqGroupNum = ApiUrls.qqKey = ApiUrls.qqOnline = null;
        if (server != null) {
            server.close();
        }
    }

    private FeedBackActivity open() {
        SettingActivity settings = SettingActivityTest.open("vertical");
        settings.findViewById(R.id.feed_back_layout).performClick();
        // Builds the feedback screen from the intent the settings screen actually started, not
        // from a hand-made one, so any extras that screen adds are kept.
        return Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void fieldsAreLimitedAndCounted() {
        FeedBackActivity activity = open();
        EditText one = activity.findViewById(R.id.content_one);
        EditText two = activity.findViewById(R.id.content_two);
        one.setText("hello");
        assertEquals("5/300", ((TextView) activity.findViewById(R.id.record)).getText().toString());
        // new char[301] holds 301 NUL characters and replace turns them into 301 'a's; the field
        // keeps 300 and the counter reads 300/300, so the cap is applied before counting. The
        // second field is capped at 40 the same way.
        one.setText(new String(new char[301]).replace('\0', 'a'));
        two.setText(new String(new char[41]).replace('\0', 'b'));
        assertEquals(300, one.length());
        assertEquals(40, two.length());
        assertEquals("300/300", ((TextView) activity.findViewById(R.id.record)).getText().toString());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        // Both fields are still empty when submit is clicked.
        open().findViewById(R.id.submit).performClick();
        assertEquals(text(R.string.feed_check), ShadowToast.getTextOfLatestToast());
    }

    private FeedBackActivity submit(File dir) throws Exception {
        // The server and its endpoints are set up before open(), since the submit click is what
        // sends the request.
        server = new StubServer(0, dir);
        FeedbackEndpoints.register(server);
        server.useAsProxy();
        FeedBackActivity activity = open();
        ((EditText) activity.findViewById(R.id.content_one)).setText("结果 wrong");
        ((EditText) activity.findViewById(R.id.content_two)).setText("qq 123");
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        FeedBackActivity activity = submit(data.getRoot());
        assertEquals(text(R.string.feed_success), toast());
        assertEquals("", ((EditText) activity.findViewById(R.id.content_one)).getText().toString());
        // The stored body is read as UTF-8 and must begin with the form-encoded fields in order:
        // the first field's text percent-encoded byte by byte with its space as '+', then the
        // contact, androidVersion and the package name. Only the prefix is checked because more
        // fields follow the last '&'.
        String stored = new String(Files.readAllBytes(new File(data.getRoot(), "feedback.txt").toPath()), "UTF-8");
        assertTrue(stored, stored.startsWith("content=%E7%BB%93%E6%9E%9C+wrong&contact=qq+123&androidVersion=35&apkname=com.taltedex.calculation&"));
    }

    @Test
    public void failedFeedbackKeepsTheText() throws Exception {
        // On failure the first field keeps its text, unlike the success case above, where it is
        // cleared.
        FeedBackActivity activity = submit(new File(data.getRoot(), "missing")); // the server can't store it
        assertEquals(text(R.string.feed_fail), toast());
        assertEquals("结果 wrong", ((EditText) activity.findViewById(R.id.content_one)).getText().toString());
    }

    @Test
    public void qqButtonsShowOnlyWhenConfiguredAndSendTheirIntents() {
        FeedBackActivity plain = open();
        // reset() leaves all three ApiUrls group fields null, so neither button is shown.
        assertEquals(View.GONE, plain.findViewById(R.id.join_flock).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.qq_chat).getVisibility());

        ApiUrls.qqGroupNum = "12345";
        ApiUrls.qqKey = "key1";
        ApiUrls.qqOnline = "678";
        FeedBackActivity activity = open();
        TextView join = activity.findViewById(R.id.join_flock);
        // The join button's label is the suffix string followed by the group number.
        assertEquals(text(R.string.feed_qq_suffix) + "12345", join.getText().toString());
        join.performClick();
        // Only the tail of the join URI is checked: the key ends it URL-encoded, so "&k=key1"
        // appears as %26k%3Dkey1.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dkey1"));
        activity.findViewById(R.id.qq_chat).performClick();
        // The chat URI is built from qqOnline alone.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=678", shadowOf(activity).getNextStartedActivity().getDataString());

        // checkActivities(true) makes Robolectric refuse intents that no known activity resolves,
        // so both clicks below fail and each one shows its own toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ installed
        join.performClick();
        assertEquals(text(R.string.feed_qq_check), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.qq_chat).performClick();
        assertEquals("请先安装QQ客服端", ShadowToast.getTextOfLatestToast());
    }
}
