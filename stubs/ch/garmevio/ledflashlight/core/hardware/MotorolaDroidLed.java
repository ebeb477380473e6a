package ch.garmevio.ledflashlight.core.hardware;

/**
 * Stand-in for the Motorola Droid's torch, which was switched through a hardware service that
 * later Android versions no longer have: it keeps the state it is given.
 */
public class MotorolaDroidLed {

	private static final MotorolaDroidLed INSTANCE = new MotorolaDroidLed();

	private boolean enabled;

	public static MotorolaDroidLed getInstance() {
		return INSTANCE;
	}

	public void enable(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
