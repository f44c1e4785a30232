/*
 * Holds one note about a horse, with its date kept as normalized strings. Helpers turn those
 * strings into display text, Date or Calendar values, and hour and minute values. Where both
 * apply, date wins over datetime. Any value of six characters or fewer counts as missing. Missing
 * or unparsable values give an empty string, zero or the current moment.
 */
package de.norbenor.smarthorses.vo;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.vo.VoBase;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BreedNote extends VoBase {
    public int horse_id;
    public int user_id;
    public String type;
    public String date; //normalized date yyyy-MM-dd (for normalized and formatted use: getFormattedNoteDate)
    public String datetime; //normalized date/time (yyyy-MM-dd HH:mm:ss)
    public String note;
    public String username;
    public int exclude;

    public BreedNote() {
        horse_id = 0;
        user_id = 0;
        type = "";
        date = "";
        datetime = "";
        note = "";
        username = "";
        exclude = 0;
    }

    /**
     * Any nonzero value counts as excluded, not just 1.
     */
    public boolean isExcluded() {
        return (this.exclude != 0);
    }

    public String getNoteDataAsHtml(){
        String result = "";
        if (this.note != null) {
            // "\r\n" comes first in the alternation, so a CRLF pair becomes one break, e.g.
            // "a\r\nb" gives "a<br />b".
            result = this.note.replaceAll("(\r\n|\n)", "<br />");
        }
        return result;
    }

    /**
     * Returns "" when both date fields are missing or parsing throws; the exception is only
     * printed.
     */
    public String getFormattedNoteDate(String newDateFormat){
        String result = "";
        try {
            if ((this.date != null) && (this.date.length() > 6)){
                result = DateUtils.convertDateString("yyyy-MM-dd", newDateFormat, this.date);
            } else if ((this.datetime != null) && (this.datetime.length() > 6)) {
                result = DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", newDateFormat, this.datetime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Falls back to the current moment when date is missing or unparsable, so callers never get
     * null.
     */
    public Date getNoteDateAsDate(){
        Date result = new Date();
        if ((this.date != null) && (this.date.length() > 6)) {
            try {
                result = DateUtils.getDateFromDateString("yyyy-MM-dd", this.date);
            } catch (ParseException e) {
                e.printStackTrace();
                result = new Date();
            }
        }

        return result;
    }

    public Date getNoteDatetimeAsDate(){
        Date result = new Date();
        if ((this.datetime != null) && (this.datetime.length() > 6)) {
            try {
                result = DateUtils.getDateFromDateString("yyyy-MM-dd HH:mm:ss", datetime);
            } catch (ParseException e) {
                e.printStackTrace();
                result = new Date();
            }
        }

        return result;
    }

    /**
     * A missing datetime gives 0, the same value as midnight.
     */
    public int getHours(){
        int result = 0;
        if ((this.datetime != null) && (this.datetime.length() > 6)){
            Calendar cal = DateUtils.getCalendarByDateString("yyyy-MM-dd HH:mm:ss", this.datetime);
            result = cal.get(Calendar.HOUR_OF_DAY);
        }
        return result;
    }

    public String getFormattedHours(){
        // Pads to two digits, e.g. 7 gives "07".
        return String.format("%02d", getHours());
    }

    public int getMinutes(){
        int result = 0;
        if ((this.datetime != null) && (this.datetime.length() > 6)){
            Calendar cal = DateUtils.getCalendarByDateString("yyyy-MM-dd HH:mm:ss", this.datetime);
            result = cal.get(Calendar.MINUTE);

            // Rounds to the nearest 5 minutes, e.g. 7 becomes 5; 58 and 59 stay at 55, the last
            // entry of the minute lists.
            double d = result / 5.0;
            // For example, 23 gives 4.6, rounds to 5, and becomes 25. The hour is never carried,
            // so 10:58 yields 10 and 55.
            result = Math.min((int) (Math.round(d) * 5), 55); //will be a multiple of 5
        }
        return result;
    }

    public String getFormattedMinutes(){
        return String.format("%02d", getMinutes());
    }

    /**
     * Uses the same date-over-datetime order as getFormattedNoteDate and falls back to now.
     */
    public Calendar getDateCalendar(){
        Calendar result;
        if ((this.date != null) && (this.date.length() > 6)){
            result = DateUtils.getCalendarByDateString("yyyy-MM-dd", this.date);
        } else if ((this.datetime != null) && (this.datetime.length() > 6)){
            result = DateUtils.getCalendarByDateString("yyyy-MM-dd HH:mm:ss", this.datetime);
        } else {
            result = DateUtils.getCalendarByDate(Calendar.getInstance().getTime());
        }
        return result;
    }

    /**
     * Overwrites date with today in the normalized format the getters parse.
     */
    public void iniDate(){
        this.date = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", Calendar.getInstance().getTime());
    }

    public void iniDateTime(){
        this.datetime = DateUtils.formatDateTimeFromDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
    }
}
