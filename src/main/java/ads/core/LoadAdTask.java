/*
 * Runnable that hands the request's AdRequestImpl to the view's implementation for loading. An
 * IllegalStateException is passed to xo with the view's context and the tag "BaseAdView.loadAd"
 * instead of being thrown, while other exceptions propagate to the caller.
 */
package ads.core;

import com.google.android.gms.internal.ads.xo;

public final class LoadAdTask implements Runnable{

    public final BaseAdView adView;
    public final AdWrapper request;

    public LoadAdTask(BaseAdView adView, AdWrapper request) {
        this.adView = adView;
        this.request = request;
    }

    @Override
    public final void run() {
        BaseAdView view = this.adView;
        AdWrapper adRequest = this.request;
        try {
            view.impl.loadAd(adRequest.adImpl);
        } catch (IllegalStateException e) {
            xo.c(view.getContext()).a(e, "BaseAdView.loadAd");
        }

    }
}
