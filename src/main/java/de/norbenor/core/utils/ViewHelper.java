package de.norbenor.core.utils;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ViewHelper {

    /**
     * Shows the text only while the list is empty.
     */
    public static void showTextOnEmptyList(TextView textView, List<?> list) {
        textView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
