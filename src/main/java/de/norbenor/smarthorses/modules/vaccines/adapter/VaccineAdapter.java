/*
 * Shows the vaccine breed notes as list rows. The adapter keeps no items of its own: getCount and
 * getView both read the notes held by the shared VaccinesViewModel instance, so the list must be
 * filled there before the adapter is notified. Each row shows the note's date in the local format,
 * its type, its text rendered as HTML and one of two marker views for the exclude flag.
 */
package de.norbenor.smarthorses.modules.vaccines.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.vaccines.model.VaccinesViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class VaccineAdapter extends ArrayAdapter<BreedNote> {
    private VaccinesViewModel notesViewModel;

    public VaccineAdapter(Context context) {
        // The resource id 0 is never used, because getView inflates its own row layout.
        super(context, 0);
        this.notesViewModel = VaccinesViewModel.getInstance();
    }

    @Override
    public int getCount() {
        // Items added through ArrayAdapter's own add methods do not change this count.
        return notesViewModel.getNotes().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BreedNote note = notesViewModel.getNotes().get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_breed_note, parent, false);
        }

        TextView tvDate, tvType, tvNote;
        View excludeView, includeView;

        tvDate = convertView.findViewById(R.id.tv_date);
        tvType = convertView.findViewById(R.id.tv_type);
        tvNote = convertView.findViewById(R.id.tv_note);
        excludeView = convertView.findViewById(R.id.view_exclude);
        includeView = convertView.findViewById(R.id.view_include);

        if (note != null) {

            tvDate.setText(note.getFormattedNoteDate(getContext().getString(R.string.local_date_format))); //show note date in local client format

            tvType.setText(note.type);
            tvNote.setText(Html.fromHtml(note.getNoteDataAsHtml(), Html.FROM_HTML_MODE_COMPACT));

            // Recycled rows keep their old visibility, so each branch sets both marker views.
            if (note.isExcluded()) {
                excludeView.setVisibility(View.VISIBLE);
                includeView.setVisibility(View.GONE);
            } else {
                excludeView.setVisibility(View.GONE);
                includeView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
