/*
 * Shows local JPEG and PNG images in a grid and lets the user tick up to 9 of them into the view
 * model's `tempSelectedPhoto` list. `onActivityCreated` sets up the picker config, adapter and
 * grid, then asks for storage read permission. Only after that permission is granted does it start
 * the `MediaLoader`, whose cursor arrives in `onCursorLoaded` and is swapped into the adapter.
 * Each tick adds to or removes from the list and then reassigns it, and the observer redraws the
 * grid so the check marks follow the list.
 */
package com.quavovo.hsing.ui.recorded.material

import android.Manifest
import android.database.Cursor
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.FrLocalMaterialBinding
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.requestPermissionsFromFragment
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.media.picker.MimeType
import com.quavovo.hsing.media.picker.PhotoPickerConfig
import com.quavovo.hsing.media.picker.loader.MediaLoader
import com.quavovo.hsing.ui.photopicker.entity.Album
import com.quavovo.hsing.ui.photopicker.entity.Item
import com.quavovo.hsing.ui.photopicker.views.CheckView
import com.quavovo.hsing.ui.photopicker.views.GridSpacingItemDecoration
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.ToastUtil

/**
 * Receives the loader's results through `onCursorLoaded` and `onLoaderReset`.
 */
class MaterialLocalFragment : BasicFragment(), MediaLoader.Callbacks {
    private lateinit var binding: FrLocalMaterialBinding

    /**
     * Stays unused until the permission callback calls `initLoader` on it.
     */
    private val mediaLoader = MediaLoader()
    private lateinit var adapter: PhotoCursorAdapter
    private val viewModel: MaterialViewModel by materialViewModels()

    private fun observeSelectedPhotos() {
        // Any reassignment of the selection redraws the whole grid, which is how check states are
        // refreshed after a tap.
        viewModel.tempSelectedPhoto.observe(this,{
            adapter.notifyDataSetChanged()
        })

    }

    private fun setupRecyclerView() {
        binding.rv.layoutManager = GridLayoutManager(
            context, PhotoPickerConfig.getConfig().spanCount
        )
        binding.rv.addItemDecoration(
            GridSpacingItemDecoration(
                PhotoPickerConfig.getConfig().spanCount, 3.dpToPx(), false
            )
        )
        binding.rv.adapter = adapter
        // `item!!` throws if the adapter passes a null item.
        adapter.setOnItemClickListener { item: Item?, view: View, position: Int ->
            val list = viewModel.tempSelectedPhoto.value!!
            when {
                (view.id == R.id.ivThumbnail) -> {
                    // Previews only the tapped image, wrapped as a `SelectedPhoto` that carries
                    // just its uri.
                    MaterialPreviewActivity.start(requireActivity(),
                        SelectedPhoto(2, 0L, null, null, null, item!!.uri, null)
                    )
                }
                (view.id == R.id.checkView) -> {
                    // Int.MIN_VALUE marks an unchecked item
                    if ((view as CheckView).checkedNum == Int.MIN_VALUE) {

                        // The limit is checked before adding: with 9 already chosen, a tenth tick
                        // shows the toast and leaves the list unchanged.
                        if (list.size as Int >= 9) {
                            ToastUtil.showPlainText(
                                requireActivity(), StringFormatter.format2(
                                    getStringRes(R.string.photo_max_select),
                                    9
                                )
                            )
                        } else {
                            list.add(
                                SelectedPhoto(2, 0L, null, null, null, item!!.uri, null)
                            )
                            // Assigning the same mutated list instance still notifies observers,
                            // so the grid refreshes.
                            viewModel.tempSelectedPhoto.value=(list)
                        }
                    } else {
                        // The loop keeps the last index whose uri matches, so even if duplicates
                        // exist only one entry is removed.
                        var removeIndex = -1
                        var i = 0
                        for (photo: SelectedPhoto in list) {
                            if (photo.uri == item!!.uri) {
                                removeIndex = i
                            }
                            i++
                        }
                        if (removeIndex != -1) {
                            list.removeAt(removeIndex)
                        }
                        // Reassigned even when no match was found, which still triggers a redraw.
                        viewModel.tempSelectedPhoto.value=(list)
                    }
                }
            }

        }

    }

    override fun onLoaderReset() {
        // Drops the adapter's cursor so it no longer reads from a reset loader.
        adapter.swapCursor(null);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PhotoPickerConfig.getInstance().apply {
            showCamera = false
            spanCount = 4
            maxFileSize = 50 * 1024
            placeholder = requireActivity().resources.getDrawable(R.drawable.photo_holder)
            mimeTypes = setOf(
                MimeType.JPEG, MimeType.PNG
            )
            maxSelectable = 9

        }

        // Built with no cursor yet, and it must exist before `setupRecyclerView` runs, because the
        // lateinit `adapter` is read there.
        adapter = PhotoCursorAdapter(requireContext(), null)
        setupRecyclerView()
        observeSelectedPhotos()

        requestPermissionsFromFragment(
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).request { allGranted, _, _ ->
            if (allGranted) {
                binding.loadingIv.visible()
                (binding.loadingIv.drawable as AnimationDrawable).start()

                // `initLoader` must come before `load`, so the loader knows its activity and
                // callbacks.
                mediaLoader.initLoader(requireActivity(), this)
                // Requests the album built from `Album.ALL`, with no cover, an empty name and a
                // zero count.
                val mAlbum = Album(Album.ALL, null, "", 0)
                mediaLoader.load(mAlbum, false)

            } else {
                //权限被拒绝
                binding.loadingIv.gone()
                // When permission is denied the loader is never started, so only the empty message
                // shows.
                binding.tvEmpty.visible()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes this fragment part of its parent's layout instead of showing it as a dialog.
        setShowsDialog(false)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // `binding` is set here, and the later calls in `onActivityCreated` and `onCursorLoaded`
        // rely on it.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fr_local_material, container, false
        )
        return binding.root
    }

    override fun onCursorLoaded(cursor: Cursor?) {
        (binding.loadingIv.drawable as AnimationDrawable).stop()
        binding.loadingIv.gone()
        adapter.swapCursor(cursor)
        // A null cursor or one with zero rows shows the empty message, and any other result hides
        // it.
        if (cursor == null || cursor.count == 0) {
            binding.tvEmpty.visible()
        } else {
            binding.tvEmpty.gone()
        }
    }
}
