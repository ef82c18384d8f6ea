package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * A photo or video of the device picked for a chat message. type 0 is a photo, 1 a video;
 * duration is in seconds, time the date taken, position the item's place in the picker grid.
 */
public class FileEntity implements Serializable {
    private int id;
    private String name;
    private String path;
    private long size;
    private int type;
    private long time;
    private int duration;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
