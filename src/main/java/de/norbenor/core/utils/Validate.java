package de.norbenor.core.utils;

import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.List;

/**
 * Form checks. Each marks the offending views with the message; isEmpty and isZero return true
 * when the input is missing, the others return true when the input is valid.
 */
public class Validate {

    public static boolean isEmpty(EditText field, String msg) {
        if (field.getText().toString().trim().length() == 0) {
            field.setError(msg);
            return true;
        }
        return false;
    }

    public static boolean isEmpty(List<EditText> fields, String msg) {
        boolean empty = false;
        for (EditText field : fields) {
            empty |= isEmpty(field, msg);
        }
        return empty;
    }

    /**
     * True when the spinner stands on its first entry, the "please choose" placeholder.
     */
    public static boolean isZero(Spinner spinner, String msg) {
        if (spinner.getSelectedItemPosition() <= 0) {
            View selected = spinner.getSelectedView();
            if (selected instanceof TextView) {
                ((TextView) selected).setError(msg);
            }
            return true;
        }
        return false;
    }

    public static boolean isZero(List<Spinner> spinners, String msg) {
        boolean zero = false;
        for (Spinner spinner : spinners) {
            zero |= isZero(spinner, msg);
        }
        return zero;
    }

    public static boolean minOneSelected(List<CheckBox> checkBoxes, String msg) {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                return true;
            }
        }
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setError(msg);
        }
        return false;
    }

    public static boolean isEmailValid(EditText field, String msg) {
        if (Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
            return true;
        }
        field.setError(msg);
        return false;
    }

    /**
     * ISO 13616 check: country code, check digits and a mod-97 remainder of 1; spaces are ignored.
     */
    public static boolean isIbanValid(EditText field, String msg) {
        if (isIban(field.getText().toString())) {
            return true;
        }
        field.setError(msg);
        return false;
    }

    private static boolean isIban(String text) {
        String iban = text.replace(" ", "").toUpperCase();
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.getNumericValue(c));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
