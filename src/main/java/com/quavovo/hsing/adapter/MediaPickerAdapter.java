/*
 * Runs a media grid on LoadMoreAdapter where the user picks images and videos, up to
 * maxSelectCount, and each selected cell shows its 1-based pick order. The selection is the
 * ordered list selectedEntities, matched by entity id. Each selected entity records its grid
 * position, so that removing one can refresh the cells whose order numbers shift. Tapping a cell's
 * select area toggles its selection after limit and size checks and reports the new count. Tapping
 * the cell itself asks the listener to preview that position.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.FileEntity;
import com.quavovo.hsing.ui.im.IMFunsInputView;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingTextXView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends LoadMoreAdapter<FileEntity> {

    private LayoutInflater inflater;
    private Context context;
    private List<FileEntity> entities;
    private List<FileEntity> selectedEntities;
    private MediaPickerListener listener;
    /**
     * Upper bound on the size of selectedEntities, checked before each add.
     */
    private int maxSelectCount = 9;

    public MediaPickerAdapter(List<FileEntity> entities, Context context) {
        this.entities = entities;
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedEntities = new ArrayList<>();
        setItems(entities);
    }

    /**
     * Matches by id rather than object identity, so an entity with the same id from another list
     * still counts as selected. Returns -1 when it is not selected.
     */
    private int indexOfSelected(FileEntity entity) {
        for (int i = 0; i < selectedEntities.size(); i++) {
            FileEntity currentEntity = selectedEntities.get(i);
            if (currentEntity.getId() == entity.getId()) {
                return i;
            }
        }
        return -1;
    }

    // type 0 is an image, anything else is treated as a video
    private boolean canSelect(FileEntity entity) {
        // Images pass unless they are larger than maxImageSize. Videos need a size above 0 and no
        // more than maxVideoSize, and a duration no more than maxVideoDuration. Each rejection
        // also shows a toast.
        if (entity.getType() == 0) {
            if (entity.getSize() > IMFunsInputView.maxImageSize) {
                CustomToast.showStringById(context, R.string.media_image_pick_limit_tip);
                return false;
            } else {
                return true;
            }
        } else {
            // A video size of 0 fails this check, so such a video cannot be picked.
            boolean isSizeBetter = (entity.getSize() <= IMFunsInputView.maxVideoSize && entity.getSize() > 0);
            boolean isDurationBetter = (entity.getDuration() <= IMFunsInputView.maxVideoDuration);
            if (!isSizeBetter || !isDurationBetter) {
                CustomToast.showStringById(context, R.string.media_video_pick_limit_tip);
                return false;
            } else {
                return true;
            }
        }
    }

    public void setListener(MediaPickerListener listener) {
        this.listener = listener;
    }

    public interface MediaPickerListener {
        void onSelectionCountChanged(int count);
        void onPreview(int position);
    }

    /**
     * Rebinds the tapped cell. When start is not -1 it also rebinds every selected entity from
     * index start onward, using each one's stored position. For example, removing the 2nd of 4
     * picks refreshes the old 3rd and 4th, whose numbers drop to 2 and 3.
     */
    public void refreshSelectionFrom(int start, int currPosition) {
        notifyItemChanged(currPosition);
        if (start == -1) return;
        for (int i = start; i < selectedEntities.size(); i++) {
            FileEntity entity = selectedEntities.get(i);
            notifyItemChanged(entity.getPosition());
        }
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        final FileEntity entity = entities.get(position);
        MediaPickerHolder pickerHolder = (MediaPickerHolder) holder;

        // The order number is the entity's index in selectedEntities plus one, so index 0 shows
        // "1". Unselected cells get empty text on a black_30 fill.
        int selectedOrder = indexOfSelected(entity);
        if (selectedOrder > -1) {
            pickerHolder.orderView.setText((selectedOrder + 1) + "");
            ShapeBuilder.setView(pickerHolder.orderView).
                    setSolidColor(context.getResources().getColor(R.color.orange), ScreenUtil.dpToPxFloat(7.5f));
        } else {
            pickerHolder.orderView.setText("");
            ShapeBuilder.setView(pickerHolder.orderView).
                    setSolidColor(context.getResources().getColor(R.color.black_30), ScreenUtil.dpToPxFloat(7.5f));
        }

        pickerHolder.bind(entity);
        // The listeners are recreated on each bind so they capture this position and entity.
        pickerHolder.selectArea.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int originalSelectedPosition = indexOfSelected(entity);
                if (originalSelectedPosition > -1) {
                    // Removing an entry shifts the later selections down by one, so the cells from
                    // that index onward are refreshed to show their new numbers.
                    selectedEntities.remove(originalSelectedPosition);
                    refreshSelectionFrom(originalSelectedPosition, position);
                } else {
                    // The limit check runs before canSelect, so a full selection shows the count
                    // hint rather than a size hint. This early return still records the click but
                    // skips the count callback.
                    if (selectedEntities.size() >= maxSelectCount) {
                        String hint = ResourceHelper.getInstance().getString(R.string.media_pick_tip);
                        CustomToast.showPlainText(context, StringFormatter.format2(hint, maxSelectCount));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (canSelect(entity)) {
                        // The position is stored so refreshSelectionFrom can find this cell later,
                        // after another pick is removed.
                        entity.setPosition(position);
                        selectedEntities.add(entity);
                        // originalSelectedPosition is -1 on this path, so only the tapped cell is
                        // refreshed.
                        refreshSelectionFrom(originalSelectedPosition, position);
                    }
                }
                // Runs after every toggle not cut short by the limit, including a rejection by
                // canSelect, and passes the current count.
                if (listener != null) {
                    listener.onSelectionCountChanged(selectedEntities.size());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pickerHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreview(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_media_picker, parent, false);
        return new MediaPickerHolder(itemView);
    }

    public class MediaPickerHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView thumbView;
        View selectArea;
        ImageView typeIcon;
        HSingTextXView durationView;
        HSingTextXView orderView;
        int itemWidth;

        public MediaPickerHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.mRelativeLayout);
            thumbView = (ImageView) itemView.findViewById(R.id.mImageView);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_video);
            durationView = (HSingTextXView)itemView.findViewById(R.id.tv_video_time);
            selectArea = itemView.findViewById(R.id.v_select_area);
            orderView = (HSingTextXView) itemView.findViewById(R.id.mHSingTextXView);

            adjustItemSize();
        }

        private void loadThumbnail(String videoPath) {
            if (videoPath.contains("content://")) {
                Glide.with(context).load(Uri.parse(videoPath)).into(thumbView);
            } else {
                Glide.with(thumbView.getContext()).asBitmap().load(new File(videoPath)).into(thumbView);
            }
        }

        /**
         * Each field is padded to at least two digits. For example, 3725 seconds gives hours 1,
         * minutes 2 and seconds 5, shown as "01:02:05". Hours above 99 print in full.
         */
        private String formatDuration(int durationInSeconds) {
            int hours = durationInSeconds / 3600;
            int minutes = (durationInSeconds % 3600) / 60;
            int seconds = durationInSeconds % 60;

            String hoursString = hours < 10 ? "0" + hours : "" +hours;
            String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
            String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
            return hoursString + ":" + minutesString + ":" + secondsString;
        }

        private void adjustItemSize() {
            // Four columns share the screen width minus three 3dp gaps, and the height adds 3dp to
            // the width. For example, with a 1080px screen and 3dp equal to 9px, the cell is
            // (1080-27)/4 = 263px wide and 272px high; integer division drops the remainder.
            itemWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(3.0F) * 3) / 4;
            // Plain ViewGroup.LayoutParams replace whatever params the container had from its XML
            // layout.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemWidth + ScreenUtil.dpToPx(3.0F));
            container.setLayoutParams(layoutParams);
        }

        public void bind(FileEntity entity) {
            // Type 0 is treated as an image. Any other type shows the video icon and the formatted
            // duration.
            if (entity.getType() == 0) {
                typeIcon.setVisibility(View.GONE);
                durationView.setText("");
            } else {
                typeIcon.setVisibility(View.VISIBLE);
                durationView.setText(formatDuration(entity.getDuration()));
            }
            loadThumbnail(entity.getPath());
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void setItems(List<FileEntity> items) {
        super.setItems(items);
    }

    /**
     * Returns the live list, so changes made through it show up on the next bind.
     */
    public List<FileEntity> getSelectedEntities() {
        return selectedEntities;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    @Override
    protected int getItemType(int position) {
        // Returns the same fixed type for every position.
        return 0;
    }

    /**
     * Stores the given list itself, so later toggles add to and remove from the caller's list.
     * notifyDataSetChanged rebinds every cell so the order numbers match the new list.
     */
    public void setSelectedEntities(List<FileEntity> selectedEntities) {
        this.selectedEntities = selectedEntities;
        notifyDataSetChanged();
    }
}
