package com.quavovo.hsing.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A photo of a user's album: one row of the user_album table. Two photos are equal when their
 * ids are, so a list of deleted photos can be removed from the shown list.
 */
public class Photo implements Serializable {
    public int id;
    public int uid;
    public String path;
    public long delete_at;
    public long create_at;
    public long modify;
    public boolean isSelect;

    public static Photo parseJson(JSONObject json) {
        Photo photo = new Photo();
        photo.id = json.optInt("id");
        photo.uid = json.optInt("uid");
        photo.path = json.optString("url");
        photo.delete_at = json.optLong("delete_at");
        photo.create_at = json.optLong("create_at");
        return photo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
