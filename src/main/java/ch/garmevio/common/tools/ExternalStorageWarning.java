/*
 * Shows a warning dialog when the app is installed on external storage, until the user taps its
 * acknowledge button. The tap stores a flag in shared preferences named after the package, and
 * once the flag is set, checkAndWarn stays silent.
 */
package ch.garmevio.common.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import ch.garmevio.common.R;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;

public class ExternalStorageWarning {

	public static void checkAndWarn(Context ctx) {

		if (Tools.isInstalledOnExternalStorage()) {
			// Only the button tap sets the flag. If the dialog is closed any other way, the flag
			// stays unset and the warning appears again on the next check.
			if (!getUserWasWarned(ctx)) {
				new GarmevioAlertDialog.Builder(ctx)
					.setMessage(R.string.sdcard_widget_warning_text)
					.addButton(R.string.sdcard_widget_warning_button, new UnderstandButtonListener(ctx))
					.create()
					.show();
			}
		}
	}

	private static boolean getUserWasWarned(Context ctx) {
		SharedPreferences mPrefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return mPrefs.getBoolean("UserWasWarned", false);
	}

	private static void setUserWasWarned(Context ctx) {
		SharedPreferences mPrefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("UserWasWarned", true);
		ed.commit();
	}

	private static class UnderstandButtonListener implements DialogInterface.OnClickListener{

		private Context mContext;

		public UnderstandButtonListener(Context ctx) {
			// Holds the application context rather than the passed one, so the listener does not
			// keep the dialog's activity alive.
			mContext = ctx.getApplicationContext();
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			setUserWasWarned(mContext);
		}

	}
}
