/*
 * Draws a battery image from a resource and fills an inner area of it with a bar whose length and
 * colour follow the charge level. The constructor finds that inner area once by scanning the
 * bitmap for red pixels. A battery-change receiver is registered while the window is visible; it
 * stores the new fraction and redraws. Touch dims the view while pressed and clicks on release
 * inside.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.tools.Tools;

public class BatteryIndicator extends View {

  private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

      // A level of 45 on a scale of 100 gives 0.45, which onDraw multiplies by the inner width.
      setLevel((float)level / (float)scale);
      invalidate();
    }
  };

  private float level;

  private Bitmap batteryBitmap;
  private RectF bitmapRect;
  private RectF innerRect;
  private RectF outlineRect;
  private RectF levelRect;

  private Paint bitmapPaint = new Paint();
  private Paint fillPaint;

  public BatteryIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    bitmapPaint.setAntiAlias(true);

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);

    // The inner rectangle, where the level is drawn, is found by scanning the middle row and the
    // middle column of the bitmap for strongly red pixels.
    batteryBitmap = BitmapFactory.decodeResource(getResources(), 2131165385);
    // The view is sized to the bitmap's own pixels; onMeasure reports this and ignores the measure
    // specs.
    bitmapRect = new RectF(0.0f, 0.0f,
                           batteryBitmap.getWidth(), batteryBitmap.getHeight());

    innerRect = new RectF();
    levelRect = new RectF();

    if (batteryBitmap.getWidth() > 0 && batteryBitmap.getHeight() > 0) {
      boolean inRect;

      inRect = false;
      // The first red pixel in the middle row sets left, and the first non-red pixel after it sets
      // right: a red run at x 10 through 89 gives 10 and 90. Without red the edges stay zero.
      for (int i = 0; i < batteryBitmap.getWidth(); ++i) {
        int pixel = batteryBitmap.getPixel(i, batteryBitmap.getHeight() / 2);

        if (!inRect && isRedPixel(pixel)) {
          innerRect.left = (float)i;
          inRect = true;
        }

        if (inRect && !isRedPixel(pixel)) {
          innerRect.right = (float)i;
          break;
        }
      }

      inRect = false;
      for (int j = 0; j < batteryBitmap.getHeight(); ++j) {
        int pixel = batteryBitmap.getPixel(batteryBitmap.getWidth() / 2, j);

        if (!inRect && isRedPixel(pixel)) {
          innerRect.top = (float)j;
          inRect = true;
        }

        if (inRect && !isRedPixel(pixel)) {
          innerRect.bottom = (float)j;
          break;
        }
      }
    }

    outlineRect = new RectF(innerRect);
    // A negative inset grows the rectangle by 2 pixels per side (10..90 becomes 8..92), leaving a
    // grey border around the bar.
    outlineRect.inset(-2.0f, -2.0f);

    setLayerType(LAYER_TYPE_SOFTWARE, null);
  }

  private boolean isRedPixel(int pixel) {
    return Color.red(pixel) > 192 && Color.green(pixel) < 64 && Color.blue(pixel) < 64;
  }

  private void setDimmed(boolean dim) {
    setAlpha(dim ? 0.25f : 1.0f);
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  }

  protected void onDraw(Canvas canvas) {
    canvas.drawBitmap(batteryBitmap, null, bitmapRect, bitmapPaint);

    fillPaint.setColor(0xFF414141);
    canvas.drawRect(outlineRect, fillPaint);

    levelRect.set(innerRect);
    // Only the right edge scales: with inner 10..90 and level 0.5, the bar spans 10..50.
    levelRect.right = innerRect.left + innerRect.width() * level;

    if (level < 0.15f) {
      fillPaint.setColor(0xFFFF0000);
    } else if (level < 0.25f) {
      fillPaint.setColor(0xFFFFB400);
    } else {
      fillPaint.setColor(0xFFD2E600);
    }

    canvas.drawRect(levelRect, fillPaint);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension((int)bitmapRect.width(),
                         (int)bitmapRect.height());
  }

  public boolean onTouchEvent(MotionEvent e) {
    super.onTouchEvent(e);

    // The view stays dimmed only while the pointer is inside, and a click fires only on release
    // inside.
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setDimmed(true);
        return true;

      case MotionEvent.ACTION_UP:
        setDimmed(false);
        if (Tools.isInsideView(e, this)) {
          performClick();
        }
        return true;

      case MotionEvent.ACTION_MOVE:
        setDimmed(Tools.isInsideView(e, this));
        return true;

      case MotionEvent.ACTION_CANCEL:
        setDimmed(false);
        return false;

      default:
        return false;
    }
  }

  protected void onWindowVisibilityChanged(int visibility) {
    // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
    if (visibility == View.VISIBLE) {
      IntentFilter actionChanged =
              new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      getContext().registerReceiver(batteryReceiver, actionChanged);
    } else {
      // Unregistering a receiver that isn't registered throws; that case is ignored.
      try {
        getContext().unregisterReceiver(batteryReceiver);
      } catch (IllegalArgumentException e) {
      }
    }
  }

  public void setOnClickListener(View.OnClickListener listener) {
    super.setOnClickListener(listener);
    // super.setOnClickListener makes the view clickable and this clears that again; clicks still
    // arrive through performClick in onTouchEvent.
    setClickable(false);
  }

  private void setLevel(float level) {
    this.level = level;
  }
}
