/*
 * Lists the selected horse's rosse notes and opens RosseEditorActivity to edit one or create one.
 * On every start it copies the horse's rosse list into the RosseViewModel singleton, sorts it by
 * date, toggles the empty-list text and redraws, so edits made in the editor show on return. A tap
 * stores the tapped note as the selected note and opens the editor with Edit; the add item stores
 * a new dated BreedNote and opens it with New. The editor reads the selected note and the action
 * extra, so setSelectedNote must come before openNoteEditor.
 */
package de.norbenor.smarthorses.modules.rosse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.rosse.adapter.RosseAdapter;
import de.norbenor.smarthorses.modules.rosse.model.RosseViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class RosseActivity extends ZeyHorsesActivityBase {

    private RosseViewModel notesViewModel;
    private ListView lvNotes;
    private RosseAdapter notesAdapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rosse);

        notesViewModel = RosseViewModel.getInstance();
        tvNoData = findViewById(R.id.tv_no_data);

        /*
            Add List
         */

        lvNotes = findViewById(R.id.lv_notes);

        notesAdapter = new RosseAdapter(this);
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

        // The view model holds a copy of the horse's list; the editor changes the horse's list,
        // and this reload picks those changes up.
        notesViewModel.getNotes().clear();
        notesViewModel.getNotes().addAll(horsesVModel.getSelectedHorse().rosse);
        notesViewModel.sortNotesByDate();

        // Runs after the reload so the no-data text matches the current list.
        ViewHelper.showTextOnEmptyList(tvNoData, notesViewModel.getNotes());
        notesAdapter.notifyDataSetInvalidated();
    }

    private void iniLvNotesClickListener() {
        lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the list holds only BreedNote entries.
                BreedNote note = (BreedNote) notesViewModel.getNotes().get(position);

                notesViewModel.setSelectedNote(note);
                openNoteEditor(GsdIntentAction.Edit);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_notes_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // The new note must be selected and dated before the editor starts, because the
                // editor reads its date and fields in onCreate.
                notesViewModel.setSelectedNote(new BreedNote());
                notesViewModel.getSelectedNote().iniDate();
                openNoteEditor(GsdIntentAction.New);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openNoteEditor(GsdIntentAction action) {
        Intent intent = new Intent(this, RosseEditorActivity.class);
        // The action extra decides in the editor whether saving uses PUT or POST and whether the
        // delete menu is shown.
        intent.putExtra("action", action);
        startActivity(intent);
    }
}
