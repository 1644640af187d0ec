package app.adid;

/**
 * Writes an amount in Chinese uppercase (simplified characters): 1234.5 gives 壹仟贰佰叁拾肆元伍角.
 */
public abstract class ScientificFormatter {

    public static String format(double value) {
        return NumberFormatter.format(value, "零壹贰叁肆伍陆柒捌玖", "拾佰仟", "万", "亿");
    }
}
