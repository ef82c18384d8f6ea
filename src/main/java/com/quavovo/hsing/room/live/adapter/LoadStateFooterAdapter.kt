/*
 * Renders the paging footer row: a running loading animation while more data loads, a reload
 * prompt on error that calls the retry lambda, and an empty footer otherwise. Each branch sets
 * visibility, animation state, text and click handler together, so a recycled holder never keeps
 * settings left from an earlier state.
 */
package com.quavovo.hsing.room.live.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutItemLiveLoadStateBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.live.base.BindingViewHolder

class LoadStateFooterAdapter(private val retry: () -> Unit) :
    LoadStateAdapter<BindingViewHolder<LayoutItemLiveLoadStateBinding>>() {

    override fun onBindViewHolder(holder: BindingViewHolder<LayoutItemLiveLoadStateBinding>, loadState: LoadState) {

        when (loadState) {
            is LoadState.Loading -> {
                holder.binding.footerLoadMore.visibility = View.VISIBLE
                // The background of footerLoadMore must be an AnimationDrawable, or this cast
                // fails at bind time.
                val drawable = holder.binding.footerLoadMore.background as AnimationDrawable
                drawable.start()
                holder.binding.footerTip.text = HSingApplication.getResString(R.string.load_more)
                // The click handler is cleared so a leftover reload handler cannot fire while a
                // load is running.
                holder.binding.footerTip.setOnClickListener(null)
            }

            is LoadState.NotLoading -> {
                holder.binding.footerLoadMore.visibility = View.GONE
                val drawable = holder.binding.footerLoadMore.background as AnimationDrawable
                drawable.stop()
                // Text and handler are both cleared so no reload prompt stays visible or tappable
                // once loading has finished.
                holder.binding.footerTip.text = null
                holder.binding.footerTip.setOnClickListener(null)
            }

            is LoadState.Error -> {
                holder.binding.footerLoadMore.visibility = View.GONE
                val drawable = holder.binding.footerLoadMore.background as AnimationDrawable
                drawable.stop()
                holder.binding.footerTip.text = HSingApplication.getResString(R.string.load_more_reload)
                // Only the error state wires a tap on the tip to the retry lambda passed to the
                // constructor.
                holder.binding.footerTip.setOnClickListener {
                    retry()
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ): BindingViewHolder<LayoutItemLiveLoadStateBinding> {
        val binding = DataBindingUtil.inflate<LayoutItemLiveLoadStateBinding>(
            LayoutInflater.from(parent.context),
            R.layout.layout_item_live_load_state,
            parent,
            false
        )
        return BindingViewHolder(binding)
    }
}
