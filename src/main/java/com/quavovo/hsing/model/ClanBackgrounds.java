package com.quavovo.hsing.model;

import java.util.List;

/**
 * Holds the clan theme list; the list is null until set.
 */
public class ClanBackgrounds {
    private List<ClanTheme> backgrounds;

    public List<ClanTheme> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(List<ClanTheme> backgrounds) {
        this.backgrounds = backgrounds;
    }
}
