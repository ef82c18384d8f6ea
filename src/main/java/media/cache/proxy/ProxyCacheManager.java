package media.cache.proxy;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.UrlConfig;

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
 * cached file (file://) once it is complete and the remote url until then, so playback never waits
 * for the cache.
 * A url that ends in "?sid=<songId>&suffix=<.hsing|.mv>" (MediaService, WaterMarkDialog2) names the
 * work's own file: it is cached at its playPath, songFriendsDir + songId + suffix, written as that
 * path + ".temp" until it is whole. Other urls are cached under cacheDir/media by their md5.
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
        return file.exists() ? "file://" + file.getAbsolutePath() : remoteUrl(url);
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
        File file = cacheFile(url);
        if (file.exists()) {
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
        File file = tempFile(url);
        HttpURLConnection connection = null;
        try {
            long offset = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(remoteUrl(url)).openConnection();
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
                    out.close();
                    File whole = cacheFile(url);
                    if (file.renameTo(whole)) {
                        notifyProgress(whole, url, 100, cached, cached);
                    }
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

    /** The whole cached file of url: the work's playPath for a "?sid=..&suffix=.." url. */
    static File cacheFile(String url) {
        String sid = queryValue(url, "sid");
        String suffix = queryValue(url, "suffix");
        if (sid != null && suffix != null) {
            File dir = new File(UrlConfig.songFriendsDir);
            dir.mkdirs();
            return new File(dir, sid + suffix);
        }
        File dir = new File(HSingApplication.getInstance().getCacheDir(), "media");
        dir.mkdirs();
        return new File(dir, key(url));
    }

    /** The partial file while url is being cached. */
    static File tempFile(String url) {
        return new File(cacheFile(url).getPath() + ".temp");
    }

    /** The url to fetch: url without the "?sid=..&suffix=.." that only names the cache file. */
    static String remoteUrl(String url) {
        int index = url.lastIndexOf("?sid=");
        return index >= 0 && queryValue(url, "suffix") != null ? url.substring(0, index) : url;
    }

    private static String queryValue(String url, String name) {
        int index = url.lastIndexOf("?sid=");
        if (index < 0) {
            return null;
        }
        for (String pair : url.substring(index + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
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
