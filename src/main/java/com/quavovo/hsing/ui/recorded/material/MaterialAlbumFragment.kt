/*
 * Shows the user's album in a grid and feeds picks into a selection shared through the view model.
 * onCreateView inflates the binding. onActivityCreated then builds the adapter, wires the grid and
 * observers, starts the loading animation and requests the album. Tapping a thumbnail fetches the
 * template behind a cancelable loading dialog and opens a preview. Tapping a check view adds or
 * removes an entry in tempSelectedPhoto, capped at 9. Every change to that list redraws the grid.
 */
package com.quavovo.hsing.ui.recorded.material

import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FrAlbumMaterialBinding
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.Photo
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.ui.photopicker.views.CheckView
import com.quavovo.hsing.ui.photopicker.views.GridSpacingItemDecoration
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.LoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MaterialAlbumFragment : BasicFragment() {

    private lateinit var adapter: PhotoAdapter
    private val viewModel: MaterialViewModel by materialViewModels()
    private lateinit var binding: FrAlbumMaterialBinding


    private fun observeSelectedPhotos() {
        // Any change redraws every cell, so check numbers stay consistent without diffing.
        viewModel.tempSelectedPhoto.observe(this) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun initViews() {
        // The span count 4 appears here and in the decoration below; change them together.
        binding.rv.setLayoutManager(GridLayoutManager(context, 4))
        binding.rv.addItemDecoration(GridSpacingItemDecoration(4, 3.dpToPx(), false))
        binding.rv.setAdapter(adapter)
        adapter.setChildClickListener { item: Photo?, v: View, position: Int ->
            if (item == null) {
                return@setChildClickListener
            }
            if (v.id == R.id.ivThumbnail) {

                // The job is stored so that cancelling the dialog cancels this fetch. Only the
                // latest launch is kept.
                job = lifecycleScope.launch {
                    showLoadingDialog()
                    val file = MaterialResManager.fetchOfficialTemplate(item.path)
                    // The dialog is dismissed before the result is checked, so it closes on
                    // failure too.
                    loadingDialog?.dismiss()

                    if (file == null || !file.exists()) {
                        CustomToast.showPlainText(requireActivity(), getStringRes(R.string.error))
                        return@launch
                    }
                    // The preview gets the local file URI alongside the original item path.
                    val media = SelectedPhoto(1, 0L, null, null, null, Uri.fromFile(file), item.path)
                    MaterialPreviewActivity.start(requireActivity(), media)
                }

            } else if (v.id == R.id.checkView) {
                val cv = v as CheckView
                val list = viewModel.tempSelectedPhoto.value!!
                val count = cv.checkedNum
                // A checkedNum of Int.MIN_VALUE means the cell is unchecked, so this tap adds it.
                // Any other value means remove.
                if (count == Int.MIN_VALUE) {
                    // With 9 entries already selected, a tenth tap shows the limit toast and adds
                    // nothing.
                    if (list.size >= 9) {
                        CustomToast.showPlainText(requireActivity(), TextUtil.format(getStringRes(R.string.photo_max_select), 9))
                        return@setChildClickListener
                    }

                    // The fetch runs in the background and its result is discarded, so the entry
                    // below has a null URI.
                    lifecycleScope.launch { MaterialResManager.fetchOfficialTemplate(item.path) }
                    list.add(
                        SelectedPhoto(1, 0L, null, null, null, null, item.path)
                    )
                    // The list was mutated in place, and reassigning the same instance still
                    // notifies observers.
                    viewModel.tempSelectedPhoto.value = list
                } else {
                    //移除
                    val index = list.indexOfLast { it.dataPath == item.path }
                    // Only the last entry with a matching path is removed; with no match, the list
                    // stays unchanged but is still republished.
                    if (index != -1) {
                        list.removeAt(index)
                    }
                    viewModel.tempSelectedPhoto.value = list
                }
            }
        }
    }

    /**
     * The dialog is created once on first use and reused for later fetches.
     */
    private var loadingDialog: LoadingDialog? = null
    private var job: Job? = null

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireActivity())
            loadingDialog?.setCancelable(true)
            // Back or outside cancel runs this listener, which stops the pending fetch.
            loadingDialog?.setOnCancelListener {
                job?.cancel()
                job = null
            }
        }
        loadingDialog?.show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before initViews and observeSelectedPhotos, which both read the
        // lateinit field.
        adapter = PhotoAdapter(requireActivity())
        initViews()
        observeSelectedPhotos()
        binding.loadingIv.visible()
        (binding.loadingIv.drawable as AnimationDrawable).start()
        viewModel.userAlbum.observe(this) {
            (binding.loadingIv.drawable as AnimationDrawable).stop()
            binding.loadingIv.gone()
            // When data is null, the error message is shown and the adapter keeps its previous
            // items.
            it.data?.let { item ->
                adapter.setItems(item)
            } ?: CustomToast.showPlainText(requireActivity(), it.errorInfo.message)

            // The empty hint follows the adapter's contents after each emission, including error
            // emissions.
            requireView().findViewById<HSingTextXView>(R.id.tvEmpty).run {
                if (adapter.items.isEmpty()) {
                    this.visible()
                } else {
                    this.gone()
                }
            }
        }
        // The request is made after the observer is registered, so the first result is received.
        viewModel.getUserAlbum()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The DialogFragment is embedded in the layout instead of opening its own window.
        setShowsDialog(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fr_album_material, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed with the view so it does not outlive the fragment's window.
        loadingDialog?.dismiss()
    }
}
