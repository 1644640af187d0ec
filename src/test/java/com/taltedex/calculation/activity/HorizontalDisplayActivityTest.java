/*
 * Exercises the landscape calculator by clicking its keys through the click and text helpers of
 * CalcTestSupport. The tests read the two display lines, the history database and shared
 * preferences. Private state is reached with ReflectionHelpers: "historyPopup" to pick or delete
 * history rows, and "engine" to check played sounds. Because the engine is built on a thread of
 * its own, tests poll for it with waitFor before using it. History rows live in the calculatorNew
 * table behind HistoryDao. The last test covers how the portrait screen, this screen and settings
 * start one another.
 */
package com.taltedex.calculation.activity;

import static com.taltedex.calculation.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltedex.calculation.CalcTestSupport;
import com.taltedex.calculation.R;
import com.taltedex.calculation.ScienceFragment;
import com.taltedex.calculation.g.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.adid.HistoryDao;
import app.adid.KeySoundPlayer;
import app.model.RecordInfo;

@RunWith(RobolectricTestRunner.class)
public class HorizontalDisplayActivityTest extends CalcTestSupport {

    private HorizontalDisplayActivity landscape() {
        // setup() runs create, start, resume and visible, so the keys can be clicked at once.
        return Robolectric.buildActivity(HorizontalDisplayActivity.class).setup().get();
    }

    private static String toastText() {
        // The app's toasts carry a custom view, so the text is read from its TextViewInfo view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(TextViewInfo)).getText().toString();
    }

    private static long historyRows() {
        // Counts every row of the history table.
        return DatabaseUtils.queryNumEntries(HistoryDao.getDatabase(), "calculatorNew");
    }

    @Test
    public void stopsAndKeysGoOnWithoutASpeechEngine() {
        // The engine is built on a thread of its own, so a quick stop can come before it exists.
        for (int i = 0; i < 10; i++) {
            // Stops right after start with no resume; repeating this ten times makes a stop before
            // the engine exists likely, and the test only needs nothing to throw.
            Robolectric.buildActivity(HorizontalDisplayActivity.class).create().start().stop();
        }
        // With the "copy" label no engine is built at all; every 300th key renews the engine.
        ActivityController<HorizontalDisplayActivity> controller = Robolectric.buildActivity(HorizontalDisplayActivity.class).create();
        ((Button) controller.get().findViewById(btn_copy)).setText("copy");
        HorizontalDisplayActivity calc = controller.start().resume().visible().get();
        // 150 rounds of two keys are 300 presses, so the renewal at the 300th key is reached, and
        // "2=" must still work afterwards.
        for (int i = 0; i < 150; i++) {
            click(calc, btn_one, btn_c);
        }
        click(calc, btn_two, btn_equal);
        assertEquals("2", text(calc, equation_TextVeiw2));
    }

    @Test
    public void aHistoryEquationWithATwoDigitNegativeExponentEvaluatesWhole() {
        RecordInfo record = new RecordInfo();
        // 5E-11 × 1000000000 = 5 × 10^-2 = 0.05; reading only 5E-1 would give 500000000 instead.
        record.setEquation("5E-11×1000000000=");
        HistoryDao.insertRecord(record);
        HorizontalDisplayActivity calc = landscape();
        click(calc, history_icon);
        ((PopupWindow) ReflectionHelpers.getField(calc, "historyPopup")).getContentView().<ListView>findViewById(listView).performItemClick(null, 0, 0);
        click(calc, btn_equal);
        assertEquals("0.05", text(calc, equation_TextVeiw2));

        record.setEquation("2E-3=");
        HistoryDao.insertRecord(record);
        click(calc, history_icon);
        ListView rows = ((PopupWindow) ReflectionHelpers.getField(calc, "historyPopup")).getContentView().findViewById(listView);
        // The newest record is taken as the last row of the list.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        click(calc, btn_equal);
        assertEquals("0.002", text(calc, equation_TextVeiw2));
    }

    @Test
    public void keypadEntersTheLandscapeOnlyKeys() {
        HorizontalDisplayActivity calc = landscape();
        click(calc, btn_two, btn_square_two, btn_add, btn_two, btn_square_three, btn_add, btn_sqrt_three, btn_eight,
                btn_add, btn_sqrt_n, btn_nine, btn_opposite);
        // Shows how each key is displayed: the square keys append ^(2) and ^(3), sqrt_three writes
        // 3√, sqrt_n writes √ and opposite appends ×(-1).
        assertEquals("2^(2)+2^(3)+3√8+√9×(-1)", text(calc, equation_TextVeiw2));
        click(calc, btn_equal);
        // 4 + 8 + 2 + 3 × (-1) = 11.
        assertEquals("11", text(calc, equation_TextVeiw2));
        click(calc, btn_asin, btn_one, btn_right, btn_add, btn_acos, btn_zero, btn_right, btn_add, btn_atan, btn_one,
                btn_right, btn_add, btn_seven, btn_mod, btn_three);
        assertEquals("asin(1)+acos(0)+atan(1)+7mod3", text(calc, equation_TextVeiw2));
        click(calc, btn_equal);
        // asin(1) = 90, acos(0) = 90, atan(1) = 45 and 7 mod 3 = 1 sum to 226, so the inverse
        // functions answer in degrees here.
        assertEquals("226", text(calc, equation_TextVeiw2));
    }

