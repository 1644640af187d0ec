/*
 * Handles calculator key input and evaluates the typed expression through static members that
 * share state across calls. inputKey edits the display text and cursor for each key and merges
 * clashing operators, while deleteOperation removes whole function names from the end of the text.
 * Evaluation expects the single-letter form that normalizeExpression builds. evaluate wraps
 * evaluateExpression, which parses with an operator stack and an operand stack and then formats
 * through formatResult or formatScientific. Errors come back as null, with a toast only when
 * detection is true, and display, freshInput, canOperate, pendingOps, lastOperator and lastOperand
 * carry state from one call to the next.
 */
package app.adid;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calculation.App;
import com.taltedex.calculation.R;
import com.taltedex.calculation.ScienceFragment;
import com.taltedex.calculation.activity.SettingActivity;

import com.taltedex.calculation.g.AppSettings;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract and made only of static members, so callers use it without creating instances.
 */
public abstract class ExpressionInput {

    /**
     * Holds the last TextView handed to deleteOperation or inputKey, since both store their
     * argument here at the end of a call; inputKey skips the store when it returns early.
     */
    public static TextView display;

    /**
     * π
     */
    private static double PI = 4 * Math.atan(1);

    /**
     * 输入是否清空
     */
    public static boolean freshInput = true;

    /**
     * Set true by deleteOperation after each end-of-text delete, and by inputKey in its
     * equals_flag branch.
     */
    public static boolean canOperate = true;

    /**
     * inputKey sets this true in its equals_flag branch and logs its value at the end of each call
     * that runs to completion.
     */
    public static boolean evaluated = true;

    /**
     * 上一次输入的倒数第二个字符
     */
    private static String lastOperator;

    /**
     * 倒数第二个字符之前的内容
     */
    private static String lastOperand;

    /**
     * Lowered by one per end-of-text delete while it is above zero, and reset to 0 whenever
     * deleteOperation puts "0" on the display, so it cannot go below zero in this class.
     */
    public static int pendingOps = 0;

    public static String[] E_text = new String[1000];

    /***** 删除和退格 *****/
    public static void deleteOperation(EditText editText, TextView display, String m, boolean detection) {
        // Backspace. It cuts characters off m and writes what is left to display. When the cursor
        // is at the end, the whole trailing token goes at once, with its length taken from
        // trailingTokenLength, so "2+asin" becomes "2+". When the cursor is anywhere else, only
        // the single character before it is deleted from editText, and the token rule does not
        // apply.
        Log.d("calc", "DelOperation ef==" + detection);
        // Cleared first. Each branch below that resets the display to "0" sets it back to true.
        freshInput = false;
        // The cursor of editText is compared with the length of display's text, so the token rule
        // runs only for a cursor sitting after the last character.
        if (editText.getSelectionStart() == display.getText().toString().length()) {
            // Four-letter tokens. If m is longer than the token, the remainder is kept and the
            // cursor moves to its end. If m is exactly the token, nothing would be left, so the
            // display shows "0" with the cursor after it and the counters reset.
            if (
                    (trailingTokenLength(m) == 4)
            ) {
                if ((m.length() > 4)) {
                    display.setText(m.substring(0, m.length() - 4));
                    editText.setSelection(display.getText().toString().length());
                } else if ((m.length() == 4)) {
                    display.setText("" + 0);
                    editText.setSelection(1);
                    freshInput = true;
                    pendingOps = 0;
                }
            } else if (
                    (trailingTokenLength(m) == 3)
            ) {
                // Three-letter tokens, for example "3+sin" becomes "3+", and "mod" on its own
                // becomes "0".
                if (m.length() > 3) {
                    display.setText(m.substring(0, m.length() - 3));
                    editText.setSelection(display.getText().toString().length());
                } else if ((m.length() == 3)) {
                    display.setText("" + 0);
                    editText.setSelection(1);
                    freshInput = true;
                    pendingOps = 0;
                }
            } else if (
                    (trailingTokenLength(m) == 2)
            ) {
                // Two-letter tokens, for example "5n!" becomes "5", and a lone "ln" becomes "0".
                if (m.length() > 2) {
                    display.setText(m.substring(0, m.length() - 2));
                    editText.setSelection(display.getText().toString().length());
                } else if ((m.length() == 2)) {
                    display.setText("" + 0);
                    editText.setSelection(1);
                    freshInput = true;
                    pendingOps = 0;
                }
            } else if (
                    (trailingTokenLength(m) == 1)
            ) {
                // Plain characters lose one character each, so "12" becomes "1", and a single "7"
                // becomes "0".
                if (m.length() > 1) {
                    display.setText(m.substring(0, m.length() - 1));
                    editText.setSelection(display.getText().toString().length());
                } else if ((m.length() == 1)) {
                    display.setText("" + 0);
                    editText.setSelection(1);
                    freshInput = true;
                    pendingOps = 0;
                }
            }
            // Runs after the cut. A lone "-" left behind, as when "-5" loses its 5, turns into
            // "0". With detection false, the display is set to "0" whatever the branch above
            // produced.
            if ((display.getText().toString().compareTo("-") == 0) || !detection) {
                display.setText("" + 0);
                editText.setSelection(1);
                freshInput = true;
                pendingOps = 0;
            }
            canOperate = true;
            // The decrement comes after any reset, so a reset leaves pendingOps at 0 instead of
            // taking it below zero.
            if (pendingOps > 0) {
                pendingOps--;
            }
        } else {
            // A mid-text delete edits editText directly. At index 0 nothing is removed, and
            // canOperate and pendingOps are left as they were.
            int index = editText.getSelectionStart();
            if (index > 0) {
                editText.getText().delete(index - 1, index);
            }
        }
        ExpressionInput.display = display;
    }

    /**
     * Scientific format with up to SettingActivity.adjustNumber fraction digits and an exponent of
     * at least two digits.
     */
    public static String formatScientific(double d) {
        // The pattern is built from adjustNumber, so with adjustNumber 3 it reads "#.###E00",
        // which allows up to three fraction digits in the mantissa.
        String str = "#.";
        for (int i = 0; i < SettingActivity.adjustNumber; i++) {
            str = str + "#";
        }
        str = str + "E00";
        DecimalFormat df = new DecimalFormat(str);
        String ret;
        try {
            ret = df.format(d);
        } catch (Exception e) {
            String val = String.valueOf(d);

            if (val.contains(",")) {
                val = val.replaceAll(",", ".");
            } else if (val.contains("，")) {
                val = val.replaceAll("，", ".");
            }
            ret = df.format(val);
        }
        return ret;
    }

