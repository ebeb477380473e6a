/*
 * Mutable holder for values used to set up ad requests: a request URL, a track URL, the pk value,
 * and two raid values. The constructor sets those five, and needReset is left false until
 * setNeedReset is called. Each field has a matching setter, so any of them can be replaced after
 * construction. No value is checked, so null or empty strings are kept as given.
 */
package ch.garmevio.battery.pro.ycm.android.ads.base;

public class AdInitData {
    /**
     * Not a constructor parameter, so every new instance starts with false.
     */
    private boolean needReset = false;
    private String requestUrl;
    private String trackUrl;
    private String pk;
    private String mRraidV;
    private String mRraidUrl;

    /**
     * Constructor parameters raidV and raidUrl are stored in fields whose names carry an extra m
     * prefix. The getters and setters use the field names, as in getmRraidV.
     */
    public AdInitData(String requestUrl, String trackUrl, String pk, String raidV, String raidUrl) {
        this.requestUrl = requestUrl;
        this.trackUrl = trackUrl;
        this.pk = pk;
        this.mRraidV = raidV;
        this.mRraidUrl = raidUrl;
    }

    public boolean isNeedReset() {
        return needReset;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getmRraidV() {
        return mRraidV;
    }

    public void setmRraidV(String mRraidV) {
        this.mRraidV = mRraidV;
    }

    public String getmRraidUrl() {
        return mRraidUrl;
    }

    public void setmRraidUrl(String mRraidUrl) {
        this.mRraidUrl = mRraidUrl;
    }
}
