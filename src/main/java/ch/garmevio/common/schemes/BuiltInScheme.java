/*
 * Base for fixed schemes: they report not custom and parcel only their class name, so reading
 * restores nothing.
 */
package ch.garmevio.common.schemes;

import android.os.Parcel;

public abstract class BuiltInScheme extends ColorScheme {

	@Override
	public boolean isCustom() {
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	protected void readFromParcel(Parcel in) {
	}

}
