/*
 * Shows gift barrages in step with song playback. Each progress tick resets state on a song
 * change, requests the 30-second chunk around the current second, and shows the barrages stored
 * for that second. Fetched barrages are grouped by their offset second. A gift the user sends is
 * shown at once and stored one second later. The big-gift player is created in attachViews, so it
 * must run before showLuckyBox, stopShow or destroy. Callers reach one process-wide instance that
 * is created on first use.
 */
package com.quavovo.hsing.utils

import android.util.SparseArray
import com.opensource.svgaplayer.SVGAImageView
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.model.GiftBean
import com.quavovo.hsing.model.KRoomUserInfo
import com.quavovo.hsing.service.MediaService
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.views.SongShowGift
import org.json.JSONObject

class EffectPlayerHolder {
    /**
     * Song whose barrages are held; onPlaybackProgress clears all stored data when the playing
     * song differs.
     */
    private var currentSongId = 0
    /**
     * Chunk start seconds already requested. Each is added before its request is sent, so a chunk
     * is not requested twice while a reply is pending.
     */
    private val shownOffsets = arrayListOf<Int>()
    /**
     * Maps a playback second (a barrage's offset) to the barrages for that second, in insertion
     * order.
     */
    private val barrageBySecond = SparseArray<ArrayList<Barrage>>()
    private lateinit var bigGiftManager: GiftAnimationPlayer
    private var songShowGift: SongShowGift? = null
    /**
     * Last second handled; -1 makes the first tick of a new song always run.
     */
    private var lastSecond = -1
    private val mediaService: MediaService?


    data class Barrage(
        val offset: Int,
        private val uid: Int,
        private val nick: String,
        private val headImg: String,
        private val gid: Int,
        private val giftName: String,
        private val giftImg: String,
        val giftResource: String,
        val num: Int
    ) {
        companion object BarrageCompanion{
            /**
             * Uses opt getters, so missing keys give default values instead of throwing.
             */
            fun fromJson(json: JSONObject): Barrage {
                return Barrage(
                    json.optInt("offset"),
                    json.optInt("uid"),
                    json.optString("nick"),
                    json.optString("headImg"),
                    json.optInt("gid"),
                    json.optString("giftName"),
                    json.optString("giftImg"),
                    json.optString("giftResource"),
                    json.optInt("num")
                )
            }
        }

        fun getGiftId(): Int = gid

        fun toGiftBean(): GiftBean {
            val giftBean = com.quavovo.hsing.model.GiftBean()
            giftBean.setGiftId(gid)
            giftBean.setName(giftName)
            giftBean.setUrl(giftImg)
            giftBean.setResource_new(giftResource)
            return giftBean
        }

        fun toUserInfo(): KRoomUserInfo {
            val info = KRoomUserInfo()
            info.setUid(uid)
            info.setNick(nick)
            info.setName(nick)
            info.setAvatar(headImg)
            return info
        }
    }

    init {
        val mHSingApplication = HSingApplication.getContext()
        mediaService = mHSingApplication.mediaService
    }
    /**
     * Creates the list for a second the first time that second gets a barrage.
     */
    private fun addBarrage(b: Barrage) {
        var group = barrageBySecond.get(b.offset)
        if (group == null) {
            group = arrayListOf()
            barrageBySecond.put(b.offset, group)
        }
        group.add(b)
    }
    /**
     * Marks the chunk as requested first, then sends a GET with uid, token, action, song id and
     * start. The callback carries the retry count and the start.
     */
    private fun fetchBarrages(start: Int, retryCount: Int) {
        shownOffsets.add(start)
        val params = hashMapOf<String, Any>()
        val mHSingApplication = HSingApplication.getContext()
        params["uid"] = mHSingApplication.uid
        val application = HSingApplication.getContext()
        params["token"] = application.token
        params["action"] = "song.getBarrage"
        val item = mediaService?.getCurrentItem()
        val song = item?.mSong
        if (song == null) return
        params["sid"] = song.getSongId()
        params["start"] = start

        HttpUtils.request(UrlConfig.webIndexUrl, "song.getBarrage",
            HttpUtils.HttpMethod.GET, params,
            BarrageFetchCallback(this, retryCount, start
        ), 0, start)
    }

    /**
     * Returns false only when no view is attached or the small-gift queue already holds 10 or
     * more; the playback loop stops on false. The small gift is always added before any big
     * animation. The SVGA animation is queued only when the big player has fewer than 10 gifts and
     * a local svga file is cached. True is returned even if the animation is skipped.
     */
    private fun tryShowBarrage(barrage: Barrage, immediate: Boolean): Boolean {
        val gift = songShowGift ?: return false
        if (gift.getQueueSize() >= 10) return false

        songShowGift?.addGift(barrage.toGiftBean(), barrage.num, barrage.toUserInfo(), null, false, immediate)

        val resKey = barrage.giftResource
        if (resKey != null) {
            if (bigGiftManager.getGiftCount() >= 10) return true
            val file = GiftIconCache.getInstance().findLocalSvga(barrage.getGiftId(), resKey)
            if (file != null && "svga" == file.type) {
                bigGiftManager.enqueueWithPriority(file, immediate)
            }
        }

        return true
    }

