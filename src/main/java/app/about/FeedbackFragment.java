/*
 * Builds a feedback tab with buttons to share the app, report a problem and buy the pro upgrade,
 * plus a list of pro features. onCreateView binds the views, sets text sizes, attaches listeners
 * and fills the feature list in that order, since each later step uses the bound fields. Buying
 * opens the billing activity when in-app billing is supported and a store link otherwise, and the
 * button label follows the same check. onResume shows the pro header to pro users and the buy
 * controls to everyone else, and hides all of them when the store configuration turns buying off.
 */
package app.about;

import app.promo.StoreLinks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.ledflashlight.core.AboutShare;

import java.util.List;

public class FeedbackFragment extends Fragment {
    private ViewGroup featureContainer;
    private Button buyButton;
    private Button likeButton;
    private Button problemButton;
    private TextView versionHeader;
    private TextView versionProText;




    private void applyButtonTextSize() {
        // setTextSize(float) reads 20 as scaled pixels, and all three buttons get it.
        float textSize = 20;

        likeButton.setTextSize(textSize);
        buyButton.setTextSize(textSize);
        problemButton.setTextSize(textSize);
    }



    private void retrieveButtons(View v) {
        likeButton = v.findViewById(R.id.like_button);
        versionHeader = v.findViewById(R.id.version_header);
        versionProText = v.findViewById(R.id.version_pro_text);
        buyButton = v.findViewById(R.id.buy_button);
        problemButton = v.findViewById(R.id.problem_button);
        featureContainer = v.findViewById(R.id.feature_container);
    }


    private void populateFeatureList(LayoutInflater inflater) {
        // Clear container
        featureContainer.removeAllViews();
        // Adds one row per configured feature in list order; an empty list leaves the container
        // empty.
        List<String> features = GarmevioApp.getAppContext().getProFeaturesAll();
        // Aggiungi ogni voce dinamicamente
        for (String feature : features) {
            // Inflating with the container as parent but attachToRoot false gives the row the
            // container's layout params, and addView below attaches it exactly once.
            View xfxItem = inflater.inflate(R.layout.feature_item, featureContainer, false);
            TextView text = (TextView) xfxItem.findViewById(R.id.feature_text);
            text.setText(feature);
            featureContainer.addView(xfxItem);
        }
    }

    private void setupListeners() {
        // Method references send each click to a handler below, which starts an action and then
        // logs an analytics event.
        likeButton.setOnClickListener(this::shareApp);
        problemButton.setOnClickListener(this::reportProblem);
        buyButton.setOnClickListener(this::buyPro);
    }

    private void shareApp(View v) {
        Intent intent = new Intent(getActivity(), AboutShare.class);
        startActivity(intent);
        AnalyticsManager.sendEvent("FeedbackButtonClick", "LikeThisApp");
    }

    private void reportProblem(View v) {
        GarmevioApp.getAppContext().problemStandard(getActivity());
        AnalyticsManager.sendEvent("FeedbackButtonClick", "Problem");
    }

    private void buyPro(View v) {
        // The same check picks the button label in onCreateView, so the label matches the action
        // taken here.
        if (GarmevioApp.getAppContext().isIabSupported()) {
            Intent intent = new Intent(getActivity(), GarmevioApp.getAppContext().getBillingActivity());
            startActivity(intent);
        }else {
            openBuyPage();
        }
        AnalyticsManager.sendEvent("FeedbackButtonClick", "BuyPro");
    }



    @Override
    public void onResume() {
        // Recomputed on every resume, so coming back from a purchase screen updates the controls
        // without rebuilding the view.
        super.onResume();
        boolean isPro = GarmevioApp.isPro();
        versionHeader.setVisibility(isPro ? View.VISIBLE : View.GONE);
        buyButton.setVisibility(isPro ? View.GONE : View.VISIBLE);
        versionProText.setVisibility(isPro ? View.GONE : View.VISIBLE);
        featureContainer.setVisibility(isPro ? View.GONE : View.VISIBLE);

        /// Nasconde tutte le info pro se l'app non le mostra
        GarmevioApp app = GarmevioApp.getAppContext();
        if (app != null) {
            // This runs after the pro check and overrides it, so the controls stay hidden whatever
            // the pro state.
            if (app.getAppStore().hideBuyPro())
            {
                versionHeader.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                versionProText.setVisibility(View.GONE);
                featureContainer.setVisibility(View.GONE);
            }
        }
    }


    protected void openBuyPage() {
        // The second argument selects the link variant passed to StoreLinks.
        String link = StoreLinks.getStoreLink(GarmevioApp.getAppContext().getThisApp(), 2);
        StoreLinks.openLink(getActivity(), link);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feedback_tab, container, false);

        retrieveButtons(view);
        applyButtonTextSize();
        setupListeners();
        populateFeatureList(inflater);

        buyButton.setText((GarmevioApp.getAppContext().isIabSupported()
                ? R.string.upgrade_in_app
                : R.string.buy_pro));

        return view;
    }

}
