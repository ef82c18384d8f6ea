/*
 * Lets the user build a selection of photo materials across three tabbed pages, then returns it to
 * the caller as an activity result. The view model holds two lists: the committed selection in
 * selectedPhoto and a working copy in tempSelectedPhoto. onCreate seeds the working copy, wires
 * the tabs, the pager and a horizontal strip of chosen items, then observes the working copy so
 * the strip and the complete button redraw on every change. On complete, type 1 items that have
 * neither a uri nor a croppedPath are fetched concurrently behind a cancellable loading dialog.
 * Only items that end up with one of those two values are committed and returned under the "photo"
 * extra.
 */
package com.quavovo.hsing.ui.recorded.material

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.MainPagerBinding
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.base.ext.bindViewPager
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.LoadingDialog
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Serves as its own click handler: both the toolbar navigation and the binding's clickHandler
 * route to onClick, which acts only on btnComplete.
 */
class MaterialPickerActivity : BasicActivity(), View.OnClickListener {

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, MaterialPickerActivity::class.java)
            // The caller gets RESULT_OK with the "photo" extra only after the user completes; any
            // other exit sets no result here.
            activity.startActivityForResult(intent, 35)
        }
    }

    private lateinit var mBinding: MainPagerBinding
    private val mViewModel: MaterialViewModel by materialViewModels()
    private val adapter = SelectedPhotoAdapter()

    /**
     * Created on first use and reused on later shows; dismissed in onDestroy.
     */
    private var loadingDialog23: LoadingDialog? = null
    /**
     * Holds the downloads started by the latest complete tap, so the dialog's cancel listener can
     * cancel all of them.
     */
    private val pendingJobs = ArrayList<Deferred<Boolean>>()

    /**
     * Cancelling the dialog cancels every pending Deferred, so the await in onClick throws
     * CancellationException and the activity is not finished with a result.
     */
    private fun showLoadingDialog2() {
        if (loadingDialog23 == null) {
            val loadingDialog = LoadingDialog(this)
            loadingDialog23 = loadingDialog
            loadingDialog.setCancelable(true)
            loadingDialog.setOnCancelListener(DialogInterface.OnCancelListener {
                for (job in pendingJobs) {
                    job.cancel()
                }
                pendingJobs.clear()
            })
        }
        loadingDialog23?.show()
    }

    private fun observeSelectedPhotos() {
        mViewModel.tempSelectedPhoto.observe(this, SelectedPhotosObserver())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setLightMode(this, false)
        mBinding = DataBindingUtil.setContentView(this, R.layout.ac_meterial_picker)
        mBinding.clickHandler = this
        // The same list instance is cleared, refilled and set again, which notifies observers; the
        // value must already be non-null.
        val list = mViewModel.tempSelectedPhoto.value!!
        list.clear()
        // The working list is a separate list from selectedPhoto, though it holds the same item
        // objects, so removals here leave the committed list unchanged until completion.
        if (!mViewModel.shouldResetSelection()) {
            list.addAll(mViewModel.selectedPhoto.value!!)
        }
        mViewModel.tempSelectedPhoto.value = list
        setupViews()
        observeSelectedPhotos()
    }

    /**
     * 初始化视图
     * */
    private fun setupViews() {

        // 底部栏的背景样式
        val backgroundBuilder = BackgroundBuilder.of(mBinding.lyBottom)
        backgroundBuilder.setSolidColor(Color.parseColor("#191919"), 0.0f)
        backgroundBuilder.setCornerRadii(12.dpToPxFloat(), 12.dpToPxFloat(), 0.0f, 0.0f)

        // Inserts the number 9 into the photo_max_select text. The limit is only displayed here
        // and is not checked against the list size.
        mBinding.tvMaxSelect.text = StringFormatter.format2(
            getStringRes(R.string.photo_max_select),
            9
        )

        mBinding.toolbar.setNavigationOnClickListener(this)

        // 页面容器
        val fragments = arrayListOf<BasicFragment>(
            MaterialRecFragment(),
            MaterialAlbumFragment(),
            MaterialLocalFragment()
        )
        // Titles are index-aligned with the fragments, so tab i shows page i.
        val titles = arrayListOf(
            getStringRes(R.string.tab_material_rec),
            getStringRes(R.string.tab_material_album),
            getStringRes(R.string.tab_material_local)
        )

        // 使用 MagicIndicator 实现标题的导航切换
        val commonNavigator = CommonNavigator(this)
        // With adjust mode off, titles keep their own widths instead of being stretched to fill
        // the bar.
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val view = ThicknessTransitionPagerTitleView(context).apply {
                    text = titles[index]
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
                    setPaddingRelative(14.dpToPx(), 0, 14.dpToPx(), 0)
                    selectedColor = getColorRes(R.color.pure_white)
                    normalColor = getColorRes(R.color.pure_white_50)

                    // A tap on a title moves the pager; bindViewPager below keeps the indicator in
                    // step with swipes.
                    setOnClickListener(View.OnClickListener {
                        mBinding.viewpager.currentItem = index
                    })

                }
                return view as IPagerTitleView
            }

            // Returning null means no indicator shape is drawn, so only the title view's colours
            // mark the selected tab.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        mBinding.indicator.navigator = commonNavigator

        mBinding.viewpager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        mBinding.indicator.bindViewPager(mBinding.viewpager)

        // 显示已选择的数据项
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mBinding.rv.layoutManager = layoutManager
        mBinding.rv.addItemDecoration(ItemSpacingDecoration())
        mBinding.rv.setAdapter(adapter)

        // 移除已选择的数据项
        adapter.setChildClickListener { data, view, position ->
            if (view.id == R.id.ivCancel) {
                val list = mViewModel.tempSelectedPhoto.value!!
                list.remove(data)
                mViewModel.tempSelectedPhoto.value = list
            }
        }
    }

    override fun onClick(view: View) {

        // 点击完成按钮
        if (view == mBinding.btnComplete) {

            // Selection mode is switched off before downloading begins.
            mViewModel.setSelecting(false)

            lifecycleScope.launch {
                showLoadingDialog2()

                val selectedList = mViewModel.tempSelectedPhoto.value!!

                // Drops the jobs from any earlier tap so that only this tap's downloads are
                // awaited and cancellable.
                pendingJobs.clear()
                for (data in selectedList) {

                    // Only type 1 items with no uri and no croppedPath are fetched; every other
                    // item is returned unchanged.
                    if (data.type == 1) {
                        if (data.uri == null && data.croppedPath == null) {
                            // Each fetch runs as an async child of this coroutine, so all fetches
                            // proceed concurrently.
                            val job = async {

                                val file =
                                    MaterialResManager.fetchOfficialTemplate(data.dataPath!!)

                                // 如果下载出来的是单个视频文件的话，则保存为剪裁路径
                                if (file != null && file.path.endsWith(".mp4")) {
                                    data.croppedPath = file.path
                                } else {
                                    if (file != null) {
                                        data.uri = Uri.fromFile(file)
                                    }
                                }

                                // The job's Boolean result is always true and is never read;
                                // awaiting the job only waits for it to finish.
                                true
                            }
                            pendingJobs.add(job)
                        }
                    }
                    else if (data.type == 1 && data.uri == null && data.croppedPath == null) {
                        val job = async {

                            val file =
                                MaterialResManager.downloadOfficialTemplate(data.dataPath!!)

                            // 如果下载出来的是单个视频文件的话，则保存为剪裁路径
                            if (file != null && file.path.endsWith(".mp4")) {
                                data.croppedPath = file.path
                            } else {
                                if (file != null) {
                                    data.uri = Uri.fromFile(file)
                                }
                            }

                            true
                        }
                        pendingJobs.add(job)
                    }
                }
                // Every fetch must finish before the result is built, because the filter below
                // reads the fields these jobs set.
                for (job in pendingJobs) {
                    job.await()
                }
                loadingDialog23?.hide()

                val intent = Intent()
                val selectedData = ArrayList<SelectedPhoto>()
                // Items still lacking both values are dropped. For example, with 3 selected items
                // and one fetch returning null, 2 items are returned.
                for (data in selectedList) {
                    if (data.uri == null && data.croppedPath == null) {
                        continue
                    }
                    selectedData.add(data)
                }


                // The filtered list is committed to the view model and also sent back in the
                // intent.
                mViewModel.selectedPhoto.setValue(selectedData)
                intent.putParcelableArrayListExtra("photo", selectedData)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog if it exists, so its window does not outlive the activity.
        loadingDialog23?.dismiss()
    }

    /**
     * [RecyclerView] 的 [Item] 之间间距相同的装饰器
     * */
    private class ItemSpacingDecoration() : RecyclerView.ItemDecoration() {

        /**
         * Every item except adapter position 0 gets a 6dp gap on the side facing the previous
         * item: left in left-to-right layouts, right in RTL. A child without a position (-1) also
         * gets the gap.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            if (itemPosition != 0) {
                if (ApiConfig.isRtlLanguage()) {
                    outRect.right = 6.dpToPx()
                } else {
                    outRect.left = 6.dpToPx()
                }
            }
        }
    }

    /**
     * [LiveData] 观察者
     * */
    private inner class SelectedPhotosObserver() : Observer<ArrayList<SelectedPhoto>> {

        /**
         * 当 [SelectedPhoto] 数组发生改变时
         * */
        override fun onChanged(data: ArrayList<SelectedPhoto>) {

            // Runs on every change to tempSelectedPhoto, including removals and the initial value
            // seeded in onCreate.
            adapter.setItems(data)

            mBinding.rv.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
            // Each change posts its own scroll task after 300 ms, and that task keeps the list it
            // was given.
            mBinding.rv.postDelayed(ScrollToEndTask(data), 300L)

            // 设置完成按钮的样式
            mBinding.btnComplete.apply {
                // An empty selection disables completion and dims the button text to the 50% white
                // colour.
                isEnabled = !data.isEmpty()
                setTextColor(getColorRes(if (data.isEmpty()) R.color.pure_white_50 else R.color.pure_white))
            }
        }

        /**
         * 滚动到 RecyclerView 的最后一个 [Item] 位置
         * */
        private inner class ScrollToEndTask(val list: ArrayList<SelectedPhoto>) : Runnable {
            override fun run() {
                // Scrolls to the position equal to the list's size at the time the task was
                // posted.
                mBinding.rv.smoothScrollToPosition(list.size)
            }
        }
    }
}
