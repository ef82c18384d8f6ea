/*
 * Turns numbered requests, posted as (type, argument list) pairs on a shared view model's
 * LiveData, into the live room's dialogs, toasts, menus and pages. The init block subscribes
 * handleMessage to those posts and registers the helper on the activity lifecycle. handleMessage
 * reads each argument list by position and calls a show method; most of these create one dialog
 * per field on first use, reuse it later, and record it in the dialogs list. Web dialogs that
 * carry data wait in a first-in-first-out queue, so only the head is shown and the next appears
 * when the head reports its destruction. On ON_DESTROY every recorded dialog is dismissed and the
 * lists and most cached fields are cleared.
 */
package com.quavovo.hsing.room.live.base

import JNI.pack.LiveRoomJNI
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.ActivityWebActivity
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.callback.PlayerValueListener
import com.quavovo.hsing.dialog.LiveOpenBoxDialog
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.dialog.SendHongbaoDialog
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.SendHongbao
import com.quavovo.hsing.model.SpecialOffer
import com.quavovo.hsing.room.live.bean.LiveMsgItem
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import com.quavovo.hsing.room.live.dialog.GuardStarDialog
import com.quavovo.hsing.room.live.dialog.LiveAnchorRedRacketConfigDialog
import com.quavovo.hsing.room.live.dialog.LiveCherishBuyDialog
import com.quavovo.hsing.room.live.dialog.LiveCherishDialog
import com.quavovo.hsing.room.live.dialog.LiveChoseSongDialog
import com.quavovo.hsing.room.live.dialog.LiveGiftRecordDialog
import com.quavovo.hsing.room.live.dialog.LiveInviteDialog
import com.quavovo.hsing.room.live.dialog.LiveMoreFuncDialog
import com.quavovo.hsing.room.live.dialog.LiveRedPacketOpenDialog
import com.quavovo.hsing.room.live.dialog.LiveRedPacketRecordDialog
import com.quavovo.hsing.room.live.dialog.LiveSendGiftDialog
import com.quavovo.hsing.room.live.dialog.LiveShareWrapDialog
import com.quavovo.hsing.room.live.dialog.LiveUserCardDialog
import com.quavovo.hsing.room.live.dialog.SoundEffectDialog
import com.quavovo.hsing.room.live.dialog.SpecialGiftDialog
import com.quavovo.hsing.room.live.ui.LiveRoomCADialog
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.views.LiveLinkApplyListDialog
import com.quavovo.hsing.room.live.views.LiveLinkStateDialog
import com.quavovo.hsing.ui.treasure.BeTreasureCandidateDialog
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.KeyboardUtils
import com.quavovo.hsing.utils.LiveRoomShareHandler
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.SettingsStore
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.http.NetworkUtils
import com.quavovo.hsing.views.BeautyEffectLayout
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.FaceEffectView
import com.quavovo.hsing.views.GuardStarEditDialog
import com.quavovo.hsing.views.ListDialogs
import com.quavovo.hsing.views.LoadingDialog
import com.quavovo.hsing.views.popwindow.WebDialog
import java.util.LinkedList

/**
 * The activity must be a FragmentActivity because the fragment dialogs use its
 * supportFragmentManager and the helper observes its lifecycle. The helper also acts as listener
 * for face filters, beauty effects, special gift purchases and web dialog destruction, so those
 * callbacks land in this one object.
 */
class LiveDialogHelper(val activity: FragmentActivity) : LifecycleEventObserver, FaceEffectView.OnFilterSelectListener, BeautyEffectLayout.EffectChangeListener, SpecialGiftDialog.BuyGiftSuccessListener,WebDialog.DismissListener{

    /**
     * The ViewModel comes from the live room's store (LiveRoomService), the one the room's views
     * post to, not from the activity. It is therefore not cleared when this activity is destroyed.
     */
    private val viewModel: LiveRoomResultViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Holds every dialog the helper has shown or cached, whatever its type: platform Dialog,
     * PopupWindow or DialogFragment. It exists so that ON_DESTROY can dismiss all of them, and it
     * accepts any object so that different dialog types share one list.
     */
    private val dialogs = ArrayList<Any>()
    /**
     * Queue of data-carrying web dialogs. Index 0 is the one currently shown or about to be shown,
     * and later entries wait for it to be destroyed.
     */
    private val mWebDialogList = LinkedList<WebDialog>()

    /**
     * Each of these fields caches one dialog instance, so repeated requests reuse the same object
     * and keep its state. Null means the dialog has not been created yet, or that it was reset by
     * clearDialogs on destroy.
     */
    private var moreFuncDialog: LiveMoreFuncDialog? = null
    private var userCardDialog: LiveUserCardDialog? = null
    private var confirmDialog: ConfirmDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var inviteDialog: LiveInviteDialog? = null
    private var sendGiftDialog: LiveSendGiftDialog? = null
    private var giftRecordDialog: LiveGiftRecordDialog? = null
    private var settingDialog: LiveOpenBoxDialog? = null
    private var shareHandler: LiveRoomShareHandler? = null
    private var shareWrapDialog: LiveShareWrapDialog? = null
    private var chooseSongDialog: LiveChoseSongDialog? = null
    private var audienceDialog: LiveRoomCADialog? = null
    private var settingPanel: SoundEffectDialog? = null
    private var sendHongbaoDialog: SendHongbaoDialog? = null
    private var redPacketOpenDialog: LiveRedPacketOpenDialog? = null
    private var redPacketRecordDialog: LiveRedPacketRecordDialog? = null
    private var cherishDialog: LiveCherishDialog? = null
    private var anchorRedRacketDialog: LiveAnchorRedRacketConfigDialog? = null
    private var cherishBuyDialog: LiveCherishBuyDialog? = null
    private var linkApplyDialog: LiveLinkApplyListDialog? = null
    private var linkStateDialog: LiveLinkStateDialog? = null
    private var menuDialog: CountdownDialog? = null
    private var specialGiftDialog: SpecialGiftDialog? = null
    private var tipDialog: ConfirmDialog? = null
    private var guardStarDialog: GuardStarDialog? = null
    private var guardStarEditDialog: GuardStarEditDialog? = null
    private var treasureCandidateDialog:BeTreasureCandidateDialog? = null

