/*
 * Shows a room's hosts and, for users whose role counts as host role, the pending host
 * applications, with controls to apply, to toggle whether applications are allowed, and to reject
 * all applications. onCreate registers for bus events 602 to 606, reads the current user's role,
 * builds the views, then asks RoomHostManager for data. Each answer comes back through onEvent,
 * which refills hostList or applyList in place and redraws. Clicks only send requests, and their
 * outcomes also arrive as events. onTripleEvent moves users between the two lists, and onDestroy
 * unregisters from the bus and releases the adapters and the dialog.
 */
package com.quavovo.hsing.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.KRoomHostAdapter
import com.quavovo.hsing.dialog.DialogButtonListener
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.switchbutton.SwitchButton
import com.quavovo.hsing.utils.BuildFlavor
import com.quavovo.hsing.utils.RoomHostManager
import com.quavovo.hsing.utils.KRoomHandler
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.LoadingDialog2
import com.quavovo.hsing.views.NoDataView2
import JNI.pack.KMultipleJNI
import java.util.Locale

class KRoomHostActivity : BasicKRoomActivity(), View.OnClickListener, EventBus.EventListener {

    private lateinit var hostCountText: TextView
    private lateinit var hostTipText: TextView
    private lateinit var hostDescText: TextView
    private lateinit var applyHostText: TextView
    private lateinit var allowApplyButton: SwitchButton
    private lateinit var applyTipText: TextView

    private lateinit var noHostView: NoDataView2
    private lateinit var hostRecyclerView: RecyclerView
    private lateinit var hostAdapter: KRoomHostAdapter

    private lateinit var noApplyView: NoDataView2
    private lateinit var applyRecyclerView: RecyclerView
    private lateinit var applyAdapter: KRoomHostAdapter

    /**
     * Both lists are handed to their adapters by reference in initViews, so they are only changed
     * in place (clear, addAll, add, remove), and each change is followed by updateHostList or
     * updateApplyList so the adapter is notified.
     */
    private val hostList = ArrayList<UserInfo>()
    private val applyList = ArrayList<UserInfo>()

    /**
     * Set once in onCreate before initViews. It decides which controls are visible and is passed
     * to both adapters, so it must be known before they are built.
     */
    private var isHostRole = false

    /**
     * Built lazily by showTipDialog and reused on later failures. dismissTipDialog closes it and
     * drops the reference.
     */
    private var tipDialog: ConfirmDialog? = null

