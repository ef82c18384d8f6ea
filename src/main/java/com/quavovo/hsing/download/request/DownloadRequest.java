package com.quavovo.hsing.download.request;

import com.quavovo.hsing.download.source.DownloadSource;

/**
 * A plain GET of a url, as handed to DownloadManager.
 */
public class DownloadRequest<T> extends DownloadSource<T> {

    public DownloadRequest(String url) {
        super(url);
    }
}
