/*
 * Keeps the top bar's contributor list, user count and guard data in step with room callbacks. It
 * binds the same shared live layout as LiveRoomMainController, inflating the stub if that has not
 * happened yet. Contributor lists go to LiveRoomStateViewModel2.setUserList. Joins, arrivals,
 * departures, kicks and role changes trigger refreshUserNumber. Each override calls super before
 * doing its own work.
 */
package com.quavovo.hsing.room.live.controller

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.databinding.LayoutLiveBinding
import com.valtemex.hsing.databinding.RendererBinding
import com.quavovo.hsing.model.LGiftInfo
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.LiveRoomFragment
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.viewmodel.LiveGuardViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel2
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.utils.LogUtil
import org.json.JSONObject

class LiveTopController(
    liveFragment: LiveRoomFragment,
    mRootBinding: RendererBinding
) : BaseController(liveFragment.lifecycle) {

    private val roomViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val userListViewModel: LiveRoomStateViewModel2 by ViewModelLazy(LiveRoomStateViewModel2::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Resolved through the same store and factory providers as the other controllers.
     */
    private val audienceViewModel: LiveGuardViewModel by ViewModelLazy(LiveGuardViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val binding: LayoutLiveBinding


    private var liveFragment: Fragment

    init {
        val stub = mRootBinding.liveView
        binding = if (!stub.isInflated) {
            DataBindingUtil.bind<LayoutLiveBinding>(stub.viewStub?.inflate()!!)!!
        } else {
            (stub.binding as LayoutLiveBinding)
        }
        this.liveFragment = liveFragment
        // Lets LiveData in the layout's binding expressions update while the fragment's view is
        // alive.
        binding.lifecycleOwner = liveFragment.viewLifecycleOwner
    }


    override fun onLiveContribTop(npErr: List<LRoomUserInfo>?, npInfo: JSONObject?) {
        super.onLiveContribTop(npErr, npInfo)
        userListViewModel.setUserList(npErr)
    }

    /**
     * Only forwards to super.
     */
    override fun onLiveContribUsers(code: Int, cc: Int, err: MutableList<LRoomUserInfo>?) {
        super.onLiveContribUsers(code, cc, err)
    }

    override fun onLiveRoomJoined(code: Int, npInfo: JSONObject?, npErr: List<LRoomUserInfo>?) {
        super.onLiveRoomJoined(code, npInfo, npErr)
        LogUtil.logDebug("Live Top onJoinSuccess roomId", code.toString())
        // On join, the list from the callback is set and the count refreshed.
        userListViewModel.setUserList(npErr)
        userListViewModel.refreshUserNumber()
        // The join code goes to loadGuardStar unchanged, the same value logged above as roomId.
        audienceViewModel.loadGuardStar(code)
    }

    override fun onLiveUserAdd(npErr: LRoomUserInfo?, npInfo: JSONObject?) {
        super.onLiveUserAdd(npErr, npInfo)
        userListViewModel.refreshUserNumber()
    }

    override fun onLiveUserLeft(npErr: LRoomUserInfo?, npInfo: JSONObject?) {
        super.onLiveUserLeft(npErr, npInfo)
        userListViewModel.refreshUserNumber()
    }

    override fun onLiveGiftSent(
        code: LGiftInfo?,
        npErr: LRoomUserInfo?,
        npInfo: LRoomUserInfo?,
        cc: Int,
        err: List<LRoomUserInfo>?,
        npErrInfo: JSONObject?
    ) {
        super.onLiveGiftSent(code, npErr, npInfo, cc, err, npErrInfo)
        // A null list leaves the current user list as it is.
        err?.let {
            userListViewModel.setUserList(it)
        }
    }

    override fun onLiveUserKick(
        user: LRoomUserInfo?,
        target: LRoomUserInfo?,
        cc: Int,
        err: String?,
        npErr: JSONObject?
    ) {
        super.onLiveUserKick(user, target, cc, err, npErr)
        // Refreshes the count for every kick, not only kicks of this user.
        userListViewModel.refreshUserNumber()
    }

    override fun onLiveRoleChanged(user: LRoomUserInfo?, cc: Int, target: LRoomUserInfo?) {
        super.onLiveRoleChanged(user, cc, target)
        userListViewModel.refreshUserNumber()
    }


}
