/*
 * Loads image bytes for a URL off the main thread, trying a memory cache, then a disk cache, then
 * the network, and decodes them to a Bitmap. Each request runs as its own AsyncTask whose result,
 * null on any failure, is handed to the caller's listener together with the caller's id. Decoded
 * bytes are written back to whichever caches were supplied, so later requests for the same URL can
 * be served without downloading. Either cache may be null and is then skipped.
 */
package ch.garmevio.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapDownloader
{
    private DiskCache mCache;
    private MemoryCache mMemoryCache;

    public BitmapDownloader(DiskCache diskCache, MemoryCache memoryCache)
    {
        mCache = diskCache;
        mMemoryCache = memoryCache;
    }

    /**
     * getBitmap sets the fields before execute; doInBackground fills mBitmap on a worker thread
     * and onPostExecute reports it on the main thread.
     */
    private class LoadBitmapAsyncTask extends AsyncTask<Void, Void, Void>
    {
        public int mId;
        public String mUrl;
        public Bitmap mBitmap;
        public GetBitmapListener mListener;

        @Override
        protected Void doInBackground(Void... params)
        {
            mBitmap = load(mUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (mListener != null)
                mListener.onBitmapArrived(mId, mBitmap);
        }
    }

    public interface GetBitmapListener
    {
        void onBitmapArrived(int id, Bitmap bitmap);
    }

    public void getBitmap(String urlString, GetBitmapListener listener, int id)
    {
        LoadBitmapAsyncTask task = new LoadBitmapAsyncTask();
        task.mUrl = urlString;
        task.mListener = listener;
        task.mId = id;
        task.execute();
    }

    // Returns Bitmap, if sucessful operation. Else null.
    private Bitmap load(String url)
    {
        byte[] fileContent = null;

        // Load from memory cache
        if (mMemoryCache != null)
        {
            fileContent = mMemoryCache.getFile(url);
        }
        if (fileContent == null)
        {
            // Load from disk
            if (mCache != null)
            {
                fileContent = mCache.getFile(url);
            }
        }

        if (fileContent == null)
        {
            // Load from url
            fileContent = download(url);
        }

        Bitmap result = byteArrayToBitmap(fileContent);

        // Only bytes that decode are cached, so failed downloads and undecodable data never enter
        // either cache; bytes that came from a cache are stored again, which refreshes the disk
        // entry's access time.
        if (result != null)
        {
            // save to memory cache
            if (mMemoryCache != null)
            {
                mMemoryCache.putFile(url, fileContent);
            }

            // save to disk
            if (mCache != null)
            {
                mCache.putFile(url, fileContent);
            }
        }

        return result;
    }

    public Bitmap byteArrayToBitmap(byte[] data)
    {
        Bitmap result = null;
        try
        {
            // A null array from a failed download makes data.length throw; the catch turns that
            // into a null result.
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception e)
        {}
        return result;
    }


    public byte[] download(String url)
    {
        byte[] result = null;

        try
        {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.setUseCaches(true);
            conn.connect();

            InputStream is = conn.getInputStream();

            byte[] buffer = new byte[8192];

            ByteArrayOutputStream resultBos = new ByteArrayOutputStream();

            // Reads in 8KB chunks until end of stream; an IOException at any point leaves result
            // null, discarding any partial data.
            while (true)
            {
                int read = is.read(buffer);
                if (read == -1)
                    break;
                resultBos.write(buffer, 0, read);
            }

            is.close();

            result = resultBos.toByteArray();

        }
        catch (IOException e)
        {
        }

        return result;
    }

}
