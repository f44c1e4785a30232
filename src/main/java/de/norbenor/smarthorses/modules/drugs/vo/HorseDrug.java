/*
 * A record of one drug given to one horse, with start and end dates stored as "yyyy-MM-dd"
 * strings. Its methods turn these strings into display text, Date objects or Calendar objects
 * through DateUtils. A date that is null or at most 6 characters long counts as unset. For an
 * unset date, formatting returns "", while the Date and Calendar methods fall back to the current
 * moment. A ParseException is printed and then yields the same fallback. The ini methods stamp the
 * dates with today's date in the storage format.
 */
package de.norbenor.smarthorses.modules.drugs.vo;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.vo.VoBase;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class HorseDrug extends VoBase{
    public int horse_id;
    public int drug_id;
    public String drug;
    public String dosage;
    public String note;
    public String start_date;
    public String end_date;

    public HorseDrug(){
        this.horse_id = 0;
        this.drug_id = 0;
        this.drug = "";
        this.dosage = "";
        this.note = "";
        this.start_date = "";
        this.end_date = "";
    }


    /**
     * The result is start + "-" + end, so with both dates unset it is just "-", and with only the
     * start set it ends in "-".
     */
    public String getFormattedPeriod(String format){
        return getFormattedStartDateShort(format) + "-" + getFormattedEndDateShort(format);
    }

    public String getFormattedStartDate(String format){

        String formattedStartDate = "";
        try {
            // A full "yyyy-MM-dd" value has 10 characters. Anything of 6 characters or fewer is
            // skipped and treated as no date.
            if (start_date != null && start_date.length() > 6) {
                formattedStartDate = DateUtils.convertDateString("yyyy-MM-dd", format, start_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedStartDate;
    }

    /**
     * Performs the same conversion as getFormattedStartDate; any shortness comes only from the
     * pattern the caller passes in.
     */
    public String getFormattedStartDateShort(String format){

        String formattedStartDate = "";
        try {
            if (start_date != null && start_date.length() > 6) {
                formattedStartDate = DateUtils.convertDateString("yyyy-MM-dd", format, start_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedStartDate;
    }

    public Date getStartDateAsDate(){
        // Defaults to the current time, so both an unset and an unparsable start date give "now".
        // The newest-first sort relies on this value.
        Date dateTime = new Date();
        if (start_date != null && start_date.length() > 6) {
            try {
                dateTime = DateUtils.getDateFromDateString("yyyy-MM-dd", this.start_date);
            } catch (ParseException e) {
                e.printStackTrace();
                dateTime = new Date();
            }
        }
        return dateTime;
    }

    /**
     * Mirrors the start-date formatting for end_date, with the same 6-character threshold and the
     * same "" result on a parse error.
     */
    public String getFormattedEndDate(String format){

        String formattedEndDate = "";
        try {
            if (end_date != null && end_date.length() > 6) {
                formattedEndDate = DateUtils.convertDateString("yyyy-MM-dd", format, end_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedEndDate;
    }

    public String getFormattedEndDateShort(String format){

        String formattedEndDate = "";
        try {
            if (end_date != null && end_date.length() > 6) {
                formattedEndDate = DateUtils.convertDateString("yyyy-MM-dd", format, end_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedEndDate;
    }

    /**
     * Follows the same rules as getStartDateAsDate: the current time stands in for an unset or
     * unparsable end date.
     */
    public Date getEndDateAsDate(){
        Date dateTime = new Date();
        if (end_date != null && end_date.length() > 6) {
            try {
                dateTime = DateUtils.getDateFromDateString("yyyy-MM-dd", this.end_date);
            } catch (ParseException e) {
                e.printStackTrace();
                dateTime = new Date();
            }
        }
        return dateTime;
    }

    public Calendar getStartDateCalendar(){
        if (start_date != null && start_date.length() > 6) {
            return DateUtils.getCalendarByDateString("yyyy-MM-dd", this.start_date);
        }
        // An unset start date yields a Calendar for the current moment rather than null, so
        // callers always get a usable Calendar.
        return DateUtils.getCalendarByDate(Calendar.getInstance().getTime());
    }

    public Calendar getEndDateCalendar(){
        if (end_date != null && end_date.length() > 6) {
            return DateUtils.getCalendarByDateString("yyyy-MM-dd", this.end_date);
        }
        // As with the start date, an unset end date falls back to a Calendar for now.
        return DateUtils.getCalendarByDate(Calendar.getInstance().getTime());
    }

    public void iniStartAndEndDate(){
        // Start and end each read the clock separately. Both get the same day unless the call
        // happens to cross midnight.
        iniStartDate();
        iniEndDate();
    }

    public void iniStartDate(){
        // Writes the date in the same "yyyy-MM-dd" pattern the parsing methods expect, so the
        // value round-trips through them.
        this.start_date = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", Calendar.getInstance().getTime());
    }

    public void iniEndDate(){
        this.end_date = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", Calendar.getInstance().getTime());
    }
}
