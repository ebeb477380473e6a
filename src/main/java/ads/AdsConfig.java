package ads;

/**
 * The ad settings a screen hands to the ad code. Every screen returns null for it and nothing
 * reads it.
 */
public interface AdsConfig {
}