    /**
     * 科学计数
     */
    public static String expandScientific(String source) {
        // Rewrites the first "E-" number as a plain decimal and keeps the rest of the expression:
        // "1.5E-3+2" becomes "0.0015+2". The exponent ends at the next -, +, × or ÷, each mapped
        // to '#' only to find it, or at the end of the text. Input without "E-" comes back
        // unchanged, as does input that fails to parse.
        String scientific = source;
        try {
            if (scientific.indexOf("E-") != -1) {
                String tmp = scientific.substring(scientific.indexOf("E-") + 2, scientific.length());
                tmp = tmp.replaceAll("-", "#");
                tmp = tmp.replaceAll("\\+", "#");
                tmp = tmp.replaceAll("×", "#");
                tmp = tmp.replaceAll("÷", "#");
                Pattern pattern = Pattern.compile("#");
                Matcher matcher = pattern.matcher(tmp);
                String operation = tmp;
                int afterLen = 0;
                if (matcher.find()) {
                    operation = tmp.substring(0, matcher.start());
                    afterLen = tmp.length() - matcher.start();
                }
                // Everything before "E-" goes into str1, so BigDecimal can parse it only when the
                // E- number opens the text. For "2+1.5E-3" the constructor throws, and the source
                // comes back unchanged through the catch below.
                String str1 = scientific.substring(0, scientific.indexOf("E-") + 2) + operation;
                BigDecimal bigDecimal = new BigDecimal(str1);
                String temp = bigDecimal.toPlainString();
                // afterLen is the length of the tail from the first later operator on. For
                // "1.5E-3+2" it is 2, so "+2" is copied back after the plain digits "0.0015".
                temp = temp + scientific.substring(scientific.length() - afterLen, scientific.length());
                temp = temp.replaceAll("0.0E", "");
                return temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scientific;
    }

    /**
     * 计算表达式
     *
     * @param source 源表达式
     * @return 计算结果，出错时返回null
     */
    public static String evaluate(String source, boolean degree, int closed,
                                  boolean detection) {
        // closed 0 goes through evaluateInternal and any other value calls evaluateExpression
        // directly, so both routes run the same evaluation. Any runtime exception thrown while
        // parsing lands in the catch, for example an index below zero on the operand array. The
        // catch turns it into null and, when detection is true, shows errorMessage's default text
        // for status 0.
        try {
            if (closed == 0) {
                Context context = App.getAppContext();
                return evaluateInternal(source, context, degree, detection);
            }
            return evaluateExpression(source, App.getAppContext(), degree, detection);
        } catch (Exception e) {
            e.printStackTrace();
            if (detection) {
                Context context = App.getAppContext();
                String error = errorMessage(0, context);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    }

    /**
     * 获取最大公因数
     */
    public static long gcd(long m, long n) {
        // Euclid's algorithm. larger keeps the bigger value, m is reduced to the smaller one, and
        // the call recurses on the smaller value and the remainder until the remainder is 0. For
        // gcd(12, 18), 18 % 12 = 6, then 12 % 6 = 0, giving 6. A zero argument would divide by
        // zero, which evaluateExpression avoids by refusing operands below 1 first.
        long larger = m > n ? m : n;
        if (m >= n) {
            m = n;
        }
        long remainder = larger % m;
        return remainder != 0 ? gcd(m, remainder) : m;
    }

    /**
     * 用运算符栈和操作数栈按优先级计算表达式。<br>
     *
     * @param source    源表达式
     * @param cxt       上下文
     * @param degree    角度
     * @param detection 出错时是否提示
     * @return 计算结果字符串，表达式异常时返回null
     */
    public static String evaluateExpression(String source, Context cxt, boolean degree, boolean detection) {
        //表达式末尾为√和✔时做处理
        if (source.endsWith("✔") || source.endsWith("√")) {
            // Both root signs need an operand after them, so a text ending in either is refused
            // before any parsing starts.
            if (detection) {
                showToast(cxt, errorMessage(0, cxt));
            }
            return null;
        }
        // These are three parallel stacks. opt holds each pushed operator's priority, operator
        // holds its character at the same index, and operand holds the numbers. optTop and
        // operandTop always point at the next free slot.
        int[] opt = new int[500];
        double[] operand = new double[500];
        char[] operator = new char[500];
        // Every delimiter is an operator or bracket character, so the tokens are the number texts
        // between them, in order. Neither '.' nor 'E' is a delimiter, so "1.5E3" stays one token.
        StringTokenizer st = new StringTokenizer(source, "+-×÷()sctgol!√^xyzm✔%\u041c\u3141");
        // bracket adds 4 to the priority of every operator inside a pair of parentheses. Base
        // priorities run from 1 to 4, so a '+' inside one pair (5) outranks a '√' outside all
        // pairs (4).
        int bracket = 0;
        int optTop = 0, operandTop = 0;
        // sign becomes -1 only for a minus at position 0 or right after '('. That minus is folded
        // into the next number and is never pushed as an operator.
        int sign = 1;
        for (int i = 0; i < source.length(); ) {
            char temp = source.charAt(i);
            if (i == 0) {
                if (temp == '-') {
                    sign = -1;
                }
            } else if (source.charAt(i - 1) == '(' && temp == '-') {
                sign = -1;
            }
            // A digit, '.' or 'E' starts the next token, and i jumps to its last character so the
            // scan and the tokenizer stay in step. For "12.5+3", at i=0 the token "12.5" is read
            // and i moves to 3, then the i++ at the bottom reaches '+'.
            if ((temp <= '9' && temp >= '0') || (temp == '.') || (temp == 'E')) {
                String num = st.nextToken();
                i = i + num.length() - 1;
                // A token that is only "." counts as 0 and leaves sign as it was.
                if (num.compareTo(".") == 0) {
                    operand[operandTop++] = 0;
                } else {
                    // Double.parseDouble accepts the exponent, so the token "2E3" pushes 2000,
                    // negated when the minus before it was unary.
                    operand[operandTop++] = Double.parseDouble(num) * sign;
                    sign = 1;
                }
            }
            // Parentheses are never pushed. They only raise or lower bracket, so after ')' later
            // operators rank as they did before the '('.
            if (temp == '(') {
                bracket += 4;
            }
            if (temp == ')') {
                bracket -= 4;
            }
            // A '-' seen while sign is -1 is the unary case handled above and is skipped here.
            // Every other listed character is a binary operator, a prefix function or a postfix
            // operator.
            if ((temp == '-' && sign == 1) || temp == '+' || temp == '×' || temp == '÷'
                    || temp == 's' || temp == 'c' || temp == 't' || temp == 'g'
                    || temp == 'o' || temp == 'l' || temp == '!' || temp == '√'
                    || temp == '^' || temp == '\u3141' || temp == '\u041c' || temp == 'x'
                    || temp == 'y' || temp == 'z' || temp == 'm' || temp == '✔'
                    || temp == '%') {
                // Base ranks are 1 for + and -, 2 for ×, ÷ and mod, and 3 for the functions, !, ^
                // and the lcm and gcd characters. √, ✔ and % reach 4 through the default.
                int priority = 0;
                switch (temp) {
                    case '+':
                    case '-':
                        priority = bracket + 1;
                        break;
                    case '×':
                    case '÷':
                    case 'm':
                        priority = bracket + 2;
                        break;
                    case 's':
                    case 'c':
                    case 't':
                    case 'g':
                    case 'o':
                    case 'l':
                    case '!':
                    case '^':
                    case '\u3141':
                    case '\u041c':
                    case 'x':
                    case 'y':
                    case 'z':
                        priority = bracket + 3;
                        break;
                    default:
                        priority = bracket + 4;
                }
                // An incoming operator first reduces every stacked operator of equal or higher
                // priority, so equal ranks run left to right. 2^3^2 gives (2^3)^2 = 64, and 8÷4÷2
                // gives 1. A function or √ comes before its operand and reduces nothing, so
                // "2^sin(30)" keeps ^ until the sine is worked out.
                if (optTop != 0 && opt[optTop - 1] >= priority && "sctgolxyz√".indexOf(temp) < 0) {
                    // In "(1+2)×3" the inner '+' is stacked at 5. The '×' arrives at 2, reduces
                    // the '+' to 3, and is then pushed, so the end result is 9.
                    for (; optTop > 0; optTop--) {
                        if (opt[optTop - 1] < priority) {
                            break;
                        }
                        // 一元运算先加一再在末尾减一，二元运算只在末尾减一
                        switch (operator[optTop - 1]) {
                            case '+':
                                // The guard skips the sum when only one operand is stacked. The
                                // decrement after the switch still runs, so operand[0] keeps its
                                // value.
                                if (operandTop - 2 >= 0) {
                                    operand[operandTop - 2] = PreciseMath.add(
                                            operand[operandTop - 2],
                                            operand[operandTop - 1]);
                                }
                                break;
                            case '-':
                                if (operandTop - 2 >= 0) {
                                    operand[operandTop - 2] = PreciseMath.subtract(
                                            operand[operandTop - 2],
                                            operand[operandTop - 1]);
                                }
                                break;
                            case '×':
                                operand[operandTop - 2] = PreciseMath.multiply(
                                        operand[operandTop - 2],
                                        operand[operandTop - 1]);
                                break;
                            case '÷':
                                // A zero divisor stops the whole evaluation with null. When
                                // detection is true, the status 1 message is shown.
                                if (operand[operandTop - 1] == 0) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(1, cxt));
                                    }
                                    return null;
                                }
                                if (operandTop - 2 >= 0) {
                                    operand[operandTop - 2] = PreciseMath.divide(
                                            operand[operandTop - 2],
                                            operand[operandTop - 1]);
                                }
                                break;
                            // mod uses Java's floating-point remainder, whose sign follows the
                            // dividend, so 7 mod 3 is 1 and -7 mod 3 is -1. A zero divisor is
                            // refused just as for ÷.
                            case 'm':
                                if (operand[operandTop - 1] == 0) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(1, cxt));
                                    }
                                    return null;
                                }
                                if (operandTop - 2 >= 0) {
                                    operand[operandTop - 2] %= operand[operandTop - 1];
                                }
                                break;
                            // Functions overwrite the top operand in place. With degree true the
                            // argument is first scaled by PI/180, so sin of 30 gives 0.5 within
                            // rounding.
                            case 's':
                                if (degree) {
                                    operand[operandTop - 1] = Math.sin(operand[operandTop - 1]
                                            / 180 * PI);
                                } else {
                                    operand[operandTop - 1] = Math.sin(operand[operandTop - 1]);
                                }
                                operandTop++;
                                break;
                            case 'c':
                                if (degree) {
                                    operand[operandTop - 1] = Math.cos(operand[operandTop - 1]
                                            / 180 * PI);
                                } else {
                                    operand[operandTop - 1] = Math.cos(operand[operandTop - 1]);
                                }
                                operandTop++;
                                break;
                            case 't':
                                if (degree) {
                                    // In degrees, tangent is refused when |x| / 90 is an odd whole
                                    // number. So 90 and 270 are rejected, 180 gives 0, and 45
                                    // gives 1 within rounding.
                                    if (Math.abs(operand[operandTop - 1]) / 90 % 2 == 1) {
                                        if (detection) {
                                            showToast(cxt, errorMessage(2, cxt));
                                        }
                                        return null;
                                    } else {
                                        operand[operandTop - 1] = Math.tan(operand[operandTop - 1]
                                                / 180 * PI);
                                        operandTop++;
                                    }
                                } else {
                                    // In radians, the test catches an argument whose quotient by
                                    // PI/2 comes out exactly odd in floating point, such as a
                                    // value equal to PI/2.
                                    if (Math.abs(operand[operandTop - 1]) / (PI / 2) % 2 == 1) {
                                        if (detection) {
                                            showToast(cxt, errorMessage(2, cxt));
                                        }
                                        return null;
                                    } else {
                                        operand[operandTop - 1] = Math.tan(operand[operandTop - 1]);
                                        operandTop++;
                                    }
                                }
                                break;
                            case 'x':
                                // asin accepts only values from -1 to 1. In degrees the result is
                                // converted back from radians, so an argument of 0.5 gives 30
                                // within rounding.
                                if (operand[operandTop - 1] < -1 || operand[operandTop - 1] > 1) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(2, cxt));
                                    }
                                    return null;
                                } else {
                                    if (degree) {
                                        operand[operandTop - 1] = Math.asin(operand[operandTop - 1]) * 180 / PI;
                                        operandTop++;
                                    } else {
                                        operand[operandTop - 1] = Math.asin(operand[operandTop - 1]);
                                        operandTop++;
                                    }
                                }
                                break;
                            case 'y':
                                // acos has the same range check as asin. In degrees, 0.5 gives 60
                                // within rounding.
                                if (operand[operandTop - 1] < -1 || operand[operandTop - 1] > 1) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(2, cxt));
                                    }
                                    return null;
                                } else {
                                    if (degree) {
                                        operand[operandTop - 1] = Math.acos(operand[operandTop - 1]) * 180 / PI;
                                        operandTop++;
                                    } else {
                                        operand[operandTop - 1] = Math.acos(operand[operandTop - 1]);
                                        operandTop++;
                                    }
                                }
                                break;
                            case 'z':
                                // atan needs no range check. In degrees, 1 gives 45 within
                                // rounding.
                                if (degree) {
                                    operand[operandTop - 1] = Math.atan(operand[operandTop - 1]) * 180 / PI;
                                    operandTop++;
                                } else {
                                    operand[operandTop - 1] = Math.atan(operand[operandTop - 1]);
                                    operandTop++;
                                }
                                break;
                            // 'g' is the base-10 log, 'o' is base 2 computed as ln x / ln 2, and
                            // 'l' is the natural log. Each needs x > 0, so 0 and negative numbers
                            // are refused with status 2.
                            case 'g':
                                if (operand[operandTop - 1] <= 0) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(2, cxt));
                                    }
                                    return null;
                                } else {
                                    operand[operandTop - 1] = Math.log10(operand[operandTop - 1]);
                                    operandTop++;
                                }
                                break;
                            case 'o':
                                if (operand[operandTop - 1] <= 0) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(2, cxt));
                                    }
                                    return null;
                                } else {
                                    // For 8, this is ln 8 / ln 2 = 3 within rounding.
                                    operand[operandTop - 1] = Math.log(operand[operandTop - 1]) / Math.log(2);
                                    operandTop++;
                                }
                                break;
                            case 'l':
                                if (operand[operandTop - 1] <= 0) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(2, cxt));
                                    }
                                    return null;
                                } else {
                                    operand[operandTop - 1] = Math.log(operand[operandTop - 1]);
                                    operandTop++;
                                }
                                break;
                            case '!':
                                // Factorials above 170 are refused, because 170 is the largest
                                // whole n whose factorial fits in a double. Negative arguments are
                                // refused too. This pass does not test for a fraction, and
                                // factorial stops at the floor, so 3.5 here gives 6.
                                if (operand[operandTop - 1] > 170) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(3, cxt));
                                    }
                                    return null;
                                } else if (operand[operandTop - 1] < 0) {
                                    if (detection) {
                                        showToast(cxt, errorMessage(2, cxt));
                                    }
                                    return null;
                                } else {
                                    operand[operandTop - 1] = factorial(operand[operandTop - 1]);
                                    operandTop++;
                                }
                                break;
                            case '√':
                                try {
                                    // A negative operand gives NaN instead of an error message.
                                    operand[operandTop - 1] = Math.sqrt(operand[operandTop - 1]);
                                    operandTop++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case '✔':
                                // ✔ is the n-th root that normalizeExpression writes as "n✔x". The
                                // left operand is the index and the right one is the radicand, so
                                // "3✔8" computes 8 to the power 1/3, about 2.
                                operand[operandTop - 2] = Math.pow(operand[operandTop - 1],
                                        1 / operand[operandTop - 2]);
                                break;
                            case '^':
                                // Left operand to the power of the right one, so 2^10 gives 1024.
                                operand[operandTop - 2] = Math.pow(operand[operandTop - 2],
                                        operand[operandTop - 1]);
                                break;
                            case '\u041c':
                                //需要判断运算的两个数字是否不小于1
                                try {
                                    // Both operands must be at least 1 and whole numbers, so 4 and
                                    // 6 give 12 while 1.5 is refused. Statuses 13 and 14 have no
                                    // case in errorMessage, so its default text is what appears.
                                    if (operand[operandTop - 2] < 1 || operand[operandTop - 1] < 1) {
                                        if (detection) {
                                            showToast(cxt, errorMessage(13, cxt));
                                        }
                                        return null;
                                    } else {
                                        // The test x == (long) x holds only for values with no
                                        // fraction that also fit in a long.
                                        if (operand[operandTop - 2] == (long) operand[operandTop - 2] &&
                                                operand[operandTop - 1] == (long) operand[operandTop - 1]) {
                                            operand[operandTop - 2] = lcm(
                                                    (long) operand[operandTop - 2],
                                                    (long) operand[operandTop - 1]);
                                        } else {
                                            if (detection) {
                                                showToast(cxt, errorMessage(14, cxt));
                                            }
                                            return null;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case '\u3141':
                                //需要判断运算的两个数字是否不小于1
                                try {
                                    // These are the same checks as for lcm, so 12 and 18 give 6.
                                    // Statuses 15 and 16 also fall to errorMessage's default text.
                                    if (operand[operandTop - 2] < 1 ||
                                            operand[operandTop - 1] < 1) {
                                        if (detection) {
                                            showToast(cxt, errorMessage(15, cxt));
                                        }
                                        return null;
                                    } else {
                                        if (operand[operandTop - 2] == (long) operand[operandTop - 2] &&
                                                operand[operandTop - 1] == (long) operand[operandTop - 1]) {
                                            operand[operandTop - 2] = gcd(
                                                    (long) operand[operandTop - 2],
                                                    (long) operand[operandTop - 1]);
                                        } else {
                                            if (detection) {
                                                showToast(cxt, errorMessage(16, cxt));
                                            }
                                            return null;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case '%':
                                // Percent divides the top operand by 100 in place, so 50% gives
                                // 0.5.
                                operand[operandTop - 1] = operand[operandTop - 1] / 100;
                                operandTop++;
                                break;
                        }
                        operandTop--;
                    }
                    // Once the reductions are done, the incoming operator is pushed with its
                    // bracket-adjusted priority.
                    opt[optTop] = priority;
                    operator[optTop] = temp;
                    optTop++;
                } else {
                    // Nothing to reduce: the stack is empty, or its top ranks lower, or the
                    // incoming character is a prefix function or √.
                    opt[optTop] = priority;
                    operator[optTop] = temp;
                    optTop++;
                }
            }
            i++;
        }
        // At the end of the input, the remaining operators are applied from the top of the stack
        // down, so the last one pushed runs first. "2+3×4" ends with + and × stacked: × gives 12,
        // then + gives 14.
        for (; optTop > 0; optTop--) {
            switch (operator[optTop - 1]) {
                case '+':
                    operand[operandTop - 2] = PreciseMath.add(operand[operandTop - 2],
                            operand[operandTop - 1]);
                    break;
                case '-':
                    operand[operandTop - 2] = PreciseMath.subtract(operand[operandTop - 2],
                            operand[operandTop - 1]);
                    break;
                case '×':
                    // The product is skipped when fewer than two operands remain. The decrement
                    // below still runs, so the lone operand survives in operand[0].
                    if (operandTop > 1) {
                        operand[operandTop - 2] = PreciseMath.multiply(operand[operandTop - 2],
                                operand[operandTop - 1]);
                    }
                    break;
                case '÷':
                    if (operand[operandTop - 1] == 0) {
                        if (detection) {
                            showToast(cxt, errorMessage(1, cxt));
                        }
                        return null;
                    }
                    operand[operandTop - 2] = PreciseMath.divide(operand[operandTop - 2],
                            operand[operandTop - 1]);
                    break;
                case 'm':
                    if (operand[operandTop - 1] == 0) {
                        if (detection) {
                            showToast(cxt, errorMessage(1, cxt));
                        }
                        return null;
                    }
                    operand[operandTop - 2] %= operand[operandTop - 1];
                    break;
                case 's':
                    if (degree) {
                        operand[operandTop - 1] = Math.sin(operand[operandTop - 1]
                                / 180 * PI);
                    } else {
                        operand[operandTop - 1] = Math.sin(operand[operandTop - 1]);
                    }
                    operandTop++;
                    break;
                case 'c':
                    if (degree) {
                        operand[operandTop - 1] = Math.cos(operand[operandTop - 1]
                                / 180 * PI);
                    } else {
                        operand[operandTop - 1] = Math.cos(operand[operandTop - 1]);
                    }
                    operandTop++;
                    break;
                case 't':
                    if (degree) {
                        if (Math.abs(operand[operandTop - 1]) / 90 % 2 == 1) {
                            if (detection) {
                                showToast(cxt, errorMessage(2, cxt));
                            }
                            return null;
                        } else {
                            operand[operandTop - 1] = Math.tan(operand[operandTop - 1]
                                    / 180 * PI);
                            operandTop++;
                        }
                    } else {
                        if (Math.abs(operand[operandTop - 1]) / (PI / 2) % 2 == 1) {
                            if (detection) {
                                showToast(cxt, errorMessage(2, cxt));
                            }
                            return null;
                        } else {
                            operand[operandTop - 1] = Math.tan(operand[operandTop - 1]);
                            operandTop++;
                        }
                    }
                    break;
                case 'g':
                    if (operand[operandTop - 1] <= 0) {
                        if (detection) {
                            showToast(cxt, errorMessage(2, cxt));
                        }
                        return null;
                    } else {
                        operand[operandTop - 1] = Math.log10(operand[operandTop - 1]);
                        operandTop++;
                    }
                    break;
                case 'o':
                    if (operand[operandTop - 1] <= 0) {
                        if (detection) {
                            showToast(cxt, errorMessage(2, cxt));
                        }
                        return null;
                    } else {
                        operand[operandTop - 1] = Math.log(operand[operandTop - 1])
                                / Math.log(2);
                        operandTop++;
                    }
                    break;
                case 'l':
                    if (operand[operandTop - 1] <= 0) {
                        if (detection) {
                            showToast(cxt, errorMessage(2, cxt));
                        }
                        return null;
                    } else {
                        operand[operandTop - 1] = Math.log(operand[operandTop - 1]);
                        operandTop++;
                    }
                    break;
                case 'x':
                    if (operand[operandTop - 1] < -1 || operand[operandTop - 1] > 1) {
                        if (detection) {
                            showToast(cxt, errorMessage(2, cxt));
                        }
                        return null;
                    } else {
                        if (degree) {
                            operand[operandTop - 1] = Math.asin(operand[operandTop - 1]) * 180 / PI;
                            operandTop++;
                        } else {
                            operand[operandTop - 1] = Math.asin(operand[operandTop - 1]);
                            operandTop++;
                        }
                    }
                    break;
                case 'y':
                    if (operand[operandTop - 1] < -1 || operand[operandTop - 1] > 1) {
                        if (detection) {
                            showToast(cxt, errorMessage(2, cxt));
                        }
                        return null;
                    } else {
                        if (degree) {
                            operand[operandTop - 1] = Math.acos(operand[operandTop - 1]) * 180 / PI;
                            operandTop++;
                        } else {
                            operand[operandTop - 1] = Math.acos(operand[operandTop - 1]);
                            operandTop++;
                        }
                    }
                    break;
                case 'z':
                    if (degree) {
                        operand[operandTop - 1] = Math.atan(operand[operandTop - 1]) * 180 / PI;
                        operandTop++;
                    } else {
                        operand[operandTop - 1] = Math.atan(operand[operandTop - 1]);
                        operandTop++;
                    }
                    break;
                case '!':
                    // Only this final pass refuses a fractional factorial argument. The text of
                    // 3.5 contains '.' but does not end in ".0", so it is refused, while 4.0
                    // passes.
                    if ((!String.valueOf(operand[operandTop - 1]).endsWith(".0")) && (String.valueOf(operand[operandTop - 1]).contains("."))) {
                        if (detection) {
                            showToast(cxt, "阶乘只支持正整数");
                        }
                        return null;
                    }
                    if (operand[operandTop - 1] > 170) {
                        if (detection) {
                            showToast(cxt, errorMessage(3, cxt));
                        }
                        return null;
                    } else if (operand[operandTop - 1] < 0) {
                        if (detection) {
                            showToast(cxt, errorMessage(2, cxt));
                        }
                        return null;
                    } else {
                        operand[operandTop - 1] = factorial(operand[operandTop - 1]);
                        operandTop++;
                    }
                    break;
                case '%':
                    operand[operandTop - 1] = operand[operandTop - 1] / 100;
                    operandTop++;
                    break;
                case '√':
                    operand[operandTop - 1] = Math.sqrt(operand[operandTop - 1]);
                    operandTop++;
                    break;
                case '✔': // 开根号
                    operand[operandTop - 2] = Math.pow(operand[operandTop - 1],
                            1 / operand[operandTop - 2]);
                    break;
                case '^':
                    operand[operandTop - 2] = Math.pow(operand[operandTop - 2],
                            operand[operandTop - 1]);
                    break;
                case '\u041c':
                    //需要判断运算的两个数字是否不小于1
                    try {
                        if (operand[operandTop - 2] < 1 ||
                                operand[operandTop - 1] < 1) {
                            if (detection) {
                                showToast(cxt, errorMessage(13, cxt));
                            }
                            return null;
                        } else {
                            if (operand[operandTop - 2] == (long) operand[operandTop - 2] &&
                                    operand[operandTop - 1] == (long) operand[operandTop - 1]) {
                                operand[operandTop - 2] = lcm(
                                        (long) operand[operandTop - 2],
                                        (long) operand[operandTop - 1]);
                            } else {
                                if (detection) {
                                    showToast(cxt, errorMessage(14, cxt));
                                }
                                return null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case '\u3141':
                    //需要判断运算的两个数字是否不小于1
                    try {
                        if (operand[operandTop - 2] < 1 ||
                                operand[operandTop - 1] < 1) {
                            if (detection) {
                                showToast(cxt, errorMessage(15, cxt));
                            }
                            return null;
                        } else {
                            if (operand[operandTop - 2] == (long) operand[operandTop - 2] &&
                                    operand[operandTop - 1] == (long) operand[operandTop - 1]) {
                                operand[operandTop - 2] = gcd(
                                        (long) operand[operandTop - 2],
                                        (long) operand[operandTop - 1]);
                            } else {
                                if (detection) {
                                    showToast(cxt, errorMessage(16, cxt));
                                }
                                return null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            operandTop--;
        }
        // Results above 7.3E306 are reported through status 3 and are not formatted.
        if (operand[0] > 7.3E306) {
            if (detection) {
                showToast(cxt, errorMessage(3, cxt));
            }
            return null;
        } else {
            String result;
            // The fraction-digit count is reloaded from preferences (default 10) into
            // SettingActivity.adjustNumber on every evaluation, before either formatter reads it.
            SettingActivity.adjustNumber = cxt.getSharedPreferences(
                    "adjustNumber", Context.MODE_PRIVATE).getInt(
                    "adjust_number", 10);
            // Values below one billion get fixed notation, and that includes every negative result
            // of any size. Larger positive values go to formatScientific.
            if (operand[0] < 1000000000) {
                result = formatResult(operand[0]);
                // Trailing zeros of the fraction are trimmed, so "2.5000000000" becomes "2.5" and
                // "3.0000000000" loses the whole fraction to become "3". A result whose only '.'
                // is its last character is left alone.
                if (result.indexOf(".") != -1 && result.indexOf(".") != result.length() - 1) {
                    String strStart = result.substring(0, result.indexOf("."));
                    String strEnd = result.substring(result.indexOf(".") + 1);
                    // 去掉结尾的0
                    char[] chars = strEnd.toCharArray();
                    int end = chars.length - 1;
                    while (end >= 0) {
                        if (chars[end] != '0') {
                            break;
                        }
                        end--;
                    }
                    if (end < 0) {//后面小数的为全部为0
                        result = strStart;
                    } else {
                        result = strStart + "." + strEnd.substring(0, end + 1);
                    }
                }
            } else {
                result = formatScientific(operand[0]);
            }
            // A result still ending in ".0" loses those two characters, so "12.0" becomes "12". A
            // ".0" elsewhere, as in "1.05", is kept.
            if (result.contains(".0")) {
                String tmp = result.substring(result.length() - 1, result.length());
                String tmp2 = result.substring(result.length() - 2, result.length() - 1);
                if (tmp2.equals(".") && tmp.equals("0")) {
                    result = result.substring(0, result.length() - 2);
                }
            }
            return result;
        }
    }

    /**
     * 将显示的表达式转换为计算用的内部表达式
     *
     * @param m 正常表达式
     * @return 转换后的表达式
     */
    public static String normalizeExpression(String m) {
        // The inverse names are replaced before sin, cos and tan. Otherwise "asin" would first
        // turn into "as", and the later rules would never see asin.
        String st = m.replaceAll("asin", "x");
        st = st.replaceAll("acos", "y");
        st = st.replaceAll("atan", "z");
        st = st.replaceAll("sin", "s");
        st = st.replaceAll("cos", "c");
        st = st.replaceAll("tan", "t");
        st = st.replaceAll("lg", "g");
        st = st.replaceAll("ln", "l");
        // mod becomes 'm', which evaluateExpression ranks together with × and ÷.
        st = st.replaceAll("mod", "m");
        // Implicit products around the constants get an explicit ×, so "2π" becomes "2×π" and "π2"
        // becomes "π×2". The next rules do the same for e, and for a constant after % or !, as in
        // "5!e" becoming "5!×e".
        st = st.replaceAll("(([0-9])+)(π)", "$1×$3");
        st = st.replaceAll("(π)(([0-9]))", "$1×$3");
        st = st.replaceAll("(([0-9])+)(e)", "$1×$3");
        st = st.replaceAll("(e)(([0-9]))", "$1×$3");
        st = st.replaceAll("(%|!)(e|π)", "$1×$2");
        // The constants are then spelled out as decimals, so "2×π" reaches the parser as a product
        // of two plain numbers.
        st = st.replaceAll("π", "3.141592653589");
        st = st.replaceAll("e", "2.718281828459");
        st = st.replaceAll("\\.\\.", ".");
        // A minus right after × becomes an explicit (-1) factor. "2×-3" becomes "2×(-1)×3", and
        // after the minus rewrite below "2×(-1×1)×3", which evaluates to -6. After ÷ the (-1) is a
        // divisor of its own: "6÷-3" becomes "6÷(-1)÷3", which gives -2.
        st = st.replaceAll("×-", "×(-1)×");
        st = st.replaceAll("÷-", "÷(-1)÷");
        // A number before √ marks an n-th root, so "3√8" becomes "3✔8". This has to run before the
        // next rule, which would otherwise turn the same text into "3×√8".
        st = st.replaceAll("(([0-9])+)(√)", "$1✔");
        // The remaining implicit products get × as well. "2s30" becomes "2×s30", "2(3)" becomes
        // "2×(3)", ")(" becomes ")×(", ")2" becomes ")×2", and "5!2" becomes "5!×2".
        st = st.replaceAll("(([0-9])+)(x|y|z|s|c|t|l|g|√)", "$1×$3");
        st = st.replaceAll("(([0-9])+)(\\()", "$1×$3");
        st = st.replaceAll("\\)\\(", ")×(");
        st = st.replaceAll("%(\\(|x|y|z|s|c|t|l|g)", "%×$1");
        st = st.replaceAll("!([(xyzsctlg])", "!×$1");
        st = st.replaceAll("(([0-9])+)%(([0-9])+)", "$1%×$3");
        st = st.replaceAll("(([0-9])+)!(([0-9])+)", "$1!×$3");
        st = st.replaceAll("\\)([0-9]+)", ")×$1");
        st = st.replaceAll("\\)(x|y|z|s|c|t|l|g|√)", ")×$1");
        // The first character is read here, so m must not be empty. A leading +, × or ÷ has no
        // left operand and is dropped, so "×5" becomes "5".
        String sign_start = String.valueOf(st.charAt(0));
        if (sign_start.equals("+") || sign_start.equals("×") || sign_start.equals("÷")) {
            st = st.substring(1, st.length());
        }
        // A trailing minus with nothing after it is dropped, so "5-" becomes "5".
        if (st.length() > 1 && st.substring(st.length() - 1, st.length()).equals("-")) {
            st = st.substring(0, st.length() - 1);
        }
        // A text that is only "-" becomes "0". Otherwise every minus becomes "-1×", so the parser
        // only ever meets a minus followed by 1. "5-3" becomes "5-1×3", which gives 2. "-5"
        // becomes "-1×5", where the leading minus is folded into -1.
        if (st.length() == 1 && st.equals("-")) {
            st = st.replace("-", "0");
        } else {
            st = st.replaceAll("-", "-1×");
        }
        // Only the last 8 characters are compared. A tail equal to "×(-1×1×)" or "÷(-1×1×)" is
        // swapped for "×1", and any other tail is put back unchanged.
        if (st.length() > 8) {
            String tmp = st.substring(st.length() - 8, st.length());
            if (tmp.equals("×(-1×1×)") || tmp.equals("÷(-1×1×)")) {
                tmp = "×1";
            }
            st = st.substring(0, st.length() - 8) + tmp;
        }
        return st;
    }

    /***
     * 核心方法，所有的按键加入预算都在此方法中控制
     */
    public static void inputKey(String m, boolean equals_flag,
                                EditText editText, TextView display, int closed, boolean detection) {
        // When closed is 1, an opening bracket is added after function names in the key text. With
        // detection false, sin, cos and tan become asin(, acos( and atan(, and "n!" is shortened
        // to "!".
        if (closed == 1) {
            if (detection) {
                m = m.replaceAll("sin", "sin(").replaceAll("cos", "cos(").replaceAll("tan", "tan(");
            } else {
                m = m.replaceAll("sin", "asin(").replaceAll("cos", "acos(").replaceAll("tan", "atan(");
            }
            m = m.replaceAll("ln", "ln(").replaceAll("lg", "lg(").replaceAll("n!", "!");
        }
        if (equals_flag) {
            if (cursorPosition(editText) == display.getText().toString().length()) {
                // With the cursor at the end, keys that need a left operand are ignored: the ^
                // powers, %, mod, ×(-1) and ')'. The method then returns without touching the
                // flags or storing display. Any other key starts the text over.
                if (m.equals("^(2)") || m.equals("%") || m.equals("^") || m.equals("^(3)")) {
                    return;
                } else if (m.equals("mod")) {
                    return;
                } else if (m.equals("×(-1)")) {
                    return;
                } else if (m.equals(")")) {
                    return;
                } else if (m.equals("^(-1)")) {
                    return;
                } else {
                    display.setText(m);
                    freshInput = false;
                    canOperate = true;
                    evaluated = true;
                    // A new text starting with ., !, ×, ÷ or + gets a "0" in front, with the
                    // cursor after the pair, so "." becomes "0." and "×" becomes "0×".
                    if (m.equals(".")) {
                        display.setText("0" + ".");
                        editText.setSelection(2);
                    } else if (m.equals("!")) {
                        display.setText("0" + "!");
                        editText.setSelection(2);
                    } else if (m.equals("×")) {
                        display.setText("0" + "×");
                        editText.setSelection(2);
                    } else if (m.equals("÷")) {
                        display.setText("0" + "÷");
                        editText.setSelection(2);
                    } else if (m.equals("+")) {
                        display.setText("0" + "+");
                        editText.setSelection(2);
                    } else {
                        editText.setSelection(display.getText().toString().length());
                    }
                }
            } else {
                // When the cursor is inside the text, the key is inserted there and the old text
                // is kept.
                insertAtCursor(m, editText);
                freshInput = false;
                canOperate = true;
                evaluated = true;
            }
            Log.d("calc", "detection equals_flag==true");
        } else {
            // Display texts "0", "00", "+", "×" and "÷" count as empty. They go to the else branch
            // below, which replaces them instead of appending to them.
            if (!display.getText().toString().equals("0") && !display.getText().toString().equals("00") && !display.getText().toString().equals("+") && !display.getText().toString().equals("×") && !display.getText().toString().equals("÷")) {
                if (cursorPosition(editText) == display.getText().toString().length()) {
                    // The key is appended at the end, and the rewrites below clean up the operator
                    // pairs the new key may have made.
                    display.append(m);
                    if (closed == 0) {
                        // Each pattern drops the first operator together with the minus and keeps
                        // the last one. So "×-×" and "÷-×" become "×", and "×-÷" and "÷-÷" become
                        // "÷".
                        if (display.getText().toString().indexOf("×-×") != -1) {
                            display.setText(display.getText().toString().replaceAll("×-×", "×"));
                        }
                        if (display.getText().toString().indexOf("÷-×") != -1) {
                            display.setText(display.getText().toString().replaceAll("÷-×", "×"));
                        }
                        if (display.getText().toString().indexOf("×-÷") != -1) {
                            display.setText(display.getText().toString().replaceAll("×-÷", "÷"));
                        }
                        if (display.getText().toString().indexOf("÷-÷") != -1) {
                            display.setText(display.getText().toString().replaceAll("÷-÷", "÷"));
                        }
                    } else {
                        // Closed mode does the same with a single regex that also covers mod, so
                        // "5mod-×" becomes "5×".
                        display.setText(display.getText().toString().replaceAll("(×|÷|mod)-(×|÷|mod)", "$2"));
                    }
                    // +*支持界面效果
                    final String currentNum = display.getText().toString();
                    if (currentNum == null || currentNum.equals("")) {
                        return;
                    }
                    final String currentInput = currentNum.substring(currentNum.length() - 1);
                    // currentInput is the last character, lastOperator the one before it, and
                    // lastOperand everything before that. These are static fields, so for a
                    // one-character text lastOperator keeps its value from an earlier call.
                    if (currentNum.length() > 1) {
                        lastOperator = currentNum.substring(currentNum.length() - 2, currentNum.length() - 1);
                        lastOperand = currentNum.substring(0, currentNum.length() - 2);
                    }
                    // Returns when lastOperator was never set. That also skips the final cleanup,
                    // the cursor move and the flag update at the end.
                    if (lastOperator == null || lastOperator.equals("")) {
                        return;
                    }
                    // Each rule below rebuilds the text from the snapshot taken before any of them
                    // ran, so when several rules match, the last setText wins. Only the regex
                    // chain at the end reads the updated display.
                    if ((currentInput.equals("×") && lastOperator.equals("-")) || (currentInput.equals("÷") && lastOperator.equals("-"))) {
                        display.setText(lastOperand + lastOperator + currentInput);
                    } else if ((currentInput.equals("+") || currentInput.equals("-") || currentInput.equals("÷") || currentInput.equals("×")) && (lastOperator.equals("+") || lastOperator.equals("-"))) {
                        String currentChar = currentNum.substring(currentNum.length() - 1, currentNum.length());
                        display.setText(lastOperand + currentChar);
                    }
                    // With four characters or more, a "×-" or "÷-" just before the new operator is
                    // replaced by that operator. "5×-" followed by "+" gives "5+".
                    if (currentNum.length() > 3) {
                        String subFrontStr = currentNum.substring(currentNum.length() - 3, currentNum.length() - 1);
                        String subBackGroundStr = currentNum.substring(0, currentNum.length() - 3);
                        if (subFrontStr.equals("×-") && (currentInput.equals("+") || currentInput.equals("÷"))) {
                            subFrontStr = subFrontStr.replace("×-", currentInput);
                            display.setText(subBackGroundStr + subFrontStr);
                        }
                        if (subFrontStr.equals("÷-") && (currentInput.equals("+") || currentInput.equals("×") || currentInput.equals("÷"))) {
                            subFrontStr = subFrontStr.replace("÷-", currentInput);
                            display.setText(subBackGroundStr + subFrontStr);
                        }
                    }
                    // After × or ÷, a new ×, ÷ or + replaces the old operator, so "6×" followed by
                    // "÷" gives "6÷".
                    if (lastOperator.equals("×") && (currentInput.equals("×") || currentInput.equals("÷") || currentInput.equals("+"))) {
                        display.setText(lastOperand + currentInput);
                    }
                    if (lastOperator.equals("÷") && (currentInput.equals("×") || currentInput.equals("÷") || currentInput.equals("+"))) {
                        display.setText(lastOperand + currentInput);
                    }
                    // After a minus, × or ÷ replaces it and overrides the first rule's result, so
                    // "5-" followed by "×" gives "5×".
                    if (lastOperator.equals("-") && currentInput.equals("×")) {
                        display.setText(lastOperand + currentInput);
                    }
                    if (lastOperator.equals("÷") && currentInput.equals("×")) {
                        display.setText(lastOperand + currentInput);
                    }
                    if (lastOperator.equals("-") && currentInput.equals("÷")) {
                        display.setText(lastOperand + currentInput);
                    }
                    // The final cleanup works on the current display. Repeated √, % and ^ shrink
                    // to one. An operator or minus before ×, ÷ or mod gives way to the later one.
                    // A second dot in one number is dropped, so "1.5." becomes "1.5". A dot right
                    // after an operator gets a leading zero, so "5+." becomes "5+0.". In "$10" the
                    // reference is group 1 followed by a literal 0, because the pattern has only
                    // one group.
                    display.setText(display
                            .getText()
                            .toString()
                            .replaceAll("√√", "√")
                            .replaceAll("%%", "%")
                            .replaceAll("\\^\\^", "^")
                            .replaceAll("(×|÷|mod|-)(×|÷|mod)", "$2")
                            .replaceAll("\\.\\.", ".")
                            .replaceAll("\\.(\\d+)\\.", ".$1")
                            .replaceAll("(\\+|-|×|÷)\\.", "$10.")
                            .replaceAll("(\\+|-|×|÷|mod|\\^|√)\\.", "$10."));
                    editText.setSelection(display.getText().toString().length());
                } else {
                    // When inserting mid-text, none of the operator-merging rules above are
                    // applied.
                    insertAtCursor(m, editText);
                }
            } else {
                // With a placeholder display and the cursor after its first character, the key
                // replaces the placeholder. A leading ., !, ×, ÷ or + gets a "0" prefix, and
                // "×(-1)" becomes "0×(-1)" with the cursor at 6, just after it.
                if (cursorPosition(editText) == 1) {
                    freshInput = true;
                    display.setText(m);
                    String tmp = String.valueOf(display.getText().toString().charAt(0));
                    if (tmp.equals(".")) {
                        display.setText("0" + ".");
                        editText.setSelection(2);
                    } else if (tmp.equals("!")) {
                        display.setText("0" + "!");
                        editText.setSelection(2);
                    } else if (tmp.equals("×")) {
                        if (m.equals("×(-1)")) {
                            display.setText("0" + "×(-1)");
                            editText.setSelection(6);
                        } else {
                            display.setText("0" + "×");
                            editText.setSelection(2);
                        }
                    } else if (tmp.equals("÷")) {
                        display.setText("0" + "÷");
                        editText.setSelection(2);
                    } else if (tmp.equals("+")) {
                        display.setText("0" + "+");
                        editText.setSelection(2);
                    } else {
                        editText.setSelection(1);
                        editText.setSelection(display.getText().toString().length());
                    }
                } else {
                    // With the cursor anywhere else, such as 0, the key is inserted there and the
                    // placeholder stays.
                    insertAtCursor(m, editText);
                }
            }
        }
        // Every call that reaches this point leaves freshInput false, including calls that went
        // through the placeholder branch.
        freshInput = false;
        Log.d("calc", "detection eg==" + evaluated);
        ExpressionInput.display = display;
    }

    /**
     * 计算阶乘
     *
     * @param n 阶乘参数
     * @return 返回阶乘值
     */
    private static double factorial(double n) {
        // Multiplies 1 × 2 × … up to the largest integer not above n, so 5 gives 120, 3.5 gives 6,
        // and any n below 1 gives 1. evaluateExpression keeps n at most 170, because 171! is
        // beyond the double range.
        double result = 1;
        for (int i = 1; i <= n; i++) {
            result *= i;
        }
        return result;
    }

    /**
     * 根据成功状态，返回对应的错误信息
     *
     * @param status 执行状态
     * @param cxt    上下文
     * @return 提示的消息
     */
    public static String errorMessage(int status, Context cxt) {
        // Status 1 is used for division or mod by zero, 2 for arguments outside a function's
        // domain, and 3 for results that are too large. Every other status, including 0 and 13 to
        // 16, returns the fixed default text. Each call also sets ScienceFragment.editable to
        // true. In evaluateExpression that happens only when detection is true, since every call
        // there sits inside that check.
        String errStr;
        switch (status) {
            case 1:
                errStr = cxt.getString(R.string.zero);
                break;
            case 2:
                errStr = cxt.getString(R.string.function_error);
                break;
            case 3:
                errStr = cxt.getString(R.string.max);
                break;
            default:
                errStr = "表达式异常";
        }
        ScienceFragment.editable = true;
        return errStr;
    }

    /**
     * Created from the application context on the first formatResult call and reused after that.
     */
    static AppSettings groupingSetting;

    /**
     * 结果的分节
     */
    public static String formatResult(double result) {
        if (groupingSetting == null) {
            groupingSetting = new AppSettings(App.getAppContext());
        }
        // Grouping only changes the integer part of the pattern. The fraction digits are added the
        // same way in both cases.
        boolean showGrouping = groupingSetting.isThousandsSeparator();
        String formatStr;
        // Fixed fraction digits: with grouping on and adjustNumber 2, 1234.5 formats as "1,234.50".
        // evaluateExpression later trims the zeros.
        if (!showGrouping) {
            formatStr = "########0.";
        } else {
            formatStr = "###,###,##0.";
        }
        // One '0' per digit forces exactly adjustNumber fraction digits. DecimalFormat rounds
        // half-even by default, so with adjustNumber 1 the value 0.25 formats as "0.2".
        for (int i = 0; i < SettingActivity.adjustNumber; i++) {
            formatStr = formatStr + "0";
        }
        DecimalFormat df = new DecimalFormat(formatStr);
        return df.format(result);
    }

    /**
     * 计算最小公倍数
     */
    public static long lcm(long m, long n) {
        // The product divided by the gcd, so lcm(4, 6) = 24 / 2 = 12. Both inputs must be at least
        // 1 so that gcd does not divide by zero, and evaluateExpression checks this before
        // calling.
        return m * n / (gcd(m, n));
    }

    /**
     * 用来插入字符串在光标的当前位置
     */
    public static void insertAtCursor(String m, EditText editText) {
        int index = cursorPosition(editText);
        String cs = currentText(editText);
        // A cursor from 0 up to one before the end inserts inside the text. A cursor at the end,
        // or -1 when the EditText has no selection, appends instead.
        if (index >= 0 && index < cs.length()) {
            editText.getEditableText().insert(index, m);
        } else {
            editText.append(m);
        }
    }

    /**
     * 获取字符串末尾记号的长度(4针对asin、acos、atan，3针对sin、cos、tan、mod、log，2针对ln、lg、n!)
     *
     * @param m 表达式字符串
     * @return 末尾记号的长度
     */
    public static int trailingTokenLength(String m) {
        // The four-letter names are tested first, so "asin" gives 4 instead of matching "sin" at
        // 3. "2+asin" gives 4, "5mod" 3, "3n!" 2, and "12", an empty text or any other ending
        // gives 1.
        if (m.length() >= 4 &&
                ((m.charAt(m.length() - 1) == 'n' &&
                                m.charAt(m.length() - 2) == 'i' &&
                                m.charAt(m.length() - 3) == 's' &&
                                m.charAt(m.length() - 4) == 'a') ||
                        (m.charAt(m.length() - 1) == 's' &&
                                m.charAt(m.length() - 2) == 'o' &&
                                m.charAt(m.length() - 3) == 'c' &&
                                m.charAt(m.length() - 4) == 'a') ||
                        (m.charAt(m.length() - 1) == 'n' &&
                                m.charAt(m.length() - 2) == 'a' &&
                                m.charAt(m.length() - 3) == 't' &&
                                m.charAt(m.length() - 4) == 'a'))) {
            return 4;
        } else if (m.length() >= 3 &&
                ((m.charAt(m.length() - 1) == 'd' &&
                        m.charAt(m.length() - 2) == 'o' &&
                        m.charAt(m.length() - 3) == 'm') ||
                        (m.charAt(m.length() - 1) == 'n' &&
                                m.charAt(m.length() - 2) == 'i' &&
                                m.charAt(m.length() - 3) == 's') ||
                        (m.charAt(m.length() - 1) == 's' &&
                                m.charAt(m.length() - 2) == 'o' &&
                                m.charAt(m.length() - 3) == 'c') ||
                        (m.charAt(m.length() - 1) == 'n' &&
                                m.charAt(m.length() - 2) == 'a' &&
                                m.charAt(m.length() - 3) == 't') ||
                        (m.charAt(m.length() - 1) == 'g' &&
                                m.charAt(m.length() - 2) == 'o' &&
                                m.charAt(m.length() - 3) == 'l'))) {
            return 3;
        } else if (m.length() >= 2 &&
                ((m.charAt(m.length() - 1) == 'n' &&
                        m.charAt(m.length() - 2) == 'l') ||
                        (m.charAt(m.length() - 1) == '!' &&
                                m.charAt(m.length() - 2) == 'n') ||
                        (m.charAt(m.length() - 1) == 'g' &&
                                m.charAt(m.length() - 2) == 'l'))) {
            return 2;
        } else {
            return 1;
        }
    }

    private static void showToast(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取光标位置
     *
     * @param editText 面板
     * @return 光标位置的int值
     */
    public static int cursorPosition(EditText editText) {
        // Android returns -1 when the EditText has no selection, and insertAtCursor turns that
        // into an append.
        return editText.getSelectionStart();
    }

    /**
     * 用来获取当前显示面板中的字符串
     *
     * @param editText 面板
     * @return 面板当前的字符串
     */
    public static String currentText(EditText editText) {
        // insertAtCursor uses this text's length to tell an inner cursor from one at the end.
        return editText.getText().toString();
    }

    public static String evaluateInternal(String in, Context cxt, boolean degree, boolean detection) {
        // evaluate calls this when closed is 0. It passes its arguments straight to
        // evaluateExpression.
        return evaluateExpression(in, cxt, degree, detection);
    }
}
