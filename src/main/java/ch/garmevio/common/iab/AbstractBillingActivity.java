/*
 * Base activity for a purchase dialog screen: it inflates the billing layout, sizes the dialog box
 * to the screen, and wires a cancel button that closes the activity and a buy button that checks
 * connectivity before handing off to the subclass's startPurchaseFlow. The dialog content is
 * hidden while a purchase is being attempted. If no network is connected, an alert is shown and
 * the content becomes visible again when that alert is dismissed. hideDialogContent is public and
 * can be called to show or hide the content around the purchase flow.
 */
package ch.garmevio.common.iab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ch.garmevio.common.R;
import app.base.BaseAppCompatActivity;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBillingActivity extends BaseAppCompatActivity
{

    private Button mCancelButton;
    private Button mBuyProButton;

    private View mDialogContent;

    /**
     * Maps the hide flag to a visibility constant: true gives INVISIBLE, which keeps the content's
     * layout space, and false gives VISIBLE.
     */
    private static Map<Boolean, Integer> sHiddenState;

    static
    {
        sHiddenState = new HashMap<>();
        sHiddenState.put(true, View.INVISIBLE);
        sHiddenState.put(false, View.VISIBLE);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // Views must be looked up after setContentView and before the listeners and setBoxSize,
        // which both dereference them.
        findViews();
        setOnCLickListeners();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setBoxSize(metrics);
    }

    private void findViews()
    {
        mDialogContent = findViewById(R.id.dialog_content);
        mCancelButton = (Button) findViewById(R.id.mCancelButton);
        mBuyProButton = (Button) findViewById(R.id.mBuyProButton);
    }

    private void setOnCLickListeners()
    {
        mCancelButton.setOnClickListener(new CancelButtonClickListener());
        mBuyProButton.setOnClickListener(new BuyProButtonClickListener());
    }

    public void hideDialogContent(boolean shouldHide)
    {
        mDialogContent.setVisibility(sHiddenState.get(shouldHide));
    }

    private class CancelButtonClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            finish();
        }
    }

    private class BuyProButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ConnectivityManager connectivityManager = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Content is hidden before the network check, so both branches start with it hidden;
            // only the offline branch restores it here, through the alert's dismiss listener.
            AbstractBillingActivity.this.hideDialogContent(true);
            // getActiveNetworkInfo returns null when there is no active network, so null counts as
            // offline.
            if (networkInfo == null || !networkInfo.isConnected())
            {
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        AbstractBillingActivity.this.hideDialogContent(false);
                    }
                };

                Dialog messageBox = new GarmevioAlertDialog.Builder(AbstractBillingActivity.this)
                        .setMessage(R.string.net_required)
                        .addButton(R.string.ok, null).create();
                messageBox.setOnDismissListener(listener);
                messageBox.show();
            }
            else
            {
                // Content stays hidden when the subclass flow begins.
                startPurchaseFlow();
            }
        }
    }

    private void setBoxSize(DisplayMetrics metrics)
    {
        final int MAX_WIDTH = (int)Tools.dpToPx(400);
        final int MARGIN_HORIZONTAL = (int)Tools.dpToPx(10);

        // Width is the smaller of 400dp and the screen width less 10dp on each side; e.g. with
        // 400dp = 800px, 10dp = 20px and a 720px screen, min(800, 680) gives 680.
        int maxWidth = Math.min(MAX_WIDTH, metrics.widthPixels - MARGIN_HORIZONTAL * 2);

        if (!Tools.isOrientationPortrait())
        {
            // Landscape adds 50dp after the clamp, so the result can pass the 400dp cap; the
            // compound assignment truncates the float back to int, e.g. 680 + 100px gives 780.
            maxWidth += Tools.dpToPx(50);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDialogContent.getLayoutParams();
        params.width = maxWidth;
        mDialogContent.setLayoutParams(params);
    }

    /**
     * Called only when a connected network was found, with the dialog content already hidden.
     */
    protected abstract void startPurchaseFlow();

}
