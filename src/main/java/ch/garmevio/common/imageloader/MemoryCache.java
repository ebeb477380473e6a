/*
 * Small in-process cache of byte arrays keyed by URL, holding at most 15 entries of at most 10240
 * bytes each, looked up by linear scan.
 */
package ch.garmevio.common.imageloader;

import java.util.ArrayList;
import java.util.List;

public class MemoryCache
{
    private static final int MAX_FILES = 15;
    private static final int MAX_FILE_ZIZE = 10240;

    private List<MemoryRecord> memory = new ArrayList<MemoryRecord>();

    private class MemoryRecord
    {
        public MemoryRecord(String url, byte[] data)
        {
            this.url = url;
            this.data = data;
        }

        String url;
        byte[] data;
    }

    public void putFile(String url, byte[] file)
    {
        // skip file bigger then limit.
        if (file.length <= MAX_FILE_ZIZE)
        {
            // on overflow replace the first element
            if (memory.size() < MAX_FILES)
            {
                memory.add(new MemoryRecord(url, file));
            } else
            {
                memory.set(0, new MemoryRecord(url, file));
            }

        }
    }

    public byte[] getFile(String url)
    {
        // Returns the first record whose url matches, so with duplicates the earlier one wins.
        for (MemoryRecord r : memory)
        {
            if (r.url.equals(url))
            {
                return r.data;
            }
        }

        return null;
    }
}
