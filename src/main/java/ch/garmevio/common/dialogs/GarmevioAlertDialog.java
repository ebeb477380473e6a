/*
 * A modal dialog with an optional title, message, custom content view and a row of buttons. The
 * layout in garmevio_alert_dialog is configured through Builder: it records settings and buttons,
 * and create passes them to the private constructor. create then adds the buttons in the order
 * they were added to the builder. The button slots are the children of the button container in
 * that layout, so their count caps how many buttons can be added. A click on any button calls that
 * button's listener, with its slot index as the which argument, and then dismisses the dialog.
 */
package ch.garmevio.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.R;

import java.util.LinkedList;

/**
 * A class for modal dialogs. Supports up to 5 buttons. Supports an external
 * view for the content.
 */
public class GarmevioAlertDialog extends Dialog implements DialogInterface {

	private static final String EXCEPTION_MSG_TOO_MANY_BUTTONS = "GarmevioAlertDialog: only 5 buttons allowed";
	
	/**
	 * Pairs one button slot from the layout with the listener given for it.
	 */
	private class ButtonHolder {
		private ViewGroup mContainer;
		private Button mButton;
		private OnClickListener mOnClickListener;
	}
	
	public static class Builder {
		private Context mContext;
		private View mContentView;
		private boolean mCancelable=true;
		private boolean mCanceledOnTouchOutside=true;
		private CharSequence mTitle;
		private boolean mCenteredTitle;
		private CharSequence mMessage;
		/**
		 * These three lists are filled together by addButton, so one index across them describes
		 * one button.
		 */
		private LinkedList<CharSequence> mButtonTexts = new LinkedList<CharSequence>();
		private LinkedList<OnClickListener> mButtonListeners = new LinkedList<OnClickListener>();
		private LinkedList<Boolean> mButtonEnableds=new LinkedList<Boolean>();
		private OnCancelListener mOnCancelListener;

		public Builder(Context ctx) {
			mContext=ctx;
		}

		public Builder setTitle(CharSequence title, boolean centered) {
			mTitle = title;
			mCenteredTitle=centered;
			return this;
		}
		
		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder addButton(CharSequence text,
				OnClickListener listener) {
			return addButton(text, listener, true);
		}
		
		public Builder addButton(CharSequence text,
				OnClickListener listener, boolean enabled) {
			mButtonTexts.add(text);
			mButtonListeners.add(listener);
			mButtonEnableds.add(enabled);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}
		
		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			mCanceledOnTouchOutside=canceledOnTouchOutside;
			return this;
		}
		
		public Builder setOnCancelListener(OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		public Builder setView(View view) {
			mContentView = view;
			return this;
		}
		
		/**
		 * Each call builds a new dialog from the builder's current values, so one builder can
		 * create several dialogs.
		 */
		public GarmevioAlertDialog create() {
			GarmevioAlertDialog alert = new GarmevioAlertDialog(mContext, mTitle, mCenteredTitle, mContentView, mCancelable, mCanceledOnTouchOutside);
			alert.setMessage(mMessage);
			alert.setOnCancelListener(mOnCancelListener);
			for (int i=0; i<mButtonTexts.size(); ++i) {
				alert.addButton(mButtonTexts.get(i), mButtonListeners.get(i), mButtonEnableds.get(i));
			}
			return alert;
		}

		public Builder setTitle(int title, boolean centered) {
			return setTitle(mContext.getString(title), centered);
		}
		
		public Builder setMessage(int message) {
			return setMessage(mContext.getString(message));
		}

		public Builder addButton(int text,
				OnClickListener listener) {
			return addButton(mContext.getString(text), listener);
		}
		
		public Builder addButton(int text,
				OnClickListener listener, boolean enabled) {
			return addButton(mContext.getString(text), listener, enabled);
		}
	}

	private LinearLayout mForButtons, mForContentView;
	private TextView mMessage;
	private ButtonHolder[] mHolders;
	private int mMaxButtonCount;
	private int mVisibleButtonCount;

	private GarmevioAlertDialog(Context context, CharSequence title, boolean centeredTitle, View contentView, boolean cancelable, boolean canceledOnTouchOutside) {
		super(context, R.style.Theme_Garmevio_Dialog);
		setContentView(R.layout.garmevio_alert_dialog);
		
		// The title view is shown only for a non-empty title; otherwise it keeps its visibility
		// from the layout.
		if (title!=null && title.length()!=0) {
			TextView txtTitle = (TextView)findViewById(R.id.mTitle);
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
			if (centeredTitle) {
				txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
		// Must run before setMessage and addButton, which use the fields it fills.
		findViews();
		if (contentView!=null) {
			mForContentView.addView(contentView);
			mForContentView.setVisibility(View.VISIBLE);
		}
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	private void findViews() {
		mMessage = (TextView) findViewById(R.id.mMessage);
		mForContentView=(LinearLayout)findViewById(R.id.mForContentView);
		mForButtons = (LinearLayout) findViewById(R.id.mForButtons);
		// The slot count comes from the layout, not from a constant.
		mMaxButtonCount = mForButtons.getChildCount();
		mHolders = new ButtonHolder[mMaxButtonCount];
		for (int i = 0; i < mMaxButtonCount; ++i) {
			mHolders[i] = new ButtonHolder();
			mHolders[i].mButton = (Button) mForButtons.getChildAt(i);
			mHolders[i].mButton.setOnClickListener(mOnButtonClickListener);
			// The tag holds the slot index, which the shared click listener reads back to find the
			// holder.
			mHolders[i].mButton.setTag(i);
		}
	}

	private void setMessage(CharSequence message) {
		mMessage.setText(message);
		// A null message hides the message view entirely.
		mMessage.setVisibility(message!=null ? View.VISIBLE : View.GONE);
	}

	private void addButton(CharSequence text, OnClickListener listener, boolean enabled) {
		// Throws once every slot is in use, e.g. when adding a sixth button to a layout with five
		// slots.
		if (mVisibleButtonCount >= mMaxButtonCount) {
			throw new RuntimeException(EXCEPTION_MSG_TOO_MANY_BUTTONS);
		}
		// Slots fill in order, so the first button added goes into slot 0.
		++mVisibleButtonCount;
		int i=mVisibleButtonCount-1;
		mHolders[i].mButton.setVisibility(View.VISIBLE);
		mHolders[i].mButton.setText(text);
		if (!enabled) {
			mHolders[i].mButton.setEnabled(false);
			mHolders[i].mButton.setTextColor(0x40ffffff);
		}
		mHolders[i].mOnClickListener = listener;
	}

	private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int i = (Integer) view.getTag();
			if (mHolders[i].mOnClickListener != null) {
				mHolders[i].mOnClickListener.onClick(GarmevioAlertDialog.this,
						i);
			}
			// The dialog is dismissed after every click, even when the button has no listener.
			dismiss();
		}
	};
}
