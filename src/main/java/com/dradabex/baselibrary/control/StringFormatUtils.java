/*
 * Formats numeric text or doubles to two decimal places, or truncates them to an int. Empty or
 * unparsable text falls back to "0.00" or 0.
 */
package com.dradabex.baselibrary.control;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringFormatUtils {
    public static final String DEFAULT_SCALE_2_VALUE = "0.00";
    public static final int DEFAULT_INT_VALUE = 0;

    /**
     * Parse failures are printed and swallowed, so "abc" gives "0.00". "NaN" parses but then fails
     * inside BigDecimal, which is also caught and gives "0.00".
     */
    public static String formatScale2(String value) {
        String target = DEFAULT_SCALE_2_VALUE;
        if (!TextUtils.isEmpty(value)) {
            try {
                double doubleValue = Double.valueOf(value);
                target = formatScale2(doubleValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public static String formatScale2(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 2.345 rounds half up to 2.35 and 3
        // becomes 3.00.
        BigDecimal bd = BigDecimal.valueOf(value);
        BigDecimal bd2 = bd.setScale(2, RoundingMode.HALF_UP);
        return bd2.toString();
    }

    public static int formatScale0(String value) {
        int target = DEFAULT_INT_VALUE;
        if (!TextUtils.isEmpty(value)) {
            try {
                double doubleValue = Double.valueOf(value);
                target = formatScale0(doubleValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public static int formatScale0(double value) {
        // The cast truncates toward zero: 3.7 gives 3 and -2.9 gives -2. Values outside the int
        // range clamp to its limits.
        return (int) value;
    }
}
