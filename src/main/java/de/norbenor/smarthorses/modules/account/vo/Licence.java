/*
 * Licence offering with limits on user groups, users, horses and ranches, a period in days, months
 * and years, a price and an extend flag. Helpers test the type and format the price for display.
 */
package de.norbenor.smarthorses.modules.account.vo;

import android.util.Log;

import de.norbenor.core.vo.VoBase;

import java.text.NumberFormat;
import java.util.Locale;

public class Licence  extends VoBase {

    public String label = "";
    public String type = "";
    public int max_usergroups = 0;
    public int max_users = 0;
    public int max_horses = 0;
    public int max_ranches = 0;

    public int period_days = 0;
    public int period_months = 0;
    public int period_years = 0;

    public double price = 0.0;
    public int extend = 0;

    public LicenceAddOptions add_options = new LicenceAddOptions();

    /**
     * Only 1 means extendable; 0 and any other value do not.
     */
    public boolean isExtend() {
        return extend == 1;
    }

    /**
     * Exact, case-sensitive match, so a type such as Private counts as neither private nor
     * business.
     */
    public boolean isTypePrivate() {
        return type.equals("private");
    }
    public boolean isTypeBusiness() {
        return type.equals("business");
    }

    public String getFormattedPrice() {
        // Non-positive prices and formatting failures both give ---; otherwise the price is shown
        // in German currency format.
        if (price > 0.0) {
            try {
                return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(price);
            } catch (Exception e) {
                Log.e("ERROR RAPID", "Licence:: getFormattedPrice");
            }
        }
        return "---";
    }


}
