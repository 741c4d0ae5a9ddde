package com.dradabex.baselibrary.control;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles (through BigDecimal), rounded half up to the given scale.
 */
public class ArithmeticUtils {
    /**
     * Scale of div without a scale argument.
     */
    private static final int DEF_DIV_SCALE = 10;

    public static double add(double v1, double v2, int scale) {
        return round(BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)), scale);
    }

    public static double sub(double v1, double v2, int scale) {
        return round(BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)), scale);
    }

    public static double mul(double v1, double v2, int scale) {
        return round(BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)), scale);
    }

    /**
     * v1 / v2 to 10 decimal places.
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * v1 / v2 rounded half up to scale decimal places. v2 must not be 0.
     */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static double round(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
