/*
 * A breeder's booked licence: a price, an auto-extend flag, start and end dates kept as yyyy-MM-dd
 * strings, and the licence it refers to. The getters turn those strings into display text, Date or
 * Calendar values through DateUtils. Each getter first checks that the string is longer than six
 * characters. If it is not, the getter falls back to an empty string, the current time or the zero
 * date.
 */
package de.norbenor.smarthorses.modules.account.vo;

import android.util.Log;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.vo.VoBase;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BreederLicence extends VoBase {

    public double price = 0.0;
    public int auto_extend = 0;
    public String start_at = "";
    public String end_at = "";

    public Licence licence = new Licence();

    /**
     * Only the value 1 counts as auto-extended; 0 and any other number do not.
     */
    public boolean isAutoExtended(){
        return this.auto_extend == 1;
    }

    /**
     * Joins the two short dates with a hyphen, giving dd.MM.yy-dd.MM.yy; a missing or unparsable
     * date leaves its side empty, so with only a start date set the result ends in the hyphen.
     */
    public String getFormattedPeriod(){
        return getFormattedStartDateShort() + "-" + getFormattedEndDateShort();
    }

    // start
    public String getFormattedStartDate() {
        try {
            // Null, empty and any string of six characters or fewer skip parsing and fall through
            // to the empty result; a parse failure is printed and also yields an empty string.
            if (start_at != null && start_at.length() > 6)
                return DateUtils.formatDateFromDateString("yyyy-MM-dd", "dd.MM.yyyy", this.start_at);
        } catch (ParseException pex) {
            pex.printStackTrace();
        }
        return "";
    }

    public String getFormattedStartDateShort() {
        try {
            if (start_at != null && start_at.length() > 6)
                return DateUtils.formatDateFromDateString("yyyy-MM-dd", "dd.MM.yy", this.start_at);
        } catch (ParseException pex) {
            pex.printStackTrace();
        }
        return "";
    }

    public Date getStartDateAsDate() {
        // Defaults to the current time, which is returned both when start_at is too short and when
        // parsing fails.
        Date retVal = new Date();

        if (start_at != null && start_at.length() > 6) {
            try {
                retVal = DateUtils.getDateFromDateString("yyyy-MM-dd", this.start_at);
            } catch (ParseException e) {
                e.printStackTrace();
                retVal = new Date();
            }
        }
        return retVal;
    }

    // end
    public String getFormattedEndDate() {
        try {
            if (end_at != null && end_at.length() > 6)
                return DateUtils.formatDateFromDateString("yyyy-MM-dd", "dd.MM.yyyy", this.end_at);
        } catch (ParseException pex) {
            pex.printStackTrace();
        }
        return "";
    }

    public String getFormattedEndDateShort() {
        try {
            if (end_at != null && end_at.length() > 6)
                return DateUtils.formatDateFromDateString("yyyy-MM-dd", "dd.MM.yy", this.end_at);
        } catch (ParseException pex) {
            pex.printStackTrace();
        }
        return "";
    }

    public Date getEndDateAsDate() {
        // A missing or short end date yields the zero Date, the epoch, while a parse failure
        // yields the current time instead.
        Date retVal = new Date( 0 );

        if (end_at != null && end_at.length() > 6) {
            try {
                retVal = DateUtils.getDateFromDateString("yyyy-MM-dd", this.end_at);
            } catch (ParseException e) {
                e.printStackTrace();
                retVal = new Date();
            }
        }

        return retVal;
    }

    // start
    public Calendar getStartDateCalendar() {
        // No ParseException is caught here; with a null or short start_at the result is a Calendar
        // for the current moment.
        if (start_at != null && start_at.length() > 6)
            return DateUtils.getCalendarByDateString("yyyy-MM-dd", this.start_at);

        return DateUtils.getCalendarByDate(Calendar.getInstance().getTime());
    }

    // end
    public Calendar getEndDateCalendar() {
        // Same rule as the start date: a null or short end_at gives a Calendar for the current
        // moment.
        if (end_at != null && end_at.length() > 6)
            return DateUtils.getCalendarByDateString("yyyy-MM-dd", this.end_at);

        return DateUtils.getCalendarByDate(Calendar.getInstance().getTime());
    }

    // start and end
    public void iniStartAndEndDate() {
        // Both dates are set to today in yyyy-MM-dd, so after this call the licence starts and
        // ends on the same day until end_at is changed.
        iniStartDate();
        iniEndDate();
    }

    // start
    public void iniStartDate() {
        // Each call reads the clock anew and overwrites any earlier start_at.
        this.start_at = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", Calendar.getInstance().getTime());
    }

    // end
    public void iniEndDate() {
        this.end_at = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", Calendar.getInstance().getTime());
    }




    public String getFormattedPrice() {
        // Zero and negative prices show as ---; a positive price uses the German currency format,
        // so 49.9 becomes 49,90 followed by the euro sign. Any formatting exception is logged and
        // also ends in ---.
        if (price > 0.0) {
            try {
                return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(price);
            } catch (Exception e) {
                Log.e("ERROR RAPID", "BreederLicence:: getFormattedPrice");
            }
        }
        return "---";
    }


}
