/*
 * Holds a user's gold, item and coin counts, read from JSON with missing keys defaulting to 0.
 */
package com.quavovo.hsing.model;

import org.json.JSONObject;

public class GameGold {
    public int mGold;
    public int mItem;
    public int mCoin;

    public static GameGold parseFromJson(JSONObject object) {
        GameGold game = new GameGold();
        game.mItem = object.optInt("item");
        game.mCoin = object.optInt("coin");
        game.mGold = object.optInt("gold");
        return game;
    }

}
