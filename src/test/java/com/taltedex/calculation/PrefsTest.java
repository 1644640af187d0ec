/*
 * Robolectric tests of two preference helpers. SkinPrefs must give back what was stored for a
 * string, an int, a boolean, a float and a long, and the default for a missing key. A stored
 * double reads back as the text "2.5" with a string default and as null with a double default.
 * MustSpendPrefs.getDouble must read empty text as zero, parse a number, and throw on text that is
 * not a number.
 */
package com.taltedex.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.taltedex.calculation.g.MustSpendPrefs;
import com.taltedex.calculation.skin.SkinPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void skinPrefsKeepEachTypeAndFallBackToTheDefault() {
        SkinPrefs.putValue(context, "s", "black-skin.skin");
        SkinPrefs.putValue(context, "i", 6);
        SkinPrefs.putValue(context, "b", true);
        SkinPrefs.putValue(context, "f", 1.5f);
        SkinPrefs.putValue(context, "l", 7L);
        // The type of the default passed to getValue decides how a key is read. The checks on the
        // key d show that a double can only be read back as text.
        SkinPrefs.putValue(context, "d", 2.5d);
        assertEquals("black-skin.skin", SkinPrefs.getValue(context, "s", ""));
        assertEquals(6, SkinPrefs.getValue(context, "i", 0));
        assertEquals(true, SkinPrefs.getValue(context, "b", false));
        assertEquals(1.5f, SkinPrefs.getValue(context, "f", 0f));
        assertEquals(7L, SkinPrefs.getValue(context, "l", 0L));
        assertEquals("2.5", SkinPrefs.getValue(context, "d", ""));
        // The key was never set, so the default 3 comes back unchanged.
        assertEquals(3, SkinPrefs.getValue(context, "missing", 3));
        assertNull(SkinPrefs.getValue(context, "d", 2.5d));
    }

    @Test
    public void mustSpendDoubleIsZeroForEmptyTextAndParsedOtherwise() {
        MustSpendPrefs prefs = MustSpendPrefs.getInstance(context);
        prefs.setString("result_2", "");
        // Empty stored text gives 0.0 rather than a parse error. A delta of 0 demands the exact
        // value.
        assertEquals(0.0, prefs.getDouble("result_2", ""), 0);
        prefs.setString("result_2", "1234.50");
        assertEquals(1234.5, prefs.getDouble("result_2", ""), 0);
    }

    @Test(expected = NumberFormatException.class)
    public void mustSpendDoubleRejectsText() {
        MustSpendPrefs prefs = MustSpendPrefs.getInstance(context);
        prefs.setString("result_3", "none");
        // getDouble does not catch the parse failure, so the NumberFormatException reaches the
        // caller and the test expects it.
        prefs.getDouble("result_3", "");
    }
}
