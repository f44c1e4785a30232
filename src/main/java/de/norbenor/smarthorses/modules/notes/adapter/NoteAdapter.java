/*
 * Shows each note of the shared NotesViewModel list as a list row with its creation time, a
 * localized type label and the note text rendered from HTML. The adapter is built with no items of
 * its own. Count and row data both come from the singleton list, so callers change that list and
 * then notify the adapter.
 */
package de.norbenor.smarthorses.modules.notes.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.notes.model.NotesViewModel;
import de.norbenor.smarthorses.modules.notes.vo.Note;

public class NoteAdapter extends ArrayAdapter<Note> {
    NotesViewModel notesViewModel = NotesViewModel.getInstance();

    public NoteAdapter(Context context ) {
        super(context,0);
    }

    @Override
    public int getCount() {
        return notesViewModel.getNotes().size();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = null;
        Note note = notesViewModel.getNotes().get(position);

        // A row is inflated only when the list view has none to recycle; the three text fields
        // below are set again for each position.
        if( convertView == null ) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_note, parent, false);
        }
        else {
            view = convertView;
        }

        TextView tvCreatedAt = view.findViewById(R.id.tv_created_at );
        TextView tvNoteType  = view.findViewById(R.id.tv_note_type );
        TextView tvNote      = view.findViewById(R.id.tv_note );

        if( note != null ) {
            tvCreatedAt.setText( note.getFormattedCreatedAt(getContext().getString(R.string.local_datetime_format)) );

            // Type codes map to string resources. Any other value, including TYPE_ALL (0) and the
            // field default 0, shows "---".
            switch( note.type ) {
                case Note.TYPE_VET  : tvNoteType.setText(getContext().getString(R.string.veterinarian));break;
                case Note.TYPE_SMITH: tvNoteType.setText(getContext().getString(R.string.smith));break;
                case Note.TYPE_OTHER: tvNoteType.setText(getContext().getString(R.string.other));break;
                default             : tvNoteType.setText("---");break;
            }

            // convert html note entities.
            tvNote.setText(Html.fromHtml(note.getNoteDataAsHtml(),Html.FROM_HTML_MODE_COMPACT));

        }

        return view;
    }
}
