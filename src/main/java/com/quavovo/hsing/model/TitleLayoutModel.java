package com.quavovo.hsing.model;

/**
 * One tab of a SegmentedTitleLayout: the text shown and the id that the tab reports when clicked.
 */
public class TitleLayoutModel {
    public String mTitleText;
    public int mTitleTabId;

    public TitleLayoutModel(String titleText, int titleTabId) {
        mTitleText = titleText;
        mTitleTabId = titleTabId;
    }
}
