/*
 * Renders each note of the shared PostbirthViewModel singleton as a list row, showing its date and
 * time, type, HTML-formatted note text and an exclude or include marker. The adapter is built with
 * no items of its own. Its count and its rows both read the view model's notes list, so callers
 * fill that list and then notify the adapter.
 */
package de.norbenor.smarthorses.modules.postbirth.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.postbirth.model.PostbirthViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class PostbirthAdapter extends ArrayAdapter<BreedNote>
{
    private PostbirthViewModel notesViewModel = PostbirthViewModel.getInstance();

    public PostbirthAdapter(Context context)
    {
        super(context, 0);
    }

    @Override
    public int getCount()
    {
        // Counts the view model's list rather than the adapter's own empty storage, so the list
        // view sizes itself from the shared notes.
        return notesViewModel.getNotes().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BreedNote note = notesViewModel.getNotes().get(position);
        // Reuses a recycled row when the list view passes one, and inflates the layout only for
        // new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.li_elem_breed_note, parent, false);
        }
        final TextView tvDate = convertView.findViewById(R.id.tv_date);
        final TextView tvType = convertView.findViewById(R.id.tv_type);
        final TextView tvNote = convertView.findViewById(R.id.tv_note);
        final View viewExclude = convertView.findViewById(R.id.view_exclude);
        final View viewInclude = convertView.findViewById(R.id.view_include);

        if(note != null) {
            // Joins the date in the app's local format with hour and minute; for example, hour 08
            // and minute 30 give "<date>, 08:30".
            tvDate.setText( note.getFormattedNoteDate(getContext().getString(R.string.local_date_format)) + ", " + note.getFormattedHours() + ":" + note.getFormattedMinutes());
            tvType.setText(note.type);
            tvNote.setText(Html.fromHtml(note.getNoteDataAsHtml(), Html.FROM_HTML_MODE_COMPACT));
            // Exactly one of the two markers is visible: the exclude view for excluded notes, the
            // include view otherwise.
            if(note.isExcluded()) {
                viewExclude.setVisibility(View.VISIBLE);
                viewInclude.setVisibility(View.GONE);
            } else {
                viewExclude.setVisibility(View.GONE);
                viewInclude.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
