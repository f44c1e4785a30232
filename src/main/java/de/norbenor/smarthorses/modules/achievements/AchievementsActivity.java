/*
 * Lists the selected horse's achievements and opens the editor to add or change one. Each time the
 * screen starts, the shared view model's list is rebuilt from the horse, so changes the editor
 * made show on return. Before the editor opens, the chosen or new achievement is stored in the
 * view model, and the editor reads it from there.
 */
package de.norbenor.smarthorses.modules.achievements;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.achievements.adapter.AchievementAdapter;
import de.norbenor.smarthorses.modules.achievements.model.AchievementsViewModel;
import de.norbenor.smarthorses.modules.achievements.vo.Achievement;

public class AchievementsActivity extends ZeyHorsesActivityBase {

	private AchievementsViewModel achievementsViewModel;
	private ListView lvAchievements;
	private AchievementAdapter achievementAdapter;
	private TextView tvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievements);

		achievementsViewModel  = AchievementsViewModel.getInstance();

		tvNoData = findViewById(R.id.tv_no_data);
		lvAchievements = findViewById(R.id.lv_achievements);
		achievementAdapter = new AchievementAdapter(this);
		lvAchievements.setAdapter(achievementAdapter);
		iniLvNotesClickListener();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clear and refill in place rather than assigning a new list. This keeps the same list
		// object the adapter may hold and pulls in the editor's inserts, deletes and updates.
		achievementsViewModel.getAchievements().clear();
		achievementsViewModel.getAchievements().addAll(horsesVModel.getSelectedHorse().achievements);

		ViewHelper.showTextOnEmptyList(tvNoData, achievementsViewModel.getAchievements());
		// Invalidate is used because the whole contents may have changed, not just single rows.
		achievementAdapter.notifyDataSetInvalidated();
	}

	private void iniLvNotesClickListener() {

		lvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the view model list that onStart filled.
				Achievement achievement = achievementsViewModel.getAchievements().get(position);
				achievementsViewModel.setSelectedAchievement(achievement);

				openAchievementEditor(GsdIntentAction.Edit);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_notes_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.add) {
			// A fresh empty Achievement is stored first, so the editor has an object to fill. Its
			// calendar seeds the default event date.
			achievementsViewModel.setSelectedAchievement(new Achievement());
			openAchievementEditor(GsdIntentAction.New);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openAchievementEditor(GsdIntentAction intentAction) {
		Intent intent = new Intent(this, AchievementEditorActivity.class);
		// The editor compares this action with New and Edit to choose POST or PUT and whether to
		// offer delete.
		intent.putExtra("action", intentAction);
		startActivity(intent);
	}
}
