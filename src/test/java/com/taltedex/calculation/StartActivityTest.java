/*
 * Drives StartActivity through its first-launch agreement dialog under Robolectric. The tests
 * cover accepting, declining on two channels, following the two links in the dialog, and a later
 * launch where the agreement is already marked as seen. Each test starts the activity through
 * launch() and then clicks buttons on the latest dialog. It checks the intent the shadow recorded,
 * the activity's finishing state, and the flags that AppSettings reads back. The `app` field and
 * setChannel come from CalcTestSupport.
 */
package com.taltedex.calculation;

import static com.taltedex.calculation.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.utils.AppInitUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends CalcTestSupport {

    private StartActivity launch() {
        // Clearing the static flag makes every launch start uninitialised. Without it, a launch
        // after an earlier one would already count as initialised, and the acceptance test's
        // isAppInitialized check could pass without the click doing anything.
        ReflectionHelpers.setStaticField(AppInitUtil.class, "initialized", false);
        return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static String nextStarted(StartActivity start) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last one. When nothing was started it gives null, which is passed on
        // for assertNull.
        Intent intent = shadowOf(start).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void acceptingTheAgreementInitialisesTheAppPreparesTheSkinAndOpensTheCalculator() {
        StartActivity start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(dialog_ok).performClick();
        assertTrue(AppInitUtil.isAppInitialized(app));
        // The skin file sits in the parent of the files directory. A non-zero length shows it was
        // actually written, not just created.
        assertTrue(new File(app.getFilesDir().getParent(), "black-skin.skin").length() > 0);
        assertEquals(ScienceFragment.class.getName(), nextStarted(start));
        assertTrue(start.isFinishing());
        assertFalse(new AppSettings(app).isShowAgreement());
    }

    @Test
    public void decliningFinishesOrOnSamsungOffersVisitorMode() throws Exception {
        StartActivity start = launch();
        // On the default channel, declining only finishes the activity and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(dialog_cancel).performClick();
        assertTrue(start.isFinishing());
        assertNull(nextStarted(start));

        setChannel("samsung");
        start = launch();
        ShadowDialog.getLatestDialog().findViewById(dialog_cancel).performClick();
        // After the channel switch, declining opens a second dialog instead of finishing.
        // Cancelling that one turns on visitor mode, clears the agreement flag and still opens the
        // calculator.
        Dialog visitor = ShadowDialog.getLatestDialog();
        assertTrue(visitor.isShowing());
        visitor.findViewById(dialog_cancel).performClick();
        assertTrue(new AppSettings(app).isVisitorMode());
        assertFalse(new AppSettings(app).isShowAgreement());
        assertEquals(ScienceFragment.class.getName(), nextStarted(start));
    }

    @Test
    public void theTwoLinksOpenTheirPages() {
        StartActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(agreement_text).performClick();
        // Each link's intent is read right after its click. Because reading consumes it, the
        // second read sees only the privacy page.
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.calculator.example/userAgreement.html", page.getStringExtra("url"));
        ShadowDialog.getLatestDialog().findViewById(secret_text).performClick();
        assertEquals("http://www.app-service.example/appchanneldata/app_privacy?source=default&aidx=35_",
                shadowOf(start).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aLaterLaunchOpensTheCalculatorDirectly() {
        new AppSettings(app).setShowAgreement(false);
        StartActivity start = launch();
        // With the agreement flag already false, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
        // The calculator does not start during setup. Advancing the main looper by 10 ms of
        // virtual time lets the posted start run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(ScienceFragment.class.getName(), nextStarted(start));
    }
}
