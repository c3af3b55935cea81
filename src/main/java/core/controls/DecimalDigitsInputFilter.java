package core.controls;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Limits typed input to a number with a bounded count of digits after a '.' or ',' separator.
 * Returning null keeps the typed text; returning "" drops it.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern;
    public double min, max;

    private int numbOfDigitsAfterDecimalPoint_;
    private boolean firstDigitIsZero_;

    public DecimalDigitsInputFilter(int numberOfDigitsBeforeDecimalPoint, int numberOfDigitsAfterDecimalPoint, double min, double max) {
        try {
            numbOfDigitsAfterDecimalPoint_ = numberOfDigitsAfterDecimalPoint;
            this.min = min;
            this.max = max;
            char decimalPoint = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
            mPattern = Pattern.compile("-?[0-9]{0," + (numberOfDigitsBeforeDecimalPoint - 1) + "}+((\\\\" + decimalPoint + "[0-9]{0,"+numberOfDigitsAfterDecimalPoint+"})?)||(\\\\" + decimalPoint + ")?");
        } catch (Exception ex) {
        }
    }

    /**
     * Both bounds at 0 turn the range check off. Otherwise both ends are inclusive.
     */
    private boolean isInRange(double value) {
        if (min==0 && max==0)
            return true;
        return value <=max && value >=min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        final int originalLength = dest.length();

        // A decimal point cannot be the first character of an empty text
        if (originalLength==0) {
            if (source.equals(".")) {
                return "";
            }

            // Save to not allow digits after the 0 digit accepted at the first place.
            // This should be run the first time after an empty text.
            firstDigitIsZero_ = source.equals("0");
        }

        // After a leading 0 digit only the decimal point is allowed
        if (firstDigitIsZero_ && originalLength == 1) {
            if (!source.equals("."))
                return "";
        }

        // Search decimal point in input text
        int dotPos = -1;
        // Both '.' and ',' count as the separator whatever the locale, and only the first one
        // found is used.
        for (int i = 0; i < originalLength; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }

        if (dotPos >= 0) {

            // protects against many dots
            if (source.equals(".") || source.equals(",")) {
                return "";
            }

            // If the edit ends to the left of the dot, we allow for more input
            if (dend <= dotPos) {
                return null;
            }

            // If there is no space left to the right of dotPos, we cannot add another character.
            int digitsAfterDot = originalLength - dotPos;
            // The count includes the separator itself. With 2 decimals, "1.5" gives 3 - 1 = 2, so
            // one more digit is accepted. "1.55" gives 3, so the next digit is rejected.
            if (digitsAfterDot <= numbOfDigitsAfterDecimalPoint_) {
                return null;
            }

            return "";
        }

        return null;
    }
}
