/*
 * Lets the user pick images and MP4 videos from the device's media store and hands the chosen
 * files back to the calling screen. loadMedia queries images and then videos on a pool thread,
 * merging them into allFiles newest first, and posts event 2257 when done. onEvent then builds a
 * four-column grid that shows allFiles in pages of 50, with onAction adding the next page as the
 * list asks for more. Selection arrives from the grid adapter, from the full-screen preview
 * dialog, or from an activity result, and every path updates the confirm button and mask.
 * Confirming returns the adapter's selected entities as the "files" extra.
 */
package com.quavovo.hsing.ui.im;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.adapter.MediaPickerAdapter;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FileEntity;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件读取
 */
public class MediaPickerActivity extends BasicActivity implements MediaPickerAdapter.MediaPickerListener, View.OnClickListener, EventBus.EventListener, ActionCallback {
    private View bottomView, maskView;
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private HSingTextXView confirmButton;
    private RecyclerView recyclerView;
    private MediaPickerAdapter mediaAdapter;
    /**
     * pagedFiles always holds the first (currentPage + 1) * 50 entries of allFiles, or all of
     * them, in the same order, so a grid position is also a valid allFiles index; selectedFiles is
     * re-read from the adapter before it is used.
     */
    private List<FileEntity> pagedFiles, allFiles, selectedFiles;
    private Uri fileUri;
    private GridLayoutManager gridLayoutManager;
    /**
     * currentPage counts from 0 and pageCount is fixed once in setupAdapter; initialCount and
     * scanIndex are working state for merging the video query into the image list.
     */
    private int pageCount,currentPage=0,initialCount,scanIndex;
    private MediaPreviewDialogFragment previewDialog;

    /**
     * 创建view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        // The listener is registered before loadMedia starts so the completion event posted by the
        // worker cannot be missed; onDestroy removes it.
        EventBus.getInstance().addListener(this, 2257);
        StatusBarUtils.setStatusBarStyle(getWindow(), true, -1);
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.pick_media), clickListener);
        maskView = findViewById(R.id.v_alpha);
        bottomView = findViewById(R.id.v_bottom);
        recyclerView = findViewById(R.id.rv_media);

        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setText(HSingApplication.getResString(R.string.confirm));
        confirmButton.setOnClickListener(this);
        // The button starts in the same disabled, masked state that updateConfirmButton uses for a
        // count of zero.
        confirmButton.setEnabled(false);
        maskView.setVisibility(View.VISIBLE);

        loadMedia();
    }

    /**
     * 确认按钮文案变化
     * @param selectCount 选中文件数
     */
    private void updateConfirmButton(int selectCount) {
        // Zero selected disables the button and shows the mask over it; any other count enables it
        // and puts the count into the label, e.g. 3 files fill the media_selected_confirm format
        // with 3.
        if (selectCount == 0) {
            confirmButton.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            confirmButton.setText(HSingApplication.getResString(R.string.confirm));
        } else {
            confirmButton.setEnabled(true);
            maskView.setVisibility(View.GONE);
            confirmButton.setText(TextUtil.format(ResourceHelper.getInstance().getString(R.string.media_selected_confirm), selectCount));
        }
    }

    /**
     * 加载文件列表
     */
    private void loadMedia() {
        // This Files table URI serves both as the video query target and as the base for every
        // item's content URI, images included.
        fileUri = MediaStore.Files.getContentUri("external");
        LoadingDialog2.showLoading(this);
        ThreadPoolManager.getInstance().executeNormal(new Runnable() {
            @Override
            public void run() {
                // Order matters: loadImages replaces allFiles with a new list, and loadVideos then
                // merges into that list, so reversing them would discard the videos.
                loadImages();
                loadVideos();
                // Posting the event is the only signal that loading finished; onEvent reacts by
                // building the grid and hiding the loading dialog.
                EventBus.getInstance().post(new EventBus.EventMessage(2257));
            }
        });
    }

