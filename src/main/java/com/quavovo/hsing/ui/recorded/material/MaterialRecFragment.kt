/*
 * Shows a paged grid of recommended material items and lets the user preview one or mark up to
 * nine for selection. Paging data from the view model flows into MaterialPhotoAdapter, whose load
 * states switch between a spinning animation and an empty hint. Tapping a thumbnail downloads the
 * template through MaterialResManager in a coroutine kept in job, behind a cancelable dialog, and
 * then opens MaterialPreviewActivity. Tapping the check view edits the view model's
 * tempSelectedPhoto list, and writing that list back to its LiveData fires the observer that
 * redraws the whole adapter, so check marks follow the list.
 */
package com.quavovo.hsing.ui.recorded.material

import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.MaterialRecBinding
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.ui.photopicker.views.CheckView
import com.quavovo.hsing.ui.photopicker.views.GridSpacingItemDecoration
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.LoadingDialog
import com.quavovo.hsing.views.ToastUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MaterialRecFragment: BasicFragment() {

    private lateinit var binding: MaterialRecBinding
    private lateinit var adapter: MaterialPhotoAdapter
    /**
     * Holds only the preview download, so cancelling the loading dialog can stop it; selection
     * prefetches are not stored here.
     */
    private var job: Job? = null
    private var loadingDialog: LoadingDialog? = null
    private val viewModel: MaterialViewModel by materialViewModels()

    private fun bindViewModel(){
        // Any reassignment of the selection list, even of the same list instance, redraws every
        // cell.
        viewModel.tempSelectedPhoto.observe(viewLifecycleOwner, {
            adapter.notifyDataSetChanged()
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops the work for an older PagingData as soon as a newer one arrives.
            viewModel.getRecPager().collectLatest { pagingData ->
                adapter.submitData(pagingData)
            }
        }
    }

    private fun initViews(){
        // Four columns, matched by the decoration's count below, with 3 dp gaps between cells.
        binding.rv.layoutManager = GridLayoutManager(context, 4)
        binding.rv.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                dpToPx(3),
                false
            )
        )
        binding.rv.adapter = adapter
        adapter.addLoadStateListener { loadStates ->
            when (loadStates.refresh) {
                is LoadState.Loading -> {
                    binding.loadingIv.visible()
                    binding.tvEmpty.gone()
                    (binding.loadingIv.drawable as AnimationDrawable).start()
                }
                is LoadState.Error -> {
                    binding.loadingIv.gone()
                    (binding.loadingIv.drawable as AnimationDrawable).stop()
                    binding.tvEmpty.visible()
                }
                is LoadState.NotLoading -> {
                    binding.loadingIv.gone()
                    (binding.loadingIv.drawable as AnimationDrawable).stop()
                    // After a successful load, the empty hint appears only when no items arrived.
                    binding.tvEmpty.isVisible = adapter.itemCount == 0
                }
            }
        }
        adapter.setChildClickListener { data, view, position ->
            data ?: return@setChildClickListener
            when(view.id){
                R.id.ivThumbnail -> {
                    // 处理预览逻辑
                    job = lifecycleScope.launch {
                        // The dialog appears before the download starts; cancelling it cancels job
                        // through the cancel listener.
                        showLoadingDialog()
                        val file = MaterialResManager.downloadOfficialTemplate(data.path)
                        loadingDialog?.dismiss()
                        if (file != null && file.exists()) {
                            // Type 0 items whose path lacks ".mp4" are passed as a file Uri and
                            // all others as an absolute path string; both keep the remote path as
                            // the last argument.
                            val photo = if(data.type == 0 && !data.path.contains(".mp4")){
                                SelectedPhoto(
                                    1,
                                    data.duration,
                                    null,
                                    null,
                                    null,
                                    Uri.fromFile(file),
                                    data.path
                                )
                            } else {
                                SelectedPhoto(
                                    1,
                                    data.duration,
                                    null,
                                    null,
                                    file.absolutePath,
                                    null,
                                    data.path
                                )
                            }
                            MaterialPreviewActivity.start(requireActivity(), photo)
                        } else {
                            // A null result or a file that does not exist shows a generic error
                            // toast.
                            ToastUtil.showPlainText(requireActivity(), getStringRes(R.string.error))
                        }
                    }
                }
                R.id.checkView -> {
                    // 处理选择逻辑
                    val checkView = view as CheckView
                    // Assumes the LiveData already holds a list, which is changed in place and
                    // then reassigned.
                    val tempSelectedPhoto = viewModel.tempSelectedPhoto.value!!
                    // Int.MIN_VALUE marks an unselected item here, so this branch adds and the
                    // other removes.
                    if(checkView.checkedNum == Int.MIN_VALUE){
                        // With nine entries already chosen, a tenth tap only shows the limit
                        // toast.
                        if(tempSelectedPhoto.size >= 9){
                            ToastUtil.showPlainText(requireActivity(), StringFormatter.format2(getStringRes(R.string.photo_max_select), 9))
                        } else {
                            // 提前在后台下载模板
                            lifecycleScope.launch {
                                // Not stored in job, so the loading dialog can't cancel this
                                // download.
                                MaterialResManager.downloadOfficialTemplate(data.path)
                            }
                            tempSelectedPhoto.add(
                                SelectedPhoto(
                                    1,
                                    data.duration,
                                    null,
                                    null,
                                    null,
                                    null,
                                    data.path
                                )
                            )
                            viewModel.tempSelectedPhoto.value = tempSelectedPhoto
                        }
                    } else {
                        // Yields the last index whose dataPath equals the tapped path, or -1;
                        // matches at 1 and 3 give 3.
                        val location = tempSelectedPhoto.foldIndexed(-1) { index, old, item ->
                            if (item.dataPath == data.path) index else old
                        }
                        if(location != -1){
                            tempSelectedPhoto.removeAt(location)
                        }
                        // Reassigned even when nothing was removed, which still redraws the grid.
                        viewModel.tempSelectedPhoto.value = tempSelectedPhoto
                    }
                }
            }
        }
    }

    private fun showLoadingDialog() {
        // Created once and reused for later previews.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireActivity()).apply {
                setCancelable(true)
                setOnCancelListener {
                    job?.cancel()
                    job = null
                }
            }
        }
        loadingDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the fragment show its view inline rather than in a dialog window of its own.
        showsDialog = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fr_rec_material, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before initViews attaches it and before bindViewModel's observers
        // use it.
        adapter = MaterialPhotoAdapter(requireActivity())
        initViews()
        bindViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes a loading dialog that is still open along with the view.
        loadingDialog?.dismiss()
    }
}
