/*
 * A process-wide singleton holding a horse's events, a per-category subset of them, and the
 * selected event and category. filterCategoryEventsByCategory rebuilds the subset from horseEvents
 * and sorts it. Both sort methods order events ascending by note datetime and break ties by
 * creation time. The getters return the live lists, so callers fill and change them in place.
 */
package de.norbenor.smarthorses.modules.events.model;

import de.norbenor.smarthorses.modules.events.vo.HorseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

public class HorseEventsViewModel
{
    /**
     * Created eagerly, so every caller shares one state for the lifetime of the process.
     */
    private static final HorseEventsViewModel ourInstance = new HorseEventsViewModel();

    private ArrayList<HorseEvent> horseEvents = new ArrayList<>();

    private ArrayList<HorseEvent> categoryEvents = new ArrayList<>();

    private HorseEvent selectedHorseEvent;

    /**
     * The default 0 makes the filter keep all events.
     */
    private int selectedCategory = 0;

    public static HorseEventsViewModel getInstance()
    {
        return ourInstance;
    }

    private HorseEventsViewModel()
    {
    }

    public int getSelectedCategory()
    {
        return selectedCategory;
    }

    public void setSelectedCategory(int category)
    {
        this.selectedCategory = category;
    }

    public HorseEvent getSelectedHorseEvent()
    {
        return selectedHorseEvent;
    }

    public void setSelectedHorseEvent(HorseEvent selectedHorseEvent)
    {
        this.selectedHorseEvent = selectedHorseEvent;
    }

    /**
     * Returns the field itself, so changes made by callers are seen by the sort and filter
     * methods.
     */
    public ArrayList<HorseEvent> getHorseEvents()
    {
        return horseEvents;
    }

    public ArrayList<HorseEvent> getCategoryEvents()
    {
        return categoryEvents;
    }

    /**
     * Sorts in place, earliest note datetime first; two events with the same note datetime are
     * ordered by creation time, the earlier one first.
     */
    public void sortEventsByDatetime()
    {
        Collections.sort(getHorseEvents(), new Comparator<HorseEvent>()
        {
            @Override
            public int compare(HorseEvent n1, HorseEvent n2)
            {
                int dtCompare = n1.getNoteDatetimeAsDate().compareTo(n2.getNoteDatetimeAsDate());
                if(dtCompare == 0)
                {
                    return n1.getCreatedAtAsDate().compareTo(n2.getCreatedAtAsDate());
                }
                return dtCompare;
            }
        });
    }

    public void sortCategoryEventsByDatetime()
    {
        Collections.sort(getCategoryEvents(), new Comparator<HorseEvent>()
        {
            @Override
            public int compare(HorseEvent n1, HorseEvent n2)
            {
                int dtCompare = n1.getNoteDatetimeAsDate().compareTo(n2.getNoteDatetimeAsDate());
                if(dtCompare == 0)
                {
                    return n1.getCreatedAtAsDate().compareTo(n2.getCreatedAtAsDate());
                }
                return dtCompare;
            }
        });
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries; a category above 0 keeps only
     * events with that code, while 0 or below copies every event.
     */
    public void filterCategoryEventsByCategory(int category)
    {
        categoryEvents.clear();
        if(category > 0)
        {
            categoryEvents.addAll(horseEvents.stream()
                    .filter(e -> e.category == category)
                    .collect(Collectors.toCollection(() -> new ArrayList<HorseEvent>())));
        }
        else
        {
            categoryEvents.addAll(horseEvents);
        }

        // The subset is re-sorted on every filter call, since the stream keeps the order of
        // horseEvents.
        this.sortCategoryEventsByDatetime();
    }
}
