/*
 * Round button that draws a light bitmap in a square centred in the view and tints a circle over
 * it with a chosen colour. Each size change recomputes the square and reloads the bitmap through
 * Glide at that size, and nothing is drawn until it arrives. While pressed, a translucent white
 * disc brightens the circle; releasing inside calls performClick.
 */
package ch.garmevio.ledflashlight.core.components;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;

import ch.garmevio.common.tools.Tools;

public class ScreenLightButton extends View {

  private Rect bitmapRect = new Rect();
  private RectF circleRect = new RectF();

  private Bitmap lightBitmap;
  private Paint bitmapPaint = new Paint();
  private Paint glowPaint;
  private Paint blendPaint;

  private boolean pressed;
  private int color = Color.WHITE;

  public ScreenLightButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    bitmapPaint.setFilterBitmap(true);
    bitmapPaint.setAntiAlias(true);

    glowPaint = new Paint();
    glowPaint.setFilterBitmap(true);
    glowPaint.setAntiAlias(true);
    glowPaint.setColor(Color.WHITE);
    // Alpha 100 of 255, about 40% white, drawn under the tint while pressed.
    glowPaint.setAlpha(100);

    blendPaint = new Paint();
    blendPaint.setFilterBitmap(true);
    blendPaint.setAntiAlias(true);
    // MULTIPLY scales the bitmap by the colour channel by channel, so white leaves it unchanged
    // and red keeps only its red part.
    blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

    setLayerType(LAYER_TYPE_SOFTWARE, null);
  }

  private void invalidateIfLoaded() {
    if (lightBitmap != null) {
      invalidate();
    }
  }

  private void loadLightBitmap() {
    lightBitmap = null;

    Glide.with(getContext())
            .load(2131165608)
            .asBitmap()
            .dontAnimate()
            .into(new SimpleTarget(bitmapRect.width(),
                              bitmapRect.height()) {
              @Override
              public void onResourceReady(Object resource,
                                          GlideAnimation transition) {
                onBitmapReady((Bitmap) resource, transition);
              }

              public void onBitmapReady(Bitmap resource,
                                        GlideAnimation transition) {
                lightBitmap = resource;
                invalidateIfLoaded();
              }
            });
  }

  public int getColor() {
    return color;
  }

  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (lightBitmap == null) {
      return;
    }

    canvas.drawBitmap(lightBitmap, null, bitmapRect, bitmapPaint);

    // A colour of 0, fully transparent, skips both glow and tint and shows the plain bitmap.
    if (color != 0) {
      if (pressed) {
        canvas.drawOval(circleRect, glowPaint);
      }

      blendPaint.setColor(color);
      canvas.drawOval(circleRect, blendPaint);
    }
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Largest centred square: w 100, h 160 gives 0,30,100,130; the tint circle is inscribed in the
    // same square.
    if (w > h) {
      bitmapRect.set((w - h) / 2, 0, (w + h) / 2, h);
    } else {
      bitmapRect.set(0, (h - w) / 2, w, (h + w) / 2);
    }

    circleRect.set(bitmapRect);

    loadLightBitmap();
  }

  public boolean onTouchEvent(MotionEvent e) {
    super.onTouchEvent(e);

    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressed = true;
        invalidate();
        // Handled actions break to the final return true; cancel and unknown actions return false.
        break;

      case MotionEvent.ACTION_UP:
        pressed = false;
        invalidate();

        if (Tools.isInsideView(e, this)) {
          performClick();
        }
        break;

      case MotionEvent.ACTION_MOVE:
        pressed = Tools.isInsideView(e, this);
        invalidate();
        break;

      case MotionEvent.ACTION_CANCEL:
        pressed = false;
        invalidate();
        return false;

      default:
        return false;
    }

    return true;
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

  public void setOnClickListener(View.OnClickListener listener) {
    super.setOnClickListener(listener);
    // super.setOnClickListener makes the view clickable and this clears it again; clicks still
    // come from performClick on ACTION_UP.
    setClickable(false);
  }
}
