/*
 * Lists CherishFunctionBean entries as icon-and-name tiles and reports a tapped tile to the
 * Callback. setFunctions replaces the whole backing list and redraws every row. onBindViewHolder
 * stores each bean in its row root's tag and routes the root's click to the adapter itself, whose
 * onClick reads the tag back and forwards it.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemCherishFunctionBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.CherishFunctionBean
import com.quavovo.hsing.utils.image.loader.ImageLoader

class CherishFunctionAdapter(private val callback: Callback<CherishFunctionBean>) :
    RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>(), View.OnClickListener {
    /**
     * This is the adapter's own copy of the data; setFunctions clears and refills it, so later
     * changes to the caller's list are not seen here.
     */
    private val functions: MutableList<CherishFunctionBean> = ArrayList()

    override fun onBindViewHolder(
        holder: BindingViewHolder<ViewDataBinding>,
        i: Int
    ) {
        val functionBean = functions[i]
        holder.binding.root.tag = functionBean
        holder.binding.root.setOnClickListener(this)
        val binding: ItemCherishFunctionBinding = holder.binding as ItemCherishFunctionBinding
        ImageLoader.getInstance().showResource(binding.icon, functionBean!!.icon)
        binding.tvCherishFunction.setText(functionBean.name)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): BindingViewHolder<ViewDataBinding> {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(viewGroup.getContext()),
            R.layout.item_cherish_function, viewGroup, false
        )
        return BindingViewHolder(binding)
    }

    fun setFunctions(data: List<CherishFunctionBean>) {
        functions.clear()
        functions.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return functions.size
    }

    override fun onClick(view: View?) {
        // A view with no tag is ignored. Any tag is cast to CherishFunctionBean, which holds
        // because onBindViewHolder stores only that type.
        view?.getTag()?.let {
            callback.onFunctionSelected(it as CherishFunctionBean)
        }
    }

    interface Callback<T> {
        fun onFunctionSelected(item: T)
    }
}
