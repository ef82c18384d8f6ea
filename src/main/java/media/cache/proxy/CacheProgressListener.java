package media.cache.proxy;

import java.io.File;

/**
 * Progress of caching one url: the cache file, the percent cached, and the cached and total bytes.
 */
public interface CacheProgressListener {
    void onCacheAvailable(File cacheFile, String url, int bufferPercent, long cachedLength, long totalLength);
}
