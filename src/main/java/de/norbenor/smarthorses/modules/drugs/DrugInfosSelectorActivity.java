/*
 * Reuses the drug list screen, but a row tap leaves the entry selected in the view model, returns
 * RESULT_OK and closes the screen.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.content.Intent;

public class DrugInfosSelectorActivity extends DrugInfosActivity
{
    @Override
    public void onListViewClick()
    {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
