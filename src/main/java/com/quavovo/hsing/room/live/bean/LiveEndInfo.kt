/*
 * Carries the figures for a live session (counts, duration, income, anchor identity) and moves
 * them between Android components as a Parcelable. writeToParcel and Creator.createFromParcel must
 * keep the same nine-field order, because the parcel carries no field names. The two newInstance
 * factories fill a default instance, either from an LRoomUserInfo plus JSON stats or from a
 * UserInfo alone.
 */
package com.quavovo.hsing.room.live.bean

import android.os.Parcel
import android.os.Parcelable
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.UserInfo
import org.json.JSONObject

class LiveEndInfo(
        var liveCount: Int = 0,
        var liveDuration: Int = 0,
        var users: Int = 0, /**观看人数 */
        var newFans: Int = 0,
        var liveIncome: Int = 0,
        var avatar: String? = "",
        var anchorUid: Int = 0,
        var anchorNick: String? = "",
        var isLiveEnd: Boolean = false) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(liveCount)
        dest.writeInt(liveDuration)
        dest.writeInt(users)
        dest.writeInt(newFans)
        dest.writeInt(liveIncome)
        dest.writeString(avatar)
        dest.writeInt(anchorUid)
        dest.writeString(anchorNick)
        // The Boolean is stored as int 1 or 0 and read back as nonzero meaning true.
        dest.writeInt(if (isLiveEnd) {
            1
        } else {
            0
        })
    }

    class Creator : Parcelable.Creator<LiveEndInfo> {
        override fun createFromParcel(source: Parcel): LiveEndInfo {
            // Constructor arguments follow the write order exactly; reordering either side
            // silently swaps fields of the same type.
            val info = LiveEndInfo(source.readInt(), source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readString(), source.readInt(), source.readString(),
                    source.readInt() != 0)
            return info
        }

        override fun newArray(size: Int): Array<LiveEndInfo?> {
            return kotlin.arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveEndInfo> = Creator()


        fun newInstance(info: LRoomUserInfo?, json: JSONObject?, liveEnd: Boolean, cover:String = ""): LiveEndInfo {
            val liveEndInfo = LiveEndInfo()
            liveEndInfo.isLiveEnd = liveEnd
            // When liveEnd is true, avatar takes cover and is not overwritten by info.avatar;
            // otherwise info.avatar wins.
            if (liveEnd) {
                liveEndInfo.avatar = cover
            }
            info?.let {
                if (!liveEnd) {
                    liveEndInfo.avatar = info.avatar
                }
                liveEndInfo.anchorNick = info.nick
                liveEndInfo.anchorUid = info.uid
            }
            json?.let {

                // optInt yields 0 for missing keys, so any absent stat stays 0.
                liveEndInfo.users = json.optInt("users")
                liveEndInfo.liveCount = json.optInt("live_times")
                liveEndInfo.liveIncome = json.optInt("coins")
                liveEndInfo.newFans = json.optInt("new_fans")
                liveEndInfo.liveDuration = json.optInt("timelong")
            }
            return liveEndInfo
        }

        fun newInstance(info: UserInfo?): LiveEndInfo {
            val liveEndInfo = LiveEndInfo()
            liveEndInfo.isLiveEnd = false
            info?.let {
                liveEndInfo.avatar = info.headImg
                liveEndInfo.anchorNick = info.nick
                liveEndInfo.anchorUid = info.uid
            }
            return liveEndInfo
        }
    }
}
