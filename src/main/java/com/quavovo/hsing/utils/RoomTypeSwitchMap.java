/*
 * Two identical tables, filled once when the class loads, map the ordinal of an EnterBayState to a
 * small integer.
 */
package com.quavovo.hsing.utils;

/**
 * Ordinal lookup tables for switching over {@link EnterBayManager.EnterBayState}.
 */
public final class RoomTypeSwitchMap {
    /**
     * L_ROOM, K_ROOM and MALL map to 1, 2 and 3; every other state stays at Java's default 0.
     */
    public static final int[] $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene = new int[EnterBayManager.EnterBayState.values().length];
    public static final int[] $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene$;

    static {
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene[EnterBayManager.EnterBayState.L_ROOM.ordinal()] = 1;
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene[EnterBayManager.EnterBayState.K_ROOM.ordinal()] = 2;
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene[EnterBayManager.EnterBayState.MALL.ordinal()] = 3;
        // This field is final with no initializer, so it must be assigned here; it gets the same
        // contents as the first table.
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene$ = new int[EnterBayManager.EnterBayState.values().length];
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene$[EnterBayManager.EnterBayState.L_ROOM.ordinal()] = 1;
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene$[EnterBayManager.EnterBayState.K_ROOM.ordinal()] = 2;
        $SwitchMap$com$quavovo$hsing$utils$SceneUtil$Scene$[EnterBayManager.EnterBayState.MALL.ordinal()] = 3;
    }
}
