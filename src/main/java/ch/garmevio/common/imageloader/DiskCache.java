/*
 * Persistent byte cache keyed by URL, storing each entry as a file in the app's cache directory
 * and tracking them in a JSON index file there. The index holds url, file name and last access
 * time per entry. It is reloaded from disk on every lookup and purge, and written back whenever an
 * entry is added, found or removed, so the file rather than the in-memory list is the reference
 * copy. When more than MAX_FILES entries exist, the least recently accessed are deleted until 150
 * remain.
 */
package ch.garmevio.common.imageloader;

import android.content.Context;
import android.text.format.Time;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskCache
{
    public static class CachedFile
    {
        public String fileName;
        public String url;
        public long lastAccess;

        void accessNow()
        {
            Time now = new Time();
            now.setToNow();
            // toMillis(true) ignores daylight-saving state when converting.
            lastAccess = now.toMillis(true);
        }
    }

    private Context mContext;
    private String mIndexFile;
    private ArrayList<CachedFile> mIndex = new ArrayList<CachedFile>();
    private static final int MAX_FILES = 200;

    public DiskCache(Context context, String indexFileName)
    {
        mContext = context;
        mIndexFile = indexFileName;

        loadIndex();
    }

    private synchronized void saveIndex()
    {
        File indexFile = getIndexFile();

        if (!indexFile.exists())
        {
            try
            {
                indexFile.createNewFile();
            }
            catch (Exception e)
            {}
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(indexFile);
            byte[] buffer = indexToString().getBytes("UTF-8");
            fos.write(buffer);
            fos.close();
        }
        catch (Exception e)
        {}
    }

    /**
     * A missing or unreadable index file, as on first use, leaves the index empty; parse errors
     * are handled inside stringToIndex.
     */
    private synchronized void loadIndex()
    {
        File indexFile = getIndexFile();

        try
        {
            FileInputStream fis = new FileInputStream(indexFile);
            byte[] buffer = ByteStreams.toByteArray(fis);
            fis.close();

            String s = new String(buffer, "UTF-8");
            stringToIndex(s);
        }
        catch (Exception e)
        {
            mIndex.clear();
        }

    }

    public synchronized void putFile(String url, byte[] file)
    {
        // findFile reloads the index and, on a hit, already stamps and saves the access time, so
        // the existing branch only restamps it in memory.
        int i = findFile(url);
        CachedFile entry;

        if (i >= 0)
        {
            // Entry alredy exists
            entry = mIndex.get(i);
            entry.accessNow();
        } else
        {
            // mark as used
            entry = new CachedFile();
            entry.accessNow();

            // Create new entry
            entry.url = url;
            // Names combine the entry count plus one with the current time in milliseconds, e.g.
            // fb_c_3 followed by the clock value when two entries exist, so a count reused after a
            // purge still gets a distinct name.
            entry.fileName = getRootPath() + "fb_c_" + (mIndex.size() + 1)
                    + System.currentTimeMillis();

            mIndex.add(entry);

            // update index
            saveIndex();
        }

        // store file
        try
        {
            // An existing entry's file is overwritten with the new bytes; write failures are
            // ignored and the index entry stays.
            File f = new File(entry.fileName);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(file);
            fos.close();
        }
        catch (Exception e)
        {}

        // purge cache
        if (mIndex.size() > MAX_FILES)
        {
            clearCache(MAX_FILES - 50);
        }
    }

    public synchronized byte[] getFile(String url)
    {
        byte[] result = null;

        int i = findFile(url);

        if (i >= 0)
        {
            // File found. Open and return.
            result = getFile(i);
        }

        return result;
    }

    // Index of a file (or -1, if none)
    public synchronized int findFile(String url)
    {
        // Reloading first makes the returned position valid for the list as read from disk, which
        // getFile(int) then indexes into within the same synchronized call.
        loadIndex();
        for (int i = 0; i < mIndex.size(); ++i)
        {
            if (mIndex.get(i).url.equals(url))
            {
                // mark as used
                mIndex.get(i).accessNow();
                saveIndex();
                return i;
            }
        }

        return -1;
    }

    /**
     * Position i refers to mIndex as last loaded; a missing or unreadable file yields null.
     */
    public synchronized byte[] getFile(int i)
    {
        byte[] result = null;

        try
        {
            File f = new File(mIndex.get(i).fileName);
            FileInputStream fis = new FileInputStream(f);
            byte[] buffer = ByteStreams.toByteArray(fis);
            fis.close();
            result = buffer;
        }
        catch (Exception e)
        {}

        return result;
    }

    private synchronized String indexToString()
    {
        JSONArray indexArray = new JSONArray();
        for (CachedFile entry : mIndex)
        {
            JSONObject entryObj = new JSONObject();
            try
            {
                entryObj.put("url", entry.url);
                entryObj.put("fileName", entry.fileName);
                entryObj.put("lastAccess", entry.lastAccess);
            } catch (Exception e)
            {
            }

            indexArray.put(entryObj);
        }
        return indexArray.toString();
    }

    /**
     * Fields that fail to parse are left at their defaults but the entry is still added; a failure
     * parsing the array keeps the entries read before it.
     */
    private synchronized void stringToIndex(String data)
    {
        mIndex.clear();
        try
        {
            JSONArray indexArray = new JSONArray(data);

            for (int i = 0; i < indexArray.length(); ++i)
            {
                JSONObject entry = indexArray.getJSONObject(i);

                CachedFile newEntry = new CachedFile();

                try
                {
                    newEntry.url = entry.getString("url");
                    newEntry.fileName = entry.getString("fileName");
                    newEntry.lastAccess = entry.getLong("lastAccess");
                } catch (Exception e)
                {
                }

                mIndex.add(newEntry);
            }
        } catch (Exception e)
        {
        }
    }

    private String getRootPath()
    {
        String result = mContext.getCacheDir().getAbsolutePath();
        if (!result.endsWith("/"))
            result += "/";
        return result;
    }

    private File getIndexFile()
    {
        return new File(getRootPath() + mIndexFile);
    }

    private synchronized void clearCache(int favoriteFiles)
    {
        loadIndex();

        // sort index, most recently accessed first
        LastAccessComparator comparator = new LastAccessComparator();
        // Reversing the ascending comparator puts the newest first, so the entries to drop sit at
        // the end.
        Collections.sort(mIndex, Collections.reverseOrder(comparator));

        // delete oldest entries
        int i = mIndex.size() - 1;
        // Deletes from the tail down to position favoriteFiles; e.g. with 201 entries and 150,
        // positions 200 to 150 go, 51 in all, leaving 150. Passing 0 removes everything.
        while (i >= favoriteFiles)
        {
            String fileName = mIndex.get(i).fileName;
            File f = new File(fileName);
            f.delete();

            mIndex.remove(i);

            --i;
        }

        // Save index
        saveIndex();
    }

    public void clear()
    {
        clearCache(0);
    }

    /**
     * Returns the live list, not a copy; its contents are replaced by each reload.
     */
    public ArrayList<CachedFile> getIndex()
    {
        return mIndex;
    }

    private static class LastAccessComparator implements Comparator<CachedFile>
    {
        @Override
        public int compare(CachedFile object1, CachedFile object2)
        {
            // Orders by lastAccess ascending using comparisons rather than subtracting the longs.
            return (object1.lastAccess > object2.lastAccess ? 1 : (object1.lastAccess < object2.lastAccess ? -1
                    : 0));
        }
    }

}
