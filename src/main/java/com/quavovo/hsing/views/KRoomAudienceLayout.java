/*
 * A horizontal strip of audience avatars with a count button. initList, reached through setMode on
 * first use, finds the button and the list, builds the adapter for the given mode and adds spacing
 * between items. After that, setAudience pushes user lists to the adapter and setUserNum shows the
 * count on the button. In right-to-left languages the list is laid out reversed. Clicking the
 * button asks the dialog manager to refresh its song order data.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.AudienceAdapter;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.List;

public class KRoomAudienceLayout extends RelativeLayout implements View.OnClickListener {

    private AudienceAdapter audienceAdapter;
    private TextView moreView;
    /**
     * -1 matches no mode, so the first applyLayoutMode call always runs.
     */
    private int layoutMode = -1;
    private RecyclerView audienceList;
    /**
     * Read once at construction and used both for the layout direction and for which side gets the
     * spacing.
     */
    private boolean rtl = UrlConfig.isRtlLanguage();
    private boolean autoScrolled = false;

    public KRoomAudienceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void applyLayoutMode(int mode) {
        if (this.layoutMode == mode){
            return;
        }
        this.layoutMode = mode;
        // Only mode 0 changes the layout: it hides the button and the divider and frees the list
        // from its side anchors. Other modes only record the mode and do not show hidden views
        // again.
        if (mode == 0) {
            // 隐藏更多按钮和分割线
            moreView.setVisibility(GONE);
            findViewById(R.id.line).setVisibility(GONE);

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) audienceList.getLayoutParams();

            layoutParams.addRule(RelativeLayout.LEFT_OF, 0); // 清除约束
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
        }
    }

    public void initList(int mode) {
        moreView = findViewById(R.id.kroom_audience_more);
        moreView.setOnClickListener(this);
        audienceAdapter = new AudienceAdapter(getContext(), mode);
        audienceList = findViewById(R.id.ktv_room_audience_rv);
        // The third argument is reverseLayout, so RTL lists start from the right.
        audienceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,rtl));
        audienceList.setHasFixedSize(true);
        audienceList.setItemAnimator(null);
        audienceList.setAdapter(audienceAdapter);
        audienceList.addItemDecoration(new RtlAwareItemDecoration() {
            @Override
            public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Every item but the last gets a gap on its trailing side: 3 dp in mode 0 and 10
                // dp otherwise, on the left in RTL and on the right otherwise. With four users,
                // positions 0 to 2 get a gap and position 3 gets none.
                if (position != audienceAdapter.getItemCount()-1) {
                    if (rtl){
                        if (mode == 0){
                            outRect.left = ScreenUtil.dpToPx(3);
                        }else {
                            outRect.left = ScreenUtil.dpToPx(10);
                        }
                    }else {
                        if (mode == 0){
                            outRect.right = ScreenUtil.dpToPx(3);
                        }else {
                            outRect.right = ScreenUtil.dpToPx(10);
                        }
                    }
                }
            }
        });
        applyLayoutMode(mode);
    }



    public void setAudience(List<KRoomUserInfo> users) {
        audienceAdapter.setUsers(users);
        // Runs once per view. The first non-empty list in RTL gets G1 with the last index.
        if (rtl && !autoScrolled && audienceAdapter.getItemCount() > 0){
            autoScrolled = true;
            audienceList.getLayoutManager().scrollToPosition(audienceAdapter.getItemCount() - 1);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.kroom_audience_more){
            KRoomDialogManager.getInstance().refreshOrderSongData();
        }
        // Runs for every click, including clicks not on the more button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setUserNum(int userNum) {
        // Needs initList first, since moreView is found there.
        moreView.setText(String.valueOf(userNum));
    }

    // The bar's setup names the mode before anything has built the list, which initList does.
    public void setMode(int mode) {
        // Later calls only re-apply the layout mode; the adapter and the item spacing keep the
        // mode from the first call.
        if (moreView == null) initList(mode); else applyLayoutMode(mode);
    }

    public void updateAudience(List<KRoomUserInfo> users) {
        setAudience(users);
    }
}
