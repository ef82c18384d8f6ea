/*
 * Runs a confirm-then-send flow for sharing content with one friend. parseIntent copies the
 * content and its kind (selectType) from Intent extras into fields. show records the target friend
 * and displays a reusable ConfirmDialog, and its positive button dispatches on selectType to a
 * sender. Each sender builds a JSONObject payload and a text body, passes them with a numeric
 * message type to the data manager's sendMessage, then opens PrivateChatActivity with the friend
 * and notifies the ShareCallback. Song shares (types 2, 5, 6) run ShareTask in a GlobalScope
 * coroutine under a loading dialog and report back to the main thread through handler; the other
 * kinds run directly in the click handler. parseIntent must run before the first show, because the
 * dialog reads title and confirmText only when it is built.
 */
package com.quavovo.hsing.utils

import JNI.pack.ProtoInterface
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.PrivateChatActivity
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Clan
import com.quavovo.hsing.model.GRoomInfo
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.model.LRoomInfo
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.utils.http.NetworkUtils
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.LoadingDialog2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * One instance holds all state for a share. parseIntent and show overwrite the fields, while the
 * dialog is built once and then reused.
 */
class ShareToFriendsUtil {
    /**
     * Optional listener; when it is null, finished shares go unreported. It is replaced, not added
     * to, by setCallback.
     */
    private var callback: ShareCallback? = null

    /**
     * 0 means no song. parseIntent uses a non-zero value to pick the song form of ShareReporter.
     */
    private var songId = 0
    private var songName: String? = null
    private var songUserNick: String? = null
    private var songUserImage: String? = null
    /**
     * Dereferenced with !! for selectType 2, 4, 5 and 6. Its mType == 1 selects the MV branches
     * and message types.
     */
    private var songItem: SongFriendsCircleItem? = null
    private var clan: Clan? = null
    private var songLevel: String? = null

    /**
     * Set only for selectType 3. shareKtv dereferences it with !!, so it must be present whenever
     * that sender runs.
     */
    private var ktvRoom: KRoom? = null
    /**
     * Set only for selectType 10 and required by shareLiveRoom.
     */
    private var liveRoom: LRoomInfo? = null
    private var ktvIsLiving = false
    private var isAnchor = false
    private var isPkMode = false
    private var anchorName: String? = null
    /**
     * Taken from KRoomHandler, not from the Intent. shareKtv uses it only when a radio room is
     * shared by its anchor.
     */
    private var ktvRoomName: String? = null
    private var gameRoom: GRoomInfo? = null
    private var webBanner: String? = null

    /**
     * Read from "extra_body" for every selectType, but it is sent only as the text of web banner
     * shares.
     */
    private var shareBody: String? = null

    /**
     * Target friend. It stays 0 until show is called, and every sender and openPrivateChat use it.
     */
    private var oppositeUid = 0
    private var oppositeNick: String? = null

    private var title: String? = null
    private var confirmText: String? = null
    /**
     * Built at the end of parseIntent. share(0) is called after song, KTV, game and live room
     * sends.
     */
    private var eventSession: ShareReporter? = null
    /**
     * 0 disables the follow-up EventBus event that the game, KTV and live room senders post after
     * sending.
     */
    private var shareEventId = 0

    /**
     * Created on the first show and kept. Its title, message and button handler are fixed at that
     * point.
     */
    private var dialog: ConfirmDialog? = null
    /**
     * The default 1 matches no branch in the positive-button handler, so confirming then only
     * closes the dialog.
     */
    private var selectType = 1

    /**
     * -1 is the "no score" default. ShareTask adds score and level to the payload only when score
     * >= 0 and the level is non-null.
     */
    private var score = -1

