/*
 * Builds a bottom menu of clan actions whose rows depend on the member's type, and forwards each
 * tapped row to one listener as an integer code. The constructor inflates the layout and calls
 * initViews. initViews fills the row labels, styles the list background and, for each type, shows
 * rows and attaches this popup as their click handler. onClick maps the tapped view's id to a code
 * and passes it to the listener set through setMenuListener, if any, then dismisses.
 */
package com.quavovo.hsing.views.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ItemPopupWindow;

//公会管理弹窗
public class ClanMenuPopup extends BasePopupWindow implements View.OnClickListener {
    private View contentView;

    //列表布局
    private LinearLayout menuLayout;
    //编辑公会
    private HSingTextXView editTv;
    //邀请新成员
    private HSingTextXView invitationTv;
    //一键呼叫
    private HSingTextXView oneKeyTv;
    //退出公会
    private HSingTextXView exitTv;
    //解散公会
    private HSingTextXView dissolveTv;
    /**
     * Read only in initViews, which runs from the constructor, so it must be non-null when the
     * popup is built.
     */
    private Clan.ClanUserInfo clanUserInfo;
    /**
     * Optional; while null, taps still dismiss the popup but no code is delivered.
     */
    private ItemPopupWindow.OnPopupItemClickListener menuListener;

    public ClanMenuPopup(Context context, Clan.ClanUserInfo info) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.clan_menu_popup, null);
        this.clanUserInfo = info;
        setContentView(contentView);
        initViews();
    }

    private void initViews() {
        editTv = contentView.findViewById(R.id.edit_tv);
        invitationTv = contentView.findViewById(R.id.invitation_tv);
        oneKeyTv = contentView.findViewById(R.id.one_key_tv);
        exitTv = contentView.findViewById(R.id.exit_tv);
        dissolveTv = contentView.findViewById(R.id.dissolve_tv);
        menuLayout = contentView.findViewById(R.id.ll_menu);

        editTv.setText(ResourceHelper.getInstance().getString(R.string.edit_clan));
        invitationTv.setText(ResourceHelper.getInstance().getString(R.string.invite_new_member));
        oneKeyTv.setText(ResourceHelper.getInstance().getString(R.string.clan_key_call));
        exitTv.setText(ResourceHelper.getInstance().getString(R.string.quit_clan));
        dissolveTv.setText(ResourceHelper.getInstance().getString(R.string.clan_key_dissolve_clan));
        // The radius is 15dp converted to pixels. The white GradientDrawable is installed first,
        // then the builder is given r for its first two radius arguments and 0 for the last two.
        float r = ScreenUtil.dpToPx(15f);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        menuLayout.setBackgroundDrawable(gd);
        BackgroundBuilder.factory.setView(menuLayout).setCornerRadii2(r, r, 0, 0);

        // Rows are only switched on here; a row whose condition fails keeps the layout's own
        // visibility and gets no listener, so onClick never receives it. For example, type 2 gets
        // edit, one-key call and dissolve but not exit, type 1 gets edit and exit, and any other
        // type gets exit only, besides invitation.
        if (clanUserInfo.type == 2 || clanUserInfo.type == 1) {
            editTv.setVisibility(View.VISIBLE);
            editTv.setOnClickListener(this);
        }
        // Invitation gets a listener for every type, but its visibility is left as the layout sets
        // it.
        invitationTv.setOnClickListener(this);//都有邀请权限
        if (clanUserInfo.type != 2) {
            exitTv.setVisibility(View.VISIBLE);
            exitTv.setOnClickListener(this);
        }
        if (clanUserInfo.type == 2) {
            oneKeyTv.setVisibility(View.VISIBLE);
            oneKeyTv.setOnClickListener(this);
        }
        if (clanUserInfo.type == 2) {
            dissolveTv.setVisibility(View.VISIBLE);
            dissolveTv.setOnClickListener(this);
        }
    }


    public void setMenuListener(ItemPopupWindow.OnPopupItemClickListener listener) {
        this.menuListener = listener;
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Codes sent are edit 4, invitation 2, exit 3, dissolve 7 and one-key call 6; an id that
        // matches none of these sends nothing.
        switch (v.getId()) {
            case R.id.edit_tv://编辑公会
                if (menuListener != null) {
                    menuListener.onPopupItemClick(v, 4);
                }
                break;
            case R.id.invitation_tv://邀请新成员
                if (menuListener != null) {
                    menuListener.onPopupItemClick(v, 2);
                }
                break;
            case R.id.exit_tv://退出公会
                if (menuListener != null) {
                    menuListener.onPopupItemClick(v, 3);
                }
                break;
            case R.id.dissolve_tv://解散公会
                if (menuListener != null) {
                    menuListener.onPopupItemClick(v, 7);
                }
                break;
            case R.id.one_key_tv://一键呼叫
                if (menuListener != null) {
                    menuListener.onPopupItemClick(v, 6);
                }
                break;
        }
        // Dismisses on every click that reaches here, whether or not a listener was set or an id
        // matched.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
