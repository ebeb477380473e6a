/*
 * Immutable error record holding a code, message and domain, with an optional nested cause. It
 * converts to an AdErrorData for a response, which keeps only one level of cause. It also converts
 * to JSON, which nests every cause recursively, and toString prints that JSON indented by two
 * spaces or a fixed message if building the JSON fails.
 */
package ads.core;

import org.json.JSONException;
import org.json.JSONObject;

import adclient.AdErrorData;

public class AdErrorInfo {
    private final int code;
    private final AdErrorInfo cause;
    private final String message;
    private final String domain;

    public AdErrorInfo(int code, String message, String domain) {
        this(code, message, domain, null);
    }

    public AdErrorInfo(int code, String message, String domain, AdErrorInfo cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    /**
     * Only the direct cause is copied, and its own cause is dropped: a chain A, B, C yields A with
     * cause B and no further link.
     */
    public final AdErrorData toResponseError() {
        AdErrorData causeData;
        AdErrorInfo adError = this.cause;
        if (adError == null) {
            causeData = null;
        } else {
            causeData = new AdErrorData(adError.code, adError.message, adError.domain, null, null);
        }
        return new AdErrorData(this.code, this.message, this.domain, causeData, null);
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDomain() {
        return this.domain;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("Code", this.code);
        jSONObject.put("Message", this.message);
        jSONObject.put("Domain", this.domain);
        if (this.cause == null) {
            // A missing cause is written as the string "null", not as a JSON null value.
            jSONObject.put("Cause", "null");
        } else {
            jSONObject.put("Cause", this.cause.toJson());
        }
        return jSONObject;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString(2);
        } catch (JSONException unused) {
            return "Error forming toString output.";
        }
    }
}
