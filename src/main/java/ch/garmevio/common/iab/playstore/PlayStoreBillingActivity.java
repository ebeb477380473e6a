/*
 * Shows the purchase screen for the pro upgrade. On creation it builds the billing manager, then
 * starts setup and the inventory query, which refreshes the stored status. The Buy button checks
 * connectivity and then either starts the purchase flow or shows a no-network dialog. Activity
 * results go to the manager first, and the manager is disposed when the activity is destroyed.
 */
package ch.garmevio.common.iab.playstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;

public class PlayStoreBillingActivity extends Activity {

    private View mDialogContent;

    private PlayStoreBillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);

        // init must come before startInventoryQuerying, because init creates the helper that the
        // query uses.
        mBillingManager = new PlayStoreBillingManager(this);
        mBillingManager.init();
        mBillingManager.startInventoryQuerying();

        mDialogContent = findViewById(R.id.dialog_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy also unregisters the manager's preference listener from
        // this activity.
        mBillingManager.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager gets the first chance at the result; only results it does not handle reach
        // the default implementation.
        boolean billingHelperDidHandle = mBillingManager.handleActivityResult(
                requestCode, resultCode, data);
        if (!billingHelperDidHandle) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called when the user clicks on the Buy button.
     * 
     * @param view A reference to this Buy button is passed as "view".
     */
    public void onClickBuy(View view) {
        // check if network is available
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network; that case and a
        // disconnected network both lead to the dialog.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            mBillingManager.launchBuyProFlow();
        } else {
            // The screen content is hidden while the dialog is up, and the dismiss listener shows
            // it again whenever the dialog closes.
            hideDialogContent(true);
            final OnDismissListener listener = new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    hideDialogContent(false);
                }

            };
            Dialog nonetDialog = new GarmevioAlertDialog.Builder(this)
                    .setMessage(R.string.net_required)
                    .addButton(R.string.ok, null).create();
            nonetDialog.setOnDismissListener(listener);
            nonetDialog.show();
        }
    }

    /**
     * Called when the user clicks cancel.
     * 
     * @param view A reference to this Cancel button is passed as "view".
     */
    public void onClickCancel(View view) {
        finish();
    }

    /**
     * INVISIBLE keeps the content's layout space, so showing it again does not move the rest of
     * the layout.
     */
    public void hideDialogContent(boolean isHide) {
        if (isHide) {
            mDialogContent.setVisibility(View.INVISIBLE);
        } else {
            mDialogContent.setVisibility(View.VISIBLE);
        }
    }
}
