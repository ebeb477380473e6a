/*
 * Connects one activity to IabHelper for a single pro product described by the application's
 * BillingRequest. The construction and init order is constructor, then init, then
 * startInventoryQuerying; after that the activity can call launchBuyProFlow and
 * handleActivityResult, and dispose at the end. Setup success leads to an inventory query, which
 * writes PRO or FREE through ProStatus. A successful purchase writes PRO and shows a thank-you
 * dialog that finishes the activity. A preference listener registered in the constructor shows or
 * hides ads on AdsAware activities whenever the status key changes.
 */
package ch.garmevio.common.iab.playstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.iab.AdsAware;
import ch.garmevio.common.iab.BillingRequest;
import ch.garmevio.common.iab.ProStatus;
import ch.garmevio.common.iab.playstore.helper.IabHelper;
import ch.garmevio.common.iab.playstore.helper.IabResult;
import ch.garmevio.common.iab.playstore.helper.Inventory;
import ch.garmevio.common.iab.playstore.helper.Purchase;

public class PlayStoreBillingManager {

    private static final String TAG = "BILLINGFACTORY";

    /**
     * Null until init runs, so any helper call before init fails.
     */
    private IabHelper mIabHelper;
    /**
     * Read once in the constructor, which requires the application object to be a GarmevioApp.
     */
    private BillingRequest mBillingRequest;

    /**
     * launchBuyProFlow and the purchase-failure path cast this to PlayStoreBillingActivity.
     */
    private Activity activity;

    public PlayStoreBillingManager(Activity activity) {
        Log.d(TAG, "BillingHelper constructed");
        this.activity = activity;
        // Field initializers run before the constructor body, so the listener already exists here,
        // and it is registered before the inventory query can write a status.
        ProStatus.registerListener(activity, mPrefsChangeListener);
        mBillingRequest = ((GarmevioApp) activity.getApplication())
                .getIabDetails();
    }

    public void init() {
        Log.d(TAG, "BillingHelper initiated");
        // Build the Helper with the provided public key
        mIabHelper = new IabHelper(activity, mBillingRequest.getApplicationKey());

        // Enable debugging so we can log the process
        mIabHelper.enableDebugLogging(true, TAG);
    }

    public void startInventoryQuerying() {
        Log.d(TAG, "setup started");
        // Get user's purchases in order to initialise the status
        mIabHelper.startSetup(mSetupFinishedListener);
    }

    public void dispose() {
        try {
            // A disposal error is only logged, so unregistering the listener below still happens.
            mIabHelper.dispose();
        } catch (Exception e) {
            Log.e(TAG, "IabHelper disposal error");
            e.printStackTrace();
        }
        ProStatus.unregisterListener(activity, mPrefsChangeListener);
        Log.d(TAG, "disposed");
    }

    /**
     * The one needs to call this from inside onActivityResult method of the
     * Activity.
     * 
     * @return true if the helper has handled the result, false otherwise.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Returns the helper's answer unchanged, which tells the activity whether to fall back to
        // its default handling.
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void launchBuyProFlow() {
        Log.d(TAG, "purchase flow launched");

        ((PlayStoreBillingActivity) activity).hideDialogContent(true);
        // The request code from the billing request is the one onActivityResult later passes back
        // through handleActivityResult.
        mIabHelper.launchPurchaseFlow(activity, mBillingRequest.getSku(),
                mBillingRequest.getRequestCode(), mPuchaseFinishedListener);
    }

    /**
     * Builds the thank-you dialog in code: a vertical layout with a centred image above centred
     * text.
     */
    private void popupMessageBox() {
        // get density-independent pixel value

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Create the base Layout
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Create mainImage
        ImageView headerImage = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        headerImage.setLayoutParams(layoutParams);
        headerImage.setImageResource(R.drawable.about_box_applove);

        // Create dialog message TextView
        TextView messageTextView = new TextView(activity);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The 15 dp margin is converted with the display metrics; for example, a density of 2.0
        // gives 30 pixels.
        messageLayoutParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        messageTextView.setLayoutParams(messageLayoutParams);
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageTextView.setText(R.string.get_pro_thanks);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

        // Add all the element in the parent LinearLayout
        linearLayout.addView(headerImage);
        linearLayout.addView(messageTextView);

        // Creates the dialog.
        final Dialog thanksDialog = new GarmevioAlertDialog.Builder(activity)
                .setView(linearLayout)
                .addButton(activity.getResources().getString(R.string.ok), null)
                .create();

        final OnDismissListener listener = new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // The owner activity is set just below, before show, so any dismissal finishes the
                // billing activity.
                thanksDialog.getOwnerActivity().finish();
            }
        };

        // Register the listener
        thanksDialog.setOwnerActivity(activity);
        thanksDialog.setOnDismissListener(listener);
        thanksDialog.show();
    }

    /**
     * Called when IabHelper reports fetched inventory. Now we need to account
     * it in our preferences.
     */
    private IabHelper.QueryInventoryFinishedListener mInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // On failure nothing is written, so the previously stored status stays in place.
            if (result.isSuccess()) {
                // FREE is written unless the inventory holds the configured SKU, so a stored PRO
                // is overwritten when the purchase is absent.
                int status = ProStatus.STATUS_FREE;
                if (inv.hasPurchase(mBillingRequest.getSku())) {
                    status = ProStatus.STATUS_PRO;
                }

                ProStatus.writeStatus(activity, status);

                Log.d(TAG, "onQueryInventoryFinished SUCCESS. persisted status "
                        + status);
            } else {
                Log.w(TAG, "onQueryInventoryFinished FAILURE!");
            }

        }
    };

    private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {

        @Override
        public void onIabSetupFinished(IabResult result) {
            // A failed setup ends the chain: no inventory is queried and the status stays
            // unchanged.
            if (!result.isSuccess()) {
                Log.w(TAG, "OnIabSetupFinishedListener FAILURE!");
            } else {
                Log.d(TAG, "OnIabSetupFinishedListener SUCCESS!");
                mIabHelper.queryInventoryAsync(mInventoryFinishedListener);
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPuchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Restores the screen content that launchBuyProFlow hid before starting the flow.
            if (result.isFailure()) {
                Log.w(TAG, "OnIabPurchaseFinishedListener FAILURE!");
                Log.w(TAG, "reslut = " + result);
                ((PlayStoreBillingActivity) activity).hideDialogContent(false);
                return;
            }
            // A purchase for any other SKU returns here without changing the status.
            if (!purchase.getSku().equals(mBillingRequest.getSku())) {
                // most probably it is a different purchase
                return;
            }

            Log.d(TAG, "OnIabPurchaseFinishedListener SUCCESS!");

            // here we immediately write status to prefs without depending on acknowledgement
            ProStatus.writeStatus(activity, ProStatus.STATUS_PRO);

            popupMessageBox();
        }
    };

    private OnSharedPreferenceChangeListener mPrefsChangeListener = new OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // display ads only if passed Activity implements AdsAware
            if (!(activity instanceof AdsAware)) {
                return;
            }

            // only react on mojo change
            if (!key.equals(ProStatus.PREF_KEY)) {
                return;
            }
            Log.d(TAG, "onSharedPreferenceChanged called");
            // The status is read again through ProStatus, from the same default preferences that
            // just changed.
            if (ProStatus.isStatusPro(activity)) {
                // app is PRO, hide ads
                ((AdsAware) activity).hideAds();
            } else {
                // show the adds
                ((AdsAware) activity).showAds();
            }
        }
    };
}
