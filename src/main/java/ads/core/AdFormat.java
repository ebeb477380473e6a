/*
 * Ad formats, each tied to a fixed integer value.
 */
package ads.core;

public enum AdFormat {
    BANNER(0),
    INTERSTITIAL(1),
    REWARDED(2),
    REWARDED_INTERSTITIAL(3),
    NATIVE(4),
    APP_OPEN_AD(6);

    private final int value;

    private AdFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear search over all constants; a value matching none, such as 5, returns null rather than
     * throwing, so callers must check.
     */
    public static AdFormat fromValue(int i) {
        for (AdFormat format : values()) {
            if (format.getValue() == i) {
                return format;
            }
        }
        return null;
    }
}
