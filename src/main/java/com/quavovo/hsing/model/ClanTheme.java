/*
 * Describes one clan theme: its cover, preview, animation URL and unlock level, plus int flags for
 * whether it is unlocked and in use. Plain accessors wrap the fields, and isThemeUnlocked and
 * isThemeUsed turn the flags into booleans.
 */
package com.quavovo.hsing.model;

public class ClanTheme {
    /**
     * remaining_time and preview_img are private and reachable only through their accessors, while
     * the other fields are also public.
     */
    private String remaining_time;
    private String preview_img;
    public String svga_url;//广播url
    public int id;//id
    public String remark;//prices
    public String name;//主题名称
    public int level;//解锁所需等级
    public int unlocked;//是否解锁
    public int used;//是否装备
    public String url;//封面
    public int type;

    public String getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }

    public String getPreview_img() {
        return preview_img;
    }

    public void setPreview_img(String preview_img) {
        this.preview_img = preview_img;
    }

    public String getSvga_url() {
        return svga_url;
    }

    public void setSvga_url(String svga_url) {
        this.svga_url = svga_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only 1 means unlocked; 0 or any other value, such as 2, returns false.
     */
    public boolean isThemeUnlocked() {
        return unlocked == 1;
    }

    /**
     * Only 1 means equipped, checked the same way as the unlocked flag.
     */
    public boolean isThemeUsed() {
        return used == 1;
    }
}
