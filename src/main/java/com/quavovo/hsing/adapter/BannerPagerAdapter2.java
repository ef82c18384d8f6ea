/*
 * Shows a pager of live-room banners, each either a loaded image or an embedded web page, and
 * routes taps to in-app links, a web activity or the live room's result view model.
 * instantiateItem puts a per-position cached content view into a FrameLayout wrapper. Wrappers are
 * reused from a pool that destroyItem fills, and because the content view is cached, a web page
 * stays loaded while the user pages away. The banner for each page is stored in the wrapper's tag,
 * and onClick reads it back from there. releaseWebViews empties both pools and destroys every
 * cached web view.
 */
package com.quavovo.hsing.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.HSingWebView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.LinkedList;

public class BannerPagerAdapter2 extends PagerAdapter implements View.OnClickListener {

    /**
     * Read only for its room type, which goes into the web banner arguments.
     */
    private final LiveViewModel roomViewModel;

    private final ArrayList<Banner> banners;
    private final Activity activity;
    /**
     * Empty FrameLayout wrappers handed back by destroyItem. instantiateItem takes one from the
     * front before it builds a new one.
     */
    private final LinkedList<ViewGroup> recycledViews;
    /**
     * Inflated banner content keyed by adapter position. Each position's view is built once and
     * then moved between wrappers, so its loaded web page is kept.
     */
    private final SparseArray<View> cachedViews;
    private final ImageRequest imageOptions;

    /**
     * Receives open-in-room requests for banners whose open style is 1.
     */
    private final LiveRoomResultViewModel liveViewModel;

    public BannerPagerAdapter2(Activity activity, ArrayList<Banner> banners){
        // Both view models come from the live room service's owner rather than from the activity,
        // so they are the same instances other code using that owner sees.
        roomViewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveViewModel.class);
        liveViewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveRoomResultViewModel.class);
        this.activity = activity;
        this.banners = banners;
        recycledViews = new LinkedList<>();
        cachedViews = new SparseArray<>();
        // One request config serves all image banners: the same banner drawable for placeholder,
        // error and fallback, sized 80x60 dp.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.bg_banner2);
        builder.placeholder(R.drawable.bg_banner2);
        builder.errorRes(R.drawable.bg_banner2);
        builder.size(ScreenUtil.dpToPx(80.0F), ScreenUtil.dpToPx(60.0F));
        imageOptions = builder.build();

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup view = (ViewGroup)object;
        view.clearAnimation();
        container.removeView(view);
        // The wrapper goes back to the pool still holding its child. instantiateItem clears it
        // before reuse.
        recycledViews.add(view);

    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup item;

        if(recycledViews.size() == 0){
            item = new FrameLayout(HSingApplication.getContext());
        }else {
            item = recycledViews.removeFirst();
        }
        // A recycled wrapper may still hold another position's content, which has to be dropped
        // before this position's child is attached.
        item.removeAllViews();

        View child = cachedViews.get(position);

        if(cachedViews.get(position) == null) {
            child = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_live_banner_pager, item, false);
            cachedViews.put(position, child);
        } else {
            // A cached child can still sit in the wrapper of a page the pager has not destroyed
            // yet. A view can have only one parent, so addView would throw IllegalStateException
            // if the old parent were kept.
            ViewParent existedParent = child.getParent();
            if(existedParent instanceof ViewGroup){
                ((ViewGroup) existedParent).removeView(child);
            }
        }

        item.addView(child);

        Banner banner = banners.get(position);
        // An mSrc of 0 marks an image banner: the image is loaded from mRoomImage and the web
        // frame is hidden. Any other value shows the web frame instead.
        if(banner.mSrc == 0) {
            RoundImageView1 imageView = (RoundImageView1) item.findViewById(R.id.riv_ads_beanner);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setType(1);
            imageView.setBorderRadius(4.0F);
            ImageLoader.getInstance().showUrlWith(imageView, banner.mRoomImage, imageOptions);
            HSingWebView webFrame = (HSingWebView) item.findViewById(R.id.web_frame);
            webFrame.setVisibility(View.GONE);
        }else {
            HSingWebView webFrame = (HSingWebView) item.findViewById(R.id.web_frame);
            webFrame.setVisibility(View.VISIBLE);
            // Only the part before '?' is compared. With a current page of page.html?t=1 and a new
            // mLoadUrl of page.html?t=2, both give page.html, so no reload happens. A frame with
            // no URL compares against the empty string.
            String old = webFrame.getUrl() != null ? webFrame.getUrl().split("\\?")[0] : "";
            // reload only when the page (ignoring the query) changed
            if (!banner.mLoadUrl.split("\\?")[0].equals(old)) {
                Bundle arguments = new Bundle();
                arguments.putString("base_webview_url", banner.mLoadUrl);
                arguments.putBoolean("extra_banner", true);
                arguments.putBoolean("extra_handle_back", false);
                // Touch handling inside the page is switched on only when the banner has a jump
                // URL.
                arguments.putBoolean("extra_handle_touch", !TextUtils.isEmpty(banner.mJumpUrl));
                arguments.putInt("extra_banner_id", banner.mId);
                arguments.putInt("extra_room_id", roomViewModel.getRoomType());
                webFrame.setupWithArguments(activity, arguments);
            }
        }


        // onClick depends on this tag. A reused wrapper is given the current banner each time it
        // is instantiated.
        item.setTag(banner);
        item.setOnClickListener(this);

        container.addView(item);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        Banner banner = (Banner) v.getTag();
        // For an image banner, goToAppUrl is tried first. When it returns false, mLink opens in
        // ActivityWebActivity with the banner name as title.
        if (banner.mSrc == 0) {
            if (!banner.goToAppUrl()) {
                Intent intent = new Intent(HSingApplication.getContext(), ActivityWebActivity.class);
                intent.putExtra("extra_object", banner);
                intent.putExtra("actionbar_title", banner.mName);
                intent.putExtra("base_webview_url", banner.mLink);
                ActivityLauncher.start(HSingApplication.getContext(), intent);
            }
        } else {
            // A web banner with no jump URL is only tracked on click: there is no navigation and
            // no click report.
            if (TextUtils.isEmpty(banner.mJumpUrl)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Open style 1 posts the jump URL and ratio to the room result view model. Any other
            // style opens the URL in ActivityWebActivity. In both cases the banner id is reported.
            if (banner.mOpenStyle == 1) {
                liveViewModel.postResult(LiveDialogHelper.webUrlType, banner.mJumpUrl, banner.mRatio);
            } else {
                Intent intent = new Intent(HSingApplication.getContext(), ActivityWebActivity.class);
                intent.putExtra("extra_object", banner);
                intent.putExtra("base_webview_url", banner.mJumpUrl);
                ActivityLauncher.start(HSingApplication.getContext(), intent);
            }
            ReportUtil.reportActivityClick(banner.mId);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Each cached child is expected to contain a web_frame view. Once the cache is cleared, any
     * page the pager instantiates afterwards is inflated fresh.
     */
    public void releaseWebViews() {
        if (recycledViews != null) {
            recycledViews.clear();
        }
        if (cachedViews != null) {
            for (int idx = 0; idx < cachedViews.size(); idx++) {
                View child = cachedViews.valueAt(idx);
                if (child != null) {
                    ((HSingWebView) child.findViewById(R.id.web_frame)).destroyWebView();
                }
            }
            cachedViews.clear();
        }
    }

}