    /**
     * Can be called again for another friend. The existing dialog is reused and is shown again
     * only if it is hidden.
     */
    fun show(activity: Activity, uid: Int, nick: String) {
        oppositeUid = uid
        oppositeNick = nick
        if (dialog == null) {
            dialog = createDialog(activity)
        }
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * The song extras are read for every selectType, falling back to 0, -1 or null. The room,
     * clan, banner and game extras are read only in their own branch.
     */
    fun parseIntent(intent: Intent) {
        selectType = intent.getIntExtra("select_type", 1)
        shareBody = intent.getStringExtra("extra_body")

        songId = intent.getIntExtra("song_id", 0)
        songName = intent.getStringExtra("extra_song_name")
        songUserNick = intent.getStringExtra("extra_song_user_nick")
        songUserImage = intent.getStringExtra("extra_song_user_image")
        // The nullable cast lets a missing song item pass here. The later !! dereferences fail
        // instead for song-based types.
        songItem = intent.getSerializableExtra("extra_song_item") as SongFriendsCircleItem?
        score = intent.getIntExtra("extra_score", -1)
        songLevel = intent.getStringExtra("extra_level")

        // There is no else branch. An unknown selectType leaves title and confirmText null and
        // sets no room fields.
        when (selectType) {
            2, 5, 6 -> {
                title = ResourceProvider.getInstance().getString(R.string.share_to_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_share_to_this_friend)
            }
            3 -> {
                // A non-null cast, so a missing "ktv_room" extra throws here rather than later.
                // The same holds for the clan, game room and live room casts below.
                ktvRoom = intent.getSerializableExtra("ktv_room") as KRoom
                ktvIsLiving = intent.getBooleanExtra("extra_ktv_is_living", false)
                isAnchor = intent.getBooleanExtra("extra_ktv_is_anchor", false)
                isPkMode = intent.getBooleanExtra("extra_ktv_is_pk_mode", false)
                anchorName = intent.getStringExtra("extra_ktv_anchor_name")
                ktvRoomName = KRoomHandler.getInstance().roomName
                title = ResourceProvider.getInstance().getString(R.string.invite_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_invite_friend)
            }
            4 -> {
                title = ResourceProvider.getInstance().getString(R.string.invite_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_invite_friend)
            }
            7 -> {
                title = ResourceProvider.getInstance().getString(R.string.share_to_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_share_to_this_friend)
                clan = intent.getSerializableExtra("extra_clan") as Clan
                shareEventId = intent.getIntExtra("extra_share_event_id", 0)
            }
            8 -> {
                title = ResourceProvider.getInstance().getString(R.string.share_to_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_share_to_this_friend)
                webBanner = intent.getStringExtra("extra_web_banner")
            }
            9 -> {
                gameRoom = intent.getSerializableExtra("extra_game_room") as GRoomInfo
                title = ResourceProvider.getInstance().getString(R.string.invite_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_invite_friend)
            }
            10 -> {
                liveRoom = intent.getSerializableExtra("live_room") as LRoomInfo
                isAnchor = intent.getBooleanExtra("extra_ktv_is_anchor", false)
                anchorName = intent.getStringExtra("extra_ktv_anchor_name")
                title = ResourceProvider.getInstance().getString(R.string.invite_friend)
                confirmText = ResourceProvider.getInstance().getString(R.string.confirm_invite_friend)
                shareEventId = intent.getIntExtra("extra_share_event_id", 0)
            }
        }
        // The priority is song, then KTV room, then game room. Clan, banner and live room shares
        // create no ShareReporter here. A radio room is tagged 1 and an ordinary KTV room 0.
        if (songId != 0) {
            eventSession = ShareReporter(songId)
        } else if (ktvRoom != null) {
            eventSession = ShareReporter(if (ktvRoom!!.isRadio) 1 else 0, ktvRoom!!.rid)
        } else if (gameRoom != null) {
            eventSession = ShareReporter(2, gameRoom!!.roomId)
        }
    }

    /**
     * Only dismisses the dialog; the fields and any running ShareTask are left as they are.
     */
    fun close() {
        dismissDialog()
    }

    /**
     * Main-looper handler that finishes a song share once ShareTask reports. It records the share,
     * closes the loading dialog and completes the event. Only when the event is marked sent does
     * it open the chat, report the share and notify the callback.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        // Every Message given to this handler must carry an EventBus.Event in obj, or the cast
        // throws.
        val eventMessage = it.obj as EventBus.Event
        eventSession?.share(0)
        LoadingDialog2.dismiss()
        eventMessage.complete()
        if (eventMessage.sent) {
            openPrivateChat(ActivityUtil.getCurrentActivity())
            ReportUtil.reportShare(R.string.qsing_friends)
            if (callback != null) {
                callback!!.onShareFinished()
            }
        }
        true
    })

    /**
     * Despite being a Runnable, it is invoked with run() inside GlobalScope.launch, so it runs on
     * a coroutine worker thread. One instance sends one song message and must hand UI work back
     * through handler.
     */
    private inner class ShareTask(private val targetUid: Int,
                                  private val songId: Int,
                                  private val songName: String,
                                  private val nick: String,
                                  private val headImg: String,
                                  private val body: String,
	                                             private val selectName: String,
	                                             private val shareType: Int,
	                                             private val item: SongFriendsCircleItem,
	                                             private val score: Int,
	                                             private val level: String?
                                  ) : Runnable {
        // A fresh event with id 206 per task. It carries the failed and sent flags to EventBus
        // listeners and to handler.
        private val event: EventBus.Event = EventBus.Event(206)

        override fun run() {
            // Cleared first, so that sent is true only once sendMessage has actually been called.
            event.sent = false
            // With no network, the failure goes to EventBus and only the loading dialog is
            // dismissed on the main thread.
            if (!NetworkUtils.isNetworkConnected()) {
                // The failure travels only through EventBus. The posted Runnable becomes the
                // Message's own callback, so handler's Callback does not run and the ShareCallback
                // is not notified.
                event.failed = true
                EventBus.getInstance().post(event)
                handler.post { LoadingDialog2.dismiss() }
                return
            }
            val allData = JSONObject()
            val songObj = JSONObject()
            val partnerObj = JSONObject()
	        val headImgObj = JSONObject()
            try {
                // Partner info is added only for these types. Of the types this class passes, 52,
                // 58 and 60 qualify; for example, a privacy chorus MV share (58) adds
                // song.partner.nick. For them item.mPartnerUserInfo must be non-null.
                if (shareType == 52 ||
                    shareType == 58 ||
                    shareType == 60 ||
                    shareType == 53 ||
                    shareType == 50) {
                    partnerObj.put("nick", item.mPartnerUserInfo.nick)
                    songObj.put("partner", partnerObj)
                }

                songObj.put("id", songId)
	            songObj.put("name", songName)
                // Score and level travel together. For example, score 0 with level "A" adds both,
                // while the default score -1 or a null level adds neither.
                if (level != null && score >= 0) {
	                songObj.put("level", level)
	                songObj.put("score", score)
                }

                headImgObj.put("nick", nick)
                headImgObj.put("headImg", headImg)

	            allData.put("song", songObj)
                allData.put("user", headImgObj)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Sends to targetUid with shareType as the message type and body as the text. The
            // sender's own nick comes from UserInfoManager, selectName carries the friend's nick,
            // and allData holds the song and user payload.
            ProtoInterface.getInstance().dataManager.sendMessage(0, 0, targetUid, shareType, body, 0, UserInfoManager.getInstance().selfUserInfo.nick, selectName, allData)
            event.sent = true
            // Marks success and posts the event to handler, which does the UI follow-up on the
            // main thread.
            Message.obtain(handler, 0, event).sendToTarget()
        }
    }

    /**
     * Sends a clan invite as message type 64. It needs clan from selectType 7. Unlike the room
     * senders, it calls no ShareReporter and posts no shareEventId event.
     */
    private fun shareClan() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip))
            return
        }
        val allData = JSONObject()
        val clanObj = JSONObject()
        try {
            clanObj.put("clan_id", clan!!.fid)
            clanObj.put("clan_name", clan!!.familyName)
            clanObj.put("clan_img", clan!!.avatar)
            clanObj.put("clan_desc", clan!!.description)
            clanObj.put("clan_url", ApiConfig.shareFamilyUrl)
            allData.put("clan", clanObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val title = ResourceProvider.getInstance().getString(R.string.clan_invite)
        // Formats the clan name into the share template with Locale.US, so number formatting does
        // not follow the device locale.
        val content = String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.clan_share_content_s), clan!!.familyName)
        // The text wears the same 【title】 prefix used for song share bodies.
        val shareText = "【$title】$content"
        ProtoInterface.getInstance().dataManager.sendMessage(0, 0, oppositeUid, 64, shareText, 0, UserInfoManager.getInstance().selfUserInfo.nick, oppositeNick, allData)
        openPrivateChat(ActivityUtil.getCurrentActivity())
        callback?.onShareFinished()
    }

    /**
     * Sends a game room invite as message type 66. It needs gameRoom from selectType 9, and the
     * room name in the payload is the app_name string resource.
     */
    private fun shareGame() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip))
            return
        }
        val allData = JSONObject()
        val gameObj = JSONObject()
        try {
            gameObj.put("rid", gameRoom!!.roomId)
            gameObj.put("rname", ResourceProvider.getInstance().getString(io.agora.rtc.R.string.app_name))
            gameObj.put("cover", gameRoom!!.pic_url)
            allData.put("game", gameObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val text = ResourceProvider.getInstance().getString(R.string.invite_game_body)
        ProtoInterface.getInstance().dataManager.sendMessage(0, 0, oppositeUid, 66, text, 0, UserInfoManager.getInstance().selfUserInfo.nick, oppositeNick, allData)
        openPrivateChat(ActivityUtil.getCurrentActivity())
        callback?.onShareFinished()
        // parseIntent never reads the share event id for selectType 9, so this posts only if a
        // value is still left in the field.
        if (shareEventId != 0) {
            EventBus.getInstance().post(EventBus.Event(shareEventId))
        }
        eventSession?.share(0)
    }

    /**
     * Sends a KTV room invite. Radio rooms use message type 65 and other rooms 55, and the text
     * template depends on radio, live, anchor and PK state.
     */
    private fun shareKtv() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip))
            return
        }
        val isRadio = ktvRoom!!.isRadio
        val allData = JSONObject()
        val ktvObj = JSONObject()
        try {
            ktvObj.put("rid", ktvRoom!!.rid)
            if (isRadio) {
                if (isAnchor && ktvRoomName != null) {
                    //用主播间名
                    ktvObj.put("rname", ktvRoomName)
                } else {
                    //用房间名
                    ktvObj.put("rname", ktvRoom!!.rname)
                }
            } else {
                ktvObj.put("rname", ktvRoom!!.rname)
            }
            ktvObj.put("cover", ktvRoom!!.pic_url)
            // "own" is 1 only when the room owner equals the current user's uid from the
            // application context.
            ktvObj.put("own", if (ktvRoom!!.owner == HSingApplication.getContext().uid) 1 else 0)
            ktvObj.put("live", if (ktvIsLiving) 1 else 0)
            ktvObj.put("anchor", if (isAnchor) 1 else 0)
            ktvObj.put("anchorName", anchorName)
            ktvObj.put("pk", if (isPkMode) 1 else 0)
            allData.put("ktv", ktvObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Default text, which the branches below replace for radio, live and PK rooms.
        var shareContent = String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.invite_ktv), ktvRoom!!.rname)
        var shareType = 55
        // Radio rooms always use type 65, and their template takes anchorName and rid. Other rooms
        // keep 55, and live state is checked before PK. For example, a non-radio room that is not
        // live, with isPkMode true, gets share_ktv_pk_content filled with rname and rid.
        if (isRadio) {
            shareType = 65
            if (isAnchor) {
                shareContent = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.share_kroom_radio_in_live), anchorName, ktvRoom!!.rid)
            } else {
                shareContent = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.share_kroom_radio), anchorName, ktvRoom!!.rid)
            }
        } else {
            if (ktvIsLiving) {
                if (isAnchor) {
                    shareContent = String.format(Locale.US,
                            ResourceProvider.getInstance().getString(R.string.share_ktv_living_anchor), ktvRoom!!.rname)
                } else {
                    shareContent = String.format(Locale.US,
                            ResourceProvider.getInstance().getString(R.string.share_ktv_living), anchorName, ktvRoom!!.rname)
                }
            } else if (isPkMode) {
                shareContent = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.share_ktv_pk_content), ktvRoom!!.rname, ktvRoom!!.rid)
            }
        }

        // The chat opens and the callback fires right after the send call, with no wait for a
        // server response.
        ProtoInterface.getInstance().dataManager.sendMessage(0, 0, oppositeUid, shareType, shareContent, 0, UserInfoManager.getInstance().selfUserInfo.nick, oppositeNick, allData)
        openPrivateChat(ActivityUtil.getCurrentActivity())
        callback?.onShareFinished()
        if (shareEventId != 0) {
            EventBus.getInstance().post(EventBus.Event(shareEventId))
        }
        eventSession?.share(0)
    }

    /**
     * Sends a live room invite as message type 68. "live" is always 1, and the text reuses the KTV
     * live templates through StringFormatter.format2.
     */
    private fun shareLiveRoom() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip))
            return
        }
        val allData = JSONObject()
        val obj = JSONObject()
        try {
            obj.put("rid", liveRoom!!.roomId)
            obj.put("rname", liveRoom!!.name)
            obj.put("cover", liveRoom!!.roomCover)
            // The owner field is converted with toInt before it is compared with the current uid
            // to set "own".
            obj.put("own", if (liveRoom!!.owner.toInt() == HSingApplication.getContext().uid) 1 else 0)
            obj.put("live", 1)
            obj.put("anchor", if (isAnchor) 1 else 0)
            obj.put("anchorName", anchorName)
            allData.put("liveroom", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val text = if (isAnchor) {
            StringFormatter.format2(ResourceProvider.getInstance().getString(R.string.share_ktv_living_anchor), liveRoom!!.name)
        } else {
            StringFormatter.format2(ResourceProvider.getInstance().getString(R.string.share_ktv_living), anchorName, liveRoom!!.name)
        }
        ProtoInterface.getInstance().dataManager.sendMessage(0, 0, oppositeUid, 68, text, 0, UserInfoManager.getInstance().selfUserInfo.nick, oppositeNick, allData)
        openPrivateChat(ActivityUtil.getCurrentActivity())
        callback?.onShareFinished()
        if (shareEventId != 0) {
            EventBus.getInstance().post(EventBus.Event(shareEventId))
        }
        eventSession?.share(0)
    }

    /**
     * Builds the confirm dialog and assigns it to the field itself. Its title and message come
     * from title and confirmText as they stand now, so a later parseIntent does not change an
     * existing dialog's texts.
     */
    private fun createDialog(activity: Activity): ConfirmDialog {
        val urlDialog = ConfirmDialog(activity)
        this.dialog = urlDialog
        dialog!!.setGravity(Gravity.CENTER)

        dialog!!.setNegativeButton(ResourceProvider.getInstance().getString(R.string.no), CancelClickListener)
        // The confirm dialog is cancelled first, so it is closed before any loading dialog or chat
        // screen appears.
        dialog!!.setPositiveButton(ResourceProvider.getInstance().getString(R.string.yes)) { dialogHandle, _ ->
            dialogHandle.cancel()
            var body: String? = null
            // selectType tells what kind of content is shared with the chosen friend
            when (selectType) {
                // Song share. MV items (mType 1) split on mMode: 0 sends type 61, 2 sends 57, and
                // any other mode sends 60. Non-MV items send 40. Each body is a bracketed label
                // followed by songName.
                2 -> {
                    LoadingDialog2.show(activity, ResourceProvider.getInstance().getString(R.string.sharing), false)
                    if (songItem!!.mType == 1) {
                        if (songItem!!.mMode == 0) {
                            body = "【" + ResourceProvider.getInstance().getString(R.string.works_share_mv) + "】" + songName
                            // The GlobalScope coroutine is not tied to the activity. The result
                            // returns through handler, which opens the chat in ActivityUtil's
                            // current activity.
                            GlobalScope.launch {
                                ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 61, songItem!!, score, songLevel).run()
                            }
                        } else if (songItem!!.mMode == 2) {
                            body = "【" + ResourceProvider.getInstance().getString(R.string.chorus_invite_mv) + "】" + songName
                            GlobalScope.launch {
                                ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 57, songItem!!, score, songLevel).run()
                            }
                        } else {
                            body = "【" + ResourceProvider.getInstance().getString(R.string.works_share_mv_chrous) + "】" + songName
                            GlobalScope.launch {
                                ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 60, songItem!!, score, songLevel).run()
                            }
                        }
                    } else {
                        body = "【" + ResourceProvider.getInstance().getString(R.string.works_share) + "】" + songName
                        GlobalScope.launch {
                            ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 40, songItem!!, score, songLevel).run()
                        }
                    }
                }
                3 -> shareKtv()
                // Chorus invite through ShareManager. The success toast and the callback follow
                // the call at once, and unlike the other kinds no private chat is opened and no
                // ShareReporter is used.
                4 -> {
                    if (!NetworkUtils.isNetworkConnected()) {
                        CustomToast.showPlainText(HSingApplication.getContext(),
                                ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip))
                        return@setPositiveButton
                    }
                    ShareManager.sendChorusInvite(songId, songName, oppositeUid, songUserNick, songUserImage, true, songItem!!.mType == 1)
                    CustomToast.showPlainText(HSingApplication.getContext(),
                            ResourceProvider.getInstance().getString(R.string.invite_success))
                    if (callback != null) {
                        callback!!.onShareFinished()
                    }
                }
                // Privacy chorus share. An MV sends type 58 and passes the partner's nick in place
                // of songUserNick, while a non-MV sends 52.
                5 -> {
                    LoadingDialog2.show(activity, ResourceProvider.getInstance().getString(R.string.sharing), false)
                    if (songItem!!.mType == 1) {
                        body = "【" + ResourceProvider.getInstance().getString(R.string.works_share_chorus_mv_privacy) + "】" + songName
                        GlobalScope.launch {
                            ShareTask(oppositeUid, songId, songName!!, songItem!!.mPartnerUserInfo.nick, songUserImage!!, body!!, oppositeNick!!, 58, songItem!!, score, songLevel).run()
                        }
                    } else {
                        body = "【" + ResourceProvider.getInstance().getString(R.string.works_share_chorus_privacy) + "】" + songName
                        GlobalScope.launch {
                            ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 52, songItem!!, score, songLevel).run()
                        }
                    }
                }
                // Privacy share of a song or MV, sent as type 59 for an MV and 51 otherwise.
                6 -> {
                    LoadingDialog2.show(activity, ResourceProvider.getInstance().getString(R.string.sharing), false)
                    if (songItem!!.mType == 1) {
                        body = "【" + ResourceProvider.getInstance().getString(R.string.works_share_mv_privacy) + "】" + songName
                        GlobalScope.launch {
                            ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 59, songItem!!, score, songLevel).run()
                        }
                    } else {
                        body = "【" + ResourceProvider.getInstance().getString(R.string.works_share_privacy) + "】" + songName
                        GlobalScope.launch {
                            ShareTask(oppositeUid, songId, songName!!, songUserNick!!, songUserImage!!, body!!, oppositeNick!!, 51, songItem!!, score, songLevel).run()
                        }
                    }
                }
                // These senders run on the main thread inside the click, and each one makes its
                // own network check and shows its own toast.
                7 -> shareClan()
                8 -> shareWebBanner()
                9 -> shareGame()
                10 -> shareLiveRoom()
            }
        }
        // Null values remain null here if parseIntent was not called or its selectType set no
        // texts.
        dialog!!.setTitle(title)
        dialog!!.setMessage(confirmText)
        return dialog!!
    }

    /**
     * Does nothing when there is no current activity. The callers still notify the callback
     * afterwards.
     */
    private fun openPrivateChat(activity: Activity?) {
        if (activity != null) {
            val intent = Intent(activity, PrivateChatActivity::class.java)
            intent.putExtra("opposite_uid", oppositeUid)
            intent.putExtra("opposite_nick", oppositeNick)
            activity.startActivity(intent)
        }
    }

    /**
     * Notified after a share message or invite has been handed off. For song shares this happens
     * only from handler, and only when the event was marked sent.
     */
    interface ShareCallback {
        fun onShareFinished()
    }

    /**
     * Sends the banner as message type 67, with shareBody as the text and a payload holding only
     * the banner string. It records no ShareReporter share and posts no event.
     */
    private fun shareWebBanner() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip))
            return
        }
        val allData = JSONObject()
        allData.put("banner", webBanner)
        ProtoInterface.getInstance().dataManager
                .sendMessage(0, 0, oppositeUid,
                        67, shareBody, 0,
                        UserInfoManager.getInstance().selfUserInfo.nick, oppositeNick,
                        allData)
        openPrivateChat(ActivityUtil.getCurrentActivity())
        callback?.onShareFinished()
    }

    /**
     * Keeps one listener; a second call replaces the first.
     */
    fun setCallback(callback: ShareCallback) {
        this.callback = callback
    }
}
