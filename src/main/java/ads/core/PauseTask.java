/*
 * Runnable that pauses the view's implementation; an IllegalStateException is passed to xo with
 * the view's context and the tag "BaseAdView.pause" instead of being thrown.
 */
package ads.core;

import com.google.android.gms.internal.ads.xo;

public final class PauseTask implements Runnable {
    public final BaseAdView adView;

    public PauseTask(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        BaseAdView view = this.adView;
        try {
            view.impl.pause();
        } catch (IllegalStateException e) {
            xo.c(view.getContext()).a(e, "BaseAdView.pause");
        }

    }
}
