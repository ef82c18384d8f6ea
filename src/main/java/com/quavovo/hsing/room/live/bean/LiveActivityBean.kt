/*
 * Describes one live-room activity, deciding icon source and display ratio.
 */
package com.quavovo.hsing.room.live.bean

data class LiveActivityBean(val id: Int = 0, var name: String, var localIconId: Int = 0,
                            var icon: String? = null, var target_url: String? = null,
                            var type: Int = 0, var game_type: Int = 0, var  full_screen: Int = 0,
                            var hw_ratio: Float = 0f) {

    fun isLocal(): Boolean {
        // Local only when localIconId is nonzero and icon is null or empty.
        return localIconId != 0 && (icon?.isEmpty() != false)
    }

    fun getRatio(): Float {
        // Full screen yields ratio 0 in place of hw_ratio.
        if (full_screen == 1) {
            return 0f
        }
        return hw_ratio
    }
}
