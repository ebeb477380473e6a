/*
 * Image button with three states, 1 inactive and 2 and 3 active, each with its own image. Taps
 * released inside cycle 1, 2, 3, 1 while enabled. Entering state 3 shows a long toast near the
 * button and schedules a message that, three seconds later, moves it to state 2 if still in 3.
 * Leaving state 3 cancels the toast, and every setState reports isActive to the listener.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;

public class LockerButton extends AppCompatImageView {

    public interface OnStateChangedListener {
        void onStateChanged(boolean newState);
    }

    private int state = 1;
    private Toast toast;

    private final StateHandler handler = new StateHandler(this);
    private OnStateChangedListener stateListener;

    public LockerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    // Tapping cycles the state 1 -> 2 -> 3 -> 1.
    public void cycleState() {
        // A state outside 1 to 3 is left unchanged.
        if (isEnabled()) {
            if (state == 1) {
                setState(2);
            } else if (state == 2) {
                setState(3);
            } else if (state == 3) {
                setState(1);
            }
        }
    }

    public boolean isActive() {
        return state != 1;
    }

    public int getState() {
        return state;
    }

    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;

            case MotionEvent.ACTION_UP:
                if (Tools.isInsideView(e, this)) {
                    cycleState();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                return true;

            default:
                return false;
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * A value other than 1, 2 or 3 is stored and reported but changes no image.
     */
    public void setState(int state) {
        this.state = state;

        switch (state) {
            case 1:
                setImageResource(2131165483);
                break;

            case 2:
                setImageResource(2131165480);
                break;

            case 3:
                setImageResource(2131165477);
                break;
        }

        if (state == 3) {
            toast = Toast.makeText(getContext(), getContext().getString(2131820925), Toast.LENGTH_LONG);

            int[] screenPos = new int[2];
            getLocationOnScreen(screenPos);

            int toastX = screenPos[0];
            // The toast sits at the button's left edge, vertically at its middle plus half the
            // drawable's bottom bound.
            int toastY = screenPos[1] + getHeight() / 2 + getDrawable().getBounds().bottom / 2;

            toast.setGravity(Gravity.TOP | Gravity.LEFT, toastX, toastY);

            toast.setMargin(0, 0);
            toast.show();

            // Clearing any pending message restarts the three-second timer when state 3 is entered
            // again.
            handler.removeMessages(0);

            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessageDelayed(msg, 3000);
        } else {
            if (toast != null) {
                toast.cancel();
            }
        }

        // Called on every setState, even when the state is unchanged.
        if (stateListener != null) {
            stateListener.onStateChanged(isActive());
        }

        invalidate();
    }

    private static int readState(LockerButton btn) {
        return btn.state;
    }

    /**
     * Runs on the main looper and holds the button weakly, so a queued message does not keep it
     * alive; a collected button or one no longer in state 3 is left alone.
     */
    private static class StateHandler extends Handler {
        private final WeakReference buttonRef;

        StateHandler(LockerButton btn) {
            super(Looper.getMainLooper());
            buttonRef = new WeakReference(btn);
        }

        public void handleMessage(Message msg) {
            LockerButton btn = (LockerButton)buttonRef.get();
            if (btn != null && readState(btn) == 3) {
                btn.setState(2);
            }
        }
    }
}
