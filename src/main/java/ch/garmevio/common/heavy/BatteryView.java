/*
 * Draws a battery gauge from bitmap pieces laid out in a fixed reference frame scaled to the
 * view's width, with a fill level tinted by the colour scheme and optional rising bubbles. When
 * the size changes, the view fits its bounds to the image's aspect ratio, computes every rect,
 * then decodes and scales each bitmap to its rect. setValue moves only the level rects, and onDraw
 * paints shell, level, bubbles, lower parts, text and plug in that order. While the window is
 * visible, a background thread sends ticks to a handler that moves, removes and spawns bubbles and
 * then redraws.
 */
package ch.garmevio.common.heavy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.schemes.BuiltInSchemes;
import ch.garmevio.common.schemes.ColorScheme;
import ch.garmevio.common.tools.Tools;
import device.DeviceChecks;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Displays the batery information ... just img
 */
public class BatteryView extends View {
	private boolean showPercents = true;
	private boolean changeByHandMode = false;
	/**
	 * Rebuilt by setValue as a rounded percentage, e.g. 0.456 gives "46%".
	 */
	private String valueText = "";
	private Paint paint;

	private boolean bubblesEnabled;
	/**
	 * Read by BubbleThread on its own thread and changed by the handler and touch code; Vector
	 * synchronizes each single call.
	 */
	private List bubbles = new Vector();
	private BubbleThread bubbleThread;
	private Random random = new Random();
	/**
	 * bubbleRange is levelTop minus levelBottom, which equals bottom minus lowerBottom, so it is
	 * negative and does not depend on value; Bubble multiplies it by a random sign, so only its
	 * size matters.
	 */
	private int bubbleSize, bubbleRange;

	/**
	 * Automatic spawning only happens within one minute (unplugged) or three minutes (plugged) of
	 * this time.
	 */
	private long startTime;

	private Bitmap bubbleBitmap;
	private Bitmap plugBitmap;

	private Bitmap shellTopCapBitmap;
	private Bitmap shellTopEdgeBitmap;
	private Bitmap shellMidBitmap;
	private Bitmap shellMidEdgeBitmap;
	/**
	 * After loading, this is the same bitmap object as shellMidEdgeBitmap, and it is drawn at
	 * shellBottomRect.
	 */
	private Bitmap shellTopBitmap;
	private Bitmap levelFillBitmap;
	private Bitmap levelTopBitmap;
	private Bitmap levelBottomBitmap;
	private Bitmap lowerTipBitmap;
	private Bitmap lowerBodyBitmap;
	private Bitmap lowerEdgeBitmap;
	private Bitmap lowerTrimBitmap;
	private Bitmap lowerCapBitmap;

	/**
	 * Natural size of the plug drawable, used by layoutText to keep the plug's aspect ratio.
	 */
	private int originalWidth, originalHeight;
	private float value;
	private float textSize;
	private float textCenterX;
	private float textBaseline;

	private Rect bounds = new Rect();
	private Rect shellTopRect = new Rect();
	private Rect shellTopEdgeRect = new Rect();
	private Rect shellMidRect = new Rect();
	private Rect shellMidEdgeRect = new Rect();
	private Rect shellBottomRect = new Rect();
	private Rect levelFillRect = new Rect();
	private Rect levelTopRect = new Rect();
	private Rect levelBottomRect = new Rect();
	private Rect lowerTipRect = new Rect();
	private Rect lowerEdgeRect = new Rect();
	private Rect lowerBodyRect = new Rect();
	private Rect lowerCapRect = new Rect();
	private Rect lowerTrimRect = new Rect();
	private Rect plugRect = new Rect();
	private int devicePlugged;
	private Rect bubbleArea = new Rect();
	private ColorScheme colorScheme = BuiltInSchemes.getDefault();

	/**
	 * Created during construction, so it is bound to that thread's looper; it holds the view only
	 * weakly.
	 */
	private Handler bubbleHandler = new BubbleHandler(this);

