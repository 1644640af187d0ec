/*
 * Monthly salary tax estimate in two steps that share the static income field. validateTaxInput
 * parses salary and insurance, stores salary − insurance − 3500 in income and accepts only
 * positive values. calculateTaxAndNet then applies bracket rates with quick deductions to that
 * income. calculateTaxAndNet reads whatever income holds, so it must follow a successful
 * validation.
 */
package app.adid;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltedex.calculation.R;

import java.text.DecimalFormat;

/**
 * 个税试算（月度工资薪金速算）。
 */
public abstract class TaxCalculator {

    /** 上次校验时计算出的应纳税所得额（扣除五险一金与 3500 后），供 calculateTaxAndNet 使用。 */
    public static double income;

    /**
     * 根据 income（由 validateTaxInput 设置）做速算，得到个税、月入息。
     * @return [个税, 月入息]，格式为 #0.00
     */
    public static String[] calculateTaxAndNet(Context context) {
        double tax ;
        // Example: income 5000 falls in the 0.2 bracket, so tax is 5000 × 0.2 − 555 = 445 and net
        // is 5000 + 3500 − 445 = 8055, returned as "445.00" and "8055.00". The deductions keep the
        // brackets continuous: at 1500 both 1500 × 0.03 and 1500 × 0.1 − 105 give 45.
        if (income < 1500) {
            tax = income * 0.03;
        } else if (income < 4500) {
            tax = income * 0.1 - 105;
        } else if (income < 9000) {
            tax = income * 0.2 - 555;
        } else if (income < 35000) {
            tax = income * 0.25 - 1005;
        } else if (income < 55000) {
            tax = income * 0.3 - 2755;
        } else if (income < 80000) {
            tax = income * 0.35 - 5505;
        } else {
            tax = income * 0.45 - 13505;
        }
        // income 是扣除五险一金与 3500 后的月净收入，税后月入息 = income + 3500 - tax

        double netIncome = income + 3500 - tax;
        Toast.makeText(
                context,
                context.getString(R.string.individual_check_seven),
                Toast.LENGTH_SHORT).show();
        return new String[]{formatMoney(tax), formatMoney(netIncome)};
    }

    /**
     * 校验个税输入：必填、为有效数字、扣除五险一金与 3500 后 income > 0（即 (工资-五险一金-3500)>0）。
     * 通过则返回 true；否则 Toast 并返回 false。income 在解析成功时总会被写入。
     */
    public static boolean validateTaxInput(Context context, String salaryStr, String insuranceStr) {
        if (TextUtils.isEmpty(salaryStr)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.individual_check_six),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(insuranceStr)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.individual_check_five),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // Non-numeric text throws NumberFormatException, which the catch below reports with
            // its own message.
            double salary = Double.valueOf(salaryStr);
            double insurance = Double.valueOf(insuranceStr);
            // income is written before the positive check, so rejected input leaves zero or a
            // negative value here. Salary 10000 and insurance 1500 give 5000.
            income = salary - insurance - 3500;
            if (income > 0) {
                return true;
            }
            Toast.makeText(
                    context,
                    context.getString(R.string.individual_check_three),
                    Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    context,
                    context.getString(R.string.individual_check_four),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static String formatMoney(double value) {
        // Always two decimals and at least one integer digit: 0.5 gives "0.50". Rounding is
        // DecimalFormat's default half-even.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(value);
    }
}
