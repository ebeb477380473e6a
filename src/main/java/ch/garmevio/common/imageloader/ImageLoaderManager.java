/*
 * Process-wide entry point that loads a URL's image into an ImageView through a BitmapDownloader
 * backed by a disk cache with a fixed index file name. The view is tagged with the URL when the
 * load starts, and the result is applied only if the tag still matches, so a view rebound to
 * another URL in the meantime keeps the newer image.
 */
package ch.garmevio.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoaderManager
{

    private MemoryCache mMemoryCache;
    private DiskCache mDiskCache;
    private BitmapDownloader mBitmapDownloader;

    private static ImageLoaderManager mInstance;

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and only the context from the first call reaches the disk cache.
     */
    public static ImageLoaderManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            synchronized (ImageLoaderManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ImageLoaderManager(context);
                }
            }
        }

        return mInstance;
    }

    private ImageLoaderManager(Context context)
    {
        mDiskCache = new DiskCache(context, "AboutBox.ImageLoaderManager");
        mBitmapDownloader = new BitmapDownloader(mDiskCache, mMemoryCache);
    }

    public void load(ImageView imageView, String url)
    {
        // Clearing first means the view shows nothing, not a previous image, while the load runs.
        imageView.setImageBitmap(null);
        imageView.setTag(url);
        BitmapDownloader.GetBitmapListener listener = new BitmapDownloader.GetBitmapListener()
        {
            @Override
            public void onBitmapArrived(int id, Bitmap bitmap)
            {
                if (url.equals(imageView.getTag()))
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
        // The listener ignores the id, so 0 is passed.
        mBitmapDownloader.getBitmap(url, listener, 0);
    }
}
