/*
 * Shows a live-room user's profile card as a dialog pinned to the bottom of the screen, with
 * nickname and badges, clan, follow state, gift totals and one role-dependent action button. The
 * caller passes an LRoomUserInfo through setUserInfo, which stores it in the arguments.
 * onActivityCreated binds that copy at once, then asks LiveUserCardViewModel for fresh data and
 * binds again when a result for the same uid arrives. When the user's propers carry a resource
 * URL, an SVGA background loads asynchronously and onLoadSuccess reapplies the tinted text style.
 * Follow and unfollow requests go through RelationManager with codes 3111/3112, and their results
 * return through EventBus to onEvent.
 */
package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LiveRoomUserBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.activity.ClanSpaceActivity
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveUserInfo
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveUserCardViewModel
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.http.NetworkUtils
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.WrapSVGAImageView

/**
 * Implements the click listener wired through data binding, the SVGA load callback for the card
 * background and the EventBus listener for follow results.
 */
class LiveUserCardDialog : DialogFragment(), View.OnClickListener, WrapSVGAImageView.LoadCallback,
    EventBus.EventListener {
    private lateinit var binding: LiveRoomUserBinding

    /**
     * 缓存update后的用户信息
     */
    private lateinit var mUserInfo: LRoomUserInfo
    /**
     * Holds the root view between onCreateView calls, so a re-created view reuses the inflated
     * layout and its binding instead of inflating again.
     */
    private var cachedView: View? = null

    /**
     * All three view models come from the shared ViewModelStoreProvider store rather than this
     * fragment's own store, so other live-room code can observe what is posted here.
     */
    private val actionViewModel by ViewModelLazy(
        LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance
    )
    private val userInfoViewModel by ViewModelLazy(
        LiveUserCardViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance
    )
    private val commentViewModel by ViewModelLazy(
        LiveRoomStateViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance
    )

    /**
     * 当前名牌的字体颜色
     */
    private var textColor = HSingApplication.getResColor(R.color.black11)

    /**
     * Builds an image matrix that fills the padded area of cardBg. Wider images are scaled to the
     * target height and centred horizontally. Taller images are scaled to the target width and
     * pinned to the top. Example: a 300x200 drawable in a 200x200 area gives scale 1 and dx -50,
     * cropping 50px from each side. A 200x400 drawable gives scale 1 and dx 0, cropping the bottom
     * half.
     */
    private fun fitCardBackground(drawable: Drawable) {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight

        // 目标宽高
        val targetWidth =
            binding.cardBg.width - binding.cardBg.paddingStart - binding.cardBg.paddingEnd
        val targetHeight =
            binding.cardBg.height - binding.cardBg.paddingTop - binding.cardBg.paddingBottom

        val scale: Float
        val dx: Float

        // Compares the aspect ratios by cross-multiplying the integer sizes, so no division
        // happens before a branch is chosen.
        if (intrinsicWidth * targetHeight > targetWidth * intrinsicHeight) {
            // 图片比较「宽」，以高度为基准，水平居中
            scale = targetHeight.toFloat() / intrinsicHeight
            dx = 0.5f * (targetWidth - intrinsicWidth * scale)
        } else {
            // 图片比较「高」，以宽度为基准，顶部对齐
            scale = targetWidth.toFloat() / intrinsicWidth
            dx = 0f
        }

        val matrix = Matrix()
        matrix.setScale(scale, scale)
        // The translation is post-applied, so dx is measured in scaled target pixels.
        matrix.postTranslate(dx, 0f)
        binding.cardBg.imageMatrix = matrix
    }

    /**
     * When the card shows the viewer's own uid, the bottom action bar is hidden with INVISIBLE
     * rather than GONE, so the card keeps its height.
     */
    private fun updateBottomBarVisibility(info: LRoomUserInfo) {
        binding.kroomCardBottomLlayout.visibility =
            if (info.uid == HSingApplication.getContext().currentUid) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
    }

    /**
     * 更新名牌和背景
     */
    private fun updateCardStyle(info: LRoomUserInfo?) {
        // info may be null. Callers pass null to force the default style while a new background is
        // still loading, and then both values are null.
        val resource_url = info?.propers?.resource_url
        val font_color = info?.propers?.font_color
        // 更新背景
        if (TextUtils.isEmpty(resource_url)) {
            // With no custom background, any running animation is cleared and the rows lose the
            // backing shapes used over a custom image.
            binding.cardBg.resetAnimation()
            binding.contentRlayout.setBackgroundResource(R.drawable.shape_ffffff_round_12_top)
            binding.uidView.setNormalBackground(null)
            binding.kroomCardAreaTv.background = null
            binding.kroomCardClanCl.background = null
            binding.kroomCardBottomLlayout.background = null
        } else {
            // With a custom background, the content layout's own rounded background is removed so
            // the image shows through, and each info row gets its own shape background instead.
            binding.contentRlayout.background = null
            binding.uidView.setNormalBackground(getTintedDrawable(R.drawable.shape_5_000000_round_9))
            binding.kroomCardAreaTv.setBackgroundResource(R.drawable.shape_5_000000_round_9)
            binding.kroomCardClanCl.setBackgroundResource(R.drawable.shape_5_000000_round_9)
            binding.kroomCardBottomLlayout.setBackgroundColor(
                HSingApplication.getResColor(R.color.black_10)
            )
            // The noble avatar frame is cleared whenever a custom card background is shown.
            // updateNobleFrame is only called on the path without a background URL.
            binding.ivNobleBg.background = null
        }
        // 更新字体颜色
        if (TextUtils.isEmpty(font_color)) {
            // textColor is a field that persists across binds, so it must be reset here. Otherwise
            // a previous user's font colour would leak into this card.
            textColor = HSingApplication.getResColor(R.color.black11)
            binding.uidView.setNormalAlpha(0.66f)
            binding.kroomCardAreaTv.alpha = 0.66f
            binding.kroomCardClan.alpha = 0.66f
            binding.kroomCardFansTagTv.alpha = 0.66f
            binding.sendHoneyTagTv.alpha = 0.66f
            binding.receiveHoneyTagTv.alpha = 0.66f
            binding.bgView.setBackgroundColor(
                HSingApplication.getResColor(R.color.divider_color)
            )
        } else {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else.
            textColor = Color.parseColor(font_color)
            binding.uidView.setNormalAlpha(0.9f)
            binding.kroomCardAreaTv.alpha = 0.9f
            binding.kroomCardClan.alpha = 0.9f
            binding.kroomCardFansTagTv.alpha = 0.8f
            binding.sendHoneyTagTv.alpha = 0.8f
            binding.receiveHoneyTagTv.alpha = 0.8f
            binding.bgView.setBackgroundColor(
                textColor
            )
        }
        // This runs after both branches so that every label, and every icon tinted below through
        // getTintedDrawable, picks up the colour chosen above.
        binding.nickLayout.getNickTextView().setDefaultColor(textColor)
        // On the null pass used while a background is loading, the nickname text is left as it was
        // and only its default colour changes.
        if (info != null) {
            binding.nickLayout.setNickText(info.nick, info.isVip)
        }
        binding.uidView.setNormalTextColor(textColor)
        binding.kroomCardAreaTv.setTextColor(textColor)
        binding.kroomCardClan.setTextColor(textColor)
        binding.giftText.setTextColor(textColor)
        binding.sendHoneyTv.setTextColor(textColor)
        binding.receiveHoneyTv.setTextColor(textColor)
        binding.kroomCardFansTagTv.setTextColor(textColor)
        binding.sendHoneyTagTv.setTextColor(textColor)
        binding.receiveHoneyTagTv.setTextColor(textColor)
        binding.followButton.setTextColor(textColor)
        binding.kroomCardFocusTv.setTextColor(textColor)
        binding.kroomCardManagerTv.setTextColor(textColor)
        // 这几个图标也会跟着变色
        binding.kroomCardAreaTv.setCompoundDrawablesRelative(
            getTintedDrawable(R.drawable.kroom_card_area),
            null, null, null
        )
        binding.followButton.setCompoundDrawablesRelative(
            getTintedDrawable(R.drawable.kroom_card_aite_icon2),
            null, null, null
        )
        binding.kroomCardFocusTv.setCompoundDrawablesRelative(
            getTintedDrawable(R.drawable.kroom_card_focus_icon2),
            null, null, null
        )
    }

    /**
     * 刷新主播面板中的「家族」
     */
    private fun updateClanView(info: LRoomUserInfo) {
        // A fid of 0 means the user has no clan, and the whole clan row is hidden. Otherwise, a
        // user without falias gets a plain text clan label, and a user with falias gets the
        // nameplate bound with guard level, alias and fid.
        if (info.propers.getFid() != 0) {
            if (TextUtils.isEmpty(info.propers.falias)) {
                binding.kroomCardClanNameplate.visibility = View.GONE
                binding.kroomCardClan.visibility = View.VISIBLE
                binding.kroomCardClan.setClanInfo(
                    TextUtil.format2(
                        HSingApplication.getResString(R.string.clan_tag_s),
                        info.propers.familyName
                    ),
                    HSingApplication.getResColor(R.color.blue_gray),
                    info.propers.getFid(),
                    2
                )
                // This colour overrides the one set by updateCardStyle. When an SVGA background
                // finishes loading later, onLoadSuccess runs updateCardStyle again, and
                // kroomCardClan is set back to textColor.
                binding.kroomCardClan.setTextColor(HSingApplication.getResColor(R.color.color_FFB307))
            } else {
                binding.kroomCardClanNameplate.visibility = View.VISIBLE
                binding.kroomCardClanNameplate.bind(
                    info.propers.getfGuardLv(),
                    info.propers.falias,
                    info.propers.getFid()
                )
                binding.kroomCardClan.visibility = View.GONE
            }
            binding.kroomCardClanCl.visibility = View.VISIBLE
        } else {
            binding.kroomCardClan.visibility = View.GONE
            binding.kroomCardClanNameplate.visibility = View.GONE
            binding.kroomCardClanTv.visibility = View.GONE
            binding.kroomCardClanCl.visibility = View.GONE
        }
    }

    /**
     * 刷新「关注」按钮的状态
     */
    private fun updateFocusButton(info: LRoomUserInfo) {
        // There are three states. Followed and friend gives the mutual label, followed only gives
        // the already-followed label, and not followed gives the follow label. Each icon is tinted
        // with the current textColor.
        val uid = info.uid
        val isFocused = RelationManager.getInstance().isFocused(uid)
        val isFriend = RelationManager.getInstance().isFriend(uid)
        if (isFocused) {
            if (isFriend) {
                val drawable = getTintedDrawable(R.drawable.kroom_focused_each2)
                binding.kroomCardFocusTv.setCompoundDrawablesRelative(drawable, null, null, null)
                binding.kroomCardFocusTv.text = ResourceHelper.getInstance().getString(R.string.each_focus)
            } else {
                val drawable = getTintedDrawable(R.drawable.kroom_has_foucsed2)
                binding.kroomCardFocusTv.setCompoundDrawablesRelative(drawable, null, null, null)
                binding.kroomCardFocusTv.text = ResourceHelper.getInstance().getString(R.string.already_focus)
            }
        } else {
            val drawable = getTintedDrawable(R.drawable.kroom_card_focus_icon2)
            binding.kroomCardFocusTv.setCompoundDrawablesRelative(drawable, null, null, null)
            binding.kroomCardFocusTv.text = ResourceHelper.getInstance().getString(R.string.focus)
        }
    }

    /**
     * 刷新主播名片的用户昵称
     */
    private fun updateNickLayout(info: LRoomUserInfo) {
        // setNickText and the nick text size are both applied here. updateCardStyle later only
        // re-sets the text and colour, so the 17dp size set here stays.
        binding.nickLayout.run {
            setVertical(ScreenUtil.dpToPx(7f))
            setNickText(info.nick, info.isVip)
            setNickNobleStyle(info.propers.getIs_noble(), info.propers.nb_type.toInt())
            setSingerLevel(info.singerLv)
            setSingerTitle(info.singerTitleLv)
            setNobleIcon(info.propers.getIs_noble(), info.propers.nb_type.toInt())
            setRichLv(info.propers.getRichLv())
            setRecentMadel(info.propers.getMedal())
            setNickBold()
            setVipTag(info.isVip, info.vipLevel)
            setRecentMadelList(info.propers.getMedals())
            nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPxFloat(17f))
        }
    }

    /**
     * 头像展示爵位框
     */
    private fun updateNobleFrame(info: LRoomUserInfo?) {
        // The frame drawable is chosen from nbType 400, 500 or 600. Any other value, or a null
        // info, clears the frame.
        val badgeImage = binding.ivNobleBg
        if (info == null) {
            badgeImage.background = null
        } else {
            when (info.propers.nbType) {
                400 -> badgeImage.setBackgroundResource(R.drawable.frame_big_houjue)
                500 -> badgeImage.setBackgroundResource(R.drawable.frame_big_gongjue)
                600 -> badgeImage.setBackgroundResource(R.drawable.frame_big_huangdi)
                else -> badgeImage.background = null
            }
        }
    }

    private fun getTintedDrawable(resId: Int): Drawable {
        // The drawable is loaded fresh on each call. The !! throws if the resource cannot be
        // resolved.
        val drawable = ResourcesCompat.getDrawable(requireContext().resources, resId, null)!!
        // Bounds are set by hand because setCompoundDrawablesRelative, unlike the
        // WithIntrinsicBounds variant, draws nothing for a drawable whose bounds are empty.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // SRC_IN keeps the icon's shape and fills it with textColor. The tint is therefore only
        // current if updateCardStyle has already run for this user.
        drawable.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /**
     * Binds one user snapshot to the whole card. A snapshot without propers is ignored entirely,
     * because most of the steps below dereference propers.
     */
    private fun bindUserInfo(k: LRoomUserInfo) {
        if (k.propers == null) {
            return
        }
        // mUserInfo is cached first because click handling, onLoadSuccess and the view-model
        // observer all read it later.
        mUserInfo = k
        updateBottomBarVisibility(k)
        // The background and style must be set before the nickname, clan and focus updates,
        // because they reset textColor, which those later steps' tinted icons use.
        loadCardBackground(k)
        updateNickLayout(k)
        updateClanView(k)
        updateFocusButton(k)

        // executePendingBindings applies the layout's bound expressions immediately. The manual
        // view changes that follow are therefore not replaced by that pending binding pass.
        binding.setClickListener(this)
        binding.userInfo = k
        binding.executePendingBindings()
        binding.avatar.setSupportVip(false)
        // 设置头像边框颜色
        binding.avatar.setHeadBorder(2f, HSingApplication.getResColor(R.color.pure_white))
        binding.avatar.setUserInfoFromLRoomWithType(k, 1)
        binding.uidView.showUid(k.uid, k.propers.getAliasUid())
        // The label on the action button depends on roles. The existing comments treat role 500 as
        // the host and 400 as an admin. In the viewer's own room, every other user shows "manage".
        if (k.uid == HSingApplication.getContext().currentUid) {
            binding.kroomCardManagerTv.visibility = View.GONE
        } else {
            binding.kroomCardManagerTv.visibility = View.VISIBLE
            val role = mUserInfo.role
            val isManager = role == 500 || role == 400
            val liveRoomInfo = LiveRoomJNI.getLRoomInfo()
            // Being in one's own room is detected by the room id equalling the viewer's uid.
            if (liveRoomInfo.roomId == HSingApplication.getContext().currentUid) {
                // 在自己的房间，其它人都显示「管理」
                binding.kroomCardManagerTv.text = HSingApplication.getResString(R.string.manager)
                binding.kroomCardManagerTv.setCompoundDrawablesRelative(
                    getTintedDrawable(R.drawable.ic_live_card_manager), null, null, null
                )
            } else {
                // 我有权限
                if (LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid()).role == 400) {
                    // 查看的是主播或管理
                    if (isManager) {
                        binding.kroomCardManagerTv.text = HSingApplication.getResString(R.string.report)
                        binding.kroomCardManagerTv.setCompoundDrawablesRelative(
                            getTintedDrawable(R.drawable.ic_live_card_report), null, null, null
                        )
                    } else {
                        // 对普通人都显示「管理」
                        binding.kroomCardManagerTv.text = HSingApplication.getResString(R.string.manager)
                        binding.kroomCardManagerTv.setCompoundDrawablesRelative(
                            getTintedDrawable(R.drawable.ic_live_card_manager), null, null, null
                        )
                    }
                } else {
                    // 没有管理权限的都显示「举报」
                    binding.kroomCardManagerTv.text = HSingApplication.getResString(R.string.report)
                    binding.kroomCardManagerTv.setCompoundDrawablesRelative(
                        getTintedDrawable(R.drawable.ic_live_card_report), null, null, null
                    )
                }
            }
        }
        // Gift totals are reset on every bind. The observer in observeUserInfo writes the real
        // counts right after its own bindUserInfo call.
        binding.sendHoneyTv.text = "0"
        binding.receiveHoneyTv.text = "0"
    }

    /**
     * Starts or clears the card's SVGA background. The visible style only switches to the custom
     * one in onLoadSuccess.
     */
    private fun loadCardBackground(info: LRoomUserInfo) {
        val resource_url = info.propers.resource_url
        // 设置背景
        if (TextUtils.isEmpty(resource_url)) {
            // The callback is detached, so a load still in flight for an earlier URL can no longer
            // restyle the card.
            binding.cardBg.setLoadCallback(null)
            binding.cardBg.resetAnimation()
            updateCardStyle(null)
            updateNobleFrame(info)
        } else {
            // When the URL equals the one already loaded, nothing happens, and the style applied
            // by the earlier successful load stays. A new URL first drops the card to the default
            // style until the load succeeds.
            if (!TextUtils.equals(resource_url, binding.cardBg.loadUrl)) {
                updateCardStyle(null)
                binding.cardBg.setLoadCallback(this)
                binding.cardBg.loadSvga(resource_url)
            }
        }
    }


    /**
     * 初始化用户信息
     */
    private fun observeUserInfo(uid: Int) {
        // The load is requested before observing. Observing with viewLifecycleOwner stops updates
        // once the view is destroyed.
        userInfoViewModel.loadLiveUserInfo(uid)
        userInfoViewModel.getUserInfo().observe(viewLifecycleOwner, object : Observer<LiveUserInfo> {
            override fun onChanged(info: LiveUserInfo) {
                val uinfo = info.uinfo
                // The view model is shared through the provider store, so results for other uids,
                // or without uinfo, are ignored.
                if (uinfo != null && uinfo.uid == uid) {
                    // convertUserInfo receives both the cached mUserInfo and the fetched uinfo,
                    // and its result replaces the cache through bindUserInfo.
                    bindUserInfo(
                        LRoomUserInfo.convertUserInfo(mUserInfo, uinfo)
                    )
                    // 更新送礼和收礼信息
                    binding.sendHoneyTv.text = TextUtil.formatCount((info.ext?.live_send_gift ?: 0).toLong())
                    binding.receiveHoneyTv.text = TextUtil.formatCount((info.ext?.live_recv_gift ?: 0).toLong())
                }
            }
        })
    }

    /**
     * Called by cardBg when the SVGA loads. If the dialog has already been dismissed or was never
     * shown, the result is dropped. Otherwise the custom style is applied for the cached user and
     * the image is fitted to the card.
     */
    override fun onLoadSuccess(drawable: Drawable) {
        val dialog = dialog
        if (dialog == null || !dialog.isShowing) {
            return
        }
        val userInfo = this.mUserInfo
        updateCardStyle(userInfo)
        fitCardBackground(drawable)
    }

    override fun onLoadStart() {
        // do nothing
    }

    override fun onLoadFailed() {
        // do nothing
    }

    /**
     * Receives results for the codes passed to focusUser (3111) and unfocusUser (3112), which are
     * the two codes registered in onActivityCreated. A failure shows a toast, and a success
     * updates the focus button.
     */
    override fun onEvent(event: EventBus.EventMessage) {
        when (event.code) {
            3111 -> {
                if (event.success) {
                    // For a follow, arg2 is read as the followed uid. Whether that uid is now a
                    // friend decides between the mutual label and the plain followed label.
                    if (RelationManager.getInstance().isFriend(event.arg2 as Int)) {
                        val drawable = getTintedDrawable(R.drawable.kroom_focused_each2)
                        binding.kroomCardFocusTv.setCompoundDrawablesRelative(drawable, null, null, null)
                        binding.kroomCardFocusTv.text =
                            ResourceHelper.getInstance().getString(R.string.each_focus)
                    } else {
                        val drawable = getTintedDrawable(R.drawable.kroom_has_foucsed2)
                        binding.kroomCardFocusTv.setCompoundDrawablesRelative(drawable, null, null, null)
                        binding.kroomCardFocusTv.text =
                            ResourceHelper.getInstance().getString(R.string.already_focus)
                    }
                } else {
                    CustomToast.showPlainText(
                        HSingApplication.getContext(),
                        ResourceHelper.getInstance().getString(R.string.fail_focus)
                    )
                }
            }
            3112 -> {
                if (event.success) {
                    val drawable = getTintedDrawable(R.drawable.kroom_card_focus_icon2)
                    binding.kroomCardFocusTv.setCompoundDrawablesRelative(drawable, null, null, null)
                    binding.kroomCardFocusTv.text = ResourceHelper.getInstance().getString(R.string.focus)
                } else {
                    CustomToast.showPlainText(
                        HSingApplication.getContext(),
                        ResourceHelper.getInstance().getString(R.string.fail_cancel_focus)
                    )
                }
            }
        }
    }

    /**
     * Must be called before the dialog is shown. A missing arguments Bundle is created first, and
     * the user is stored as a Serializable so it survives fragment re-creation.
     */
    fun setUserInfo(userInfo: LRoomUserInfo) {
        val bundle = arguments
        arguments = bundle ?: Bundle()
        requireArguments().putSerializable("card_user_info", userInfo)
    }

    /**
     * Registers for the follow result codes, then binds the user passed through setUserInfo and
     * starts the refresh. requireArguments throws if setUserInfo was never called.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getInstance().register(
            this,
            3111,
            3112
        )
        val userInfo =
            requireArguments().getSerializable("card_user_info") as LRoomUserInfo
        bindUserInfo(userInfo)
        observeUserInfo(userInfo.uid)
    }

    /**
     * Every handled branch except follow/unfollow closes the dialog after acting.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.total_rlayout -> {
                dismiss()
            }
            R.id.kroom_card_focus_tv -> {
                val uid = mUserInfo.getUid()
                // 关注/取消关注
                if (RelationManager.getInstance().isFocused(uid)) {
                    // Unfollowing goes through a confirmation dialog posted on actionViewModel.
                    // The callback unfollows only when the user confirms and the network is
                    // connected, and the result comes back as event 3112.
                    actionViewModel.postResult(
                        LiveDialogHelper.DIALOG_CONFIRM,
                        ResourceHelper.getInstance().getString(R.string.cancel_focus_tip1),
                        ResourceHelper.getInstance().getString(R.string.cancel_focus),
                        true,
                        ResourceHelper.getInstance().getString(R.string.continue_focus),
                        { confirm: Boolean ->
                            if (confirm) {
                                if (NetworkUtils.isNetworkConnected()) {
                                    RelationManager.getInstance().unfocusUser(
                                        uid, 3112
                                    )
                                } else {
                                    CustomToast.showPlainText(
                                        HSingApplication.getContext(),
                                        ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip)
                                    )
                                }
                            }
                        }
                    )
                } else {
                    // Following needs no confirmation, and its result comes back as event 3111.
                    if (NetworkUtils.isNetworkConnected()) {
                        RelationManager.getInstance()
                            .focusUser(uid, 3111)
                    } else {
                        CustomToast.showPlainText(
                            HSingApplication.getContext(),
                            ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip)
                        )
                    }
                }
            }
            R.id.kroom_card_comment_tv -> {
                // Hands the shown user to LiveRoomStateViewModel before closing.
                commentViewModel.selectUser(mUserInfo)
                dismiss()
            }
            // Nothing happens for the viewer's own card apart from the dismiss below. Role 500
            // opens the manage dialog for any target. Role 400 opens the report page for role
            // 500/400 targets and the manage dialog for others. Every other role opens the report
            // page.
            R.id.kroom_card_manager_tv -> {
                if (mUserInfo.uid != HSingApplication.getContext().currentUid) {
                    // 帮某人管理
                    val myInfo =
                        LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid())
                    val isMyManager = myInfo.role == 500
                    val isAdmin = myInfo.role == 400
                    val isTargetManager = mUserInfo.role == 500
                            || mUserInfo.role == 400
                    if (isMyManager) {
                        // 主播可管理所有人
                        actionViewModel.postResult(
                            LiveDialogHelper.DIALOG_USER_MANAGE,
                            mUserInfo.uid,
                            3
                        )
                    } else if (isAdmin) {
                        // 管理仅可管理普通人
                        if (isTargetManager) {
                            // 对方为主播或者管理则跳转举报页
                            val intent = Intent(
                                context, BaseWebViewActivity::class.java
                            )
                            intent.putExtra(
                                "actionbar_title",
                                ResourceHelper.getInstance().getString(R.string.report_complain)
                            )
                            intent.putExtra(
                                "base_webview_url",
                                UrlConfig.reportUrl
                            )
                            // The report web page receives the target uid as extra_uid, along with
                            // the report URL and title.
                            intent.putExtra("extra_uid", mUserInfo.uid)
                            startActivity(intent)
                        } else {
                            // 对普通人弹出管理
                            actionViewModel.postResult(
                                LiveDialogHelper.DIALOG_USER_MANAGE,
                                mUserInfo.uid,
                                3
                            )
                        }
                    } else {
                        // 其它人只能「举报」
                        val intent = Intent(
                            context, BaseWebViewActivity::class.java
                        )
                        intent.putExtra(
                            "actionbar_title",
                            ResourceHelper.getInstance().getString(R.string.report_complain)
                        )
                        intent.putExtra("base_webview_url", UrlConfig.reportUrl)
                        intent.putExtra("extra_uid", mUserInfo.uid)
                        startActivity(intent)
                    }
                }
                // This dismiss runs for every path in this branch, including the viewer's own
                // card.
                dismiss()
            }
            R.id.kroom_card_clan_nameplate -> {
                val intent = Intent(context, ClanSpaceActivity::class.java)
                // propers may be null here, so fid can be null, and the clan id extra is then put
                // as null.
                intent.putExtra("extra_clan_id", mUserInfo.propers?.fid)
                context?.startActivity(intent)
                dismiss()
            }
            R.id.kroom_card_avatar_riv -> {
                val intent = Intent(context, UserSpaceActivity::class.java)
                intent.putExtra("uid", mUserInfo.uid)
                context?.startActivity(intent)
                dismiss()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the dialog style and theme before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
    }

    /**
     * Reuses the cached root view when the dialog's view is created again.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (cachedView == null) {
            binding = DataBindingUtil.inflate(
                inflater, R.layout.layout_live_user_card_dialog,
                container, false
            )
            cachedView = binding.root
        } else {
            (cachedView!!.parent as ViewGroup).removeView(cachedView)
            // The existing binding is recovered from the cached root rather than rebuilt.
            binding = DataBindingUtil.getBinding(cachedView!!)!!
        }
        return cachedView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onActivityCreated, so no further follow results reach
        // this fragment after it is destroyed.
        EventBus.getInstance().unregister(this)
    }

    /**
     * The window only exists once the dialog is created, so its attributes are set here. The
     * window spans the full width, wraps its content height, sits at the bottom and dims what lies
     * behind it to 0.2.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            params.dimAmount = 0.2f
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            it.attributes = params
        }
    }
}
