/*
 * Main management menu screen. onCreate fills the header with a version line, the build-type label
 * and a logo chosen by whether the app runs as the business edition. The remaining methods are
 * click handlers that each start one feature screen. The event and contact handlers first reset a
 * selection in a process-wide view-model singleton, so the opened screen begins at entry 0 rather
 * than whatever was last chosen. The riding plan handler opens nothing and only shows a short
 * toast.
 */
package de.norbenor.smarthorses.modules.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.account.AccountOverviewActivity;
import de.norbenor.smarthorses.modules.contacts.ContactsActivity;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.contacts.vo.Contact;
import de.norbenor.smarthorses.modules.drugs.DrugInfosActivity;
import de.norbenor.smarthorses.modules.drugs.HorseDrugsPlanActivity;
import de.norbenor.smarthorses.modules.events.HorseEventsPlanActivity;
import de.norbenor.smarthorses.modules.events.model.HorseEventsViewModel;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;
import de.norbenor.smarthorses.modules.food.FoodPlanActivity;
import de.norbenor.smarthorses.modules.food.OrderFoodActivity;

public class ManagementActivity extends ZeyHorsesActivityBase {

  TextView tvVersion;
  TextView tvAppMode;
  ImageView ivLogo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_management);

    tvVersion = findViewById(R.id.tv_version);
    // The label is the localized version string followed by the app version, e.g. "Version: 1.1.0"
    // when the resource reads "Version".
    tvVersion.setText(getText(R.string.version) + ": " + AppManager.APP_VERSION_NAME);

    tvAppMode = findViewById(R.id.tv_app_mode);
    tvAppMode.setText(appManager.getBuildTypeLabel());

    ivLogo = findViewById(R.id.iv_logo);
    if (appManager.isAppVersionBusiness()) {
      ivLogo.setImageResource(R.drawable.smart_horses_pro_logo);
    } else {
      ivLogo.setImageResource(R.drawable.smart_horses_logo);
    }
  }

  public void onBtnFeedingPLanClick(View view) {
    startActivity(new Intent(this, FoodPlanActivity.class));
  }

  public void onBtnDrugPlanClick(View view) {
    startActivity(new Intent(this, HorseDrugsPlanActivity.class));
  }

  public void onBtnEventPlanClick(View view) {
    // Singleton state survives between visits, so the category is reset here before the plan
    // screen reads it.
    HorseEventsViewModel.getInstance().setSelectedCategory(HorseEvent.CAT_ALL);
    startActivity(new Intent(this, HorseEventsPlanActivity.class));
  }

  public void onBtnRidingPlanClick(View view) {
    Toast.makeText(getApplicationContext(), getString(R.string.not_implemented_yet),
        Toast.LENGTH_SHORT).show();
  }

  public void onBtnInfoMedicationClick(View view) {
    Intent i = new Intent(this, DrugInfosActivity.class);
    startActivity(i);
  }

  public void onBtnOrderFoodClick(View view) {
    Intent i = new Intent(this, OrderFoodActivity.class);
    startActivity(i);
  }

  public void onBtnEditAccountClick(View view) {
    Intent i = new Intent(this, AccountOverviewActivity.class);
    startActivity(i);
  }

  public void onBtnContactsClick(View view) {
    // Same reset as for events: contacts start at type 0 on every entry from this menu.
    ContactsViewModel.getInstance().setSelectedType(Contact.TYPE_ALL);
    startActivity(new Intent(this, ContactsActivity.class));
  }
}
