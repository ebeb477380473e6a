/*
 * Immutable token result holding a token string, an expiration timestamp and a response code. It
 * is built only through the nested Builder, which requires the timestamp and leaves token and
 * response code optional; either is null if never set. equals and hashCode cover all three fields.
 */
package model.auth;

final class TokenResultImpl extends TokenResult {
    private final String token;
    private final long tokenExpirationTimestamp;
    private final TokenResult.ResponseCode responseCode;

    @Override
    public TokenResult.ResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TokenResult) {
            TokenResult that = (TokenResult) o;
            // A null token matches only a null token, and timestamps must be exactly equal.
            if ((token == null ? that.getToken() == null : token.equals(that.getToken()))
                    && tokenExpirationTimestamp == that.getTokenExpirationTimestamp()) {
                if (responseCode == null ? that.getResponseCode() == null : responseCode.equals(that.getResponseCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = ((token == null ? 0 : token.hashCode()) ^ 0xf4243) * 1000003;
        long timestamp = tokenExpirationTimestamp;
        // The long is folded to an int by XORing its high and low 32 bits. For example, 1L<<32
        // folds to 0x100000001, which casts to 1.
        return (hash ^ (int) (timestamp ^ timestamp >>> 32)) * 1000003
                ^ (responseCode != null ? responseCode.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + ", tokenExpirationTimestamp=" + tokenExpirationTimestamp
                + ", responseCode=" + responseCode + "}";
    }

    private TokenResultImpl(String token, long tokenExpirationTimestamp, TokenResult.ResponseCode responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    static final class Builder extends TokenResult.Builder {
        private String token;
        private long tokenExpirationTimestamp;
        private TokenResult.ResponseCode responseCode;
        // Bit 1 is set once the expiration timestamp has been given
        private byte setFlags;

        @Override
        public TokenResult build() {
            // Throws unless setTokenExpirationTimestamp was called. An explicit timestamp of 0
            // still passes, because only the flag is checked, not the value.
            if (setFlags != 1) {
                throw new IllegalStateException("Missing required properties:" + " tokenExpirationTimestamp");
            }
            return new TokenResultImpl(token, tokenExpirationTimestamp, responseCode);
        }

        @Override
        public TokenResult.Builder setResponseCode(TokenResult.ResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        @Override
        public TokenResult.Builder setToken(String token) {
            this.token = token;
            return this;
        }

        @Override
        public TokenResult.Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;
            // OR keeps the bit set when the setter is called again.
            setFlags |= 1;
            return this;
        }
    }
}
