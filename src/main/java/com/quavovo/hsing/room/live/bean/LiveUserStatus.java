/*
 * Carries a user's live status code and, optionally, the cover and title of their live session.
 * The status is fixed at construction, while the anchor details can be replaced through
 * setAnchor_info; either may be null.
 */
package com.quavovo.hsing.room.live.bean;

public final class LiveUserStatus {

    private final Integer status;

    private AnchorInfo anchor_info;

    /**
     * Immutable pair of cover and title.
     */
    public static final class AnchorInfo {
        private final String cover;
        private final String live_title;

        public AnchorInfo(String cover, String live_title) {
            this.cover = cover;
            this.live_title = live_title;
        }

        public final String getCover() {
            return cover;
        }

        public final String getLive_title() {
            return live_title;
        }
    }

    public LiveUserStatus(Integer status, AnchorInfo anchor_info) {
        this.status = status;
        this.anchor_info = anchor_info;
    }

    public final Integer getStatus() {
        return status;
    }

    public final AnchorInfo getAnchor_info() {
        return anchor_info;
    }

    public final void setAnchor_info(AnchorInfo anchorInfo) {
        this.anchor_info = anchorInfo;
    }

}
