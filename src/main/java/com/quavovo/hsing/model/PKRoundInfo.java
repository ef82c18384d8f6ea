/*
 * Holds a PK round's mic item list and the user info list linked to it, alongside an int field st.
 */
package com.quavovo.hsing.model;

import java.util.ArrayList;

public class PKRoundInfo {

    /******pk信息*******/
    public int st;
    public ArrayList<KMicItem> items;
    public ArrayList<KRoomUserInfo> uinfos; //关联的用户信息


}
