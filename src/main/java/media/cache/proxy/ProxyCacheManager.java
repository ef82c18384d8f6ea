package media.cache.proxy;

import com.quavovo.hsing.HSingApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches played media on disk. Registering a listener for a url starts caching it in the
 * background (resuming a partial file), and the listener hears the progress; getProxyUrl gives the
 * cached file once it is complete and the url itself until then, so playback never waits for the
 * cache.
 */
public class ProxyCacheManager {

    private static final ProxyCacheManager instance = new ProxyCacheManager();

    private final Map<String, CopyOnWriteArrayList<CacheProgressListener>> listeners = new HashMap<>();
    private final Map<String, Thread> tasks = new HashMap<>();

    public static ProxyCacheManager getInstance() {
        return instance;
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        return file.exists() && completeFile(url).exists() ? file.getAbsolutePath() : url;
    }

    public synchronized void registerListener(CacheProgressListener listener, String url) {
        if (url == null) {
            return;
        }
        CopyOnWriteArrayList<CacheProgressListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        if (completeFile(url).exists()) {
            File file = cacheFile(url);
            listener.onCacheAvailable(file, url, 100, file.length(), file.length());
        } else if (!tasks.containsKey(url)) {
            Thread task = new Thread(() -> download(url), "ProxyCache");
            tasks.put(url, task);
            task.start();
        }
    }

    public synchronized void unregisterListener(CacheProgressListener listener) {
        for (CopyOnWriteArrayList<CacheProgressListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Stops caching url; the part cached so far stays for a later resume.
     */
    public synchronized void cancel(String url) {
        Thread task = url != null ? tasks.remove(url) : null;
        if (task != null) {
            task.interrupt();
        }
    }

    private void download(String url) {
        File file = cacheFile(url);
        HttpURLConnection connection = null;
        try {
            long offset = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            long total = offset + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(offset);
                out.seek(offset);
                byte[] buffer = new byte[16 * 1024];
                long cached = offset;
                int lastPercent = -1;
                int n;
                while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    cached += n;
                    int percent = total > 0 ? (int) (cached * 100 / total) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyProgress(file, url, percent, cached, total);
                    }
                }
                if (!Thread.currentThread().isInterrupted() && (total <= 0 || cached >= total)) {
                    completeFile(url).createNewFile();
                    notifyProgress(file, url, 100, cached, cached);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (this) {
                if (tasks.get(url) == Thread.currentThread()) {
                    tasks.remove(url);
                }
            }
        }
    }

    private void notifyProgress(File file, String url, int percent, long cached, long total) {
        CopyOnWriteArrayList<CacheProgressListener> list;
        synchronized (this) {
            list = listeners.get(url);
        }
        if (list != null) {
            for (CacheProgressListener listener : list) {
                listener.onCacheAvailable(file, url, percent, cached, total);
            }
        }
    }

    private static File cacheFile(String url) {
        File dir = new File(HSingApplication.getInstance().getCacheDir(), "media");
        dir.mkdirs();
        return new File(dir, key(url));
    }

    /**
     * Marker that the cache file is whole.
     */
    private static File completeFile(String url) {
        return new File(cacheFile(url).getPath() + ".done");
    }

    private static String key(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
