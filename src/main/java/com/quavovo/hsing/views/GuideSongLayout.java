/*
 * Shows a one-time guide overlay that presents a single song work taken from GuideManager.
 * initViews wires the two buttons and texts once inflation finishes. show does nothing without a
 * circle item. Otherwise it clears the key_guide_song flag, shows the item in a one-row
 * RecyclerView, reports a screen view and starts the GuideDisplay timer. After the first layout it
 * scales the list down and offsets the arrows and close icon. click_view opens FriendsSongActivity
 * for the item's song. The close and play buttons end through dismiss, which ends the timer with
 * the song's properties. A down press outside the main views hides the overlay directly.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.wekara.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.adapter.WorksAdapter;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.ViewHitTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * 新人作品引导
 */
public final class GuideSongLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Maps a view id to the view found under this layout. It is created lazily and filled only by
     * findViewCached.
     */
    private HashMap viewCache;

    /**
     * Set only by a show call that finds an item. dismiss and onClick read its song fields, so
     * they assume such a show has already happened.
     */
    private SongFriendsCircleItem mItem;

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public GuideSongLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final void dismiss() {
        setVisibility(View.GONE);
        final HashMap map = new HashMap();
        map.put("musicid", String.valueOf(mItem.mAccompanyId));
        map.put("sid", String.valueOf(mItem.mSong.getSongId()));
        map.put("song_type", mItem.getReportSongStr());
        ReportUtil.trackTimerEnd("GuideDisplay", map);
    }

    private final void initViews() {
        setOnClickListener(this);
        // close_iv and click_view are the buttons onClick acts on. Clicks on the layout itself
        // match no branch and reach only the auto-track call.
        this.findViewById(R.id.close_iv).setOnClickListener(this);
        this.findViewById(R.id.click_view).setOnClickListener(this);
        ((HSingTextXView)findViewById(com.valtemex.hsing.R.id.text1)).setText(HSingApplication.getResString(com.valtemex.hsing.R.string.welcome_join));
        ((HSingTextXView)findViewById(butterknife.R.id.text2)).setText(HSingApplication.getResString(com.valtemex.hsing.R.string.welcome_song));
    }

    public void show() {
        GuideManager helper = GuideManager.getInstance();
        SongFriendsCircleItem item = helper.getCircleItem();
        // Without a circle item, the visibility, the stored flag and the reports are all left
        // untouched.
        if (item == null)
            return;
        mItem = item;

        AppPrefs settingHelper = AppPrefs.getInstance();
        // Written before the overlay becomes visible, so the flag is stored even if the guide is
        // never tapped.
        settingHelper.putBoolean("key_guide_song", false );
        setVisibility(View.VISIBLE);
        ArrayList list = new ArrayList();
        SongFriendsCircleItem current = mItem;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mItem");
        }

        list.add(current);
        // The list holds one item. Load-more is disabled and no-more is set, so the adapter treats
        // the list as complete.
        LoadMoreAdapter adapter = new WorksAdapter(list, 10);
        adapter.setLoadMoreEnabled(false);
        adapter.setNoMore(true);
        View view = this.findViewById(com.valtemex.hsing.R.id.recycler_view);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.recycler_view)");
        final RecyclerView recyclerView = (RecyclerView) view;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        BackgroundBuilder.factory.of(recyclerView)
                .setSolidBackground(HSingApplication.getResColor(com.valtemex.hsing.R.color.color_fafafa), ScreenUtil.dp2px(10.0F));


        final HashMap map = new HashMap();
        map.put("$screen_name", "弹出作品引导");
        ReportUtil.trackScreenView(map);
        // Pairs with the trackTimerEnd in dismiss. The end call carries musicid, sid and
        // song_type, while the start call carries no properties.
        ReportUtil.trackTimerStart("GuideDisplay");

        // Shrink the list once it is laid out and move the guide arrows to its shrunk edges
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the scaling below runs once per show. Each show
                // call registers a fresh listener.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float scaleX = 0.89F;
                float scaleY = 0.89F;
                // Half of the size lost to scaling. A 400x200 list gives tX = (400 - 356) / 2 = 22
                // and tY = (200 - 178) / 2 = 11.
                float tX = (recyclerView.getWidth() - recyclerView.getWidth() * scaleX) / 2.0F;
                float tY = (recyclerView.getHeight() - recyclerView.getHeight() * scaleY) / 2.0F;
                ImageView iv1 = (ImageView) findViewCached(com.valtemex.hsing.R.id.iv_1);
                Intrinsics.checkNotNullExpressionValue(iv1, "iv_1");
                iv1.setTranslationY(tY);
                LinearLayout iv2 = (LinearLayout) findViewCached(com.valtemex.hsing.R.id.iv_2);
                Intrinsics.checkNotNullExpressionValue(iv2, "iv_2");
                iv2.setTranslationY(tY);
                // In a right-to-left layout the two arrows sit on mirrored sides, so their
                // horizontal shifts swap sign.
                if (UrlConfig.isRtlLanguage()) {
                    iv1 = (ImageView) findViewCached(com.valtemex.hsing.R.id.iv_1);
                    Intrinsics.checkNotNullExpressionValue(iv1, "iv_1");
                    iv1.setTranslationX(-tX);
                    iv2 = (LinearLayout) findViewCached(com.valtemex.hsing.R.id.iv_2);
                    Intrinsics.checkNotNullExpressionValue(iv2, "iv_2");
                    iv2.setTranslationX(tX);
                } else {
                    iv1 = (ImageView) findViewCached(com.valtemex.hsing.R.id.iv_1);
                    Intrinsics.checkNotNullExpressionValue(iv1, "iv_1");
                    iv1.setTranslationX(tX);
                    iv2 = (LinearLayout) findViewCached(com.valtemex.hsing.R.id.iv_2);
                    Intrinsics.checkNotNullExpressionValue(iv2, "iv_2");
                    iv2.setTranslationX(-tX);
                }

                // getWidth and getHeight ignore scale, so the offsets above do not depend on
                // whether this runs before or after scaling.
                recyclerView.setScaleX(scaleX);
                recyclerView.setScaleY(scaleY);
                ImageView closeIv = (ImageView) findViewCached(com.valtemex.hsing.R.id.close_iv);
                Intrinsics.checkNotNullExpressionValue(closeIv, "close_iv");
                // Moves the close icon up by the same vertical amount the arrows moved down.
                closeIv.setTranslationY(-tY);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        final HashMap params;

        int viewId = v.getId();
        if (viewId == R.id.click_view) {
            // Play path: sets the gift limit to 0 and starts FriendsSongActivity from the
            // application context with the item's song id, then hides the guide.
            GuideManager.getInstance().setGiftLimit(0);
            Intent it = new Intent(HSingApplication.getAppContext(), FriendsSongActivity.class);
            it.putExtra("extra_song_id", mItem.mSong.getSongId());
            ActivityUtil.startActivity(HSingApplication.getAppContext(), it);
            dismiss();
            params = new HashMap();
            params.put("click_content", "点击作品引导-进入播放页");
            ReportUtil.trackAppClick(params);
        } else if (viewId == R.id.close_iv) {
            dismiss();
            params = new HashMap();
            params.put("click_content", "点击作品引导关闭");
            ReportUtil.trackAppClick(params);
        } else if (viewId == com.valtemex.hsing.R.id.content_layout) {
            // Shows a long toast with a fixed string and nothing else. This branch sends no click
            // report.
            Toast.makeText(this.getContext(), "點擊空白處", Toast.LENGTH_LONG).show();
        }


        // A second analytics event for the two buttons only. sing_type picks the close or play
        // label by id.
        if (v.getId() == R.id.close_iv || v.getId() == R.id.click_view) {
            Map<String, Object> map = new HashMap<>();
            map.put("musicid", String.valueOf(mItem.mAccompanyId));
            map.put("song_id", String.valueOf(mItem.mSong.getSongId()));
            map.put("song_type", mItem.getReportSongStr());
            map.put("sing_type", v.getId() == R.id.close_iv ? "关闭" : "作品播放");
            ReportUtil.trackSensors("GuideClick", map);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the initial down press is tested. Moves, ups and presses inside one of the four
        // views go to the default ViewGroup handling.
        if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();
            ViewHitTest.Companion companion = ViewHitTest.companion;
            if (!companion.isPointInView((View) this.findViewCached(com.valtemex.hsing.R.id.click_view), x, y)) {
                companion = ViewHitTest.companion;
                if (!companion.isPointInView((View) this.findViewCached(com.valtemex.hsing.R.id.iv_1), x, y)) {
                    companion = ViewHitTest.companion;
                    if (!companion.isPointInView((View) this.findViewCached(com.valtemex.hsing.R.id.iv_2), x, y)) {
                        companion = ViewHitTest.companion;
                        if (!companion.isPointInView((View) this.findViewCached(com.valtemex.hsing.R.id.close_iv), x, y)) {
                            // Hides directly instead of calling dismiss, so this path sends no
                            // GuideDisplay timer end and does not read mItem.
                            this.setVisibility(View.GONE);
                            return true;
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

}
