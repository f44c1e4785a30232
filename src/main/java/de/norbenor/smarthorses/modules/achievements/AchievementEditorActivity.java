/*
 * Edits one achievement of the selected horse and creates it, updates it or deletes it on the
 * server. The achievement being edited comes from the shared AchievementsViewModel, and the intent
 * action picks New or Edit. Saving and deleting each run the REST call on a background thread. A
 * busy flag stops a second request from starting while one is running. Results go back on the UI
 * thread, which changes the horse's achievements list in place and then finishes the activity.
 */
package de.norbenor.smarthorses.modules.achievements;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.achievements.model.AchievementsViewModel;
import de.norbenor.smarthorses.modules.achievements.vo.Achievement;
import de.norbenor.smarthorses.modules.achievements.vo.SaveEditAchievementRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class AchievementEditorActivity extends ZeyHorsesActivityBase {
	/**
	 * Set while a save request is running, so extra taps on save return at once instead of sending
	 * a second request.
	 */
	private boolean isSavingData = false;
	private AchievementsViewModel achievementsViewModel;
	private Achievement selectedAchievement;
	private EditText tiEvent;
	private EditText tiEventDate;
	private EditText tiEventRating;
	private EditText tiEventTest;
	private EditText tiPosition;
	private EditText tiPrizeMoney;
	private EditText etNotes;
	private Switch   switchExclude;
	/**
	 * The date shown in tiEventDate. The picker opens on this date and writes the chosen day back
	 * into it.
	 */
	Calendar eventDateCalendar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_achievement_editor);

		//-- Controls
		tiEvent       = findViewById(R.id.ti_event);
		tiEventDate   = findViewById(R.id.ti_event_date);
		tiEventRating = findViewById(R.id.ti_event_rating);
		tiEventTest   = findViewById(R.id.ti_event_test);
		tiPosition    = findViewById(R.id.ti_position);
		tiPrizeMoney  = findViewById(R.id.ti_prize_money);
		etNotes       = findViewById(R.id.et_notes);
		switchExclude = findViewById(R.id.switch_exclude);

		//-- View Models
		achievementsViewModel  = AchievementsViewModel.getInstance();
		selectedAchievement    = achievementsViewModel.getSelectedAchievement();

		// For a New achievement, event_date is filled from the calendar in server format, so the
		// date field is not empty when refreshView shows it.
		eventDateCalendar = selectedAchievement.getEventDateCalendar();
			if(getIntentAction().equals(GsdIntentAction.New))
				selectedAchievement.event_date = DateUtils.formatDateTimeFromDate("yyyy-MM-dd HH:mm:ss", eventDateCalendar.getTime());

		refreshView();
	}

	/**
	 * Reads the selected achievement from the view model again and copies each of its values into
	 * the form.
	 */
	private void refreshView() {
		selectedAchievement    = achievementsViewModel.getSelectedAchievement();
		setTextInputValue(selectedAchievement.event, tiEvent);
		setTextInputValue(selectedAchievement.getFormattedEventDate(getString(R.string.local_date_format)), tiEventDate);
		setTextInputValue(selectedAchievement.rating, tiEventRating);
		setTextInputValue(selectedAchievement.test, tiEventTest);
		setTextInputValue(selectedAchievement.position, tiPosition);
		setTextInputValue(selectedAchievement.prize_money, tiPrizeMoney);
		setTextInputValue(selectedAchievement.notes, etNotes);
		// The switch shows the opposite of the excluded flag, so checked means the achievement is
		// counted.
		switchExclude.setChecked(!selectedAchievement.isExcluded());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only Edit inflates the menu that holds delete, so delete is never offered for a New
		// achievement.
		if(this.getIntentAction().equals(GsdIntentAction.Edit)){
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.activity_note_editor_menu, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int menuItemId = item.getItemId();
		if (menuItemId == R.id.delete) {
			this.onMenuDeleteSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onMenuDeleteSelected() {
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteAchievement();
			}
		};
		DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		new AlertDialog.Builder(this)
				.setMessage(R.string.data_delete_confirm_msg)
				.setPositiveButton(getText(R.string.yes), onPositiveClickListener)
				.setNegativeButton(getText(R.string.abort), onNegativeClickListener)
				.show();
	}

	public void onBtnEventDatePickerClick(View view){
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker gives a zero-based month, the same as Calendar, so it is passed on
				// unchanged. Only year, month and day are replaced and the time of day is kept.
				eventDateCalendar.set(year, month,dayOfMonth);
				String date = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), eventDateCalendar.getTime());
				tiEventDate.setText(date);
			}
		};
		int year  = eventDateCalendar.get(Calendar.YEAR);
		int month = eventDateCalendar.get(Calendar.MONTH);
		int day = eventDateCalendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
		dialog.show();
	}

	public void onBtnBackClick(View v) {
		finish();
	}

	public void onBtnSaveClick(View v) {
		if (validate())
			saveAchievement();
		else
			showSimpleAlert(validateErrorMsg.toString());
	}

	@Override
	public boolean validate() {
		// isValid is only ever lowered here and never raised. A failure that super.validate
		// already found still stands.
		super.validate();

		ArrayList<EditText> fieldsToValidate = new ArrayList<>();
		fieldsToValidate.add(tiEvent);
		fieldsToValidate.add(tiEventDate);
		// Fails when either the event name or the date is empty. The missing_value text is passed
		// along as the error message.
		if(Validate.isEmpty(fieldsToValidate, this.getString(R.string.missing_value))){
			this.isValid = false;
		}

		return isValid;
	}

	private void saveAchievement() {

		// The progress dialog opens before the guard, so both early-return paths must hide it
		// again.
		this.showProgressDialog(getString(R.string.data_saving_msg));
		if (this.isSavingData || !this.isServiceAvailable(appManager.getApiDomainName())) {
			this.hideProgressDialog();
			return;
		}

		this.isSavingData = true;
		this.isDataSaved  = false;
		Thread thread = new Thread( () -> {
			try {
				ZeyHorsesRestService restBuilder = new ZeyHorsesRestService();

				JSONObject params = new JSONObject();
				params.put("horse_id", horsesVModel.getSelectedHorse().id);
				params.put("user_id", appManager.getLoggedInUser().id);
				params.put("event", tiEvent.getText().toString());
				// The date field holds the local display format and is turned into the server
				// format here. For example, a local value for the 5th of March becomes "yyyy-MM-dd
				// HH:mm:ss" with that day and the time taken from the text.
				params.put("event_date", DateUtils.convertDateString(
						getString(R.string.local_date_format), "yyyy-MM-dd HH:mm:ss", tiEventDate.getText().toString()));
				params.put("rating", tiEventRating.getText().toString());
				params.put("test", tiEventTest.getText().toString());
				params.put("position", tiPosition.getText().toString());
				params.put("prize_money", tiPrizeMoney.getText().toString());
				params.put("exclude", (switchExclude.isChecked() ? 0 : 1));  // Attention - exclude semantic in db and app is inverted!
				params.put("notes", etNotes.getText().toString());
				restBuilder.setJsonParam(params);


				// Edit sends a PUT to achieve/<id> and New sends a POST to achieve. With any other
				// action no method or route is set.
				if(getIntentAction().equals(GsdIntentAction.Edit)) {
					restBuilder.setReqPUT().setRequestRoute("achieve/"+ selectedAchievement.id);
				} else if(getIntentAction().equals(GsdIntentAction.New)) {
					restBuilder.setReqPOST().setRequestRoute("achieve");
				}
				// The built service is kept in the inherited field that the connection and
				// response calls below work with.
				this.restService = restBuilder.create();

				if (this.isServiceConnected()) {

					//noinspection unchecked
					this.setRestServiceResponse(this.restService, SaveEditAchievementRestResponse.class);
					if(this.getRestResponse().success) {
						this.isDataSaved = true;
					}
				}
				this.restService.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// An exception marks the service as failed, and the UI block then shows the save
				// error.
				this.setServiceHadErrors(true);
			}

			// Every UI and flag change after the request runs on the UI thread. isSavingData is
			// cleared whether the save worked or not.
			this.runOnUiThread(() -> {
				this.hideProgressDialog();
				this.isSavingData = false;
				if (this.isServiceSuccess(true) && this.isDataSaved) {
					Achievement achievement = ((SaveEditAchievementRestResponse)this.getRestResponse()).achievement;
					if(getIntentAction().equals(GsdIntentAction.Edit)) {
						// Edit copies the server's returned values into the shared object that the
						// list already holds. New puts the returned achievement at index 0 of the
						// horse's list, and AchievementsActivity copies that list in onStart.
						selectedAchievement.setProperties(achievement);
					} else if(getIntentAction().equals(GsdIntentAction.New)) {
						horsesVModel.getSelectedHorse().achievements.add(0, achievement);
					}
					finish();
				} else {
					this.showSimpleAlert(getString(R.string.error_save_msg));
				}
			});
		});
		thread.start();
	}

	protected void deleteAchievement() {
		this.showProgressDialog(getString(R.string.deleting_file_msg));
		// Works like the save guard, with isDeletingData blocking a second delete.
		if (this.isDeletingData || !this.isServiceAvailable(this.appManager.getApiDomainName())) {
			this.hideProgressDialog();
			return;
		}

		this.isDeletingData = true;
		this.isDataDeleted = false;
		Thread thread = new Thread( () -> {

			try {
				this.restService = new ZeyHorsesRestService().setReqDELETE().create("achieve/" + this.selectedAchievement.id);

				if (this.isServiceConnected()) {

					//noinspection unchecked
					this.setRestServiceResponse(restService, RestResponseBase.class);

					if (this.getRestResponse().success){
						this.isDataDeleted = true;
					}

				}
				this.restService.disconnect();
			} catch (Exception e) {
				Log.e("ERROR", "on deleteAchievement");
				e.printStackTrace();
			}

			this.runOnUiThread(() -> {
				this.hideProgressDialog();
				this.isDeletingData = false;
				// A failed delete shows an alert only when the service call itself succeeded.
				// Otherwise nothing further happens here.
				if (this.isServiceSuccess(true)) {
					if(this.isDataDeleted) {
						// Removes the same object the list holds, so the list no longer shows it
						// when it is rebuilt.
						this.horsesVModel.getSelectedHorse().achievements.remove(selectedAchievement);
						this.finish();
					} else {
						this.showSimpleAlert(this.getString(R.string.error_deleted_msg));
					}
				}
			});

		});

		thread.start();
	}

}
