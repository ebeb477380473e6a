package app.about;

import ui.ViewHelper;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import analytics.Analytics;

import app.AppHolder;

import links.MarketLinks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.feedback.ShareActivity;

import java.util.List;

public class FeedbackFragment extends Fragment {
    private ViewGroup featureContainer;
    private Button buyButton;
    private Button likeButton;
    private Button problemButton;
    private TextView versionHeader;
    private TextView versionProText;




    private void applyButtonTextSize() {
        float textSize = 20;

        ViewHelper.setDimension(likeButton, textSize);
        ViewHelper.setDimension(buyButton, textSize);
        ViewHelper.setDimension(problemButton, textSize);
    }



    private void retrieveButtons(View v) {
        likeButton = v.findViewById(IdRes.like_button);
        versionHeader = v.findViewById(IdRes.version_header);
        versionProText = v.findViewById(IdRes.version_pro_text);
        buyButton = v.findViewById(IdRes.buy_button);
        problemButton = v.findViewById(IdRes.problem_button);
        featureContainer = v.findViewById(IdRes.feature_container);
    }


    /**
     * Clears the container first, so calling this again does not duplicate entries.
     */
    private void populateFeatureList(LayoutInflater inflater) {
        // Clear container
        featureContainer.removeAllViews();
        List<String> features = AppHolder.getInstance().getProFeatures();
        // Aggiungi ogni voce dinamicamente
        for (String feature : features) {
            View xfxItem = inflater.inflate(LayoutRes.feature_item, featureContainer, false);
            TextView text = (TextView) xfxItem.findViewById(IdRes.feature_text);
            text.setText(feature);
            featureContainer.addView(xfxItem);
        }
    }

    private void setupListeners() {
        likeButton.setOnClickListener(this::shareApp);
        problemButton.setOnClickListener(this::reportProblem);
        buyButton.setOnClickListener(this::buyPro);
    }

    private void shareApp(View v) {
        Intent intent = new Intent(m(), ShareActivity.class);
        startActivity(intent);
        Analytics.logEvent(u(), "FeedbackButtonClick", "LikeThisApp");
    }

    private void reportProblem(View v) {
        AppHolder.getInstance().reportProblem(m());
        Analytics.logEvent(u(), "FeedbackButtonClick", "Problem");
    }

    /**
     * An in-app upgrade screen takes priority over the store page. The click is logged either way.
     */
    private void buyPro(View v) {
        if (AppHolder.getInstance().hasUpgradeActivity()) {
            Intent intent = new Intent(m(), AppHolder.getInstance().getUpgradeActivityClass());
            startActivity(intent);
        }else {
            openBuyPage();
        }
        Analytics.logEvent(u(), "FeedbackButtonClick", "BuyPro");
    }



    /**
     * Visibility is recomputed every time this runs, so a pro purchase made elsewhere shows up on
     * return.
     */
    @Override
    public void L0() {
        super.L0();
        // Pro users see the version header and no buy items. Free users see the opposite.
        boolean isPro = AppHolder.getInstance().isPro();
        versionHeader.setVisibility(isPro ? View.VISIBLE : View.GONE);
        buyButton.setVisibility(isPro ? View.GONE : View.VISIBLE);
        versionProText.setVisibility(isPro ? View.GONE : View.VISIBLE);
        featureContainer.setVisibility(isPro ? View.GONE : View.VISIBLE);

        /// Nasconde tutte le info pro se l'app non le mostra
        AppHolder app = AppHolder.getInstance();
        // When the app does not show pro info, this overrides the pro-based visibility above and
        // hides all four views.
        if (app != null) {
            if (!app.showProInfo())
            {
                versionHeader.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                versionProText.setVisibility(View.GONE);
                featureContainer.setVisibility(View.GONE);
            }
        }
    }


    protected void openBuyPage() {
        // The second argument selects the link variant passed to MarketLinks.
        String link = MarketLinks.getLink(AppHolder.getInstance().getAppId(), 2);
        MarketLinks.open(m(), link);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes.feedback_tab, container, false);

        retrieveButtons(view);
        applyButtonTextSize();
        setupListeners();
        populateFeatureList(inflater);

        // The label matches the path buyPro will take.
        buyButton.setText((AppHolder.getInstance().hasUpgradeActivity()
                ? StringRes.upgrade_in_app
                : StringRes.buy_pro));

        return view;
    }

}
