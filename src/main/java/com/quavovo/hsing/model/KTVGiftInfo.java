/*
 * A plain gift record: name, count, price, ticket values, image and resource URLs, and the
 * receiving room user.
 */
package com.quavovo.hsing.model;

public class KTVGiftInfo {

    public String name;
    public int num;
    public String url;
    public int resource_idx;
    public int id;
    public int price;
    public int ticket;
    public KRoomUserInfo to;
    public boolean isFreeTicket;
    public String resource_url;
}
