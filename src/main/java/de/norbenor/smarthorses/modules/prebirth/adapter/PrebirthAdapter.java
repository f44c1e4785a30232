/*
 * Renders the prebirth note list held by the PrebirthViewModel singleton as list rows, bypassing
 * the adapter's own backing array. getCount and getView both read the singleton's note list, so
 * whoever refills that list must notify the adapter afterwards for the rows to follow. Each row
 * shows the note's date and time, its type, its note body rendered from HTML, and one of two
 * marker views chosen by whether the note is excluded.
 */
package de.norbenor.smarthorses.modules.prebirth.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.prebirth.model.PrebirthViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class PrebirthAdapter extends ArrayAdapter<BreedNote> {

    private PrebirthViewModel notesViewModel;

    public PrebirthAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout; the superclass array
        // stays empty and is never used for rows.
        super(context, 0);
        this.notesViewModel = PrebirthViewModel.getInstance();
    }

    @Override
    public int getCount() {
        // The count comes from the singleton, so getView positions index the same list the caller
        // filled.
        return notesViewModel.getNotes().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BreedNote note = notesViewModel.getNotes().get(position);

        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; if note is null below, a
            // recycled row keeps its previous contents.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_breed_note, parent, false);
        }

        TextView tvDate = convertView.findViewById(R.id.tv_date);
        TextView tvType = convertView.findViewById(R.id.tv_type);
        TextView tvNote = convertView.findViewById(R.id.tv_note);

        View viewExclude = convertView.findViewById(R.id.view_exclude);
        View viewInclude = convertView.findViewById(R.id.view_include);

        if (note != null) {
            // The text is the localized date, a comma, then hours and minutes joined by a colon,
            // each from its own formatting helper on the note.
            tvDate.setText(
                    note.getFormattedNoteDate(getContext().getString(R.string.local_date_format)) + ", " +
                            note.getFormattedHours() + ":" + note.getFormattedMinutes()
            );

            tvType.setText(note.type);
            tvNote.setText(Html.fromHtml(note.getNoteDataAsHtml(), Html.FROM_HTML_MODE_COMPACT));

            // Both marker views are set on every call, so a recycled row never keeps the previous
            // row's visibility and exactly one marker shows.
            if (note.isExcluded()) {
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
