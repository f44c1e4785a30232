/*
 * Data object for one horse as exchanged with the server, with breeding, medical and document
 * collections and helpers that derive values from its date strings. The birth field is read as
 * yyyy-MM-dd and sold_at as yyyy-MM-dd HH:mm:ss. Instead of throwing, unparsable dates fall back
 * to the raw string, today's date, age 0 or the epoch. isSold relies on getSoldAtAsDate returning
 * the epoch for any missing or bad value.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import android.util.Log;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.vo.VoBase;
import de.norbenor.smarthorses.modules.achievements.vo.Achievement;
import de.norbenor.smarthorses.modules.attachments.vo.AttachmentGroup;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrug;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;
import de.norbenor.smarthorses.modules.food.vo.Food;
import de.norbenor.smarthorses.modules.horses.api.HorseCategoryID;
import de.norbenor.smarthorses.modules.notes.vo.Note;
import de.norbenor.smarthorses.vo.BreedNote;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Horse extends VoBase {
    public String name = "";
    public String usergroup_id = "";
    public int ranch_id = 0;
    /**
     * New horses default to the tournament category.
     */
    public int category_id = HorseCategoryID.TOURNAMENT;
    public String type = "";
    public String gender = "";
    public String breed = "";
    public String color = "";
    public String birth = "";
    public String height = "";
    public String life_number = "";
    public String fei_id = "";
    public String main_image = "";
    public String sold_at = "";

    public Pedigree pedigree = new Pedigree();
    public Food food = new Food();
    public HorseOwner owner = new HorseOwner();

    /**
     * Collections
     */
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<BreedNote> vaccines = new ArrayList<>();
    public ArrayList<BreedNote> rosse = new ArrayList<>();
    public ArrayList<BreedNote> inseminations = new ArrayList<>();
    public ArrayList<BreedNote> prebirths = new ArrayList<>();
    public ArrayList<BreedNote> postbirths = new ArrayList<>();
    public ArrayList<Achievement> achievements = new ArrayList<>();
    public ArrayList<AttachmentGroup> attachments = new ArrayList<>();
    public ArrayList<HorseDrug> drugs = new ArrayList<>();
    public ArrayList<HorseEvent> events = new ArrayList<>();

    //
    // Getters
    //
    public String getFormattedBirth(String format) {
        // If parsing fails, the unformatted birth string is returned as it is.
        String date = birth;
        try {
            date = DateUtils.convertDateString("yyyy-MM-dd", format, birth);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public Calendar getBirthdayCalendar() {
        // Strings of six characters or fewer count as having no birthday and give today's date.
        if (birth != null && birth.length() > 6)
            return DateUtils.getCalendarByDateString("yyyy-MM-dd", birth);
        else
            return DateUtils.getCalendarByDate(Calendar.getInstance().getTime());

    }

    public int getAge() {

        int age = 0;
        try {
            // Any exception, including one from a missing or malformed birth, is logged and gives
            // age 0.
            age = DateUtils.getAge("yyyy-MM-dd", birth, true);
        } catch (Exception e) {
            Log.e("ERROR", "getAge()");
        }
        return age;
    }

    public Date getSoldAtAsDate() {
        Date date = new Date(0);
        // Null or short values skip parsing; for example, an empty sold_at returns the epoch date.
        if (sold_at != null && sold_at.length() > 6) {
            try {
                date = DateUtils.getDateFromDateString("yyyy-MM-dd HH:mm:ss", sold_at);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date(0);
            }
        }
        return date;
    }

    public boolean isSold() {
        Date date = getSoldAtAsDate();
        // Only dates after the epoch count as sold, so an unset or unparsable sold_at means not
        // sold.
        if (date.getTime() > 0)
            return true;
        else
            return false;
    }

    public AttachmentGroup getDocsGroupedById(int group_id) {
        for (AttachmentGroup group : attachments) {
            // Group ids are strings, so the int is compared as decimal text; if nothing matches, a
            // new empty group is returned instead of null.
            if (group.id.equals(String.valueOf(group_id))) {
                return group;
            }
        }
        return new AttachmentGroup();
    }

    public boolean hasDrugs() {
        return (drugs != null && drugs.size() > 0);
    }
}
