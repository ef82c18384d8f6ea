package com.quavovo.hsing.model;

import java.util.List;

/**
 * A catalog of the song library (e.g. languages, styles) and its tags.
 */
public class SongTagsBean {
    private String name;
    private List<SongTag> list;

    public String getName() {
        return name;
    }

    public List<SongTag> getList() {
        return list;
    }

    /**
     * A tag that opens the songs of that kind and id.
     */
    public static class SongTag {
        private int id;
        private String kind;
        private String tagname;

        public int getId() {
            return id;
        }

        public String getKind() {
            return kind;
        }

        public String getTagname() {
            return tagname;
        }
    }
}
