/*
 * Shows a paged list of the current live room's audience or contributors, and in contribute mode a
 * header with the viewer's own rank and a send-gift button. The "user_type" argument picks the
 * mode: 1 requests the contribution rank and renders it through updateUserRank; any other value
 * requests the audience list, whose results are rendered only when the type is 2. Requests go
 * through a view model scoped to the live room service's owner, and results come back through two
 * LiveData streams that onFirstVisible observes before it starts the first refresh. The offset
 * field is shared by refresh and load-more, so page results replace the list only when the offset
 * is zero. onFirstVisible dereferences the view model that onActivityCreated creates.
 */
package com.quavovo.hsing.room.live.ui

import JNI.pack.LiveRoomJNI
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FragmentLiveAudienceBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.fragment.BasicLazyLoadFragment
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.adapter.LiveAudienceAdapter
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.bean.LiveRoomContributeAudience
import com.quavovo.hsing.room.live.bean.LiveRoomContributesAudiences
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveContributeAudienceViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.ShadowConfig
import com.quavovo.hsing.views.ShadowLayout
import java.util.ArrayList

class LiveContributeAudienceFragment :
    BasicLazyLoadFragment(),
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    ActionCallback,
    LiveAudienceAdapter.OnAudienceClickListener {
    /**
     * Scoped to the live room service's owner rather than to this fragment, so results posted here
     * reach observers of that shared instance.
     */
    private val rankViewModel: LiveRoomResultViewModel =
        ViewModelProvider(LiveRoomService.getInstance().viewModelOwner).get(LiveRoomResultViewModel::class.java)
    private var binding: FragmentLiveAudienceBinding? = null
    /**
     * Captured in setArguments; 1 selects the contribution rank, 2 the audience list.
     */
    private var userType: Int? = null
    private var audienceAdapter: LiveAudienceAdapter? = null
    private var contributeViewModel: LiveContributeAudienceViewModel? = null
    /**
     * Rows for both modes; after each change the same instance is handed to the adapter through
     * setAudiences.
     */
    private var audienceList: MutableList<LiveRoomContributeAudience>? = null
    /**
     * Badges for ranks 1 to 3, indexed by rank minus one.
     */
    private val rankBackgrounds = intArrayOf(R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3)
    /**
     * Item offset of the next page request; pages are always 10 items.
     */
    private var offset = 0
    private var currentUserRank: LiveRoomContributeAudience? = null


    /**
     * A successful page replaces the list when the offset is 0 and is appended otherwise.
     * Load-more stays on only after a full page: 10 rows keep it enabled, while 7 rows mark the
     * last page and turn it off. On error, rows already shown are kept and the adapter offers a
     * reload; with no rows the no-data view is shown instead.
     */
    private fun updateAudienceList(resource: Resource<LiveRoomContributesAudiences>) {
        binding?.loadingView?.hide()
        binding?.refreshLayout?.isRefreshing = false
        if (resource.errorInfo?.message.isNullOrEmpty()) {
            if (offset == 0) {
                audienceList?.clear()
            }
            audienceList?.addAll(resource.data.ulist)
            if (audienceList?.size!! > 0) {
                binding?.noDataView?.hide()
                audienceAdapter?.setAudiences(audienceList)
                if (resource.data.ulist.size > 0) {
                    audienceAdapter?.notifyDataSetChanged()
                    audienceAdapter?.setLoadMoreEnabled(resource.data.ulist.size >= 10)
                } else {
                    audienceAdapter?.setLoadMoreEnabled(false)
                }
            } else {
                binding?.noDataView?.show()
            }
        } else {
            if (audienceList?.size!! > 0) {
                binding?.noDataView?.hide()
                audienceAdapter?.enableReload()
            } else {
                binding?.noDataView?.show()
            }
        }
    }

    /**
     * Same paging and error handling as updateAudienceList, plus it fills the header from
     * resource.data.user before appending the page.
     */
    private fun updateUserRank(resource: Resource<LiveRoomContributesAudiences>) {
        binding?.loadingView?.hide()
        binding?.refreshLayout?.isRefreshing = false
        if (resource.errorInfo?.message.isNullOrEmpty()) {
            if (offset == 0) {
                audienceList?.clear()
            }
            currentUserRank = resource.data.user
            binding?.rankLayout?.visibility = View.VISIBLE
            // Clears any badge left by an earlier result, so a rank that drops from 2 to 5 shows
            // only the number.
            binding?.rankText?.setBackgroundResource(0)
            // On the rank: seq 0 or below shows "-", seq 2 shows the gift_list_2 badge with no
            // text, and seq 12 shows "12". Off the rank: the user_rank_mission value is formatted
            // into the left_to_list text and the rank reads "-".
            if (currentUserRank?.user_on_rank!!) {
                if (currentUserRank!!.user_rank_seq <= 0) {
                    binding?.rankText?.text = "-"
                } else if (currentUserRank!!.user_rank_seq <= 3) {
                    binding?.rankText?.text = ""
                    binding?.rankText?.setBackgroundResource(rankBackgrounds[currentUserRank!!.user_rank_seq - 1])
                } else {
                    binding?.rankText?.text = currentUserRank!!.user_rank_seq.toString()
                }
                binding?.priceText?.visibility = View.GONE
            } else {
                binding?.priceText?.visibility = View.VISIBLE
                binding?.priceText?.text = StringFormatter.format2(
                    HSingApplication.getStringRes(R.string.left_to_list),
                    currentUserRank?.user_rank_mission
                )
                binding?.rankText?.text = "-"
            }
            binding?.tvSendGift!!.text = HSingApplication.getStringRes(R.string.friends_song_menu_gift)
            BackgroundBuilder.getInstance(binding?.tvSendGift!!).setBackground(
                intArrayOf(
                    HSingApplication.getColorRes(
                        R.color.zhuti_jianbian_start
                    ), HSingApplication.getColorRes(R.color.zhuti_jianbian_end)
                ), GradientDrawable.Orientation.LEFT_RIGHT,
                0, ScreenUtil.dpToPxFloat(21f), 0, 0
            )
            // Header widgets are reused here: the close icon becomes a coin icon and the title
            // shows the user's contributed coins.
            binding?.closeIcon?.setImageResource(R.drawable.jinbi_small)
            binding?.titleText?.text = currentUserRank!!.contrib_coins.toString()
            val userInfo = currentUserRank?.mUserInfo
            binding?.nickLayout?.setUserInfo(userInfo)
            binding?.nickLayout?.setTvColor(userInfo)
            binding?.nickLayout?.setNobleIcon(userInfo!!.isNoble(), userInfo.nb_type)
            binding?.nickLayout?.getNickTextView()?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            binding?.hostAvatar?.setUserInfo(userInfo)
            // Appended only after the header is filled, so the page data and the header come from
            // the same response.
            audienceList?.addAll(resource.data.ulist)
            if (audienceList?.size!! > 0) {
                binding?.noDataView?.hide()
                audienceAdapter?.setAudiences(audienceList)
                if (resource.data.ulist.size > 0) {
                    audienceAdapter?.notifyDataSetChanged()
                    audienceAdapter?.setLoadMoreEnabled(resource.data.ulist.size >= 10)
                } else {
                    audienceAdapter?.setLoadMoreEnabled(false)
                }
            } else {
                binding?.noDataView?.show()
            }
        } else {
            if (audienceList?.size!! > 0) {
                binding?.noDataView?.hide()
                audienceAdapter?.enableReload()
            } else {
                binding?.noDataView?.show()
            }
        }
    }

    /**
     * Sends the viewer's uid and token with the current room id; userType 1 asks for the rank,
     * every other value asks for the audience list.
     */
    private fun requestContributeList() {
        if (userType != 1) {
            contributeViewModel!!.getAudienceList(
                offset, 10, HSingApplication.getContext().uid, HSingApplication.getContext().token,
                LiveRoomJNI.getLRoomInfo().roomId
            )
        } else {
            contributeViewModel!!.getContributeRank(
                offset, 10, HSingApplication.getContext().uid, HSingApplication.getContext().token,
                LiveRoomJNI.getLRoomInfo().roomId
            )
        }
    }

    /**
     * Looks the member up by uid in the live room and posts it as a user-card result on the shared
     * view model.
     */
    override fun onAudienceClick(audience: LiveRoomContributeAudience?) {
        val userInfo = LiveRoomJNI.getRoomUserInfo(audience?.mUserInfo?.uid!!)
        ViewModelProvider(LiveRoomService.getInstance().viewModelOwner).get(LiveRoomResultViewModel::class.java)
            .postResult(LiveDialogHelper.userCardType, userInfo)
    }

    /**
     * Resets paging, so the next result clears the list before adding rows.
     */
    override fun onRefresh() {
        offset = 0
        binding?.loadingView?.show()
        requestContributeList()
    }

    /**
     * Load-more callback registered on the adapter; each call moves the offset one page, 0 to 10
     * to 20.
     */
    override fun onAction() {
        offset += 10
        requestContributeList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Taken from the service owner, so results and the nulls posted in onDestroy go to the
        // shared instance.
        contributeViewModel = ViewModelProvider(LiveRoomService.getInstance().viewModelOwner).get(LiveContributeAudienceViewModel::class.java)
        audienceList = ArrayList()
        audienceAdapter = LiveAudienceAdapter(context, audienceList, userType)
        audienceAdapter?.onAudienceClickListener = this
        audienceAdapter?.setLoadMoreListener(this)
        binding?.messageList?.setHasFixedSize(true)
        binding?.messageList?.setItemAnimator(null)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        binding?.messageList?.setLayoutManager(layoutManager)
        binding?.messageList?.setAdapter(audienceAdapter)
        binding?.noDataView?.setOnClickListener(this)
        binding?.refreshLayout?.setOnRefreshListener(this)
        // The tip bar and shadow appear only in rank mode and only when the room id differs from
        // the viewer's uid.
        if (userType != 1) {
            binding?.tipLayout?.visibility = View.GONE
            binding?.shadowLayout?.visibility = View.GONE
        } else {
            if (LiveRoomJNI.getLRoomInfo().roomId == LiveRoomJNI.getMyUid()) {
                binding?.tipLayout?.visibility = View.GONE
                binding?.shadowLayout?.visibility = View.GONE
            } else {
                binding?.tipLayout?.visibility = View.VISIBLE
                binding?.shadowLayout?.visibility = View.VISIBLE
            }
            // Closes the enclosing dialog before posting the send-gift result with the viewer's
            // room info; the cast requires the parent fragment to be a DialogFragment.
            binding?.tvSendGift?.setOnClickListener {
                (parentFragment as DialogFragment).dismiss()
                val roomUserInfo = LiveRoomJNI.getCurrentRoomUserInfo()
                rankViewModel.postResult(LiveDialogHelper.sendGiftType, roomUserInfo)
            }
        }
        // Configure the shadow drawn by shadow_layout
        val sl: ShadowLayout = view!!.findViewById(R.id.shadow_layout)
        // Only the top edge casts a shadow, with the Y offset set to -2 and square corners; commit
        // applies the settings to the layout.
        val config: ShadowConfig = sl.getShadowConfig()
        config.setBlurRadius(1, 2f)
        config.setShadowColor(HSingApplication.getColorRes(R.color.color_08000000))
        config.setOffsetX(1, 0f)
        config.setSpread(1, 0f)
        config.setOffsetY(1, (-2).toFloat())
        config.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f
            )
        )
        config.setLeftShadow(false)
        config.setTopShadow(true)
        config.setRightShadow(false)
        config.setBottomShadow(false)
        config.commit()
    }

    override fun onClick(v: View?) {}

    /**
     * Inflates the layout and keeps a view binding, which the update methods access through
     * null-safe calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_live_audience, container, false)
        binding = FragmentLiveAudienceBinding.bind(rootView)
        return rootView
    }

    /**
     * Reads the mode as soon as arguments are attached; a missing key reads as 0.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        userType = args!!.getInt("user_type")
    }

    /**
     * Posts null into both streams of the outliving view model so a later observer does not replay
     * this fragment's last page; both observers skip null.
     */
    override fun onDestroy() {
        super.onDestroy()
        contributeViewModel!!.getRankListLiveData().postValue(null)
        contributeViewModel!!.getAudienceLiveData().postValue(null)
    }

    /**
     * Both observers are bound to this fragment's lifecycle and ignore results meant for the other
     * mode; onRefresh then shows loading and requests the first page.
     */
    override fun onFirstVisible() {
        super.onFirstVisible()

        contributeViewModel!!.getAudienceLiveData()
            .observe(this, Observer { resource: Resource<LiveRoomContributesAudiences>? ->
                if (userType == 2) {
                    if (resource != null) {
                        updateAudienceList(resource)
                    }
                }
            })
        contributeViewModel!!.getRankListLiveData()
            .observe(this, Observer { resource: Resource<LiveRoomContributesAudiences>? ->
                if (userType == 1) {
                    if (resource != null) {
                        updateUserRank(resource)
                    }
                }
            })
        onRefresh()
    }

    /**
     * Visibility changes after the first one trigger no reload.
     */
    override fun onVisibleChanged(isVisible: Boolean) {}

}