    @Test
    public void aFunctionOrRootRightAfterPowerOrRootIsWorkedOutFirst() {
        HorizontalDisplayActivity calc = landscape();
        // The root right after the power is worked out first: √9 = 3 gives 2^(3) = 8.
        click(calc, btn_two, btn_square, btn_sqrt_n, btn_nine, btn_equal);
        assertEquals("8", text(calc, equation_TextVeiw2));
        // sin(90) = 1 is taken first, then √1 = 1.
        click(calc, btn_c, btn_sqrt_n, btn_sin, btn_nine, btn_zero, btn_right, btn_equal);
        assertEquals("1", text(calc, equation_TextVeiw2));
    }

    @Test
    public void equalsRoundsGroupsStoresReadsAloudAndReEdits() throws Exception {
        // Two decimal places; 2 ÷ 3 + 1234 = 1234.666… is shown below as 1,234.67, grouped.
        prefs("adjustNumber").edit().putInt("adjust_number", 2).commit();
        for (int i = 0; i < 100; i++) {
            // Fills history with 100 rows; after the next calculation the count is still 100, so
            // storing at this size does not grow the table.
            HistoryDao.insertRecord(new RecordInfo());
        }
        HorizontalDisplayActivity calc = landscape();
        waitFor(() -> ReflectionHelpers.getField(calc, "engine") != null);
        // Shadows the engine's soundPool to check which sounds were played.
        ShadowSoundPool pool = shadowOf(((KeySoundPlayer) ReflectionHelpers.getField(calc, "engine")).soundPool);
        click(calc, btn_six, btn_div, btn_sub, btn_three, btn_equal);
        assertEquals("-2", text(calc, equation_TextVeiw2));
        // The upper line keeps the whole equation with its "=".
        assertEquals("6÷-3=", text(calc, equation_TextVeiw1));
        assertTrue(calc.findViewById(equation_TextVeiw1).isShown());
        assertEquals(100, historyRows());
        // Reading -2 aloud must play both R.raw.fuhao and R.raw.two; the playing is polled because
        // it happens off the test's thread.
        waitFor(() -> pool.wasResourcePlayed(R.raw.fuhao) && pool.wasResourcePlayed(R.raw.two));

        click(calc, btn_two, btn_div, btn_three, btn_add, btn_one, btn_two, btn_three, btn_four, btn_equal);
        assertEquals("1,234.67", text(calc, equation_TextVeiw2));
        // Clicking the upper line puts its equation, without the "=", back into the lower line and
        // hides the upper line.
        click(calc, equation_TextVeiw1);
        assertEquals("2÷3+1234", text(calc, equation_TextVeiw2));
        assertFalse(calc.findViewById(equation_TextVeiw1).isShown());
    }

    @Test
    public void memoryKeysAddSubtractRecallAndClear() {
        HorizontalDisplayActivity calc = landscape();
        click(calc, btn_one, btn_two, btn_three, btn_four, btn_equal, m_add);
        assertEquals("相加结果：1234.0", toastText());
        // The memory goes 1234 after the first add, 2468 after the second and 1234 after the
        // subtract, which matches the 1234.0 recalled below.
        click(calc, m_add, m_sub);
        assertEquals("相减结果：1234.0", toastText());
        click(calc, btn_c, mr);
        assertEquals("1234.0", text(calc, equation_TextVeiw2));
        assertEquals("已完成记忆显示", toastText());
        click(calc, btn_mul, btn_two, btn_equal);
        // 1234.0 × 2 = 2468, shown grouped and without decimals.
        assertEquals("2,468", text(calc, equation_TextVeiw2));
        // After "2+" the display is not a result, so memory subtract is refused with an error
        // toast.
        click(calc, btn_c, btn_two, btn_add, m_sub);
        assertEquals("错误，输入框不是结果", toastText());
        click(calc, mc);
        // mc writes "0" under the "result" key of the "memo" preferences.
        assertEquals("0", prefs("memo").getString("result", ""));
        assertEquals("记忆清除成功", toastText());
    }

