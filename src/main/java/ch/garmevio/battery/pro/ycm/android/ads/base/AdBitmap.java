/*
 * Immutable holder for one bitmap with an x and y offset and a delay value. The class itself never
 * draws or times anything.
 */
package ch.garmevio.battery.pro.ycm.android.ads.base;

import android.graphics.Bitmap;

public class AdBitmap {

    /**
     * The initializer never takes effect, because the only constructor always overwrites delay.
     */
    private int delay = 100;

    private Bitmap mBitmap;

    private int offsetX;

    private int offsetY;

    public AdBitmap(Bitmap bitmap, int offsetX, int offsetY, int delay) {
        this.mBitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.delay = delay;
    }

    @Override
    public AdBitmap clone() {
        return new AdBitmap(this.mBitmap.copy(this.mBitmap.getConfig(), true),
                this.offsetX, this.offsetY, this.delay);
    }

    public Bitmap getBitmap() {
        // Returns the stored instance itself, not a copy, so changes through it affect this
        // AdBitmap.
        return mBitmap;
    }

    public int getDelay() {
        return delay;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
