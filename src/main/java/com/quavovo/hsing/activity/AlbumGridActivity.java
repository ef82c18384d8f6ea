/*
 * Shows the current user's album as a three-column grid. The grid is backed by one photo list that
 * the adapter reads directly, so every change to that list is followed by a notify call. Outside
 * edit mode, index 0 holds an empty Photo that serves as the add-photo tile; entering edit mode
 * removes it and leaving edit mode re-inserts it. onEvent rebuilds the list from the EventBus
 * codes registered in onCreate, while fetch, upload and delete tasks are started from the
 * handlers, taps and load-more callbacks.
 */
package com.quavovo.hsing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PhotoGridAdapter;
import com.quavovo.hsing.async.AlbumPhotoUploader;
import com.quavovo.hsing.async.DeleteAlbumPhotoTask;
import com.quavovo.hsing.async.GetAlbumPhotoTask;
import com.quavovo.hsing.async.PhotoListLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AlbumGridActivity extends BasicActivity implements EventBus.EventListener, ActionCallback, IntPairCallback {
    @BindView(R.id.activity_album_rv)
    RecyclerView mActivityAlbumRv;
    @BindView(R.id.iv_delete_pic)
    ImageView mIvDeletePic;
    @BindView(R.id.activity_album_layout)
    ConstraintLayout mActivityAlbumLayout;
    @BindView(R.id.activity_album_no_data)
    NoDataView2 mActivityAlbumNoData;

    /**
     * Shared by reference with the adapter. Outside edit mode index 0 is the placeholder, so real
     * photos start at index 1; in edit mode there is no placeholder and positions map straight to
     * photos.
     */
    private ArrayList<Photo> photos;
    /**
     * Photos ticked in edit mode. onValuesChanged keeps it free of duplicates, and it is cleared
     * whenever edit mode is entered or left or a deletion succeeds.
     */
    private ArrayList<Photo> selectedPhotos;
    private PhotoGridAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    private Dialog dialog;
    /**
     * Assigned in onCreateOptionsMenu; every handler that touches it relies on the menu already
     * existing.
     */
    private MenuItem editMenuItem;

    private boolean editMode = false;
    /**
     * Index of the last requested page, with the server offset at page * 18; page 2 asks for items
     * 36 to 53.
     */
    private int page;


    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Flips edit mode while keeping the placeholder rule. Entering removes index 0 and shows the
     * delete bar; leaving clears every isSelect flag, re-adds the placeholder at index 0 and hides
     * the bar. Entering requires the placeholder to be at index 0.
     */
    private void toggleEditMode() {

        selectedPhotos.clear();

        editMode = !editMode;
        if (editMode) {
            mActivityAlbumLayout.setBackgroundColor(HSingApplication.getResColor(R.color.color_dedede));
            mActivityAlbumLayout.setVisibility(View.VISIBLE);
            adapter.setSelectedCount(1);
            mIvDeletePic.setEnabled(false);
            editMenuItem.setTitle(ResourceHelper.getInstance().getString(R.string.cancel));

            // drop the add-photo placeholder at index 0 while editing
            photos.remove(0);
            adapter.notifyDataSetChanged();

            // With only the placeholder present nothing can be selected, so the switch is undone
            // at once and the list returns to its non-edit shape.
            if (photos.size() == 0) {
                editMode = false;
                photos.add(0, new Photo());
                adapter.setSelectedCount(0);
                mActivityAlbumLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

                mIvDeletePic.setEnabled(true);
                editMenuItem.setTitle(ResourceHelper.getInstance().getString(R.string.edit));
                editMenuItem.setEnabled(true);

            }

        } else {
            for (Photo photo : photos) {
                photo.isSelect = false;
            }

            photos.add(0, new Photo());
            adapter.setSelectedCount(0);
            mActivityAlbumLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

            mIvDeletePic.setEnabled(true);
            editMenuItem.setTitle(ResourceHelper.getInstance().getString(R.string.edit));
            editMenuItem.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);
        ButterKnife.bind(this);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.album, clickListener);
        initViews();

        // Registers for the five event codes handled in onEvent's switch; onDestroy unregisters.
        EventBus.getInstance().register(this, 106, 105, 107, 101, 108);
    }

    private void initViews() {
        // Three spans laid out vertically; the decoration below is given the same column count of
        // 3.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mActivityAlbumRv.setLayoutManager(layoutManager);
        mActivityAlbumRv.setItemAnimator(null);
        mActivityAlbumRv.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0f),
                ScreenUtil.dpToPx(0f),
                ScreenUtil.dpToPx(14f),
                ScreenUtil.dpToPx(14f),
                3
        ));

        photos = new ArrayList<>();

        // The adapter holds this same list instance, so later edits to photos need only a notify
        // call.
        adapter = new PhotoGridAdapter(this, photos);
        adapter.setMode(1);
        adapter.setSelectedCount(0);
        // This activity serves as both callbacks: its ActionCallback method is onAction and its
        // IntPairCallback method is onValuesChanged.
        adapter.setLoadMoreListener(this);
        adapter.setListener(this);

        mActivityAlbumRv.setAdapter(adapter);
        //noData
        mActivityAlbumNoData.setNoDataText(ResourceHelper.getInstance().getString(R.string.album_no_photo_tip));

        selectedPhotos = new ArrayList<>();
    }

    private void releaseDialog() {
        dismissDialog();
        dialog = null;
    }

    @Override
    public void onEvent(EventBus.EventMessage eventArgs) {
        // Events that arrive after finish() are dropped, so no view or menu item is touched on a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        ArrayList<Photo> data;
        switch (eventArgs.what) {
            case 105:
                //清空所有数据
                data = null;
                // Replaces the list with the placeholder plus the delivered photos. If online, it
                // always refetches the first page, and the loading dialog appears only when
                // nothing was delivered, so delivered photos stay on screen during the refetch.
                if (eventArgs.success) {
                    editMenuItem.setEnabled(true);
                    photos.clear();

                    data = (ArrayList<Photo>) eventArgs.data;

                    photos.add(0, new Photo());
                    photos.addAll(data);

                    adapter.setLoadMoreEnabled(false);
                    adapter.notifyDataSetChanged();

                } else {
                    photos.clear();
                    photos.add(0, new Photo());

                    adapter.setLoadMoreEnabled(false);
                    adapter.notifyDataSetChanged();

                }
                if (NetworkUtils.isNetworkConnected()) {
                    if (data == null || data.size() == 0) {
                        LoadingDialog2.showLoading(this);
                    }
                    // First page: offset 0 and 18 items, matching the page size checked in case
                    // 106.
                    new GetAlbumPhotoTask(HSingApplication.getInstance().getUid(), 0, 18).fetch();
                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(),
                            ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    if (photos.isEmpty()) {
                        mActivityAlbumNoData.showLoadFailed();
                    }
                }

                break;
            // Deletion result: removes the deleted photos, matched by equals, and clears all
            // selection. Edit mode stays on unless the list became empty; without the placeholder,
            // empty means every photo was deleted, so edit mode is left, the placeholder returns
            // and the edit item is disabled.
            case 101:
                LoadingDialog2.dismissLoading();
                if (eventArgs.success) {
                    data = (ArrayList<Photo>) eventArgs.data;
                    photos.removeAll(data);

                    for (Photo photo : photos) {
                        photo.isSelect = false;
                    }
                    adapter.notifyDataSetChanged();

                    selectedPhotos.clear();

                    if (photos.size() == 0) {
                        photos.clear();
                        photos.add(0, new Photo());
                        adapter.setLoadMoreEnabled(false);
                        editMenuItem.setEnabled(false);
                        editMenuItem.setTitle(ResourceHelper.getInstance().getString(R.string.edit));
                        editMode = false;
                        mIvDeletePic.setEnabled(true);
                        adapter.setSelectedCount(0);
                        mActivityAlbumLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                    } else {
                        editMenuItem.setEnabled(true);
                        mActivityAlbumLayout.setBackgroundColor(HSingApplication.getResColor(R.color.color_dedede));
                        // The selection is now empty, so the delete button is disabled and the bar
                        // goes back to the neutral color.
                        mIvDeletePic.setEnabled(false);
                    }
                } else {
                    eventArgs.isNetworkError();
                }
                break;
            // Upload result: the new photo is inserted at index 1, right after the placeholder, so
            // it appears first among the real photos. Success also records a screen-view event.
            case 107:

                LoadingDialog2.dismissLoading();
                if (eventArgs.success) {
                    photos.add(1, (Photo) eventArgs.data);
                    adapter.notifyDataSetChanged();
                    adapter.setLoadMoreEnabled(false);

                    editMenuItem.setEnabled(true);
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.success_up));
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("$screen_name", "相簿-添加照片成功");
                    ReportUtil.trackScreenView(properties);
                } else {
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.upload_fail_title));
                }
                break;
            // Starts an upload: the no-data view is hidden and an uploading dialog covers the
            // screen; case 107 dismisses it.
            case 108:
                mActivityAlbumNoData.hide();
                LoadingDialog2.showLoadingText(this, ResourceHelper.getInstance().getString(R.string.uploading),
                        false);
                new AlbumPhotoUploader().upload();
                break;
            case 106:
                LoadingDialog2.dismissLoading();
                // The threshold is the size of a list holding no real photos: 1 with the
                // placeholder, 0 in edit mode without it. A network error is shown as load-failed
                // only when there is nothing else to display.
                if (photos.size() <= (editMode ? 0 : 1)) {
                    if (eventArgs.isNetworkError()) {
                        mActivityAlbumNoData.showLoadFailed();
                        return;
                    }
                }
                // While editing, incoming pages are ignored, so the placeholder-free list and the
                // current selection are not disturbed.
                if (editMode) {
                    return;
                }
                if (eventArgs.success) {
                    editMenuItem.setEnabled(true);
                    // The first page replaces everything after the placeholder; later pages
                    // append.
                    if (page == 0) {
                        photos.clear();
                        photos.add(0, new Photo());
                    }
                    data = (ArrayList<Photo>) eventArgs.data;
                    photos.addAll(data);
                    // A short page marks the end: 18 items turns load-more on, 7 turns it off.
                    if (data.size() < 18) {
                        adapter.setLoadMoreEnabled(false);
                    } else {
                        adapter.setLoadMoreEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty result switches to the no-data view only when no real photos are
                    // shown; an empty later page leaves the list as it is.
                    if (eventArgs.empty) {
                        if (photos.size() <= 1) {
                            editMenuItem.setEnabled(false);
                            photos.clear();
                            photos.add(0, new Photo());
                            adapter.notifyDataSetChanged();
                            mActivityAlbumNoData.showNoDataText();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAction() {
        // Advances the page before requesting, so page 1 asks for offset 18. When offline the
        // increment is undone, so the next retry requests the same offset, and the adapter is told
        // to offer a reload.
        page++;
        if (NetworkUtils.isNetworkConnected()) {
            new GetAlbumPhotoTask(HSingApplication.getInstance().getUid(), page * 18, 18).fetch();
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            page--;
            adapter.enableReload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture returns before either ImagePicker or the superclass sees the
        // result.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode instead of closing the screen. It restores the placeholder and
        // clears the selection the same way toggleEditMode does when leaving.
        if (editMode) {

            selectedPhotos.clear();

            for (Photo photo : photos) {
                photo.isSelect = false;
            }

            mIvDeletePic.setEnabled(true);
            editMenuItem.setTitle(ResourceHelper.getInstance().getString(R.string.edit));

            editMode = false;

            photos.add(0, new Photo());
            adapter.setSelectedCount(0);
            mActivityAlbumLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 101 is handled, by ImagePicker's camera permission handler; other
        // codes reach neither it nor the superclass.
        if (requestCode == 101) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        editMenuItem = menu.add(0, R.id.done_menu_id, 0, ResourceHelper.getInstance().getString(R.string.edit));
        MenuItemCompat.setShowAsAction(editMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Stays disabled until case 105 or a successful case 106 enables it.
        editMenuItem.setEnabled(false);
        // Started only once editMenuItem exists, which the event handlers dereference.
        ThreadPoolManager.getInstance().executeShort(new PhotoListLoader(HSingApplication.getInstance().getUid()));
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.done_menu_id) {
            toggleEditMode();
            // Both branches record the menu click with the analytics helper before returning.
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from reaching onEvent while the screen is torn
        // down.
        EventBus.getInstance().unregister(this);
        releaseDialog();
        LoadingDialog2.dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onValuesChanged(int id, int position) {
        if (id == R.id.grid_item_album_layout) {
            // In edit mode there is no placeholder, so position indexes photos directly. The
            // photo's isSelect flag is toggled, and selectedPhotos follows it, with contains
            // guarding against duplicates.
            if (editMode) {

                Photo newPhoto = photos.get(position);
                newPhoto.isSelect = !newPhoto.isSelect;

                adapter.notifyDataSetChanged();

                if (newPhoto.isSelect) {
                    if (!selectedPhotos.contains(newPhoto))
                        selectedPhotos.add(newPhoto);
                } else {
                    if (selectedPhotos.contains(newPhoto)) {
                        selectedPhotos.remove(newPhoto);
                    }
                }

                // The bar turns red and the delete button is enabled only while at least one photo
                // is selected.
                if (selectedPhotos.size() > 0) {
                    mIvDeletePic.setEnabled(true);
                    mActivityAlbumLayout.setBackgroundColor(HSingApplication.getResColor(R.color.color_ff5757));
                } else {
                    mIvDeletePic.setEnabled(false);
                    mActivityAlbumLayout.setBackgroundColor(HSingApplication.getResColor(R.color.color_dedede));
                }
            } else if (position == 0) {
                View view = layoutManager.getChildAt(0);
                ReportUtil.setViewClickContent(view, "相簿-点击添加照片");
                ImagePicker.startPick(this, "photo.jpg");

            } else {
                // Copies every photo except the placeholder and shifts the position down by one;
                // tapping position 3 opens the detail screen at index 2 of the copied list.
                ArrayList<Photo> newPhotos = new ArrayList<>();

                // skip the add-photo placeholder at index 0
                boolean first = false;
                for (Photo photo : photos) {
                    if (!first) {
                        first = true;
                        continue;
                    }
                    newPhotos.add(photo);
                }
                Intent intent = new Intent(this, AlbumDetailActivity.class);
                intent.putExtra("photo_list", newPhotos);
                intent.putExtra("photo_position", position - 1);
                ActivityLauncher.startActivity(this, intent);
            }
        }
    }

    @OnClick({R.id.iv_delete_pic, R.id.activity_album_layout,
            R.id.activity_album_no_data, R.id.no_data_root_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete_pic:
            case R.id.activity_album_layout:
                // Both the delete icon and the bar around it start a deletion, but only in edit
                // mode with at least one selected photo; case 101 dismisses the dialog and applies
                // the result.
                if (editMode) {
                    if (selectedPhotos.size() > 0) {
                        LoadingDialog2.showLoadingText(this, ResourceHelper.getInstance().getString(R.string.deleting),
                                false);
                        ThreadPoolManager.getInstance()
                                .executeLong(new DeleteAlbumPhotoTask(selectedPhotos));
                    }
                }
                break;
            // Tapping the no-data view retries the first page behind a loading dialog, the same
            // request case 105 makes.
            case R.id.no_data_root_layout:
            case R.id.activity_album_no_data:
                mActivityAlbumNoData.hide();
                LoadingDialog2.showLoading(this);
                new GetAlbumPhotoTask(HSingApplication.getInstance().getUid(), 0, 18).fetch();
                break;
        }
    }
}
