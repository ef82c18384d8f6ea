/*
 * Displays the current room's settings page and lets the owner or an admin change the cover, name,
 * intro, bulletin, entry access, mic ordering rules and limit, and play mode, with rows that lead
 * to the member lists. onCreate reads the room snapshot and the viewer's role from RoomRouter.
 * onCreateView binds the views, and onActivityCreated then fills every row through initViews, so
 * each refresh helper needs both the snapshot and the bound views. Later results come back through
 * RoomEventHandler and RoomManager callbacks, which post Messages to a Handler; handleMessage then
 * updates the mode tabs, the loading dialog and the result dialogs. Mode changes go out through
 * KRoomJNI after a confirm dialog, and text edits go through EditActivity with save callbacks that
 * call RoomRouter.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.KRoomHostActivity;
import com.quavovo.hsing.activity.KRoomRingSetActivity;
import com.quavovo.hsing.activity.KRoomSettingActivity;
import com.quavovo.hsing.activity.RoomEventHandler;
import com.quavovo.hsing.activity.mall.EntertainmentThemeActivity;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.KRoomInfoItemView;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;
import com.quavovo.hsing.views.popwindow.MicLimitPopup;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

/**
 * Serves as the callback target for the presenter, RoomManager, the user card popup, its own
 * Handler and the EventBus. The room, event and manager listeners are added in onCreate or
 * onActivityCreated and removed again in onDestroy.
 */
public class KRoomInfoFragmentNew extends BasicKRoomFragment implements RoomEventHandler.RoomEventCallback, UserInfoCallback, UserCardDialog.LoadListener, Handler.Callback, EventBus.EventListener {

    private Unbinder unbinder;
    @BindView(R.id.hst_change_cover)
    HSingTextXView mHstChangeCover;
    @BindView(R.id.iv_kroom_info_bg)
    ImageView mIvKroomInfoBg;
    @BindView(R.id.iv_kroom_info_cover)
    RoundImageView1 mIvKroomInfoCover;
    @BindView(R.id.tv_kroom_info_name)
    HSingTextXView mTvKroomInfoName;
    @BindView(R.id.tv_kroom_info_number)
    HSingTextXView mTvKroomInfoNumber;
    @BindView(R.id.tv_kroom_info_mode)
    HSingTextXView mTvKroomInfoMode;
    @BindView(R.id.portrait_layout)
    LinearLayout mPortraitLayout;
    @BindView(R.id.kri_owner)
    KRoomInfoItemView mKriOwner;
    @BindView(R.id.kri_access)
    KRoomInfoItemView mKriAccess;
    @BindView(R.id.kri_ring_set)
    KRoomInfoItemView mKriRingSet;
    @BindView(R.id.kri_sorting)
    KRoomInfoItemView mKriSorting;
    @BindView(R.id.kri_admin)
    KRoomInfoItemView mKriAdmin;
    @BindView(R.id.kri_vip)
    KRoomInfoItemView mKriVip;
    @BindView(R.id.kri_host)
    KRoomInfoItemView mKriHost;
    @BindView(R.id.kri_update)
    KRoomInfoItemView mKriUpdate;
    @BindView(R.id.cl_kroom_info_mode)
    ConstraintLayout mClKroomInfoMode;
    @BindView(R.id.mode_tip_tv)
    TextView modeTipTv;
    @BindView(R.id.tv_mode_free)
    TextView mTvModeFree;
    @BindView(R.id.tv_mode_ring)
    TextView mTvModeRing;
    @BindView(R.id.tv_mode_pk)
    TextView mTvModePk;
    @BindView(R.id.tv_mode_entertainment)
    TextView mTvModeEntertainment;
    @BindView(R.id.kri_banned)
    KRoomInfoItemView mKriBanned;
    @BindView(R.id.kri_sorting_limit)
    KRoomInfoItemView mKriSortingLimit;
    @BindView(R.id.kri_block)
    KRoomInfoItemView mKriBlock;
    @BindView(R.id.kri_intro)
    KRoomInfoItemView mKriIntro;
    @BindView(R.id.kri_announcement)
    KRoomInfoItemView mKriAnnouncement;
    @BindView(R.id.kri_entertainment_theme_library)
    KRoomInfoItemView mKriEntertainmentThemeLibrary;
    @BindView(R.id.kri_create_clan_room)
    KRoomInfoItemView kriCreateClanRoom;

    /**
     * Room snapshot from RoomRouter, merged with KRoomHandler's room properties and reloaded in
     * onRoomInfoUpdated. Every refresh helper reads it, so it must be set before initViews runs.
     */
    private KRoomInfo kRoomInfo;
    /**
     * Holds RoomRouter.getOwnerInfo(), the room owner rather than the viewer. Comparing its uid
     * with myUid decides which UI is owner-only.
     */
    private KRoomUserInfo currentUserInfo;
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate with this fragment as its callback, so room callbacks that post to it
     * are handled in handleMessage on the main looper. Callbacks that arrive while it is still
     * null are dropped by their null checks.
     */
    private Handler handler;
    /**
     * Viewer's uid taken from the application. It is set in loadRoomInfo and set again in
     * initViews.
     */
    private int myUid;
    /**
     * Computed once in loadRoomInfo and not recomputed, so a change of ownership after onCreate
     * does not reach the UI.
     */
    private boolean isOwner;
    /**
     * Becomes true only when the viewer's RoomRouter role is 400, and nothing sets it back to
     * false.
     */
    private boolean isAdmin = false;
    private ConfirmDialog confirmDialog;
    /**
     * The picked image, kept from onFileReceived until onRoomPicUpdated, which decodes it to show
     * the new cover.
     */
    private File coverFile;
    private ConfirmDialog tipDialog;
    private RoomEventHandler presenter;
    private KRoomUserCardPopup userCardPopup;
    private MicLimitPopup sortingLimitPopup;
    /**
     * Last canUpgrade value from onRoomMembersLoaded. It stays false until that callback arrives,
     * so until then a tap on the update row does nothing.
     */
    private boolean updateAvailable = false;

