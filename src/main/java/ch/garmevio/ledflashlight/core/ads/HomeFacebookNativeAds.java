/*
 * Fills the home screen's fake interstitial with a Facebook Audience Network native ad. loadAd
 * creates the NativeAd and routes its load result to the host. renderAd inflates a layout, adds
 * the AdChoices icon, and binds the ad's title, body, icon, cover media and call-to-action.
 * onClose unregisters the ad's views. renderAd relies on mNativeAd from an earlier loadAd.
 */
package ch.garmevio.ledflashlight.core.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import java.util.Collections;

class HomeFacebookNativeAds implements HomeFakeInterstitial.HomeFakeInterstitialCommon {

	private NativeAd mNativeAd;
	private NativeAdViewAttributes adViewAttributes = new NativeAdViewAttributes()
	.setBackgroundColor(Color.TRANSPARENT)
	.setTitleTextColor(Color.WHITE)
	.setButtonColor(Color.WHITE);

	/**
	 * Picks the largest template that fits. For example, 350 dp gives HEIGHT_300, and anything
	 * under 120 dp falls through to HEIGHT_100.
	 */
	private NativeAdView.Type getAdViewType(int screenHeightDp) {
		if (screenHeightDp >= 400) {
			return NativeAdView.Type.HEIGHT_400;
		} else if (screenHeightDp >= 300) {
			return NativeAdView.Type.HEIGHT_300;
		} else if (screenHeightDp >= 120) {
			return NativeAdView.Type.HEIGHT_120;
		} else {
			return NativeAdView.Type.HEIGHT_100;
		}		
	}

	private NativeAdView.Type getAdViewType(Activity activity) {
		// Takes the decor view's current height in pixels and converts it to dp before choosing a
		// type.
		int h = activity.getWindow().getDecorView().getHeight();
		return getAdViewType((int)Tools.pxToDp(h));
	}

	private NativeAdView.Type getAdViewType(Activity activity, Configuration newConfig) {	
		// Without a new configuration, only the current height is used.
		if (newConfig == null) {
			return getAdViewType(activity);
		}

		int w = activity.getWindow().getDecorView().getWidth();
		int h = activity.getWindow().getDecorView().getHeight();

		// The new orientation decides which side counts as height: the shorter side in landscape,
		// the longer side otherwise. For example, a 1080x1920 px decor in landscape uses 1080 px.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getAdViewType((int)Tools.pxToDp(Math.min(w, h)));
		} else {			
			return getAdViewType((int)Tools.pxToDp(Math.max(w, h)));
		}

	}

	@Override
	public View renderAd(HomeFakeInterstitial home, Configuration newConfig) {

		//Updating view
		LinearLayout adView = null;
		try {
			// Inflated without a parent, so the caller must attach the returned view. If any step
			// throws, the error is only logged, and the result is null or only partly bound.
			adView = (LinearLayout) home.getLayoutInflater().inflate(R.layout.facebook_native_ad_unit, null);		
			// Add the AdChoices icon
			AdChoicesView adChoicesView = new AdChoicesView(home, mNativeAd, true);		
			// Index 0 places the AdChoices icon before the layout's own children.
			adView.addView(adChoicesView, 0);

			inflateAd(mNativeAd, adView, home);

		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), "", e);
		} 
		finally {
			// Runs whether rendering succeeded or not, so the host's last-shown time is always
			// updated.
			home.setInterstitialLasttimeShown();
		}
		
		return adView;
	}

	private static void inflateAd(NativeAd nativeAd, View adView, Context context) {
		// Create native UI using the ad metadata.
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
		MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
		// Video autoplay follows the SDK's global AdSettings.
		nativeAdMedia.setAutoplay(AdSettings.isVideoAutoplay());
		nativeAdMedia.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());

		TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Download and display the ad icon.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

		// Get the display aspect ratio for the cover image.
		int bannerWidth = adCoverImage.getWidth();
		int bannerHeight = adCoverImage.getHeight();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = adView.getWidth() > 0 ? adView.getWidth() : metrics.widthPixels;
		// Keeps the cover's aspect ratio at the view width, or at the screen width before the view
		// is laid out. For example, a 1200x627 cover at 1080 px wide gives 1080 / 1200 × 627 = 564
		// px.
		int height = (int)(width / (double)(bannerWidth) * (double)(bannerHeight));
		// cap the height so that it doesn't take up more than a third of the screen
		int capHeight = metrics.heightPixels / 3;
		// A 1920 px tall screen caps the media height at 640 px.
		nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(width, Math.min(height, capHeight)));

		nativeAdMedia.setNativeAd(nativeAd);
		// The media view takes no clicks itself; only the call-to-action button is registered for
		// interaction below.
		nativeAdMedia.setClickable(false);

		// Register the CTA button to listen for clicks.
		nativeAd.registerViewForInteraction(adView, Collections.<View>singletonList(nativeAdCallToAction));
	}

	@Override
	public void loadAd(final HomeFakeInterstitial home) {
		mNativeAd = new NativeAd(home, "YOUR_FACEBOOK_PLACEMENT_ID");
		mNativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				// No-fill is reported separately, and every other error goes to onAdError.
				if (adError == AdError.NO_FILL)
					home.onNoFill();
				else
					home.onAdError();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				home.onAdLoaded();
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		mNativeAd.loadAd();
	}

	@Override
	public void onClose() {
		// Guards against onClose running before any loadAd has created the ad.
		if (mNativeAd != null)
			mNativeAd.unregisterView();
	}
}
