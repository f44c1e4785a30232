/*
 * A tournament result of a horse: event, date, test, rating, placing and prize money.
 */
package de.norbenor.smarthorses.modules.achievements.vo;

import java.text.ParseException;
import java.util.Calendar;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.vo.VoBase;

public class Achievement extends VoBase {
    public int horse_id = 0;
    public int user_id = 0;
    public String event = "";
    /** normalized date/time (yyyy-MM-dd HH:mm:ss) */
    public String event_date = "";
    public String test = "";
    public String rating = "";
    public String position = "";
    public String prize_money = "";
    public String notes = "";
    public int exclude = 0;

    public boolean isExcluded() {
        return exclude != 0;
    }

    /**
     * An empty or unparsable date gives "".
     */
    public String getFormattedEventDate(String format) {
        try {
            if (event_date != null && event_date.length() > 6) {
                return DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", format, event_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The event date, or today when there is none.
     */
    public Calendar getEventDateCalendar() {
        if (event_date != null && event_date.length() > 6) {
            return DateUtils.getCalendarByDateString("yyyy-MM-dd HH:mm:ss", event_date);
        }
        return Calendar.getInstance();
    }
}