    @Test
    public void longPressOnTheDisplayConvertsAndCopies() {
        HorizontalDisplayActivity calc = landscape();
        click(calc, btn_one, btn_two, btn_three, btn_four, btn_dot, btn_five, btn_equal);
        calc.findViewById(equation_TextVeiw2).performLongClick();
        PopupWindow menu = shadowOf(calc.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(convert).performClick();
        // Converting the result 1234.5 writes its amount in words into convert_TextVeiw, shows
        // tip_text and dismisses the menu.
        assertEquals("壹仟贰佰叁拾肆元伍角", text(calc, convert_TextVeiw));
        assertTrue(calc.findViewById(tip_text).isShown());
        assertFalse(menu.isShowing());

        calc.findViewById(equation_TextVeiw2).performLongClick();
        shadowOf(calc.getApplication()).getLatestPopupWindow().getContentView().findViewById(copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) calc.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the raw result on the clipboard: 1234.5 without the grouping comma.
        assertEquals("1234.5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(calc.getString(R.string.Copied), toastText());
    }

    @Test
    public void delClearDrgHistoryRatingVibrationAndVolumeAsInPortrait() {
        // These counters are preset so that this launch brings up the rating dialog once the
        // looper has idled 21 seconds below.
        prefs("comment_event").edit().putInt("versionCode", 1).putInt("openCount", 2).commit();
        HorizontalDisplayActivity calc = landscape();
        click(calc, btn_one, btn_two, btn_sin, btn_del);
        assertEquals("12sin", text(calc, equation_TextVeiw2));
        // Each key press vibrates for 50 ms.
        assertEquals(50, shadowOf((Vibrator) calc.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        click(calc, btn_del, btn_add, btn_three, btn_equal, btn_c);
        // C resets the display to "0".
        assertEquals("0", text(calc, equation_TextVeiw2));
        // The angle key switches to radians, and both the label and the toast say so.
        click(calc, btn_rdg);
        assertEquals(calc.getString(R.string.radian_system), text(calc, _drg));
        assertEquals(calc.getString(R.string.already_radian), toastText());

        click(calc, btn_two, btn_mul, btn_three, btn_equal, history_icon);
        ListView list = ((PopupWindow) ReflectionHelpers.getField(calc, "historyPopup")).getContentView().findViewById(listView);
        // Two rows, one for each calculation made so far in this test.
        assertEquals(2, list.getAdapter().getCount());
        // The long-click listener is called directly with a null view; the positive button of the
        // dialog it opens deletes row 0, leaving one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(positive).performClick();
        assertEquals(1, historyRows());
        // Tapping the remaining row puts its equation, without "=", into the display.
        list.performItemClick(null, 0, 0);
        assertEquals("2×3", text(calc, equation_TextVeiw2));
        click(calc, history_icon);
        PopupWindow popup = ReflectionHelpers.getField(calc, "historyPopup");
        // Empty deletes every row and closes the popup.
        popup.getContentView().findViewById(bt_Empty).performClick();
        assertEquals(0, historyRows());
        assertFalse(popup.isShowing());

        // Advances the main looper 21 seconds so the delayed rating dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        ShadowDialog.getLatestDialog().findViewById(comment_accept).performClick();
        assertTrue(prefs("comment_event").getBoolean("clickComment", false));
        assertEquals("market://details?id=com.taltedex.calculation", shadowOf(calc).getNextStartedActivity().getDataString());

        AudioManager audio = (AudioManager) calc.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        calc.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume up raises STREAM_MUSIC by 15 % of its maximum, rounded; with a maximum of 15 that
        // is round(2.25) = 2 steps.
        assertEquals(before + Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theHorizontalSettingOpensItAndItGoesBackToPortraitOrToSettings() {
        // With the horizontal setting on, the portrait screen starts this screen from onCreate.
        new AppSettings(app).setHorizontal(true);
        ScienceFragment portrait = Robolectric.buildActivity(ScienceFragment.class).create().get();
        Intent start = shadowOf(portrait).getNextStartedActivity();
        HorizontalDisplayActivity calc = Robolectric.buildActivity(HorizontalDisplayActivity.class, start).setup().get();
        click(calc, more_setting);
        Intent settings = shadowOf(calc).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opened from landscape get the "horizontal" orientation extra.
        assertEquals("horizontal", settings.getStringExtra("orientation"));
        click(calc, more_calculator);
        Intent back = shadowOf(calc).getNextStartedActivity();
        // Going back starts the portrait screen with selfStart true and finishes this one; the
        // portrait screen built from that intent does not finish itself, even though the
        // horizontal setting is still on.
        assertTrue(back.getBooleanExtra("selfStart", false));
        assertTrue(calc.isFinishing());
        assertFalse(Robolectric.buildActivity(ScienceFragment.class, back).setup().get().isFinishing());
    }
}
