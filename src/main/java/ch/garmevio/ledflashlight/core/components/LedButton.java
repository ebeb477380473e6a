/*
 * Round on/off button that draws one of two LED bitmaps plus a glow overlay inside a square
 * centred in the view. Each size change recomputes that square and reloads all three bitmaps
 * through Glide at its size, and drawing waits until all three have arrived. A press previews the
 * opposite state. Releasing inside toggles unless a ClickFilter refuses, and the
 * OnStateChangedListener hears each real change.
 */
package ch.garmevio.ledflashlight.core.components;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;

import logging.AdLog;

import ch.garmevio.common.tools.Tools;

public class LedButton extends View {

  private Rect bounds = new Rect();

  private Bitmap onBitmap;
  private Bitmap offBitmap;
  private Bitmap glowBitmap;
  private Paint paint = new Paint();

  private OnStateChangedListener stateListener;
  private ClickFilter clickFilter;

  private boolean ledOn;
  private boolean pressed;

  /**
   * Read only in onDraw, so the next redraw shows the change.
   */
  private boolean suppressed;

  public interface ClickFilter {
    boolean allowsClick();
  }

  public interface OnStateChangedListener {
    void onStateChanged(boolean newState);
  }

  public LedButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);
  }

  private void performToggle() {
    if (clickFilter == null || clickFilter.allowsClick()) {
      AdLog.log("LedButton: Led button clicked");
      setLedOn(!ledOn);
    }
  }

  private void invalidateIfReady() {
    if (onBitmap != null && offBitmap != null && glowBitmap != null) {
        invalidate();
    }
  }

  private void loadBitmaps() {
    // Cleared first so nothing is drawn at an old size until all three new loads finish; each
    // callback redraws only once the other two are present.
    onBitmap = offBitmap = glowBitmap = null;

    Glide.with(getContext())
            .load(2131165475)
            .asBitmap()
            .dontAnimate()
            .into(new SimpleTarget(bounds.width(),
                              bounds.height()) {
              @Override
              public void onResourceReady(Object resource, GlideAnimation transition) {
                onBitmapReady((Bitmap) resource, transition);
              }

              public void onBitmapReady(Bitmap resource, GlideAnimation transition) {
                offBitmap = resource;
                invalidateIfReady();
              }
            });

    Glide.with(getContext())
            .load(2131165476)
            .asBitmap()
            .dontAnimate()
            .into(new SimpleTarget(bounds.width(),
                              bounds.height()) {
              @Override
              public void onResourceReady(Object resource, GlideAnimation transition) {
                onBitmapReady((Bitmap) resource, transition);
              }

              public void onBitmapReady(Bitmap resource, GlideAnimation transition) {
                onBitmap = resource;
                invalidateIfReady();
              }
            });

    Glide.with(getContext())
            .load(2131165631)
            .asBitmap()
            .dontAnimate()
            .into(new SimpleTarget(bounds.width(),
                              bounds.height()) {
              @Override
              public void onResourceReady(Object resource, GlideAnimation transition) {
                onBitmapReady((Bitmap) resource, transition);
              }

              public void onBitmapReady(Bitmap resource, GlideAnimation transition) {
                glowBitmap = resource;
                invalidateIfReady();
              }
            });
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (offBitmap != null && onBitmap != null && glowBitmap != null) {
      // XOR flips the shown state while the finger is down: on and pressed shows the off bitmap,
      // off and pressed shows the on bitmap.
      boolean displayOnBitmap = ledOn ^ pressed;

      Bitmap ledBitmap = displayOnBitmap ? onBitmap : offBitmap;

      // Suppressed mode draws the LED at alpha 153 of 255 (60%) and the glow at 229 (about 90%).
      paint.setAlpha(suppressed ? 153 : 255);
      canvas.drawBitmap(ledBitmap, null, bounds, paint);

      paint.setAlpha(suppressed ? 229 : 255);
      canvas.drawBitmap(glowBitmap, null, bounds, paint);
    }
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Largest centred square: w 200, h 100 gives 50,0,150,100.
    if (w > h) {
      bounds.set((w - h) / 2, 0, (w + h) / 2, h);
    } else {
      bounds.set(0, (h - w) / 2, w, (h + w) / 2);
    }

    loadBitmaps();
  }

  public boolean getLedOn() {
    return ledOn;
  }

  public boolean onTouchEvent(MotionEvent e) {
    super.onTouchEvent(e);

    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressed = true;
        invalidate();
        return true;

      case MotionEvent.ACTION_UP:
        pressed = false;
        invalidate();

        // A drag that ends outside leaves the state unchanged.
        if (Tools.isInsideView(e, this)) {
          performToggle();
        }
        return true;

      case MotionEvent.ACTION_MOVE:
        pressed = Tools.isInsideView(e, this);
        invalidate();
        return true;

      case MotionEvent.ACTION_CANCEL:
        pressed = false;
        invalidate();
        return false;

      default:
        return false;
    }
  }

  public void setLedOn(boolean on) {
    AdLog.log("LedButton: calling setLedOn(" + on + "), mLedOn: " + ledOn);
    // The listener fires only on an actual change; setting the current value again does nothing.
    if (ledOn != on) {
      ledOn = on;
      if (stateListener != null) {
        stateListener.onStateChanged(on);
      }
      invalidate();
    }
  }

  /**
   * Updates state and display without calling the state listener.
   */
  public void setLedOnSilent(boolean on) {
    if (ledOn != on) {
      ledOn = on;
      invalidate();
    }
  }

  /**
   * Takes a ClickFilter, not a View.OnClickListener; with null every user toggle passes, otherwise
   * performToggle asks the filter first.
   */
  public void setOnClickListener(ClickFilter listener) {
    clickFilter = listener;
  }

  public void setOnStateChangedListener(OnStateChangedListener listener) {
    stateListener = listener;
  }

  public void setSuppressedMode(boolean suppressed) {
    this.suppressed = suppressed;
  }
}
