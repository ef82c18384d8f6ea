/*
 * onCreateView builds a horizontal list, observes the view model's guard types, sorts each
 * delivered list with GuardStarTypeComparator and hands a mutable copy to the adapter. The
 * observer is registered before loadGuardTypeInfo is called, so the result of that load reaches
 * the list. A card click calls back into onGuardTypeClick, which asks the view model to open the
 * guard for the current room and closes the dialog. onStart stretches the window to full width at
 * the bottom.
 */
package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.room.live.adapter.GuardTypeAdapter
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.GuardStarType
import com.quavovo.hsing.room.live.viewmodel.LiveGuardViewModel

/**
 * The guard star offer of a live room: the guard types (highest first) as cards; picking one
 * opens a month of that guard for the room's anchor.
 */
class GuardStarDialog : DialogFragment(), GuardTypeAdapter.OnGuardTypeListener<GuardStarType> {

    /**
     * The guard types the medals show.
     */
    enum class GuardType(val code: Int) {
        SILVER(1),
        PLATINUM(2)
    }

    /**
     * The view model comes from the shared ViewModelStoreProvider store and not from this
     * fragment, so it outlives the dialog and is the same instance for every screen that uses that
     * store.
     */
    private val guardViewModel: LiveGuardViewModel by ViewModelLazy(LiveGuardViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_guard_star, container, false)
        val adapter = GuardTypeAdapter(this)
        root.findViewById<RecyclerView>(R.id.rv_guard_types).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
        // A null resource or null data is ignored, which leaves the cards from the previous
        // delivery in place.
        guardViewModel.guardTypes.observe(viewLifecycleOwner) { resource ->
            val types = resource?.data ?: return@observe
            adapter.setGuardTypes(types.sortedWith(GuardStarTypeComparator()).toMutableList())
        }
        guardViewModel.loadGuardTypeInfo()
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            // This is done in onStart because the dialog's window exists by then; the layout alone
            // cannot set window width or gravity.
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }

    override fun onGuardTypeClick(item: GuardStarType, position: Int) {
        // Without room info nothing is requested and the dialog stays open.
        val roomInfo = LiveRoomJNI.getLRoomInfo() ?: return
        guardViewModel.openGuard(roomInfo.roomId, 1, item.guard_type)
        dismiss()
    }

    /**
     * Scrolling between cards triggers nothing.
     */
    override fun onGuardTypeScrolled(item: GuardStarType, position: Int) {
    }
}
