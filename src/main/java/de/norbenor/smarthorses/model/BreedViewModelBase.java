/*
 * Shared state for breed views: a list of notes plus the selected one, with two in-place sorts
 * that put the newest notes first. getNotes hands out the live list, so a sort reorders whatever
 * callers hold.
 */
package de.norbenor.smarthorses.model;

import de.norbenor.smarthorses.vo.BreedNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BreedViewModelBase {

    private BreedNote selectedNote;
    private ArrayList<BreedNote> notes = new ArrayList<>();

    /* Getter/Setter */


    public BreedNote getSelectedNote() {
        return selectedNote;
    }

    public void setSelectedNote(BreedNote selectedNote) {
        this.selectedNote = selectedNote;
    }

    public ArrayList<BreedNote> getNotes() {
        // Rebuilds the list if it was set to null, so callers and both sorts never get null.
        if (notes == null) notes = new ArrayList<>();
        return notes;
    }

    /**
     * Orders by note date, newer first; equal dates fall back to creation time, also newer first.
     * E.g. notes of day 5 and day 1 end up as day 5, then day 1.
     */
    public void sortNotesByDate() {
        Collections.sort(getNotes(), new Comparator<BreedNote>() {
            @Override
            public int compare(BreedNote bn, BreedNote bn2) {
                int result = bn2.getNoteDateAsDate().compareTo(bn.getNoteDateAsDate());
                if (result == 0) {
                    result = bn2.getCreatedAtAsDate().compareTo(bn.getCreatedAtAsDate());
                }
                return result;
            }
        });
    }

    /**
     * Same order, but keyed on the full note date and time, so notes on one day are ordered by
     * time.
     */
    public void sortNotesByDatetime() {
        Collections.sort(getNotes(), new Comparator<BreedNote>() {
            @Override
            public int compare(BreedNote bn, BreedNote bn2) {
                int result = bn2.getNoteDatetimeAsDate().compareTo(bn.getNoteDatetimeAsDate());
                if (result == 0) {
                    result = bn2.getCreatedAtAsDate().compareTo(bn.getCreatedAtAsDate());
                }
                return result;
            }
        });
    }
}
