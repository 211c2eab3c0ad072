/*
 * Parses the text as a long and reprints it with %,d under Locale.US, so the separator is a comma
 * whatever the device's locale.
 */
package sdk.lib.core.common.util.format;

import java.util.Locale;

/** Groups an amount's digits by thousands: "1234567" becomes "1,234,567". */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    /** A text that is not a whole number comes back as it is. */
    public static String format(String amount) {
        try {
            // amount must not be null, since trim would throw NullPointerException and only
            // NumberFormatException is caught; " 1500 " gives "1,500".
            return String.format(Locale.US, "%,d", Long.parseLong(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
