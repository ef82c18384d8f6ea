/*
 * Data holder for a title, its display type, a nested title of the same type, and extra display
 * settings for a resource at a target URL.
 */
package com.quavovo.hsing.room.kroom.bean;

public class GiftPollBean {
    public String title;
    public int title_display_type;
    public GiftPollBean user_title;
    public ExtraBean extra;

    public static class ExtraBean {
        public int full_screen;  //整屏
        public float hw_ratio;  //高宽比
        public String target_url;//资源

        public boolean isFullScreen() {
            // Only the value 1 means full screen; 0 or any other value does not.
            return full_screen == 1;
        }
    }
}
