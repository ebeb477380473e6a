/*
 * Runnable that resumes the view's implementation; an IllegalStateException is passed to xo with
 * the view's context and the tag "BaseAdView.resume" instead of being thrown.
 */
package ads.core;

import com.google.android.gms.internal.ads.xo;

public final class ResumeTask implements Runnable{
    public final BaseAdView adView;

    public ResumeTask(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        BaseAdView view = this.adView;
        try {
            view.impl.resume();
        } catch (IllegalStateException e) {
            xo.c(view.getContext()).a(e, "BaseAdView.resume");
        }

    }
}
