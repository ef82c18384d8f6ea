package com.quavovo.hsing.model;

import java.util.List;

/**
 * Immutable holder of a HotTopic list; getList returns the stored reference itself.
 */
public final class HotTopicPage {
    private final List<HotTopic> list;

    public HotTopicPage(List<HotTopic> list) {
        this.list = list;
    }

    public final List<HotTopic> getList() {
        return this.list;
    }

}
