/*
 * Provides the same banner adaptation for the Google Play services mediation API, without
 * interstitial support. A request proceeds only when ads are enabled and the context is an
 * Activity. In that case it passes the app key to ca.a, reuses or creates the cached view,
 * attaches a listener wrapping this adapter, the mediation listener and the view, and starts the
 * request. In every other case it reports onAdFailedToLoad(1). onDestroy releases the cached view,
 * while pause and resume do nothing.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.common.core.base.AppCore;

import com.amazon.device.ads.E;
import com.amazon.device.ads.ca;
import com.amazon.device.ads.ja;
import com.amazon.device.ads.ma;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AmazonCustomEventGPS implements CustomEventBanner
{
    /**
     * Created on the first accepted request and kept until onDestroy sets it back to null.
     */
    private E adView;

    /**
     * The new view fills the parent's width, takes its content's height and sits bottom-centre in
     * a FrameLayout.
     */
    private E getAdView(Activity activity){
        if(adView == null){
            adView = new E(activity, ja.b);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            adView.setLayoutParams(layoutParams);
        }
        return adView;
    }

    @Override
    public void onDestroy()
    {
        if (adView != null) {
            adView.d();
            adView = null;
        }
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventBannerListener, String appKey, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle extras) {
        // The Amazon ad view needs an Activity
        if (AppCore.getInstance().getSettings().isAdsEnabled() && context instanceof Activity) {
            // Runs before the view is built, matching the order used in the older adapter.
            ca.a(appKey);

            final E view = getAdView((Activity)context);

            // Replacing the listener on each request routes callbacks to the current mediation
            // listener.
            view.setListener(new AmazonGpsBannerListener(this, customEventBannerListener, view));
            view.a(new ma());
        } else {
            // Disabled ads and a non-Activity context both end here, with the same error code and
            // no view created.
            customEventBannerListener.onAdFailedToLoad(1);
        }
    }

    @Override
    public void onPause(){}

    @Override
    public void onResume(){}
}
