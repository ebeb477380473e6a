package ch.garmevio.common.iab.playstore.helper;

/**
 * Stand-in for the in-app billing v3 helper's result (see IabHelper): a response code, 0 for
 * success, and a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Unlike the billing helper's own text, this one has no "IabResult: " prefix.
		return message + " (response " + response + ")";
	}
}
