package com.quavovo.hsing.download.callback;

import com.quavovo.hsing.download.source.DownloadSource;

/**
 * A download whose result is kept as a file, as handed to DownloadManager.
 */
public class FileCallback<T> extends DownloadSource<T> {

    public FileCallback(String url) {
        super(url);
    }
}
