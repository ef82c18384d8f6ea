/*
 * Shows a paged four-column grid of templates for one type, lets the user pick one and downloads
 * its MV data on first pick. Selection and in-progress downloads live as LiveData in a
 * MaterialViewModel, and every change to either redraws the whole adapter. onActivityCreated reads
 * the type from the arguments and then calls initViews, which builds the adapter, grid, spacing,
 * click and load listeners. It then calls bind, which attaches the observers. initViews and bind
 * each launch a collector of the same pager, and both submit its pages to the adapter.
 */
package com.quavovo.hsing.ui.recorded

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.SwipeRefreshListBinding
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.MvTemplate
import com.quavovo.hsing.model.Template
import com.quavovo.hsing.ui.recorded.material.MaterialResManager
import com.quavovo.hsing.ui.recorded.material.MaterialViewModel
import com.quavovo.hsing.ui.recorded.material.ViewModelFactorySupplier
import com.quavovo.hsing.ui.recorded.material.ViewModelStoreSupplier
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.views.ToastUtil
import androidx.paging.LoadState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TemplateFragment : BasicFragment() {
    companion object {
        /**
         * Stores the type under "type", which onActivityCreated reads back with 0 as the default.
         */
        fun newInstance(type: Int): TemplateFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = TemplateFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The column index comes from spanCount, but column width and free space are always split over
     * four columns.
     */
    class SpacingDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val totalWidth = parent.width
            val width = 68
            // spreads the room left by four 68dp-wide items across the columns
            val space = (totalWidth - dpToPx(width) * 4 - parent.paddingStart - parent.paddingEnd)
            // Column 0 gets no horizontal offset. For a 360px width, no padding and 68px items:
            // space is 88 and columnWidth is 90. Column 1 gets 88/3-22=7, column 2 gets
            // (29+68-90)*2=14 and column 3 gets 22.
            val columnWidth = (parent.width - parent.paddingStart - parent.paddingEnd) / 4
            val columnIndex = position % spanCount
            if (columnIndex == spanCount - 1) {
                // The offset goes on the start side, so it is the right edge in right-to-left
                // languages.
                if (UrlConfig.isRtlLanguage()){
                    outRect.right = (columnWidth - dpToPx(width))
                }else{
                    outRect.left = (columnWidth - dpToPx(width))
                }
            }else if (columnIndex == 1){
                if (UrlConfig.isRtlLanguage()){
                    outRect.right = (space / 3 - (columnWidth - dpToPx(width)))
                }else{
                    outRect.left = (space / 3 - (columnWidth - dpToPx(width)))

                }
            }else if (columnIndex == 2){
                if (UrlConfig.isRtlLanguage()){
                    outRect.right = ((space / 3 + dpToPx(width) - columnWidth) * 2)
                }else{ outRect.left = ((space / 3 + dpToPx(width) - columnWidth) * 2)

                }
            }
            // Only the first row gets the top gap, while every item gets the bottom gap.
            if (position < spanCount) {
                outRect.top = dpToPx(19)
            }
            outRect.bottom = dpToPx(14)
        }

    }

    private lateinit var mAdapter: TemplateAdapter
    private lateinit var mBinding: SwipeRefreshListBinding
    /**
     * Store and factory come from the suppliers rather than this fragment, so the model's lifetime
     * is set by that store.
     */
    private val mViewModel: MaterialViewModel by ViewModelLazy(
        MaterialViewModel::class,
        ViewModelStoreSupplier.viewModelStoreSupplier,
        ViewModelFactorySupplier.viewModelFactorySupplier
    )

    private var type = 0
    /**
     * Time of the last failure toast, which limits failure toasts to one per 3000 ms.
     */
    private var lastErrorTime = 0L
    private fun bind() {
        mViewModel.currentTemplate.observe(viewLifecycleOwner, Observer {
            mAdapter.notifyDataSetChanged()
        })
        mViewModel.downloadingTemplate.observe(viewLifecycleOwner, Observer {
            mAdapter.notifyDataSetChanged()
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished submit when a newer PagingData arrives.
            mViewModel.getTemplatePager(type).collectLatest {
                mAdapter.submitData(it)
            }
        }
    }

    private fun initViews() {
        val activity = requireActivity()
        mAdapter = TemplateAdapter(activity)
        mBinding.refresh.setOnRefreshListener {
            mAdapter.refresh()
        }
        mBinding.rv.adapter = mAdapter
        mBinding.rv.itemAnimator = null
        mBinding.rv.layoutManager = GridLayoutManager(requireActivity(), 4)
        mBinding.rv.addItemDecoration( SpacingDecoration(4))
        mAdapter.setItemClickListener { template: Template?, pos: Int ->
            if (template != null) {
                if (template.mvTemplate == null) {
                    // Requires downloadingTemplate to already hold a set. The set is changed in
                    // place and then set again so observers are notified.
                    val downloading: MutableSet<Template> = mViewModel.downloadingTemplate.value!!
                    // While a download for this id is running, only the pending id is recorded.
                    // The running download selects the template when it finishes.
                    if (mViewModel.isDownloading(template.getId())) {
                        mViewModel.pendingTemplateId = template.getId()
                    } else {
                        mViewModel.pendingTemplateId = template.getId()
                        downloading.add(template)
                        mViewModel.downloadingTemplate.setValue(downloading)
                        // Runs in the fragment's scope, not the view's, so the download can
                        // outlive the view.
                        lifecycleScope.launch {
                            try {
                            val mvTemplate: MvTemplate? = MaterialResManager.getMvTemplateByUrl(template.path)
                            if (mvTemplate != null) {
                                template.mvTemplate = mvTemplate
                                // Selects only if no other template was tapped since, so the
                                // latest tap wins.
                                if (mViewModel.pendingTemplateId == template.getId()) {
                                    mViewModel.currentTemplate.setValue(template)
                                }
                            } else if (this@TemplateFragment.activity != null && System.currentTimeMillis() - lastErrorTime > 3000) {
                                lastErrorTime = System.currentTimeMillis()
                                ToastUtil.showStringById(requireActivity(), R.string.download_failed)
                            }
                            } finally {
                            downloading.remove(template)
                            mViewModel.downloadingTemplate.setValue(downloading)
                            }
                        }
                    }
                } else {
                    // Clearing the pending id stops any running download from overriding this
                    // choice. The template is set only when its id differs, which avoids a
                    // needless redraw.
                    mViewModel.pendingTemplateId = 0
                    val selected = mViewModel.currentTemplate.value
                    if (selected == null || selected.getId() != template.getId()) {
                        mViewModel.currentTemplate.setValue(template)
                    }
                }
            }
        }
        // Hides the refresh spinner once a refresh fails or finishes, and leaves it showing while
        // loading.
        mAdapter.addLoadStateListener { loadStates ->
            val refresh = loadStates.refresh
            if (refresh is LoadState.Error) {
                mBinding.refresh.isRefreshing = false
            } else if (refresh is LoadState.NotLoading) {
                mBinding.refresh.isRefreshing = false
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            mViewModel.getTemplatePager(type).collectLatest {
                mAdapter.submitData(it)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The type must be set before initViews and bind, because both request the pager for it.
        // The adapter must also exist before bind's observers fire.
        type = requireArguments().getInt("type", 0)
        initViews()
        bind()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the fragment show inline instead of as a dialog window.
        showsDialog = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated unattached, and initViews later uses the binding's refresh and rv
        // views.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fr_template, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
