/*
 * Full-screen loading cover shown while entering a room, with an SVGA animation, a text line and a
 * close button that leaves the room. Child views are looked up in onFinishInflate, so the layout
 * must come from XML with those ids before any other method is called. showLayout makes it visible
 * and playLoadingAnimation starts the asset animation. hideLayout hides it, drops the background
 * and stops the animation.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.StatusBarUtils;

public class KRoomLoadingLayout extends RelativeLayout implements View.OnClickListener {
    private HSingTextXView loadingText;
    private View loadingContainer;
    private WrapSVGAImageView svgaView;

    public KRoomLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        // Top padding equal to the status bar height keeps the content below the bar; it is
        // applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setPaddingRelative(0, StatusBarUtils.getStatusBarHeight(HSingApplication.getInstance()), 0, 0);
        }
        loadingText = findViewById(R.id.loading_text_kroom);
        loadingContainer = findViewById(R.id.loading_kroom_layout);
        ((ImageView) loadingContainer.findViewById(R.id.loading_kroom_close_iv)).setOnClickListener(this);
        svgaView = findViewById(R.id.svga_loading_k_room);
    }

    public void playLoadingAnimation() {
        svgaView.loadAssetSvga("room_loading.svga");
    }

    public void hideLayout(boolean animate) {
        setVisibility(GONE);
        setBackground(null);
        svgaView.stopAnimation();
    }

    private void setKRoom(KRoom kRoom) {
    }

    public void showLayout(KRoom kRoom) {
        setKRoom(kRoom);
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_kroom_close_iv:
                KRoomHandler.getInstance().exitRoom(true);
                ReportUtil.setViewClickContent(v, "K房进房加载-点击关闭");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setBg(String mKRoomLoadingPic) {
        // Resolves a drawable by its resource name at runtime. An unknown name yields 0, and
        // setBackgroundResource(0) removes the background.
        int id = HSingApplication.getInstance().getResources().getIdentifier(mKRoomLoadingPic, "drawable", HSingApplication.getInstance().getPackageName());
        setBackgroundResource(id);
    }

    public void setText(String txt) {
        loadingText.setText(txt);
    }
}
