/*
 * Shows photos in a grid with a selection overlay. In mode 1 with nothing selected, the first cell
 * shows a bundled add-picture image instead of its photo. Photos load through ImageLoader with one
 * shared placeholder configuration. Each cell's container stores its position under a keyed tag,
 * and the adapter itself, as click listener, forwards the container id and that position to the
 * IntPairCallback set through setListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.SquareFrameLayout;

import java.util.ArrayList;

/**
 * Extends the raw LoadMoreAdapter type, so items are not typed as Photo by the base class.
 */
public class PhotoGridAdapter extends LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private AbsListView.LayoutParams itemLayoutParams;
    private ImageRequest displayOptions;
    private int lastHeight = 0;
    private ArrayList<Photo> photos;
    private int mode = 0;
    private int selectedCount = 0;
    private IntPairCallback listener;

    public PhotoGridAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
        itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // config image loader
        ImageRequest.Builder builder = new ImageRequest.Builder();
        // The same placeholder drawable covers the fallback, loading and error states.
        builder.fallbackRes(R.drawable.ic_mall_placeholder_3);
        builder.placeholder(R.drawable.ic_mall_placeholder_3);
        builder.errorRes(R.drawable.ic_mall_placeholder_3);
        displayOptions = builder.build();
        // The same list is handed to the base class and read directly in bindPhoto.
        setItems(this.photos);
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_item_album, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
        if (lp.height != lastHeight) {
            holder.container.setLayoutParams(itemLayoutParams);
        }
        // 图片圆角化
        BackgroundBuilder.ShapeBuilder.with(holder.coverView).setSolidColor(HSingApplication.getAppColor(R.color.color_28FD0000), ScreenUtil.dpToPx(8F));

        bindPhoto(holder, position);
    }

    private void bindPhoto(PhotoViewHolder holder, int position) {
        Photo photo = photos.get(position);
        // Only the image changes for the add-picture cell; the photo at position 0 is still read,
        // and its isSelect flag still drives the overlay below.
        if (mode == 1 && selectedCount == 0 && position == 0) {
            RequestBuilder b = com.bumptech.glide.Glide.with(context).asBitmap().load(R.drawable.ic_album_add_pic);
            // Because the RequestBuilder is raw, each chained option call returns the erased
            // option type, so each result is cast back to RequestBuilder before the next call.
            RequestBuilder requestBuilder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) b.placeholder(R.drawable.ic_mall_placeholder_3))
                    .error(R.drawable.ic_mall_placeholder_3))
                    .fallback(R.drawable.ic_mall_placeholder_3);
            requestBuilder.into(holder.photoView);
        } else {
            // photo
            ImageLoader.getInstance().showUrlWith(holder.photoView, photo.path, displayOptions);
        }

        // INVISIBLE rather than GONE keeps the overlay views' space in the cell layout.
        if (photo.isSelect) {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setVisibility(View.INVISIBLE);
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(this);
        // The position is stored under the grid_item_album_layout key, and onClick reads it back
        // with the same key.
        holder.container.setTag(R.id.grid_item_album_layout, position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only clicks on the cell container are forwarded. setListener must have been called
        // before any click, because the listener is not null-checked.
        switch (v.getId()) {
            case R.id.grid_item_album_layout: {
                listener.onValuesChanged(v.getId(), (Integer) v.getTag(R.id.grid_item_album_layout));
                break;
            }
        }
        // Analytics click tracking runs for every click, whether or not it matched the container
        // case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * selectedCount and mode are read only in bindPhoto, so a change shows only after the affected
     * rows are rebound.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(IntPairCallback listener) {
        this.listener = listener;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        SquareFrameLayout container;
        ImageView photoView;
        ImageView checkView;
        View coverView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The cell container must be a SquareFrameLayout in grid_item_album, or this cast
            // fails.
            container = (SquareFrameLayout) itemView.findViewById(R.id.grid_item_album_layout);
            photoView = (ImageView) itemView.findViewById(R.id.grid_item_album_photo_iv);
            coverView = itemView.findViewById(R.id.grid_item_album_cover_iv);
            checkView = (ImageView) itemView.findViewById(R.id.grid_item_album_check_iv);
        }
    }

}