    /**
     * Registering as a lifecycle observer lets onStateChanged receive ON_DESTROY. The LiveData
     * observer is bound to the activity, so posts arrive only while the activity is at least
     * started and stop once it is destroyed. Each post's first element selects the branch in
     * handleMessage and the second carries its arguments.
     */
    init {
        activity.lifecycle.addObserver(this)
        viewModel.publicResult.observe(activity, Observer {
            handleMessage(it.first, it.second)
        })
    }

    /**
     * Appends without checking for duplicates. The list is only emptied in onStateChanged, and in
     * showSendGiftDialog and showMemberMenu, which remove specific entries.
     */
    private fun trackDialog(dialog: Any) {
        dialogs.add(dialog)
    }

    // Removes the fragment first if it is already added or a fragment with the tag exists.
    private fun showFragmentSafely(fragment: DialogFragment, tag: String?) {
        // fragmentExist is true when any fragment holds this tag in the manager, but the remove
        // transaction always targets the passed instance. When neither condition holds, nothing is
        // done.
        val fragmentExist = (tag != null) && activity.supportFragmentManager.findFragmentByTag(tag) != null
        if (fragment.isAdded || fragmentExist) {
            activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * This is the pattern shared by most fragment dialogs below: create the instance once and
     * record it, run showFragmentSafely with the same tag that show uses, then call show with that
     * tag.
     */
    private fun showMoreFuncDialog() {
        if (moreFuncDialog == null) {
            moreFuncDialog = LiveMoreFuncDialog().also { trackDialog(it) }
        }
        moreFuncDialog?.let {
            showFragmentSafely(it, "LiveMoreFuncDialog")
            it.show(activity.supportFragmentManager, "LiveMoreFuncDialog")
        }
    }

    /**
     * Runs after the dialogs have been dismissed in onStateChanged. It drops the cached references
     * listed here, so any use after destroy builds new instances.
     */
    private fun clearDialogs() {
        moreFuncDialog = null
        userCardDialog = null
        confirmDialog = null
        loadingDialog = null
        inviteDialog = null
        sendGiftDialog = null
        settingDialog = null
        shareWrapDialog = null
        giftRecordDialog = null
        chooseSongDialog = null
        audienceDialog = null
        settingPanel = null
        sendHongbaoDialog = null
        redPacketOpenDialog = null
        redPacketRecordDialog = null
        cherishDialog = null
        anchorRedRacketDialog = null
        linkApplyDialog = null
        linkStateDialog = null
        menuDialog = null
        tipDialog = null
    }

    /**
     * Safe to call before any loading was shown, because the null field makes this a no-op.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * The red packet type is set on the reused instance before each show, so the dialog always
     * reflects the type from the latest request.
     */
    private fun showSendHongbaoDialog(type: Int) {
        if (sendHongbaoDialog == null) {
            sendHongbaoDialog = SendHongbaoDialog().also { trackDialog(it) }
        }
        sendHongbaoDialog?.let {
            showFragmentSafely(it, "SendHongbaoDialog")
            it.setType(type)
            it.show(activity.supportFragmentManager, "SendHongbaoDialog")
        }
    }

    /**
     * Only category 1 reuses the cached dialog. Any other category drops the old instance from
     * tracking and builds a new one. onBuySuccess passes 3, so it always gets a fresh dialog.
     */
    private fun showSendGiftDialog(roomUser: LRoomUserInfo, fromGuard: Boolean, category: Int) {
        if (sendGiftDialog == null) {
            sendGiftDialog = LiveSendGiftDialog().also { trackDialog(it) }
        } else if (category != 1) {
            // The previous instance is only removed from the dialogs list here, not dismissed.
            // After this line the field points to the new dialog.
            dialogs.remove(sendGiftDialog!!)
            sendGiftDialog = LiveSendGiftDialog().also { trackDialog(it) }
        }

        sendGiftDialog?.let { dialog ->
            showFragmentSafely(dialog, "LiveSendGiftDialog")
            // The gift arguments are applied to the reused instance before show on every call, so
            // a cached dialog always shows the latest user, guard flag and category.
            dialog.setGiftArguments(roomUser, fromGuard, category)
            dialog.show(activity.supportFragmentManager, "LiveSendGiftDialog")
        }
    }

    private fun showShareDialog() {
        if (shareWrapDialog == null) {
            // When either the room info or the current room user is unavailable, the method
            // returns without creating or showing anything. The next request tries again because
            // the field is still null.
            val roomInfo = LiveRoomJNI.getCurrentRoomInfo() ?: return
            val roomUser = LiveRoomJNI.getCurrentRoomUserInfo() ?: return

            // shareHandler is kept in a field because handleActivityResult forwards activity
            // results to it. It is built from the room info and user present at the first
            // successful call, and later calls reuse the same handler.
            shareHandler = LiveRoomShareHandler(activity, roomInfo, roomUser)
            shareWrapDialog = LiveShareWrapDialog(shareHandler!!).also { trackDialog(it) }
        }

        shareWrapDialog?.let {
            showFragmentSafely(it, "LiveShareWrapDialog")
            it.show(activity.supportFragmentManager, "LiveShareWrapDialog")
        }
    }

    /**
     * The sound panel is a plain dialog and not a fragment, so it has no tag handling. Its
     * listener is attached only when the panel is created.
     */
    private fun showSettingPanel() {
        if (settingPanel == null) {
            settingPanel = SoundEffectDialog(activity).also {
                it.setEffectListener(VolumeListener())
                trackDialog(it)
            }
        }
        settingPanel?.show()
    }

    /**
     * A single shared instance, because it holds no state. It only cancels the dialog and calls no
     * callback.
     */
    private object CancelButtonListener : OnItemSelectListener {
        override fun onItemSelect(dialog: DialogHandle, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Cancels the dialog before invoking the callback with true, so the callback runs after the
     * dialog has been closed.
     */
    private class PositiveButtonListener(private val callback: ((Boolean) -> Unit)?) : OnItemSelectListener {
        override fun onItemSelect(dialog: DialogHandle, which: Int) {
            dialog.cancel()
            callback?.invoke(true)
        }
    }

    /**
     * Mirrors PositiveButtonListener but reports false, so one callback can tell the two buttons
     * apart.
     */
    private class NegativeButtonListener(private val callback: ((Boolean) -> Unit)?) : OnItemSelectListener {
        override fun onItemSelect(dialog: DialogHandle, which: Int) {
            dialog.cancel()
            callback?.invoke(false)
        }
    }

    /**
     * Builds a new ConfirmDialog on every call and records it, unlike the cached dialogs. Back
     * presses and outside touches do not close it, so only its buttons can. The title defaults to
     * the string resource for a tip when title is null.
     */
    fun showConfirmDialog(msg: String, okText: String, cancel: Boolean = false, cancelText: String? = null, confirmCallback: ((Boolean) -> Unit)?, gravity:Int,title:String? = null) {
        val confirmDialog = ConfirmDialog(activity).also { trackDialog(it) }
        confirmDialog.setGravity(gravity)
        confirmDialog.setTitle(title ?: HSingApplication.getStringById(R.string.tip))
        confirmDialog.setCancelable(false)
        confirmDialog.setCanceledOnTouchOutside(false)
        confirmDialog.setMessage(msg)
        confirmDialog.setPositiveButton(okText, PositiveButtonListener(confirmCallback))
        // The negative button appears when cancel is true or cancelText is non-empty. Example:
        // cancel=false with cancelText "No" shows a "No" button; cancel=true with cancelText null
        // shows the default cancel string; cancel=false with cancelText "" hides the button.
        if (cancel || !cancelText.isNullOrEmpty()) {
            confirmDialog.showNegativeButton()
            confirmDialog.setNegativeButton(cancelText
                    ?: HSingApplication.getStringById(R.string.cancel), NegativeButtonListener(confirmCallback))
        } else {
            confirmDialog.hideNegativeButton()
        }
        confirmDialog.show()
    }

    /**
     * Shortcut that centres the message and keeps the default title.
     */
    fun showConfirm(msg: String, okText: String, cancel: Boolean = false, cancelText: String? = null, confirmCallback: ((Boolean) -> Unit)?) {
        showConfirmDialog(msg, okText, cancel, cancelText, confirmCallback,Gravity.CENTER,null)
    }

    /**
     * Another name for showConfirm with the same parameters and behaviour.
     */
    fun setConfirm(msg: String, okText: String, cancel: Boolean = false, cancelText: String? = null, confirmCallback: ((Boolean) -> Unit)?) =
        showConfirm(msg, okText, cancel, cancelText, confirmCallback)

    /**
     * Reuses the confirmDialog field that showConfirmDialog does not touch. The message and both
     * button listeners are set again on every call.
     */
    private fun showVipFaceEffectTip() {
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog(activity).also { trackDialog(it) }
        }
        confirmDialog?.setCancelable(false)
        confirmDialog?.setMessage(ResourceHelper.provider().getText(R.string.vip_face_effect_tip))
        confirmDialog?.setPositiveButton(ResourceHelper.provider().getText(R.string.open_vip), object : OnItemSelectListener {
            override fun onItemSelect(dialog: DialogHandle, which: Int) {
                // Opens the VIP page in BaseWebViewActivity and then dismisses the tip through the
                // field rather than the dialog argument.
                val intent = Intent(activity, BaseWebViewActivity::class.java)
                intent.putExtra("base_webview_url", UrlConfig.joinVipUrl)
                activity.startActivity(intent)
                confirmDialog?.dismiss()
            }
        })
        confirmDialog?.setNegativeButton(ResourceHelper.provider().getText(R.string.open_vip_lastly), object : OnItemSelectListener {
            override fun onItemSelect(dialog: DialogHandle, which: Int) {
                confirmDialog?.dismiss()
            }
        })
        confirmDialog?.show()
    }

    private fun showAnchorRedRacketConfig() {
        if (anchorRedRacketDialog == null) {
            anchorRedRacketDialog = LiveAnchorRedRacketConfigDialog().also { trackDialog(it) }
        }
        anchorRedRacketDialog?.let {
            showFragmentSafely(it, "LiveAnchorRedRacketConfigDialog")
            it.show(activity.supportFragmentManager, "LiveAnchorRedRacketConfigDialog")
        }
    }

    private fun showCherishDialog() {
        if (cherishDialog == null) {
            cherishDialog = LiveCherishDialog().also { trackDialog(it) }
        }
        cherishDialog?.let {
            showFragmentSafely(it, "LiveCherishDialog")
            it.show(activity.supportFragmentManager, "LiveCherishDialog")
        }
    }

    /**
     * The arguments bundle is replaced on every call, before show. bag_id, price and done
     * therefore always come from the latest request, even when the instance is reused.
     */
    private fun showCherishBuyDialog(id: Int, price: Int, show: Boolean) {
        if (cherishBuyDialog == null) {
            cherishBuyDialog = LiveCherishBuyDialog().also { trackDialog(it) }
        }
        val args = Bundle()
        args.putInt("bag_id", id)
        args.putInt("price", price)
        args.putBoolean("done", show)
        cherishBuyDialog?.arguments = args

        cherishBuyDialog?.let {
            showFragmentSafely(it, "cherishGroupGiftBagDialog")
            it.show(activity.supportFragmentManager, "cherishGroupGiftBagDialog")
        }
    }

    /**
     * The activity parameter is used only to build the dialog the first time. The buttons are
     * wired once; after that, only the message changes between calls.
     */
    private fun showInviteTip(activity: Activity, msg: String) {
        if (tipDialog == null) {
            tipDialog = ConfirmDialog(activity).let {
                it.setGravity(Gravity.CENTER)
                it.setTitle(HSingApplication.getStringById(R.string.tip))
                it.setPositiveButton(ResourceHelper.provider().getText(R.string.invite), object : OnItemSelectListener {
                    override fun onItemSelect(dialog: DialogHandle, which: Int) {
                        // Closes the tip before opening the invite dialog, so the two dialogs are
                        // never on screen together.
                        dialog.cancel()
                        showLiveInviteDialog()
                    }
                })
                it.setNegativeButton(ResourceHelper.provider().getText(R.string.cancel), CancelButtonListener)
                trackDialog(it)
                it
            }
        }
        tipDialog?.setMessage(msg)
        tipDialog?.show()
    }

    private fun showLiveInviteDialog() {
        if (inviteDialog == null) {
            inviteDialog = LiveInviteDialog().also { trackDialog(it) }
        }
        inviteDialog?.let {
            showFragmentSafely(it, "LiveInviteDialog")
            it.show(activity.supportFragmentManager, "LiveInviteDialog")
        }
    }

    private fun showChooseSongDialog() {
        if (chooseSongDialog == null) {
            chooseSongDialog = LiveChoseSongDialog().also { trackDialog(it) }
        }
        chooseSongDialog?.let {
            showFragmentSafely(it, "LiveChoseSongDialog")
            it.show(activity.supportFragmentManager, "LiveChoseSongDialog")
        }
    }

    /**
     * Unlike the other fragment dialogs, this one skips showFragmentSafely and is shown under a
     * tag that differs from its class name.
     */
    private fun showAudienceDialog() {
        if (audienceDialog == null) {
            audienceDialog = LiveRoomCADialog().also { trackDialog(it) }
        }
        audienceDialog?.show(activity.supportFragmentManager, "LiveRoomAudienceDialog")
    }

    /**
     * price is forwarded to showAward on the reused dialog, and the dialog decides how to present
     * it.
     */
    private fun showSettingDialog(price: Int) {
        if (settingDialog == null) {
            settingDialog = LiveOpenBoxDialog(activity).also { trackDialog(it) }
        }
        settingDialog?.showAward(price)
    }

    /**
     * The packet and the isMe flag are set on the reused instance before each show.
     */
    private fun showRedPacketOpen(packet: LiveRoomRedPacket, isMe: Boolean) {
        if (redPacketOpenDialog == null) {
            redPacketOpenDialog = LiveRedPacketOpenDialog().also { trackDialog(it) }
        }
        redPacketOpenDialog?.let {
            showFragmentSafely(it, "LiveRedPacketOpenDialog")
            it.setRedPacket(packet, isMe)
            it.show(activity.supportFragmentManager, "LiveRedPacketOpenDialog")
        }
    }

    /**
     * setAnchorType is called before every show because the same instance serves both anchor and
     * audience requests.
     */
    private fun showRedPacketRecord(isAnchor: Boolean) {
        if (redPacketRecordDialog == null) {
            redPacketRecordDialog = LiveRedPacketRecordDialog().also { trackDialog(it) }
        }
        redPacketRecordDialog?.let {
            showFragmentSafely(it, "LiveRedPacketRecordDialog")
            it.setAnchorType(isAnchor)
            it.show(activity.supportFragmentManager, "LiveRedPacketRecordDialog")
        }
    }

    /**
     * p selects the presentation. Exactly 0f starts ActivityWebActivity through the application
     * context; any other value builds a WebDialog with that value. Example: p=0.6f gives a
     * WebDialog, p=0f gives a full page.
     */
    private fun openWebDialog(url: String, p: Float) {
        if (p == 0f) {
            val intent = Intent(HSingApplication.appContext(), ActivityWebActivity::class.java)
            intent.putExtra("base_webview_url", url)
            ActivityLauncher.start(HSingApplication.appContext(), intent)
        } else {
            // This dialog is shown at once and recorded, without going through mWebDialogList, so
            // it does not wait for queued web dialogs.
            val dialog = WebDialog.create(url, p)
            dialog.show(activity.supportFragmentManager, "WebDialog")
            trackDialog(dialog)
        }
    }

    /**
     * Copies the data into the dialog's arguments under extra_web_data and then queues the dialog,
     * so it is shown only after the web dialogs queued before it have been destroyed.
     */
    private fun openWebDialogWithData(url: String, p: Float, data: String) {
        val dialog = WebDialog.create(url, p)
        // Relies on WebDialog.create having set an arguments bundle; if that bundle is null, the
        // !! throws.
        val arguments = dialog.arguments!!
        arguments.putString("extra_web_data", data)
        dialog.arguments = arguments
        enqueueWebDialog(dialog)
    }

    private fun showToast(text: String) {
        CustomToast.showPlainText(activity, text)
    }

    /**
     * Refreshes only while the record dialog is on screen. A dialog that was never created, has no
     * platform dialog yet, or is hidden is left as it is.
     */
    private fun refreshRedPacketRecord() {
        val dialog = redPacketRecordDialog ?: return
        val redDialog = dialog.dialog ?: return
        if (redDialog.isShowing) {
            dialog.refreshAdapter()
        }
    }

    /**
     * Dismisses and removes any earlier menu first, so at most one member menu is open at a time.
     * When buildMemberMenu returns null because the user is not found, the method returns with
     * menuDialog still null.
     */
    fun showMemberMenu(context: Context, uid: Int, type: Int) {
        menuDialog?.let {
            it.dismiss()
            dialogs.remove(it)
            menuDialog = null
        }

        menuDialog = buildMemberMenu(context, uid, type) ?: return
        menuDialog?.let {
            trackDialog(it)
            it.show()
        }
    }

    /**
     * Role codes compared against LRoomUserInfo roles and passed to LiveRoomJNI.setRole. Owner and
     * manager have the same meaning throughout the menu logic below.
     */
    private val LIVE_ROLE_OWNER = 500
    private val LIVE_ROLE_MANAGER = 400
    private val LIVE_ROLE_VIP = 300
    private val LIVE_ROLE_TEMP_MUTE = 2000
    private val LIVE_ROLE_AUDIENCE = 10
    private val LIVE_ROLE_AUDIO_LOCK = 3000

    /**
     * Bit flags for the type parameter of the member menu. Both may be set at the same time.
     */
    private val TYPE_TEMP_MUTE = 2
    private val TYPE_AUDIO_LOCK = 1

    /**
     * Row ids given to the menu items. The click handler switches on these same values.
     */
    private val ITEM_TEMP_MUTE = 0
    private val ITEM_AUDIO_LOCK = 1
    private val ITEM_ADMIN_SET = 2
    private val ITEM_CANCEL = 3

    /**
     * Builds the list rows from the target user's role and the caller's flags, then opens the list
     * through ListDialogs. The role checks in the click handler read the roomUser object fetched
     * here, when the menu is built.
     */
    private fun buildMemberMenu(context: Context, uid: Int, type: Int): CountdownDialog? {
        val roomUser = LiveRoomJNI.getRoomUserInfo(uid) ?: return null

        val items = ArrayList<ListDialogs.ListItem>()
        // Example: type 3 has both bits set, so both the mute row and the lock row are added; type
        // 2 adds only the mute row; type 0 adds neither.
        if (type and TYPE_TEMP_MUTE == TYPE_TEMP_MUTE) {
            if (roomUser.getRole() == LIVE_ROLE_TEMP_MUTE) {
                // Each row text is the undo action when the user already has that role, so one row
                // both sets and clears the role.
                items.add(ListDialogs.ListItem(ResourceHelper.provider().getText(R.string.cancel_ban_to_post), false, 0, ITEM_TEMP_MUTE))
            } else {
                items.add(ListDialogs.ListItem(ResourceHelper.provider().getText(R.string.ban_to_post), false, 0, ITEM_TEMP_MUTE))
            }
        }
        if (type and TYPE_AUDIO_LOCK == TYPE_AUDIO_LOCK) {
            if (roomUser.getRole() == LIVE_ROLE_AUDIO_LOCK) {
                items.add(ListDialogs.ListItem(ResourceHelper.provider().getText(R.string.cancel_lock), false, 0, ITEM_AUDIO_LOCK))
            } else {
                items.add(ListDialogs.ListItem(ResourceHelper.provider().getText(R.string.lock), false, 0, ITEM_AUDIO_LOCK))
            }
        }


        // Only when the current user's own role is owner does the admin row appear, and it toggles
        // the target between manager and not manager.
        if (LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid()).role == LIVE_ROLE_OWNER) {
            if (roomUser.getRole() == LIVE_ROLE_MANAGER) {
                items.add(ListDialogs.ListItem(HSingApplication.getStringById(R.string.live_manager_cancel), false, 0, ITEM_ADMIN_SET))
            } else {
                items.add(ListDialogs.ListItem(HSingApplication.getStringById(R.string.live_manager_setting), false, 0, ITEM_ADMIN_SET))
            }
        }

        // The cancel row is always added last, so the menu is never empty.
        items.add(ListDialogs.ListItem(ResourceHelper.provider().getText(R.string.cancel), false, -1, ITEM_CANCEL))
        val dialog = ListDialogs.showList(context, items, object : AdapterView.OnItemClickListener {

            @SensorsDataInstrumented
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // The row id, not the clicked position, picks the action. Positions shift with the
                // rows shown, while the ids stay fixed.
                val sel = id.toInt()
                when (sel) {
                    ITEM_TEMP_MUTE -> {
                        // A muted user goes back to audience. Managers, VIPs and locked users
                        // cannot be muted and get a toast instead; any other role is muted.
                        if (roomUser.getRole() == LIVE_ROLE_TEMP_MUTE) {
                            LiveRoomJNI.setRole(roomUser.uid, LIVE_ROLE_AUDIENCE)
                        } else {
                            if (roomUser.getRole() == LIVE_ROLE_MANAGER) {
                                CustomToast.showPlainText(HSingApplication.appContext(), ResourceHelper.provider().getText(R.string.cant_mute_manager))
                            } else if (roomUser.getRole() == LIVE_ROLE_VIP) {
                                CustomToast.showPlainText(HSingApplication.appContext(), ResourceHelper.provider().getText(R.string.cant_mute_vip))
                            } else if (roomUser.getRole() == LIVE_ROLE_AUDIO_LOCK) {
                                CustomToast.showPlainText(HSingApplication.appContext(), ResourceHelper.provider().getText(R.string.user_has_locked_cant_to_muted))
                            } else {
                                LiveRoomJNI.setRole(roomUser.uid, LIVE_ROLE_TEMP_MUTE)
                            }
                        }

                        // The menu is closed after every action; each branch below does the same.
                        if (menuDialog != null) {
                            menuDialog!!.dismiss()
                            menuDialog = null
                        }
                    }
                    ITEM_AUDIO_LOCK -> {
                        var msg = ""
                        // Unlocking and locking both ask for confirmation first. setRole is called
                        // only when the callback receives true.
                        if (roomUser.getRole() == LIVE_ROLE_AUDIO_LOCK) {
                            msg = HSingApplication.getStringById(R.string.kroom_set_who_to_unlock_tip)
                            showConfirm(msg, HSingApplication.getStringById(R.string.confirm), true) {
                                if (it) {
                                    LiveRoomJNI.setRole(roomUser.uid, LIVE_ROLE_AUDIENCE)
                                }
                            }
                        } else {
                            // The refusal messages cover owner, manager, VIP and muted users. For
                            // those roles, a confirm with no callback is shown instead of the lock
                            // prompt.
                            if (roomUser.getRole() == LIVE_ROLE_OWNER) {
                                msg = HSingApplication.getStringById(R.string.manager_cant_lock_owner)
                            } else if (roomUser.getRole() == LIVE_ROLE_MANAGER) {
                                msg = HSingApplication.getStringById(R.string.manager_cant_lock_manager)
                            } else if (roomUser.getRole() == LIVE_ROLE_VIP) {
                                msg = HSingApplication.getStringById(R.string.manager_cant_lock_vip)
                            } else if (roomUser.getRole() == LIVE_ROLE_TEMP_MUTE) {
                                msg = HSingApplication.getStringById(R.string.user_has_muted_cant_to_locked)
                            }

                            // An empty msg means no refusal applied, so the lock confirmation is
                            // shown. The lock is sent only while a network connection is present.
                            if (msg.isEmpty()) {
                                msg = HSingApplication.getStringById(R.string.lock_guest_sure)
                                showConfirm(msg, HSingApplication.getStringById(R.string.confirm), true) {
                                    if (it) {
                                        if (NetworkUtils.isNetworkConnected()) {
                                            LiveRoomJNI.setRole(roomUser.uid, LIVE_ROLE_AUDIO_LOCK)
                                        } else {
                                            CustomToast.showStringById(HSingApplication.appContext(), R.string.net_is_invalid_tip)
                                        }
                                    }
                                }
                            } else {
                                showConfirm(msg, HSingApplication.getStringById(R.string.confirm), false, null, null)
                            }
                        }


                        // The menu closes right away and does not wait for the confirm dialog
                        // opened above; that dialog is separate and stays on screen.
                        if (menuDialog != null) {
                            menuDialog!!.dismiss()
                            menuDialog = null
                        }
                    }
                    ITEM_CANCEL -> {
                        if (menuDialog != null) {
                            menuDialog!!.dismiss()
                            menuDialog = null
                        }
                    }
                    ITEM_ADMIN_SET -> {
                        if (roomUser.getRole() == LIVE_ROLE_MANAGER) {
                            // Uses the uid parameter rather than roomUser.uid. Managers go back to
                            // audience and everyone else becomes manager.
                            LiveRoomJNI.setRole(uid, LIVE_ROLE_AUDIENCE)
                        } else {
                            LiveRoomJNI.setRole(uid, LIVE_ROLE_MANAGER)
                        }
                        if (menuDialog != null) {
                            menuDialog!!.dismiss()
                            menuDialog = null
                        }
                    }
                }

                // Analytics hook: the SensorsData SDK records the list click after the action has
                // run.
                SensorsDataAutoTrackHelper.trackListView(adapterView,view,index)

            }

        })

        // menuDialog is also assigned here, and showMemberMenu assigns the returned value to it
        // again.
        menuDialog = dialog
        return menuDialog
    }

    private fun showGuardStarDialog(context: Context) {
        if (guardStarDialog == null) {
            guardStarDialog = GuardStarDialog().also { trackDialog(it) }
        }
        guardStarDialog?.let {
            showFragmentSafely(it, "guardStarDialog")
            it.show(activity.supportFragmentManager, "guardStarDialog")
        }
    }

    /**
     * The callback is replaced on every call, so the value from the month editor goes to the
     * latest requester.
     */
    private fun showGuardMonthDialog(context: Context, callback: GuardStarEditDialog.ValueCallback2<Int>) {
        if (guardStarEditDialog == null) {
            guardStarEditDialog = GuardStarEditDialog().also { trackDialog(it) }
        }
        guardStarEditDialog?.callback = callback
        guardStarEditDialog?.let {
            showFragmentSafely(it, "guardStarMonthDialog")
            it.show(activity.supportFragmentManager, "guardStarMonthDialog")
        }
    }

    private fun showUserCardDialog(user: LRoomUserInfo) {
        if (userCardDialog == null) {
            userCardDialog = LiveUserCardDialog().also { trackDialog(it) }
        }

        userCardDialog?.let {
            showFragmentSafely(it, "LiveUserCardDialog")
            it.setUserInfo(user)
            it.show(activity.supportFragmentManager, "LiveUserCardDialog")
        }
    }

    private fun showLinkState() {
        if (linkStateDialog == null) {
            linkStateDialog = LiveLinkStateDialog().also { trackDialog(it) }
        }
        linkStateDialog?.let {
            showFragmentSafely(it, "linkStatusDialog")
            it.show(activity.supportFragmentManager, "linkStatusDialog")
        }
    }

    private fun showLinkApplyList() {
        if (linkApplyDialog == null) {
            linkApplyDialog = LiveLinkApplyListDialog().also { trackDialog(it) }
        }
        linkApplyDialog?.let {
            // Uses the same tag as the link state dialog, so showFragmentSafely sees a fragment
            // with that tag whenever the other dialog is present.
            showFragmentSafely(it, "linkStatusDialog")
            it.show(activity.supportFragmentManager, "linkStatusDialog")
        }
    }

    /**
     * The arguments bundle with the message item is attached only when the dialog is first
     * created. Later calls show the existing instance without new arguments.
     */
    private fun showTreasureDialog(liveMsgItem: LiveMsgItem){
        if(treasureCandidateDialog == null){
            treasureCandidateDialog = BeTreasureCandidateDialog().also { trackDialog(it) }
            val args = Bundle()
            args.putSerializable("mLiveMsgItem", liveMsgItem)
            treasureCandidateDialog!!.arguments = args
        }

        treasureCandidateDialog?.let {
            showFragmentSafely(it, "BeTreasureCandidateDialog")
            it.show(activity.supportFragmentManager, "BeTreasureCandidateDialog")
        }
    }

    /**
     * Passes the result only when the red packet config dialog is showing; otherwise the value is
     * dropped.
     */
    private fun updateRedRacketResult(value: SendHongbao) {
        val dialog = anchorRedRacketDialog ?: return
        val dialog1 = dialog.dialog ?: return
        if (dialog1.isShowing) {
            dialog.showSendHongbao(value)
        }
    }

    /**
     * The offer fields are copied into arguments only when the dialog is first created, and the
     * helper registers itself to receive onBuySuccess. A null offer puts null strings into the
     * bundle.
     */
    private fun showSpecialGiftDialog(specialOffer: SpecialOffer?) {
        if (specialGiftDialog == null) {
            specialGiftDialog = SpecialGiftDialog()

            val args = Bundle()
            args.putString("id", specialOffer?.id)
            args.putString("name", specialOffer?.name)
            args.putString("image", specialOffer?.image)
            args.putString("web_preview_url", specialOffer?.web_preview_url)
            args.putString("special_price", specialOffer?.special_price)
            args.putString("special_id", specialOffer?.special_id)

            specialGiftDialog!!.arguments = args
            specialGiftDialog!!.setBuyGiftSuccessListener(this)
            trackDialog(specialGiftDialog!!)
        }

        specialGiftDialog?.let {
            showFragmentSafely(it, "specialGiftDialog")
            it.show(activity.supportFragmentManager, "specialGiftDialog")
        }
    }

    /**
     * Arguments are read by position and cast. A missing index throws IndexOutOfBoundsException
     * and a wrong type throws ClassCastException. Branches written as (args[i] ?: return) drop the
     * whole request when that argument is null. Type codes with no branch are ignored.
     */
    private fun handleMessage(type: Int, args: List<Any?>) {

        when (type) {

            toastType -> {
                showToast(args[0] as String)
            }

            loadingType -> {
                showLoading()
            }

            dismissLoadingType -> {
                dismissLoading()
            }

            confirmType -> {
                val msg = args[0] as String
                val okText = args[1] as String
                // Only msg and okText are required. Example: a list of two strings gives no cancel
                // button, no callback, centred text and the default title; a sixth element sets
                // the gravity, and a seventh sets the title.
                val cancel = if (args.size > 2) args[2] as Boolean else false
                val cancelText = if (args.size > 3) args[3] as String? else null
                val confirmCallback = if (args.size > 4) args[4] as ((Boolean) -> Unit)? else null
                val gravity = if(args.size > 5) args[5] as Int else Gravity.CENTER
                val title = if(args.size > 6) args[6] as String else null
                showConfirmDialog(msg, okText, cancel, cancelText, confirmCallback,gravity,title)
            }

            userCardType -> {
                // A null user drops the request instead of opening an empty card.
                val user = (args[0] ?: return) as LRoomUserInfo
                showUserCardDialog(user)
            }

            moreFuncType -> {
                showMoreFuncDialog()
            }

            liveViewType -> {
                showLiveView()
            }

            inviteType -> {
                showLiveInviteDialog()
            }

            treasureType ->{
                showTreasureDialog(args[0] as LiveMsgItem)
            }

            specialOfferType ->{
                showSpecialGiftDialog(args[0] as SpecialOffer)
            }

            sendGiftType -> {
                val user = (args[0] ?: return) as LRoomUserInfo
                val fromGuard = if (args.size > 1) args[1] as Boolean else false
                // The category defaults to 1 when absent, which is the only category for which
                // showSendGiftDialog reuses its cached dialog.
                val type = if (args.size > 2) args[2] as Int else 1

                showSendGiftDialog(user, fromGuard, type)
            }

            micSettingType -> {
                showSettingDialog(args[0] as Int)
            }

            otherPageType -> {
                // Opens a page through ActivityLauncher using a fixed page name.
                ActivityLauncher.openPage(activity, "其他")
            }

            shareType -> {
                showShareDialog()
            }

            giftRecordType -> {
                showGiftRecordDialog()
            }

            chooseSongType -> {
                showChooseSongDialog()
            }

            audienceType -> {
                showAudienceDialog()
            }

            userSettingType -> {
                showSettingPanel()
            }

            webUrlType -> {
                val url = (args[0] ?: return) as String
                // The second argument must be a boxed Float. An Int such as 0 fails this cast.
                val p = (args[1] ?: return) as Float
                openWebDialog(url, p)
            }

            webDataType -> {
                val url = (args[0] ?: return) as String
                val p = (args[1] ?: return) as Float
                // All three arguments are required; if any is null, nothing is queued.
                val data = (args[2] ?: return) as String
                openWebDialogWithData(url, p, data)
            }
            sendHongbaoType -> {
                val type = (args[0] ?: return) as Int
                showSendHongbaoDialog(type)
            }

            redPacketOpenType -> {
                val packet = args[0] as LiveRoomRedPacket
                val isMe = if (args.size > 1) args[1] as Boolean else false
                showRedPacketOpen(packet, isMe)
            }
            redPacketRecordType -> {
                val isAnchor = (args[0] ?: return) as Boolean
                showRedPacketRecord(isAnchor)
            }
            redPacketRefreshType -> {
                refreshRedPacketRecord()
            }
            cherishType -> {
                showCherishDialog()
            }
            anchorRedRacketType -> {
                showAnchorRedRacketConfig()
            }
            redRacketResultType -> {
                updateRedRacketResult(args[0] as SendHongbao)
            }
            cherishBuyType -> {
                val id = (args[0] ?: return) as Int
                val price = (args[1] ?: return) as Int
                // The id, price and show flag must all be present, or the request is ignored.
                val show = (args[2] ?: return) as Boolean

                showCherishBuyDialog(id, price, show)
            }

            linkApplyType -> {
                showLinkApplyList()
            }

            linkStateType -> {
                showLinkState()
            }
            userMenuType -> {
                // Both elements are cast directly: args[0] is the uid and args[1] is the bit mask
                // of menu types.
                showMemberMenu(activity, args[0] as Int, args[1] as Int)
            }
            guardStarType -> {
                showGuardStarDialog(activity)
            }

            inviteLinkType -> {
                showInviteTip(activity, args[0] as String)
            }
            guardMonthType -> {
                // The callback is cast without a type check on Int, because generics are erased at
                // runtime.
                showGuardMonthDialog(activity, args[0] as GuardStarEditDialog.ValueCallback2<Int>)
            }
        }

    }

    /**
     * Delegates to FaceUnityManager and does not track a dialog here.
     */
    private fun showLiveView() {
        FaceUnityManager.getInstance().showLiveView()
    }

    private fun showGiftRecordDialog() {
        if (giftRecordDialog == null) {
            giftRecordDialog = LiveGiftRecordDialog().also { trackDialog(it) }
        }
        giftRecordDialog?.let {
            showFragmentSafely(it, "LiveGiftRecordDialog")
            it.show(activity.supportFragmentManager, "LiveGiftRecordDialog")
        }
    }

    /**
     * Created once as non-cancelable, so only dismissLoading, driven by dismissLoadingType, closes
     * it.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity).also {
                it.setCancelable(false)
                trackDialog(it)
            }
        }
        loadingDialog?.show()
    }

    /**
     * Called by SpecialGiftDialog after a purchase. It passes category 3, which always builds a
     * new send-gift dialog for the current room user.
     */
    override fun onBuySuccess() {
        showSendGiftDialog(LiveRoomJNI.getCurrentRoomUserInfo(), false, 3)
    }

    /**
     * Only ON_DESTROY is handled. The web queue is emptied first so no queued dialog is shown
     * afterwards; then each recorded entry is dismissed according to its type, and the list and
     * cached fields are cleared. A fragment dialog uses dismissAllowingStateLoss because state may
     * already be saved at this point.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        if (event == Lifecycle.Event.ON_DESTROY) {
            mWebDialogList.clear()
            dialogs.forEach {
                when (it) {
                    is Dialog -> it.dismiss()
                    is PopupWindow -> it.dismiss()
                    is DialogFragment -> it.dismissAllowingStateLoss()
                    else -> throw IllegalStateException("please add this type")
                }
            }
            dialogs.clear()
            clearDialogs()
        }
    }

    /**
     * When locked is false, the VIP tip is shown and nothing is applied. When it is true, the
     * filter name is stored under key_filtre_video2, shown as the beauty dialog title, and
     * applied.
     */
    override fun onFilterSelected(name: String, locked: Boolean) {
        if (!locked) {
            showVipFaceEffectTip()
        } else {
            SettingsStore.getInstance().putString2("key_filtre_video2", name)
            FaceUnityManager.getInstance().setBeautyDialogTitle(name)
            FaceUnityManager.getInstance().applyFilter(name)
        }
    }

    /**
     * Follows the same locked rule as onFilterSelected, but only switches the beauty dialog tab.
     */
    override fun onEffectSelected(index: Int, locked: Boolean) {
        if (!locked) {
            showVipFaceEffectTip()
        } else {
            FaceUnityManager.getInstance().setBeautyDialogTab(index)
        }
    }

    /**
     * Does nothing when the share dialog was never opened, because shareHandler is then null.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        shareHandler?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Maps the sound panel controls onto VideoImpl settings. The slider value in onVolume drives
     * setQuality, and the value in onSpeed drives setRemoteVolume.
     */
    private class VolumeListener : PlayerValueListener {

        override fun onVolume(volume: Float) {
            // Scales by 200. Example: volume 0.5 gives quality 100, the same value onReset uses.
            VideoImpl.getInstanceLazy().setQuality((volume * 200).toInt())
        }

        /**
         * Restores quality 100, remote volume 100 and profile 0.
         */
        override fun onReset() {
            VideoImpl.getInstanceLazy().setQuality(100)
            VideoImpl.getInstanceLazy().setRemoteVolume(100)
            VideoImpl.getInstanceLazy().setProfile(0)
        }

        override fun onPosition(position: Int) {
            VideoImpl.getInstanceLazy().setProfile(position)
        }

        override fun onSpeed(speed: Float) {
            // Scales by 100. Example: speed 1.0 gives remote volume 100, and 0.8 gives 80.
            VideoImpl.getInstanceLazy().setRemoteVolume((speed * 100).toInt())
        }
    }

    /**
     * The head is removed only when it is the same object as the dialog reported. A dismissal from
     * any other dialog still triggers showNextWebDialog without changing the queue.
     */
    @Synchronized
    fun onWebDialogDismissed(dialog: WebDialog) {
        if (mWebDialogList.isEmpty()) {
            return
        }

        if (mWebDialogList[0] === dialog) {
            mWebDialogList.removeFirst()
        }

        showNextWebDialog()
    }

    /**
     * Shows only the head of the queue and returns when it is already showing. The methods that
     * touch the queue are synchronized on this helper so they do not interleave.
     */
    @Synchronized
    fun showNextWebDialog() {
        if (mWebDialogList.isEmpty()) {
            return
        }

        val dialog = mWebDialogList[0]
        if (dialog.isShowing()) {
            return
        }

        // When a view has focus, the keyboard is hidden and the show is delayed by 200 ms. The
        // delayed block checks again that the dialog is not added and the activity is not
        // destroyed, because either can change during the wait.
        val focusView = activity.currentFocus
        if (focusView != null) {
            // Hide the keyboard first and show the dialog a little later.
            KeyboardUtils.hideKeyboard(focusView)
            ThreadPoolManager.getInstance().mainHandler.postDelayed({
                if (!dialog.isAdded && !activity.isDestroyed) {
                    dialog.show(activity.supportFragmentManager, "showDialog")
                }
            }, 200)
        } else {
            if (!dialog.isAdded) {
                dialog.show(activity.supportFragmentManager, "showDialog")
            }
        }
        // Records the head every time this runs with a dialog that is not showing, including when
        // the show is still pending.
        trackDialog(dialog)
    }

    /**
     * Registering the helper as the dialog's callback lets onDestroyed advance the queue.
     * Appending and then calling showNextWebDialog shows the dialog at once only when the queue
     * was empty or its head was not showing.
     */
    @Synchronized
    fun enqueueWebDialog(webDialog: WebDialog) {
        webDialog.addCallback(this)
        mWebDialogList.add(webDialog)
        showNextWebDialog()
    }

    /**
     * WebDialog's destroy callback. The data argument is not used; only the queue moves forward.
     */
    override fun onDestroyed(dialog: WebDialog, data: String?) {
        onWebDialogDismissed(dialog)
    }

    // Message type codes, numbered in declaration order.
    companion object {
        /**
         * Must stay above the codes, because companion properties are initialised in declaration
         * order and each call to nextTypeCode returns the counter and then increments it.
         */
        private var typeCounter = 0
        private fun nextTypeCode(): Int = typeCounter++

        @JvmField
        val userCardType = nextTypeCode()
        /**
         * Codes follow their position in this list. userCardType is 0, liveViewType 1,
         * moreFuncType 2, and so on. Inserting a line above another code renumbers every code
         * after it.
         */
        val liveViewType = nextTypeCode()
        val moreFuncType = nextTypeCode()
        val inviteType = nextTypeCode()
        val sendGiftType = nextTypeCode()
        val micSettingType = nextTypeCode()
        val shareType = nextTypeCode()
        val giftRecordType = nextTypeCode()
        val chooseSongType = nextTypeCode()
        val userSettingType = nextTypeCode()
        val linkApplyType = nextTypeCode()
        val linkStateType = nextTypeCode()
        val toastType = nextTypeCode()
        val confirmType = nextTypeCode()
        val loadingType = nextTypeCode()
        val dismissLoadingType = nextTypeCode()
        val otherPageType = nextTypeCode()
        val audienceType = nextTypeCode()
        /**
         * Exposed as a static field for Java callers, like userCardType.
         */
        @JvmField
        val webUrlType = nextTypeCode()
        val webDataType = nextTypeCode()
        val sendHongbaoType = nextTypeCode()
        val redPacketOpenType = nextTypeCode()
        val redPacketRecordType = nextTypeCode()
        val redPacketRefreshType = nextTypeCode()
        val cherishType = nextTypeCode()
        val anchorRedRacketType = nextTypeCode()
        val redRacketResultType = nextTypeCode()
        val cherishBuyType = nextTypeCode()
        val userMenuType = nextTypeCode()
        val specialOfferType = nextTypeCode()
        val guardStarType = nextTypeCode()
        val inviteLinkType = nextTypeCode()
        val guardMonthType = nextTypeCode()
        /**
         * treasureType is the last code: 33, the 34th value counting from 0.
         */
        val treasureType = nextTypeCode()

        // The names the room's views and view models post the codes above by.
        @JvmField
        val typeCodes = this
        /**
         * Each alias is a getter that returns an existing code, so handleMessage needs no extra
         * branch for it. Example: tipType, textType and typeMessage all yield toastType (12) and
         * end up in showToast.
         */
        val tipType get() = toastType
        val textType get() = toastType
        val typeMessage get() = toastType
        val lyricTipDialogType get() = chooseSongType
        val hide get() = dismissLoadingType
        val typeConfirm get() = confirmType
        val DIALOG_CONFIRM get() = confirmType
        val USER_CARD_TYPE get() = userCardType
        val DIALOG_USER_MANAGE get() = userMenuType
        val TYPE_SPECIAL_OFFER get() = specialOfferType
        val typeRecharge get() = otherPageType
        val beautyType get() = liveViewType
        val moreType get() = moreFuncType
        val choseSongType get() = chooseSongType
        val linkApplicantType get() = linkApplyType
        val linkMicType get() = linkStateType
        val inviteDialogType get() = inviteType
        /**
         * Posts under this name go through the queued, data-carrying web dialog path, not the
         * immediate webUrlType path.
         */
        val webDialogType get() = webDataType
        val redEnvelopeType get() = anchorRedRacketType
        val redPacketType get() = redPacketRefreshType
        val redRacketType get() = guardStarType
        val resultType get() = dismissLoadingType
        val treasureTipType get() = toastType
        val treasureRewardType get() = micSettingType

        /**
         * Returns the code whose arguments updateRedRacketResult forwards to the open red packet
         * config dialog.
         */
        fun getResultKey(): Int = redRacketResultType
    }
}
