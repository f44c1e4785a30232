/*
 * Renders each Licence as a list row showing its name, price and horse limit. Licences that are
 * not selected get a dimmed icon, and a marker appears on the licence the logged-in breeder
 * currently holds. A row counts as selected if the licence's own flag is set or if it matches the
 * selected licence in AccountLicenceViewModel by id; getView then writes selected = true back into
 * the item. While checkout is active the current-licence marker is always hidden.
 */
package de.norbenor.smarthorses.modules.account.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.vo.Licence;

import java.util.ArrayList;

public class LicenceAdapter extends ArrayAdapter<Licence> {

    /**
     * Default constructor
     *
     * @param context Context
     * @param licences Array of Licences
     */
    public LicenceAdapter(Context context, ArrayList<Licence> licences) {
        // The resource id is 0 because getView inflates li_elem_licence itself rather than relying
        // on the ArrayAdapter default.
        super(context, 0, licences);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get data
        Licence licence = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_licence, parent, false);
        }

        // Get views
        View viewIcon = convertView.findViewById(R.id.view_icon);
		View viewContent = convertView.findViewById(R.id.view_content);
		
        ImageView ivIconDefault = convertView.findViewById(R.id.iv_icon_breeder_current);

        TextView tvLicenceName = convertView.findViewById(R.id.tv_licence_name);

        TextView tvMaxHorses = convertView.findViewById(R.id.tv_max_horses);
        TextView tvPrice = convertView.findViewById(R.id.tv_price);


        // If the item is null, the row is returned as inflated or recycled, with whatever contents
        // it already held.
        if (licence != null) {
            // Populate the data into the template view using the data object
            tvLicenceName.setText(licence.label);

            tvPrice.setText(NumberUtil.getNumberToString(licence.price) + " €");

            tvMaxHorses.setText(String.valueOf(licence.max_horses));

            AppManager appManager = AppManager.getInstance();

            Licence selectedLicence = AccountLicenceViewModel.getInstance().getSelectedLicence();


            // Matching by id means a different Licence object with the same id also counts; for
            // example, selected id 3 and row id 3 give full opacity. The flag written here stays
            // set until resetSelection clears it.
            if (licence.isSelected() || (selectedLicence != null && selectedLicence.id == licence.id)) {
                licence.selected = true;
                viewIcon.setAlpha(1.0f);
            } else {
                viewIcon.setAlpha(0.25f);
            }

            if (appManager.isCheckoutProcessActive()) {

                // keine Anzeige hervorheben, wenn der Checkout-Prozess aktiviert ist.
                ivIconDefault.setVisibility(View.GONE);

            } else {

                // Icon das Lizenz Standard wiedergibt setzen
                try {
                    // A null anywhere in this chain throws and is caught below; the marker's
                    // visibility then stays as the recycled row had it.
                    int licence_id = appManager.getLoggedInUser().breeder.breeder_licence.licence.id;

                    if (licence_id == licence.id) {
                        ivIconDefault.setVisibility(View.VISIBLE);
                    } else {
                        ivIconDefault.setVisibility(View.GONE);
                    }
                } catch (Exception e){
                    Log.e("ERROR", "on LicenceAdapter");
                }

            }

        }

        // Return the completed view to render on screen
        return convertView;
    }
}
