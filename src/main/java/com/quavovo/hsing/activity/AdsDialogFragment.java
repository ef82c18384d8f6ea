/*
 * Shows a full-screen start-up ad taken from an AdsPage argument and reports its views and clicks.
 * onActivityCreated first loads the ad image. Only when a bitmap arrives are the views bound, the
 * skip countdown started, a shown event reported and the window made immersive; a missing ad or
 * failed load dismisses the dialog at once. A tap on the image reports a click and opens the ad
 * link, while the skip button or the countdown's cancel callback dismisses the dialog. Destroying
 * the view notifies the listener set by setOnDismissListener, and the remaining overrides forward
 * lifecycle and click events to the analytics auto-tracker.
 */
package com.quavovo.hsing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.AdsPage;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.SkipButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog showing the start-up ad.
 */
public class AdsDialogFragment extends DialogFragment implements View.OnClickListener,ScreenAutoTracker {

    /**
     * Read from the "extra_ad" argument in onActivityCreated; the binding, reporting, click and
     * tracking methods dereference it without a null check.
     */
    private AdsPage adsPage;
    private SkipButton skipButton;
    /**
     * Invoked from onDestroyView rather than from a dialog dismiss callback, and it receives null
     * as the dialog.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Returns early if the fragment is detached or has no view, since the image-load callback that
     * calls this can arrive late.
     */
    private void bindAdViews() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        final ImageView adsImage = (ImageView) getView().findViewById(R.id.ads_image);
        adsImage.setOnClickListener(this);

        final ImageView icon = (ImageView) getView().findViewById(butterknife.R.id.icon);
        skipButton = (SkipButton) getView().findViewById(R.id.jump_text);

