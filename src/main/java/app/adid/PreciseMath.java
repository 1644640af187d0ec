/*
 * Double arithmetic done in BigDecimal built from each operand's Double.toString form, so results
 * follow decimal rules: add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
 */
package app.adid;

import java.math.BigDecimal;

public abstract class PreciseMath {
    public static double add(double v1, double v2) {
        // NaN or infinite operands throw NumberFormatException, because their strings are not
        // decimal numbers.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * Keeps a 15-decimal quotient; a zero divisor throws ArithmeticException.
     */
    public static double divide(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // 15 decimal places, rounded half up
        return b1.divide(b2, 15, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    public static double multiply(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

}
