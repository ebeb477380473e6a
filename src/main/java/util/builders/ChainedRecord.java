/*
 * AdWrapper built from a key and values. The Builder's withKey sets the key, while each withValue
 * call adds another value to the inherited params. Both return the builder, and build passes it to
 * the AdWrapper constructor.
 */
package util.builders;

import ads.core.AdRequestBuilder;
import ads.core.AdWrapper;

public final class ChainedRecord extends AdWrapper {
    ChainedRecord(ChainedRecord.Builder b, BuildTag child) { super(b); }
    public static final class Builder extends AdRequestBuilder {
        public Builder withKey(final String key) { params.setKey(key); return this; }
        public Builder withValue(final String value) { params.addValue(value); return this; }
        public ChainedRecord build() { return new ChainedRecord(this,null); }
        @Override public final AdRequestBuilder self() { return this; }
    }
}
