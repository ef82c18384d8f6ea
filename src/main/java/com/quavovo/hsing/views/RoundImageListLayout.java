/*
 * Builds a row of round avatar images, one per user in the given list. When a clickable avatar is
 * tapped, the avatar and its user are removed. A tap reads the user at the avatar's current index,
 * removes the avatar, then removes the first user with the same mUid from the list. The passed-in
 * list is changed in place, so the adapter notified afterwards sees the removal. With custom set,
 * margins depend on position and are mirrored for right-to-left languages.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形图片展示LinearLayoutView 可点击、移除操作
 */
public class RoundImageListLayout extends LinearLayout {
    private ArrayList<UserItem> items;// 用户信息列表
    /**
     * The same list object as items, not a copy, so a removal shows in both.
     */
    private ArrayList<UserItem> originalItems;
    private List<RoundImageView1> imageViews; // 用户头像列表
    private UserItem selectedItem;

    /**
     * 图片列表加载
     *
     * @param context    上下文
     * @param datalist   用户信息列表
     * @param adapter    移除后需刷新的列表适配器
     * @param custom     自定义边距
     * @param clickable  用户信息可点击
     * @param alignment  对齐方式
     * @param left       左边距
     * @param right      右边距
     * @param top        上边距
     * @param bottom     下边距
     */
    public RoundImageListLayout(Context context, ArrayList<UserItem> datalist, LoadMoreAdapter adapter, boolean custom,
                                boolean clickable, Alignment alignment, int left, int right, int top, int bottom) {
        super(context);
        items = datalist;
        originalItems = datalist;
        int size = items.size();
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Horizontal placement comes from the alignment; vertical placement is always centred.
        setGravity(alignment.getGravity() | Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        if (imageViews == null) {
            imageViews = new ArrayList<>();
        }

        for (int i = 0; i < size; i++) {
            final RoundImageView1 imageView = (RoundImageView1) View.inflate(getContext(), R.layout.item_roundimagelistlayout, null);

            imageView.setClickable(clickable);

            UserItem userItem = items.get(i);

            if (imageView.isClickable()) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Skips an avatar that was already removed, e.g. on a second tap.
                        if (imageViews.contains(imageView)) {
                            int index = imageViews.indexOf(imageView);
                            // Reads the user at the avatar's current position in imageViews.
                            selectedItem = originalItems.get(index);
                            imageViews.remove(imageView);
                            removeView(imageView);

                            // Removes only the first user with a matching mUid; breaking right
                            // after the remove keeps the for-each loop from throwing
                            // ConcurrentModificationException.
                            for (UserItem item : items) {
                                if (selectedItem.mUid == item.mUid) {
                                    items.remove(item);
                                    break;
                                }
                            }

                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            String headImg = userItem.mUserInfo.headImg;
            ImageLoader.getInstance().showUrlWith(imageView, headImg, ImageDefaults.loginOptions);
            // E.g. with three users, the first gets no left margin, the last no right margin, and
            // the middle one both; a single user takes the first branch.
            if (custom) {
                if (i == 0) {
                    setItemMargins(imageView, 0, right, top, bottom);
                }
                else if (i == size - 1) {
                    setItemMargins(imageView, left, 0, top, bottom);
                }
                else {
                    setItemMargins(imageView, left, right, top, bottom);
                }
            }

            addView(imageView);
            imageViews.add(imageView);
        }
    }

    /**
     * 根据布局方向，调整margin
     *
     * @param imageView 当前view
     * @param left      左边距
     * @param right     右边距
     * @param top       上边距
     * @param bottom    下边距
     */
    public void setItemMargins(RoundImageView1 imageView, int left, int right, int top, int bottom) {
        // With custom margins, every avatar is a fixed 34.67 dp square.
        LayoutParams layoutParams = new LayoutParams(ScreenUtil.dpToPx(34.67f), ScreenUtil.dpToPx(34.67f));
        // Swaps left and right margins for right-to-left languages, so the spacing mirrors the
        // layout.
        if (UrlConfig.isRtlLanguage()) {
            layoutParams.setMargins(right, top, left, bottom);
        }
        else {
            layoutParams.setMargins(left, top, right, bottom);
        }
        imageView.setLayoutParams(layoutParams);
    }

    public enum Alignment {
        /**
         * END and START follow the layout direction rather than fixed screen sides.
         */
        RIGHT(Gravity.END), LEFT(Gravity.START);

        private int gravity;

        Alignment(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
