/*
 * Process-wide singleton that holds the list of drug reference entries, the list of horse drug
 * records, and the currently selected item of each. Screens and adapters share these lists
 * directly, so any change made through one caller is seen by all. Both sort methods reorder the
 * lists in place, so a list view backed by them shows the new order on its next redraw.
 */
package de.norbenor.smarthorses.modules.drugs.model;

import de.norbenor.smarthorses.modules.drugs.vo.DrugInfo;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DrugsViewModel {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DrugsViewModel ourInstance = new DrugsViewModel();

    private DrugInfo selectedDrugInfo;
    private HorseDrug selectedHorseDrug;

    private ArrayList<DrugInfo> drugInfos;
    private ArrayList<HorseDrug> horseDrugs;

    public static DrugsViewModel getInstance() {
        return ourInstance;
    }

    /**
     * The private constructor allows only the single static instance.
     */
    private DrugsViewModel() {
        drugInfos = new ArrayList<DrugInfo>();
        horseDrugs = new ArrayList<HorseDrug>();
    }

    public DrugInfo getSelectedDrugInfo() {
        return selectedDrugInfo;
    }

    public void setSelectedDrugInfo(DrugInfo selectedDrugInfo) {
        this.selectedDrugInfo = selectedDrugInfo;
    }

    /**
     * Returns the live list, not a copy, and callers add to or sort it directly. The null check
     * only recreates the list if it has been lost.
     */
    public ArrayList<DrugInfo> getDrugInfos() {
        if (drugInfos == null) {
            drugInfos = new ArrayList<DrugInfo>();
        }
        return drugInfos;
    }

    public HorseDrug getSelectedHorseDrug() {
        return selectedHorseDrug;
    }

    public void setSelectedHorseDrug(HorseDrug selectedHorseDrug) {
        this.selectedHorseDrug = selectedHorseDrug;
    }

    public ArrayList<HorseDrug> getHorseDrugs() {
        if (horseDrugs == null) {
            horseDrugs = new ArrayList<HorseDrug>();
        }
        return horseDrugs;
    }

    /**
     * Sorts the field in place with String.compareTo, which is case-sensitive. Uppercase letters
     * come before lowercase ones, so "Zinc" sorts ahead of "aspirin".
     */
    public void sortDrugInfosByName(){
        Collections.sort(drugInfos, new Comparator<DrugInfo>() {
            @Override
            public int compare(DrugInfo a1, DrugInfo a2) {
                return a1.drug.compareTo(a2.drug);
            }
            });
    }

    // Newest start date first; equal start dates by newest creation date
    public void sortHorseDrugsByStartDate(){
        Collections.sort(getHorseDrugs(), new Comparator<HorseDrug>() {
            @Override
            public int compare(HorseDrug a1, HorseDrug a2) {
                // Comparing a2 to a1 reverses the natural order to give a descending sort. An
                // entry without a usable start date takes the current time, so it sorts as if it
                // started now.
                int diff = a2.getStartDateAsDate().compareTo(a1.getStartDateAsDate());
                if(diff == 0){
                    return a2.getCreatedAtAsDate().compareTo(a1.getCreatedAtAsDate());
                }
                return diff;
            }
        });
    }
}
