/*
 * Concrete ad view that passes 0 to the base constructor, rejects a null context, and reads
 * response info from its implementation.
 */
package ads.core;

import android.content.Context;

import common.Preconditions;

public final class PublisherAdView extends BaseAdView
{
    public PublisherAdView(Context context) {
        super(context, 0);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }


    public final ResponseInfo getResponseInfo() {
        return this.impl.getResponseInfo();
    }

}
