/*
 * Frame layout that pads each side by a tenth of its width (300 pixels wide gives 30 per side) and
 * then requests a fresh layout.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MetalBox extends FrameLayout {

  private final double paddingRatio = 0.1;

  public MetalBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    int pad = (int)Math.round(w * paddingRatio);
    setPadding(pad, pad, pad, pad);

    // Posted so the layout request runs after the pass that reported the new size.
    new Handler().post(new Runnable() {
      public void run() {
        MetalBox.this.requestLayout();
      }
    });
  }
}
