/*
 * Pairs a string id with a URL as a serializable holder with plain accessors.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class GiftMoneyUrlItem implements Serializable {

    String gmId;
    String url;

    public String getGmId() {
        return gmId;
    }

    public String getUrl() {
        return url;
    }

    public void setGmId(String gmId) {
        this.gmId = gmId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
