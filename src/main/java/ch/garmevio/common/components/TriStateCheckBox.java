/*
 * Implements a three-state check box on top of CompoundButton, keeping its own State instead of
 * the boolean checked flag. toggle and setState change the state; setState then asks for a new
 * drawable state and notifies the single listener. onCreateDrawableState maps the state to the
 * custom state attributes, so a selector drawable can show each state. SavedTriState carries the
 * state through instance saving and restoring.
 */
package ch.garmevio.common.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import ch.garmevio.common.R;

/**
 * Custom CheckBox with 3 states: unchecked, indeterminate and checked.
 * Toggling turns unchecked and indeterminate into checked, and checked
 * into unchecked.
 */
public class TriStateCheckBox extends CompoundButton {
	
	public enum State {
		UNCHECKED,
		INDETERMINATE,
		CHECKED
	}
	
	public interface OnStateChangeListener {
		void onStateChanged(TriStateCheckBox triStateCheckBox, State newState);
	}
	
	/**
	 * Drawable state attributes added for the checked and indeterminate states; the unchecked
	 * state adds none.
	 */
	private static final int[] CHECKED_STATE_SET = {
		R.attr.state_checked
	};

	private static final int[] INDETERMINATE_STATE_SET = {
		R.attr.state_indeterminate
	};
	
	private State mState = State.UNCHECKED;
	/**
	 * True while the listener is being called, so a setState made from inside the listener changes
	 * the state but starts no nested notification.
	 */
	private boolean mBroadcasting;
	private OnStateChangeListener mOnStateChangeListener;
	
	
	public TriStateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
	public TriStateCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	public TriStateCheckBox(Context context) {
		this(context, null);
	}

	public TriStateCheckBox(Context context, AttributeSet attrs) {
		// Uses the library's tristateCheckboxStyle theme attribute as the default style, so a
		// theme can style every instance.
		this(context, attrs, R.attr.tristateCheckboxStyle);
	}

	private void init() {
		setFocusable(true);
		setClickable(true);
	}
	
	@Override
	public void toggle() {
		switch (mState) {
		case UNCHECKED:
			setState(State.CHECKED);				
			break;
		case INDETERMINATE:
			setState(State.CHECKED);				
			break;
		case CHECKED:
			setState(State.UNCHECKED);
			break;
		}
	}
	
	public State getState() {
		return mState;
	}
	
	public void setState(State state) {
		if (mState!=state) {
			mState=state;
			// Rebuilds the drawable state through onCreateDrawableState, which reads the new
			// mState.
			refreshDrawableState();
			if (!mBroadcasting) {
				mBroadcasting=true;
				if (mOnStateChangeListener!=null) {
					mOnStateChangeListener.onStateChanged(this, mState);
				}
				mBroadcasting=false;
			}
		}
	}
	
	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mOnStateChangeListener=listener;
	}

	/**
	 * Asks the superclass for one extra slot so the single custom attribute can be merged in
	 * without overflowing the array.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		// mState can be null if setState(null) was called, e.g. during a restore; that case adds
		// no attribute.
		if (mState==null) {
			drawableState=super.onCreateDrawableState(extraSpace);;
		} else {
			switch (mState) {
			case INDETERMINATE:
				drawableState=super.onCreateDrawableState(extraSpace + 1);
				mergeDrawableStates(drawableState, INDETERMINATE_STATE_SET);
				break;
			case CHECKED:
				drawableState=super.onCreateDrawableState(extraSpace + 1);
				mergeDrawableStates(drawableState, CHECKED_STATE_SET);
				break;
			default:
				drawableState=super.onCreateDrawableState(extraSpace);
				break;
			}
		}
		return drawableState;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		
		SavedTriState ss = new SavedTriState(superState);
		ss.state = getState();
		
		return ss;
	}
	
	/**
	 * The cast assumes the Parcelable came from onSaveInstanceState; restoring goes through
	 * setState, so the listener is notified if the state differs.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedTriState ss = (SavedTriState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setState(ss.state);
		requestLayout();
	}
	
	@Override
	public CharSequence getAccessibilityClassName() {
		return TriStateCheckBox.class.getName();
	}
	
	/**
	 * Stores the State next to the superclass's saved state; the enum is written with writeValue
	 * and read back with readValue.
	 */
	static class SavedTriState extends View.BaseSavedState {
		State state;
		
		SavedTriState(Parcelable superState) {
			super(superState);
		}
		
		private SavedTriState(Parcel in) {
			super(in);
			state=(State)in.readValue(null);
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeValue(state);
		}

		public static final Parcelable.Creator<SavedTriState> CREATOR
	    	= new Parcelable.Creator<SavedTriState>() {
	    	
	    	@Override
	    	public SavedTriState createFromParcel(Parcel in) {
	    		return new SavedTriState(in);
	    	}
	    	
	    	@Override
	    	public SavedTriState[] newArray(int size) {
	    		return new SavedTriState[size];
	    	}
	    };
	    
	    @Override
	    public String toString() {
	    	return "TriStateCheckBox.SavedTriState{"
	    			+ Integer.toHexString(System.identityHashCode(this))
	    			+ " state=" + state.toString() + "}";
	    }
	}
	
}
