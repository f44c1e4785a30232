/*
 * Lists the selected broodmare's inseminations, newest first, and opens the editor to add or
 * change one. Like the heat notes, the list is rebuilt from the horse each time the screen starts.
 */
package de.norbenor.smarthorses.modules.insemination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.insemination.adapter.InseminationAdapter;
import de.norbenor.smarthorses.modules.insemination.model.InseminationViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

/**
 * This screen fills the shared InseminationViewModel's notes from the selected horse, and the
 * editor reads the note chosen here.
 */
public class InseminationsActivity extends ZeyHorsesActivityBase {

    private InseminationViewModel notesViewModel;
    private InseminationAdapter notesAdapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The heat notes' list layout holds the same views.
        setContentView(R.layout.activity_rosse);

        notesViewModel = InseminationViewModel.getInstance();
        tvNoData = findViewById(R.id.tv_no_data);
        ListView lvNotes = findViewById(R.id.lv_notes);
        notesAdapter = new InseminationAdapter(this);
        lvNotes.setAdapter(notesAdapter);
        // position indexes getNotes(). This matches the rows because onStart fills and sorts that
        // list before the adapter is invalidated.
        lvNotes.setOnItemClickListener((parent, view, position, id) -> {
            notesViewModel.setSelectedNote(notesViewModel.getNotes().get(position));
            openNoteEditor(GsdIntentAction.Edit);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first show and again when the editor closes, so adds, edits and deletes
        // that the editor made on the horse's inseminations list show up here. Clearing first
        // keeps the notes from being added twice.
        notesViewModel.getNotes().clear();
        notesViewModel.getNotes().addAll(horsesVModel.getSelectedHorse().inseminations);
        notesViewModel.sortNotesByDate();

        ViewHelper.showTextOnEmptyList(tvNoData, notesViewModel.getNotes());
        // Makes the list redraw its rows from the rebuilt notes.
        notesAdapter.notifyDataSetInvalidated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // The editor reads its date calendar and formatted date from the selected note, so a
            // new note gets its date set before the editor opens.
            notesViewModel.setSelectedNote(new BreedNote());
            notesViewModel.getSelectedNote().iniDate();
            openNoteEditor(GsdIntentAction.New);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openNoteEditor(GsdIntentAction action) {
        Intent intent = new Intent(this, InseminationEditorActivity.class);
        // The editor branches on this action: Edit sends PUT and offers delete, while New sends
        // POST.
        intent.putExtra("action", action);
        startActivity(intent);
    }
}
