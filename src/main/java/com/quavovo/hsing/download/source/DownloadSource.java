package com.quavovo.hsing.download.source;

/**
 * What a download task fetches: the url of the file.
 */
public class DownloadSource<T> {
    public final String url;

    public DownloadSource(String url) {
        this.url = url;
    }
}
