/*
 * Wraps a list of GiftTreasureOfMine under response_data, which stays null until set.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class GiftTreasureOfMineBean {
    private List<GiftTreasureOfMine> response_data;

    public List<GiftTreasureOfMine> getResponse_data() {
        return response_data;
    }

    public void setResponse_data(List<GiftTreasureOfMine> response_data) {
        this.response_data = response_data;
    }
}
