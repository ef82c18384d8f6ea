/*
 * Pairs a stage string with a list of TreasureResult entries; being Serializable, writing it also
 * writes each nested result and its candidates.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.List;

/**
 * 嗨金币宝箱 - 开宝箱结果总封装
 *
 */
public class TreasureResultBean implements Serializable{
    private String stage; //嗨金币当前阶段
    /**
     * Null until setGift_ids runs; the list reference is stored as given.
     */
    private List<TreasureResult> gift_ids; //嗨金币每个小奖池结果

    public List<TreasureResult> getGift_ids() {
        return gift_ids;
    }

    public String getStage() {
        return stage;
    }

    public void setGift_ids(List<TreasureResult> gift_ids) {
        this.gift_ids = gift_ids;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }
}
