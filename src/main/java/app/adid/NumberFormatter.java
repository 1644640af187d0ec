package app.adid;

import java.math.BigDecimal;

/**
 * Writes an amount in Chinese uppercase (traditional characters): 1234.5 gives 壹仟貳佰參拾肆元伍角.
 */
public abstract class NumberFormatter {

    public static String format(double value) {
        return format(value, "零壹貳參肆伍陸柒捌玖", "拾佰仟", "萬", "億");
    }

    /**
     * The amount rounded to fen; "整" when it has none. The caller writes the sign.
     */
    static String format(double value, String digits, String units, String wan, String yi) {
        BigDecimal amount = new BigDecimal(Double.toString(Math.abs(value))).setScale(2, BigDecimal.ROUND_HALF_UP);
        String integer = amount.toBigInteger().toString();
        int cents = amount.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        StringBuilder sb = new StringBuilder();
        if (!integer.equals("0") || cents == 0) {
            sb.append(integerWords(integer, digits, units, wan, yi)).append("元");
        }
        if (cents == 0) {
            return sb.append("整").toString();
        }
        if (cents >= 10) {
            sb.append(digits.charAt(cents / 10)).append("角");
        } else if (sb.length() > 0) {
            sb.append(digits.charAt(0));
        }
        if (cents % 10 != 0) {
            sb.append(digits.charAt(cents % 10)).append("分");
        }
        return sb.toString();
    }

    /**
     * Reads a whole number in groups of four: units within a group, then 萬/億 for the group
     * (億 repeats for each further pair of groups). Runs of zeros read as one 零.
     */
    static String integerWords(String integer, String digits, String units, String wan, String yi) {
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        boolean groupHasDigit = false;
        int length = integer.length();
        for (int i = 0; i < length; i++) {
            int d = integer.charAt(i) - '0';
            int pos = length - 1 - i;
            if (d == 0) {
                pendingZero = sb.length() > 0;
            } else {
                if (pendingZero) {
                    sb.append(digits.charAt(0));
                }
                pendingZero = false;
                groupHasDigit = true;
                sb.append(digits.charAt(d));
                if (pos % 4 != 0) {
                    sb.append(units.charAt(pos % 4 - 1));
                }
            }
            if (pos % 4 == 0 && pos > 0) {
                if (groupHasDigit) {
                    sb.append((pos / 4) % 2 == 1 ? wan : "");
                    for (int n = 0; n < pos / 8; n++) {
                        sb.append(yi);
                    }
                }
                groupHasDigit = false;
            }
        }
        return sb.length() == 0 ? String.valueOf(digits.charAt(0)) : sb.toString();
    }
}