    /**
     * Null until onCreateOptionsMenu runs, which is why every access uses a safe call. A 603
     * result arriving before the menu exists simply skips the visibility change.
     */
    private var adjustRatioItem: MenuItem? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kroom_host)

        ToolbarHelper.setBackTitle(toolbar, this, HSingApplication.getResString(R.string.kroom_host), clickListener)

        // The ids registered here are exactly the cases handled in onEvent. onDestroy unregisters
        // them.
        EventBus.getInstance().register(this, 602, 603,
                604, 605, 606)

        val roomHandler = KRoomHandler.getInstance()
        roomHandler.setActive(false)

        val userInfo = KMultipleJNI.getUserInfo(KMultipleJNI.getMyUid())
        // Roles 400 and 500 count as host role; every other role is treated as an ordinary user.
        isHostRole = userInfo.role == 400 || userInfo.role == 500
        initViews()
        // Data is requested only after initViews, because the result handlers write straight into
        // these views.
        loadRoomHostInfo()
    }

    private fun dismissTipDialog() {
        tipDialog?.dismiss()
        tipDialog = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item starts hidden. updateHostInfo shows it only when the room owner's uid equals
        // the current uid and BuildFlavor.allowsRecording() is true.
        adjustRatioItem = menu.add(0, R.id.id_adjust_ratio, 0, ResourceHelper.getInstance().getString(R.string.adjust_distribution_ratio))
        MenuItemCompat.setShowAsAction(adjustRatioItem, MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        adjustRatioItem?.isVisible = false
        return true
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both branches report the selection to SensorsDataAutoTrackHelper after handling it. Only
        // the ratio item is consumed here; everything else goes to the superclass.
        return if (item.itemId == R.id.id_adjust_ratio) {
            startActivity(Intent(this, IncomeDistributionActivity::class.java))
            // AutoTrack
            SensorsDataAutoTrackHelper.trackMenuItem(this, item)
            true
        } else {
            val superResult = super.onOptionsItemSelected(item)
            // AutoTrack
            SensorsDataAutoTrackHelper.trackMenuItem(this, item)
            superResult
        }
    }

    private fun initViews() {
        hostCountText = findViewById(R.id.host_count_tv)

        hostTipText = findViewById(R.id.host_tip_tv)
        hostTipText.text = HSingApplication.getResString(R.string.kroom_not_host_tip)

        val hostLayout = findViewById<ViewGroup>(R.id.host_layout)
        noHostView = hostLayout.findViewById(R.id.nodata_view)
        noHostView.setNoDataText(HSingApplication.getResString(R.string.no_host_tip))
        hostAdapter = KRoomHostAdapter(hostList, isHostRole, 1)
        hostRecyclerView = findViewById(R.id.host_recycler_view)
        hostRecyclerView.adapter = hostAdapter
        // Vertical scrolling is disabled for this list through the layout manager override; the
        // same setup is used for the apply list.
        hostRecyclerView.layoutManager = object : LinearLayoutManager(HSingApplication.getContext(), RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }

        applyTipText = findViewById(R.id.host_apply_tip_tv)
        applyTipText.text = HSingApplication.getResString(R.string.kroom_host_apply_tip)

        hostDescText = findViewById(R.id.host_desc_tv)
        hostDescText.text = HSingApplication.getResString(R.string.kroom_host_desc_no_contract)

        applyHostText = findViewById(R.id.apply_host_tv)
        applyHostText.setOnClickListener(this)
        // The button starts disabled with the not-allowed text. The real state is set only when a
        // 603 result reaches updateHostInfo.
        applyHostText.text = HSingApplication.getResString(R.string.apply_host_not_allow)
        applyHostText.isEnabled = false

        val bottomLayout = findViewById<View>(R.id.bottom_layout)
        findViewById<TextView>(R.id.allow_apply_host_tv).text = HSingApplication.getResString(R.string.allow_apply_host)
        allowApplyButton = findViewById(R.id.allow_apply_host_btn)
        allowApplyButton.setOnClickListener(this)
        allowApplyButton.isChecked = false

        val applyLayout = findViewById<ViewGroup>(R.id.apply_layout)
        noApplyView = applyLayout.findViewById(R.id.nodata_view_apply)
        noApplyView.setNoDataText(HSingApplication.getResString(R.string.no_host_apply))
        applyAdapter = KRoomHostAdapter(applyList, isHostRole, 2)
        applyRecyclerView = findViewById(R.id.apply_recycler_view)
        applyRecyclerView.adapter = applyAdapter
        applyRecyclerView.layoutManager = object :
                LinearLayoutManager(HSingApplication.getContext(), RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }

        val applyTitleLayout = findViewById<View>(R.id.apply_list_title_layout)
        findViewById<TextView>(R.id.apply_list_title_tv).text = HSingApplication.getResString(R.string.apply_host_list)
        val deleteText = findViewById<TextView>(R.id.apply_list_delete_tv)
        deleteText.text = HSingApplication.getResString(R.string.all_delete)
        deleteText.setOnClickListener(this)

        // Host-role users get the allow switch and the application list. Other users get the tip,
        // the description and the apply button instead.
        if (isHostRole) {
            applyTipText.visibility = View.GONE
            hostDescText.visibility = View.GONE
            applyHostText.visibility = View.GONE
            bottomLayout.visibility = View.VISIBLE
            applyTitleLayout.visibility = View.VISIBLE
            applyLayout.visibility = View.VISIBLE
        } else {
            applyTipText.visibility = View.VISIBLE
            hostDescText.visibility = View.VISIBLE
            applyHostText.visibility = View.VISIBLE
            bottomLayout.visibility = View.GONE
            applyTitleLayout.visibility = View.GONE
            applyLayout.visibility = View.GONE
        }
    }

    private fun loadRoomHostInfo() {
        // With no room info nothing is requested and no loading dialog is shown.
        val roomInfo = KMultipleJNI.getRoomInfo()
        if (roomInfo != null) {
            val roomId = roomInfo.roomId
            // The loading dialog is dismissed only by the 603 handler, whether or not that request
            // succeeds.
            LoadingDialog2.show(this)
            RoomHostManager.getInstance().queryInfo(roomId)
            // 房管才能查询申请列表
            if (isHostRole) {
                RoomHostManager.getInstance().queryApplyList(roomId)
            }
        }
    }

    override fun onEvent(ev: EventBus.EventMessage) {
        when (ev.id) {
            // The ResultInfo payload supplies the host list, the distribution ratio, whether
            // applying is on, and this user's apply state.
            603 -> {
                LoadingDialog2.dismiss()
                ev.consume()
                if (ev.success) {
                    val resultInfo = ev.data as RoomHostManager.ResultInfo
                    updateHostInfo(resultInfo.ulist, false, resultInfo.ratio, resultInfo.applyOn, resultInfo.applyState)
                }
            }
            604 -> {
                ev.consume()
                val resultSwitch = ev.data as RoomHostManager.ResultSwitch
                if (ev.success) {
                    // On success the switch follows the op echoed in the result: op 1 checks it
                    // and op 0 unchecks it. On failure the current checked state is inverted.
                    val isSuccess = (resultSwitch.op == 1)
                    allowApplyButton.isChecked = isSuccess
                } else {
                    allowApplyButton.isChecked = !allowApplyButton.isChecked
                }
            }
            605 -> {
                ev.consume()
                if (ev.success) {
                    val resultList = ev.data as RoomHostManager.ResultApplyList
                    val list = resultList.ulist
                    // A null ulist keeps the previous applications, but the view is still
                    // refreshed.
                    if (list != null) {
                        applyList.clear()
                        applyList.addAll(list)
                    }
                    updateApplyList()
                }
            }
            606 -> {
                ev.consume()
                if (ev.success) {
                    // This answers the reject-all request sent from the delete label, so the whole
                    // local application list is emptied.
                    applyList.clear()
                    updateApplyList()
                }
            }
            602 -> {
                ev.consume()
                if (ev.success) {
                    // After a successful application the button shows the applied text and is
                    // disabled, so the request cannot be sent twice from this screen.
                    applyHostText.text = HSingApplication.getResString(R.string.applied_chorus)
                    applyHostText.isEnabled = false
                    KMultipleJNI.sendNotify(0, 5)
                }
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.apply_host_tv -> {
                val roomInfo = KMultipleJNI.getRoomInfo()
                if (roomInfo != null) {
                    val roomId = roomInfo.roomId
                    RoomHostManager.getInstance().applyForHost(roomId)
                }
            }
            R.id.allow_apply_host_btn -> {
                val roomInfo = KMultipleJNI.getRoomInfo()
                // The op is derived from the switch's state at click time: 0 when it is checked, 1
                // when it is not. The switch's final state is set later by the 604 handler.
                val op = if (allowApplyButton.isChecked) 0 else 1
                if (roomInfo != null) {
                    val roomId = roomInfo.roomId
                    RoomHostManager.getInstance().switchApply(roomId, op)
                }
            }
            R.id.apply_list_delete_tv -> {
                val roomInfo = KMultipleJNI.getRoomInfo()
                if (roomInfo != null) {
                    val roomId = roomInfo.roomId
                    // The result comes back as event 606, which clears the whole application list
                    // on success.
                    RoomHostManager.getInstance().refuseApply(roomId)
                }
            }
        }
        // AutoTrack
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Lists and views are touched only inside runOnUiThread. When userCount is 1, the user is
     * moved from the application list into the host list. Any other value removes the user from
     * the host list. The user is looked up in the cache first, then in the relevant list; if
     * neither has them, nothing changes.
     */
    override fun onTripleEvent(event: Int, uid: Int, userCount: Int) {
        runOnUiThread {
            if (userCount == 1) {
                var userInfo = UserInfoManager.getInstance().getCachedUserInfo(uid)
                if (userInfo == null) {
                    userInfo = applyList.firstOrNull { it.uid == uid }
                }
                if (userInfo != null) {
                    hostList.add(userInfo)
                    updateHostList()
                    applyList.remove(userInfo)
                    updateApplyList()
                }
            } else {
                var userInfo = UserInfoManager.getInstance().getCachedUserInfo(uid)
                if (userInfo == null) {
                    userInfo = hostList.firstOrNull { it.uid == uid }
                }
                if (userInfo != null) {
                    hostList.remove(userInfo)
                    updateHostList()
                }
            }
        }
    }

    override fun onOpFailed(id: Int, text: String?) {
        // Only failure id 655513 shows a dialog; all other failures are ignored here. Posting
        // through the view queues the dialog on the UI thread.
        if (id == 655513) {
            applyRecyclerView.post {
                showTipDialog(text)
            }
        }
    }

    /**
     * Replaces the host list when one is given, updates the ratio menu item and the tip texts,
     * then sets the apply button and switch from isApplyOn and applyState.
     */
    private fun updateHostInfo(
            list: ArrayList<UserInfo>?, includeApplyList: Boolean,
            hostRatio: Int, isApplyOn: Boolean, applyState: Int
    ) {
        if (list != null) {
            hostList.clear()
            hostList.addAll(list)
        }
        updateHostList()

        val ownerInfo = KMultipleJNI.getKOwner()
        // The ratio item appears only for the room owner. For example, an owner uid of 42 matching
        // my uid of 42 shows it, unless the build-flavor check below hides it again.
        if (ownerInfo.uid == KMultipleJNI.getMyUid()) {
            adjustRatioItem?.isVisible = true
        } else {
            adjustRatioItem?.isVisible = false
        }

        // The ratio is inserted into the tip template; a hostRatio of 30 fills the template's
        // placeholder with 30.
        hostTipText.text = StringFormatter.format(HSingApplication.getResString(R.string.kroom_host_tip_ratio), hostRatio)
        hostDescText.text = HSingApplication.getResString(R.string.kroom_host_desc_ratio)

        if (!BuildFlavor.allowsRecording()) {
            adjustRatioItem?.isVisible = false
            hostTipText.visibility = View.GONE
        }

        if (isApplyOn) {
            // State -1 enables applying, state 0 shows applied and disables, and state 1 shows
            // already-host and disables. Any other value leaves the button as it was, while the
            // switch is still set to checked.
            when (applyState) {
                -1 -> {
                    applyHostText.text = HSingApplication.getResString(R.string.apply_host)
                    applyHostText.isEnabled = true
                }
                0 -> {
                    applyHostText.text = HSingApplication.getResString(R.string.applied_chorus)
                    applyHostText.isEnabled = false
                }
                1 -> {
                    applyHostText.text = HSingApplication.getResString(R.string.already_host)
                    applyHostText.isEnabled = false
                }
            }
            allowApplyButton.isChecked = true
        } else {
            applyHostText.text = HSingApplication.getResString(R.string.apply_host_not_allow)
            applyHostText.isEnabled = false
            allowApplyButton.isChecked = false
        }
    }

    private fun updateHostList() {
        if (hostList.isNotEmpty()) {
            // Locale.US keeps the digits formatted the same way on every device locale; three
            // hosts put 3 into the count template.
            hostCountText.text = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_host_count), hostList.size)
            noHostView.hide()
            hostRecyclerView.visibility = View.VISIBLE
            hostAdapter.notifyDataSetChanged()
        } else {
            // With no hosts the count shows 0 and the placeholder replaces the list. The adapter
            // is not notified because the list is hidden.
            hostCountText.text = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_host_count), 0)
            noHostView.showNoDataText()
            hostRecyclerView.visibility = View.GONE
        }
    }

    private fun updateApplyList() {
        if (applyList.isNotEmpty()) {
            noApplyView.hide()
            applyRecyclerView.visibility = View.VISIBLE
            applyAdapter.notifyDataSetChanged()
        } else {
            noApplyView.showNoDataText()
            applyRecyclerView.visibility = View.GONE
        }
    }

    private fun showTipDialog(msg: String?) {
        // The dialog is configured only on first use. Later calls just swap the message and show
        // it again.
        var dialog = tipDialog
        if (dialog == null) {
            dialog = ConfirmDialog(this)
            tipDialog = dialog
            dialog.setContentGravity(Gravity.CENTER)
            dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip))
            dialog.hideCancelButton()
            dialog.setConfirmButton(ResourceHelper.getInstance().getString(R.string.i_know), DismissClickHandler)
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Unregistering first stops late events from touching views after destroy. The adapters are
     * then cleared and any open tip dialog is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        applyAdapter.clear()
        hostAdapter.clear()
        dismissTipDialog()
    }

    /**
     * A stateless singleton, so the dialog's button holds no reference to the activity. Cancelling
     * closes only the dialog that was clicked, while tipDialog keeps it for reuse.
     */
    private object DismissClickHandler : DialogButtonListener {
        override fun onClick(dialog: DialogHandle, which: Int) {
            dialog.cancel()
        }
    }
}
