/*
 * A RecyclerView whose adapter shares one message list with this view, so the list changes made
 * here are what the rows show. Two observers edit that list: listObserver appends each posted
 * batch, and pendingObserver replaces everything with the held messages. Both are registered on
 * attach, against the lifecycle owner found for this view, and removed on detach. The view model
 * comes from LiveRoomService's owner, so the messages outlive this view.
 */
package com.quavovo.hsing.room.live.views

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavovo.hsing.room.live.adapter.LiveMsgAdapter
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.bean.LiveMsgItem
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel
import com.quavovo.hsing.utils.CappedList

/**
 * The live room's chat: the messages of LiveMsgViewModel, newest at the bottom. On attach the list
 * is replaced by the messages the view model holds, and each batch it posts is appended.
 */
class LiveMsgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    private val messages = CappedList<LiveMsgItem>(101)
    /**
     * The adapter gets the same list object, not a copy, so each change to messages must be
     * followed by a notify call.
     */
    private val msgAdapter = LiveMsgAdapter(context, messages)

    private val listObserver = Observer<List<LiveMsgItem>> { list ->
        if (list.isEmpty()) return@Observer
        // The start index is taken before adding: with 10 messages held and 3 arriving, rows 10 to
        // 12 are reported as inserted.
        val start = messages.size
        messages.addAll(list)
        msgAdapter.notifyItemRangeInserted(start, list.size)
        scrollToEnd()
    }

    private val pendingObserver = Observer<List<LiveMsgItem>> { list ->
        messages.clear()
        messages.addAll(list)
        msgAdapter.notifyDataSetChanged()
        scrollToEnd()
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = msgAdapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Edit mode (the layout preview) has no room service, so nothing is observed there.
        if (isInEditMode) return
        val viewModel = ViewModelProvider(LiveRoomService.instance.viewModelOwner)[LiveMsgViewModel::class.java]
        val owner = getLifecycleOwner(this)
        viewModel.listLive.observe(owner, listObserver)
        viewModel.pendingListLive.observe(owner, pendingObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) return
        val viewModel = ViewModelProvider(LiveRoomService.instance.viewModelOwner)[LiveMsgViewModel::class.java]
        // Both observers are removed, so a detached view gets no more updates and the view model
        // no longer holds it.
        viewModel.listLive.removeObserver(listObserver)
        viewModel.pendingListLive.removeObserver(pendingObserver)
    }

    private fun scrollToEnd() {
        // The empty check keeps the target from being -1.
        if (messages.isNotEmpty()) scrollToPosition(messages.size - 1)
    }
}
