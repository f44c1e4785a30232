/*
 * Renders each Horse as an li_elem_horse row, filling its text fields and showing its main image.
 * The image is decoded from a Base64 string; when there is none, a logo for the app version is
 * shown instead. The list passed to the constructor becomes the adapter's backing data, so the
 * owner can call a notify method on it to redraw.
 */
package de.norbenor.smarthorses.modules.horses.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

import java.util.ArrayList;

public class HorseAdapter extends ArrayAdapter<Horse> {
    HorsesViewModel horsesVModel = HorsesViewModel.getInstance();


    public HorseAdapter(Context context, ArrayList<Horse> horses) {
        // Resource id 0 is passed because getView inflates its own row layout rather than relying
        // on ArrayAdapter's default text view.
        super(context, 0, horses);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Horse horse = getItem(position);

        //check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflates only when no recycled row is offered. The lookups below run on every call
            // because the row holds no cached views.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_horse, parent, false);
        }

        TextView tvBreed = convertView.findViewById(R.id.tv_breed);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvColor = convertView.findViewById(R.id.tv_color);
        TextView tvBirthday = convertView.findViewById(R.id.tv_birthday);
        TextView tvAge = convertView.findViewById(R.id.tv_age);
        TextView tvHeight = convertView.findViewById(R.id.tv_height);
        TextView tvGender = convertView.findViewById(R.id.tv_gender);

        ImageView ivMainImg = convertView.findViewById(R.id.iv_main_img);

        if (horse != null) {
            tvBreed.setText(horse.breed);
            tvName.setText(horse.name);
            tvColor.setText(horse.color);
            tvBirthday.setText(horse.getFormattedBirth(getContext().getString(R.string.local_date_format)));
            tvAge.setText(String.valueOf(horse.getAge()));
            tvHeight.setText(horse.height);
            tvGender.setText(horse.gender);

            // Strings of 10 characters or fewer count as no image: a 4-character value takes the
            // logo branch, while a 40-character one is decoded.
            if (horse.main_image != null && horse.main_image.length() > 10) {
                byte[] decodedString = Base64.decode(horse.main_image, Base64.DEFAULT);
                // BitmapFactory returns null for bytes it cannot decode, and passing null to
                // setImageBitmap leaves the row with no image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivMainImg.setImageBitmap(bitmap);
            }
            else { // default logo
                // The logo depends on the app version: business builds show the pro logo, all
                // others the standard one.
                if (AppManager.getInstance().isAppVersionBusiness())
                    ivMainImg.setImageResource(R.drawable.smart_horses_pro_logo);
                else
                    ivMainImg.setImageResource(R.drawable.smart_horses_logo);
            }
        }

        return convertView;
    }
}
