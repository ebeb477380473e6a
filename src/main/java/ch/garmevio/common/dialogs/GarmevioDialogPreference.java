/*
 * Base class for dialog preferences that shows a GarmevioAlertDialog with Cancel and OK buttons in
 * place of the framework dialog. Subclasses supply the content view through onCreateDialogView.
 * Every way of closing the dialog ends in onDialogClosed: OK reports true, while Cancel, a back
 * press or an outside touch report false.
 */
package ch.garmevio.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import ch.garmevio.common.R;

public abstract class GarmevioDialogPreference extends DialogPreference implements
		DialogInterface.OnClickListener {

	/**
	 * These values match the slot indexes given by the order of the addButton calls: Cancel is
	 * added first (0), OK second (1).
	 */
	private static final int BUTTON_CANCEL = 0;
	private static final int BUTTON_OK = 1;
	
	private Dialog myDialog;
	
	public GarmevioDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GarmevioDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void showDialog(Bundle state) {
		Context context=getContext();
		// Replaces the framework dialog with a GarmevioAlertDialog that reports button presses
		// through this class's onClick.
		GarmevioAlertDialog.Builder builder=new GarmevioAlertDialog.Builder(context).setTitle(getDialogTitle(), false).addButton(R.string.cancel, this)
				.addButton(R.string.ok, this);
		View contentView=onCreateDialogView();
		if (contentView!=null) {
			builder.setView(contentView);
		}
		
		Dialog dialog = builder.create();
		myDialog=dialog;
		
		if (state!=null) {
			// A state passed in is restored into the dialog before it is shown.
			dialog.onRestoreInstanceState(state);
		}
		
		dialog.setCancelable(true);
		dialog.setOnCancelListener(mOnCancelListener);
		
		dialog.show();
	}
	
	private DialogInterface.OnCancelListener mOnCancelListener= new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			onDialogClosed(false);
		}
	};
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any index other than the OK slot is treated as a cancel.
		if (which==BUTTON_OK) {
			onDialogClosed(true);
		} else {
			onDialogClosed(false);
		}
	}

}