    /**
     * 加载当前页图片
     * @return 当前页图片列表
     */
    private List<FileEntity> getPageItems() {
        //计算索引开始结束下标
        int start = (currentPage * 50);
        // With currentPage 2 and 120 files, start is 100 and end 150, clamped to 120, giving the
        // last 20 entries.
        int end = (currentPage + 1) * 50;
        if (end > allFiles.size()) {
            end = allFiles.size();
        }
        LogUtil.logDebug(MediaPickerActivity.class.getSimpleName(), "加载:" + start + "   to " + end);
        List<FileEntity> list = new ArrayList<>();
        for (int i = start; i < end; i++) {
            list.add(allFiles.get(i));
        }
        return list;
    }

    /**
     * 列表数据加载
     */
    private void setupAdapter() {
        // With no media the grid gets no adapter and no scroll listener, and onAction can never be
        // reached.
        if (allFiles.size() == 0) return;
        // Rounds the page count up, e.g. 120 files give 120 / 50 = 2 with remainder 20, so
        // pageCount becomes 3.
        pageCount = allFiles.size() / 50;
        if (allFiles.size() % 50 > 0) {
            pageCount++;
        }
        pagedFiles = new ArrayList<>();
        pagedFiles.addAll(getPageItems());
        mediaAdapter = new MediaPickerAdapter(pagedFiles, this);
        gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setListener(this);
        mediaAdapter.setLoadMoreListener(this);
        // Load-more stays enabled only while later pages remain; onAction re-checks this after
        // each page.
        mediaAdapter.setLoadMoreEnabled(hasMorePages());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bottom view grows to 51 dp when findLastVisibleItemPosition() equals the full file count. It drops
                // back to 39 dp only from exactly 51 dp, so other heights are left alone.
                if (gridLayoutManager.findLastVisibleItemPosition() == allFiles.size()) {
                    setBottomHeight(51);
                } else if(getBottomHeight() == ScreenUtil.dpToPx(51)){
                    setBottomHeight(39);
                }
            }
        });
    }

    public void loadImages() {
        allFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns all columns, and the DATE_ADDED DESC order is what lets
            // the video rows be merged into this list in one forward pass.
            cursor = contentResolver.query(mediaUri, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            scanIndex = 0;
            readCursor(cursor, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadVideos() {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            // Only rows whose MIME type is exactly video/mp4 are read, also newest first.
            cursor = contentResolver.query(fileUri, null, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[] {"video/mp4"}, MediaStore.Video.Media.DATE_ADDED + " DESC");
            scanIndex = 0;
            readCursor(cursor, 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 读取cursor游标
     * @param cursor 游标
     * @param type 文件类型
     */
    private void readCursor(Cursor cursor, int type) {
        // Column indexes are resolved once per cursor; getColumnIndex returns -1 for a column the
        // query did not return.
        int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int fileSizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        int timeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
        int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        scanIndex = 0;
        // initialCount is the list size before this cursor; for the image cursor it is 0, so those
        // rows are appended in query order.
        initialCount = allFiles.size();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(idIndex);
            // Each entity's path becomes this content URI (Files table URI plus the row id), which
            // the preview fragments later load; the raw DATA column goes into the name instead.
            Uri fileUri = ContentUris.withAppendedId(MediaPickerActivity.this.fileUri, id);
            String path = cursor.getString(dataColumn);//路径
            long timestamp = cursor.getLong(timeColumn);//添加的时间戳
            long fileSize = cursor.getLong(fileSizeColumn);//文件大小
            FileEntity photoEntity = new FileEntity();
            photoEntity.setName(path);
            photoEntity.setPath(fileUri.toString());
            photoEntity.setSize(fileSize);
            photoEntity.setType(type);
            photoEntity.setTime(timestamp);
            photoEntity.setId(id);
            if (type == 1) {
                //设置视频时长
                long duration = cursor.getLong(durationColumn);
                // Durations are read in milliseconds and stored as whole seconds, e.g. 65400
                // becomes 65; rows reporting a duration of 0 are dropped.
                if (duration == 0) continue;
                photoEntity.setDuration((int) (duration / 1000));
            }
            // Videos are merged by time only when images were found; with an empty image list they
            // are appended, already newest first.
            if(initialCount!=0){
                insertSorted(photoEntity);
            }else {
                allFiles.add(photoEntity);
            }
        }
    }

    /**
     * 插入文件对象到文件列表
     * @param photoEntity 文件对象
     */
    private void insertSorted(FileEntity photoEntity) {
        // Walks forward from scanIndex, which only grows during one cursor, and inserts before the
        // first entry with an older time, relying on both lists being sorted newest first. With
        // times [90, 70, 50], a video at 80 goes in at index 1 and scanIndex becomes 2; a
        // following video at 60 passes 70 and goes in before 50. Once scanIndex passes the end,
        // the rest are appended.
        int total = allFiles.size();
        if(scanIndex<total){
            while (true){
                if(scanIndex>=total){
                    allFiles.add(photoEntity);
                    return;
                }
                FileEntity gf=allFiles.get(scanIndex);
                if (photoEntity.getTime() > gf.getTime()) {
                    allFiles.add(scanIndex, photoEntity);
                    scanIndex++;
                    return;
                }
                scanIndex++;
            }
        }else {
            allFiles.add(photoEntity);
        }
    }

    /**
     * 设置底部布局高度
     * @param height 底部布局高度
     */
    private void setBottomHeight(int height) {
        // The layout params are fetched once and cached, shared with getBottomHeight, and
        // reassigned so the new height is laid out.
        if (bottomLayoutParams == null) {
            bottomLayoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        }
        bottomLayoutParams.height = ScreenUtil.dpToPx(height);
        bottomView.setLayoutParams(bottomLayoutParams);
    }

    /**
     * 获取底部布局高度
     * @return 底部布局高度
     */
    private int getBottomHeight() {
        if (bottomLayoutParams == null) {
            bottomLayoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        }
        return bottomLayoutParams.height;
    }

    /**
     * 文件预览对话框显示
     * @param currentPosition 当前所在下标
     */
    private void showPreview(int currentPosition) {
        // The current selection is taken from the adapter so the dialog starts with the same files
        // marked.
        selectedFiles = mediaAdapter.getSelectedEntities();
        // The dialog gets the full allFiles list, not just the loaded pages, so the user can swipe
        // past the last page shown in the grid.
        previewDialog = new MediaPreviewDialogFragment(allFiles, selectedFiles, currentPosition);
        previewDialog.setOnSelectionListener(new MediaPreviewDialogFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(List<FileEntity> selectedFiles) {
                MediaPickerActivity.this.selectedFiles = selectedFiles;
                // The list returned by the dialog is pushed back into the adapter, and the button
                // is updated from its size, treating null as zero.
                mediaAdapter.setSelectedEntities(MediaPickerActivity.this.selectedFiles);
                updateConfirmButton(MediaPickerActivity.this.selectedFiles == null ? 0 : MediaPickerActivity.this.selectedFiles.size());
            }
        });
        previewDialog.show(getSupportFragmentManager(), "MediaPreview");
    }

    @Override
    public void onPreview(int position) {
        showPreview(position);
    }

    @Override
    public void onSelectionCountChanged(int selectCount) {
        updateConfirmButton(selectCount);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Only the loading-complete event is handled; setupAdapter runs once per load.
        if (event.eventId == 2257){
            setupAdapter();
            LoadingDialog2.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onAction() {
        //添加到数据源
        currentPage++;
        // Moves to the next page of 50, appends it to the list the adapter already holds, and
        // refreshes the whole grid.
        List<FileEntity> list = getPageItems();
        pagedFiles.addAll(list);
        mediaAdapter.notifyDataSetChanged();
        //继续有无更多判断
        mediaAdapter.setLoadMoreEnabled(hasMorePages());
    }

    private boolean hasMorePages() {
        // With pageCount 3, this is true on pages 0 and 1 and false from page 2, the last one.
        return currentPage < pageCount - 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 8 that carry data are handled; the "fileEntity" and
        // "position" extras drive a selection toggle, with position defaulting to -1.
        if(requestCode==8){
            if(data!=null){
                FileEntity videoEntity=(FileEntity) data.getSerializableExtra("fileEntity");
                int position=data.getIntExtra("position",-1);
                selectFileEntity(videoEntity,position);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择数据源
     * @param fileEntity 文件信息对象
     * @param index 所在下标位置
     */
    private void selectFileEntity(FileEntity fileEntity,int index){
        // A missing position (-1) leaves the selection and button unchanged.
        if(index==-1)return;
        // Besides searching, indexOfSelected reloads selectedFiles from the adapter, which the
        // size checks below rely on.
        int indexofSelect = indexOfSelected(fileEntity);
        if (indexofSelect > -1) {
            selectedFiles.remove(indexofSelect);
            mediaAdapter.notifyItemChanged(index);
        } else {
            // Adding is refused with a toast once the adapter's maximum count is reached; removal
            // is never capped.
            if(selectedFiles.size()>=mediaAdapter.getMaxSelectCount()){
                //超过最大张数
                CustomToast.showText(this, TextUtil.format(ResourceHelper.getInstance().getString(R.string.media_pick_tip),mediaAdapter.getMaxSelectCount()));
                return;
            }
            // A file over the size or duration limits is not added, and the toast comes from
            // checkPickLimit.
            if (checkPickLimit(fileEntity)) {
                selectedFiles.add(fileEntity);
                mediaAdapter.notifyItemChanged(index);
            }
        }
        // Applies the same zero versus non-zero button states as updateConfirmButton, using the
        // new selection size.
        if(selectedFiles==null||selectedFiles.size()==0){
            confirmButton.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            confirmButton.setText(HSingApplication.getResString(R.string.confirm));
        }else {
            confirmButton.setEnabled(true);
            maskView.setVisibility(View.GONE);
            confirmButton.setText(TextUtil.format(ResourceHelper.getInstance().getString(R.string.media_selected_confirm), selectedFiles.size()));
        }
    }

    /**
     * 校验大小限制
     * @param fileEntity 文件信息对象
     */
    private boolean checkPickLimit(FileEntity fileEntity) {
        // Type 0 is an image and is checked against size only; any other type is treated as a
        // video and checked against both duration in seconds and size, using the limits held by
        // IMFunsInputView.
        if(fileEntity.getType()==0){
            if(fileEntity.getSize()>IMFunsInputView.maxImageSize){
                CustomToast.showTextRes(this, R.string.media_image_pick_limit_tip);
                return false;
            }
        }else {
            if(fileEntity.getDuration()>IMFunsInputView.maxVideoDuration||fileEntity.getSize()>IMFunsInputView.maxVideoSize){
                CustomToast.showTextRes(this, R.string.media_video_pick_limit_tip);
                return false;
            }
        }
        return true;
    }

    /**
     * 查询当前文件信息对象下标位置
     * @param fileEntity 文件信息对象
     */
    private int indexOfSelected(FileEntity fileEntity) {
        // Files are matched by media store id, not by object identity, so an entity arriving from
        // another screen still matches its selected copy.
        selectedFiles=mediaAdapter.getSelectedEntities();
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getId() == fileEntity.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_confirm) {
            Intent refreshIntent = new Intent(this, PrivateChatActivity.class);
            // The selection is returned as a Serializable extra named "files" with RESULT_OK; the
            // intent's target class only fills its component.
            refreshIntent.putExtra("files", (Serializable) mediaAdapter.getSelectedEntities());
            setResult(RESULT_OK, refreshIntent);
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
