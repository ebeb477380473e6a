/*
 * A square color-wheel view: it draws a wheel image inside a centred square, samples the touched
 * color from a second wheel image scaled to that square, and moves a small selector image under
 * the finger. Size changes drive the setup: onSizeChanged computes the square, overlay and
 * selector rectangles, then loadBitmaps fetches five images asynchronously through Glide, and
 * nothing is drawn until all of them have arrived. Touches go through handleTouch, which updates
 * the stored color and the selector and notifies the color listener; lifting or cancelling goes
 * through resetTouch. When locked, only an overlay is drawn and a lift reports to the locked click
 * listener instead.
 */
package ch.garmevio.common.heavy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.tools.Tools;

@SuppressWarnings("unused")
public class ColorPicker extends View {

    /**
     * Notified by resetTouch each time a gesture ends with ACTION_UP while unlocked, or is
     * cancelled.
     */
    public interface OnClickedOutListener {

        void onClickedOut();
    }

    /**
     * Receives the stored color after every accepted touch in handleTouch, even when the sampled
     * pixel was too transparent to change it.
     */
    public interface OnColorChangedListener {

        void onColorChanged(int color);
    }

    private Bitmap mainBitmap;
    private Bitmap selectorNormalBitmap;
    private Bitmap selectorPressedBitmap;
    private Bitmap lockedBitmap;
    /**
     * Scaled to exactly mainRect's size, so a touch offset from mainRect's corner is a valid pixel
     * index.
     */
    private Bitmap pixelBitmap;

    /**
     * Largest square centred in the view, set in onSizeChanged; null until the first size change.
     */
    private Rect mainRect;
    /**
     * Selector image bounds: created at the origin in onSizeChanged and moved only by handleTouch,
     * which keeps its width and height.
     */
    private Rect selectorRect;
    private Rect lockedRect;

    /**
     * Selector position in view pixels, either set from a touch or derived from
     * normalizedSelector.
     */
    private Point selectorPoint;
    /**
     * Selector position as fractions of mainRect (0 to 1), kept so the point can be recomputed
     * after a resize.
     */
    private PointF normalizedSelector;

    /**
     * Non-null while a finger is down, which makes onDraw use the pressed selector image.
     */
    private PointF touchPoint;

    private Paint paint = new Paint();
    /**
     * Zero-saturation color filter, so a disabled wheel is drawn in grayscale.
     */
    private Paint disabledPaint;
    /**
     * Last accepted color: fully opaque when it comes from a touch, otherwise whatever setColor
     * passed.
     */
    private int color;

    /**
     * Pixels by which the sampled point sits left of the finger; scaled by the display's
     * horizontal dpi and left unchanged when the context is not an Activity.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private float touchOffsetX;

    /**
     * Pixels by which the sampled point sits above the finger; scaled by the display's vertical
     * dpi.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private float touchOffsetY;

    /**
     * When true, touched colors go through lightenColor before being stored.
     */
    private boolean forceLighter;
    private boolean locked;
    private View.OnClickListener lockedClickListener;

