/*
 * Runnable that destroys the view's implementation; an IllegalStateException is passed to xo with
 * the view's context and the tag "BaseAdView.destroy" instead of being thrown.
 */
package ads.core;

import com.google.android.gms.internal.ads.xo;

public final class DestroyTask  implements Runnable {

    public final BaseAdView adView;

    public DestroyTask(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        BaseAdView view = this.adView;
        try {
            view.impl.destroy();
        } catch (IllegalStateException e) {
            xo.c(view.getContext()).a(e, "BaseAdView.destroy");
        }

    }
}
