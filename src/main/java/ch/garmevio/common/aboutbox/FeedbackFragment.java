/*
 * Shows the feedback tab with three buttons and a list of pro features. The like button opens
 * ShareActivity. The problem button hands off to the app context. The pro button opens the billing
 * activity when in-app billing is supported, and otherwise falls back to getPro; each button logs
 * an event after acting. Each pro feature string is inflated into its own row. On every resume,
 * the ads flag decides whether the pro offer or the thank-you block is shown.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.FlurryManager;

import java.util.List;

public class FeedbackFragment extends Fragment
{
	private ViewGroup mProThanksLayout;
	private ViewGroup mForProFeatures;
	private Button mLikeButton;
	private Button mGetPro;
	private Button mProblemButton;

	public FeedbackFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.feedback_fragment, container, false);

		// Must precede setClickListeners and generateTextViews, which both use the fields assigned
		// here.
		findViews(v);

		setClickListeners();

		generateTextViews(inflater);

		return v;
	}

	private void setClickListeners()
	{
		mLikeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				startActivity(intent);
				FlurryManager.event("LikeThisApp");
			}
		});

		mProblemButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GarmevioApp.getAppContext().problemStandard(getActivity());
				FlurryManager.event("Problem");
			}
		});

		mGetPro.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (GarmevioApp.getAppContext().isIabSupported())
					startActivity(new Intent(getActivity(), GarmevioApp.getAppContext().getBillingActivity()));
				else
					getPro();

				FlurryManager.event("BuyProFromFeedBack");
			}
		});
	}

	// Opens the store link of the pro version
	protected void getPro()
	{
		// getPro is protected, so a subclass can replace this fallback, which is used only when
		// in-app billing is unsupported.
		String url = AppLinks.getAppLink(AppLinks.getThisApp(), 2);
		AppLinks.openAppLink(getActivity(), url);
	}

	private void generateTextViews(LayoutInflater inflater)
	{
		List<String> features = GarmevioApp.getAppContext().getProFeaturesAll();
		for (String feature : features)
		{
			// With a null parent, the template root's layout params are not applied at inflation;
			// the rows are appended in the order of the feature list.
			View featureView = inflater.inflate(R.layout.about_box_feedback_feature_template, null);
			((TextView) featureView.findViewById(R.id.mFeatureText)).setText(feature);
			mForProFeatures.addView(featureView);
		}
	}

	private void findViews(View v)
	{
		mProThanksLayout = (ViewGroup) v.findViewById(R.id.mProThanksLayout);
		mForProFeatures = (ViewGroup) v.findViewById(R.id.mForProFeatures);
		mLikeButton = (Button) v.findViewById(R.id.mLikeButton);
		mGetPro = (Button) v.findViewById(R.id.mGetPro);
		mProblemButton = (Button) v.findViewById(R.id.mProblemButton);
	}

	public void onResume()
	{
		super.onResume();
		// Pro info
		boolean ads_enabled = GarmevioApp.getAppContext().adsEnabled();

		// With ads enabled, the offer button and feature list are shown and the thanks block is
		// hidden; otherwise the reverse. Re-checking on each resume reflects a purchase made in
		// another activity.
		mGetPro.setVisibility(ads_enabled ? View.VISIBLE : View.GONE);
		mProThanksLayout.setVisibility(ads_enabled ? View.GONE : View.VISIBLE);
		mForProFeatures.setVisibility(ads_enabled ? View.VISIBLE : View.GONE);
	}
}
