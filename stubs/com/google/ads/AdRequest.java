package com.google.ads;

/**
 * Stand-in for the legacy Google AdMob SDK's ad request (not served by any registry).
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NETWORK_ERROR
	}

	/**
	 * The id is dropped; the SDK's request records its test devices.
	 */
	public void addTestDevice(String deviceId) {
	}
}
