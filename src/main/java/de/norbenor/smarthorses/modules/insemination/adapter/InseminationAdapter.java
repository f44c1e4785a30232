/*
 * Shows the insemination notes held by the shared InseminationViewModel.
 */
package de.norbenor.smarthorses.modules.insemination.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.insemination.model.InseminationViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

/**
 * Lists the notes of the shared InseminationViewModel. The layout id 0 passed to the superclass is
 * never used, because getView inflates its own row layout.
 */
public class InseminationAdapter extends ArrayAdapter<BreedNote> {

    private final InseminationViewModel notesViewModel = InseminationViewModel.getInstance();

    public InseminationAdapter(@NonNull Context context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // Count and items always come from the view model's current list. ArrayAdapter's own list
        // stays empty, so add or clear on this adapter would not change what is shown.
        return notesViewModel.getNotes().size();
    }

    @Override
    public BreedNote getItem(int position) {
        return notesViewModel.getNotes().get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BreedNote note = getItem(position);
        // Inflates a row only when no recycled view is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_breed_note, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(
                note.getFormattedNoteDate(getContext().getString(R.string.local_date_format)));
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(note.type);
        ((TextView) convertView.findViewById(R.id.tv_note)).setText(
                Html.fromHtml(note.getNoteDataAsHtml(), Html.FROM_HTML_MODE_COMPACT));
        // Both markers are set on every call so that a reused row does not keep the previous
        // note's state: excluded notes show view_exclude and hide view_include, all others the
        // reverse.
        convertView.findViewById(R.id.view_exclude).setVisibility(note.isExcluded() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.view_include).setVisibility(note.isExcluded() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
