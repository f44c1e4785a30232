/*
 * Binds a list view to the breed notes held by the shared RosseViewModel singleton instead of to
 * the ArrayAdapter's own backing list, which nothing here adds to. Row count and row contents are
 * read from the view model each time the list draws. Whoever changes that list must call
 * notifyDataSetChanged or notifyDataSetInvalidated to refresh the rows.
 */
package de.norbenor.smarthorses.modules.rosse.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.rosse.model.RosseViewModel;
import de.norbenor.smarthorses.vo.BreedNote;

public class RosseAdapter extends ArrayAdapter<BreedNote> {

    private RosseViewModel notesViewModel;

    public RosseAdapter(@NonNull Context context) {
        // Passing 0 as the resource id is fine because getView inflates its own row layout and
        // never calls the superclass version.
        super(context, 0);
        notesViewModel = RosseViewModel.getInstance();
    }

    @Override
    public int getCount() {
        return notesViewModel.getNotes().size();
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        BreedNote note = notesViewModel.getNotes().get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_breed_note, parent, false);
        }

        TextView tvDate = convertView.findViewById(R.id.tv_date);
        TextView tvType = convertView.findViewById(R.id.tv_type);
        TextView tvNote = convertView.findViewById(R.id.tv_note);
        View viewExclude = convertView.findViewById(R.id.view_exclude);
        View viewInclude = convertView.findViewById(R.id.view_include);

        if (note != null) {

            tvDate.setText(note.getFormattedNoteDate(getContext().getString(R.string.local_date_format)));
            tvType.setText(note.type);
            tvNote.setText(Html.fromHtml(note.getNoteDataAsHtml(), Html.FROM_HTML_MODE_COMPACT));

            // Both branches set both markers, because a recycled row may still show the opposite
            // state.
            if (note.isExcluded()) {
                viewExclude.setVisibility(View.VISIBLE);
                viewInclude.setVisibility(View.GONE);
            }
            else {
                viewExclude.setVisibility(View.GONE);
                viewInclude.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
