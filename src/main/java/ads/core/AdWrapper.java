/*
 * Holds an AdRequestImpl made from a builder's request data, with null as the second argument.
 * Outside the package and subclasses, instances are created through Builder.build().
 */
package ads.core;

import adclient.AdRequestImpl;

public class  AdWrapper {

    protected final AdRequestImpl adImpl;

    protected AdWrapper(AdRequestBuilder builder) {
        this.adImpl = new AdRequestImpl(builder.requestData,null);
    }

    public final AdRequestImpl getAdImpl() {
        return this.adImpl;
    }

    public static class Builder extends AdRequestBuilder {
        @Override
        public Builder self() {
            return this;
        }

        public AdWrapper build() {
            return new AdWrapper(this);
        }
    }
}
