/*
 * Immutable value holding an installation response: uri, fid, refresh token, auth token and
 * response code, any of which may be null. Instances come only from the nested Builder, whose
 * setters store a value and return the builder for chaining. build copies the current fields into
 * a new object without checking for missing ones. equals and hashCode use the same five fields, so
 * equal objects hash alike.
 */
package model.auth;

final class InstallationResponseImpl extends InstallationResponse {
    private final String uri;
    private final String fid;
    private final String refreshToken;
    private final TokenResult authToken;
    private final InstallationResponse.ResponseCode responseCode;

    @Override
    public TokenResult getAuthToken() {
        return authToken;
    }

    @Override
    public String getFid() {
        return fid;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public InstallationResponse.ResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any InstallationResponse through its getters, not only this class.
        // Fields are compared one by one, and a null field equals only a null.
        if (o instanceof InstallationResponse) {
            InstallationResponse that = (InstallationResponse) o;
            if (uri == null ? that.getUri() == null : uri.equals(that.getUri())) {
                if (fid == null ? that.getFid() == null : fid.equals(that.getFid())) {
                    if (refreshToken == null ? that.getRefreshToken() == null : refreshToken.equals(that.getRefreshToken())) {
                        if (authToken == null ? that.getAuthToken() == null : authToken.equals(that.getAuthToken())) {
                            if (responseCode == null ? that.getResponseCode() == null : responseCode.equals(that.getResponseCode())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        // Each step XORs in one field's hash, or 0 for null, and multiplies by 1000003, in the
        // same order that equals checks the fields. The last field is XORed in without a final
        // multiply.
        int hash = ((uri == null ? 0 : uri.hashCode()) ^ 0xf4243) * 1000003;
        hash = (hash ^ (fid == null ? 0 : fid.hashCode())) * 1000003;
        hash = (hash ^ (refreshToken == null ? 0 : refreshToken.hashCode())) * 1000003;
        hash = (hash ^ (authToken == null ? 0 : authToken.hashCode())) * 1000003;
        return hash ^ (responseCode != null ? responseCode.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "InstallationResponse{uri=" + uri + ", fid=" + fid + ", refreshToken=" + refreshToken + ", authToken="
                + authToken + ", responseCode=" + responseCode + "}";
    }

    /**
     * Private, so build is the only way to make an instance.
     */
    private InstallationResponseImpl(String uri, String fid, String refreshToken, TokenResult authToken,
            InstallationResponse.ResponseCode responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    /**
     * Fields start as null, and build does not clear them. Building twice from an unchanged
     * builder gives two distinct but equal objects.
     */
    static final class Builder extends InstallationResponse.Builder {
        private String uri;
        private String fid;
        private String refreshToken;
        private TokenResult authToken;
        private InstallationResponse.ResponseCode responseCode;

        @Override
        public InstallationResponse build() {
            return new InstallationResponseImpl(uri, fid, refreshToken, authToken, responseCode);
        }

        @Override
        public InstallationResponse.Builder setAuthToken(TokenResult authToken) {
            this.authToken = authToken;
            return this;
        }

        @Override
        public InstallationResponse.Builder setFid(String fid) {
            this.fid = fid;
            return this;
        }

        @Override
        public InstallationResponse.Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @Override
        public InstallationResponse.Builder setResponseCode(InstallationResponse.ResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        @Override
        public InstallationResponse.Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }
    }
}
