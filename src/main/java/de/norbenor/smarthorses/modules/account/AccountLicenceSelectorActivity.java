/*
 * Shows the licences from the shared licence view model in a list, lets the user pick one, and
 * saves that choice either as a step of the checkout flow or as a licence change on the server.
 * onCreate binds the adapter to the list instance returned by the view model, and each onResume
 * reloads that list on a worker thread and refills it in place on the UI thread. The save button
 * first runs validate; in checkout it only moves the flow on, otherwise it checks the pay option
 * ledger and then sends the change request. The worker threads and their UI callbacks share the
 * base class's restService, rest response and loading or updating flags.
 */
package de.norbenor.smarthorses.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.adapter.LicenceAdapter;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.service.AccountServiceManager;
import de.norbenor.smarthorses.modules.account.vo.BreederLicence;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.account.vo.Licence;
import de.norbenor.smarthorses.modules.account.vo.LicenceListRestResponse;
import de.norbenor.smarthorses.modules.account.vo.PayOptionLedger;
import de.norbenor.smarthorses.modules.horses.service.HorseServiceManager;

import java.util.Iterator;
import java.util.Objects;

public class AccountLicenceSelectorActivity extends ZeyHorsesActivityBase
{
	/**
	 * Selection and list data live in the object returned by getInstance, not in this activity, so
	 * other screens reading that view model see the same choice.
	 */
	AccountLicenceViewModel licenceViewModel = AccountLicenceViewModel.getInstance();

