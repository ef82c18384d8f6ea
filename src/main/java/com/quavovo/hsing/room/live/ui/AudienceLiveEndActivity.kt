/*
 * Shows the viewer's screen after a live room ends: the anchor's avatar and nickname, a follow
 * button and up to four recommended rooms in a two-column grid. onCreate binds the data from the
 * "liveInfo" extra at once. When the anchor uid is nonzero, it then fetches that user's info and
 * binds it again. Following goes through RelationManager with request type 3111, and the result
 * comes back through EventBus to onEvent, which shows a toast on success and refreshes the button.
 * The listener is registered in onCreate and unregistered in onDestroy.
 */
package com.quavovo.hsing.room.live.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ListPanelBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.adapter.LiveRoomRecommendAdapter
import com.quavovo.hsing.room.live.bean.LiveEndInfo
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo
import com.quavovo.hsing.room.live.control.LiveRoomEntry
import com.quavovo.hsing.room.live.viewmodel.LiveRoomRecommendViewModel
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SpaceItemDecoration
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.CustomToast
import java.util.Collections
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AudienceLiveEndActivity : BasicActivity(), View.OnClickListener ,EventBus.EventListener{

    private lateinit var binding : ListPanelBinding
    private lateinit var viewModel: LiveRoomRecommendViewModel
    private val liveInfo : LiveEndInfo by lazy {
        intent.getParcelableExtra<LiveEndInfo>("liveInfo")!!
    }
    /**
     * Backing list shared with the adapter; the observer clears and refills it, then hands it back
     * with setRooms.
     */
    private val recommendList : ArrayList<LiveRoomAnchorInfo> = ArrayList()
    private lateinit var adapter: LiveRoomRecommendAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setLightMode(this,false)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_live_end_audience)
        binding.setClickListener(this)
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(LiveRoomRecommendViewModel::class.java)
        // Must run before bindAnchorInfo, whose observer uses adapter, a lateinit that would
        // otherwise be unset.
        setupRecommend()
        bindAnchorInfo(liveInfo)
        if(liveInfo.anchorUid != 0){
            lifecycleScope.launch {
                UserInfoManager.getInstance().getUserInfo(liveInfo.anchorUid, object : UserInfoManager.UserInfoCallback2{
                    override fun onGetUserInfoCallback(success: Boolean, info: UserInfo?, data: Any?) {
                        info?.let {
                            // Rebinding happens only when info is non-null and the launching
                            // coroutine's scope still reports isActive; lifecycleScope is
                            // cancelled when the activity is destroyed.
                            if(isActive){
                                bindAnchorInfo(LiveEndInfo.newInstance(it))
                            }
                        }
                    }
                },null,true,true)
            }
        }

        // 3111: focus result event
        EventBus.getInstance().register(this, 3111)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    private fun bindAnchorInfo(endInfo: LiveEndInfo){
        val loader = ImageLoader.getInstance()
        val imageRequestBuilder = ImageRequest.Builder()
        imageRequestBuilder.enableRoundCorners()
        imageRequestBuilder.fallbackRes(R.drawable.login_ic_hp_nor)
        imageRequestBuilder.url(endInfo.avatar)
        loader.display(binding.ivAvatar,imageRequestBuilder.build())
        binding.tvAnchorName.text = endInfo.anchorNick
        updateFocusButton()
        // Each update shuffles the received list in place and keeps the first four entries whose
        // uid is neither the ended anchor nor the current user. An entry with a null mUserInfo has
        // a null uid and so passes both checks. For example, six rooms with one belonging to the
        // anchor leave four of the other five.
        viewModel.anchorList.observe(this, {
            val list = it?.data
            recommendList.clear()
            list?.let { Collections.shuffle(it) }
            // up to four random rooms, skipping the ended anchor and the current user
            list?.forEach { que ->
                if(recommendList.size < 4
                    && que.mUserInfo?.uid != endInfo.anchorUid
                    && que.mUserInfo?.uid != HSingApplication.getContext().myUid){
                    recommendList.add(que)
                }
            }
            adapter.setRooms(recommendList)
            adapter.notifyDataSetChanged()
        })
        viewModel.loadRecommendList()
    }

    /**
     * INVISIBLE rather than GONE, so the layout keeps the button's space whether or not the anchor
     * is followed.
     */
    private fun updateFocusButton(){
        if(RelationManager.getInstance().isFocused(liveInfo.anchorUid)){
            binding.lyFocus.visibility = View.INVISIBLE
        }else{
            binding.lyFocus.visibility = View.VISIBLE
        }
    }

    private fun setupRecommend(){
        // Moves the close icon down by the status bar height, on top of its layout margin.
        val layoutParams = binding.ivCancel.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(this)
        binding.ivCancel.layoutParams = layoutParams

        adapter = LiveRoomRecommendAdapter(this, recommendList, null)
        adapter.setNoMore(true)
        // The trailing 2 equals the GridLayoutManager span count set below.
        binding.rvRecommend.addItemDecoration(
            SpaceItemDecoration(
                ScreenUtil.dpToPx(0F), ScreenUtil.dpToPx(0F),
                ScreenUtil.dpToPx(10F), ScreenUtil.dpToPx(10F), 2
            )
        )
        binding.rvRecommend.adapter = adapter
        binding.rvRecommend.setHasFixedSize(true)
        binding.rvRecommend.layoutManager = GridLayoutManager(this, 2)

        adapter.setListener(object : LiveRoomRecommendAdapter.OnAnchorClickListener{
            override fun onAnchorClick(anchorInfo: LiveRoomAnchorInfo?) {
                // Enters the tapped anchor's room with 1 as the second argument, then closes this
                // screen.
                LiveRoomEntry.getInstance().enterRoomByAnchor(anchorInfo?.mUserInfo, 1)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        if(v == binding.ivAvatar){
            // A zero anchor uid skips opening UserSpaceActivity.
            if(liveInfo.anchorUid != 0){
                val intent = Intent(this, UserSpaceActivity::class.java)
                intent.putExtra("uid",liveInfo.anchorUid)
                ActivityLauncher.start(this,intent)
            }
        }else if(v == binding.ivCancel){
            finish()
        } else if(v == binding.lyFocus){
            // The button is visible only while the anchor is not followed, so this keeps a request
            // from being sent for an anchor already followed.
            if(binding.lyFocus.visibility == View.VISIBLE){
                // The request type 3111 must match the type registered in onCreate and checked in
                // onEvent, or the result is never handled.
                RelationManager.getInstance().focusUser(liveInfo.anchorUid, 3111)
            }
        }
    }

    override fun onEvent(event: EventBus.EventMessage) {
        if(event.type == 3111){
            if(event.success){
                CustomToast.showStringById(this,R.string.focus_success)
            }
            // Runs on failure too, so the button always matches RelationManager's current focus
            // state.
            updateFocusButton()
        }
    }
}
