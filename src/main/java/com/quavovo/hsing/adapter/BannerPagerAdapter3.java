/*
 * Supplies the pages of a banner ViewPager. Each banner becomes either an image or an embedded web
 * page, wrapped in a FrameLayout container that also receives clicks. Containers removed by
 * destroyItem go to recycledViews and are reused by instantiateItem. The inflated content for each
 * banner index is kept in cachedViews and moved into whichever container comes next. Each
 * container is tagged with its Banner so onClick can choose an app link, a web activity or a web
 * dialog. releaseViews destroys the cached web views and empties both caches.
 */
package com.quavovo.hsing.adapter;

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

import androidx.viewpager.widget.PagerAdapter;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.HSingWebView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.popwindow.WebDialog;

import java.util.ArrayList;
import java.util.LinkedList;

public class BannerPagerAdapter3 extends PagerAdapter implements View.OnClickListener {

    private ArrayList<Banner> banners;
    /**
     * Image request for banner pictures: one drawable for placeholder, error and fallback,
     * requested at 80x60dp.
     */
    private ImageRequest displayOptions;
    /**
     * Containers detached by destroyItem, waiting to be reused.
     */
    private LinkedList<ViewGroup> recycledViews = new LinkedList<ViewGroup>();
    /**
     * Inflated page content keyed by banner index, kept until releaseViews.
     */
    private SparseArray<View> cachedViews = new SparseArray<View>();

    public BannerPagerAdapter3(ArrayList<Banner> banners) {
        this.banners = banners;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.bg_banner2);
        builder.placeholder(R.drawable.bg_banner2);
        builder.errorRes(R.drawable.bg_banner2);
        builder.size(ScreenUtil.dpToPx(80), ScreenUtil.dpToPx(60));
        displayOptions = builder.build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup v = (ViewGroup) object;
        v.clearAnimation();
        container.removeView(v);
        // The container is kept for reuse; its content view also stays in cachedViews.
        recycledViews.add(v);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (UrlConfig.isRtlLanguage()) {
            // RTL reverses the order, so page 0 shows the last banner and the cache key is the
            // reversed index.
            position = getCount() - 1 - position;
        }
        ViewGroup child = null;
        if (recycledViews.size() == 0) {
            child = new FrameLayout(HSingApplication.getAppContext());
        } else {
            child = recycledViews.removeFirst();
        }
        // Empties a reused container so it holds only the content for this position.
        child.removeAllViews();

        View itemView = cachedViews.get(position);

        if (cachedViews.get(position) == null) {
            itemView = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.item_kroom_banner_pager, child, false);
            cachedViews.put(position, itemView);
        } else {
            // A view can have only one parent, so cached content still inside an old container is
            // detached first; otherwise addView would throw.
            ViewParent parent = itemView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(itemView);
            }
        }
        child.addView(itemView);
        Banner banner = banners.get(position);
        // mSrc 0 marks an image banner; any other value is a web banner whose web view is shown.
        if (banner.mSrc == 0) {
            RoundImageView1 imageview = (RoundImageView1) child.findViewById(R.id.riv_ads_beanner);
            imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageview.setType(1);
            imageview.setBorderRadius(4);
            ImageLoader.getInstance().showUrlWith(imageview, banner.mRoomImage, displayOptions);
            child.findViewById(R.id.web_frame).setVisibility(View.GONE);
        } else {
            HSingWebView webView = (HSingWebView) child.findViewById(R.id.web_frame);
            webView.setVisibility(View.VISIBLE);
            // reload only when the page (ignoring the query) changed
            String baseUrl = banner.mLoadUrl.split("\\?")[0];
            // A web view with no URL yet compares as an empty string, so it always loads;
            // "x/p?a=1" against a loaded "x/p?a=2" does not reload.
            String webViewUrl = webView.getUrl() != null ? webView.getUrl().split("\\?")[0] : "";
            boolean shouldLoadWeb = !baseUrl.equals(webViewUrl);
            if (shouldLoadWeb) {
                Bundle args = new Bundle();
                args.putString("base_webview_url", banner.mLoadUrl);
                args.putBoolean("extra_banner", true);
                args.putBoolean("extra_handle_back", false);
                // The page handles touches only when the banner has a jump link.
                args.putBoolean("extra_handle_touch", !TextUtils.isEmpty(banner.mJumpUrl));
                args.putInt("extra_banner_id", banner.mId);
                webView.setupWithArguments(KRoomDialogManager.getInstance().getActivityOrNull(), args);
            }
        }
        // The tag carries the banner to onClick; the adapter itself is the click listener for
        // every page.
        child.setTag(banner);
        child.setOnClickListener(this);
        container.addView(child);
        return child;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the container view itself.
        return view == object;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        ReportUtil.setViewClickContent(v, "K房页面-点击banner");
        KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        // The numeric event is reported only inside a current room that is not a radio room.
        if (room != null && !room.isRadio())
            ReportUtil.reportEvent(100132);
        Banner banner = (Banner) v.getTag();
        if (banner.mSrc == 0) {
            // goToAppUrl is tried first; only if it returns false does the banner's link open in
            // ActivityWebActivity.
            boolean clickApp = banner.goToAppUrl();
            if (!clickApp) {
                Intent intent = new Intent(HSingApplication.getAppContext(), ActivityWebActivity.class);
                intent.putExtra("extra_object", banner);
                intent.putExtra("actionbar_title", banner.mName);
                intent.putExtra("base_webview_url", banner.mLink);
                ActivityLauncher.startActivity(HSingApplication.getAppContext(), intent);
            }

        } else {

            String jumpUrl = banner.mJumpUrl;
            // A web banner without a jump link does nothing except record the click for tracking.
            if (TextUtils.isEmpty(jumpUrl)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Open style 1 shows the link in a WebDialog built with the banner's ratio; any other
            // style opens a full web activity.
            if (banner.mOpenStyle == 1) {
                WebDialog dialog = WebDialog.Factory.create(jumpUrl, banner.mRatio);
                dialog.show(KRoomDialogManager.getInstance().getFragmentManager(), "WebDialog");
            } else {
                Intent intent = new Intent(HSingApplication.getAppContext(), ActivityWebActivity.class);
                intent.putExtra("extra_object", banner);
                intent.putExtra("base_webview_url", banner.mJumpUrl);
                ActivityLauncher.startActivity(HSingApplication.getAppContext(), intent);
            }
            // The activity click is reported only for web banners that have a jump link.
            ReportUtil.reportActivityClick(banner.mId);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Destroys the web view of each cached content view before clearing both caches, so later
     * pages are inflated anew.
     */
    public void releaseViews() {
        if (recycledViews != null)
            recycledViews.clear();
        if (cachedViews != null) {
            for (int i = 0; i < cachedViews.size(); i++) {
                View view = cachedViews.valueAt(i);
                if (view != null) {
                    // Every cached content view comes from the same layout, so each one holds a
                    // web_frame.
                    HSingWebView webView = (HSingWebView) view.findViewById(R.id.web_frame);
                    webView.destroyWebView();
                }
            }
            cachedViews.clear();
        }
    }
}