	public BatteryView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);

		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		// Done here because layoutText reads originalWidth and originalHeight on the first size
		// change.
		getOriginalBitmapSizes();

		bubbleBitmap = BitmapFactory.decodeResource(p_context.getResources(), R.drawable.bubble);

		resetStartTime();
	}

	private void loadBitmaps() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// createScaledBitmap rejects zero sizes, so while any checked rect is empty, every field
		// gets a 1x1 bitmap instead.
		if (areRectsReady()) {
			Resources resources = getContext().getResources();

			Bitmap bitmap;

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.shell_top_cap, opts);
			shellTopCapBitmap = Bitmap.createScaledBitmap(bitmap, shellTopRect.width(),
					shellTopRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.shell_top_edge, opts);
			// Edge strips are scaled to one pixel tall; the draw methods stretch them into their
			// rect with the destination-rect overload.
			shellTopEdgeBitmap = Bitmap.createScaledBitmap(bitmap, shellTopEdgeRect.width(), 1, true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.shell_mid, opts);
			shellMidBitmap = Bitmap.createScaledBitmap(bitmap, shellMidRect.width(),
					shellMidRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.shell_mid_edge, opts);
			shellMidEdgeBitmap = shellTopBitmap = Bitmap.createScaledBitmap(bitmap, shellMidEdgeRect.width(),
					shellMidEdgeRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.level_fill, opts);
			levelFillBitmap = Bitmap.createScaledBitmap(bitmap, levelFillRect.width(), 1, true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.level_top, opts);
			// The level's top and bottom share the level_top image; levelTopRect and
			// levelBottomRect have the same height.
			levelBottomBitmap = levelTopBitmap = Bitmap.createScaledBitmap(bitmap, levelTopRect.width(),
					levelTopRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.lower_tip, opts);
			lowerTipBitmap = Bitmap.createScaledBitmap(bitmap, lowerTipRect.width(),
					lowerTipRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.lower_edge, opts);
			lowerEdgeBitmap = Bitmap.createScaledBitmap(bitmap, lowerEdgeRect.width(), 1, true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.lower_body, opts);
			lowerBodyBitmap = Bitmap.createScaledBitmap(bitmap, lowerBodyRect.width(),
					lowerBodyRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.lower_cap, opts);
			lowerCapBitmap = Bitmap.createScaledBitmap(bitmap, lowerCapRect.width(),
					lowerCapRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.lower_trim, opts);
			lowerTrimBitmap = Bitmap.createScaledBitmap(bitmap, lowerTrimRect.width(),
					lowerTrimRect.height(), true);

			bitmap = BitmapFactory.decodeResource(resources, R.drawable.plug);
			plugBitmap = Bitmap.createScaledBitmap(bitmap, plugRect.width(), plugRect.height(), true);
		} else {
			Bitmap dummy = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			shellTopCapBitmap = shellTopEdgeBitmap = shellMidBitmap = shellMidEdgeBitmap = shellTopBitmap = dummy;
			levelFillBitmap = levelTopBitmap = levelBottomBitmap = dummy;
			lowerTipBitmap = lowerEdgeBitmap = lowerBodyBitmap = lowerCapBitmap = lowerTrimBitmap = dummy;
			plugBitmap = dummy;
		}
	}

	/**
	 * Moves every bubble by one tick; removal is left to removeDeadBubbles.
	 */
	private void updateBubbles() {
		for (int i = bubbles.size() - 1; i >= 0; i--) {
			Bubble part = (Bubble) bubbles.get(i);
			part.update();
		}
	}

	/**
	 * Only one thread at a time; stopBubbleThread clears the field so the next visible event
	 * starts a fresh one.
	 */
	private void startBubbleThread() {
		if (bubbleThread == null) {
			bubbleThread = new BubbleThread();
			bubbleThread.start();
		}
	}

	private void removeDeadBubbles() {
		// Walks backward so remove(i) shifts only elements already visited.
		for (int i = bubbles.size() - 1; i >= 0; i--) {
			Bubble part = (Bubble) bubbles.get(i);
			if (part.isFinished()) {
				bubbles.remove(i);
			}
		}
	}

	private void getOriginalBitmapSizes() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getContext().getResources(), R.drawable.plug, opts);
		originalWidth = opts.outWidth;
		originalHeight = opts.outHeight;
	}

	private void spawnBubbles(int p_num) {
		// Does nothing when bubbles are off, which setBubbles forces on low-end devices.
		if (bubblesEnabled) {
			for (int i = 0; i < p_num; i++) {
				bubbles.add(new Bubble(bubbleSize));
			}
		}
	}

	/**
	 * Checks twelve rects; levelFillRect and plugRect are not among them.
	 */
	private boolean areRectsReady() {
		return !(shellTopRect.isEmpty() || shellTopEdgeRect.isEmpty() || shellMidRect.isEmpty()
				|| shellMidEdgeRect.isEmpty() || shellBottomRect.isEmpty() || levelTopRect.isEmpty()
				|| levelBottomRect.isEmpty() || lowerTipRect.isEmpty() || lowerEdgeRect.isEmpty()
				|| lowerBodyRect.isEmpty() || lowerCapRect.isEmpty() || lowerTrimRect.isEmpty());
	}

	/**
	 * Positions come from a 1048 by 1863 reference frame scaled by the bounds width; only
	 * horizontal edges follow bounds, vertical ones are measured from the view's top. Example:
	 * width 524 gives scale 0.5, top 90, bottom 931.
	 */
	private void layoutShell() {
		final int width = 1048;
		final int height = 1863;
		final float scale = bounds.width() / (float) width;

		int left = bounds.left;
		int right = bounds.right;
		int top = (int) (scale * 180);
		int bottom = (int) (scale * height);

		shellMidEdgeRect.set(left, top, right, (int) (scale * 250));
		shellBottomRect.set(left, (int) (scale * 1793), right, bottom);

		// Integer split of the span; with top 90 and bottom 931, 841*36/1686 is 17 and
		// 841*1650/1686 is 823, giving 107 and 913.
		int topEdgeBottom = top + (bottom - top) * 36 / 1686;
		int bottomEdgeTop = top + (bottom - top) * 1650 / 1686;

		shellTopRect.set(left, (int) (scale * 180), right, topEdgeBottom);
		shellTopEdgeRect.set(left, topEdgeBottom, right, bottomEdgeTop);
		shellMidRect.set(left, bottomEdgeTop, right, bottom);

		lowerCapRect.set(left, (int) (scale * 0), right, (int) (scale * 227));
		lowerTrimRect.set(left, (int) (scale * 1817), right, (int) (scale * 1963));
	}

	/**
	 * Runs on every layout and every setValue, moving the level rects with the current value.
	 */
	private void layoutLevel() {
		final int width = 1048;
		final float scale = bounds.width() / (float) width;

		int left = bounds.left;
		int right = bounds.right;
		int top = (int) (scale * 201);
		int bottom = (int) (scale * 1770);
		int lowerBottom = (int) (scale * 1840);

		// At scale 1, top 201 and lowerBottom 1840 give a span of 1639, split at 236 and 1804.
		int lowerEdgeTop = top + (lowerBottom - top) * 36 / 1659;
		int lowerBodyTop = top + (lowerBottom - top) * 1623 / 1659;
		lowerTipRect.set(left, top, right, lowerEdgeTop);
		lowerEdgeRect.set(left, lowerEdgeTop, right, lowerBodyTop);
		lowerBodyRect.set(left, lowerBodyTop, right, lowerBottom);

		// gap is negative, so value 0 puts levelTop at bottom (1770) and value 1 at top (201); at
		// 0.5, (int)(-784.5) is -784, giving levelTop 986 and levelBottom 1056.
		int gap = top - bottom;
		int levelTop = (int) (gap * value) + bottom;
		int levelBottom = (int) (gap * value) + lowerBottom;
		int levelMid = (levelTop + levelBottom) / 2;
		int lowerMid = (bottom + lowerBottom) / 2;

		levelTopRect.set(left, levelTop, right, levelBottom);
		levelBottomRect.set(left, bottom, right, lowerBottom);
		levelFillRect.set(left, levelMid, right, lowerMid);

		// Bubbles are inset 1.5 bubble widths from each side and span from the level's middle down
		// to the lower part's middle.
		bubbleSize = bounds.width() / 20;
		int bubbleHCrop = bubbleSize * 3 / 2;
		bubbleArea.set(left + bubbleHCrop, levelMid, right - bubbleHCrop, lowerMid);
		bubbleRange = (levelTop - levelBottom) / 3;
	}

	/**
	 * fitBounds must run first because every later step reads bounds; layoutText sets plugRect,
	 * which loadBitmaps scales to.
	 */
	private void layout(int p_width, int p_height) {
		fitBounds(p_width, p_height);

		layoutShell();
		layoutLevel();

		layoutText();
	}

	private void fitBounds(int p_width, int p_height) {
		float ratio = (float) p_width / (float) p_height;

		final float widthPerHeight = 0.53360486f;
		// Example 600x800: ratio 0.75, width becomes round(426.88) = 427, bounds (86, 0, 513,
		// 800); for 300x800 the height becomes 562, bounds (0, 119, 300, 681).
		if (ratio > widthPerHeight) { // wider than the battery image
			int adjustedWidth = Math.round(p_height * widthPerHeight);
			bounds.set((p_width - adjustedWidth) / 2, 0, (p_width + adjustedWidth) / 2, p_height);
		} else {
			int adjustedHeight = Math.round(p_width / widthPerHeight);
			bounds.set(0, (p_height - adjustedHeight) / 2, p_width, (p_height + adjustedHeight) / 2);
		}
	}

	/**
	 * Maps the lowerEdgeRect top to 1 and its bottom to 0; with top 236 and height 1568, a touch
	 * at 1020 gives 0.5, and setValue clamps touches outside.
	 */
	private void setValueByTouchedY(float aY) {
		float normalizedY = aY - lowerEdgeRect.top;
		float percentage = normalizedY / lowerEdgeRect.height();
		setValue(1 - percentage);
	}

	private void layoutText() {
		final float divideBy = 7.5f;

		textSize = bounds.width() / divideBy;
		// Text is a 7.5th of the bounds width but never below 15 dp.
		if (Tools.pxToDp(textSize) < 15) {
			textSize = Tools.dpToPx(15);
		}

		textCenterX = bounds.exactCenterX();
		final float offsetInPercents = 0.62f;
		textBaseline = bounds.height() * offsetInPercents;

		final float userScale = 5.6f;

		int plugWidth = Math.round(bounds.width() / userScale);
		// Plug width is a 5.6th of the bounds width, height scaled by the drawable's own ratio;
		// its top sits at 69% of the bounds height.
		int plugHeight = originalHeight * plugWidth / originalWidth;
		int shiftLeft = (bounds.width() - plugWidth) / 2;
		int shiftUp = Math.round(bounds.height() * 0.69f);
		plugRect = new Rect(bounds.left + shiftLeft, shiftUp, bounds.left + shiftLeft + plugWidth,
				shiftUp + plugHeight);
	}

	private void drawLowerParts(Canvas p_canvas) {
		p_canvas.drawBitmap(lowerTipBitmap, lowerTipRect.left, lowerTipRect.top, paint);
		// Bitmaps already scaled to their rect are drawn at its corner; the one-pixel strip is
		// stretched to fill lowerEdgeRect.
		p_canvas.drawBitmap(lowerEdgeBitmap, null, lowerEdgeRect, paint);
		p_canvas.drawBitmap(lowerBodyBitmap, lowerBodyRect.left, lowerBodyRect.top, paint);
		p_canvas.drawBitmap(lowerCapBitmap, lowerCapRect.left, lowerCapRect.top, paint);
		p_canvas.drawBitmap(lowerTrimBitmap, lowerTrimRect.left, lowerTrimRect.top, paint);
	}

	private void drawShell(Canvas p_canvas) {
		p_canvas.drawBitmap(shellTopCapBitmap, shellTopRect.left, shellTopRect.top, paint);
		p_canvas.drawBitmap(shellTopEdgeBitmap, null, shellTopEdgeRect, paint);
		p_canvas.drawBitmap(shellMidBitmap, shellMidRect.left, shellMidRect.top, paint);
		p_canvas.drawBitmap(shellMidEdgeBitmap, shellMidEdgeRect.left, shellMidEdgeRect.top, paint);
		p_canvas.drawBitmap(shellTopBitmap, shellBottomRect.left, shellBottomRect.top, paint);
	}

	private void drawLevel(Canvas p_canvas) {
		// Tint comes from the scheme's colour for the current value; a disabled view draws
		// untinted, and the filter is cleared afterwards so later parts are never tinted.
		if (isEnabled()) {
			ColorFilter filter = ColorFilters.getColorFilter(colorScheme.getColor(value), false);
			paint.setColorFilter(filter);
		}
		p_canvas.drawBitmap(levelFillBitmap, null, levelFillRect, paint);
		p_canvas.drawBitmap(levelTopBitmap, levelTopRect.left, levelTopRect.top, paint);
		p_canvas.drawBitmap(levelBottomBitmap, levelBottomRect.left, levelBottomRect.top, paint);
		paint.setColorFilter(null);
	}

	private void drawBubbles(Canvas p_canvas) {
		// Size is read once, so bubbles added during the loop wait for the next frame.
		for (int i = 0, end = bubbles.size(); i < end; i++) {
			Bubble part = (Bubble) bubbles.get(i);
			part.draw(p_canvas, bubbleArea);
		}
	}

	private void drawPlug(Canvas p_canvas) {
		// Any nonzero value counts as plugged.
		if (devicePlugged != 0) {
			p_canvas.drawBitmap(plugBitmap, plugRect.left, plugRect.top, paint);
		}
	}

	private void drawText(Canvas p_canvas) {
		if (showPercents) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
			p_canvas.drawText(valueText, textCenterX, textBaseline, paint);
		}
	}

	/**
	 * Sends animation ticks while bubbles exist.
	 */
	private class BubbleThread extends Thread {
		/**
		 * Sends a tick every 30 ms while bubbles exist, otherwise polls every 100 ms; an interrupt
		 * set between sleeps makes the next sleep throw, which ends the loop.
		 */
		public void run() {
			while (true) {
				try {
					while (bubbles.size() > 0) {
						Message tick = Message.obtain();
						bubbleHandler.sendMessage(tick);

						Thread.sleep(30);
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * Moves the bubbles on each tick and spawns new ones.
	 */
	static class BubbleHandler extends Handler {
		WeakReference viewRef;

		BubbleHandler(BatteryView p_view) {
			viewRef = new WeakReference(p_view);
		}

		/**
		 * Each tick moves bubbles, drops faded ones, tops up when fewer than two remain, then
		 * redraws.
		 */
		public void handleMessage(Message m) {
			BatteryView view = (BatteryView) viewRef.get();
			if (view == null) {
				return;
			}
			view.updateBubbles();
			view.removeDeadBubbles();

			if (view.bubbles.size() < 2) {
				long minute = 60 * 1000;
				long viewShownTime = System.currentTimeMillis() - view.startTime;
				long menaingfulTime = view.devicePlugged == 0 ? 1 * minute : 3 * minute;
				if (viewShownTime <= menaingfulTime) {
					// Current millis mod 6 plus 1 spawns between one and six bubbles.
					view.spawnBubbles((int) (System.currentTimeMillis() % 6) + 1);
				}
			}

			view.invalidate();
		}
	}

	/**
	 * relX and relY are fractions of bubbleArea: relY 1 is its bottom, 0 its top.
	 */
	private class Bubble {
		private RectF bounds = new RectF();
		public double minY;
		public double relY;
		public double relX;
		public double size;
		public int alpha;
		public double riseSpeed;

		public Bubble(float p_size) {
			if (bubbleArea.height() == 0) {
				// A bubble with alpha 0 counts as finished, so it is removed on the first tick.
				alpha = 0;
			} else {
				relX = random.nextDouble();

				double rangeRel = (double) bubbleRange / bubbleArea.height();

				// the bubble is closer to the edge, therefore can not go that
				// far up!
				double distFromCenterRel = Math.abs(relX - 0.5f) * 2;
				// Bubbles nearer the sides get a smaller range; relX 0.25 gives distance 0.5 and
				// keeps about 0.71 of it, relX 0 or 1 keeps none.
				rangeRel *= Math.sqrt(1 - distFromCenterRel);

				double rand = random.nextDouble();
				double sign = random.nextBoolean() ? 1 : -1;
				double offset = rangeRel * rand * sign;
				// Start and end share the offset, so every bubble rises exactly one area height.
				relY = 1 + offset;
				minY = 0 + offset;
				riseSpeed = 0.003 + random.nextDouble() * 0.003; // the bigger
				// value speeds
				// up quicker
				riseSpeed /= Math.max(0.1, value);
				// Reuses rand and sign from the offset, so size ranges from 0.75 to 1.25 of p_size
				// and tracks the offset.
				size = p_size * (0.25 * rand * sign + 0.25 + 0.75);
				alpha = 100;
			}
		}

		public boolean isFinished() {
			return alpha == 0;
		}

		public void draw(Canvas p_canvas, Rect p_inRect) {
			int x = p_inRect.left + (int) (p_inRect.width() * relX);
			int y = p_inRect.top + (int) (p_inRect.height() * relY);
			bounds.set((float) (x - size / 2), (float) (y - size / 2), (float) (x + size / 2),
					(float) (y + size / 2));
			// Alpha is set back to 255 after drawing because the paint is shared with every other
			// part.
			paint.setAlpha(alpha);
			p_canvas.drawBitmap(bubbleBitmap, null, bounds, paint);
			paint.setAlpha(255); // reset
		}

		public void update() {
			// While rising, alpha is 255 times (1 minus relY), floored at 100; relY 0.2 gives 204.
			// Past minY a bubble grows 2.5% and loses 10 alpha per tick, so from 255 it fades in
			// 26 ticks.
			if (relY > minY) {
				relY -= riseSpeed;
				size *= 1.002;
				alpha = Math.max((int) (255 * (1 - Math.max(relY, 0.0f))), 100);
			} else {
				size *= 1.025;
				alpha = Math.max(0, alpha - 10);
			}
		}
	}

	public float getValue() {
		return value;
	}

	public void resetStartTime() {
		// Restarts the window in which bubbles spawn on their own.
		startTime = System.currentTimeMillis();
	}

	public void stopBubbleThread() {
		if (null != bubbleThread) {
			bubbleThread.interrupt();
			bubbleThread = null;
		}
	}

	@Override
	protected void onDraw(Canvas p_canvas) {
		// A NullPointerException, such as from a bitmap still unset before the first size change,
		// ends the frame at that point.
		try {
			drawShell(p_canvas);
			drawLevel(p_canvas);
			drawBubbles(p_canvas);
			drawLowerParts(p_canvas);

			drawText(p_canvas);
			drawPlug(p_canvas);
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void onSizeChanged(int p_w, int p_h, int p_oldw, int p_oldh) {
		// Zero sizes are skipped; an OutOfMemoryError while decoding leaves the earlier bitmaps in
		// place.
		if (p_w > 0 && p_h > 0) {
			try {
				layout(p_w, p_h);
				loadBitmaps();
			} catch (OutOfMemoryError e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true for ACTION_DOWN makes the view receive the move and up events that
		// follow.
		case MotionEvent.ACTION_DOWN:
			spawnBubbles(3);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// hand mode active?
			if (changeByHandMode) {
				// Move and up change the level only in hand mode and when Tools does not ignore
				// the touch.
				if (!Tools.isIgnoredTouch(event)) {
					// change the fill level
					setValueByTouchedY(event.getY());
				}
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int p_visibility) {
		// The tick thread runs only while the window is visible.
		if (p_visibility == View.VISIBLE) {
			startBubbleThread();
		} else {
			stopBubbleThread();
		}
	}

	/**
	 * @param bubbles
	 *            the bubbles to set
	 */
	public void setBubbles(boolean bubbles) {
		// Low-end devices never get bubbles, whatever the argument.
		this.bubblesEnabled = !DeviceChecks.isLowEndDevice() && bubbles;
	}

	/**
	 * @param changeByHandMode
	 *            the changeByHandMode to set
	 */
	public void setChangeByHandMode(boolean changeByHandMode) {
		this.changeByHandMode = changeByHandMode;
	}

	/**
	 * @param colorScheme
	 *            the colorScheme to set
	 */
	public void setColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
		invalidate();
	}

	/**
	 * @param devicePlugged
	 *            the devicePlugged to set
	 */
	public void setDevicePlugged(int devicePlugged) {
		this.devicePlugged = devicePlugged;
		invalidate();
	}

	/**
	 * @param p_onChangeListener
	 *            the onChangeListener to set
	 */
	public void setOnChangeListener(OnChangeListener p_onChangeListener) {
	}

	/**
	 * @param p_showPercents
	 *            the showPercents to set
	 */
	public void setShowPercents(boolean p_showPercents) {
		showPercents = p_showPercents;
		invalidate();
	}

	/**
	 * Sets the fill level
	 * 
	 * @param aValue
	 *            between 0 and 1
	 */
	public void setValue(float aValue) {
		// levelTopRect keeps the same height for every value, so the bitmaps scaled for it in
		// loadBitmaps still fit after this relayout.
		value = (float) Tools.clamp(aValue, 0, 1);
		valueText = Math.round(value * 100) + "%";
		layoutLevel();
		invalidate();
	}

	public void setBatteryStatus(int p_batteryStatus) {
	}

	public static interface OnChangeListener {
	}
}
