/*
 * Popup screen for one promotion, looked up by the "promotionID" intent extra through
 * PromotionCampaignsManager; its three click handlers record the user's choice with the manager
 * and then close the screen.
 */
package ch.garmevio.common.promotions;

import ch.garmevio.common.R;

import promo.Promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PromoPopupActivity extends Activity {

    private Promotion promotion;

    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;

    private void findViews() {
        this.titleView = (TextView) findViewById(R.id.promoTitle);
        this.messageView = (TextView) findViewById(R.id.promoMessage);
        this.iconView = (ImageView) findViewById(R.id.promoIcon);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.promoPopup);

        this.findViews();

        // A tap outside closes the popup without calling the manager, so the promotion's stored
        // state is left unchanged.
        this.setFinishOnTouchOutside(true);

        // Any failure in the lookup leaves promotion null, and the views then keep their layout
        // content.
        try {
            String promotionID = this.getIntent().getStringExtra("promotionID");

            this.promotion = PromotionCampaignsManager.INSTANCE
                    .findPromotion(promotionID);
        } catch (Exception e) {
            this.promotion = null;
        }

        if (this.promotion != null) {
            this.titleView.setText(this.promotion.getTitle(this));
            // Message and icon come from the manager's currently selected promotion, not from the
            // one found above.
            this.messageView.setText(PromotionCampaignsManager.INSTANCE
                    .getMessage(this));
            this.iconView.setImageResource(PromotionCampaignsManager.INSTANCE
                    .getIconResource(this));
        }
    }

    /**
     * Each handler passes the looked-up promotion, which may be null, and finishes after the
     * manager call.
     */
    @SuppressWarnings("UnusedParameters")
    public void onNeverAskMeAgainClick(View sender) {
        PromotionCampaignsManager.INSTANCE.setNeverAskAgain(this, this.promotion);
        this.finish();
    }

    @SuppressWarnings("UnusedParameters")
    public void onRemindMeLaterClick(View sender) {
        PromotionCampaignsManager.INSTANCE.setRemindLater(this, this.promotion);
        this.finish();
    }

    @SuppressWarnings("UnusedParameters")
    public void onTryNowClick(View sender) {
        PromotionCampaignsManager.INSTANCE.tryNow(this, this.promotion);
        this.finish();
    }
}
