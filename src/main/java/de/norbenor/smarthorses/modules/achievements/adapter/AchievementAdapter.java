/*
 * Shows the achievements held by the shared AchievementsViewModel.
 */
package de.norbenor.smarthorses.modules.achievements.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.achievements.model.AchievementsViewModel;
import de.norbenor.smarthorses.modules.achievements.vo.Achievement;

/**
 * Items come straight from the view model's list instead of the adapter's own storage, so changes
 * to that list show once the list view redraws, e.g. after notifyDataSetChanged. The layout
 * resource 0 passed to the superclass goes unused here, because getView inflates its own rows.
 */
public class AchievementAdapter extends ArrayAdapter<Achievement> {

    private final AchievementsViewModel achievementsViewModel = AchievementsViewModel.getInstance();

    public AchievementAdapter(@NonNull Context context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // Read on each call, so the count follows the current list.
        return achievementsViewModel.getAchievements().size();
    }

    @Override
    public Achievement getItem(int position) {
        // Positions run from 0 to getCount() - 1.
        return achievementsViewModel.getAchievements().get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Every text field below is set on each call, so a recycled row shows only this item's
        // values. The date pattern comes from a string resource and can therefore differ per
        // language.
        Achievement achievement = getItem(position);
        if (convertView == null) {
            // Inflated only when no recycled row is given. attachToRoot is false because the list
            // view adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_achievement, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_event)).setText(achievement.event);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(
                achievement.getFormattedEventDate(getContext().getString(R.string.local_date_format)));
        ((TextView) convertView.findViewById(R.id.tv_test)).setText(achievement.test);
        ((TextView) convertView.findViewById(R.id.tv_rating)).setText(achievement.rating);
        ((TextView) convertView.findViewById(R.id.tv_position)).setText(achievement.position);
        ((TextView) convertView.findViewById(R.id.tv_prize_money)).setText(achievement.prize_money);

        // Exactly one marker shows, so a recycled row never keeps the other state.
        convertView.findViewById(R.id.view_exclude).setVisibility(achievement.isExcluded() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.view_include).setVisibility(achievement.isExcluded() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
