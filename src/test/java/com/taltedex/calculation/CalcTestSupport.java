/*
 * Base class for the Robolectric calculator tests. Before each test it nulls the static caches of
 * four classes, then starts a StubServer in a new temporary folder, registers the config endpoints
 * and makes the server the proxy. After each test it closes the server and resets further statics.
 * Its helpers build a fully set-up ScienceFragment activity, click views by id, read text, and run
 * the main looper until a condition holds.
 */
package com.taltedex.calculation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.taltedex.calculation.utils.PrivacyDialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import app.adid.ExpressionInput;
import app.adid.HistoryDao;
import app.adid.VisitorDialogs;
import app.model.ApiUrls;
import server.ConfigEndpoints;
import server.StubServer;

/** Starts the server stand-in as the proxy and clears the statics that outlive one test's app. */
public abstract class CalcTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StubServer server;
    protected final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The field name depends on the class: db for HistoryDao, groupingSetting for
        // ExpressionInput, and settings for the other two. Nulling them before the server starts
        // makes each test build them again for its own application.
        for (Class<?> c : new Class<?>[]{HistoryDao.class, VisitorDialogs.class, PrivacyDialogUtil.class, ExpressionInput.class}) {
            ReflectionHelpers.setStaticField(c, c == HistoryDao.class ? "db" : c == ExpressionInput.class ? "groupingSetting" : "settings", null);
        }
        server = new StubServer(0, folder.newFolder("server"));
        ConfigEndpoints.register(server);
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        // Statics set during a test: the three QQ values from the remote config and the permission
        // mask. FileProvider also keeps a static per-authority cache, which is cleared so the next
        // test rebuilds it.
        ApiUrls.qqGroupNum = ApiUrls.qqKey = ApiUrls.qqOnline = null;
        App.permissionMask = 0;
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected void setChannel(String channel) throws Exception {
        // Writes the channel into the app's manifest meta-data in the shadow package manager. It
        // must run before the activity that reads it is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BaiduMobAd_CHANNEL", channel);
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected ScienceFragment calculator() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and their listeners are set.
        return Robolectric.buildActivity(ScienceFragment.class).setup().get();
    }

    protected static void click(Activity activity, int... ids) {
        // The clicks run in order, and the looper is idled once after all of them. So work posted
        // by any of the clicks has run before the caller checks anything.
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads and tasks run meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries at most 100 times, 50 ms apart, which is about five seconds. Idling lets results
        // posted from background work land. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }
}
