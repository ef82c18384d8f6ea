/*
 * Models one ad page and converts lists of them to and from a JSON array string, so a list can be
 * stored as text and restored later. parseAdPagesFromJson walks the array and hands each object to
 * parseAdFromJson; toJsonArrayString does the reverse through toJsonObject with the same eight
 * keys, so a round trip keeps every field. The class is also Serializable with public fields.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPage implements Serializable {
    public int id;
    public String name;
    public String image;
    public String link;
    public long starttime;
    public long endtime;
    public int showtime;
    public boolean show;

    /**
     * 将json解析为Ad实体
     */
    private static AdsPage parseAdFromJson(JSONObject json) throws JSONException {
        // Each key is copied only when present, so absent keys leave Java defaults (0, null,
        // false); a present key of the wrong type throws JSONException to the caller.
        AdsPage item = new AdsPage();
        if (json.has("id")) {
            item.id = json.getInt("id");
        }
        if (json.has("name")) {
            item.name = json.getString("name");
        }
        if (json.has("image")) {
            item.image = json.getString("image");
        }
        if (json.has("link")) {
            item.link = json.getString("link");
        }
        if (json.has("starttime")) {
            item.starttime = json.getLong("starttime");
        }
        if (json.has("endtime")) {
            item.endtime = json.getLong("endtime");
        }
        if (json.has("showtime")) {
            item.showtime = json.getInt("showtime");
        }
        if (json.has("show")) {
            item.show = json.getBoolean("show");
        }
        return item;
    }

    /**
     * 将ad的json数组字符串解析为Ad数组
     */
    public static ArrayList<AdsPage> parseAdPagesFromJson(String adsJson) {
        ArrayList<AdsPage> ls = new ArrayList<>();
        try {
            // Any failure, including a null or malformed string or one bad element, is caught once
            // for the whole loop, so the list returned holds the pages parsed before the failure,
            // or is empty.
            JSONArray array = new JSONArray(adsJson);
            for (int i = 0; i < array.length(); i++) {
                ls.add(parseAdFromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * 将Ad数组转为json数组字符串
     */
    public static String toJsonArrayString(ArrayList<AdsPage> adPages) {
        // adPages must not be null; an empty list gives the string [].
        JSONArray array = new JSONArray();
        for (AdsPage ad : adPages) {
            array.put(toJsonObject(ad));
        }
        return array.toString();
    }

    /**
     * 将ad转化为json实例
     */
    private static JSONObject toJsonObject(AdsPage ad) {
        // A null name, image or link makes JSONObject.put remove that key, so it is simply absent
        // in the output and comes back as null when parsed again.
        JSONObject json = new JSONObject();
        try {
            json.put("id", ad.id);
            json.put("name", ad.name);
            json.put("image", ad.image);
            json.put("link", ad.link);
            json.put("starttime", ad.starttime);
            json.put("endtime", ad.endtime);
            json.put("showtime", ad.showtime);
            json.put("show", ad.show);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public boolean getShow() {
        return show;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes an int rather than a boolean: any non-zero value sets show to true, e.g. 2 gives true
     * and 0 gives false.
     */
    public void setShow(int show) {
        this.show = show != 0;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }
}
