/*
 * Lists the selected horse's notes with chip filters by type and opens the editor for a tapped or
 * new note. The displayed list is the NotesViewModel singleton's list, refilled from the horse's
 * notes by filterListData whenever a chip changes and on every onStart, so edits made in the
 * editor appear on return. The chip state is the single source of the current filter: it picks
 * both the list content and the type handed to the editor.
 */
package de.norbenor.smarthorses.modules.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.notes.adapter.NoteAdapter;
import de.norbenor.smarthorses.modules.notes.model.NotesViewModel;
import de.norbenor.smarthorses.modules.notes.vo.Note;

public class NotesActivity extends ZeyHorsesActivityBase {

    private TextView tvNoData;

    private NotesViewModel notesViewModel;
    private NoteAdapter notesAdapter;

    private ListView lvNotes;

    private Chip chipAll;
    private Chip chipVet;
    private Chip chipSmith;
    private Chip chipOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        notesViewModel = NotesViewModel.getInstance();
        tvNoData = findViewById(R.id.tv_no_data);
        chipAll = findViewById(R.id.chip_all);
        chipVet = findViewById(R.id.chip_vet);
        chipSmith = findViewById(R.id.chip_smith);
        chipOther = findViewById(R.id.chip_other);

        lvNotes = findViewById(R.id.lv_notes);
        notesAdapter = new NoteAdapter(this);
        lvNotes.setAdapter(notesAdapter);

        iniLvNotesClickListener();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-applies the checked chip each time the screen becomes visible; with no type chip
        // checked the full list is shown.
        if (chipVet.isChecked()) {
            filterListData(Note.TYPE_VET);
        } else if (chipSmith.isChecked()) {
            filterListData(Note.TYPE_SMITH);
        } else if (chipOther.isChecked()) {
            filterListData(Note.TYPE_OTHER);
        } else {
            filterListData(Note.TYPE_ALL);
        }
    }

    private void iniLvNotesClickListener() {
        lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered view-model list that filterListData fills, not the
                // horse's full list, so the tapped note is the one on screen.
                Note note = notesViewModel.getNotes().get(position);
                notesViewModel.setSelectedNote(note);

                openNoteEditor(GsdIntentAction.Edit);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // A fresh Note is stored as the selection so the editor has an object to read its
                // text from in New mode.
                notesViewModel.setSelectedNote(new Note());
                openNoteEditor(GsdIntentAction.New);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openNoteEditor(GsdIntentAction action) {
        Intent i = new Intent(this, NoteEditorActivity.class);

        // Maps the checked chip to a type: vet 1, smith 2, other 3, otherwise 0; e.g. with Smith
        // checked a new note starts with type 2.
        int noteType = chipVet.isChecked() ? Note.TYPE_VET : chipSmith.isChecked() ? Note.TYPE_SMITH : chipOther.isChecked() ? Note.TYPE_OTHER : Note.TYPE_ALL;

        i.putExtra("action", action);
        i.putExtra("noteType", noteType);
        startActivity(i);
    }

    public void onChipFilterClick(View view) {
        final Chip thisChip = (Chip) view;

        if(thisChip.isChecked()) {
            switch (thisChip.getId()) {
                case R.id.chip_all:
                    filterListData(Note.TYPE_ALL);
                    break;

                case R.id.chip_other:
                    filterListData(Note.TYPE_OTHER);
                    break;

                case R.id.chip_smith:
                    filterListData(Note.TYPE_SMITH);
                    break;

                case R.id.chip_vet:
                    filterListData(Note.TYPE_VET);
                    break;

                default:
            }
        } else {
            // Unchecking the active chip falls back to All, so some filter is always applied.
            chipAll.setChecked(true);
            filterListData(Note.TYPE_ALL);
        }
    }

    private void filterListData(int type) {
        // The shared list is cleared and refilled with references to the horse's note objects,
        // which lets the editor change a note in place.
        notesViewModel.getNotes().clear();

        // Type 0 means no filter: every note is copied.
        if (type == Note.TYPE_ALL) {
            notesViewModel.getNotes().addAll(horsesVModel.getSelectedHorse().notes);
        } else {
            for (Note note : horsesVModel.getSelectedHorse().notes) {
                if (note.type == type) {
                    notesViewModel.getNotes().add(note);
                }
            }
        }

        // Shows the no-data text when the filtered list is empty, then makes the list view redraw
        // from the new contents.
        ViewHelper.showTextOnEmptyList(tvNoData, notesViewModel.getNotes());
        notesAdapter.notifyDataSetInvalidated();
    }
}
