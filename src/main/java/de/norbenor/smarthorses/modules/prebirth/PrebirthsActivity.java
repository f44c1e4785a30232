/*
 * Lists the selected horse's pre-birth notes and opens PrebirthEditorActivity to edit one or add
 * one. The shared PrebirthViewModel links the two screens: this screen fills its notes list and
 * sets its selected note. The editor reads that selection and writes results back into the horse's
 * prebirths list, which onStart copies again when this screen returns.
 */
package de.norbenor.smarthorses.modules.prebirth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.prebirth.adapter.PrebirthAdapter;
import de.norbenor.smarthorses.modules.prebirth.model.PrebirthViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class PrebirthsActivity extends ZeyHorsesActivityBase
{
    private PrebirthViewModel notesViewModel;
    private PrebirthAdapter notesAdapter;
    private TextView tvNoData;
    private ListView lvNotes;

	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_prebirths);

        notesViewModel = PrebirthViewModel.getInstance();
        // init view components
        tvNoData = findViewById(R.id.tv_no_data);
        this.lvNotes = findViewById(R.id.lv_notes);
        this.notesAdapter = new PrebirthAdapter(this);
        this.lvNotes.setAdapter(this.notesAdapter);
        // init listener
        iniLvNotesClickListener();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, including a return from the editor, so saves and deletes done there
        // appear here. The list is cleared first so notes are not doubled, then refilled from the
        // horse and sorted by datetime, and the no-data text is toggled when the list is empty.
        notesViewModel.getNotes().clear();
        notesViewModel.getNotes().addAll(horsesVModel.getSelectedHorse().prebirths);
        notesViewModel.sortNotesByDatetime();
        ViewHelper.showTextOnEmptyList(tvNoData, notesViewModel.getNotes());
        // update view
        notesAdapter.notifyDataSetInvalidated();
    }

    private void iniLvNotesClickListener()
    {
        this.lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the view model's list, the same sorted list filled in
                // onStart, and that note becomes the selection the editor loads.
                BreedNote note = (BreedNote) notesViewModel.getNotes().get(position);
                notesViewModel.setSelectedNote(note);
                openNoteEditor(GsdIntentAction.Edit);
            }
        });
    }

    // Manage menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // A new note with its date and time initialised becomes the selection, so the
                // editor's form starts from it.
                notesViewModel.setSelectedNote(new BreedNote());
                notesViewModel.getSelectedNote().iniDateTime();
                openNoteEditor(GsdIntentAction.New);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openNoteEditor(GsdIntentAction action) {
        Intent intent = new Intent(this, PrebirthEditorActivity.class);
        // The editor branches on this action to PUT an existing note or POST a new one.
        intent.putExtra("action", action);
        startActivity(intent);
    }
}
