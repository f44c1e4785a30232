/*
 * Lists the selected horse's vaccine entries and opens VaccineEditorActivity to edit a tapped
 * entry or create a new one. Each start copies the horse's vaccines into the shared
 * VaccinesViewModel list, sorts them by date and redraws, so changes made in the editor show on
 * return. The chosen entry is passed to the editor through the view model's selected note, and the
 * mode goes in the intent extra.
 */
package de.norbenor.smarthorses.modules.vaccines;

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
import de.norbenor.smarthorses.modules.vaccines.adapter.VaccineAdapter;
import de.norbenor.smarthorses.modules.vaccines.model.VaccinesViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class VaccinesActivity extends ZeyHorsesActivityBase {

    private VaccinesViewModel notesViewModel;
    private VaccineAdapter notesAdapter;
    private ListView lvNotes;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccines);

        notesViewModel = VaccinesViewModel.getInstance();

        tvNoData = findViewById(R.id.tv_no_data);

        lvNotes = findViewById(R.id.lv_notes);
        notesAdapter = new VaccineAdapter(this);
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

        // The list is cleared and refilled on every start because the editor changes the horse's
        // list, not this copy; notifyDataSetInvalidated then forces every row to be rebuilt.
        notesViewModel.getNotes().clear();
        notesViewModel.getNotes().addAll(horsesVModel.getSelectedHorse().vaccines);
        notesViewModel.sortNotesByDate();

        ViewHelper.showTextOnEmptyList(tvNoData, notesViewModel.getNotes());
        notesAdapter.notifyDataSetInvalidated();
    }

    private void iniLvNotesClickListener() {
        lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the view model's sorted list as filled in onStart.
                BreedNote note = (BreedNote)notesViewModel.getNotes().get(position);
                notesViewModel.setSelectedNote(note);
                openNoteEditor(GsdIntentAction.Edit);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_notes_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // The new note gets its date from iniDate before the editor opens, because the
                // editor reads its calendar and formatted date at once.
                notesViewModel.setSelectedNote(new BreedNote());
                notesViewModel.getSelectedNote().iniDate();
                openNoteEditor(GsdIntentAction.New);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openNoteEditor(GsdIntentAction action) {
        Intent intent = new Intent(this, VaccineEditorActivity.class);
        // Passes the mode under the key action; the editor branches on Edit versus New to pick its
        // menu and its request method.
        intent.putExtra("action", action);
        startActivity(intent);
    }
}
