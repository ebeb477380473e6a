/*
 * Builds the Feedback tab: it wires three buttons, adds one row per pro feature, and in onResume
 * shows either a thank-you text or the pro offer, depending on whether the pro version is
 * installed. The same AppConfig flag, isProFeaturesScreenEnabled, picks both the label of the pro
 * button and what a tap on it does. Every other method reads the fields that bindViews fills, so
 * bindViews runs first in onCreateView.
 */
package ch.garmevio.common.aboutbox;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.s;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.AppResources;
import ch.garmevio.common.analytics.Analytics;
import ch.garmevio.common.app.AppConfig;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.links.IntentUtils;

public class AboutBox_FeedbackFragment extends Fragment {

	private TextView proThanksText;
	private Button getProButton;
	private ViewGroup proFeaturesContainer;
	private Button likeButton;
	private Button problemButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(AppResources.layout.aboutbox_feedback_fragment, container, false);

		bindViews(result);
		applyTextSizes();
		setupClickListeners();
		addFeatureViews(inflater);

		// The label chosen here matches the branch the click listener takes on the same flag.
		if (AppConfig.getInstance().isProFeaturesScreenEnabled()) {
			getProButton.setText(AppResources.string.get_pro_features);
		}
		else {
			getProButton.setText(AppResources.string.get_pro_button);
		}

		return result;
	}

	private void setupClickListeners() {
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ShareActivity.class);
				startActivity(i);
				Analytics.trackEvent("FeedbackButtonClick", "LikeThisApp");
			}
		});

		problemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.getInstance().reportProblem(getActivity());
				Analytics.trackEvent("FeedbackButtonClick", "Problem");
			}
		});

		getProButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is read at click time, not stored, so the action follows the current
				// configuration.
				if (AppConfig.getInstance().isProFeaturesScreenEnabled()) {
					startActivity(new Intent(getActivity(), AppConfig.getInstance().getProFeaturesActivityClass()));
				}
				else {
					shareApp();
				}

				// The event is logged for both branches, including the shareApp path.
				Analytics.trackEvent("FeedbackButtonClick", "BuyPro");
			}
		});

	}

	protected void shareApp() {
		String intro = AppConfig.getInstance().getProAppId();
		int maxApps = 2;
		String shareText = IntentUtils.buildLink(intro, maxApps);
		IntentUtils.open(getActivity(), shareText);
	}

	private void addFeatureViews(LayoutInflater inflater) {
		for (String feature : AppConfig.getInstance().getProFeatures()) {
			// Inflating with attachToRoot false and calling addView afterwards gives each row the
			// container's layout params and adds it exactly once. Rows appear in the order
			// getProFeatures returns them.
			View child = inflater.inflate(AppResources.layout.about_box_feedback_feature_template, proFeaturesContainer, false);
			TextView cfeatureText = (TextView) child.findViewById(AppResources.id.mFeatureText);
			cfeatureText.setText(feature);
			proFeaturesContainer.addView(child);
		}
	}

	private void bindViews(View parentView) {
		proThanksText = (TextView) parentView.findViewById(AppResources.id.mProThanksTextView);
		proFeaturesContainer = (ViewGroup) parentView.findViewById(AppResources.id.mForProFeatures);
		likeButton = (Button) parentView.findViewById(AppResources.id.mLikeButton);
		getProButton = (Button) parentView.findViewById(AppResources.id.mGetPro);
		problemButton = (Button) parentView.findViewById(AppResources.id.mProblemButton);
	}

	private void applyTextSizes() {
		s.a(likeButton, 20.0F);
		s.a(getProButton, 20.0F);
		s.a(problemButton, 20.0F);
	}

	@Override
	public void onResume() {
		// Visibility is recomputed on every resume, so installing the pro version while this
		// screen is paused shows up when the user returns.
		super.onResume();

		boolean proInstalled = AppConfig.getInstance().isProInstalled();
		boolean proNotInstalled = !proInstalled;

		// The thanks text and the pro offer exclude each other: exactly one of them is visible.
		proThanksText.setVisibility(proInstalled ? View.VISIBLE : View.GONE);
		getProButton.setVisibility(proNotInstalled ? View.VISIBLE : View.GONE);
		proFeaturesContainer.setVisibility(proNotInstalled ? View.VISIBLE : View.GONE);
	}

}
