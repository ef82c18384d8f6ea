/*
 * Plays downloaded prop animations inside a libGDX view embedded in the fragment. onCreateView
 * inflates the layout and binds the three views. onActivityCreated then builds a
 * GiftAnimationPlayer, registers this fragment as its finish listener and adds the libGDX view for
 * its animator to kroomSpineRl. playZipAni shows a mask and queues the resource, and onFinish
 * hides the mask again.
 */
package com.quavovo.hsing.activity.mall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.utils.GiftResManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.GiftAnimationPlayer;
import com.quavovo.hsing.views.ToastUtil;

public class ZipAniFragment extends AndroidFragmentApplication implements GiftAnimationPlayer.FinishListener {

    @BindView(R.id.kroom_spine_rl)
    RelativeLayout kroomSpineRl;
    @BindView(R.id.spine_ll)
    LinearLayout spineLl;
    @BindView(R.id.fl_mask_zip_ani)
    FrameLayout flMaskZipAni;

    private View rootView;
    private Unbinder unbinder;

    /**
     * Created in onActivityCreated and nulled by releaseZipAni. playZipAni needs it non-null, so
     * it must not run before the activity is created or after a release.
     */
    private GiftAnimationPlayer aniLoader;

    public void playZipAni(MallProp mallProp) {
        flMaskZipAni.setVisibility(View.VISIBLE);
        // The resource is looked up by item id and animation URL. A null result, or one with no
        // path or no file name, counts as unavailable, and then only a toast is shown.
        GiftResInfo info = GiftResManager.getInstance().getOrDownloadGiftRes(mallProp.getItem_id(), mallProp.getAnimation_url());
        LogUtil.logDebug(ZipAniFragment.class.getSimpleName(), "ITEM ID:" + mallProp.getItem_id());
        LogUtil.logDebug(ZipAniFragment.class.getSimpleName(), "ANIMATION URL:" + mallProp.getAnimation_url());
        if (info == null || TextUtils.isEmpty(info.getPath()) || TextUtils.isEmpty(info.getFileName())) {
            ToastUtil.showPlainText(HSingApplication.getAppContext(), ResourceProvider.getInstance().getString(R.string.resource_download_failed));
        } else {
            LogUtil.logDebug(ZipAniFragment.class.getSimpleName(), "PATH:" + info.getPath());
            LogUtil.logDebug(ZipAniFragment.class.getSimpleName(), "URL:" + info.getUrl());
            LogUtil.logDebug(ZipAniFragment.class.getSimpleName(), "ID:" + info.getResId());
            LogUtil.logDebug(ZipAniFragment.class.getSimpleName(), "FILE NAME:" + info.getFileName());
            aniLoader.enqueue(info);
        }
    }

    /**
     * The null check makes repeated calls harmless: a second call finds aniLoader null and does
     * nothing.
     */
    public void releaseZipAni() {
        if (aniLoader != null) {
            aniLoader.destroy();
            aniLoader = null;
        }
    }

    @Override
    public void onFinish() {
        // Posted with runOnUiThread so the visibility change happens on the UI thread, whatever
        // thread reports the finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flMaskZipAni.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aniLoader = new GiftAnimationPlayer();
        aniLoader.initAnimator();
        aniLoader.setFinishListener(ZipAniFragment.this);
        // kroomSpineRl is already bound here, because onActivityCreated follows onCreateView,
        // which ran the binding.
        kroomSpineRl.addView(initializeForView(aniLoader.getAnimator()), createLayoutParams());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_zip_ani, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the three bound fields. unbinder is then nulled so a used binder is not
        // kept.
        unbinder.unbind();
        unbinder = null;
    }
}