	ListView lvLicences;
	LicenceAdapter licenceAdapter;
	private TextView tvInfoText;
	private TextView tvFreeVersion;
	private TextView tvLicenceMaxReached;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_licence_selector);

		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		this.tvInfoText = findViewById(R.id.tv_info_text);
		this.tvLicenceMaxReached = findViewById(R.id.tv_licence_max_reached);
		this.lvLicences = findViewById(R.id.lv_licences);
		// The adapter keeps the list instance returned here, so later reloads must change this
		// list in place rather than replace it.
		this.licenceAdapter = new LicenceAdapter(this, licenceViewModel.getLicences());
		this.lvLicences.setAdapter(this.licenceAdapter);

		this.tvFreeVersion = findViewById(R.id.tv_free_version);

		this.lvLicences.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes the same list the adapter shows. The tapped licence is marked
				// and stored as the selected one, and a price of 0 shows the free-version hint.
				licenceViewModel.resetSelection();

				Licence licence = licenceViewModel.getLicences().get(position);
				licence.selected = true;
				if(licence.price == 0)
					tvFreeVersion.setVisibility(View.VISIBLE);
				else
					tvFreeVersion.setVisibility(View.GONE);
				licenceViewModel.setSelectedLicence(licence);

				// Redraws every row so the changed selection flags become visible.
				licenceAdapter.notifyDataSetInvalidated();
			}
		});
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		if (appManager.isCheckoutProcessActive())
			this.tvInfoText.setVisibility(View.VISIBLE);
		else
			this.tvInfoText.setVisibility(View.GONE);

		// The limit hint appears only when the activity was started with the LicenceMaxReached
		// action.
		if (this.getIntentAction().equals(GsdIntentAction.LicenceMaxReached))
			this.tvLicenceMaxReached.setVisibility(View.VISIBLE);
		else
			this.tvLicenceMaxReached.setVisibility(View.GONE);

		// The list is reloaded on every resume, not only on first creation.
		getListData();
	}

	@Override
	public void onBackPressed()
	{
		appManager.isCheckoutProcessActive();

		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		// Returns true for any item, so every menu item counts as handled.
		return true;
	}

	public void onBtnBackClick(View view)
	{
		this.onBackPressed();
	}

	public void onBtnSaveClick(View view)
	{
		// validate collects its messages in validateErrorMsg, which is shown as one alert on
		// failure.
		if (validate())
		{
			// During checkout nothing is sent to the server here. Outside checkout the licence is
			// changed only after the pay option check passes.
			if (appManager.isCheckoutProcessActive())
			{
				goToNextCheckoutProcess();
			} else
			{
				if(isPayOptionVerified())
					changeLicence();
			}
		} else
		{
			this.showSimpleAlert(this.validateErrorMsg.toString());
		}
	}

	private void goToNextCheckoutProcess()
	{
		// In edit mode the user returns to the calling screen; otherwise the flow continues to the
		// breeder editor.
		if(this.getIntentAction() == GsdIntentAction.Edit)
		{
			onBackPressed();
		}
		else
		{
			// go on to the breeder editor
			Intent intent = new Intent(this, AccountBreederEditorActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * Check if the user needs to be guided to the pay option ledger editor.
	 * A free licence needs no check. Otherwise the pay option ledger is loaded;
	 * if it is not verified, the user is guided to the editor.
	 *
	 * @return true = The licence is free or the pay option ledger is verified
	 * 			false = The pay option ledger is not verified or could not be loaded
	 */
	private boolean isPayOptionVerified()
	{
		Licence selectedLicence = this.licenceViewModel.getSelectedLicence();
		// check if the chosen licence is free
		if(selectedLicence != null && selectedLicence.price == 0)
			return true;

		// check now for an other licence
		boolean isVerified = false;
		// The ledger is fetched synchronously inside this method. Price 0 returns true at once; a
		// verified ledger returns true; an unverified one opens the ledger editor and returns
		// false; a failed load shows the service error and returns false.
		BreederRestResponse response = AccountServiceManager.getInstance().getPayOptionLedger();
		if(response != null && response.success && response.ledger != null)
		{
			PayOptionLedger payOptionLedger = response.ledger;
			// The loaded ledger is stored in the checkout view model before the editor may be
			// started.
			AccountCheckoutViewModel.getInstance().setPayOptionLedger(payOptionLedger);
			isVerified = true;
			if (!payOptionLedger.verified)
			{
				Intent intent = new Intent(this, AccountPayOptionLedgerEditorActivity.class);
				startActivity(intent);
				isVerified = false;
			}
		}
		else
		{
			this.setServiceHadErrors(true);
			this.showServiceHadErrors();
		}

		return isVerified;
	}

	@Override
	public boolean validate()
	{
		super.validate();
		// isValid is reset to true here, and each failed rule below sets it to false.
		isValid = true;

		boolean isSelected = false;
		for(Licence licence : this.licenceViewModel.getLicences())
		{
			// A licence counts only if its flag is set and its id matches the view model's
			// selected licence.
			if (licence.isSelected() && licenceViewModel.getSelectedLicence() != null && licenceViewModel.getSelectedLicence().id == licence.id)
			{
				isSelected = true;
				break;
			}
		}

		if(isSelected == false)
		{
			isValid = false;
			this.validateErrorMsg.append("<br>").append(getString(R.string.error_no_licence_selected));
		}

		if(!appManager.isCheckoutProcessActive())
		{
			Licence licence = this.licenceViewModel.getSelectedLicence();
			// Outside checkout the new licence must hold the current horses: for example,
			// max_horses 5 with 7 horses fails, and ###COUNTER### in the message becomes 7.
			int horseCounter = HorseServiceManager.getInstance().getTotalHorsesCounter();

			if(licence != null && licence.max_horses < horseCounter)
			{
				isValid = false;
				String errMsg = getString(R.string.error_licence_to_many_horses_text).replace("###COUNTER###", String.valueOf(horseCounter));
				this.validateErrorMsg.append("<br>").append(errMsg);
			}
		}

		return isValid;
	}


	private void getListData()
	{
		// The flag keeps loads from overlapping; when busy or offline, only the progress dialog is
		// hidden.
		if (!isLoadingData && isServiceAvailable(this.appManager.getApiDomainName()))
		{
			showProgressDialog(getString(R.string.data_loading_msg));

			this.isLoadingData = true;
			this.isDataLoaded = false;

			new Thread(() -> {
				try
				{
					// Standard app versions load the private licence list; any other version loads
					// the business list.
					if (appManager.isAppVersionStandard())
						this.restService = new ZeyHorsesRestService().setReqGET().create("licence/list/private");
					else
						this.restService = new ZeyHorsesRestService().setReqGET().create("licence/list/business");

					if(isServiceConnected())
					{
						// The response is stored in base-class state that the UI callback reads
						// after the thread finishes.
						this.setRestServiceResponse(restService, LicenceListRestResponse.class);
						if (this.getRestResponse().success)
						{
							isDataLoaded = true;
						}
					}
					// An exception thrown earlier skips this disconnect.
					this.restService.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// This callback runs even after an exception, so the dialog is hidden and the
				// loading flag is cleared.
				runOnUiThread(() -> {

					hideProgressDialog();

					this.isLoadingData = false;

					if(isServiceSuccess(true))
					{
						if (this.isDataLoaded)
						{
							// The shared list is replaced in place on the UI thread, because the
							// adapter holds this same list instance from onCreate; it is then
							// sorted and the adapter refreshed.
							licenceViewModel.getLicences().clear();
							licenceViewModel.getLicences().addAll(((LicenceListRestResponse)getRestResponse()).getObjects());
							licenceViewModel.sortLicencesBySorting();
							this.licenceAdapter.notifyDataSetInvalidated();
						}
						else
						{
							this.showSimpleAlert(this.getString(R.string.error_loading_data_msg));
						}
					}
				});
			}).start();
		}
		else
			hideProgressDialog();
	}


	private void changeLicence()
	{
		// The dialog is shown before the guard, and the else branch hides it again.
		showProgressDialog(getString(R.string.data_updating_msg));

		if (!isUpdatingData && isServiceAvailable(this.appManager.getApiDomainName()))
		{
			this.isUpdatingData = true;
			// isDataUpdated is cleared before each request, so an earlier success cannot be
			// reported twice.
			this.isDataUpdated = false;

			new Thread(() -> {
				try
				{
					BreederLicence breeder_licence = this.appManager.getLoggedInUser().breeder.breeder_licence;
					Licence licence = this.licenceViewModel.getSelectedLicence();

					// The path joins the current breeder licence id and the selected licence id;
					// ids 12 and 3 give "breeder/licence/change/12/3".
					this.restService = new ZeyHorsesRestService().setReqGET().create("breeder/licence/change/" + breeder_licence.id + "/" + licence.id);
					if(isServiceConnected())
					{
						this.setRestServiceResponse(this.restService, BreederRestResponse.class);
						if (this.getRestResponse().success)
						{
							this.isDataUpdated = true;
						}
					}
					restService.disconnect();
				}
				catch (Exception e)
				{
					Log.e("ERROR","on save");
					e.printStackTrace();
				}

				runOnUiThread(() -> {

					hideProgressDialog();

					this.isUpdatingData = false;

					if(isServiceSuccess(true))
					{
						if (this.isDataUpdated)
						{
							BreederRestResponse response = (BreederRestResponse)this.getRestResponse();

							// The server's licence is copied onto the logged-in user's breeder
							// licence before the activity closes.
							this.appManager.getLoggedInUser().breeder.breeder_licence.setProperties(response.breeder_licence);

							this.finish();
						}
						else
						{
							this.showSimpleAlert(this.getString(R.string.error_save_msg));
						}
					}
				});
			}).start();
		}
		else
			hideProgressDialog();
	}
}
