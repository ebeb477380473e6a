package ch.garmevio.ledflashlight.core;

import ch.garmevio.common.aboutbox.AboutBoxShare;

/**
 * All behaviour comes from AboutBoxShare.
 */
public class AboutShare extends AboutBoxShare {
	// Empty, all done in base class

}
