/*
 * Shows the account terms in a web view loaded from the conditions address the app manager
 * supplies. The back button, the layout's back handler and the toolbar up arrow all just leave the
 * screen.
 */
package de.norbenor.smarthorses.modules.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;

import java.util.Objects;

public class AccountConditionsViewerActivity extends ZeyHorsesActivityBase {

        private WebView webView;
        private TextView tvConditions;

        private AccountCheckoutViewModel accountCheckoutViewModel = AccountCheckoutViewModel.getInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_account_condition_viewer);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            webView = findViewById(R.id.web_view);
            WebSettings webSettings = webView.getSettings();
            // JavaScript is enabled before loading, so pages that build their content with scripts
            // can display.
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(appManager.getConditionsUrl());

            refreshView();
        }

        private void refreshView() {
        }

        /**
         * Layout button handler that acts the same as pressing back.
         */
        public void onBtnBackClick(View view) {
            onBackPressed();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        /**
         * Only the up arrow acts; every item is reported as handled by returning true.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }

            return true;
        }

}
