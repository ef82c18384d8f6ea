/*
 * Shows a bottom-anchored dialog with a paged list of gift records. onCreateView inflates the
 * binding, and onActivityCreated then wires the list adapter, toggles the empty view from the
 * adapter's refresh state, and feeds it pages from the pager that recordViewModel creates. The
 * adapter is given this dialog as its ResultCallback. When it reports a record through onResult,
 * that sender's room user info is posted to roomViewModel as a user-card result and the dialog
 * closes.
 */
package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.EmptyListBaseBinding
import com.quavovo.hsing.room.live.adapter.GiftRecordAdapter
import com.quavovo.hsing.room.live.adapter.LoadStateFooterAdapter
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveGiftRecord
import com.quavovo.hsing.room.live.viewmodel.LiveRoomEventHandler
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.utils.ScreenUtil
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class LiveGiftRecordDialog : DialogFragment(), ResultCallback<LiveGiftRecord> {

    /**
     * Assigned in onCreateView and read in onActivityCreated, so that order must hold or the
     * lateinit access throws.
     */
    private lateinit var binding: EmptyListBaseBinding

    /**
     * Both view models come from ViewModelStoreProvider.instance rather than this fragment's own store, so
     * they are not tied to this dialog's lifetime.
     */
    private val roomViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val recordViewModel by ViewModelLazy(LiveRoomEventHandler::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Passing this as the ResultCallback is how a chosen record reaches onResult below.
        val adapter = GiftRecordAdapter(this)
        binding.rvGiftRecord.layoutManager = LinearLayoutManager(context)
        // The RecyclerView holds the combined adapter with the footer, not GiftRecordAdapter
        // itself, and the footer's retry reloads the failed page.
        binding.rvGiftRecord.adapter = adapter.withLoadStateFooter(LoadStateFooterAdapter { adapter.retry() })
        binding.rvGiftRecord.setHasFixedSize(true)
        // Lets the user reload after an empty or failed refresh by tapping the placeholder.
        binding.noData.setOnClickListener {
            adapter.retry()
        }

        adapter.addLoadStateListener {
            val noDataView = binding.noData

            // Only the refresh state is checked here, since paging errors are left to the footer.
            // An Error always shows the placeholder, while Loading or NotLoading show it only when
            // the list holds no items, for example 0 items during the first load.
            when(val loadState = it.refresh) {
                is LoadState.Error -> {
                    noDataView.visibility = View.VISIBLE
                }
                is LoadState.Loading,
                is LoadState.NotLoading -> {
                    noDataView.visibility = if (adapter.itemCount == 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

        // collectLatest drops an unfinished submitData when the pager emits newer PagingData.
        lifecycleScope.launch {
            recordViewModel.createRecordPager().collectLatest {
                adapter.submitData(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<EmptyListBaseBinding>(inflater, R.layout.layout_dialog_live_gift_record, container, false)
        this.binding = binding

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Without a dialog or window the default layout is kept.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val lp = window.attributes
        lp.dimAmount = 0.2f
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is fixed at 398dp converted to pixels, and the width fills the screen.
        lp.height = ScreenUtil.dpToPx(398f)
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResult(data: LiveGiftRecord) {
        // Looks up the room user info for the record's uid and hands it on as a user-card result
        // before closing.
        roomViewModel.postResult(LiveDialogHelper.USER_CARD_TYPE, LiveRoomJNI.getRoomUserInfo(data.uid))
        dismiss()
    }
}
