/*
 * Process-wide holder of the current user's ranch list and the ranch chosen in the selector.
 * iniViewModel replaces the list with the logged-in user's ranches sorted by name; adapters and
 * activities then index into that same list, and lookups return an empty Ranch rather than null
 * when nothing matches.
 */
package de.norbenor.smarthorses.modules.ranches.model;

import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.modules.ranches.vo.Ranch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RanchViewModel {
    private static final RanchViewModel ourInstance = new RanchViewModel();

    private ArrayList<Ranch> ranches = new ArrayList<>();
    private Ranch selectedRanch;

    public static RanchViewModel getInstance() {
        return ourInstance;
    }
    private RanchViewModel() {

    }

    public Ranch getSelectedRanch() {
        return selectedRanch;
    }

    public void setSelectedRanch(Ranch selectedRanch) {
        this.selectedRanch = selectedRanch;
    }

    public ArrayList<Ranch> getRanches() {
        // Recreated lazily so callers never get null.
        if (ranches == null) {
            ranches = new ArrayList<>();
        }

        return ranches;
    }

    public void sortRanchesByName() {
        Collections.sort(
                getRanches(),
                new Comparator<Ranch>() {
                    @Override
                    public int compare(Ranch s1, Ranch s2) {
                        // String.compareTo orders by character code, so "Zeta" sorts before
                        // "alpha".
                        return s1.name.compareTo(s2.name);
                    }
                }
        );
    }

    public Ranch getRanchById(int ranchId) {
        for (Ranch r : getRanches()) {
            if (r.id == ranchId) {
                return r;
            }
        }

        // No match yields a fresh Ranch (breeder_id 0, empty name) instead of null, so callers
        // need no null check.
        return new Ranch();
    }

    public Ranch getFirstRanch() {
        if (getRanches().size() > 0) {
            return getRanches().get(0);
        } else {
            // An empty list likewise yields a fresh empty Ranch rather than null.
            return new Ranch();
        }
    }

    public void iniViewModel() {
        // Clearing first means repeated calls do not duplicate ranches; a logged-in user must
        // exist.
        getRanches().clear();
        getRanches().addAll(AppManager.getInstance().getLoggedInUser().ranches);
        sortRanchesByName();
    }
}