    /**
     * The hint is formatted with 200, while the editor's cap is 400 bytes.
     */
    private void launchBulletinEdit(String bulletin) {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = kRoomInfo.getBulletin();
        param.mHint = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.can_input_word), 200);
        param.mMaxByteLength = 400;
        param.mMinByteLength = 0;
        param.mTitle = ResourceHelper.getInstance().getString(R.string.kroom_notice);
        param.mOnSaveListener = new BulletinEditCallback();
        // Uses 6105, the same event code that onRoomInfoUpdated posts.
        param.mEventId = 6105;
        // This second assignment replaces the snapshot bulletin set above, so the editor opens
        // with the caller's text, which is the text the announcement row currently shows.
        param.mContent = bulletin;
        intent.putExtra("edit_param", param);
        // Intro and bulletin pass true for extra_allow_enter, while the name editor passes false.
        intent.putExtra("extra_allow_enter", true);
        ActivityLauncher.start(getActivity(), intent);
    }

    /**
     * Same pattern as the bulletin editor, with 60 in the hint and a 120-byte cap. The intro
     * argument assigned at the end overrides the snapshot intro.
     */
    private void launchIntroEdit(String intro) {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = kRoomInfo.getIntro();
        param.mHint = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.can_input_word), 60);
        param.mMaxByteLength = 120;
        param.mMinByteLength = 0;
        param.mTitle = ResourceHelper.getInstance().getString(R.string.kroom_profile);
        param.mOnSaveListener = new IntroEditCallback();
        param.mEventId = 6105;
        param.mContent = intro;
        intent.putExtra("edit_param", param);
        intent.putExtra("extra_allow_enter", true);
        ActivityLauncher.start(getActivity(), intent);
    }

    /**
     * The name editor formats 10 into the hint, caps input at 20 bytes and sets a one-byte
     * minimum. Its content comes from the snapshot and is not overridden.
     */
    private void launchNameEdit() {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = kRoomInfo.getName();
        param.mHint = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.can_input_word), 10);
        param.mMaxByteLength = 20;
        param.mMinByteLength = 1;
        param.mTitle = ResourceHelper.getInstance().getString(R.string.room_name);
        // Spaces are filtered unless UrlConfig.isNotHsing() returns true.
        param.mFilterSpace = !UrlConfig.isNotHsing();
        param.mOnSaveListener = new NameEditCallback();
        param.mEventId = 6105;
        intent.putExtra("edit_param", param);
        intent.putExtra("extra_allow_enter", false);
        ActivityLauncher.start(getActivity(), intent);
    }

    /**
     * Owners and admins first see "0", which onRoomMembersLoaded later replaces with lockCount.
     * Every other viewer never sees the row.
     */
    private void refreshBanned() {
        if (isOwner || isAdmin) {
            mKriBanned.setContent("0");
            mKriBanned.setVisibility(View.VISIBLE);
        } else {
            mKriBanned.setVisibility(View.GONE);
        }
    }

    private void refreshBlock() {
        if (isOwner || isAdmin) {
            // Asks RoomRouter for the lock list only when the viewer may see this row. The "0"
            // shown here is a placeholder that onRoomMembersLoaded replaces with banCount.
            RoomRouter.getLockList();
            mKriBlock.setVisibility(View.VISIBLE);
            mKriBlock.setContent("0");
        } else {
            mKriBlock.setVisibility(View.GONE);
        }
    }

    private void refreshNotice() {
    }

    /**
     * The create-clan-room row is visible only when three things hold: the viewer has no current
     * family (null, or fid 0), is the owner, and the build flavor enables clans. For example, an
     * owner whose family has fid 12 gets a hidden row.
     */
    private void refreshCreateClanRoom() {
        Clan clan = FamilyRequests.getInstance().getCurrentFamily();
        if (clan == null || clan.fid == 0) {
            if(isOwner && BuildFlavor.isClanEnabled()){
                kriCreateClanRoom.setVisibility(View.VISIBLE);
                kriCreateClanRoom.setContent(HSingApplication.getResString(R.string.create_clan_room));
            }else {
                kriCreateClanRoom.setVisibility(View.GONE);
            }
        } else {
            kriCreateClanRoom.setVisibility(View.GONE);
        }
    }

    /**
     * Everyone sees the bulletin text. Only owners and admins see the arrow, which matches the
     * click handler: it opens the editor only for them.
     */
    private void refreshAnnouncement() {
        mKriAnnouncement.setIntro(kRoomInfo.getBulletin());
        if (isOwner || isAdmin) {
            mKriAnnouncement.setNextIconVisible(true);
        } else {
            mKriAnnouncement.setNextIconVisible(false);
        }
    }

    /**
     * Called once from onCreate. Both the room info and the owner info from RoomRouter are
     * dereferenced, so they must be non-null by then.
     */
    private void loadRoomInfo() {
        kRoomInfo = RoomRouter.getRoomInfo();
        kRoomInfo.initKRoomInfo(KRoomHandler.getInstance().getRoomProperties());
        currentUserInfo = RoomRouter.getOwnerInfo();
        myUid = HSingApplication.getInstance().getUid();
        isOwner = currentUserInfo.getUid() == myUid;
        KRoomUserInfo userInfo1 = RoomRouter.getUserInfo(RoomRouter.getMyUid());
        // A viewer with no RoomRouter user entry passes the null check and stays non-admin.
        if (null != userInfo1 && userInfo1.getRole() == 400) {
            isAdmin = true;
        }
    }

    /**
     * Type 1 shows the "anyone" text. Type 2 shows the password inside the enter_by_passward_s
     * text to the owner and the generic password text to everyone else. Any other type leaves the
     * row empty.
     */
    private void refreshAccess() {
        String userAccess = "";
        String passwd = "";
        if (kRoomInfo.getType() == 1) {
            userAccess = ResourceHelper.getInstance().getString(R.string.anyone);
        } else if (kRoomInfo.getType() == 2) {
            if (myUid == currentUserInfo.getUid()) {
                passwd = kRoomInfo.getPasswd();
                userAccess = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.enter_by_passward_s), passwd);
            } else {
                userAccess = ResourceHelper.getInstance().getString(R.string.enter_by_passward);
            }
        } else {
            userAccess = "";
        }
        // Only the owner gets the arrow, which matches the kri_access click: it opens the access
        // settings only for the owner.
        if (isOwner) {
            mKriAccess.setNextIconVisible(true);
        } else {
            mKriAccess.setNextIconVisible(false);
        }
        mKriAccess.setContent(userAccess);
    }

    private void refreshHost() {
        // The new tag stays while KRoomHandler reports the host tag as new. In that state
        // onRoomMembersLoaded skips the host portraits, and clicking the row removes the tag.
        if (KRoomHandler.getInstance().isHostTagNew()) {
            mKriHost.addNewTag();
        }
    }

    private void refreshSortingLimit() {
        // Formats the room's mic limit into item_d; for example, a limit of 5 is passed as 5.
        String countContent = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.item_d), kRoomInfo.getPropers().getMic_limit());

        mKriSortingLimit.setContent(countContent);
        if (isOwner || isAdmin) {
            mKriSortingLimit.setNextIconVisible(true);
        } else {
            mKriSortingLimit.setNextIconVisible(false);
        }
    }

    private void refreshOwner() {
        // The owner sees the room name under the kroom_name title, and tapping the row edits the
        // name. Everyone else sees the owner's name under kroom_owner, and tapping opens the
        // owner's card.
        if (isOwner) {
            mKriOwner.setContent(kRoomInfo.getName());
            mKriOwner.setTitle(HSingApplication.getResString(R.string.kroom_name));

        } else {
            mKriOwner.setTitle(HSingApplication.getResString(R.string.kroom_owner));
            mKriOwner.setContent(currentUserInfo.getName());
            // On flavors other than Hsing, also asks UserInfoManager for the user info of
            // kRoomInfo.getOwner().
            if (!BuildFlavor.isHsing()) {
                UserInfoManager.getInstance().requestUserInfo(kRoomInfo.getOwner(), new UserInfoManager.UserInfoCallback2() {
                    @Override
                    public void onGetUserInfoCallback(boolean ok, UserInfo userInfo, Object context) {

                    }
                }, null, false, true);
            }
        }
    }

    private void refreshModeTabs() {
        mTvModeFree.setText(HSingApplication.getResString(R.string.mode_freedom));
        mTvModePk.setText(HSingApplication.getResString(R.string.pk));
        mTvModeRing.setText(HSingApplication.getResString(R.string.mode_ring));
        mTvModeEntertainment.setText(HSingApplication.getResString(R.string.amuse));

        // Looks the tip view up through getView(), so this must run after onCreateView has
        // returned the layout. initViews, called from onActivityCreated, meets that condition.
        TextView modeTipTv = getView().findViewById(R.id.mode_tip_tv);
        modeTipTv.setText(HSingApplication.getResString(R.string.mode_tip));
        //控制模式选择UI的显示
        if (isOwner) {
            //主播显示切换
            mClKroomInfoMode.setVisibility(View.VISIBLE);
        } else if (isAdmin) {
            //管理员显示切换
            mClKroomInfoMode.setVisibility(View.VISIBLE);
        } else {
            //普通用户不显示
            mClKroomInfoMode.setVisibility(View.GONE);
        }
        //根据房间模式切换Tab选中状态
        if (RoomModuleHub.getGiftModule().isNormalMode()) {
            // Within normal mode the entertainment flag is checked first. A room reporting both
            // normal and entertainment therefore highlights the entertainment tab, and otherwise
            // the free tab is highlighted.
            if (RoomModuleHub.getGiftModule().isEntertainmentMode()) {
                mTvModeFree.setSelected(false);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(true);
            }else {
                //自由模式
                mTvModeFree.setSelected(true);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(false);
            }
        } else if (RoomModuleHub.getGiftModule().isPkMode()) {
            //Pk模式
            mTvModeFree.setSelected(false);
            mTvModePk.setSelected(true);
            mTvModeRing.setSelected(false);
            mTvModeEntertainment.setSelected(false);
        } else if (RoomModuleHub.getGiftModule().isLinkMode()) {
            // Link mode has no tab of its own, so all four tabs are cleared.
            mTvModeFree.setSelected(false);
            mTvModePk.setSelected(false);
            mTvModeRing.setSelected(false);
            mTvModeEntertainment.setSelected(false);
        } else if (RoomModuleHub.getGiftModule().isRingMode()) {
            //擂台
            mTvModeFree.setSelected(false);
            mTvModePk.setSelected(false);
            mTvModeRing.setSelected(true);
            mTvModeEntertainment.setSelected(false);
        } else if (RoomModuleHub.getGiftModule().isEntertainmentMode()) {
            //娱乐
            mTvModeFree.setSelected(false);
            mTvModePk.setSelected(false);
            mTvModeRing.setSelected(false);
            mTvModeEntertainment.setSelected(true);
        } else {
            //自由模式
            mTvModeFree.setSelected(true);
            mTvModePk.setSelected(false);
            mTvModeRing.setSelected(false);
            mTvModeEntertainment.setSelected(false);
        }

    }

    private void refreshIntro() {
        // Everyone sees the intro text. The arrow is owner-only, matching the click handler: only
        // the owner can open the intro editor.
        mKriIntro.setIntro(kRoomInfo.getIntro());
        if (isOwner) {
            mKriIntro.setNextIconVisible(true);

        } else {
            mKriIntro.setNextIconVisible(false);
        }
    }

    private void refreshRingSet() {
        // The threshold text is always set. The row is visible only to owners and admins while the
        // gift module reports ring mode, and handleMessage toggles its visibility again when a
        // "pk" message arrives.
        String ptcontent = String.format(Locale.US, HSingApplication.getResString(R.string.get_tickets_d), kRoomInfo.getPropers().getArena_condition());
        mKriRingSet.setContent(ptcontent);

        if (isOwner || isAdmin) {
            if (RoomModuleHub.getGiftModule().isRingMode()) {
                mKriRingSet.setVisibility(View.VISIBLE);
            } else {
                mKriRingSet.setVisibility(View.GONE);
            }
        } else {
            mKriRingSet.setVisibility(View.GONE);
        }
    }

    private void refreshDetails() {

    }

    private void refreshThemeLibrary() {
        // Owners and admins see the theme library row. Its picture is filled in later by
        // onRoomMembersLoaded.
        if (isOwner || isAdmin) {
            mKriEntertainmentThemeLibrary.setVisibility(View.VISIBLE);
        } else {
            mKriEntertainmentThemeLibrary.setVisibility(View.GONE);
        }
    }

    private void refreshUpdate() {
        // The update row is owner-only. Its text and arrow are filled in by onRoomMembersLoaded.
        if (isOwner) {
            mKriUpdate.setVisibility(View.VISIBLE);
        } else {
            mKriUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialogs and popups and fills every row once. It runs from onActivityCreated,
     * after the views are bound and kRoomInfo is loaded.
     */
    private void initViews() {
        // The cover button follows presenter.isRoomOwner(), not the isOwner field.
        if (presenter.isRoomOwner()) {
            mHstChangeCover.setVisibility(View.VISIBLE);
        } else {
            mHstChangeCover.setVisibility(View.GONE);
        }
        mHstChangeCover.setText(HSingApplication.getResString(R.string.change_conver));
        // This dialog is shown by showModeSwitchConfirm and dismissed by handleMessage.
        loadingDialog = new LoadingDialog(getActivity());
        myUid = HSingApplication.getInstance().getUid();
        userCardPopup = new KRoomUserCardPopup(getActivity());
        // The card popup reports button taps to onUserSelected and the start of loading to
        // onLoadStart.
        userCardPopup.setActionListener(this);
        userCardPopup.setLoadListener(this);

        sortingLimitPopup = new MicLimitPopup(getActivity());
        mTvKroomInfoName.setText(kRoomInfo.getName());
        mTvKroomInfoNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_number_title), kRoomInfo.getRoomId()));
        mTvKroomInfoMode.setText(HSingApplication.getResString(R.string.mode_choose));

        // 加载房间封面
        loadRoomCover();

        refreshAccess();

        refreshUpdate();
        //刷新主播
        refreshHost();
        //刷新房主或房间名称
        refreshOwner();
        refreshNotice();
        refreshDetails();
        //封禁用户
        refreshBanned();
        //屏蔽用户
        refreshBlock();
        refreshRingSet();
        refreshSorting();
        refreshSortingLimit();
        refreshIntro();
        refreshAnnouncement();
        refreshModeTabs();
        refreshThemeLibrary();
        refreshCreateClanRoom();
    }

    private void refreshSorting() {
        // Shows the mic-control bitmask as text through describeMicControl. Only owners and admins
        // get the arrow, the same rule the click handler applies.
        mKriSorting.setContent(describeMicControl(kRoomInfo.getPropers().getMic_control()));
        if (isOwner || isAdmin) {
            mKriSorting.setNextIconVisible(true);
        } else {
            mKriSorting.setNextIconVisible(false);
        }
    }

    private void resumePresenter() {
        // Runs from every onResume and calls the presenter's leaveRoom each time the fragment
        // returns to the foreground.
        presenter.leaveRoom();
    }

    //-------------------------------
    private void showTipDialog(String message) {
        // The tip dialog is created on first use and then reused, and only its text changes
        // between calls. Its single button just cancels it.
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(getActivity());
            tipDialog.setContentGravity(Gravity.CENTER);
            tipDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
            tipDialog.hideNegativeButton();
            tipDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        tipDialog.setContentText(message);
        tipDialog.show();
    }

    private void loadRoomCover() {
        // Loads the same source twice: sharp into the cover view, and blurred with radius 25 and
        // sampling 3 into the background. If there is no room or the URL is empty, both views get
        // the default drawable; with a URL, that drawable is the placeholder while loading.
        if (kRoomInfo != null && !TextUtils.isEmpty(kRoomInfo.getPic_url())) {
            Glide.with(this).asBitmap().placeholder(R.drawable.ic_default_kroom_info).load(kRoomInfo.getPic_url()).into(mIvKroomInfoCover);
            Glide.with(this).asBitmap().placeholder(R.drawable.ic_default_kroom_info).load(kRoomInfo.getPic_url()).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(mIvKroomInfoBg);
        } else {
            Glide.with(this).asBitmap().load(R.drawable.ic_default_kroom_info).into(mIvKroomInfoCover);
            Glide.with(this).asBitmap().load(R.drawable.ic_default_kroom_info).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(mIvKroomInfoBg);
        }

    }

    //--------------------------------------
    @Override
    public void onRoomPicUpdated(boolean success, int errno, KRoom room) {
        // Hides the loading dialog that onFileReceived showed, whether the upload succeeded or
        // not.
        LoadingDialog2.hideLoading();
        if (success) {
            // On success the new cover is decoded from the local coverFile, not fetched from a
            // URL, so onFileReceived must have set coverFile first. The recent-room store is then
            // updated with the returned room.
            Bitmap bitmap = BitmapUtil.decodePathWithOptions(coverFile.getAbsolutePath(), null);
            Glide.with(this).asBitmap().placeholder(R.drawable.ic_default_kroom_info).load(bitmap).into(mIvKroomInfoCover);
            Glide.with(this).asBitmap().placeholder(R.drawable.ic_default_kroom_info).load(bitmap).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(mIvKroomInfoBg);
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.modify_success);
            RecentRoomStore.getInstance().updateRoom(room);
        } else {
            // On failure, errno is appended in parentheses to a fixed text; errno 7, for example,
            // shows that text followed by "(7)".
            CustomToast.showPlainText(HSingApplication.getInstance(), "2131756621(" + errno + ")");
        }
    }

    @Override
    public void onRoomMembersLoaded(ArrayList<UserInfo> adminUsers, ArrayList<UserInfo> vipUsers, ArrayList<UserInfo> hostUsers, boolean canUpgrade, String lockCount, String banCount, String deathCount, int upgradeInfo) {
        // Saves canUpgrade, which gates the click on the update row.
        updateAvailable = canUpgrade;
        mKriAdmin.setLayoutPortrait(adminUsers);
        mKriVip.setLayoutPortrait(vipUsers);
        if (!KRoomHandler.getInstance().isHostTagNew()) {
            mKriHost.setLayoutPortrait(hostUsers);
        }
        if (isOwner) {
            // The owner sees one of two strings formatted with upgradeInfo. The arrow appears only
            // when an upgrade is possible, which matches the updateAvailable check in the click
            // handler.
            int string = canUpgrade ? R.string.room_update_available : R.string.room_update_top;
            String content = String.format(HSingApplication.getResString(string), upgradeInfo);
            mKriUpdate.setContent(content);
            mKriUpdate.setNextIconVisible(canUpgrade);
        }

        if (isOwner || isAdmin) {
            // lockCount fills the banned row and banCount the block row, replacing the "0"
            // placeholders set by refreshBanned and refreshBlock.
            mKriBanned.setContent(lockCount);
            mKriBlock.setContent(banCount);
        }

        if (isOwner || isAdmin) {
            // A non-empty deathCount is used as the theme library picture; when it is empty, the
            // bg_kroom resource URL is used instead.
            if (!TextUtils.isEmpty(deathCount)) {
                mKriEntertainmentThemeLibrary.setPic(deathCount);
            } else {
                mKriEntertainmentThemeLibrary.setPic(ResourceLookup.getResUrl("bg_kroom"));
            }
        }
    }

    /**
     * Only the owner gets a result. State 1 posts what 1 with the "country" flag, which shows the
     * success dialog; any other state posts what 2, which shows the failure dialog.
     */
    @Override
    public void onStateChange(int state) {
        if (!isOwner) {
            return;
        }
        if (handler != null) {
            if (state == 1) {
                Message.obtain(handler, 1, "country").sendToTarget();
            } else {
                Message.obtain(handler, 2, "country").sendToTarget();
            }
        }
    }

    /**
     * Mode 1 posts what 1 and any other mode posts what 2, both with the "host" flag. In
     * handleMessage, a "host" message only dismisses the loading dialog.
     */
    @Override
    public void onModeChange(int mode) {
        if (handler != null) {
            if (mode == 1) {
                Message.obtain(handler, 1, "host").sendToTarget();
            } else {
                Message.obtain(handler, 2, "host").sendToTarget();
            }
        }
    }

    /**
     * Turns the mic-control bitmask into the list of roles allowed on the mic. The owner is always
     * listed, and 0 means anyone. After padding to four binary digits, a '1' removes a role: the
     * leftmost digit is host, then VIP, then manager, and the lowest bit is audience.
     */
    public String describeMicControl(int mic_control) {

        if (mic_control == 0) {
            return ResourceHelper.getInstance().getString(R.string.anyone);
        }

        String result = ResourceHelper.getInstance().getString(R.string.kroom_owner);

        boolean isVip = false;
        boolean isHost = false;
        boolean isManager = false;
        boolean isAudience = false;

        // Example: 5 gives "101", padded to "0101", so host and manager are listed and VIP and
        // audience are not. Values above 15 give more than four digits and are not padded, so the
        // reads below see the four highest digits. For example, 16 gives "10000", which lists
        // manager, VIP and audience.
        String control = Integer.toBinaryString(mic_control);
        int length = control.length();
        for (int i = 0; i < 4 - length; ++i) {
            control = "0" + control;
        }
        if (control.charAt(3) == '0') isAudience = true;
        if (control.charAt(2) == '0') isManager = true;
        if (control.charAt(1) == '0') isVip = true;
        if (control.charAt(0) == '0') isHost = true;

        // Roles are appended in a fixed order, host, manager, VIP, audience, each joined with "、".
        if (isHost)
            result += "、" + ResourceHelper.getInstance().getString(R.string.kroom_host);

        if (isManager)
            result += "、" + ResourceHelper.getInstance().getString(R.string.room_manager);

        if (isVip)
            result += "、" + ResourceHelper.getInstance().getString(R.string.kroom_vip);

        if (isAudience)
            result += "、" + ResourceHelper.getInstance().getString(R.string.audience);

        return result;
    }

    /**
     * Shows the card popup once it starts loading a user. The checks skip this when the activity
     * is finishing, the fragment is detached, or onDestroy has already cleared the popup.
     */
    @Override
    public void onLoadStart() {
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && userCardPopup != null) {
            userCardPopup.show();
        }
    }

    @Override
    public void onUserSelected(int viewId, KRoomUserInfo userInfo) {
        if (viewId == R.id.kroom_card_comment_tv) {
            userCardPopup.dismiss();
            getActivity().finish();
            EventBus.EventMessage msg = new EventBus.EventMessage(6109);
            msg.data = userInfo;
            EventBus.getInstance().post(msg);
        } else if (viewId == R.id.kroom_card_send_gift_tv) {
            getActivity().finish();
            KRoomHandler.getInstance().getRoomFragment().showUserCard(1, userInfo);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // onCreate registers this fragment only for code 8018, and a successful 8018 closes the
        // hosting activity.
        int eventId = msg.eventCode;
        if (eventId == 8018 && msg.success) {
            getActivity().finish();
        }
    }

    /**
     * The arguments are ignored. The message posted here selects the entertainment tab, dismisses
     * the loading dialog and hides the ring settings row.
     */
    @Override
    public void onRoomModeSwitched(int uid, int mode, JSONObject propers) {
        if (handler != null) {
            Message.obtain(handler, 4, "pk").sendToTarget();
        }
    }

    @Override
    public void onOpFailed(int code, String message) {
        // 该错误码不做处理
        if (code == 655513) {
            return;
        }
        // Any other code posts empty message 3, which dismisses the loading dialog and shows the
        // op_out_time toast.
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onIdEvent(int code) {
        // Takes the same path as a failure, posting empty message 3 whatever the code.
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onPkModeChanged(int mode) {
        // Forwards the raw mode as what, with the "pk" flag.
        if (handler != null) {
            Message.obtain(handler, mode, "pk").sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // obj must be a String or null; any other type throws ClassCastException. Messages from
        // sendEmptyMessage carry null, and the constant-first equals below sends them to the
        // switch without throwing.
        String flag = (String) msg.obj;
        if ("pk".equals(flag)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // For the "pk" flag, what is the mode code: 0 free, 1 PK, 2 clears every tab, 3 ring,
            // 4 entertainment, and anything else takes the last branch. onPkModeChanged forwards its
            // raw int here, and onRoomModeSwitched always sends 4.
            if (msg.what == 0) {
                //自由模式
                mTvModeFree.setSelected(true);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(false);
            } else if (msg.what == 1) {
                //pk模式
                mTvModeFree.setSelected(false);
                mTvModePk.setSelected(true);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(false);
            } else if (msg.what == 2) {
                mTvModeFree.setSelected(false);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(false);
            } else if (msg.what == 3) {
                //擂台模式
                mTvModeFree.setSelected(false);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(true);
                mTvModeEntertainment.setSelected(false);
            } else if (msg.what == 4) {
                //娱乐模式
                mTvModeFree.setSelected(false);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(true);
            } else {
                mTvModeFree.setSelected(true);
                mTvModePk.setSelected(false);
                mTvModeRing.setSelected(false);
                mTvModeEntertainment.setSelected(false);
            }

            // The ring settings row follows what 3 for owners and admins, and every other "pk"
            // message hides it.
            if ((isOwner || isAdmin) && msg.what == 3) {
                mKriRingSet.setVisibility(View.VISIBLE);
            } else {
                mKriRingSet.setVisibility(View.GONE);
            }
        } else {
            // Messages without the "pk" flag are routed by what: 1 success, 2 failure, 3 timeout
            // toast, 4 tip text, 5 ring threshold update.
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (flag.equals("pk")) {
                        if (RoomModuleHub.getGiftModule().isPkMode()) {
                            mTvModeFree.setSelected(false);
                            mTvModePk.setSelected(true);
                            mTvModeRing.setSelected(false);
                            mTvModeEntertainment.setSelected(false);
                        }
                    } else if (flag.equals("country")) {
                        // A "country" success shows the result dialog, anchored to this fragment's
                        // view, with true.
                        KRoomDialogManager.getInstance().showCountryChangeResult(getView(), true);
                    }
                    break;
                case 2:
                    String type = (String) msg.obj;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Only the "country" flag shows the failure result; a "host" failure just
                    // dismisses the loading dialog.
                    if (!type.equals("pk") && type.equals("country")) {
                        KRoomDialogManager.getInstance().showCountryChangeResult(getView(), false);
                    }

                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.op_out_time);
                    break;
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The message object is used directly as the tip text.
                    showTipDialog((String) msg.obj);
                    break;
                case 5:
                    // obj must be a decimal integer string; "30", for example, formats
                    // get_tickets_d with 30. A non-numeric string throws NumberFormatException.
                    int passVal = Integer.valueOf((String) msg.obj);
                    String ptcontent = String.format(Locale.US, HSingApplication.getResString(R.string.get_tickets_d), passVal);
                    mKriRingSet.setContent(ptcontent);
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback, as the
        // Handler.Callback contract specifies.
        return false;
    }

    //--------------------------------------
    public void showModeSwitchConfirm(int mode, String text) {
        // The dialog and its cancel button are built only once. The positive listener, though, is
        // replaced on every call.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setContentGravity(Gravity.CENTER);
            confirmDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
            confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel),new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        // This is set again on each call because the listener captures this call's mode. Setting
        // it only once would keep sending the first mode.
        confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int id) {
                dialog.cancel();
                // The lock checks run when the user confirms, not when the dialog opens, so a lock
                // that starts while the dialog is open still stops the switch.
                if (KRoomHandler.getInstance().getRoomController().isModeSwitchLocked() || KRoomHandler.getInstance().isModeSwitchBlocked()) {
                    // 当前状态禁止切换模式
                    CustomToast.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.switch_pk_tips));
                    return;
                }
                // Multi-radio mode blocks the switch while KTV is active on the mic module.
                if (RoomModuleHub.getGiftModule().isMultiRadioMode() && RoomModuleHub.getMicModule().isKtvActive()) {
                    CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.kroom_multi_radio_ktv_change_mode_tip));
                    return;
                }
                // Mode 4 becomes changeRoomMode(1) and mode 6 becomes changeRoomMode(2); every
                // other mode goes to switchPK. The click handler passes 0 for free, 1 for PK, 3
                // for ring and 4 for entertainment.
                if (mode == 4) {
                    KRoomJNI.changeRoomMode(1);
                } else if (mode == 6) {
                    KRoomJNI.changeRoomMode(2);
                } else {
                    KRoomJNI.switchPK(mode);
                }
                // Shown after the request is sent. handleMessage dismisses it when a "pk" result
                // or one of the what 1 to 4 messages arrives.
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        });
        confirmDialog.setContentText(text);
        confirmDialog.show();
    }

    @OnClick({R.id.hst_change_cover, R.id.kri_owner, R.id.kri_access, R.id.kri_sorting, R.id.kri_ring_set,
            R.id.kri_update, R.id.kri_admin, R.id.kri_vip, R.id.kri_host,R.id.tv_mode_free, R.id.tv_mode_ring, R.id.tv_mode_pk, R.id.tv_mode_entertainment,
            R.id.kri_block, R.id.kri_sorting_limit, R.id.kri_banned, R.id.kri_intro, R.id.kri_announcement,
            R.id.kri_entertainment_theme_library, R.id.kri_create_clan_room})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.hst_change_cover:
                pickCoverImage();
                break;

            case R.id.kri_owner:
                // For non-owners the owner's card starts loading, and onLoadStart shows the popup.
                if (isOwner) {
                    launchNameEdit();
                } else {
                    KRoomUserInfo userInfo1 = RoomRouter.getOwnerInfo();
                    userCardPopup.loadUserInfo(userInfo1);
                }
                break;
            case R.id.kri_access:
                // Access settings use type 12 and carry the current access type and password.
                if (isOwner) {
                    intent = new Intent(getActivity(), KRoomSettingActivity.class);
                    intent.putExtra("extra_setting_type", 12);
                    intent.putExtra("extra_permi_type", kRoomInfo.getType());
                    intent.putExtra("extra_password", kRoomInfo.getPasswd());
                    startActivity(intent);
                }
                break;
            case R.id.kri_admin:
                // The member-list rows open KRoomSettingActivity with a setting type: 10 admins,
                // 11 VIPs, 14 banned, 15 block, and 13 mic ordering. The list rows also pass
                // whether the viewer owns the room.
                intent = new Intent(getActivity(), KRoomSettingActivity.class);
                intent.putExtra("extra_setting_type", 10);
                intent.putExtra("extra_is_room_owner", isOwner);
                getActivity().startActivity(intent);
                break;
            case R.id.kri_vip:
                intent = new Intent(getActivity(), KRoomSettingActivity.class);
                intent.putExtra("extra_setting_type", 11);
                intent.putExtra("extra_is_room_owner", isOwner);
                getActivity().startActivity(intent);
                break;
            case R.id.kri_host:
                // Posts event 607 before opening the host screen, and clears the new tag shown by
                // refreshHost.
                EventBus.getInstance().post(new EventBus.EventMessage(607));
                intent = new Intent(getActivity(), KRoomHostActivity.class);
                getActivity().startActivity(intent);
                mKriHost.removeNewTag();
                break;
            case R.id.kri_update:
                // Opens the upgrade page only when the last members callback reported canUpgrade.
                if (updateAvailable) {
                    intent = new Intent(getContext(), BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url", UrlConfig.upgradeKtvUrl);
                    ActivityLauncher.start(getContext(), intent);
                }
                break;
            case R.id.kri_ring_set:
                startActivity(new Intent(getActivity(), KRoomRingSetActivity.class));
                break;
            case R.id.tv_mode_free:
                // Each mode tab checks the network first and only shows a toast when offline.
                if (!NetworkUtils.isNetworkConnected()) {
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    return;
                }
                // From entertainment mode the free tab asks to close it with mode 0 and the
                // close_amuse_mode text. From PK, link or ring mode it asks with the close_pk_hint
                // text. If the room is already free, nothing happens.
                if (RoomModuleHub.getGiftModule().isEntertainmentMode()) {
                    //关闭娱乐模式
                    showModeSwitchConfirm(0, ResourceHelper.getInstance().getString(R.string.close_amuse_mode));
                    return;
                } else if (RoomModuleHub.getGiftModule().isPkMode()
                        || RoomModuleHub.getGiftModule().isLinkMode()
                        || RoomModuleHub.getGiftModule().isRingMode()) {
                    showModeSwitchConfirm(0, ResourceHelper.getInstance().getString(R.string.close_pk_hint));
                }
                break;
            case R.id.tv_mode_ring:
                if (!NetworkUtils.isNetworkConnected()) {
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    return;
                }
                // The ring tab asks for mode 3 only when the room is not already in ring mode.
                if (!RoomModuleHub.getGiftModule().isRingMode()) {
                    showModeSwitchConfirm(3, ResourceHelper.getInstance().getString(R.string.open_ring_hint));
                }
                break;
            case R.id.tv_mode_pk:
                if (!NetworkUtils.isNetworkConnected()) {
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    return;
                }
                // The PK tab asks for mode 1 only when the room is not already in PK mode.
                if (!RoomModuleHub.getGiftModule().isPkMode()) {
                    showModeSwitchConfirm(1, ResourceHelper.getInstance().getString(R.string.open_pk_hint));
                }
                break;
            case R.id.tv_mode_entertainment:
                if (!NetworkUtils.isNetworkConnected()) {
                    CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    return;
                }
                // The entertainment tab toggles: while entertainment is active it asks to close
                // with mode 0, and otherwise it asks to open with mode 4.
                if (RoomModuleHub.getGiftModule().isEntertainmentMode()) {
                    //关闭娱乐模式
                    showModeSwitchConfirm(0, ResourceHelper.getInstance().getString(R.string.close_amuse_mode));
                    return;
                } else {
                    showModeSwitchConfirm(4, ResourceHelper.getInstance().getString(R.string.open_amuse_mode));
                }

                break;
            case R.id.kri_banned:
                intent = new Intent(getActivity(), KRoomSettingActivity.class);
                intent.putExtra("extra_setting_type", 14);
                intent.putExtra("extra_is_room_owner", isOwner);
                getActivity().startActivity(intent);
                break;

            case R.id.kri_sorting:
                if (isOwner || isAdmin) {
                    intent = new Intent(getActivity(), KRoomSettingActivity.class);
                    intent.putExtra("extra_setting_type", 13);
                    intent.putExtra("selected_flag", kRoomInfo.getPropers().getMic_control());
                    startActivity(intent);
                }

                break;

            case R.id.kri_sorting_limit:
                if (isOwner || isAdmin) {
                    // The popup preselects the current mic limit and opens at the bottom of the
                    // fragment's view.
                    if (null != sortingLimitPopup) {

                        sortingLimitPopup.setSelectedLimit(kRoomInfo.getPropers().getMic_limit());
                        sortingLimitPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                    }
                }

                break;
            case R.id.kri_block:
                intent = new Intent(getActivity(), KRoomSettingActivity.class);
                intent.putExtra("extra_setting_type", 15);
                intent.putExtra("extra_is_room_owner", isOwner);
                getActivity().startActivity(intent);
                break;

            case R.id.kri_intro:
                if (isOwner) {
                    // The intro editor opens with the text the row currently shows, not the stored
                    // snapshot.
                    launchIntroEdit(mKriIntro.getIntro());
                }
                break;
            case R.id.kri_announcement:
                if (isOwner || isAdmin) {
                    launchBulletinEdit(mKriAnnouncement.getIntro());
                }
                break;
            case R.id.kri_entertainment_theme_library:
                // The theme library screen receives the room id under "rid".
                startActivity(new Intent(getContext(), EntertainmentThemeActivity.class)
                        .putExtra("rid", kRoomInfo.getRoomId()));
                break;
            case R.id.kri_create_clan_room:
                intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.familyExplainUrl);
                startActivity(intent);
                break;
        }
    }

    public void pickCoverImage() {
        // Starts the image picker with the file name room_cover.jpg; onActivityResult forwards the
        // picker's result.
        ImagePicker.startPick(getActivity(), "room_cover.jpg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this callback before the snapshot is read. The Handler is created
        // after the listeners are added, so callbacks arriving before then are dropped by their
        // null checks.
        presenter = new RoomEventHandler();
        presenter.withCallback(this);
        loadRoomInfo();
        KRoomEventDispatcher.getInstance().addListener(this);
        handler = new Handler(this);
        // Registers only for event code 8018, which onEvent handles.
        EventBus.getInstance().register(this, 8018);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current snapshot as a Serializable under extra_roominfo.
        outState.putSerializable("extra_roominfo", kRoomInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kroom_info_new, container, false);
        // Views must be bound here, before onActivityCreated calls initViews, because every
        // refresh helper touches them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Releases the bound views. Setting unbinder to null makes a repeated call skip the
            // unbind.
            unbinder.unbind();
        }
        unbinder = null;
    }

    @Override
    public void onFileReceived(File file) {
        // The file is kept for onRoomPicUpdated. The upload starts only when the network is
        // connected, and the LoadingDialog2 shown here is hidden by onRoomPicUpdated; offline, a
        // network toast is shown and no upload starts.
        coverFile = file;
        if (NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.showLoading(getActivity(), R.string.loading);
            RoomManager.getInstance().updateRoomPic(kRoomInfo.getRoomId(), file, false);
        } else {
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    public void onRoomInfoUpdated() {
        // Posts event 6105 with success, then reloads the snapshot on the UI thread if the
        // fragment is still attached and not being removed. Only texts are refreshed here;
        // visibility and arrows stay as initViews set them.
        EventBus.EventMessage msg = new EventBus.EventMessage(6105);
        msg.success = true;
        EventBus.getInstance().post(msg);
        if (!isDetached() && getActivity() != null && !isRemoving()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    kRoomInfo = RoomRouter.getRoomInfo();
                    kRoomInfo.initKRoomInfo(KRoomHandler.getInstance().getRoomProperties());
                    mTvKroomInfoName.setText(kRoomInfo.getName());
                    if (myUid == currentUserInfo.getUid()) {
                        mKriOwner.setContent(kRoomInfo.getName());
                        // The owner's title here is room_name, while refreshOwner uses kroom_name.
                        mKriOwner.setTitle(HSingApplication.getResString(R.string.room_name));
                    } else {
                        mKriOwner.setContent(currentUserInfo.getName());
                        mKriOwner.setTitle(HSingApplication.getResString(R.string.kroom_owner));
                    }
                    String userAccess;
                    // Here any type other than 1 gets the password wording, while refreshAccess
                    // leaves types other than 1 and 2 empty.
                    if (kRoomInfo.getType() == 1) {
                        userAccess = ResourceHelper.getInstance().getString(R.string.anyone);
                    } else if (myUid == currentUserInfo.getUid()) {
                        userAccess = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.enter_by_passward_s), kRoomInfo.getPasswd());
                    } else {
                        userAccess = ResourceHelper.getInstance().getString(R.string.enter_by_passward);
                    }
                    mKriIntro.setIntro(kRoomInfo.getIntro());
                    mKriAnnouncement.setIntro(kRoomInfo.getBulletin());
                    mKriAccess.setContent(userAccess);
                    mKriSorting.setContent(describeMicControl(kRoomInfo.getPropers().getMic_control()));
                    mKriSortingLimit.setContent(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.item_d), kRoomInfo.getPropers().getMic_limit()));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter hook runs on every resume, not only the first.
        resumePresenter();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first, and the Handler's queue is then emptied so that no pending
        // message reaches handleMessage after the views are gone.
        presenter.unregisterListener();
        EventBus.getInstance().unregister(this);
        KRoomEventDispatcher.getInstance().removeListener(this);
        RoomManager.getInstance().removeListener(this);
        // Passing null removes every pending callback and message, whatever its what value.
        handler.removeCallbacksAndMessages(null);
        if (userCardPopup != null) {
            // Clearing userCardPopup makes onLoadStart's null check stop showing the popup after
            // destruction.
            userCardPopup.onCardReady();
            userCardPopup.dismiss();
            userCardPopup = null;

        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This listener is added here and removed in onDestroy. initViews runs here because it
        // needs the activity for its dialogs and needs the views bound in onCreateView.
        RoomManager.getInstance().addListener(this);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, to ImagePicker along with the
        // activity.
        ImagePicker.onPhotoResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onSpeakStateChanged(boolean isSpeaking) {

    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onMicStateChanged(boolean isOpen) {

    }

    /**
     * The edit callbacks are static and hold no fragment reference. When RoomRouter returns false,
     * each one shows the network-failure toast through the application context.
     */
    private static class NameEditCallback extends EditActivity.SaveCallback {

        @Override
        public void onSave(String name) {
            if (!RoomRouter.changeRoomName(name)) {
                Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class IntroEditCallback extends EditActivity.SaveCallback {

        @Override
        public void onSave(String intro) {
            // The intro goes in the first slot with mode 1; the bulletin callback uses the second
            // slot with mode 2.
            if (!RoomRouter.changeRoomInfo(intro, null, 1)) {
                Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class BulletinEditCallback extends EditActivity.SaveCallback {

        @Override
        public void onSave(String intro) {
            // The bulletin goes in the second slot, with mode 2 and a null first slot.
            if (!RoomRouter.changeRoomInfo(null, intro, 2)) {
                Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
