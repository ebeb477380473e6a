/*
 * Draws a filled round bullet in the leading margin of the first line of a span and reserves room
 * for it plus a margin the caller gives. The radius and gap are converted from density-independent
 * pixels once, when the class loads. Each draw puts back the paint style it changed.
 */
package app.about;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import ch.garmevio.common.tools.Tools;

/**
 * Stile rappresenta bullet rotondi usati per voci lista
 */
public class BulletSpan implements LeadingMarginSpan {
    private static final int BULLET_RADIUS;
    public static final int GAP_WIDTH;
    /**
     * Shared by every instance and built on the first hardware-accelerated draw, with a radius of
     * 1.2 times BULLET_RADIUS.
     */
    private static Path circlePath = null;
    private final int margin;
    private final boolean useColor;
    private final int bulletColor;

    public BulletSpan(int margin) {
        this.margin = margin;
        this.useColor = false;
        this.bulletColor = 0;
    }



    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the line where the span begins gets a bullet; wrapped lines keep just the margin.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = paint.getStyle();
            int oldColor = 0;
            if (this.useColor) {
                oldColor = paint.getColor();
                paint.setColor(this.bulletColor);
            }

            paint.setStyle(Paint.Style.FILL);
            if (canvas.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0F, 0.0F, (float)BULLET_RADIUS * 1.2F, Path.Direction.CW);
                }

                canvas.save();
                // The bullet centre is one radius in from x, on the side dir gives, and halfway
                // between the line's top and bottom.
                canvas.translate((float)(x + dir * BULLET_RADIUS), (float)(top + bottom) / 2.0F);
                canvas.drawPath(circlePath, paint);
                canvas.restore();
            } else {
                canvas.drawCircle((float)(x + dir * BULLET_RADIUS), (float)(top + bottom) / 2.0F, (float)BULLET_RADIUS, paint);
            }

            if (this.useColor) {
                paint.setColor(oldColor);
            }

            // The style, and the colour when changed, are restored because the same paint also
            // draws the text.
            paint.setStyle(style);
        }

    }

    @Override
    public int getLeadingMargin(boolean first) {
        // If dpToPx(2) yields 4 pixels and margin is 10, the reserved width is 2 * 4 + 10 = 18
        // pixels.
        return 2 * BULLET_RADIUS + this.margin;
    }

    static {
        BULLET_RADIUS = (int) Tools.dpToPx(2.0F);
        GAP_WIDTH = (int) Tools.dpToPx(1.0F);
    }
}
