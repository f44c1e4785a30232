package de.norbenor.core.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Amounts in German notation with two decimals, e.g. 12,50.
 */
public class NumberUtil {

    public static String getNumberToString(double number) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMANY);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(number);
    }

    /**
     * Reads German notation ("1.234,50") and plain decimals ("12.5"); empty or unreadable text
     * gives 0.
     */
    public static double getNumberToDouble(String text) {
        if (text == null) {
            return 0;
        }
        String value = text.trim();
        if (value.contains(",")) {
            value = value.replace(".", "").replace(",", ".");
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
