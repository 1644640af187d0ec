/*
 * Walks the first-launch path end to end and renders each window shown into a PNG in the screens
 * directory. Config data is copied, a StubServer with config, feedback and update endpoints is
 * started and set as proxy, then StartActivity is launched. If the agreement dialog shows, it is
 * accepted. The calculator is then built from the recorded intent, fed key presses, and drawn
 * after the remote answers have been processed. write() turns any view into a bitmap, laying it
 * out first when it has no size yet.
 */
package com.taltedex.calculation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.ConfigEndpoints;
import server.FeedbackEndpoints;
import server.StubServer;
import server.UpdateEndpoints;

/**
 * Opens the app as its launcher does, with the server stand-in as the proxy, and writes a PNG of
 * each window it shows to target/screens/. Not part of the test run (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        // The server reads from a directory under target. The copy replaces any file left there by
        // an earlier run, so each run starts from the checked-in config.
        File data = new File("target/stub-data");
        data.mkdirs();
        Files.copy(new File("stubs/server/data/app-config.json").toPath(), new File(data, "app-config.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Try-with-resources closes the server even when a launch step or a write throws.
        try (StubServer server = new StubServer(0, data)) {
            ConfigEndpoints.register(server);
            FeedbackEndpoints.register(server);
            UpdateEndpoints.register(server);
            // Proxying is set before any activity exists, so requests made during launch already
            // go to the local server.
            server.useAsProxy();
            screens.mkdirs();

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
            // Running queued main-thread work first means the start window is drawn after
            // everything posted during setup has run.
            shadowOf(Looper.getMainLooper()).idle();
            write(start.getWindow().getDecorView(), "1-start");
            Dialog agreement = ShadowDialog.getLatestDialog();
            // The dialog may not appear, so the run carries on straight to the calculator when
            // there is none.
            if (agreement != null && agreement.isShowing()) {
                write(agreement.getWindow().getDecorView(), "2-agreement-dialog");
                agreement.findViewById(R.id.dialog_ok).performClick();
            }
            // Twenty milliseconds of virtual time give a delayed start of the calculator time to
            // be recorded before the intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = shadowOf(start).getNextStartedActivity();
            // Robolectric records started intents but launches nothing itself, so the calculator
            // is built from the recorded intent by hand.
            Activity calculator = Robolectric.buildActivity(ScienceFragment.class, next).setup().get();
            // The buttons are clicked in this array's order, so the screenshot shows an expression
            // entered through the key views.
            for (int id : new int[]{R.id.btn_one, R.id.btn_two, R.id.btn_mul, R.id.btn_three, R.id.btn_add, R.id.btn_four}) {
                calculator.findViewById(id).performClick();
            }
            // A real sleep is needed because the server's reply arrives on other threads. The idle
            // that follows then runs whatever they posted to the main looper.
            Thread.sleep(1500); // the remote config answers meanwhile
            shadowOf(Looper.getMainLooper()).idle();
            write(calculator.getWindow().getDecorView(), "3-calculator");
        }
    }

    /**
     * A dialog's decor view can still have width 0 here. It is then measured at 90% of the display
     * width and at most the full height; at w360dp xhdpi (density 2) that is 720 × 9 / 10 = 648 px
     * wide.
     */
    private void write(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels * 9 / 10;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The bitmap takes the view's laid-out size. PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
