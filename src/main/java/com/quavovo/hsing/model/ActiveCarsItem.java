/*
 * Plain mutable holder for one car entry: an int id, an image url, an int animation type, an SVGA
 * url and a long task id. Each field has a matching getter and setter that copies the value as is,
 * with no checks or defaults beyond Java's zero and null.
 */
package com.quavovo.hsing.model;

public class ActiveCarsItem {
    private int id;
    private String url;
    private int animation_type;
    private String svga_url;
    private long taskId;  //任务id

    public int getAnimation_type() {
        return animation_type;
    }

    public int getId() {
        return id;
    }

    public String getSvga_url() {
        return svga_url;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setAnimation_type(int animation_type) {
        this.animation_type = animation_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSvga_url(String svga_url) {
        this.svga_url = svga_url;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
