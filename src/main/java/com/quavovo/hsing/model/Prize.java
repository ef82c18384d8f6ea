package com.quavovo.hsing.model;

/**
 * A prize of the turntable: its type, the image (info) shown for it and the amount.
 */
public class Prize {
    private int type;
    private Info info;
    private int num;

    public int getType() {
        return type;
    }

    public Info getInfo() {
        return info;
    }

    public int getNum() {
        return num;
    }

    /** What the turntable shows for the prize: the url of its image (prize types 3 to 5). */
    public static class Info {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
