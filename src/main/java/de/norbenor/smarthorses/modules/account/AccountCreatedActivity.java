/*
 * Final checkout screen that summarizes the new account. It shows the chosen licence's name, price
 * and horse limit, plus the personal and bank data that the checkout view model renders as HTML.
 * Every way out, whether back, the up arrow or the continue button, clears the checkout flag and
 * goes to login instead of earlier checkout screens.
 */
package de.norbenor.smarthorses.modules.account;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.vo.Licence;

import java.util.Objects;

public class AccountCreatedActivity extends ZeyHorsesActivityBase {

    private TextView tvLicenceName, tvPrice, tvMaxHorses;
    private TextView tvPersonalData, tvBankData;

    private AccountCheckoutViewModel accountCheckoutViewModel = AccountCheckoutViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_created);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tvLicenceName = findViewById(R.id.tv_licence_name);
        tvPrice = findViewById(R.id.tv_price);
        tvMaxHorses = findViewById(R.id.tv_max_horses);
        tvPersonalData = findViewById(R.id.tv_personal_data);
        tvBankData = findViewById(R.id.tv_bank_data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on each resume, so the summary follows the current view model state.
        refreshView();
    }

    /**
     * Needs a selected licence. The price text is NumberUtil's rendering of the number with a
     * space and a euro sign appended.
     */
    private void refreshView() {
        Licence licence = AccountLicenceViewModel.getInstance().getSelectedLicence();
        tvLicenceName.setText(licence.label);
        String price = NumberUtil.getNumberToString(licence.price) + " €";
        tvPrice.setText(price);
        tvMaxHorses.setText(String.valueOf(licence.max_horses));
        // Compact HTML mode turns the view model's markup into styled text for the two data
        // blocks.
        setTextViewValue(Html.fromHtml(accountCheckoutViewModel.getPersonalDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvPersonalData);
        setTextViewValue(Html.fromHtml(accountCheckoutViewModel.getBankDataAsHTML(), Html.FROM_HTML_MODE_COMPACT), tvBankData);
    }

    @Override
    public void onBackPressed() {
        // Clearing the checkout flag makes editors opened later treat the account as existing;
        // e.g. the breeder editor then locks email and saves through the API.
        appManager.setCheckoutProcessActive(false);
        finishAndStartLoginActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    public void onBtnContinueClick(View view) {
        onBackPressed();
    }
}
