/*
 * Process-wide singleton holding the notes list and the note picked for editing. NoteAdapter reads
 * getNotes directly, so changes made to the returned list are what the list view displays.
 */
package de.norbenor.smarthorses.modules.notes.model;

import de.norbenor.smarthorses.modules.notes.vo.Note;

import java.util.ArrayList;

public class NotesViewModel {

    private static final NotesViewModel ourInstance = new NotesViewModel();

    private ArrayList<Note> notes     = new ArrayList<>();
    private          Note selectedNote = null;


    public static NotesViewModel getInstance() {
        return ourInstance;
    }

    private NotesViewModel() {}

    public Note getSelectedNote() {
        return selectedNote;
    }

    public void setSelectedNote(Note selectedNote) {
        this.selectedNote = selectedNote;
    }

    /**
     * Returns the live list rather than a copy, so callers clear, fill or sort it in place.
     */
    public ArrayList<Note> getNotes() {
        if( notes == null )
            notes = new ArrayList<Note>();

        return notes;
    }


}
