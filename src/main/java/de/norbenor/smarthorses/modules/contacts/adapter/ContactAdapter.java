/*
 * Binds each contact to a list row showing name, type label, city and phone, with "---" standing
 * in for an empty value. Rows are recycled: a passed-in view is reused and a new one is inflated
 * only when none is given. It reads straight from the list it was built with, which
 * ContactsActivity supplies as the view model's filtered list.
 */
package de.norbenor.smarthorses.modules.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.contacts.vo.Contact;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<Contact> {
    public ContactAdapter(Context context, ArrayList<Contact> contacts) {
        super(context, 0, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Contact contact = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_contact, parent, false);
        }
        // Lookup view for data population
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvType = convertView.findViewById(R.id.tv_type);
        TextView tvCity = convertView.findViewById(R.id.tv_city);
        TextView tvPhone = convertView.findViewById(R.id.tv_phone);
        // Populate the data into the template view using the data object
        if(contact != null) {
            tvName.setText(contact.name);
            // Types 1 to 3 get their localized label, while TYPE_ALL (0) or any other value shows
            // "---".
            switch (contact.type) {
                case Contact.TYPE_VET:
                    tvType.setText(getContext().getString(R.string.veterinarian));
                    break;
                case Contact.TYPE_SMITH:
                    tvType.setText(getContext().getString(R.string.smith));
                    break;
                case Contact.TYPE_OTHER:
                    tvType.setText(getContext().getString(R.string.other));
                    break;
                default:
                    tvType.setText("---");
                    break;
            }

            // An empty phone string shows "---", so the phone column never appears blank.
            if(contact.phone.length()>0) {
                tvPhone.setText(contact.phone);
            } else {
                tvPhone.setText("---");
            }
            if (contact.address != null) {
                // An empty city string likewise shows "---".
                if(contact.address.city.length()>0) {
                    tvCity.setText(contact.address.city);
                } else {
                    tvCity.setText("---");
                }
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
