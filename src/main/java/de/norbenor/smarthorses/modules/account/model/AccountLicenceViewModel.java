/*
 * Holds the shared licence list and the currently chosen licence for the account screens.
 * getLicences replaces a null list with an empty one. sortLicencesBySorting orders the list in
 * place by ascending sorting value. getLicenceById searches it in a straight line. resetSelection
 * clears both the selected reference and the per-item flags that LicenceAdapter sets.
 */
package de.norbenor.smarthorses.modules.account.model;

import de.norbenor.smarthorses.modules.account.vo.Licence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountLicenceViewModel {
    private static final AccountLicenceViewModel ourInstance = new AccountLicenceViewModel();
    private ArrayList<Licence> licences = new ArrayList<>();
    private Licence selectedLicence;

    public static AccountLicenceViewModel getInstance() {
        return ourInstance;
    }

    private AccountLicenceViewModel() {
    }
    public Licence getSelectedLicence() {
        return selectedLicence;
    }

    public void setSelectedLicence(Licence selectedLicence) {
        this.selectedLicence = selectedLicence;
    }

	/**
	 * Liest Liste von Lizenz
	 * @return ArrayList<de.norbenor.smarthorses.modules.account.vo.Licence>
	 */
    public ArrayList<Licence> getLicences() {
        if (this.licences == null) {
            this.licences = new ArrayList<>();
        }
        return this.licences;
    }

    /**
     * Sortiert die Liste der Lizenzen nach Sortikey aufsteigend
     */
    public void sortLicencesBySorting() {
        // The shared list is reordered in place, so every holder sees the new order;
        // Integer.compare avoids the overflow that subtracting the two values could cause, and
        // Collections.sort keeps licences with equal sorting values in their existing order.
        Collections.sort(getLicences(), new Comparator<Licence>() {
            @Override
            public int compare(Licence licence1, Licence licence2) {
                return Integer.compare(licence1.sorting, licence2.sorting);
            }
        });
    }
    /**
     * Returns the first licence with a matching id; for an id not in the list, for example 7, it
     * returns a new empty Licence rather than null.
     */
    public Licence getLicenceById(int id){

        for (Licence licence: this.getLicences()) {
            if(licence.id == id){
				
                return licence;
            }
        }

        return new Licence();
    }
	
	/**
	 * Both steps are needed because LicenceAdapter treats either the reference or an item's own
	 * flag as a selection.
	 */
	public void resetSelection() {
		selectedLicence = null;
		
		for (Licence licence: licences) {
			licence.selected = false;
		}
	}
}
