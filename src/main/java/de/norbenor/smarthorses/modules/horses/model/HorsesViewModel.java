/*
 * Process-wide singleton that holds the in-memory horse list, a category-filtered list, the
 * selected horse and the time of the last data load. Downloaded horses enter through
 * refreshHorses, which merges them into the list by id and then rebuilds and sorts the filtered
 * list. After setSelectedCategoryId, filterHorsesByCategory or a refresh must run before
 * getHorsesByCategory reflects the new category. Both lists are returned by reference, so callers
 * see and can change the live contents. The selected-horse checks assume a horse has been
 * selected.
 */
package de.norbenor.smarthorses.modules.horses.model;

import android.content.Context;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.smarthorses.modules.horses.api.HorseCategoryID;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.stream.Collectors;

public class HorsesViewModel {
    private static final HorsesViewModel ourInstance = new HorsesViewModel();

    public static HorsesViewModel getInstance() {
        return ourInstance;
    }

    /**
     * When false, sold horses in a download are treated like deleted ones: they are removed from
     * memory and never added.
     */
    public boolean viewSoldHorses = false;
    public Horse editorHorse;

    private ArrayList<Horse> horses = new ArrayList<Horse>();
    private ArrayList<Horse> horsesByCategory = new ArrayList<Horse>();
    private Horse selectedHorse;
    private int selectedCategoryId = HorseCategoryID.ALL;

    /**
     * The epoch date means no data has been loaded yet; reset puts it back.
     */
    private Date tstamp = new Date(0);

    private HorsesViewModel() {
    }

    public ArrayList<Horse> getHorses() {
        return horses;
    }

    public Horse getSelectedHorse() {
        return selectedHorse;
    }

    public void setSelectedHorse(Horse horse) {
        this.selectedHorse = horse;
    }

    public void reset() {
        this.horses.clear();
        this.horsesByCategory.clear();
        this.selectedHorse = null;
        this.tstamp = new Date(0);

        // Attachment state is cleared together with the horses, so both models start empty at the
        // same time.
        AttachmentsViewModel.getInstance().reset();
    }

    /**
     * Returns whole seconds, truncated; for example 1500 ms gives 1, and the initial epoch date
     * gives 0.
     */
    public long getLastDataTstamp() {
        long millis = this.tstamp.getTime();
        long seconds = (millis / 1000);
        return seconds;
    }

    public void setNewDataTstamp() {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        this.tstamp = now;
    }

    public int getSelectedCategoryId() { return selectedCategoryId; }

    public void setSelectedCategoryId(int id) {
        this.selectedCategoryId = id;
    }

    public void filterHorsesByCategory() {
        horsesByCategory.clear();
        // Keeps horses whose category_id equals the selected id exactly, in the current list
        // order; sorting is done separately.
        horsesByCategory.addAll(horses.stream().filter(h -> h.category_id == selectedCategoryId)
                .collect(Collectors.toCollection(ArrayList::new)));
    }

    public ArrayList<Horse> getHorsesByCategory() {
        return horsesByCategory;
    }

    /**
     * Reads selectedHorse without a null check, so a horse must be selected before this is called.
     */
    public boolean isSelectedHorseBroodmare() {
        boolean isBroodmare = false;
        switch (selectedHorse.category_id) {
            case HorseCategoryID.BROODMARES:
                isBroodmare = true;
                break;
        }

        // horses with any of the following events count as broodmares as well:
        if (!isBroodmare) {
            if (selectedHorse.inseminations.size() > 0 ||
                    selectedHorse.prebirths.size() > 0 ||
                    selectedHorse.postbirths.size() > 0) {
                isBroodmare = true;
            }
        }
        return isBroodmare;
    }

    public boolean isSelectedHorseMare(Context ctx) {
        // Compares the gender with the localized mare string, ignoring case, so the stored gender
        // must match that word in the current app language.
        return selectedHorse.gender.equalsIgnoreCase( ctx.getString((R.string.mare)));
    }


    public void sortCategoryHorsesByName() {
        Collections.sort(getHorsesByCategory(), new Comparator<Horse>() {
            @Override
            public int compare(Horse horse1, Horse horse2) {
                // String.compareTo is case-sensitive, so names starting with capitals sort before
                // lowercase ones, and a null name throws.
                return horse1.name.compareTo(horse2.name);
            }
        });
    }

    public void sortHorsesByName() {
        Collections.sort(getHorses(), new Comparator<Horse>() {
            @Override
            public int compare(Horse horse1, Horse horse2) {
                return horse1.name.compareTo(horse2.name);
            }
        });
    }

    public void sortHorsesByDrugsAndName() {

        // The arguments of Boolean.compare are swapped so horses with drugs sort first; for
        // example, horse1 with drugs and horse2 without gives compare(false, true) = -1, so horse1
        // comes first.
        Collections.sort(getHorses(), new Comparator<Horse>() {
            @Override
            public int compare(Horse horse1, Horse horse2) {

                // sort all horses by drugs first. Horses with no drugs go to the end.
                int c = Boolean.compare(horse2.hasDrugs(), horse1.hasDrugs());
                if (c == 0) {
                    // horses with same drugs stuff should be sorted by name
                    return horse1.name.compareTo(horse2.name);
                } else {
                    return c;
                }
            }
        });
    }

    /**
     * Merges downloaded horses into memory by id: a match is updated in place, or removed when it
     * is deleted or sold while sold horses are hidden; unmatched live horses are appended after
     * the loop. A null or empty source skips the merge but still re-filters and re-sorts.
     */
    public void refreshHorses(ArrayList<Horse> source) {
        if (source != null && source.size() > 0) {
            boolean found = false;
            // source: downloaded horses
            // getHorses(): in memory horses
            ArrayList<Horse> newHorses = new ArrayList<>();

            for (Horse updatedHorse : source) {
                boolean isHorseDeleted = updatedHorse.isDeleted();
                if (!viewSoldHorses && updatedHorse.isSold()) {
                    isHorseDeleted = true;
                }

                found = false;
                // The loop does not stop at the first match, so every in-memory entry with the
                // same id is updated or removed.
                Iterator<Horse> inMemoryIterator = getHorses().iterator();
                while (inMemoryIterator.hasNext()) {
                    Horse inMemoryHorse = inMemoryIterator.next();
                    if (updatedHorse.id == inMemoryHorse.id) {
                        if (isHorseDeleted) {
                            inMemoryIterator.remove();
                        } else {
                            // keep the in-memory marked attribute on the downloaded horse
                            if (inMemoryHorse.marked) {
                                updatedHorse.marked = true;
                            }
                            // The existing object stays in the list, so references held elsewhere,
                            // such as selectedHorse, keep pointing at the updated entry.
                            inMemoryHorse.setProperties(updatedHorse);
                        }
                        found = true;
                    }
                }

                if (!found) {
                    if (!isHorseDeleted) {
                        // New horses are gathered separately and added after the loop, so later
                        // items in the same download are not matched against them; two new entries
                        // with one id are both added.
                        newHorses.add(updatedHorse);
                    }
                }
            }

            if (newHorses.size() > 0) {
                getHorses().addAll(newHorses);
            }
        }

        // sort horse list ...
        filterHorsesByCategory();
        // Filtering runs first because it rebuilds the category list, which is then sorted on its
        // own.
        sortHorsesByName();
        sortCategoryHorsesByName();
    }
}