        if (StatusBarUtils.supportsTranslucentStatus()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) skipButton.getLayoutParams();
            // The margin becomes twice its layout value plus the status bar height; for example, a
            // 10 px margin and a 24 px bar give 44 px.
            layoutParams.topMargin += (layoutParams.topMargin + StatusBarUtils.getStatusBarHeight(getActivity()));
            skipButton.setLayoutParams(layoutParams);
        }
        skipButton.setOnClickListener(this);
        // When the countdown reports cancel, the dialog closes; exceptions from dismissing are
        // caught and printed.
        skipButton.setOnCancleListener(() -> {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The countdown length comes from the ad's showtime field.
        skipButton.start(adsPage.showtime);

        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(adsPage.getImage());
        ImageRequest imageRequest = builder.build();

        // The image was already fetched once in onActivityCreated; this second request fills the
        // view through a callback that holds the views only weakly.
        ImageLoader.getInstance().loadInto(imageRequest, new AdBitmapCallback(adsImage, icon));
    }

    /**
     * Holds the ad image and icon through weak references so a pending load does not keep the
     * views alive, and it drops the result if either view is gone.
     */
    private static class AdBitmapCallback implements ImageStrategy.UrlCallback {

        @Override
        public void onStart(String url) {
        }

        @Override
        public void onSuccess(Bitmap bitmap, String url) {
            final ImageView adsImage = imageRef.get();
            final ImageView icon = iconRef.get();
            if (adsImage == null || icon == null) {
                return;
            }
            //determine image height
            int bmpW = bitmap.getWidth();
            int bmpH = bitmap.getHeight();

            int deviceW = ScreenUtil.getScreenWidth();
            int deviceH = ScreenUtil.getScreenHeight();
            // Fits the bitmap to the screen width and keeps its aspect ratio: a 1080x1620 bitmap
            // on a 720x1280 screen gives a scale of 1.5 and a height of 1080 px.
            float scale = (bmpW * 1.0f) / deviceW;
            int computeImageHeight = (int) (bmpH / scale);

            ViewGroup.LayoutParams adsImageLP = adsImage.getLayoutParams();
            // If more than 68 dp remains below the scaled image, the icon is shown in that space;
            // otherwise the image fills the height and the icon is hidden. With 200 px left and 68
            // dp being 136 px at density 2, the first branch is taken.
            if (deviceH - computeImageHeight > ScreenUtil.dpToPx(68.0F)) {
                adsImageLP.height = computeImageHeight;
                adsImage.setImageBitmap(bitmap);
                icon.setVisibility(View.VISIBLE);
            } else {
                adsImageLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
                adsImage.setImageBitmap(bitmap);
                icon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadError(String url) {
        }

        private final WeakReference<ImageView> imageRef;
        private final WeakReference<ImageView> iconRef;

        private AdBitmapCallback(ImageView imageView, ImageView icon) {
            imageRef = new WeakReference<>(imageView);
            iconRef = new WeakReference<>(icon);
        }
    }


    /**
     * Screen properties for the analytics auto-tracker: the ad id and name.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("startad_id",adsPage.id);
        jsonObject.put("startad_name",adsPage.name);
        return jsonObject;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            adsPage = (AdsPage) args.getSerializable("extra_ad");
        }

        // With no ad there is nothing to show, so the dialog closes without binding views or
        // reporting anything.
        if (adsPage == null) {
            dismissAllowingStateLoss();
            return;
        }

        //show the ad only once its image is available
        ImageLoader.getInstance().loadBitmap(adsPage.getImage(), Integer.MIN_VALUE, Integer.MIN_VALUE, bitmap -> {
            if (bitmap != null) {
                bindAdViews();
                reportAdEvent(0);
                if (getDialog() != null) {
                    StatusBarUtils.setImmersive(getDialog().getWindow(), true);
                }
            } else {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Type 0 is sent when the ad is shown and type 1 when its image is tapped; the request runs on
     * the thread pool's long-task executor.
     */
    private void reportAdEvent(int type) {
        ThreadPoolManager.getInstance().executeLong(new AdReportTask(adsPage.id, type));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ads_image:
                reportAdEvent(1);
                // Links that Banner can route inside the app are handled there; any other link
                // opens in the web view activity.
                if (!Banner.goToAppUrl(adsPage.getLink(), false)) {
                    Intent intentWeb = new Intent(getActivity(), BaseWebViewActivity.class);
                    intentWeb.putExtra("base_webview_url", adsPage.getLink());
                    startActivity(intentWeb);
                }
                // Separate from the server report: this logs an analytics click event with the ad
                // id, the name and a label that differs between the image branch and the skip
                // branch.
                HashMap<String, String> stringHashMap = new HashMap<>();
                stringHashMap.put("startad_id", adsPage.id + "");
                stringHashMap.put("startad_name", adsPage.name);
                stringHashMap.put("click_content", "启动页广告-点击广告");
                ReportUtil.trackAppClick(stringHashMap);
                break;
            case R.id.jump_text:
                // Skipping stops the countdown first and then closes the dialog.
                skipButton.stop();
                dismissAllowingStateLoss();
                stringHashMap = new HashMap<>();
                stringHashMap.put("startad_id", adsPage.id + "");
                stringHashMap.put("startad_name", adsPage.name);
                stringHashMap.put("click_content", "启动页广告-点击跳过");
                ReportUtil.trackAppClick(stringHashMap);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Uses a full-screen black theme without a title bar. The dialog is not cancelable, so the
        // back key does not close it; it closes through skip, the countdown's cancel callback, a
        // missing ad or a failed load.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ads, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Fires whenever the view is torn down, including after any dismiss path, and passes null
        // as the dialog.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment in its own transaction before showing it, so it is not added
            // twice if it is already in the manager. Any exception, such as showing after state is
            // saved, is printed instead of thrown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding only the ad id and type, so it keeps no reference to the fragment while
     * it is queued.
     */
    private static class AdReportTask implements Runnable {

        private final int adId;
        private final int adType;

        AdReportTask(int id, int type) {
            this.adId = id;
            this.adType = type;
        }

        @Override
        public void run() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "activity.reportAdCount");
            params.put("id", adId);
            params.put("type", adType);
            params.put("uid", HSingApplication.getInstance().getUid());
            params.put("token", HSingApplication.getInstance().getToken());
            // Sends a GET with the action, ad id, type and the current user's uid and token; no
            // callback is given.
            HttpUtils.request(UrlConfig.webIndexUrl, "activity.reportAdCount", HttpUtils.HttpMethod.GET, params, null, 0, null);
        }
    }

    @Override
    public String getScreenUrl() {
        // Returning null means no screen URL is supplied to the tracker.
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // This and the following lifecycle overrides call super first and then hand the event to
        // the analytics auto-tracker.
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
