/*
 * Shows the clan's backgrounds in a three-column grid and lets the user apply one. Loading and
 * applying go through `StoreApi`, with results arriving on `EventBus` as events 8017 (list loaded)
 * and 8018 (background set). After a successful set, the list is reloaded one second later, and
 * event 6827 is posted with the theme and clan fid. Tapping a locked theme opens a dialog showing
 * the level it needs.
 */
package com.quavovo.hsing.activity

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.mall.ClanBgAdapter
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.ClanBackgrounds
import com.quavovo.hsing.model.ClanTheme
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SpaceItemDecoration
import com.quavovo.hsing.utils.StoreApi
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.LoadingDialog
import com.quavovo.hsing.views.NoDataView2
import java.util.HashMap
import java.util.Locale

class ClanThemeActivity : BasicActivity(), EventBus.EventListener, ClanBgAdapter.ThemeActionListener {
    private lateinit var adapter: ClanBgAdapter
    /**
     * Starts as the same empty list given to the adapter. It is later replaced by each loaded
     * list, which may be null.
     */
    private var themes: List<ClanTheme>? = null
    private var clanFid: Int = 0
    private var lockDialog: ConfirmDialog? = null
    /**
     * Created in `initViews`, so `initViews` must run before `loadClanTheme` shows it.
     */
    private lateinit var loadingDialog3: LoadingDialog

    private fun loadClanTheme() {
        // Registration comes before the first request, so the 8017 reply is not missed.
        EventBus.getInstance().register(this, 8017, 8018)
        loadingDialog3.show()
        // Defaults to 0 when the `clan_fid` extra is absent. This fid is used for every load and
        // set.
        clanFid = intent.getIntExtra("clan_fid", 0)
        StoreApi.getInstance().getFamilyBackgrounds(clanFid)
    }

    private fun initAdapter() {
        val list = arrayListOf<ClanTheme>()
        themes = list
        adapter = ClanBgAdapter(this, list)
        adapter.setListener(this)
        // Three spans. The span count of 3 is also passed as the last argument to the item
        // decoration.
        val layoutManager = GridLayoutManager(this, 3)
        with(findViewById<RecyclerView>(R.id.rv_clan_bg)){
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            addItemDecoration(SpaceItemDecoration(ScreenUtil.dpToPx(0F), ScreenUtil.dpToPx(10F), ScreenUtil.dpToPx(6.5f), ScreenUtil.dpToPx(5.5f), 3))
            adapter = this@ClanThemeActivity.adapter
        }
    }

    private fun initTitleBar() {
        ToolbarHelper.setBackTitle(toolbar, this, HSingApplication.getStringById(R.string.clan_bg), clickListener)
        hideToolbarLine()
    }

    private fun initViews(){
        loadingDialog3 = LoadingDialog(this)
        initTitleBar()
        initAdapter()
    }

    private fun showLockDialog(theme: ClanTheme){
        // The dialog is built once and reused. Only its message is refreshed for each locked
        // theme.
        if (null == lockDialog){
            lockDialog = ConfirmDialog(this)
            lockDialog!!.gravity = Gravity.CENTER
            lockDialog!!.setConfirmButton(ResourceHelper.getInstance().getString(R.string.i_know), DismissListener)
            lockDialog!!.hideCancelButton()
        }
        // Fills the lock text with the theme's required level.
        lockDialog!!.message = String.format(Locale.US, HSingApplication.getStringById(R.string.clan_theme_lock_level), theme.level)
        lockDialog!!.show()
    }

    override fun onLockedThemeClick(clanTheme: ClanTheme) {
        showLockDialog(clanTheme)
    }

    /**
     * Every 8017 or 8018 event first dismisses the loading dialog.
     */
    override fun onEvent(event: EventBus.EventMessage) {
        when(event.what){
            8017 -> {
                loadingDialog3.dismiss()
                if(event.success){
                    val clanData = event.data as ClanBackgrounds
                    val ths = clanData.backgrounds
                    themes = ths
                    // A null or empty list swaps the grid for the empty-state view.
                    if(ths == null || ths.isEmpty()){
                        findViewById<RecyclerView>(R.id.rv_clan_bg).visibility = View.GONE
                        findViewById<NoDataView2>(R.id.no_data_clan_bg).visibility = View.VISIBLE
                        findViewById<NoDataView2>(R.id.no_data_clan_bg).showNoDataEmpty()
                    }else{
                        findViewById<RecyclerView>(R.id.rv_clan_bg).visibility = View.VISIBLE
                        findViewById<NoDataView2>(R.id.no_data_clan_bg).visibility = View.GONE
                        adapter.setThemes(ths)
                        adapter.notifyDataSetChanged()
                    }
                }else{
                    // A `finished` failure shows the connection-failed state. Otherwise the
                    // event's own error message is shown.
                    if(event.finished){
                        findViewById<NoDataView2>(R.id.no_data_clan_bg).showConnectFailed()
                    }else{
                        findViewById<NoDataView2>(R.id.no_data_clan_bg).setErrorMsg(event.errorMessage)
                    }
                    findViewById<RecyclerView>(R.id.rv_clan_bg).visibility = View.GONE
                    findViewById<NoDataView2>(R.id.no_data_clan_bg).visibility = View.VISIBLE
                    // Tapping the error view retries the same load. The listener is set again on
                    // every failure.
                    findViewById<NoDataView2>(R.id.no_data_clan_bg).setOnClickListener {
                        loadingDialog3.show()
                        StoreApi.getInstance().getFamilyBackgrounds(clanFid)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                }
            }
            8018 -> {
                loadingDialog3.dismiss()
                if(event.success){
                    val theme = event.extra as ClanTheme
                    // The loading dialog is reopened right after being dismissed. It stays up
                    // until the delayed reload's 8017 event dismisses it.
                    loadingDialog3.show()
                    Handler().postDelayed({
                        StoreApi.getInstance().getFamilyBackgrounds(clanFid)
                    }, 1000)
                    val msg = EventBus.EventMessage(6827)
                    msg.payload = theme
                    msg.fid = clanFid
                    // Event 6827 carries the applied theme and fid.
                    EventBus.getInstance().post(msg);
                    val map = HashMap<String, String>()
                    map["click_content"] = "\u6210\u529f\u4fee\u6539\u5bb6\u65cf\u4e3b\u9875"
                    map["clan_theme_id"] = theme.id.toString()
                    ReportUtil.trackAppClick(map)
                }else{
                    if(event.finished){
                        // A `finished` failure shows the generic network tip. Otherwise the toast
                        // shows the server's error message.
                        CustomToast.showPlainText(this, HSingApplication.getStringById(R.string.net_is_invalid_tip))
                    }else{
                        CustomToast.showPlainText(this, event.errorMessage)
                    }
                }


            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clan_theme)
        initViews()
        loadClanTheme()
    }

    /**
     * The position is not used. Only the theme and clan fid are sent, and the outcome comes back
     * as event 8018.
     */
    override fun onThemeSelected(clanTheme: ClanTheme, position: Int) {
        loadingDialog3.show()
        StoreApi.getInstance().setFamilyBackground(clanTheme, clanFid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops 8017 and 8018 events from reaching a destroyed activity, including
        // the delayed reload's reply.
        EventBus.getInstance().unregister(this)
    }

    /**
     * A stateless singleton holding no activity reference. It cancels the dialog through its
     * handle, and `td!!` throws if the handle is null.
     */
    private object DismissListener: OnItemSelectListener{
        override fun onItemSelect(td: DialogHandle?, index: Int) {
            td!!.cancel()
        }
    }
}
