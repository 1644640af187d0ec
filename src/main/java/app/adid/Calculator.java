/*
 * Evaluates a calculator expression string with two stacks, one of values and one of pending
 * operators, and returns the result or an error code in a JSONObject. It also offers a helper that
 * hides the soft keyboard for an EditText. evaluate scans the text once: it pushes each parsed
 * number and holds each operator until one of equal or lower priority arrives, then applies what
 * is still pending at the end. Parentheses are never pushed; they only raise the priority of
 * everything inside them. The static pi and the private factorial serve evaluate.
 */
package app.adid;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used only through calls like Calculator.evaluate.
 */
public abstract class Calculator {

    /**
     * Equals π because atan(1) is π/4. It converts degrees to radians (x/180·π) and radians back
     * to degrees (180·x/π).
     */
    private static double pi = 4 * java.lang.Math.atan(1.0);

    /**
     * 隐藏系统键盘
     */
    public static void hideSoftInput(Context context, EditText editText) {
        // Stops the field from opening the keyboard on focus by calling
        // setShowSoftInputOnFocus(false) through reflection, then closes any keyboard already open
        // for its window. Both steps share one try, so if the reflective lookup or call throws,
        // the keyboard is not closed either and only a stack trace is printed.
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { Boolean.TYPE });
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, new Object[] { false });
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A second reflective attempt under another method name. Any failure is ignored
            // silently, so this step has an effect only when EditText exposes that method.
            Method setSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[] { Boolean.TYPE });
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(editText, new Object[] { false });
        } catch (Exception e) {
            // 方法不存在时忽略
        }
    }

    /**
     * Returns either "number" (the value left in number[0]) or "errorCode": 0 when the text ends
     * in a root sign with nothing after it, 1 for division or mod by zero, 2 for an argument
     * outside a function's domain, 3 for a factorial above 170, and 4 for a non-integer factorial.
     * When deg is true the trig and inverse-trig cases work in degrees, otherwise in radians. The
     * error-code-0 result carries no "number" key.
     */
    public static JSONObject evaluate(String expr, boolean deg) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // 最后一个为开方或者开根号，直接返回
        if (expr.endsWith("✔") || expr.endsWith("√")) {
            jsonObject.put("errorCode", 0);
            return jsonObject;
        }
        // Parallel operator stacks: opstk holds each operator character and opprio its priority at
        // the same index, with topOp as their count. number holds operand values, with topNum as
        // its count. Each array holds at most 500 entries.
        int[] opstk = new int[500], opprio = new int[500];
        double[] number = new double[500];
        int topOp = 0, topNum = 0;
        // Delimiters are not returned as tokens, so each nextToken is the text of one number. The
        // scan below calls it once per number it meets, which keeps tokens and positions in step.
        // 'E' is not a delimiter, so it stays inside a number token.
        StringTokenizer token = new StringTokenizer(expr, "+-×÷()sctgl!√^xyzm✔%");
        // 数字正负 1:正 -1：负
        int numsign = 1;
        // Added to every operator's base priority. Each open '(' adds 4, so the lowest operator
        // inside one pair of parentheses (1+4=5) outranks the highest outside it (4).
        int prio = 0;
        for (int i = 0; i < expr.length(); i++) {
            char ch = expr.charAt(i);
            // A '-' at the start, or right after '(', marks the next number as negative instead of
            // acting as subtraction. For "(-3)" the value -3 is pushed, and the '-' is not treated
            // as an operator because numsign is then -1.
            if (i == 0) {
                numsign = (ch == '-') ? -1 : 1;
            } else {
                char ch1 = expr.charAt(i - 1);
                if (ch1 == '(' && ch == '-') {
                    numsign = -1;
                }
            }
            // On the first character of a number, the whole token is consumed and i jumps to its
            // last character. A lone "." pushes 0. Otherwise the value takes the pending sign, and
            // numsign returns to 1 so that a later '-' reads as subtraction.
            if ((ch <= '9' && ch >= '0') || ch == '.' || ch == 'E') {
                String cur = token.nextToken();
                i += cur.length() - 1;
                if (cur.compareTo(".") == 0) {
                    number[topNum] = 0;
                    topNum++;
                } else {
                    number[topNum] = Double.parseDouble(cur) * numsign;
                    topNum++;
                    numsign = 1;
                }
            }
            // Parentheses only shift prio. In "2×(3+4)", '+' gets priority 5, above the pending ×
            // at 2, so it stays above × on the stack and is applied first: 7, then 14.
            if (ch == '(') {
                prio += 4;
            }
            if (ch == ')') {
                prio -= 4;
            }
            if ((ch == '+' || ch == '×' || ch == '÷' || ch == 's' || ch == 'c' || ch == 't'
                    || ch == 'g' || ch == 'l' || ch == '!' || ch == '√' || ch == '^' || ch == 'x'
                    || ch == 'y' || ch == 'z' || ch == 'm' || ch == '✔') || (ch == '-' && numsign == 1)
                    || ch == '%') {
                // new operator
                // priority is calculated in an ugly way,
                // better create a table for that
                int op = 0;
                // Base priorities are 1 for + and -; 2 for ×, ÷ and m; 3 for s, c, t, g, l, ! and
                // (through the final else) x, y, z; and 4 for ^, √, ✔ and %.
                if (ch == '+' || ch == '-')
                    op = prio + 1;
                else if (ch == '×' || ch == '÷')
                    op = prio + 2;
                else if (ch == 's' || ch == 'c' || ch == 't')
                    op = prio + 3;
                else if (ch == 'g' || ch == 'l')
                    op = prio + 3;
                else if (ch == 'm')
                    op = prio + 2;
                else if (ch == '^')// 乘方
                    op = prio + 4;
                else if (ch == '!') {// 阶乘
                    op = prio + 3;
                } else if (ch == '√') { // 开平方
                    op = prio + 4;
                } else if (ch == '✔') { // 开方
                    op = prio + 4;
                } else if (ch == '%') { // 百分号
                    op = prio + 4;
                } else {
                    op = prio + 3;
                }
                // Operators of equal or higher priority are applied first, so equal levels run
                // left to right. For example, 8-3-2 gives 3, not 7. An incoming function or √ comes
                // before its operand and applies nothing: "2^√9" keeps ^ until √9 is worked out.
                if (topOp != 0 && (opprio[topOp - 1] >= op) && "sctglxyz√".indexOf(ch) < 0) {
                    // Each pass applies the top operator to the top of the value stack. Unary
                    // cases overwrite number[topNum-1] and add one to topNum, so the shared
                    // topNum-- after the switch leaves the count unchanged. Binary cases write
                    // into number[topNum-2], and the topNum-- then drops the right operand.
                    while (topOp > 0 && opprio[topOp - 1] >= op) {
                        switch (opstk[topOp - 1]) {
                            case '√':
                                try {
                                    number[topNum - 1] = Math.sqrt(number[topNum - 1]);
                                    topNum++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 's':
                                // In degree mode the operand is converted to radians first, so s30
                                // computes sin(π/6), about 0.5.
                                if (deg) {
                                    number[topNum - 1] = Math.sin(number[topNum - 1] / 180 * pi);
                                    topNum++;
                                } else {
                                    number[topNum - 1] = Math.sin(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 'c':
                                if (deg) {
                                    number[topNum - 1] = Math.cos(number[topNum - 1] / 180 * pi);
                                    topNum++;
                                } else {
                                    number[topNum - 1] = Math.cos(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 't':
                                if (deg) {
                                    double theta = number[topNum - 1];
                                    // Rejects odd multiples of 90 degrees: 90/90=1 and 270/90=3
                                    // leave remainder 1 and return errorCode 2, while 180/90=2
                                    // leaves 0 and is allowed. The test fires only when the
                                    // remainder equals 1 exactly.
                                    if ((java.lang.Math.abs(theta) / 90) % 2 == 1) {
                                        jsonObject.put("errorCode", 2);
                                        return jsonObject;
                                    }
                                    number[topNum - 1] = Math.tan(number[topNum - 1] / 180 * pi);
                                    topNum++;
                                } else {
                                    double theta = number[topNum - 1];
                                    // The same test in radians, dividing by π/2. It fires only
                                    // when the remainder of the quotient equals 1 exactly.
                                    if ((java.lang.Math.abs(theta) / (pi / 2)) % 2 == 1) {
                                        jsonObject.put("errorCode", 2);
                                        return jsonObject;
                                    }
                                    number[topNum - 1] = Math.tan(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 'x':// arc sin
                                // Arc sine and arc cosine accept only operands from -1 to 1;
                                // anything else returns errorCode 2. In degree mode the result is
                                // converted back, so x1 gives 90.
                                if (number[topNum - 1] < -1 || number[topNum - 1] > 1) {
                                    jsonObject.put("errorCode", 2);
                                    return jsonObject;
                                }
                                if (deg) {
                                    number[topNum - 1] = 180 * Math.asin(number[topNum - 1]) / pi;
                                    topNum++;
                                } else {
                                    number[topNum - 1] = Math.asin(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 'y':// arc cos
                                if (number[topNum - 1] < -1 || number[topNum - 1] > 1) {
                                    jsonObject.put("errorCode", 2);
                                    return jsonObject;
                                }
                                if (deg) {
                                    number[topNum - 1] = 180 * Math.acos(number[topNum - 1]) / pi;
                                    topNum++;
                                } else {
                                    number[topNum - 1] = Math.acos(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 'z':// arc tan
                                if (deg) {
                                    number[topNum - 1] = 180 * Math.atan(number[topNum - 1]) / pi;
                                    topNum++;
                                } else {
                                    number[topNum - 1] = Math.atan(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 'g':
                                // Both logarithms need a positive operand; zero or a negative
                                // value returns errorCode 2.
                                if (number[topNum - 1] <= 0) {
                                    jsonObject.put("errorCode", 2);
                                    return jsonObject;
                                } else {
                                    number[topNum - 1] = Math.log10(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case 'l':
                                if (number[topNum - 1] <= 0) {
                                    jsonObject.put("errorCode", 2);
                                    return jsonObject;
                                } else {
                                    number[topNum - 1] = Math.log(number[topNum - 1]);
                                    topNum++;
                                }
                                break;
                            case '+':
                                if (topNum - 2 >= 0)
                                    number[topNum - 2] = PreciseMath.add(number[topNum - 2],
                                            number[topNum - 1]);
                                break;
                            case '-':
                                if (topNum - 2 >= 0)
                                    number[topNum - 2] = PreciseMath.subtract(number[topNum - 2],
                                            number[topNum - 1]);
                                break;
                            case '×':
                                number[topNum - 2] = PreciseMath.multiply(number[topNum - 2],
                                        number[topNum - 1]);
                                break;
                            case '÷':
                                // Division and mod by zero return errorCode 1 before the stack is
                                // changed.
                                if (number[topNum - 1] == 0) {
                                    jsonObject.put("errorCode", 1);
                                    return jsonObject;
                                }
                                if (topNum - 2 >= 0)
                                    number[topNum - 2] = PreciseMath.divide(number[topNum - 2],
                                            number[topNum - 1]);
                                break;
                            case 'm':// mod
                                if (number[topNum - 1] == 0) {
                                    jsonObject.put("errorCode", 1);
                                    return jsonObject;
                                }
                                if (topNum - 2 >= 0) {
                                    // Uses Java's floating remainder, whose sign follows the left
                                    // operand: 7 m 3 gives 1, and -7 m 3 gives -1.
                                    number[topNum - 2] %= number[topNum - 1];
                                }
                                break;
                            case '^':// 乘方
                                // Binary power. Because equal priorities are applied left to
                                // right, 2^3^2 is (2^3)^2 = 64.
                                number[topNum - 2] = Math.pow(number[topNum - 2], number[topNum - 1]);
                                break;
                            case '!': {// 阶乘
                                Log.d("zxr", "String.valueOf(number[topNum - 1])===" + String.valueOf(number[topNum - 1]));
                                // A value whose text has a fraction other than ".0" is not whole
                                // and returns errorCode 4. For example, 5.0 passes and 5.5 fails.
                                // This check runs before the range and sign checks.
                                if (!String.valueOf(number[topNum - 1]).endsWith(".0") && String.valueOf(number[topNum - 1]).contains(".")) {
                                    // 不合法的阶乘运算
                                    jsonObject.put("errorCode", 4);
                                    return jsonObject;
                                }
                                // 170 is the largest n whose n! fits in a double; anything larger
                                // returns errorCode 3.
                                if (number[topNum - 1] > 170) {
                                    // 数值超出范围
                                    jsonObject.put("errorCode", 3);
                                    return jsonObject;
                                }
                                if (number[topNum - 1] < 0) {
                                    // 负数不能求阶乘
                                    jsonObject.put("errorCode", 2);
                                    return jsonObject;
                                }
                                number[topNum - 1] = factorial(number[topNum - 1]);
                                topNum++;
                                break;
                            }
                            case '%': // 百分号
                                // Postfix percent divides its operand by 100, so 50% gives 0.5.
                                number[topNum - 1] /= 100;
                                topNum++;
                                break;
                            case '✔': { // 开方
                                // The left operand is the root degree and the right one is the
                                // radicand, so "3✔8" computes 8^(1/3), about 2.
                                number[topNum - 2] = Math.pow(number[topNum - 1], 1 / number[topNum - 2]);
                                break;
                            }
                            default:
                                break;
                        }
                        topNum--;
                        topOp--;
                    }
                    // Once everything of equal or higher priority has been applied, the incoming
                    // operator is pushed with its priority.
                    opstk[topOp] = ch;
                    opprio[topOp] = op;
                    topOp++;
                } else {
                    // Prefix functions and √, and operators that outrank the top of the stack, are
                    // pushed without applying anything.
                    opstk[topOp] = ch;
                    opprio[topOp] = op;
                    topOp++;
                }
            }
        }
        // 都处理完了
        while (topOp > 0) {
            // These cases repeat the scan loop's cases with the same bookkeeping: unary results
            // again rely on topNum++ cancelling the topNum-- below.
            switch (opstk[topOp - 1]) {
                case '√':
                    number[topNum - 1] = Math.sqrt(number[topNum - 1]);
                    topNum++;
                    break;
                case 's':
                    if (deg) {
                        number[topNum - 1] = Math.sin(number[topNum - 1] / 180 * pi);
                        topNum++;
                    } else {
                        number[topNum - 1] = Math.sin(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 'c':
                    if (deg) {
                        number[topNum - 1] = Math.cos(number[topNum - 1] / 180 * pi);
                        topNum++;
                    } else {
                        number[topNum - 1] = Math.cos(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 't':
                    if (deg) {
                        double theta = number[topNum - 1];
                        if ((java.lang.Math.abs(theta) / 90) % 2 == 1) {
                            jsonObject.put("errorCode", 2);
                            return jsonObject;
                        }
                        number[topNum - 1] = Math.tan(number[topNum - 1] / 180 * pi);
                        topNum++;
                    } else {
                        double theta = number[topNum - 1];
                        if ((java.lang.Math.abs(theta) / (pi / 2)) % 2 == 1) {
                            jsonObject.put("errorCode", 2);
                            return jsonObject;
                        }
                        number[topNum - 1] = Math.tan(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 'x':// arc sin
                    if (number[topNum - 1] < -1 || number[topNum - 1] > 1) {
                        jsonObject.put("errorCode", 2);
                        return jsonObject;
                    }
                    if (deg) {
                        number[topNum - 1] = 180 * Math.asin(number[topNum - 1]) / pi;
                        topNum++;
                    } else {
                        number[topNum - 1] = Math.asin(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 'y':// arc cos
                    if (number[topNum - 1] < -1 || number[topNum - 1] > 1) {
                        jsonObject.put("errorCode", 2);
                        return jsonObject;
                    }
                    if (deg) {
                        number[topNum - 1] = 180 * Math.acos(number[topNum - 1]) / pi;
                        topNum++;
                    } else {
                        number[topNum - 1] = Math.acos(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 'z':// arc tan
                    if (deg) {
                        number[topNum - 1] = 180 * Math.atan(number[topNum - 1]) / pi;
                        topNum++;
                    } else {
                        number[topNum - 1] = Math.atan(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 'g':
                    if (number[topNum - 1] <= 0) {
                        jsonObject.put("errorCode", 2);
                        return jsonObject;
                    } else {
                        number[topNum - 1] = Math.log10(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case 'l':
                    if (number[topNum - 1] <= 0) {
                        jsonObject.put("errorCode", 2);
                        return jsonObject;
                    } else {
                        number[topNum - 1] = Math.log(number[topNum - 1]);
                        topNum++;
                    }
                    break;
                case '+':
                    number[topNum - 2] = PreciseMath.add(number[topNum - 2],
                            number[topNum - 1]);
                    break;
                case '-':
                    number[topNum - 2] = PreciseMath.subtract(number[topNum - 2],
                            number[topNum - 1]);
                    break;
                case '×':
                    number[topNum - 2] = PreciseMath.multiply(number[topNum - 2],
                            number[topNum - 1]);
                    break;
                case '÷':
                    if (number[topNum - 1] == 0) {
                        jsonObject.put("errorCode", 1);
                        return jsonObject;
                    }
                    number[topNum - 2] = PreciseMath.divide(number[topNum - 2],
                            number[topNum - 1]);
                    break;
                case 'm':
                    if (number[topNum - 1] == 0) {
                        jsonObject.put("errorCode", 1);
                        return jsonObject;
                    }
                    number[topNum - 2] %= number[topNum - 1];
                    break;
                case '^':
                    number[topNum - 2] = Math.pow(number[topNum - 2], number[topNum - 1]);
                    break;
                case '!': {
                    Log.d("zxr", "String.valueOf(number[topNum - 1]) nnn===" + String.valueOf(number[topNum - 1]));
                    if (!String.valueOf(number[topNum - 1]).endsWith(".0") && String.valueOf(number[topNum - 1]).contains(".")) {
                        // 不合法的阶乘运算
                        jsonObject.put("errorCode", 4);
                        return jsonObject;
                    }
                    if (number[topNum - 1] > 170) {
                        // 数值超出范围
                        jsonObject.put("errorCode", 3);
                        return jsonObject;
                    }
                    if (number[topNum - 1] < 0) {
                        // 负数不能求阶乘
                        jsonObject.put("errorCode", 2);
                        return jsonObject;
                    }
                    number[topNum - 1] = factorial(number[topNum - 1]);
                    topNum++;
                }
                break;
                case '%': // 百分号
                    number[topNum - 1] /= 100;
                    topNum++;
                    break;
                case '✔': { // 开方
                    number[topNum - 2] = Math.pow(number[topNum - 1], 1 / number[topNum - 2]);
                    break;
                }

            }
            // Each applied operator shrinks the operator stack by one; a binary one also shrinks
            // the value stack by one.
            topNum--;
            topOp--;
        }
        // The result is read from the bottom of the value stack.
        jsonObject.put("number", number[0]);
        return jsonObject;
    }

    // 阶乘运算
    private static double factorial(double a) {
        // Multiplies 1 through a. The callers have already limited a to whole numbers from 0 to
        // 170, so a=0 returns 1 and a=5 returns 120.
        double fac = 1;
        for (int i = 1; i <= a; i++)
            fac *= i;
        return fac;
    }

}