    fun showLuckyBox(luckybox: GiftAnimationPlayer.AnimationTask) {
        bigGiftManager.enqueueWithPriority(luckybox,true)

    }

    /**
     * Ignores other songs, gift id 0, gifts found in neither list, free gifts, and the case of no
     * self user. Looks in the common gift list first, then the new one.
     */
    fun onGiftSent(songId: Int, giftId: Int, giftNum: Int, offset: Int) {
        if (currentSongId != songId) return
        if (giftId == 0) return

        var giftItem = GiftManager.getInstance().findCommonGift(giftId)
        if (giftItem == null) {
            giftItem = GiftManager.getInstance().findNewGift(giftId)
            if (giftItem == null) return
        }
        if (giftItem.isFree()) return

        val user = UserInfoManager.getInstance().getSelfUserInfo()
        if (user == null) return

        val b = Barrage(offset, user.uid, user.nick, user.smallHeadImg, giftId, giftItem.mName, giftItem.mImage, giftItem.resource_new, giftNum)
        tryShowBarrage(b, true)
        // The gift is also kept in the second map for its offset, after a one-second delay on the
        // main handler.
        ThreadPoolManager.getInstance().mainHandler.postDelayed({
            insertBarrage(b)
        }, 1000)
    }

    /**
     * Drops requested offsets and stored barrages; queued animations stay until stopShow.
     */
    fun clear() {
        shownOffsets.clear()
        barrageBySecond.clear()
    }

    fun stopShow() {
        songShowGift?.clearQueue()
        bigGiftManager.clearGifts()
    }

    /**
     * Stops the big player, clears data and detaches the small-gift view. The big player itself is
     * kept.
     */
    fun destroy() {
        bigGiftManager.stopAll()
        clear()
        songShowGift = null
    }

    fun onPlaybackProgress(progress: Int) {
        val item = mediaService?.getCurrentItem()
        val song = item?.mSong ?: return
        val songId = song.getSongId()
        if (songId != currentSongId) {
            clear()
            currentSongId = songId
            lastSecond = -1
        }

        // Example: progress 57800 ms gives second 57, and (57+2)/30*30 = 30. At second 58,
        // (58+2)/30*30 = 60, so the next chunk is requested two seconds before it starts.
        val second = progress / 1000
        // Several ticks within one second return here, so each second's barrages are shown once
        // per pass.
        if (second == lastSecond) return
        lastSecond = second

        // barrages are requested in 30-second chunks, slightly ahead of playback
        val chunk = ((second + 2) / 30) * 30
        if (!shownOffsets.contains(chunk)) {
            fetchBarrages(chunk, 0)
        }

        val barrages = barrageBySecond.get(second) ?: return
        for (b in barrages) {
            // A full queue drops the rest of this second's barrages.
            if (!tryShowBarrage(b, false)) break
        }
    }

    /**
     * Each call builds a new big-gift player, bound to the SVGA view, which is set to play once.
     */
    fun attachViews(showGift: SongShowGift, svgaIv: SVGAImageView) {
        this.songShowGift = showGift
        bigGiftManager = GiftAnimationPlayer()
        bigGiftManager.bindView(svgaIv)
        svgaIv.loops = 1
    }
    companion object PlayerHolder{
        private var instance: EffectPlayerHolder? = null

        /**
         * Creates the instance on first call, checking again under the class lock.
         */
        fun getInstance(): EffectPlayerHolder {
            if (peekInstance() == null) {
                synchronized(EffectPlayerHolder::class) {
                    if (peekInstance() == null) {
                        setInstance(EffectPlayerHolder())
                    }
                }
            }
            return peekInstance()!!
        }

        fun peekInstance(): EffectPlayerHolder? {
            return instance
        }

        /**
         * Replacing it or setting null makes getInstance create a fresh holder next time.
         */
        fun setInstance(value: EffectPlayerHolder?) {
            instance = value
        }
    }
    internal fun insertBarrage(a: Barrage){
        addBarrage(a)
    }

    internal fun requestBarrages(start: Int, retryCount: Int){
        fetchBarrages(start,retryCount)
    }
    /**
     * Returns the live list, so removals by the callback affect later chunk checks.
     */
    internal fun getShownOffsets() = shownOffsets
}