    private OnClickedOutListener clickedOutListener;
    private OnColorChangedListener colorChangedListener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);

        this.disabledPaint = new Paint();
        this.disabledPaint.setFilterBitmap(true);
        this.disabledPaint.setAntiAlias(true);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        this.disabledPaint.setColorFilter(colorFilter);

    }

    /**
     * Starts up to five asynchronous Glide loads, each sized to the rectangle its bitmap will be
     * drawn in; each callback stores its bitmap and calls refreshIfLoaded. Clearing all fields
     * first makes onDraw and handleTouch wait for a complete set at the new size instead of mixing
     * sizes. A rectangle with zero width or height skips its loads, so those fields stay null and
     * the view draws nothing.
     */
    private void loadBitmaps() {
        this.mainBitmap = null;
        this.pixelBitmap = null;
        this.lockedBitmap = null;
        this.selectorNormalBitmap = null;
        this.selectorPressedBitmap = null;

        if (this.mainRect.width() > 0 && this.mainRect.height() > 0) {
            Glide.with(getContext())
                    .load(R.drawable.color_wheel)
                    .asBitmap()
                    .atMost()
                    .into(new SimpleTarget(this.mainRect.width(), this.mainRect.height()) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            // The raw SimpleTarget hands over an Object; the cast relies on
                            // asBitmap() in the request above.
                            onBitmapReady((Bitmap) resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            mainBitmap = bitmap;
                            refreshIfLoaded();
                        }
                    });
            Glide.with(getContext())
                    .load(R.drawable.color_wheel_pixels)
                    .asBitmap()
                    .atMost()
                    .into(new SimpleTarget(this.mainRect.width(), this.mainRect.height()) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            // Glide only downsamples, so the bitmap is scaled to mainRect here for the
                            // touch offsets to index it.
                            pixelBitmap = Bitmap.createScaledBitmap(bitmap, mainRect.width(), mainRect.height(), true);
                            refreshIfLoaded();
                        }
                    });
        }

        if (this.lockedRect.width() > 0 && this.lockedRect.height() > 0) {
            Glide.with(this.getContext())
                    .load(R.drawable.locked_overlay)
                    .asBitmap()
                    .atMost()
                    .into(new SimpleTarget(this.lockedRect.width(), this.lockedRect.height()) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            lockedBitmap = bitmap;
                            refreshIfLoaded();
                        }
                    });
        }

        if (this.selectorRect.width() > 0 && this.selectorRect.height() > 0) {
            Glide.with(this.getContext())
                    .load(R.drawable.selector_normal)
                    .asBitmap()
                    .atMost()
                    .into(new SimpleTarget(this.selectorRect.width(), this.selectorRect.height()) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            selectorNormalBitmap = bitmap;
                            refreshIfLoaded();
                        }
                    });

            Glide.with(this.getContext())
                    .load(R.drawable.selector_pressed)
                    .asBitmap()
                    .atMost()
                    .into(new SimpleTarget(this.selectorRect.width(), this.selectorRect.height()) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            selectorPressedBitmap = bitmap;
                            refreshIfLoaded();
                        }
                    });

        }
    }

    /**
     * Redraws only once all five bitmaps are present, so a partial set never triggers an
     * invalidate.
     */
    private void refreshIfLoaded() {
        if (this.mainBitmap != null && this.pixelBitmap != null && this.lockedBitmap != null
                && this.selectorNormalBitmap != null && this.selectorPressedBitmap != null) {
            this.invalidate();
        }
    }

    /**
     * Sizes the locked overlay to 40% of mainRect's height, keeps the image's aspect ratio and
     * centres it on mainRect. Only the image bounds are decoded, so no pixels are allocated.
     * Example: a 400 px tall mainRect and a 200x100 image give half-height 80 and half-width
     * 200*80/100 = 160, so the result is a 320x160 rect around the centre.
     */
    private Rect computeLockedRect(Rect mainRect) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.locked_overlay, options);

        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        float gestureRelatieWidth = 0.4f;
        // height and width are half-sizes; the rect below extends each of them on both sides of
        // the centre.
        int height = (int) ((gestureRelatieWidth * mainRect.height()) / 2);
        int width = bitmapWidth * height / bitmapHeight;

        Rect rvRect = new Rect(mainRect.centerX() - width, mainRect.centerY()
                - height, mainRect.centerX() + width, mainRect.centerY() + height);

        return rvRect;
    }

    /**
     * Converts selectorPoint to fractions of mainRect, or returns (-1, -1) when either is missing.
     * Example: mainRect left 50, width 400 and selectorPoint.x 250 give x = 0.5.
     */
    private PointF computeSelectorRatio() {
        if (this.mainRect == null || selectorPoint == null) {
            return new PointF(-1, -1);
        }

        return new PointF((float) (selectorPoint.x - mainRect.left)
                / (float) mainRect.width(), (float) (selectorPoint.y - mainRect.top)
                / (float) mainRect.height());

    }

    public int getColor() {
        return color;
    }

    public PointF getSelectorPosition() {
        return computeSelectorRatio();
    }

    /**
     * Draws nothing until all five bitmaps are loaded. When locked it shows only the overlay;
     * otherwise it draws the wheel (grayscale when disabled) and the selector, which uses the
     * pressed image while touchPoint is set.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        if (this.mainBitmap == null || pixelBitmap == null || lockedBitmap == null
                || this.selectorNormalBitmap == null
                || this.selectorPressedBitmap == null) {
            return;
        }
        if (locked) {
            canvas.drawBitmap(lockedBitmap, null, lockedRect, this.paint);
        } else {
            canvas.drawBitmap(this.mainBitmap, null, this.mainRect,
                    this.isEnabled() ? this.paint : this.disabledPaint);
            canvas.drawBitmap(
                    this.touchPoint == null ? this.selectorNormalBitmap
                            : this.selectorPressedBitmap, null, this.selectorRect, this.paint);
        }
    }

    /**
     * Ignores the spec modes and reports a square of the smaller given size, e.g. 600x400 becomes
     * 400x400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthFromXml = MeasureSpec.getSize(widthMeasureSpec);
        int heightFromXml = MeasureSpec.getSize(heightMeasureSpec);

        if (widthFromXml > heightFromXml) {
            widthFromXml = heightFromXml;
        }

        this.setMeasuredDimension(widthFromXml, widthFromXml);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Rect rect = null;

        // Centres the largest square in the new size: w 500 and h 400 give pixelsToRemove 50 and
        // rect (50, 0, 450, 400).
        if (w > h) {
            int pixelsToRemove = (w - h) / 2;
            rect = new Rect(pixelsToRemove, 0, h + pixelsToRemove, h);
        } else {
            int pixelsToRemove = (h - w) / 2;
            rect = new Rect(0, pixelsToRemove, w, w + pixelsToRemove);
        }

        // The old ratio must be read before mainRect is replaced, and only when there was a
        // previous non-zero size, so the selector keeps its relative spot across resizes.
        PointF oldRatio = null;
        if (w != 0 && h != 0 && oldw != 0 && oldh != 0 && this.selectorRect != null
                && this.mainRect != null) {
            oldRatio = this.getSelectorPosition();
        }

        this.mainRect = new Rect(rect);
        // Recomputes selectorPoint from any earlier normalizedSelector against the new square.
        this.updateSelectorPoint();

        this.lockedRect = computeLockedRect(rect);

        float selectorWidthPx = Tools.dpToPx(10);
        int selectorWidth = Math.round(selectorWidthPx);
        // Keeps a 183:93 width-to-height ratio: a 30 px width gives round(30 / 183 * 93) = 15 px
        // height.
        int selectorHeight = Math.round((selectorWidthPx / 183) * 93);
        this.selectorRect = new Rect(0, 0, selectorWidth, selectorHeight);

        if (oldRatio != null) {
            this.setSelectorPosition(oldRatio);
        }

        // The loads run only after every rect exists, because each load is sized from one of them.
        this.loadBitmaps();

        Activity activity = null;
        Context context = getContext();
        // The offsets need the Activity's display metrics; for other contexts they keep their
        // previous values, 0 at first.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);

            this.touchOffsetX = displaymetrics.xdpi * 0.3270083f;
            this.touchOffsetY = displaymetrics.ydpi * 0.12908222f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Actions are compared unmasked, so secondary-pointer events match none of these and
        // return false.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.resetTouch();
            return true;
        }

        // DOWN and MOVE both sample right away; the event is consumed even when handleTouch
        // ignores it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.handleTouch(event.getX(), event.getY());
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // when locked, the locked click listener is notified instead
            if (!locked) {
                this.resetTouch();
            } else if (lockedClickListener != null) {
                lockedClickListener.onClick(this);
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.handleTouch(event.getX(), event.getY());
            return true;
        }

        return false;
    }

    /**
     * Ignored until mainRect and both wheel bitmaps exist, and while disabled or locked. The
     * sample point is moved up-left by the touch offsets, clamped to the view, then read from
     * pixelBitmap relative to mainRect.
     */
    private void handleTouch(float x, float y) {

        boolean canHandle = this.mainRect != null && this.mainBitmap != null
                && this.pixelBitmap != null && this.isEnabled() && !locked;

        if (!canHandle) {
            return;
        }

        // Stored before the offset is applied, so onDraw shows the pressed selector.
        this.touchPoint = new PointF(x, y);

        x -= this.touchOffsetX;
        y -= this.touchOffsetY;

        // Clamps to the view, not to mainRect, so points beside the square can still give indices
        // outside pixelBitmap.
        if (x < 0) {
            x = 0;
        }
        if (x > this.getWidth()) {
            x = this.getWidth();
        }
        if (y < 0) {
            y = 0;
        }
        if (y > this.getHeight()) {
            y = this.getHeight();
        }

        float colorX = x - this.mainRect.left;
        float colorY = y - this.mainRect.top;

        // getPixel throws for coordinates outside the bitmap; the exception is swallowed, so the
        // previous color stays while the selector still moves.
        try {
            int pixel = this.pixelBitmap.getPixel(Math.round(colorX),
                    Math.round(colorY));
            // >> keeps the sign bit, so without the mask on the next line an alpha of 0xFF would
            // come out as -1.
            int alpha = (pixel & 0xFF000000) >> 24;
            alpha = alpha & 255;

            // Only mostly opaque pixels (alpha 129 or more) change the color, and the stored value
            // is forced fully opaque.
            if (alpha > 128) {
                pixel = pixel | 0xFF000000;
                this.color = forceLighter ? this
                        .lightenColor(pixel) : pixel;
            }
        } catch (Exception e) {
        }

        // selectorPoint holds the clamped sample point, not the finger position.
        this.selectorPoint = new Point(Math.round(x),
                Math.round(y));

        int selectorWidth = this.selectorRect.width();
        int selectorHeight = this.selectorRect.height();

        // Adding the offsets back puts the selector's bottom-right corner at roughly the finger
        // position (unless clamped), with width and height preserved.
        this.selectorRect.right = this.selectorPoint.x
                + Math.round(this.touchOffsetX);
        this.selectorRect.bottom = this.selectorPoint.y
                + Math.round(this.touchOffsetY);

        this.selectorRect.left = this.selectorRect.right - selectorWidth;
        this.selectorRect.top = this.selectorRect.bottom - selectorHeight;

        this.invalidate();

        if (this.colorChangedListener != null) {
            // Fires on every handled touch, whether or not the color changed.
            this.colorChangedListener.onColorChanged(this.getColor());
        }
    }

    /**
     * Ends a press: clears the pressed look and fires the clicked-out listener on every unlocked
     * ACTION_UP and on every ACTION_CANCEL.
     */
    private void resetTouch() {
        this.touchPoint = null;

        if (this.clickedOutListener != null) {
            this.clickedOutListener.onClickedOut();
        }

        this.invalidate();
    }

    /**
     * Scales the color so its largest channel reaches about 255 while keeping hue; colors that are
     * then still dark in every channel become white. A color with any channel already at 255 is
     * returned unchanged. Example: (100, 50, 25) has multiplier 100/255, giving about (255, 127,
     * 63).
     */
    private int lightenColor(int color) {
        int currentRed = Color.red(color);
        int currentGreen = Color.green(color);
        int currentBlue = Color.blue(color);

        if (currentRed < 255 && currentGreen < 255 && currentBlue < 255) {

            int maxComponent = Math.max(currentRed,
                    Math.max(currentGreen, currentBlue));
            double multiplier = (double) maxComponent
                    / (double) 255;

            currentRed = (int) (currentRed / multiplier);
            currentGreen = (int) (currentGreen / multiplier);
            currentBlue = (int) (currentBlue / multiplier);

            int minLightComponent = 77;

            // Black gives multiplier 0; the divisions then yield NaN, which casts to 0, so every
            // channel is under 77 and the color becomes white.
            if (currentRed < minLightComponent && currentGreen < minLightComponent
                    && currentBlue < minLightComponent || multiplier <= 0) {
                currentRed = 255;
                currentGreen = 255;
                currentBlue = 255;
            }

            color = Color.rgb(currentRed, currentGreen, currentBlue);
        }
        return color;
    }

    /**
     * Only stores the value for getColor; the selector is positioned separately through
     * setSelectorPosition.
     */
    public void setColor(int color) {
        this.color = color;
        this.invalidate();
    }

    /**
     * Applies to later touches; the stored color is not recomputed.
     */
    public void setForceLighterColor(boolean forceLighter) {
        this.forceLighter = forceLighter;
    }

    /**
     * While locked, onDraw shows only the overlay and handleTouch ignores input.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        this.invalidate();
    }

    public void setLockedClickListener(View.OnClickListener onClickListener) {
        this.lockedClickListener = onClickListener;
    }

    public void setOnClickedOutListener(OnClickedOutListener listener) {
        this.clickedOutListener = listener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    /**
     * Takes fractions of mainRect, as returned by getSelectorPosition. null clears only
     * selectorPoint; normalizedSelector keeps its last value, which updateSelectorPoint reuses on
     * the next size change.
     */
    public void setSelectorPosition(PointF selectorPositionRatio) {

        if (selectorPositionRatio != null) {
            this.normalizedSelector = new PointF(selectorPositionRatio.x,
                    selectorPositionRatio.y);
            this.updateSelectorPoint();
        } else {
            this.selectorPoint = null;
        }

        this.invalidate();
    }

    /**
     * Truncates to whole pixels: ratio (0.5, 0.25) in mainRect (50, 0, 450, 400) gives (250, 100).
     * Does nothing until both mainRect and a ratio exist, so a ratio set before layout is applied
     * by onSizeChanged.
     */
    private void updateSelectorPoint() {
        boolean canUpdate = this.mainRect != null && this.normalizedSelector != null;

        if (canUpdate) {
            this.selectorPoint = new Point(
                    (int) (this.mainRect.left + this.mainRect.width()
                            * this.normalizedSelector.x),
                    (int) (this.mainRect.top + this.mainRect.height()
                            * this.normalizedSelector.y));
        }
    }
}
