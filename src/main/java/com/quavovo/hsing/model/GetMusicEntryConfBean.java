package com.quavovo.hsing.model;

import java.util.List;

/**
 * The song library's entry cards and whether uploading one's own video is offered
 * (uploadVideo 1).
 */
public class GetMusicEntryConfBean {
    private int uploadVideo;
    private List<MusicEntryConfig> list;

    public int getUploadVideo() {
        return uploadVideo;
    }

    public List<MusicEntryConfig> getList() {
        return list;
    }

    /**
     * An entry card: its name, icon and the page it opens.
     */
    public static class MusicEntryConfig {
        private String name;
        private String icon;
        private String url;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
