/*
 * Main screen activity that takes all its behaviour from HomeActivity and returns null as its
 * AdsConfig.
 */
package ch.garmevio.ledflashlight.core;

import ads.AdsConfig;

import app.screenlight.HomeActivity;

public class Home extends HomeActivity {

	@Override
	public AdsConfig getAppComponent() {
		return null;
	}
}
