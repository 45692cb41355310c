/*
 * Null-tolerant number conversions, plus rounding and plain-text formatting. Each method stands
 * alone and keeps no state.
 */
package com.quamera.bookstore.utility;

import java.math.BigDecimal;
import java.math.MathContext;

public class NumberUtil {
	
	/**
	 * Return the integer, or the given replacement when it is null
	 * @param plain
	 * @param change
	 * @return
	 */
	public static Integer nullToInteger(Integer plain, int change){
		if(plain == null){
			return change;
		}
		return plain;
	}
	
	public static Short nullToShort(Short plain, short change){
		if(plain == null){
			return change;
		}
		return plain;
	}
	
	public static Double nullToDouble(Double plain, double change){
		if(plain == null){
			return change;
		}
		return plain;
	}
	
	/**
	 * Null, empty or blank input, or the literal text "null", gives 0. Any other non-numeric text
	 * throws NumberFormatException.
	 */
	public static double stringToDouble(String val){
		double result = 0;

		if(val != null && !val.trim().equals("null") && !val.trim().equals("")){
			result = Double.parseDouble(val);
		}
		return result;
	}
	
	public static int stringToInteger(String val){
		int result = 0;
		
		if(val != null && !val.trim().equals("null") && !val.trim().equals("")){
			// Parsing as a double first accepts decimal text, and intValue drops the fraction
			// toward zero: "3.9" gives 3, "-3.9" gives -3.
			result = new Double(Double.parseDouble(val)).intValue();
		}
		return result;
	}
	
	/**
	 * Rounds to Rpl decimal places by scaling up, rounding, and scaling back: 1.26f with 1 place
	 * gives 12.6, then 13, then 1.3.
	 */
	public static float Round(float Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);
		  float tmp = Math.round(Rval * p);
		  return (float)tmp/p;
		}
	
	/**
	 * Convert from double to string, with not scientific value
	 * @param val
	 * @return String
	 */
	public static String convertDoubleWithoutScientfic(double val){
		BigDecimal bigTotalDibayar = new BigDecimal(val);
		// The precision is the number of characters in the integer part plus 2, so two fractional
		// digits survive. For 12345.678 the integer part "12345" has 5 characters, giving
		// precision 7, which yields "12345.68".
		BigDecimal bigTotalDibayar2 = new BigDecimal(val, new MathContext(bigTotalDibayar.toBigInteger().toString().length()+2));		
		
		return bigTotalDibayar2.toPlainString();
	}
}
