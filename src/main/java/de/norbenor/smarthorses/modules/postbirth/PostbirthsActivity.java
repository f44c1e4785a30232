/*
 * Lists the postbirth notes of the selected horse and opens PostbirthEditorActivity to add or edit
 * one. Each onStart copies the horse's postbirths into PostbirthViewModel, sorts them by datetime
 * and refreshes the adapter. Changes the editor makes to the horse's list therefore appear when
 * this screen returns. A tap or the add menu first stores the note to edit as the view model's
 * selected note, then starts the editor with the matching action.
 */
package de.norbenor.smarthorses.modules.postbirth;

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
import de.norbenor.smarthorses.modules.postbirth.adapter.PostbirthAdapter;
import de.norbenor.smarthorses.modules.postbirth.model.PostbirthViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class PostbirthsActivity extends ZeyHorsesActivityBase {

    private PostbirthAdapter notesAdapter   = null;
    private PostbirthViewModel notesViewModel = null;

    private TextView tvNoData = null;
    private ListView lvNotes  = null;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postbirths);

        this.notesViewModel = PostbirthViewModel.getInstance();

        this.tvNoData       = findViewById( R.id.tv_no_data );
        this.lvNotes        = findViewById( R.id.lv_notes   ) ;

        this.notesAdapter   = new PostbirthAdapter(this);
        this.lvNotes.setAdapter( this.notesAdapter );

        iniLvNotesClickListener();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back, returning to the earlier screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refilled on every start, not only on create, because the editor changes the horse's list
        // rather than this one; the copy holds the same note objects.
        this.notesViewModel.getNotes().clear();
        this.notesViewModel.getNotes().addAll(horsesVModel.getSelectedHorse().postbirths);
        this.notesViewModel.sortNotesByDatetime();
        ViewHelper.showTextOnEmptyList( this.tvNoData,this.notesViewModel.getNotes() );
        // Invalidating makes the list view rebuild all rows from the re-sorted list.
        this.notesAdapter.notifyDataSetInvalidated();

    }

    private void iniLvNotesClickListener(){

        this.lvNotes.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes the view model's sorted list, the same list that was filled in
                // onStart.
                BreedNote breedNote = notesViewModel.getNotes().get(position);
                notesViewModel.setSelectedNote(breedNote);
                openNoteEditor(GsdIntentAction.Edit );

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate(R.menu.activity_notes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if( item.getItemId() == R.id.add ) {
            // A fresh note with its date and time initialised becomes the selected note, which the
            // editor reads in refreshView.
            this.notesViewModel.setSelectedNote( new BreedNote() );
            this.notesViewModel.getSelectedNote().iniDateTime();
            openNoteEditor(GsdIntentAction.New);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openNoteEditor( GsdIntentAction gsdAction){

        Intent intent = new Intent( this, PostbirthEditorActivity.class );
        // The action travels as the "action" extra; the editor's save, delete and menu logic
        // branch on Edit or New.
        intent.putExtra( "action", gsdAction );
        startActivity( intent );

    }
}
