/*
 * Adapts ad objects from the com.amazon.device.ads package to the older AdMob mediation
 * custom-event interfaces, for both banners and interstitials. Each request first checks the app's
 * ads-enabled setting and, when ads are off, only calls the mediation listener's a(). Otherwise it
 * passes the app key to ca.a, reuses or lazily creates one cached object, attaches a listener that
 * wraps this adapter and the mediation listener, and starts the request. showInterstitial depends
 * on requestInterstitialAd having run first, because it uses the cached interstitial field.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.common.core.base.AppCore;

import com.amazon.device.ads.E;
import com.amazon.device.ads.Mb;
import com.amazon.device.ads.ca;
import com.amazon.device.ads.ja;
import com.amazon.device.ads.ma;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AmazonCustomEventBanner implements CustomEventBanner, CustomEventInterstitial
{
    /**
     * Stays null until the first interstitial request creates it, and is then reused by later
     * requests and by showInterstitial.
     */
    private Mb interstitialAd;
    /**
     * Shared by every banner request; destroy clears it so the next request builds a new one.
     */
    private E adView;

    @Override
    public void destroy()
    {
        if (adView != null) {
            adView.d();
            adView = null;
        }
    }

    /**
     * On first use builds the view with a full-width, content-height layout anchored bottom-centre
     * in a FrameLayout parent; later calls return the same instance.
     */
    private E getAdView(Activity activity) {
        if (adView == null) {
            adView = new E(activity, ja.b);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            adView.setLayoutParams(layoutParams);
        }
        return adView;
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener customEventBannerListener, final Activity activity, String s, String appKey, AdSize adSize, MediationAdRequest mediationAdRequest, Object o) {
        // Ads are only requested when the app allows them
        if (AppCore.getInstance().getSettings().isAdsEnabled()) {
            // The app key from mediation goes to ca.a before the view is fetched or any request is
            // started.
            ca.a(appKey);

            final E view = getAdView(activity);

            // A new listener is set on every request, so callbacks reach the mediation listener of
            // the latest request only.
            view.setListener(new AmazonBannerListener(this, customEventBannerListener, view));
            view.a(new ma());
        } else {
            // No ad object is created or touched when ads are disabled.
            customEventBannerListener.a();
        }
    }

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener, final Activity activity, String s, String appKey, MediationAdRequest mediationAdRequest, Object o) {
        if (AppCore.getInstance().getSettings().isAdsEnabled()) {
            ca.a(appKey);

            Mb ad = getInterstitialAd(activity);
            ad.m();

            ad.a(new AmazonInterstitialListener(this, customEventInterstitialListener));
        } else {
            customEventInterstitialListener.a();
        }
    }

    private Mb getInterstitialAd(Activity activity) {
        if (interstitialAd == null) {
            interstitialAd = new Mb(activity);
        }
        return interstitialAd;
    }

    @Override
    public void showInterstitial() {
        // Requires an earlier requestInterstitialAd call so that interstitialAd is set.
        interstitialAd.o();
    }
}
