/*
 * Resolves a song's lyric file by id: it looks for a file named after the song id in the lyric,
 * accompaniment and song-friends directories, and when none is found it starts a download into the
 * lyric directory and returns null. The download finishes asynchronously through DownloadManager,
 * which calls onDownloadFinished; on success every registered LyricListener gets the song id and
 * saved path. pendingIds stops a second download of the same id while one is in flight.
 */
package com.quavovo.hsing.room.kroom.helper;

import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LyricCache implements DownloadCallbacks.DownloadListener {
    /**
     * Searched in insertion order, so a file in the lyric directory wins over one of the same name
     * in the other two.
     */
    private List<String> searchDirs = new ArrayList<>();
    /**
     * An id leaves this list on any finish code, so a failed download can be requested again.
     */
    private List<Long> pendingIds = new ArrayList<>();
    private Set<LyricListener> listeners = new HashSet<>();

    public interface LyricListener {
        void onLyricReady(int songId, String path);
    }

    public void addListener(LyricListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(LyricListener listener) {
        this.listeners.remove(listener);
    }

    private void notifyListeners(int songId, String path) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ((LyricCache.LyricListener)iterator.next()).onLyricReady(songId, path);
        }

    }

    public LyricCache() {
        this.searchDirs.add(ApiConfig.lyricDir);
        this.searchDirs.add(ApiConfig.accompanyDir);
        this.searchDirs.add(ApiConfig.songFriendsDir);
    }

    private File findLocalFile(String name) {
        for(Iterator iterator = this.searchDirs.iterator(); iterator.hasNext(); ) {
            String dir = (String)iterator.next();
            File file = new File(dir, name);
            if(file.exists()) {
                return file;
            }
        }

        return null;
    }

    /**
     * True only when the file's text parses as a JSON object with a lyric key; any parse error is
     * printed and yields false.
     */
    public boolean hasLyric(File file) {
        String content = FileUtil.readFile(file, false);

        try {
            if(new JSONObject(content).has("lyric")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null result means a download may have started; the path arrives later through
     * onLyricReady, and nothing is delivered if it fails.
     */
    public String getLyricPath(int songId, String url) {
        File file = this.findLocalFile(String.valueOf(songId));
        if(file == null) {
            this.requestDownload(songId, url);
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    private void requestDownload(int songId, String url) {
        long id = songId;
        // The long is boxed to Long here just as it is stored below, so this matches an earlier
        // request for the same song.
        if(this.pendingIds.contains(id)) {
            return;
        }

        this.pendingIds.add(Long.valueOf(id));
        DownloadManager.getInstance().download(url, id, String.valueOf(songId), ApiConfig.lyricDir, this, false, false, null, false);
    }

    @Override
    public void onDownloadFinished(long id, int code, long total, String path) {
        this.pendingIds.remove(Long.valueOf(id));
        if(code == 0) {
            // Narrowing back to int is exact because the id was widened from the int song id.
            this.notifyListeners((int)id, path);
        }
    }

    @Override
    public void onDownloadProgress(long id, long current, long total, String path) {
        LogUtil.logWarn("devlog", "onDownloadProgress -> " + id + " " + path);
    }
}
