/*
 * End-to-end Robolectric tests of the ScienceFragment calculator activity, driven by real clicks
 * on the R.id views. They cover entry with a live preview, the equals key and its history, the
 * delete, clear and angle keys, the collapsible key panel and the history popup. They also cover
 * voice and vibration, the dark skin, the selection menu, the rating prompt, the extra screens and
 * volume keys, visitor mode, remote config and download completion. The StubServer from
 * CalcTestSupport answers network calls; some tests first add endpoints or files to its data
 * folder.
 */
package com.taltedex.calculation;

import static com.taltedex.calculation.R.id.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltedex.calculation.activity.FeedBackActivity;
import com.taltedex.calculation.activity.HorizontalDisplayActivity;
import com.taltedex.calculation.activity.SettingActivity;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.services.DownLoadManagerService;
import com.taltedex.calculation.services.DownLoadService;
import com.taltedex.calculation.skin.SkinManager;
import com.taltedex.calculation.view.AutoResizeEditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.adid.HistoryDao;
import app.adid.KeySoundPlayer;
import app.model.ApiUrls;
import server.DownloadEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ScienceFragmentTest extends CalcTestSupport {

    private long historyRows() {
        // Counts the rows in the calculatorNew history table, so tests can see what equals and
        // delete did to the stored history.
        return DatabaseUtils.queryNumEntries(HistoryDao.getDatabase(), "calculatorNew");
    }

    @Test
    public void keysGoInAtTheCursorWithALivePreviewThatIsRestoredOnTheNextStart() {
        ScienceFragment calc = calculator();
        // The equation view shows the expression as entered, with × for multiplication, while
        // result_text shows the live value: 2×(3+4) = 14.
        click(calc, btn_two, btn_mul, btn_left, btn_three, btn_add, btn_four, btn_right);
        assertEquals("2×(3+4)", text(calc, equation_TextVeiw2));
        assertEquals("14", text(calc, result_text));
        // 50% is 0.5, and btn_grade after e adds ^(-1). So the preview is 0.5 + π + 1/e =
        // 4.00947209476…, rounded to ten decimals.
        click(calc, btn_c, btn_five, btn_zero, btn_percent, btn_add, btn_pai, btn_add, btn_e, btn_grade);
        assertEquals("50%+π+e^(-1)", text(calc, equation_TextVeiw2));
        assertEquals("4.0094720948", text(calc, result_text));
        click(calc, btn_c, btn_one, btn_two, btn_add, btn_three);
        ((EditText) calc.findViewById(equation_TextVeiw2)).setSelection(1);
        // With the cursor at 1 in 12+3, the 9 goes between 1 and 2, and ln( goes in just before
        // 2+3, giving 19ln(2+3.
        click(calc, btn_nine, btn_ln);
        assertEquals("19ln(2+3", text(calc, equation_TextVeiw2));

        // A second activity, built fresh, shows the unfinished expression, so the equation text is
        // saved and restored across starts.
        ScienceFragment next = calculator();
        assertEquals("19ln(2+3", text(next, equation_TextVeiw2));
    }

    @Test
    public void equalsShowsTheResultAndStoresTheEquationOrGivesTheErrorToast() {
        ScienceFragment calc = calculator();
        // 6÷-3 gives -2. The equation view is replaced by the result, the history line shows the
        // equation and =result, and one row is stored.
        click(calc, btn_six, btn_div, btn_sub, btn_three, btn_equal);
        assertEquals("-2", text(calc, equation_TextVeiw2));
        assertEquals("6÷-3", text(calc, history_equation));
        assertEquals("=-2", text(calc, history_result));
        assertEquals(1, historyRows());

        // 5+% cannot be worked out, so the error toast appears and the equation stays as typed.
        click(calc, btn_c, btn_five, btn_add, btn_percent, btn_equal);
        assertEquals(calc.getString(R.string.function_error), ShadowToast.getTextOfLatestToast());
        assertEquals("5+%", text(calc, equation_TextVeiw2));
    }

    @Test
    public void delClearDoubleZeroDrgAndTheArcToggle() {
        ScienceFragment calc = calculator();
        // sin enters sin(, and the first del takes only the bracket, leaving 12sin.
        click(calc, btn_one, btn_two, btn_sin, btn_del);
        assertEquals("12sin", text(calc, equation_TextVeiw2));
        // The next del removes the whole name sin. After an operator, 00 enters a single 0, giving
        // 12+0.
        click(calc, btn_del, btn_add, btn_double_zero);
        assertEquals("12+0", text(calc, equation_TextVeiw2));
        // Two dels remove 0 and +. After a digit, 00 enters both zeros, giving 1200.
        click(calc, btn_del, btn_del, btn_double_zero);
        assertEquals("1200", text(calc, equation_TextVeiw2));
        // Clear leaves 0 rather than an empty field.
        click(calc, btn_c);
        assertEquals("0", text(calc, equation_TextVeiw2));

        click(calc, btn_sin, btn_three, btn_zero);
        // sin30 previews 0.5, so the calculator starts in degrees.
        assertEquals("0.5", text(calc, result_text));
        // btn_rdg switches to radians: the _drg label changes, and a toast with its own view
        // reports the switch.
        click(calc, btn_rdg);
        assertEquals(calc.getString(R.string.radian_system), text(calc, _drg));
        assertEquals(calc.getString(R.string.already_radian),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(TextViewInfo)).getText().toString());
        click(calc, btn_equal);
        // Equals now works out sin(30) in radians, which is -0.9880316241.
        assertEquals("-0.9880316241", text(calc, equation_TextVeiw2));

        // btn_function turns the inverse mode on, so sin enters asin( and the sin view stays
        // shown. A second press turns it off, so cos enters a plain cos( and that view is hidden.
        click(calc, btn_c, btn_function, btn_sin);
        assertEquals("asin(", text(calc, equation_TextVeiw2));
        assertTrue(calc.findViewById(sin).isShown());
        click(calc, btn_function, btn_cos);
        assertEquals("asin(cos(", text(calc, equation_TextVeiw2));
        assertFalse(calc.findViewById(sin).isShown());
    }

    @Test
    public void scientificKeysCollapseAndExpandAndTheGuideShowsOnce() {
        ScienceFragment calc = calculator();
        // The guide shows on the first start and a tap hides it. A new activity does not show it
        // again, so hiding it is stored.
        assertTrue(calc.findViewById(guide_1).isShown());
        click(calc, guide_1);
        assertFalse(calc.findViewById(guide_1).isShown());
        assertFalse(calculator().findViewById(guide_1).isShown());

        // popup_window folds the scientific keys away and a second press brings them back. The
        // looper is run forward one second so the timed work on it finishes before visibility is
        // checked.
        click(calc, popup_window);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, calc.findViewById(btn_log).getVisibility());
        assertEquals(View.GONE, calc.findViewById(btn_function).getVisibility());
        click(calc, popup_window);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calc.findViewById(btn_log).isShown());
    }

    @Test
    public void historyPopupListsLoadsDeletesAndEmpties() {
        ScienceFragment calc = calculator();
        // Two equations are stored. history_item_layout then loads the latest one, 2×3, into the
        // equation view.
        click(calc, btn_one, btn_add, btn_one, btn_equal, btn_two, btn_mul, btn_three, btn_equal);
        click(calc, btn_c, history_item_layout);
        assertEquals("2×3", text(calc, equation_TextVeiw2));

        click(calc, history_icon);
        // historyPopup is a private field, read by reflection; its list has one entry per stored
        // row.
        PopupWindow popup = ReflectionHelpers.getField(calc, "historyPopup");
        ListView list = popup.getContentView().findViewById(listView);
        assertEquals(2, list.getAdapter().getCount());
        // A long press asks for confirmation, and the positive button deletes one stored row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(positive).performClick();
        assertEquals(1, historyRows());
        // Tapping an entry loads its equation into the view and closes the popup.
        list.performItemClick(null, 0, 0);
        assertEquals("2×3", text(calc, equation_TextVeiw2));
        assertFalse(popup.isShowing());

        click(calc, history_icon);
        popup = ReflectionHelpers.getField(calc, "historyPopup");
        // bt_Back only closes the popup, while bt_Empty deletes every row and then closes it.
        popup.getContentView().findViewById(bt_Back).performClick();
        assertFalse(popup.isShowing());
        click(calc, history_icon);
        popup = ReflectionHelpers.getField(calc, "historyPopup");
        popup.getContentView().findViewById(bt_Empty).performClick();
        assertEquals(0, historyRows());
        assertFalse(popup.isShowing());
    }

    @Test
    public void voiceSpeaksKeysAndReadsTheResultAndKeysVibrate() throws Exception {
        ScienceFragment calc = calculator();
        // The speaker field is set only after start-up work finishes, so the test waits for it
        // before reading its pool.
        waitFor(() -> ReflectionHelpers.getField(calc, "voiceSpeaker") != null);
        KeySoundPlayer speaker = ReflectionHelpers.getField(calc, "voiceSpeaker");
        ShadowSoundPool pool = shadowOf(speaker.soundPool);
        click(calc, btn_seven, btn_add, btn_five);
        // Each key plays its own sound resource, and each press vibrates for 50 ms.
        assertTrue(pool.wasResourcePlayed(R.raw.seven) && pool.wasResourcePlayed(R.raw.plus));
        assertEquals(50, shadowOf((Vibrator) calc.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        click(calc, btn_equal);
        // The result, 7+5 = 12, is read out as the sounds ten and two. This happens later than the
        // click, so the test uses waitFor.
        waitFor(() -> pool.wasResourcePlayed(R.raw.ten) && pool.wasResourcePlayed(R.raw.two));

        // voice_icon turns voice off in the stored settings and switches its icon to the closed
        // drawable.
        click(calc, voice_icon);
        assertFalse(new AppSettings(calc).isVoice());
        assertEquals(R.drawable.voice_close_icon, shadowOf(calc.findViewById(voice_icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void darkThemeLoadsTheSkinPackageAndSurvivesARestart() throws Exception {
        ScienceFragment calc = calculator();
        View key = calc.findViewById(btn_seven);
        // The keys start with a ColorDrawable background in the light skin's colour.
        assertEquals(0xffffffff, ((ColorDrawable) key.getBackground()).getColor());
        // theme_icon loads the dark skin package in the background. The test waits for the key's
        // background colour to change and then checks its text colour.
        click(calc, theme_icon);
        waitFor(() -> ((ColorDrawable) key.getBackground()).getColor() == 0xff1c1c1e);
        assertEquals(0xfff2f2f2, ((Button) key).getCurrentTextColor());

        // Running SkinManager's init again, as an app start would, makes the stored skin active,
        // so a new activity comes up dark.
        SkinManager.getInstance().init(app);
        waitFor(() -> SkinManager.getInstance().isSkinActive());
        ScienceFragment next = calculator();
        assertEquals(0xff1c1c1e, ((ColorDrawable) next.findViewById(btn_seven).getBackground()).getColor());
        // Toggling back restores the light colour at once and records theme mode in AppSettings.
        click(next, theme_icon);
        assertEquals(0xffffffff, ((ColorDrawable) next.findViewById(btn_seven).getBackground()).getColor());
        assertTrue(new AppSettings(next).isThemeMode());

        // A destroyed activity must not stay in SkinManager's listener list.
        ActivityController<ScienceFragment> closed = Robolectric.buildActivity(ScienceFragment.class).setup().destroy();
        assertFalse(ReflectionHelpers.<List<?>>getField(SkinManager.getInstance(), "listeners").contains(closed.get()));
    }

    @Test
    public void selectionMenuConvertsToUppercaseAndCopiesAndPastes() {
        ScienceFragment calc = calculator();
        click(calc, btn_one, btn_two, btn_three, btn_four, btn_dot, btn_five);
        AutoResizeEditText equation = calc.findViewById(equation_TextVeiw2);
        equation.selectAll();
        ActionMode mode = equation.startActionMode(equation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        // Converting the selected 1234.5 writes its uppercase Chinese amount to convert_TextVeiw
        // and shows tip_text.
        equation.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_convert));
        assertEquals("壹仟贰佰叁拾肆元伍角", text(calc, convert_TextVeiw));
        assertTrue(calc.findViewById(tip_text).isShown());
        // A long press on the converted text copies it to the clipboard and hides
        // yesorno_frameLayout.
        calc.findViewById(convert_TextVeiw).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) calc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("壹仟贰佰叁拾肆元伍角", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(calc.findViewById(yesorno_frameLayout).isShown());

        // Copying characters 0 to 2 puts 12 on the clipboard. Pasting it afterwards adds it at the
        // end, giving 1234.512.
        equation.setSelection(0, 2);
        mode = equation.startActionMode(equation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        equation.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_copy));
        assertEquals("12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        mode = equation.startActionMode(equation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        equation.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_paste));
        assertEquals("1234.512", text(calc, equation_TextVeiw2));
        // Select all in the insertion menu selects all eight characters.
        mode = equation.startActionMode(equation.getCustomInsertionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        equation.getCustomInsertionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_select_all));
        assertEquals(8, equation.getSelectionEnd() - equation.getSelectionStart());

        // 1+2 contains an operator, so convert shows the no_number text instead of an amount.
        click(calc, btn_c, btn_one, btn_add, btn_two);
        equation.selectAll();
        mode = equation.startActionMode(equation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        equation.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_convert));
        assertEquals(calc.getString(R.string.no_number), text(calc, convert_TextVeiw));

        // 1..2 is pasted over everything and kept exactly as pasted. Since it is not a valid
        // number, it also converts to no_number.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "1..2"));
        equation.selectAll();
        mode = equation.startActionMode(equation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        equation.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_paste));
        mode = equation.startActionMode(equation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
        equation.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(it_convert));
        assertEquals("1..2", text(calc, equation_TextVeiw2));
        assertEquals(calc.getString(R.string.no_number), text(calc, convert_TextVeiw));
    }

    @Test
    public void pasteLeavesTheCursorAfterThePastedText() {
        ScienceFragment calc = calculator();
        click(calc, btn_one, btn_two, btn_add, btn_three, btn_four);
        AutoResizeEditText equation = calc.findViewById(equation_TextVeiw2);
        ActionMode.Callback menu = equation.getCustomSelectionActionModeCallback();
        // Characters 3 to 5 of 12+34 are 34. Pasting that over the whole text gives 34, and then
        // +1= gives 35, which only works if the cursor sits after the pasted text.
        equation.setSelection(3, 5);
        ActionMode mode = equation.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        menu.onActionItemClicked(mode, mode.getMenu().findItem(it_copy));
        equation.selectAll();
        mode = equation.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        menu.onActionItemClicked(mode, mode.getMenu().findItem(it_paste));
        click(calc, btn_add, btn_one, btn_equal);
        assertEquals("35", text(calc, equation_TextVeiw2));
    }

    @Test
    public void aFunctionOrRootRightAfterPowerOrRootIsWorkedOutFirst() {
        ScienceFragment calc = calculator();
        // The function right after the power key is the exponent: 2^sin(30) = 2^0.5 =
        // 1.4142135624.
        click(calc, btn_two, btn_square, btn_sin, btn_three, btn_zero);
        assertEquals("1.4142135624", text(calc, result_text));
        // The root applies to the function that follows it: √sin(90) = √1 = 1.
        click(calc, btn_c, btn_sqrt, btn_sin, btn_nine, btn_zero, btn_equal);
        assertEquals("1", text(calc, equation_TextVeiw2));
    }

    @Test
    public void aPastedNumberWithANegativeExponentIsWorkedOut() {
        ScienceFragment calc = calculator();
        ((ClipboardManager) calc.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "2E-3"));
        AutoResizeEditText equation = calc.findViewById(equation_TextVeiw2);
        equation.selectAll();
        ActionMode.Callback menu = equation.getCustomSelectionActionModeCallback();
        ActionMode mode = equation.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        menu.onActionItemClicked(mode, mode.getMenu().findItem(it_paste));
        assertEquals("0.002", text(calc, result_text));
    }

    @Test
    public void aLoadedEquationIsContinuedFromThePopupAndThePreviousLine() {
        ScienceFragment calc = calculator();
        click(calc, btn_two, btn_mul, btn_three, btn_equal, history_icon);
        PopupWindow popup = ReflectionHelpers.getField(calc, "historyPopup");
        ((ListView) popup.getContentView().findViewById(listView)).performItemClick(null, 0, 0);
        click(calc, btn_add, btn_one, btn_equal);
        assertEquals("7", text(calc, equation_TextVeiw2));
        click(calc, history_item_layout, btn_add, btn_one, btn_equal);
        assertEquals("8", text(calc, equation_TextVeiw2));
    }

    @Test
    public void ratingPromptFollowsTheCountersAndOpensTheStore() {
        // Preset counters: this start raises openCount from 2 to 3, and after 21 seconds the
        // rating dialog is showing.
        prefs("comment_event").edit().putInt("versionCode", 1).putInt("openCount", 2).commit();
        ScienceFragment calc = calculator();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(3, prefs("comment_event").getInt("openCount", 0));
        // Tapping dismiss stores clickComment as false.
        ShadowDialog.getLatestDialog().findViewById(comment_dismiss).performClick();
        assertFalse(prefs("comment_event").getBoolean("clickComment", true));

        // With time reset to 0 the prompt appears on the next start. Accept stores true and opens
        // the store page for this package.
        prefs("comment_event").edit().putLong("time", 0).commit();
        calc = calculator();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        ShadowDialog.getLatestDialog().findViewById(comment_accept).performClick();
        assertTrue(prefs("comment_event").getBoolean("clickComment", false));
        assertEquals("market://details?id=com.taltedex.calculation",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreKeysOpenTheLandscapeCalculatorAndSettingsAndVolumeKeysStepTheVolume() {
        ScienceFragment calc = calculator();
        // more_setting opens SettingActivity with orientation set to vertical. more_calculator
        // opens the landscape calculator and finishes this activity.
        click(calc, more_setting);
        Intent settings = shadowOf(calc).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("vertical", settings.getStringExtra("orientation"));
        click(calc, more_calculator);
        Intent landscape = shadowOf(calc).getNextStartedActivity();
        assertEquals(HorizontalDisplayActivity.class.getName(), landscape.getComponent().getClassName());
        assertTrue(calc.isFinishing());
        // The landscape activity is built from the intent that was sent, to check that it starts.
        Robolectric.buildActivity(HorizontalDisplayActivity.class, landscape).setup();

        AudioManager audio = (AudioManager) calc.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Each volume key moves the music stream by 15% of its maximum, rounded. With a maximum of
        // 15 that is 2 steps, and volume down returns to the starting level.
        calc.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(before + Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        calc.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void visitorModeGuardsTheButtonsUntilTheDialogIsAccepted() {
        // In visitor mode history_icon opens a dialog instead of the popup. Tapping dialog_ok ends
        // visitor mode, and the next tap opens the popup.
        new AppSettings(app).setVisitorMode(true);
        ScienceFragment calc = calculator();
        click(calc, history_icon);
        assertEquals(null, ReflectionHelpers.getField(calc, "historyPopup"));
        ShadowDialog.getLatestDialog().findViewById(dialog_ok).performClick();
        assertFalse(new AppSettings(app).isVisitorMode());
        click(calc, history_icon);
        assertTrue(((PopupWindow) ReflectionHelpers.getField(calc, "historyPopup")).isShowing());
    }

    @Test
    public void remoteConfigSetsTheQqValuesAndPermissionMaskAndHonorReportsItsActivation() throws Exception {
        File dir = server.getDataDir();
        // app-config.json is written to the server's data folder before the activity starts, so
        // the config request made at start-up reads it.
        Files.write(new File(dir, "app-config.json").toPath(), ("{\"is_poppraise\":1,\"preps\":5,"
                + "\"feedBackConfig\":{\"qqonline\":\"800012345\",\"qqgroupNum\":\"123456789\",\"qqkey\":\"k1\"}}").getBytes());
        // The channel is set before the activity is built, because the activity reads it from the
        // manifest meta-data.
        setChannel("honor");
        ApiUrls.qqGroupNum = null;
        ScienceFragment calc = calculator();
        // The QQ values are applied in the background, and qqkey is also stored in the doudou_key
        // prefs.
        waitFor(() -> "123456789".equals(ApiUrls.qqGroupNum));
        assertEquals("800012345", ApiUrls.qqOnline);
        assertEquals("k1", prefs("doudou_key").getString("qqkey", ""));
        // With this config and channel, the app requests the location and storage permissions with
        // request code 100, and the init-permission flag is false.
        waitFor(() -> shadowOf(calc).getLastRequestedPermission().requestCode == 100);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(calc).getLastRequestedPermission().requestedPermissions);
        assertFalse(new AppSettings(app).isInitPermission());
        // FeedBackActivity shows the group and chat entries once those values are set.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(View.VISIBLE, feedback.findViewById(join_flock).getVisibility());
        assertEquals(View.VISIBLE, feedback.findViewById(qq_chat).getVisibility());
        // Under this channel an activation is reported to the server. The logged config request is
        // longer than 100 characters.
        waitFor(() -> new File(dir, "activations.txt").exists());
        assertTrue(new String(Files.readAllBytes(new File(dir, "doWhat-requests.txt").toPath())).length() > 100);
    }

    @Test
    public void theRemoteConfigRequestCarriesAChannelNameInChineseCharacters() throws Exception {
        // A long channel name in Chinese characters still produces a logged request of two
        // #-separated blocks, each 172 characters long.
        setChannel("应用宝应用宝应用宝应用宝应用宝应用宝应用宝");
        calculator();
        File requests = new File(server.getDataDir(), "doWhat-requests.txt");
        waitFor(requests::exists);
        String[] blocks = new String(Files.readAllBytes(requests.toPath())).trim().split("#");
        assertEquals(2, blocks.length);
        assertEquals(172, blocks[0].length());
        assertEquals(172, blocks[1].length());
    }

    @Test
    public void aCompletedDownloadIsInstalledAndReportedToItsAdService() throws Exception {
        // Adds an ad-event endpoint to the server at /ad/event.
        DownloadEndpoints.register(server, "/ad/event");
        ScienceFragment calc = calculator();
        File apk = new File(DownLoadManagerService.getApkDir(app), "calc.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // The completion broadcast names the downloaded file, asks for the service to stop and
        // gives the event URL. The app then starts the installer with a URI under its FileProvider
        // authority, stops DownLoadService and posts the event to the server.
        calc.sendBroadcast(new Intent("com.taltedex.calculation.download.complete").putExtra("stopService", "true")
                .putExtra("downLoadPath", apk.getPath()).putExtra("eventUrl", "http://ad.app-service.example/ad/event"));
        idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("com.taltedex.calculation.fileprovider", view.getData().getAuthority());
        assertEquals(DownLoadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        waitFor(() -> new File(server.getDataDir(), "ad-events.txt").exists());
    }
}
