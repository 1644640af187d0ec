/*
 * Basic double arithmetic done in BigDecimal built from each operand's decimal string, then
 * converted back to double.
 */
package com.taltedex.calculation.utils;

import java.math.BigDecimal;

public class DecimalUtil {
	
	 // 进行加法运算 
	 public static double add(double v1, double v2) { 
		 // Double.toString keeps the short decimal form, so add(0.1, 0.2) returns 0.3 rather than
		 // 0.30000000000000004.
		 BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
		 BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
		 return b1.add(b2).doubleValue(); 
	 } 

	 // 进行减法运算 
	 public static double subtract(double v1, double v2) { 
		 BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
		 BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
		 return b1.subtract(b2).doubleValue(); 
	 } 

	 // 进行乘法运算 
	 public static double multiply(double v1, double v2) { 
		 BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
		 BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
		 return b1.multiply(b2).doubleValue(); 
	 } 

	 // 进行除法运算 
	 public static double divide(double v1, double v2) { 
		 BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
		 BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
		 // The quotient is rounded half up to 15 decimal places; a zero divisor makes BigDecimal
		 // throw ArithmeticException.
		 return b1.divide(b2, 15, BigDecimal.ROUND_HALF_UP).doubleValue(); 
	}
	
}
