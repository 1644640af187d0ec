package app.adid;

import java.math.BigDecimal;

/**
 * Chinese numerals for reading a number aloud: the whole part only (KeySoundPlayer adds the
 * decimals), "负" before a negative one. 1234.5 gives 一千二百三十四, 12 gives 十二.
 */
public abstract class SpokenNumberFormatter {

    public static String toChineseNumber(double value) {
        String integer = new BigDecimal(Double.toString(Math.abs(value))).toBigInteger().toString();
        String words = NumberFormatter.integerWords(integer, "零一二三四五六七八九", "十百千", "万", "亿");
        if (words.startsWith("一十")) {
            words = words.substring(1);
        }
        return (value < 0 ? "负" : "") + words;
    }
}
