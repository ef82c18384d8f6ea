/*
 * Turns a layout resource id plus an inflated root view into the matching data-binding object, and
 * turns a root-view tag string back into a layout resource id. getDataBinder first maps the
 * resource id to a local number from 1 to 140 through the static sLayoutIds table. It then reads
 * the root view's tag and hands off, by blocks of fifty, to one of three switch methods; each
 * checks the tag against the layout's expected string and constructs one binding class. A second
 * getDataBinder variant takes several root views and serves only layout_live_lyric. getLayoutId
 * answers from a separate string-keyed map held in a nested class, convertBrIdToString from a
 * one-entry table, and collectDependencies names the library mapper used alongside this one.
 * Unknown ids come back as null or 0, whereas a known layout whose root tag is missing or
 * different raises an exception.
 */
package com.valtemex.hsing;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.databinding.AcMaterialPreviewBinding;
import com.valtemex.hsing.databinding.ActivityLiveManagerBinding;
import com.valtemex.hsing.databinding.AnchorCardBinding;
import com.valtemex.hsing.databinding.CharmRankBinding;
import com.valtemex.hsing.databinding.CharmRankBinding2;
import com.valtemex.hsing.databinding.CharmRankItemBinding;
import com.valtemex.hsing.databinding.CherishErrorBinding;
import com.valtemex.hsing.databinding.CherishFansBinding;
import com.valtemex.hsing.databinding.CherishFunctionBinding;
import com.valtemex.hsing.databinding.CherishGiftBagItemBindingImpl;
import com.valtemex.hsing.databinding.CherishGiftDetailBinding;
import com.valtemex.hsing.databinding.CherishGiftDetailBinding2;
import com.valtemex.hsing.databinding.CherishGiftFragmentBindingImpl;
import com.valtemex.hsing.databinding.CherishJoinedBinding;
import com.valtemex.hsing.databinding.CherishJoinedFragmentBindingImpl;
import com.valtemex.hsing.databinding.CherishLevelBinding;
import com.valtemex.hsing.databinding.CherishNameSettingBinding;
import com.valtemex.hsing.databinding.CherishPageBindingImpl;
import com.valtemex.hsing.databinding.CherishPayImplBinding;
import com.valtemex.hsing.databinding.CherishProfileBindingImpl;
import com.valtemex.hsing.databinding.CherishSettingBinding;
import com.valtemex.hsing.databinding.CherishTabBinding;
import com.valtemex.hsing.databinding.CherishTaskBinding;
import com.valtemex.hsing.databinding.CherishTaskBindingImpl;
import com.valtemex.hsing.databinding.CherishTaskImplBinding;
import com.valtemex.hsing.databinding.ChatPanelBindingImpl;
import com.valtemex.hsing.databinding.ClickableItemBindingImpl;
import com.valtemex.hsing.databinding.CoinRewardBinding;
import com.valtemex.hsing.databinding.CommandInputBinding;
import com.valtemex.hsing.databinding.ContainerBinding;
import com.valtemex.hsing.databinding.CoverBindingImpl;
import com.valtemex.hsing.databinding.CropImageBinding2;
import com.valtemex.hsing.databinding.DialogGuardStarBinding;
import com.valtemex.hsing.databinding.DynamicConfigBinding;
import com.valtemex.hsing.databinding.EditTextToolbarBinding;
import com.valtemex.hsing.databinding.EnterAnimBinding;
import com.valtemex.hsing.databinding.EnterBayWindowBinding;
import com.valtemex.hsing.databinding.FaceToolsBinding;
import com.valtemex.hsing.databinding.FaceToolsBindingImpl;
import com.valtemex.hsing.databinding.FilterItemBinding;
import com.valtemex.hsing.databinding.FooterLoadMoreBinding;
import com.valtemex.hsing.databinding.FragmentLiveMySongBinding;
import com.valtemex.hsing.databinding.FrRecMaterialBinding;
import com.valtemex.hsing.databinding.FriendsSongBinding;
import com.valtemex.hsing.databinding.FriendsSongDetailBinding;
import com.valtemex.hsing.databinding.FriendsSongItemBindingImpl;
import com.valtemex.hsing.databinding.FriendsSongSingerBinding;
import com.valtemex.hsing.databinding.FullAnnounceBinding;
import com.valtemex.hsing.databinding.GiftInputBinding;
import com.valtemex.hsing.databinding.GiftRecordBinding;
import com.valtemex.hsing.databinding.GiftRecordImplBinding;
import com.valtemex.hsing.databinding.GiftSendPanelBinding;
import com.valtemex.hsing.databinding.GiftUserLayoutBinding;
import com.valtemex.hsing.databinding.GuardAuthBinding;
import com.valtemex.hsing.databinding.GuardStarBinding;
import com.valtemex.hsing.databinding.GuardStarBinding2;
import com.valtemex.hsing.databinding.GuardStarBinding3;
import com.valtemex.hsing.databinding.GuardStarBindingImpl;
import com.valtemex.hsing.databinding.GuardStarDialogBinding2;
import com.valtemex.hsing.databinding.GuardStarKnightItemBindingImpl;
import com.valtemex.hsing.databinding.GuardStaresBinding;
import com.valtemex.hsing.databinding.GuardTypeImplBinding;
import com.valtemex.hsing.databinding.HistoryRankBinding;
import com.valtemex.hsing.databinding.HistoryRankItemBinding;
import com.valtemex.hsing.databinding.HotRecommendBinding;
import com.valtemex.hsing.databinding.HotTopicBinding;
import com.valtemex.hsing.databinding.IconPointItemBindingImpl;
import com.valtemex.hsing.databinding.IncludeSongClanLayoutBinding;
import com.valtemex.hsing.databinding.InnerDetailBinding;
import com.valtemex.hsing.databinding.InviteInputBindingImpl;
import com.valtemex.hsing.databinding.KroomCardBinding;
import com.valtemex.hsing.databinding.LiveActivityBinding2;
import com.valtemex.hsing.databinding.LiveActivityItemBinding;
import com.valtemex.hsing.databinding.LiveAnimBinding;
import com.valtemex.hsing.databinding.LiveAnimBinding2;
import com.valtemex.hsing.databinding.LiveAnimBindingImpl;
import com.valtemex.hsing.databinding.LiveAudienceTabBinding;
import com.valtemex.hsing.databinding.LiveBottomBtnBinding2;
import com.valtemex.hsing.databinding.LiveFinishedBinding;
import com.valtemex.hsing.databinding.LiveLinkApplyBinding;
import com.valtemex.hsing.databinding.LiveLinkingBinding;
import com.valtemex.hsing.databinding.LiveMoreFuncBinding2;
import com.valtemex.hsing.databinding.LiveMsgBinding;
import com.valtemex.hsing.databinding.LivePxLayoutBindingImpl;
import com.valtemex.hsing.databinding.LiveRecommendImplBinding;
import com.valtemex.hsing.databinding.LiveRecommendItemBindingImpl;
import com.valtemex.hsing.databinding.LiveRedPacketImplBinding;
import com.valtemex.hsing.databinding.LiveRendererBinding;
import com.valtemex.hsing.databinding.LiveRoomBinding2;
import com.valtemex.hsing.databinding.LiveRoomFocusFragmentBindingImpl;
import com.valtemex.hsing.databinding.LiveRoomItemBinding;
import com.valtemex.hsing.databinding.LiveRoomItemBinding2;
import com.valtemex.hsing.databinding.LiveRoomItemBinding3;
import com.valtemex.hsing.databinding.LiveRoomSearchBinding;
import com.valtemex.hsing.databinding.LiveRoomSearchBinding2;
import com.valtemex.hsing.databinding.LiveStartBinding;
import com.valtemex.hsing.databinding.LyricImplBinding;
import com.valtemex.hsing.databinding.MoveVolumeBindingImpl;
import com.valtemex.hsing.databinding.MvEditBinding;
import com.valtemex.hsing.databinding.NoDataRecyclerBinding;
import com.valtemex.hsing.databinding.PhotoCropBindingImpl;
import com.valtemex.hsing.databinding.PhotoItemBinding;
import com.valtemex.hsing.databinding.PhotoListBindingImpl;
import com.valtemex.hsing.databinding.PhotoListImplBinding;
import com.valtemex.hsing.databinding.PhotoPickerItemBinding;
import com.valtemex.hsing.databinding.PhotoSelectBinding;
import com.valtemex.hsing.databinding.PortraitTipBinding;
import com.valtemex.hsing.databinding.RankTopThreeBinding;
import com.valtemex.hsing.databinding.RadioRoomUpdateBinding;
import com.valtemex.hsing.databinding.RecordActivityBinding;
import com.valtemex.hsing.databinding.RecyclerLoadingBinding;
import com.valtemex.hsing.databinding.RecyclerRefreshBinding;
import com.valtemex.hsing.databinding.RecyclerSwipeBinding;
import com.valtemex.hsing.databinding.RedEnvelopeRecordBinding;
import com.valtemex.hsing.databinding.RedPacketBinding;
import com.valtemex.hsing.databinding.ResolutionSettingBinding;
import com.valtemex.hsing.databinding.RichRankBindingImpl;
import com.valtemex.hsing.databinding.RoleItemImplBinding;
import com.valtemex.hsing.databinding.ScrollFuncBinding;
import com.valtemex.hsing.databinding.SeekBarPagerBindingImpl;
import com.valtemex.hsing.databinding.SoundEffectBinding2;
import com.valtemex.hsing.databinding.SongClanItemBinding;
import com.valtemex.hsing.databinding.SongStateItemBinding;
import com.valtemex.hsing.databinding.SpecialGiftBindingImpl;
import com.valtemex.hsing.databinding.StickerFaceToolsItemBinding;
import com.valtemex.hsing.databinding.SubZoneItemBindingImpl;
import com.valtemex.hsing.databinding.SwitchZoneBinding2;
import com.valtemex.hsing.databinding.SwitchZoneBinding3;
import com.valtemex.hsing.databinding.TabPagerBinding;
import com.valtemex.hsing.databinding.TemplateItemBinding2;
import com.valtemex.hsing.databinding.ToolBarViewPagerBindingImpl;
import com.valtemex.hsing.databinding.ToolbarPagerBinding;
import com.valtemex.hsing.databinding.UserAwardBinding;
import com.valtemex.hsing.databinding.UserItemBinding;
import com.valtemex.hsing.databinding.UserItemBinding2;
import com.valtemex.hsing.databinding.VideoRecordBindingImpl;
import com.valtemex.hsing.databinding.ViewPagerToolbarBinding;
import com.valtemex.hsing.databinding.VolumeAppBarBinding;
import com.valtemex.hsing.databinding.WelcomeThxSettingsBinding;
import com.valtemex.hsing.databinding.ZoneListBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields: the layout table, the tag map and the variable-name table are all
 * static, so every instance gives the same answers and creating several instances changes nothing
 * about lookups.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
   * hold. getDataBinder treats 0 as "not one of these layouts", so a layout given local number 0
   * could never be reached through either getDataBinder.
   */
  private static final int LAYOUT_ACMATERIALPREVIEW = 1;

  /**
   * The numbers run consecutively, following the ASCII order of the layout names. Only the numbers
   * matter to the dispatch in getDataBinder, so a renumbered constant must still land in the block
   * of fifty whose switch method holds its case.
   */
  private static final int LAYOUT_ACMETERIALPICKER = 2;

  private static final int LAYOUT_ACTIVITYCHERISHJOINED = 3;

  private static final int LAYOUT_ACTIVITYCHERISHSETTINGFANS = 4;

  private static final int LAYOUT_ACTIVITYCHERISHSETTINGHOST = 5;

  private static final int LAYOUT_ACTIVITYCHOOSECUSTOMMVPIC = 6;

  private static final int LAYOUT_ACTIVITYCROPIMAGE = 7;

  private static final int LAYOUT_ACTIVITYEARNINGCENTER = 8;

  private static final int LAYOUT_ACTIVITYLIVEAUTORESPONSE = 9;

  private static final int LAYOUT_ACTIVITYLIVEBLACKBLOCK = 10;

  private static final int LAYOUT_ACTIVITYLIVECOVER = 11;

  private static final int LAYOUT_ACTIVITYLIVEENDANCHOR = 12;

  private static final int LAYOUT_ACTIVITYLIVEENDAUDIENCE = 13;

  private static final int LAYOUT_ACTIVITYLIVEMANAGER = 14;

  private static final int LAYOUT_ACTIVITYLIVEPXSETTING = 15;

  private static final int LAYOUT_ACTIVITYLIVEROOMSEARCH = 16;

  private static final int LAYOUT_ACTIVITYLIVESETTING = 17;

  private static final int LAYOUT_ACTIVITYLIVESTAGEASSIST = 18;

  private static final int LAYOUT_ACTIVITYMVEDIT = 19;

  private static final int LAYOUT_ACTIVITYPLAYBACK = 20;

  private static final int LAYOUT_ACTIVITYSTARTEDREMIND = 21;

  private static final int LAYOUT_ACTIVITYSWITCHZONE = 22;

  private static final int LAYOUT_ACTIVITYUPLOADCUSTOMMV = 23;

  /**
   * Local number 24: (24 - 1) / 50 = 0, so getDataBinder routes this layout to
   * internalGetViewDataBinding0, where its case pairs it with ClickableItemBindingImpl.
   */
  private static final int LAYOUT_DATABINDINGHOLDER = 24;

  private static final int LAYOUT_DIALOGBETREASURECANDIDATE = 25;

  private static final int LAYOUT_DIALOGFACETOOLS = 26;

  private static final int LAYOUT_DIALOGGUARDSTAR = 27;

  private static final int LAYOUT_DIALOGGUARDSTAREDIT = 28;

  private static final int LAYOUT_DIALOGHANDTOOLS = 29;

  private static final int LAYOUT_DIALOGLIVEFACEEFFECT = 30;

  private static final int LAYOUT_DIALOGLIVELINKAPPLY = 31;

  private static final int LAYOUT_DIALOGLIVELINKSTATE = 32;

  private static final int LAYOUT_DIALOGSPECIALGIFT = 33;

  private static final int LAYOUT_DIALOGSTICKER = 34;

  private static final int LAYOUT_ENTERBAYWINDOWANDCARHIGH = 35;

  private static final int LAYOUT_ENTERBAYWINDOWANDCARNORMAL = 36;

  private static final int LAYOUT_ENTERBAYWINDOWANDCARSUPER = 37;

  private static final int LAYOUT_FRALBUMMATERIAL = 38;

  private static final int LAYOUT_FRLOCALMATERIAL = 39;

  private static final int LAYOUT_FRRECMATERIAL = 40;

  private static final int LAYOUT_FRSONGADJUST = 41;

  private static final int LAYOUT_FRTEMPLATE = 42;

  private static final int LAYOUT_FRAGMENTCHERISHJOINED = 43;

  private static final int LAYOUT_FRAGMENTDIALOGLIVECHERISH = 44;

  private static final int LAYOUT_FRAGMENTDIALOGLIVECHERISHBUY = 45;

  private static final int LAYOUT_FRAGMENTFRIENDSREC = 46;

  private static final int LAYOUT_FRAGMENTGUARDSTARIN = 47;

  private static final int LAYOUT_FRAGMENTLIVEAUDIENCE = 48;

  private static final int LAYOUT_FRAGMENTLIVEBLACK = 49;

  /**
   * Last number of the first block: (50 - 1) / 50 = 0. Changing this value to 51 would route the
   * layout to internalGetViewDataBinding1, which has no case for it and would return null instead
   * of a binding.
   */
  private static final int LAYOUT_FRAGMENTLIVECHERISHGIFT = 50;

  /**
   * First number of the second block: (51 - 1) / 50 = 1, so from here on getDataBinder calls
   * internalGetViewDataBinding1.
   */
  private static final int LAYOUT_FRAGMENTLIVECHERISHLIST = 51;

  private static final int LAYOUT_FRAGMENTLIVECHERISHTASK = 52;

  private static final int LAYOUT_FRAGMENTLIVEMYSONG = 53;

  private static final int LAYOUT_FRAGMENTLIVEROOM = 54;

  private static final int LAYOUT_FRAGMENTLIVEROOMAUDIENCE = 55;

  private static final int LAYOUT_FRAGMENTLIVEROOMFOCUS = 56;

  private static final int LAYOUT_FRAGMENTLIVEROOMHOTSONG = 57;

  private static final int LAYOUT_FRAGMENTLIVEROOMRECOMMEND = 58;

  private static final int LAYOUT_FRIENDSSONG = 59;

  private static final int LAYOUT_FRIENDSSONGSINGERLAYOUTALL = 60;

  private static final int LAYOUT_GUARDSTARHASNOTSETTLED = 61;

  private static final int LAYOUT_GUARDSTARSETTLINGANDSETTLED = 62;

  private static final int LAYOUT_INCLUDELAYOUTCHERISHBASICINFO = 63;

  private static final int LAYOUT_INCLUDELAYOUTCHERISHHASNOTSETTLED = 64;

  private static final int LAYOUT_INCLUDELAYOUTCHERISHHASSETTLED = 65;

  private static final int LAYOUT_INCLUDESONGCLANLAYOUT = 66;

  private static final int LAYOUT_ITEMCHARMRANKTOP3 = 67;

  private static final int LAYOUT_ITEMCHERISHFUNCTION = 68;

  private static final int LAYOUT_ITEMCHERISHGIFT = 69;

  private static final int LAYOUT_ITEMCHERISHGIFTDETAIL = 70;

  private static final int LAYOUT_ITEMCHERISHJOINED = 71;

  private static final int LAYOUT_ITEMCHERISHLIST = 72;

  private static final int LAYOUT_ITEMCHERISHTASK = 73;

  /**
   * Worked example of the block split: 74 gives (74 - 1) / 50 = 73 / 50 = 1 in integer division,
   * so item_guard_in is served by the second switch method.
   */
  private static final int LAYOUT_ITEMGUARDIN = 74;

  private static final int LAYOUT_ITEMGUARDSTARAUTHORITY = 75;

  private static final int LAYOUT_ITEMGUARDSTARKNIGHT = 76;

  private static final int LAYOUT_ITEMGUARDTYPE = 77;

  private static final int LAYOUT_ITEMGUARDTYPESUCCESS = 78;

  private static final int LAYOUT_ITEMHISTORYRANK = 79;

  private static final int LAYOUT_ITEMHISTORYRANKSUB = 80;

  private static final int LAYOUT_ITEMLIVEAPPLICANT = 81;

  private static final int LAYOUT_ITEMLIVEBEAUTY = 82;

  private static final int LAYOUT_ITEMLIVEBLACKBLOCKUSER = 83;

  private static final int LAYOUT_ITEMLIVEFILTER = 84;

  private static final int LAYOUT_ITEMLIVEMYSONG = 85;

  private static final int LAYOUT_ITEMLIVEROLE = 86;

  private static final int LAYOUT_ITEMLIVEROOMCONTRIBUTEAUDIENCE = 87;

  private static final int LAYOUT_ITEMLIVEROOMRECOMMEND = 88;

  private static final int LAYOUT_ITEMMATERIALPHOTO = 89;

  private static final int LAYOUT_ITEMRECOMMENDLIVE = 90;

  private static final int LAYOUT_ITEMRICHRANKTOP3 = 91;

  private static final int LAYOUT_ITEMSEARCHHOTTOPICLIST = 92;

  private static final int LAYOUT_ITEMSELECTEDPHOTO = 93;

  private static final int LAYOUT_ITEMSTARTEDREMIND = 94;

  private static final int LAYOUT_ITEMSUBZONE = 95;

  private static final int LAYOUT_ITEMSWITCHZONE = 96;

  private static final int LAYOUT_ITEMTEMPLATE = 97;

  private static final int LAYOUT_LAYOUTADJUSTSOUND = 98;

  private static final int LAYOUT_LAYOUTADJUSTVOLUME = 99;

  /**
   * Last number of the second block: (100 - 1) / 50 = 99 / 50 = 1, so this layout's case sits at
   * the end of internalGetViewDataBinding1.
   */
  private static final int LAYOUT_LAYOUTCHERISHNAMEPLATE = 100;

  /**
   * First number of the third block: (101 - 1) / 50 = 2, which selects
   * internalGetViewDataBinding2.
   */
  private static final int LAYOUT_LAYOUTDIALOGLIVEANCHORREDPACKETCONFIG = 101;

  private static final int LAYOUT_LAYOUTDIALOGLIVECHOSESONG = 102;

  private static final int LAYOUT_LAYOUTDIALOGLIVEGIFTRECORD = 103;

  private static final int LAYOUT_LAYOUTDIALOGLIVEINVITE = 104;

  private static final int LAYOUT_LAYOUTDIALOGLIVEMOREFUNC = 105;

  private static final int LAYOUT_LAYOUTDIALOGLIVEREDPACKETOPEN = 106;

  private static final int LAYOUT_LAYOUTDIALOGLIVEREDPACKETRECORD = 107;

  private static final int LAYOUT_LAYOUTDIALOGLIVESENDGIFT = 108;

  private static final int LAYOUT_LAYOUTDIALOGRADIOROOMUPDATE = 109;

  private static final int LAYOUT_LAYOUTDIALOGSHAREWRAP = 110;

  private static final int LAYOUT_LAYOUTENTERBAYWINDOW = 111;

  private static final int LAYOUT_LAYOUTFRIENDSSONGCOMMENTLOVELISTEN = 112;

  private static final int LAYOUT_LAYOUTFRIENDSSONGCONTENT = 113;

  private static final int LAYOUT_LAYOUTITEMLIVEACTIVITY = 114;

  private static final int LAYOUT_LAYOUTITEMLIVEACTIVITYONLINEAWARD = 115;

  private static final int LAYOUT_LAYOUTITEMLIVEANCHORREDPACKET = 116;

  private static final int LAYOUT_LAYOUTITEMLIVEBOTTOMVIEW = 117;

  private static final int LAYOUT_LAYOUTITEMLIVEGIFTRECORD = 118;

  private static final int LAYOUT_LAYOUTITEMLIVELOADSTATE = 119;

  private static final int LAYOUT_LAYOUTITEMLIVEMOREFUNC = 120;

  private static final int LAYOUT_LAYOUTLIVE = 121;

  private static final int LAYOUT_LAYOUTLIVEANIMLAYOUT = 122;

  private static final int LAYOUT_LAYOUTLIVEBOTTOMVIEW = 123;

  private static final int LAYOUT_LAYOUTLIVECHARMTOP3 = 124;

  private static final int LAYOUT_LAYOUTLIVECHATINPUTVIEW = 125;

  private static final int LAYOUT_LAYOUTLIVECOINREWARDANNOUNCEMENT = 126;

  private static final int LAYOUT_LAYOUTLIVEFULLSCALEANNOUNCEMENT = 127;

  private static final int LAYOUT_LAYOUTLIVELOADING = 128;

  /**
   * Local number 129 is the only one the multi-view getDataBinder recognises. That method switches
   * on the number directly, so this constant is compared there as well as in
   * internalGetViewDataBinding2.
   */
  private static final int LAYOUT_LAYOUTLIVELYRIC = 129;

  private static final int LAYOUT_LAYOUTLIVEMSGVIEW = 130;

  private static final int LAYOUT_LAYOUTLIVEREDPACKET = 131;

  private static final int LAYOUT_LAYOUTLIVESELECTGIFTVIEW = 132;

  private static final int LAYOUT_LAYOUTLIVEUSERCARDDIALOG = 133;

  private static final int LAYOUT_LAYOUTRANKTOPVIEW = 134;

  private static final int LAYOUT_LAYOUTSENDGIFTBOTTOM = 135;

  private static final int LAYOUT_LAYOUTSENDGIFTUSERINFO = 136;

  private static final int LAYOUT_LAYOUTSTARTLIVE = 137;

  private static final int LAYOUT_POPLIVERECOMMEND = 138;

  private static final int LAYOUT_POPSWITCHZONE = 139;

  /**
   * Highest local number; both table capacities are set to 140 to match it. 139 / 50 = 2 keeps it
   * in the third method. Numbers up to 150 would also fit there, but 151 would give quotient 3,
   * which getDataBinder's switch does not handle, so such a layout would silently return null.
   */
  private static final int LAYOUT_SONGSINGLELAYOUT = 140;

  /**
   * Keys are layout resource ids and values are the local numbers above. The initial capacity of
   * 140 equals the number of puts in the static block, so filling the table never grows its
   * arrays.
   */
  private static final SparseIntArray sLayoutIds = new SparseIntArray(140);

  static {
    // Runs once when the class is initialised, before any method can read sLayoutIds.
    // SparseIntArray keeps its keys sorted and searches them by binary search, so the order of
    // these puts has no effect on lookups. A repeated key would overwrite the earlier value rather
    // than add a second entry.
    sLayoutIds.put(R.layout.ac_material_preview, LAYOUT_ACMATERIALPREVIEW);
    sLayoutIds.put(R.layout.ac_meterial_picker, LAYOUT_ACMETERIALPICKER);
    sLayoutIds.put(R.layout.activity_cherish_joined, LAYOUT_ACTIVITYCHERISHJOINED);
    sLayoutIds.put(R.layout.activity_cherish_setting_fans, LAYOUT_ACTIVITYCHERISHSETTINGFANS);
    sLayoutIds.put(R.layout.activity_cherish_setting_host, LAYOUT_ACTIVITYCHERISHSETTINGHOST);
    sLayoutIds.put(R.layout.activity_choose_custom_mv_pic, LAYOUT_ACTIVITYCHOOSECUSTOMMVPIC);
    sLayoutIds.put(R.layout.activity_crop_image, LAYOUT_ACTIVITYCROPIMAGE);
    sLayoutIds.put(R.layout.activity_earning_center, LAYOUT_ACTIVITYEARNINGCENTER);
    sLayoutIds.put(R.layout.activity_live_auto_response, LAYOUT_ACTIVITYLIVEAUTORESPONSE);
    sLayoutIds.put(R.layout.activity_live_black_block, LAYOUT_ACTIVITYLIVEBLACKBLOCK);
    sLayoutIds.put(R.layout.activity_live_cover, LAYOUT_ACTIVITYLIVECOVER);
    sLayoutIds.put(R.layout.activity_live_end_anchor, LAYOUT_ACTIVITYLIVEENDANCHOR);
    sLayoutIds.put(R.layout.activity_live_end_audience, LAYOUT_ACTIVITYLIVEENDAUDIENCE);
    sLayoutIds.put(R.layout.activity_live_manager, LAYOUT_ACTIVITYLIVEMANAGER);
    sLayoutIds.put(R.layout.activity_live_px_setting, LAYOUT_ACTIVITYLIVEPXSETTING);
    sLayoutIds.put(R.layout.activity_live_room_search, LAYOUT_ACTIVITYLIVEROOMSEARCH);
    sLayoutIds.put(R.layout.activity_live_setting, LAYOUT_ACTIVITYLIVESETTING);
    sLayoutIds.put(R.layout.activity_live_stage_assist, LAYOUT_ACTIVITYLIVESTAGEASSIST);
    sLayoutIds.put(R.layout.activity_mv_edit, LAYOUT_ACTIVITYMVEDIT);
    sLayoutIds.put(R.layout.activity_playback, LAYOUT_ACTIVITYPLAYBACK);
    sLayoutIds.put(R.layout.activity_started_remind, LAYOUT_ACTIVITYSTARTEDREMIND);
    sLayoutIds.put(R.layout.activity_switch_zone, LAYOUT_ACTIVITYSWITCHZONE);
    sLayoutIds.put(R.layout.activity_upload_custom_mv, LAYOUT_ACTIVITYUPLOADCUSTOMMV);
    // Registers local number 24. Like every put here, it links a resource id to the number whose
    // case in the switch methods checks the tag and builds the binding.
    sLayoutIds.put(R.layout.databinding_holder, LAYOUT_DATABINDINGHOLDER);
    sLayoutIds.put(R.layout.dialog_be_treasure_candidate, LAYOUT_DIALOGBETREASURECANDIDATE);
    sLayoutIds.put(R.layout.dialog_face_tools, LAYOUT_DIALOGFACETOOLS);
    sLayoutIds.put(R.layout.dialog_guard_star, LAYOUT_DIALOGGUARDSTAR);
    sLayoutIds.put(R.layout.dialog_guard_star_edit, LAYOUT_DIALOGGUARDSTAREDIT);
    sLayoutIds.put(R.layout.dialog_hand_tools, LAYOUT_DIALOGHANDTOOLS);
    sLayoutIds.put(R.layout.dialog_live_face_effect, LAYOUT_DIALOGLIVEFACEEFFECT);
    sLayoutIds.put(R.layout.dialog_live_link_apply, LAYOUT_DIALOGLIVELINKAPPLY);
    sLayoutIds.put(R.layout.dialog_live_link_state, LAYOUT_DIALOGLIVELINKSTATE);
    sLayoutIds.put(R.layout.dialog_special_gift, LAYOUT_DIALOGSPECIALGIFT);
    sLayoutIds.put(R.layout.dialog_sticker, LAYOUT_DIALOGSTICKER);
    sLayoutIds.put(R.layout.enter_bay_window_and_car_high, LAYOUT_ENTERBAYWINDOWANDCARHIGH);
    sLayoutIds.put(R.layout.enter_bay_window_and_car_normal, LAYOUT_ENTERBAYWINDOWANDCARNORMAL);
    sLayoutIds.put(R.layout.enter_bay_window_and_car_super, LAYOUT_ENTERBAYWINDOWANDCARSUPER);
    sLayoutIds.put(R.layout.fr_album_material, LAYOUT_FRALBUMMATERIAL);
    sLayoutIds.put(R.layout.fr_local_material, LAYOUT_FRLOCALMATERIAL);
    sLayoutIds.put(R.layout.fr_rec_material, LAYOUT_FRRECMATERIAL);
    sLayoutIds.put(R.layout.fr_song_adjust, LAYOUT_FRSONGADJUST);
    sLayoutIds.put(R.layout.fr_template, LAYOUT_FRTEMPLATE);
    sLayoutIds.put(R.layout.fragment_cherish_joined, LAYOUT_FRAGMENTCHERISHJOINED);
    sLayoutIds.put(R.layout.fragment_dialog_live_cherish, LAYOUT_FRAGMENTDIALOGLIVECHERISH);
    sLayoutIds.put(R.layout.fragment_dialog_live_cherish_buy, LAYOUT_FRAGMENTDIALOGLIVECHERISHBUY);
    sLayoutIds.put(R.layout.fragment_friends_rec, LAYOUT_FRAGMENTFRIENDSREC);
    sLayoutIds.put(R.layout.fragment_guard_star_in, LAYOUT_FRAGMENTGUARDSTARIN);
    sLayoutIds.put(R.layout.fragment_live_audience, LAYOUT_FRAGMENTLIVEAUDIENCE);
    sLayoutIds.put(R.layout.fragment_live_black, LAYOUT_FRAGMENTLIVEBLACK);
    sLayoutIds.put(R.layout.fragment_live_cherish_gift, LAYOUT_FRAGMENTLIVECHERISHGIFT);
    // From this entry on, the local numbers (51 and up) are handled by the second switch method;
    // the block split depends only on the value, not on where the put appears.
    sLayoutIds.put(R.layout.fragment_live_cherish_list, LAYOUT_FRAGMENTLIVECHERISHLIST);
    sLayoutIds.put(R.layout.fragment_live_cherish_task, LAYOUT_FRAGMENTLIVECHERISHTASK);
    sLayoutIds.put(R.layout.fragment_live_my_song, LAYOUT_FRAGMENTLIVEMYSONG);
    sLayoutIds.put(R.layout.fragment_live_room, LAYOUT_FRAGMENTLIVEROOM);
    sLayoutIds.put(R.layout.fragment_live_room_audience, LAYOUT_FRAGMENTLIVEROOMAUDIENCE);
    sLayoutIds.put(R.layout.fragment_live_room_focus, LAYOUT_FRAGMENTLIVEROOMFOCUS);
    sLayoutIds.put(R.layout.fragment_live_room_hot_song, LAYOUT_FRAGMENTLIVEROOMHOTSONG);
    sLayoutIds.put(R.layout.fragment_live_room_recommend, LAYOUT_FRAGMENTLIVEROOMRECOMMEND);
    sLayoutIds.put(R.layout.friends_song, LAYOUT_FRIENDSSONG);
    sLayoutIds.put(R.layout.friends_song_singer_layout_all, LAYOUT_FRIENDSSONGSINGERLAYOUTALL);
    sLayoutIds.put(R.layout.guard_star_has_not_settled, LAYOUT_GUARDSTARHASNOTSETTLED);
    sLayoutIds.put(R.layout.guard_star_settling_and_settled, LAYOUT_GUARDSTARSETTLINGANDSETTLED);
    sLayoutIds.put(R.layout.include_layout_cherish_basic_info, LAYOUT_INCLUDELAYOUTCHERISHBASICINFO);
    sLayoutIds.put(R.layout.include_layout_cherish_has_not_settled, LAYOUT_INCLUDELAYOUTCHERISHHASNOTSETTLED);
    sLayoutIds.put(R.layout.include_layout_cherish_has_settled, LAYOUT_INCLUDELAYOUTCHERISHHASSETTLED);
    sLayoutIds.put(R.layout.include_song_clan_layout, LAYOUT_INCLUDESONGCLANLAYOUT);
    sLayoutIds.put(R.layout.item_charm_rank_top3, LAYOUT_ITEMCHARMRANKTOP3);
    sLayoutIds.put(R.layout.item_cherish_function, LAYOUT_ITEMCHERISHFUNCTION);
    sLayoutIds.put(R.layout.item_cherish_gift, LAYOUT_ITEMCHERISHGIFT);
    sLayoutIds.put(R.layout.item_cherish_gift_detail, LAYOUT_ITEMCHERISHGIFTDETAIL);
    sLayoutIds.put(R.layout.item_cherish_joined, LAYOUT_ITEMCHERISHJOINED);
    sLayoutIds.put(R.layout.item_cherish_list, LAYOUT_ITEMCHERISHLIST);
    sLayoutIds.put(R.layout.item_cherish_task, LAYOUT_ITEMCHERISHTASK);
    sLayoutIds.put(R.layout.item_guard_in, LAYOUT_ITEMGUARDIN);
    sLayoutIds.put(R.layout.item_guard_star_authority, LAYOUT_ITEMGUARDSTARAUTHORITY);
    sLayoutIds.put(R.layout.item_guard_star_knight, LAYOUT_ITEMGUARDSTARKNIGHT);
    sLayoutIds.put(R.layout.item_guard_type, LAYOUT_ITEMGUARDTYPE);
    sLayoutIds.put(R.layout.item_guard_type_success, LAYOUT_ITEMGUARDTYPESUCCESS);
    sLayoutIds.put(R.layout.item_history_rank, LAYOUT_ITEMHISTORYRANK);
    sLayoutIds.put(R.layout.item_history_rank_sub, LAYOUT_ITEMHISTORYRANKSUB);
    sLayoutIds.put(R.layout.item_live_applicant, LAYOUT_ITEMLIVEAPPLICANT);
    sLayoutIds.put(R.layout.item_live_beauty, LAYOUT_ITEMLIVEBEAUTY);
    sLayoutIds.put(R.layout.item_live_black_block_user, LAYOUT_ITEMLIVEBLACKBLOCKUSER);
    sLayoutIds.put(R.layout.item_live_filter, LAYOUT_ITEMLIVEFILTER);
    sLayoutIds.put(R.layout.item_live_my_song, LAYOUT_ITEMLIVEMYSONG);
    sLayoutIds.put(R.layout.item_live_role, LAYOUT_ITEMLIVEROLE);
    sLayoutIds.put(R.layout.item_live_room_contribute_audience, LAYOUT_ITEMLIVEROOMCONTRIBUTEAUDIENCE);
    sLayoutIds.put(R.layout.item_live_room_recommend, LAYOUT_ITEMLIVEROOMRECOMMEND);
    sLayoutIds.put(R.layout.item_material_photo, LAYOUT_ITEMMATERIALPHOTO);
    sLayoutIds.put(R.layout.item_recommend_live, LAYOUT_ITEMRECOMMENDLIVE);
    sLayoutIds.put(R.layout.item_rich_rank_top3, LAYOUT_ITEMRICHRANKTOP3);
    sLayoutIds.put(R.layout.item_search_hot_topic_list, LAYOUT_ITEMSEARCHHOTTOPICLIST);
    sLayoutIds.put(R.layout.item_selected_photo, LAYOUT_ITEMSELECTEDPHOTO);
    sLayoutIds.put(R.layout.item_started_remind, LAYOUT_ITEMSTARTEDREMIND);
    sLayoutIds.put(R.layout.item_sub_zone, LAYOUT_ITEMSUBZONE);
    sLayoutIds.put(R.layout.item_switch_zone, LAYOUT_ITEMSWITCHZONE);
    sLayoutIds.put(R.layout.item_template, LAYOUT_ITEMTEMPLATE);
    sLayoutIds.put(R.layout.layout_adjust_sound, LAYOUT_LAYOUTADJUSTSOUND);
    sLayoutIds.put(R.layout.layout_adjust_volume, LAYOUT_LAYOUTADJUSTVOLUME);
    sLayoutIds.put(R.layout.layout_cherish_nameplate, LAYOUT_LAYOUTCHERISHNAMEPLATE);
    // Entries from here (101 and up) reach the third switch method.
    sLayoutIds.put(R.layout.layout_dialog_live_anchor_red_packet_config, LAYOUT_LAYOUTDIALOGLIVEANCHORREDPACKETCONFIG);
    sLayoutIds.put(R.layout.layout_dialog_live_chose_song, LAYOUT_LAYOUTDIALOGLIVECHOSESONG);
    sLayoutIds.put(R.layout.layout_dialog_live_gift_record, LAYOUT_LAYOUTDIALOGLIVEGIFTRECORD);
    sLayoutIds.put(R.layout.layout_dialog_live_invite, LAYOUT_LAYOUTDIALOGLIVEINVITE);
    sLayoutIds.put(R.layout.layout_dialog_live_more_func, LAYOUT_LAYOUTDIALOGLIVEMOREFUNC);
    sLayoutIds.put(R.layout.layout_dialog_live_red_packet_open, LAYOUT_LAYOUTDIALOGLIVEREDPACKETOPEN);
    sLayoutIds.put(R.layout.layout_dialog_live_red_packet_record, LAYOUT_LAYOUTDIALOGLIVEREDPACKETRECORD);
    sLayoutIds.put(R.layout.layout_dialog_live_send_gift, LAYOUT_LAYOUTDIALOGLIVESENDGIFT);
    sLayoutIds.put(R.layout.layout_dialog_radio_room_update, LAYOUT_LAYOUTDIALOGRADIOROOMUPDATE);
    sLayoutIds.put(R.layout.layout_dialog_share_wrap, LAYOUT_LAYOUTDIALOGSHAREWRAP);
    sLayoutIds.put(R.layout.layout_enter_bay_window, LAYOUT_LAYOUTENTERBAYWINDOW);
    sLayoutIds.put(R.layout.layout_friends_song_comment_love_listen, LAYOUT_LAYOUTFRIENDSSONGCOMMENTLOVELISTEN);
    sLayoutIds.put(R.layout.layout_friends_song_content, LAYOUT_LAYOUTFRIENDSSONGCONTENT);
    sLayoutIds.put(R.layout.layout_item_live_activity, LAYOUT_LAYOUTITEMLIVEACTIVITY);
    sLayoutIds.put(R.layout.layout_item_live_activity_online_award, LAYOUT_LAYOUTITEMLIVEACTIVITYONLINEAWARD);
    sLayoutIds.put(R.layout.layout_item_live_anchor_red_packet, LAYOUT_LAYOUTITEMLIVEANCHORREDPACKET);
    sLayoutIds.put(R.layout.layout_item_live_bottom_view, LAYOUT_LAYOUTITEMLIVEBOTTOMVIEW);
    sLayoutIds.put(R.layout.layout_item_live_gift_record, LAYOUT_LAYOUTITEMLIVEGIFTRECORD);
    sLayoutIds.put(R.layout.layout_item_live_load_state, LAYOUT_LAYOUTITEMLIVELOADSTATE);
    sLayoutIds.put(R.layout.layout_item_live_more_func, LAYOUT_LAYOUTITEMLIVEMOREFUNC);
    sLayoutIds.put(R.layout.layout_live, LAYOUT_LAYOUTLIVE);
    sLayoutIds.put(R.layout.layout_live_anim_layout, LAYOUT_LAYOUTLIVEANIMLAYOUT);
    sLayoutIds.put(R.layout.layout_live_bottom_view, LAYOUT_LAYOUTLIVEBOTTOMVIEW);
    sLayoutIds.put(R.layout.layout_live_charm_top3, LAYOUT_LAYOUTLIVECHARMTOP3);
    sLayoutIds.put(R.layout.layout_live_chat_input_view, LAYOUT_LAYOUTLIVECHATINPUTVIEW);
    sLayoutIds.put(R.layout.layout_live_coin_reward_announcement, LAYOUT_LAYOUTLIVECOINREWARDANNOUNCEMENT);
    sLayoutIds.put(R.layout.layout_live_full_scale_announcement, LAYOUT_LAYOUTLIVEFULLSCALEANNOUNCEMENT);
    sLayoutIds.put(R.layout.layout_live_loading, LAYOUT_LAYOUTLIVELOADING);
    // layout_live_lyric is mapped like every other layout, so the single-view getDataBinder serves
    // it too. That path wraps the view in an array before building LyricImplBinding.
    sLayoutIds.put(R.layout.layout_live_lyric, LAYOUT_LAYOUTLIVELYRIC);
    sLayoutIds.put(R.layout.layout_live_msg_view, LAYOUT_LAYOUTLIVEMSGVIEW);
    sLayoutIds.put(R.layout.layout_live_red_packet, LAYOUT_LAYOUTLIVEREDPACKET);
    sLayoutIds.put(R.layout.layout_live_select_gift_view, LAYOUT_LAYOUTLIVESELECTGIFTVIEW);
    sLayoutIds.put(R.layout.layout_live_user_card_dialog, LAYOUT_LAYOUTLIVEUSERCARDDIALOG);
    sLayoutIds.put(R.layout.layout_rank_top_view, LAYOUT_LAYOUTRANKTOPVIEW);
    sLayoutIds.put(R.layout.layout_send_gift_bottom, LAYOUT_LAYOUTSENDGIFTBOTTOM);
    sLayoutIds.put(R.layout.layout_send_gift_user_info, LAYOUT_LAYOUTSENDGIFTUSERINFO);
    sLayoutIds.put(R.layout.layout_start_live, LAYOUT_LAYOUTSTARTLIVE);
    sLayoutIds.put(R.layout.pop_live_recommend, LAYOUT_POPLIVERECOMMEND);
    sLayoutIds.put(R.layout.pop_switch_zone, LAYOUT_POPSWITCHZONE);
    // Final put: 140 entries in total, matching the capacity given to sLayoutIds and the highest
    // local number.
    sLayoutIds.put(R.layout.song_single_layout, LAYOUT_SONGSINGLELAYOUT);
  }

  /**
   * Serves local numbers 1 through 50, the block getDataBinder picks when (number - 1) / 50 is 0.
   * For a matching number it returns a new binding only when tag equals that layout's
   * "layout/<name>_0" string; any other tag throws IllegalArgumentException. A number outside 1 to
   * 50 matches no case and yields null.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // Case labels are compile-time int constants, so two constants given the same value would stop
    // the class from compiling rather than silently shadowing one layout with another.
    switch (internalId) {
      // Local number 1, the lowest. Every case in the three switch methods accepts exactly one tag
      // string and throws otherwise, so a root view inflated from a different layout is never
      // bound with this layout's class.
      case  LAYOUT_ACMATERIALPREVIEW: {
        // The string literal is the receiver of equals, so a tag that is not a String, such as an
        // Integer, simply compares unequal and control drops to the throw instead of raising
        // ClassCastException.
        if ("layout/ac_material_preview_0".equals(tag)) {
          // The component and view are passed to the constructor unchanged; this method reads
          // nothing from them beyond the tag the caller already fetched.
          return new AcMaterialPreviewBinding(component, view);
        }
        // The message is built by string concatenation, so a non-String tag appears through its
        // toString. A null tag would print as "null", but getDataBinder rejects null tags before
        // this method is called.
        throw new IllegalArgumentException("The tag for ac_material_preview is invalid. Received: " + tag);
      }
      // Local number 2. The layout name and tag keep the spelling ac_meterial_picker. This literal
      // must match the key registered under the same spelling in LayoutIdLookup, or getLayoutId
      // would report 0 for a tag this case accepts.
      case  LAYOUT_ACMETERIALPICKER: {
        if ("layout/ac_meterial_picker_0".equals(tag)) {
          return new PhotoSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for ac_meterial_picker is invalid. Received: " + tag);
      }
      // Local number 3. activity_cherish_joined is paired with CherishTabBinding, while
      // fragment_cherish_joined (43) and item_cherish_joined (71) get
      // CherishJoinedFragmentBindingImpl and CherishJoinedBinding, so the three joined layouts
      // never share a binding class.
      case  LAYOUT_ACTIVITYCHERISHJOINED: {
        if ("layout/activity_cherish_joined_0".equals(tag)) {
          return new CherishTabBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_cherish_joined is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCHERISHSETTINGFANS: {
        if ("layout/activity_cherish_setting_fans_0".equals(tag)) {
          return new CherishSettingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_cherish_setting_fans is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCHERISHSETTINGHOST: {
        if ("layout/activity_cherish_setting_host_0".equals(tag)) {
          return new CherishNameSettingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_cherish_setting_host is invalid. Received: " + tag);
      }
      // Local number 6 pairs activity_choose_custom_mv_pic with PhotoCropBindingImpl. The pairing
      // is set by this return alone and follows no naming pattern, so trace a binding's layout
      // from these cases rather than from its class name.
      case  LAYOUT_ACTIVITYCHOOSECUSTOMMVPIC: {
        if ("layout/activity_choose_custom_mv_pic_0".equals(tag)) {
          return new PhotoCropBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_choose_custom_mv_pic is invalid. Received: " + tag);
      }
      // Local number 7; activity_crop_image yields CropImageBinding2, a class distinct from the
      // PhotoCropBindingImpl returned one case earlier.
      case  LAYOUT_ACTIVITYCROPIMAGE: {
        if ("layout/activity_crop_image_0".equals(tag)) {
          return new CropImageBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_crop_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYEARNINGCENTER: {
        if ("layout/activity_earning_center_0".equals(tag)) {
          return new ToolBarViewPagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_earning_center is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVEAUTORESPONSE: {
        if ("layout/activity_live_auto_response_0".equals(tag)) {
          return new EditTextToolbarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_auto_response is invalid. Received: " + tag);
      }
      // Local number 10: (10 - 1) / 50 = 0 sends it here. activity_live_black_block is paired with
      // ToolbarPagerBinding.
      case  LAYOUT_ACTIVITYLIVEBLACKBLOCK: {
        if ("layout/activity_live_black_block_0".equals(tag)) {
          return new ToolbarPagerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_black_block is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVECOVER: {
        if ("layout/activity_live_cover_0".equals(tag)) {
          return new CoverBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_cover is invalid. Received: " + tag);
      }
      // Local numbers 12 and 13 are the two end-of-live screens, built as LiveFinishedBinding and
      // AnchorCardBinding. A view tagged for one but looked up with the other's resource id throws
      // rather than returning the other class.
      case  LAYOUT_ACTIVITYLIVEENDANCHOR: {
        if ("layout/activity_live_end_anchor_0".equals(tag)) {
          return new LiveFinishedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_end_anchor is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVEENDAUDIENCE: {
        if ("layout/activity_live_end_audience_0".equals(tag)) {
          return new AnchorCardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_end_audience is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVEMANAGER: {
        if ("layout/activity_live_manager_0".equals(tag)) {
          return new ActivityLiveManagerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_manager is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVEPXSETTING: {
        if ("layout/activity_live_px_setting_0".equals(tag)) {
          return new ResolutionSettingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_px_setting is invalid. Received: " + tag);
      }
      // activity_live_room_search (16) yields LiveRoomSearchBinding, while activity_started_remind
      // (21) below yields LiveRoomSearchBinding2; each layout's tag selects only its own class.
      case  LAYOUT_ACTIVITYLIVEROOMSEARCH: {
        if ("layout/activity_live_room_search_0".equals(tag)) {
          return new LiveRoomSearchBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_room_search is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVESETTING: {
        if ("layout/activity_live_setting_0".equals(tag)) {
          return new LivePxLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLIVESTAGEASSIST: {
        if ("layout/activity_live_stage_assist_0".equals(tag)) {
          return new WelcomeThxSettingsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_live_stage_assist is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMVEDIT: {
        if ("layout/activity_mv_edit_0".equals(tag)) {
          return new RecordActivityBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_mv_edit is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYPLAYBACK: {
        if ("layout/activity_playback_0".equals(tag)) {
          return new VideoRecordBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_playback is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSTARTEDREMIND: {
        if ("layout/activity_started_remind_0".equals(tag)) {
          return new LiveRoomSearchBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_started_remind is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSWITCHZONE: {
        if ("layout/activity_switch_zone_0".equals(tag)) {
          return new SwitchZoneBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_switch_zone is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYUPLOADCUSTOMMV: {
        if ("layout/activity_upload_custom_mv_0".equals(tag)) {
          return new MvEditBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_upload_custom_mv is invalid. Received: " + tag);
      }
      // Local number 24, databinding_holder, builds ClickableItemBindingImpl; like the others it
      // requires the exact tag "layout/databinding_holder_0".
      case  LAYOUT_DATABINDINGHOLDER: {
        if ("layout/databinding_holder_0".equals(tag)) {
          return new ClickableItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for databinding_holder is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGBETREASURECANDIDATE: {
        if ("layout/dialog_be_treasure_candidate_0".equals(tag)) {
          return new PortraitTipBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_be_treasure_candidate is invalid. Received: " + tag);
      }
      // dialog_face_tools (26) builds FaceToolsBindingImpl, while dialog_hand_tools (29) builds
      // FaceToolsBinding; the two classes differ, so the tag decides which one a dialog root
      // receives.
      case  LAYOUT_DIALOGFACETOOLS: {
        if ("layout/dialog_face_tools_0".equals(tag)) {
          return new FaceToolsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_face_tools is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGGUARDSTAR: {
        if ("layout/dialog_guard_star_0".equals(tag)) {
          return new DialogGuardStarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_guard_star is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGGUARDSTAREDIT: {
        if ("layout/dialog_guard_star_edit_0".equals(tag)) {
          return new GuardStarDialogBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_guard_star_edit is invalid. Received: " + tag);
      }
      // Local number 29. Its tag literal differs from the dialog_face_tools one, so a face-tools
      // root passed with this resource id throws instead of producing FaceToolsBinding.
      case  LAYOUT_DIALOGHANDTOOLS: {
        if ("layout/dialog_hand_tools_0".equals(tag)) {
          return new FaceToolsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_hand_tools is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGLIVEFACEEFFECT: {
        if ("layout/dialog_live_face_effect_0".equals(tag)) {
          return new SeekBarPagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_live_face_effect is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGLIVELINKAPPLY: {
        if ("layout/dialog_live_link_apply_0".equals(tag)) {
          return new LiveLinkApplyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_live_link_apply is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGLIVELINKSTATE: {
        if ("layout/dialog_live_link_state_0".equals(tag)) {
          return new LiveLinkingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_live_link_state is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGSPECIALGIFT: {
        if ("layout/dialog_special_gift_0".equals(tag)) {
          return new SpecialGiftBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_special_gift is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGSTICKER: {
        if ("layout/dialog_sticker_0".equals(tag)) {
          return new StickerFaceToolsItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sticker is invalid. Received: " + tag);
      }
      // Local numbers 35, 36 and 37 cover the high, normal and super variants of
      // enter_bay_window_and_car, built as LiveAnimBinding, LiveAnimBinding2 and
      // LiveAnimBindingImpl respectively.
      case  LAYOUT_ENTERBAYWINDOWANDCARHIGH: {
        if ("layout/enter_bay_window_and_car_high_0".equals(tag)) {
          return new LiveAnimBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for enter_bay_window_and_car_high is invalid. Received: " + tag);
      }
      case  LAYOUT_ENTERBAYWINDOWANDCARNORMAL: {
        if ("layout/enter_bay_window_and_car_normal_0".equals(tag)) {
          return new LiveAnimBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for enter_bay_window_and_car_normal is invalid. Received: " + tag);
      }
      case  LAYOUT_ENTERBAYWINDOWANDCARSUPER: {
        if ("layout/enter_bay_window_and_car_super_0".equals(tag)) {
          return new LiveAnimBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for enter_bay_window_and_car_super is invalid. Received: " + tag);
      }
      // fr_album_material (38) builds PhotoListImplBinding and fr_local_material (39) builds
      // PhotoListBindingImpl; the near-identical class names belong to two different layouts.
      case  LAYOUT_FRALBUMMATERIAL: {
        if ("layout/fr_album_material_0".equals(tag)) {
          return new PhotoListImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fr_album_material is invalid. Received: " + tag);
      }
      case  LAYOUT_FRLOCALMATERIAL: {
        if ("layout/fr_local_material_0".equals(tag)) {
          return new PhotoListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fr_local_material is invalid. Received: " + tag);
      }
      case  LAYOUT_FRRECMATERIAL: {
        if ("layout/fr_rec_material_0".equals(tag)) {
          return new FrRecMaterialBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fr_rec_material is invalid. Received: " + tag);
      }
      case  LAYOUT_FRSONGADJUST: {
        if ("layout/fr_song_adjust_0".equals(tag)) {
          return new VolumeAppBarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fr_song_adjust is invalid. Received: " + tag);
      }
      case  LAYOUT_FRTEMPLATE: {
        if ("layout/fr_template_0".equals(tag)) {
          return new RecyclerSwipeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fr_template is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCHERISHJOINED: {
        if ("layout/fragment_cherish_joined_0".equals(tag)) {
          return new CherishJoinedFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cherish_joined is invalid. Received: " + tag);
      }
      // Local number 44: (44 - 1) / 50 = 0, still within the first block;
      // fragment_dialog_live_cherish is paired with CherishErrorBinding.
      case  LAYOUT_FRAGMENTDIALOGLIVECHERISH: {
        if ("layout/fragment_dialog_live_cherish_0".equals(tag)) {
          return new CherishErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_dialog_live_cherish is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDIALOGLIVECHERISHBUY: {
        if ("layout/fragment_dialog_live_cherish_buy_0".equals(tag)) {
          return new CherishGiftDetailBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_dialog_live_cherish_buy is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTFRIENDSREC: {
        if ("layout/fragment_friends_rec_0".equals(tag)) {
          return new RecyclerLoadingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_friends_rec is invalid. Received: " + tag);
      }
      // Local number 47. fragment_guard_star_in builds GuardStarBinding, distinct from
      // GuardStarBinding2 and GuardStarBinding3, which the second method returns for the
      // guard_star layouts numbered 61 and 62.
      case  LAYOUT_FRAGMENTGUARDSTARIN: {
        if ("layout/fragment_guard_star_in_0".equals(tag)) {
          return new GuardStarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_guard_star_in is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEAUDIENCE: {
        if ("layout/fragment_live_audience_0".equals(tag)) {
          return new CharmRankBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_audience is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEBLACK: {
        if ("layout/fragment_live_black_0".equals(tag)) {
          return new NoDataRecyclerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_black is invalid. Received: " + tag);
      }
      // Local number 50, the last case this method holds. It must stay paired with a constant
      // below 51, or getDataBinder would route the layout elsewhere.
      case  LAYOUT_FRAGMENTLIVECHERISHGIFT: {
        if ("layout/fragment_live_cherish_gift_0".equals(tag)) {
          return new CherishGiftFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_cherish_gift is invalid. Received: " + tag);
      }
    }
    // Reached only when internalId is outside 1 to 50. Given getDataBinder's routing, that happens
    // only if a constant's value and the method holding its case fall out of step.
    return null;
  }

  /**
   * Serves local numbers 51 through 100, chosen when (number - 1) / 50 is 1. Each case follows the
   * same rule as the first method: exact tag match returns a new binding, any other tag throws,
   * and a number outside the block returns null.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // Compares internalId against the same static constants as the other two methods; only the
    // case labels in this switch differ.
    switch (internalId) {
      // Local number 51, the first of this block: (51 - 1) / 50 = 1. fragment_live_cherish_list
      // builds CherishTaskImplBinding.
      case  LAYOUT_FRAGMENTLIVECHERISHLIST: {
        if ("layout/fragment_live_cherish_list_0".equals(tag)) {
          return new CherishTaskImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_cherish_list is invalid. Received: " + tag);
      }
      // Local number 52 builds CherishTaskBindingImpl, while item_cherish_task (73) further down
      // builds CherishTaskBinding; three similarly named classes serve different cherish layouts.
      case  LAYOUT_FRAGMENTLIVECHERISHTASK: {
        if ("layout/fragment_live_cherish_task_0".equals(tag)) {
          return new CherishTaskBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_cherish_task is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEMYSONG: {
        if ("layout/fragment_live_my_song_0".equals(tag)) {
          return new FragmentLiveMySongBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_my_song is invalid. Received: " + tag);
      }
      // Local number 54; fragment_live_room is paired with LiveRendererBinding, and its tag must
      // read exactly "layout/fragment_live_room_0".
      case  LAYOUT_FRAGMENTLIVEROOM: {
        if ("layout/fragment_live_room_0".equals(tag)) {
          return new LiveRendererBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_room is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEROOMAUDIENCE: {
        if ("layout/fragment_live_room_audience_0".equals(tag)) {
          return new LiveAudienceTabBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_room_audience is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEROOMFOCUS: {
        if ("layout/fragment_live_room_focus_0".equals(tag)) {
          return new LiveRoomFocusFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_room_focus is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEROOMHOTSONG: {
        if ("layout/fragment_live_room_hot_song_0".equals(tag)) {
          return new HotRecommendBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_room_hot_song is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIVEROOMRECOMMEND: {
        if ("layout/fragment_live_room_recommend_0".equals(tag)) {
          return new RecyclerRefreshBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_live_room_recommend is invalid. Received: " + tag);
      }
      // Local number 59. friends_song builds FriendsSongDetailBinding, whereas
      // layout_friends_song_content (113) in the third method builds FriendsSongBinding.
      case  LAYOUT_FRIENDSSONG: {
        if ("layout/friends_song_0".equals(tag)) {
          return new FriendsSongDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for friends_song is invalid. Received: " + tag);
      }
      case  LAYOUT_FRIENDSSONGSINGERLAYOUTALL: {
        if ("layout/friends_song_singer_layout_all_0".equals(tag)) {
          return new FriendsSongSingerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for friends_song_singer_layout_all is invalid. Received: " + tag);
      }
      // guard_star_has_not_settled (61) and guard_star_settling_and_settled (62) yield
      // GuardStarBinding2 and GuardStarBinding3; a tag from one layout passed with the other's
      // resource id throws.
      case  LAYOUT_GUARDSTARHASNOTSETTLED: {
        if ("layout/guard_star_has_not_settled_0".equals(tag)) {
          return new GuardStarBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for guard_star_has_not_settled is invalid. Received: " + tag);
      }
      case  LAYOUT_GUARDSTARSETTLINGANDSETTLED: {
        if ("layout/guard_star_settling_and_settled_0".equals(tag)) {
          return new GuardStarBinding3(component, view);
        }
        throw new IllegalArgumentException("The tag for guard_star_settling_and_settled is invalid. Received: " + tag);
      }
      // Local numbers 63 to 65 are the three include_layout_cherish layouts, built as
      // CherishProfileBindingImpl, CherishPayImplBinding and CherishPageBindingImpl.
      case  LAYOUT_INCLUDELAYOUTCHERISHBASICINFO: {
        if ("layout/include_layout_cherish_basic_info_0".equals(tag)) {
          return new CherishProfileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for include_layout_cherish_basic_info is invalid. Received: " + tag);
      }
      case  LAYOUT_INCLUDELAYOUTCHERISHHASNOTSETTLED: {
        if ("layout/include_layout_cherish_has_not_settled_0".equals(tag)) {
          return new CherishPayImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for include_layout_cherish_has_not_settled is invalid. Received: " + tag);
      }
      case  LAYOUT_INCLUDELAYOUTCHERISHHASSETTLED: {
        if ("layout/include_layout_cherish_has_settled_0".equals(tag)) {
          return new CherishPageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for include_layout_cherish_has_settled is invalid. Received: " + tag);
      }
      case  LAYOUT_INCLUDESONGCLANLAYOUT: {
        if ("layout/include_song_clan_layout_0".equals(tag)) {
          return new IncludeSongClanLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for include_song_clan_layout is invalid. Received: " + tag);
      }
      // Local number 67; item_charm_rank_top3 builds CharmRankBinding, distinct from
      // CharmRankBinding2 returned for fragment_live_audience (48) in the first method.
      case  LAYOUT_ITEMCHARMRANKTOP3: {
        if ("layout/item_charm_rank_top3_0".equals(tag)) {
          return new CharmRankBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_charm_rank_top3 is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHERISHFUNCTION: {
        if ("layout/item_cherish_function_0".equals(tag)) {
          return new CherishFunctionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cherish_function is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHERISHGIFT: {
        if ("layout/item_cherish_gift_0".equals(tag)) {
          return new CherishGiftBagItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cherish_gift is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHERISHGIFTDETAIL: {
        if ("layout/item_cherish_gift_detail_0".equals(tag)) {
          return new CherishGiftDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cherish_gift_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHERISHJOINED: {
        if ("layout/item_cherish_joined_0".equals(tag)) {
          return new CherishJoinedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cherish_joined is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHERISHLIST: {
        if ("layout/item_cherish_list_0".equals(tag)) {
          return new CherishFansBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cherish_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHERISHTASK: {
        if ("layout/item_cherish_task_0".equals(tag)) {
          return new CherishTaskBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cherish_task is invalid. Received: " + tag);
      }
      // Worked routing example: 74 gives 73 / 50 = 1, so item_guard_in is found here and built as
      // GuardStaresBinding.
      case  LAYOUT_ITEMGUARDIN: {
        if ("layout/item_guard_in_0".equals(tag)) {
          return new GuardStaresBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_guard_in is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGUARDSTARAUTHORITY: {
        if ("layout/item_guard_star_authority_0".equals(tag)) {
          return new GuardAuthBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_guard_star_authority is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGUARDSTARKNIGHT: {
        if ("layout/item_guard_star_knight_0".equals(tag)) {
          return new GuardStarKnightItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_guard_star_knight is invalid. Received: " + tag);
      }
      // item_guard_type (77) builds GuardTypeImplBinding, while item_guard_type_success (78)
      // builds GuardStarBindingImpl; the success variant has its own tag and class.
      case  LAYOUT_ITEMGUARDTYPE: {
        if ("layout/item_guard_type_0".equals(tag)) {
          return new GuardTypeImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_guard_type is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGUARDTYPESUCCESS: {
        if ("layout/item_guard_type_success_0".equals(tag)) {
          return new GuardStarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_guard_type_success is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMHISTORYRANK: {
        if ("layout/item_history_rank_0".equals(tag)) {
          return new HistoryRankBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_history_rank is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMHISTORYRANKSUB: {
        if ("layout/item_history_rank_sub_0".equals(tag)) {
          return new HistoryRankItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_history_rank_sub is invalid. Received: " + tag);
      }
      // item_live_applicant (81) builds UserItemBinding and item_live_black_block_user (83) builds
      // UserItemBinding2; both are user rows but are matched by separate tags.
      case  LAYOUT_ITEMLIVEAPPLICANT: {
        if ("layout/item_live_applicant_0".equals(tag)) {
          return new UserItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_applicant is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLIVEBEAUTY: {
        if ("layout/item_live_beauty_0".equals(tag)) {
          return new IconPointItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_beauty is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLIVEBLACKBLOCKUSER: {
        if ("layout/item_live_black_block_user_0".equals(tag)) {
          return new UserItemBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_black_block_user is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLIVEFILTER: {
        if ("layout/item_live_filter_0".equals(tag)) {
          return new FilterItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_filter is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLIVEMYSONG: {
        if ("layout/item_live_my_song_0".equals(tag)) {
          return new SongStateItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_my_song is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLIVEROLE: {
        if ("layout/item_live_role_0".equals(tag)) {
          return new RoleItemImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_role is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLIVEROOMCONTRIBUTEAUDIENCE: {
        if ("layout/item_live_room_contribute_audience_0".equals(tag)) {
          return new CharmRankItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_room_contribute_audience is invalid. Received: " + tag);
      }
      // Local number 88 builds LiveRoomItemBinding2. item_started_remind (94) builds
      // LiveRoomItemBinding and layout_live_loading (128) builds LiveRoomItemBinding3, so three
      // layouts share a name family but never a class.
      case  LAYOUT_ITEMLIVEROOMRECOMMEND: {
        if ("layout/item_live_room_recommend_0".equals(tag)) {
          return new LiveRoomItemBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for item_live_room_recommend is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMATERIALPHOTO: {
        if ("layout/item_material_photo_0".equals(tag)) {
          return new PhotoPickerItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_material_photo is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRECOMMENDLIVE: {
        if ("layout/item_recommend_live_0".equals(tag)) {
          return new LiveRecommendImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_recommend_live is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRICHRANKTOP3: {
        if ("layout/item_rich_rank_top3_0".equals(tag)) {
          return new RichRankBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_rich_rank_top3 is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSEARCHHOTTOPICLIST: {
        if ("layout/item_search_hot_topic_list_0".equals(tag)) {
          return new HotTopicBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_search_hot_topic_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSELECTEDPHOTO: {
        if ("layout/item_selected_photo_0".equals(tag)) {
          return new PhotoItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_selected_photo is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSTARTEDREMIND: {
        if ("layout/item_started_remind_0".equals(tag)) {
          return new LiveRoomItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_started_remind is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSUBZONE: {
        if ("layout/item_sub_zone_0".equals(tag)) {
          return new SubZoneItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_sub_zone is invalid. Received: " + tag);
      }
      // item_switch_zone (96) builds ZoneListBinding. The other switch-zone layouts,
      // activity_switch_zone (22) and pop_switch_zone (139), have their own cases in other
      // methods.
      case  LAYOUT_ITEMSWITCHZONE: {
        if ("layout/item_switch_zone_0".equals(tag)) {
          return new ZoneListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_switch_zone is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTEMPLATE: {
        if ("layout/item_template_0".equals(tag)) {
          return new TemplateItemBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for item_template is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTADJUSTSOUND: {
        if ("layout/layout_adjust_sound_0".equals(tag)) {
          return new SoundEffectBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_adjust_sound is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTADJUSTVOLUME: {
        if ("layout/layout_adjust_volume_0".equals(tag)) {
          return new MoveVolumeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_adjust_volume is invalid. Received: " + tag);
      }
      // Local number 100, the last of this block: (100 - 1) / 50 = 1. A value of 101 would send it
      // to the third method, which lacks this case.
      case  LAYOUT_LAYOUTCHERISHNAMEPLATE: {
        if ("layout/layout_cherish_nameplate_0".equals(tag)) {
          return new CherishLevelBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_cherish_nameplate is invalid. Received: " + tag);
      }
    }
    // Returned only for a number outside 51 to 100, which getDataBinder's routing does not send
    // here while constants and cases stay aligned.
    return null;
  }

  /**
   * Serves local numbers 101 through 140, chosen when (number - 1) / 50 is 2. It applies the same
   * tag rule as the other two methods. The one case that builds its binding from a view array,
   * layout_live_lyric, lives here.
   */
  private final ViewDataBinding internalGetViewDataBinding2(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // Numbers 141 to 150 would also be routed here by the block arithmetic, but no constant has
    // such a value, so they would only reach the final return null.
    switch (internalId) {
      // Local number 101, the first of this block: 100 / 50 = 2. The anchor red-packet config
      // dialog builds CommandInputBinding.
      case  LAYOUT_LAYOUTDIALOGLIVEANCHORREDPACKETCONFIG: {
        if ("layout/layout_dialog_live_anchor_red_packet_config_0".equals(tag)) {
          return new CommandInputBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_anchor_red_packet_config is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGLIVECHOSESONG: {
        if ("layout/layout_dialog_live_chose_song_0".equals(tag)) {
          return new ViewPagerToolbarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_chose_song is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGLIVEGIFTRECORD: {
        if ("layout/layout_dialog_live_gift_record_0".equals(tag)) {
          return new GiftRecordImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_gift_record is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGLIVEINVITE: {
        if ("layout/layout_dialog_live_invite_0".equals(tag)) {
          return new InviteInputBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_invite is invalid. Received: " + tag);
      }
      // layout_dialog_live_more_func (105) builds ScrollFuncBinding, while
      // layout_item_live_more_func (120) builds LiveMoreFuncBinding2; the dialog and its items are
      // bound by different classes.
      case  LAYOUT_LAYOUTDIALOGLIVEMOREFUNC: {
        if ("layout/layout_dialog_live_more_func_0".equals(tag)) {
          return new ScrollFuncBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_more_func is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGLIVEREDPACKETOPEN: {
        if ("layout/layout_dialog_live_red_packet_open_0".equals(tag)) {
          return new InnerDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_red_packet_open is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGLIVEREDPACKETRECORD: {
        if ("layout/layout_dialog_live_red_packet_record_0".equals(tag)) {
          return new RedEnvelopeRecordBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_red_packet_record is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGLIVESENDGIFT: {
        if ("layout/layout_dialog_live_send_gift_0".equals(tag)) {
          return new GiftSendPanelBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_live_send_gift is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGRADIOROOMUPDATE: {
        if ("layout/layout_dialog_radio_room_update_0".equals(tag)) {
          return new RadioRoomUpdateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_radio_room_update is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDIALOGSHAREWRAP: {
        if ("layout/layout_dialog_share_wrap_0".equals(tag)) {
          return new ContainerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_dialog_share_wrap is invalid. Received: " + tag);
      }
      // Local number 111. layout_enter_bay_window builds EnterBayWindowBinding, separate from the
      // three enter_bay_window_and_car layouts handled in the first method.
      case  LAYOUT_LAYOUTENTERBAYWINDOW: {
        if ("layout/layout_enter_bay_window_0".equals(tag)) {
          return new EnterBayWindowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_enter_bay_window is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFRIENDSSONGCOMMENTLOVELISTEN: {
        if ("layout/layout_friends_song_comment_love_listen_0".equals(tag)) {
          return new FriendsSongItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_friends_song_comment_love_listen is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFRIENDSSONGCONTENT: {
        if ("layout/layout_friends_song_content_0".equals(tag)) {
          return new FriendsSongBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_friends_song_content is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTITEMLIVEACTIVITY: {
        if ("layout/layout_item_live_activity_0".equals(tag)) {
          return new LiveActivityBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTITEMLIVEACTIVITYONLINEAWARD: {
        if ("layout/layout_item_live_activity_online_award_0".equals(tag)) {
          return new LiveActivityItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_activity_online_award is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTITEMLIVEANCHORREDPACKET: {
        if ("layout/layout_item_live_anchor_red_packet_0".equals(tag)) {
          return new LiveRedPacketImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_anchor_red_packet is invalid. Received: " + tag);
      }
      // layout_item_live_bottom_view (117) builds LiveBottomBtnBinding2, whereas
      // layout_live_bottom_view (123) builds DynamicConfigBinding; the two tags differ only by the
      // "item_" part.
      case  LAYOUT_LAYOUTITEMLIVEBOTTOMVIEW: {
        if ("layout/layout_item_live_bottom_view_0".equals(tag)) {
          return new LiveBottomBtnBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_bottom_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTITEMLIVEGIFTRECORD: {
        if ("layout/layout_item_live_gift_record_0".equals(tag)) {
          return new GiftRecordBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_gift_record is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTITEMLIVELOADSTATE: {
        if ("layout/layout_item_live_load_state_0".equals(tag)) {
          return new FooterLoadMoreBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_load_state is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTITEMLIVEMOREFUNC: {
        if ("layout/layout_item_live_more_func_0".equals(tag)) {
          return new LiveMoreFuncBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_live_more_func is invalid. Received: " + tag);
      }
      // Local number 121; layout_live builds LiveRoomBinding2. Its tag "layout/layout_live_0" is a
      // prefix-free exact match, so longer layout_live_* tags never satisfy it.
      case  LAYOUT_LAYOUTLIVE: {
        if ("layout/layout_live_0".equals(tag)) {
          return new LiveRoomBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVEANIMLAYOUT: {
        if ("layout/layout_live_anim_layout_0".equals(tag)) {
          return new EnterAnimBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_anim_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVEBOTTOMVIEW: {
        if ("layout/layout_live_bottom_view_0".equals(tag)) {
          return new DynamicConfigBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_bottom_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVECHARMTOP3: {
        if ("layout/layout_live_charm_top3_0".equals(tag)) {
          return new RankTopThreeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_charm_top3 is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVECHATINPUTVIEW: {
        if ("layout/layout_live_chat_input_view_0".equals(tag)) {
          return new ChatPanelBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_chat_input_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVECOINREWARDANNOUNCEMENT: {
        if ("layout/layout_live_coin_reward_announcement_0".equals(tag)) {
          return new CoinRewardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_coin_reward_announcement is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVEFULLSCALEANNOUNCEMENT: {
        if ("layout/layout_live_full_scale_announcement_0".equals(tag)) {
          return new FullAnnounceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_full_scale_announcement is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVELOADING: {
        if ("layout/layout_live_loading_0".equals(tag)) {
          return new LiveRoomItemBinding3(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_loading is invalid. Received: " + tag);
      }
      // Local number 129, also the only case in the multi-view getDataBinder. Here, with a single
      // root view, the binding is still created through its array constructor.
      case  LAYOUT_LAYOUTLIVELYRIC: {
        if ("layout/layout_live_lyric_0".equals(tag)) {
          // Wrapping the lone view in a one-element array means LyricImplBinding is built from an
          // array on both paths. This case passes exactly one root, while the multi-view path
          // passes whatever array it was given.
          return new LyricImplBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for layout_live_lyric is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVEMSGVIEW: {
        if ("layout/layout_live_msg_view_0".equals(tag)) {
          return new LiveMsgBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_msg_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVEREDPACKET: {
        if ("layout/layout_live_red_packet_0".equals(tag)) {
          return new RedPacketBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_red_packet is invalid. Received: " + tag);
      }
      // Local number 132; layout_live_select_gift_view builds TabPagerBinding, and its tag must
      // equal "layout/layout_live_select_gift_view_0" exactly.
      case  LAYOUT_LAYOUTLIVESELECTGIFTVIEW: {
        if ("layout/layout_live_select_gift_view_0".equals(tag)) {
          return new TabPagerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_select_gift_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTLIVEUSERCARDDIALOG: {
        if ("layout/layout_live_user_card_dialog_0".equals(tag)) {
          return new KroomCardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_live_user_card_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTRANKTOPVIEW: {
        if ("layout/layout_rank_top_view_0".equals(tag)) {
          return new UserAwardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_rank_top_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSENDGIFTBOTTOM: {
        if ("layout/layout_send_gift_bottom_0".equals(tag)) {
          return new GiftInputBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_send_gift_bottom is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSENDGIFTUSERINFO: {
        if ("layout/layout_send_gift_user_info_0".equals(tag)) {
          return new GiftUserLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_send_gift_user_info is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSTARTLIVE: {
        if ("layout/layout_start_live_0".equals(tag)) {
          return new LiveStartBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_start_live is invalid. Received: " + tag);
      }
      case  LAYOUT_POPLIVERECOMMEND: {
        if ("layout/pop_live_recommend_0".equals(tag)) {
          return new LiveRecommendItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for pop_live_recommend is invalid. Received: " + tag);
      }
      // Local number 139; pop_switch_zone builds SwitchZoneBinding3, distinct from
      // SwitchZoneBinding2 used for activity_switch_zone (22).
      case  LAYOUT_POPSWITCHZONE: {
        if ("layout/pop_switch_zone_0".equals(tag)) {
          return new SwitchZoneBinding3(component, view);
        }
        throw new IllegalArgumentException("The tag for pop_switch_zone is invalid. Received: " + tag);
      }
      // Local number 140, the highest: 139 / 50 = 2. It is the last layout any of the three switch
      // methods knows.
      case  LAYOUT_SONGSINGLELAYOUT: {
        if ("layout/song_single_layout_0".equals(tag)) {
          return new SongClanItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for song_single_layout is invalid. Received: " + tag);
      }
    }
    // Reached only for a number outside 101 to 140; no registered layout produces such a value.
    return null;
  }

  /**
   * Builds the binding for one root view. It translates the resource id, requires a non-null tag
   * for known layouts, and delegates to the switch method for the id's block. Ids absent from
   * sLayoutIds return null without reading the tag, which leaves them for any other mapper the
   * runtime consults.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so any resource id not registered in the
    // static block becomes 0 here.
    int localizedLayoutId = sLayoutIds.get(layoutId);
    // Only positive numbers are this mapper's layouts; 0 from an unknown id skips tag reading and
    // dispatch and falls through to return null.
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to be one of these, so views from other
      // layouts need no tag for this call to return null.
      final Object tag = view.getTag();
      // A missing tag on a known layout is treated as an error and raises RuntimeException rather
      // than returning null, so the caller cannot confuse it with an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts are dispatched in blocks of 50 per lookup method.
      switch((localizedLayoutId - 1) / 50) {
        // Quotient 0 covers numbers 1 to 50. For example, dialog_special_gift is 33, and (33 - 1)
        // / 50 = 0.
        case 0:  {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Quotient 1 covers numbers 51 to 100. For example, item_cherish_task is 73, and 72 / 50 =
        // 1.
        case 1:  {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
        // Quotient 2 covers numbers 101 to 140. For example, song_single_layout is 140, and 139 /
        // 50 = 2.
        case 2:  {
          return internalGetViewDataBinding2(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Returned for unknown resource ids, and also for any quotient above 2, which the current
    // highest number, 140, never produces.
    return null;
  }

  /**
   * Multi-root variant: it recognises only layout_live_lyric and passes the whole views array to
   * its binding. Any other resource id, known or not, yields null here, even though the
   * single-view method would build a binding for it.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also guarantees that views[0]
    // below exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same sLayoutIds table as the single-view method, so an unregistered id gives 0 and
    // ends at the final return null.
    int localizedLayoutId = sLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; any further views in the array go to the constructor
      // without a tag check here.
      final Object tag = views[0].getTag();
      // As in the single-view method, a known layout whose first root has no tag raises
      // RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Switches on the local number itself with no block split, because this method has a single
      // case.
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTLIVELYRIC: {
          if ("layout/layout_live_lyric_0".equals(tag)) {
            // The whole array, not just views[0], is handed to LyricImplBinding, so each root the
            // caller supplies is included.
            return new LyricImplBinding(component, views);
          }
          // Raised when the first root's tag is not the lyric layout's string, for example a tag
          // from another layout passed with the lyric resource id.
          throw new IllegalArgumentException("The tag for layout_live_lyric is invalid. Received: " + tag);
        }
      }
    }
    // Reached for unknown ids and for every known layout other than layout_live_lyric.
    return null;
  }

  /**
   * Reverse lookup from a root tag string such as "layout/item_template_0" to that layout's
   * resource id. It returns 0 for null or unregistered tags, mirroring how getDataBinder treats 0
   * as "not this mapper's layout".
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 straight away, so LayoutIdLookup is not initialised by a null query.
    if (tag == null) {
      return 0;
    }
    // Touching layoutIdMap here is what triggers LayoutIdLookup's class initialisation, so the map
    // is built on the first non-null call and reused afterwards.
    Integer tmpVal = LayoutIdLookup.layoutIdMap.get(tag);
    // An absent key gives a null Integer, which is mapped to 0 before unboxing; unboxing null
    // directly would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Name of a variable id, for the runtime's messages; the app declares no named variables of its own.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a key it does not hold, so every id other than 0 yields
    // null, and 0 yields "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the other mappers to consult besides this one. Each call builds a fresh list and a fresh
   * androidx baseAdapters mapper, so a caller may keep or change the returned list without
   * affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single element added below, so the list never grows its backing
    // array.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for the tag-to-resource-id map. Its static block runs only on first access to
   * layoutIdMap, which means the first getLayoutId call with a non-null tag. The JVM runs class
   * initialisation once under its initialisation lock, so concurrent first calls all see the
   * completed map.
   */
  private static class LayoutIdLookup {
    /**
     * HashMap(140) rounds its table up to 256 buckets with a threshold of 0.75 × 256 = 192, so the
     * 140 puts below never cause a resize.
     */
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(140);

    static {
      // Each key is the same tag literal a switch case compares against, and each value is the
      // resource id sLayoutIds maps to that case's number. A key spelled differently from its case
      // would make getLayoutId and getDataBinder disagree about that layout.
      layoutIdMap.put("layout/ac_material_preview_0", R.layout.ac_material_preview);
      layoutIdMap.put("layout/ac_meterial_picker_0", R.layout.ac_meterial_picker);
      layoutIdMap.put("layout/activity_cherish_joined_0", R.layout.activity_cherish_joined);
      layoutIdMap.put("layout/activity_cherish_setting_fans_0", R.layout.activity_cherish_setting_fans);
      layoutIdMap.put("layout/activity_cherish_setting_host_0", R.layout.activity_cherish_setting_host);
      layoutIdMap.put("layout/activity_choose_custom_mv_pic_0", R.layout.activity_choose_custom_mv_pic);
      layoutIdMap.put("layout/activity_crop_image_0", R.layout.activity_crop_image);
      layoutIdMap.put("layout/activity_earning_center_0", R.layout.activity_earning_center);
      layoutIdMap.put("layout/activity_live_auto_response_0", R.layout.activity_live_auto_response);
      layoutIdMap.put("layout/activity_live_black_block_0", R.layout.activity_live_black_block);
      layoutIdMap.put("layout/activity_live_cover_0", R.layout.activity_live_cover);
      layoutIdMap.put("layout/activity_live_end_anchor_0", R.layout.activity_live_end_anchor);
      layoutIdMap.put("layout/activity_live_end_audience_0", R.layout.activity_live_end_audience);
      layoutIdMap.put("layout/activity_live_manager_0", R.layout.activity_live_manager);
      layoutIdMap.put("layout/activity_live_px_setting_0", R.layout.activity_live_px_setting);
      layoutIdMap.put("layout/activity_live_room_search_0", R.layout.activity_live_room_search);
      layoutIdMap.put("layout/activity_live_setting_0", R.layout.activity_live_setting);
      layoutIdMap.put("layout/activity_live_stage_assist_0", R.layout.activity_live_stage_assist);
      layoutIdMap.put("layout/activity_mv_edit_0", R.layout.activity_mv_edit);
      layoutIdMap.put("layout/activity_playback_0", R.layout.activity_playback);
      layoutIdMap.put("layout/activity_started_remind_0", R.layout.activity_started_remind);
      layoutIdMap.put("layout/activity_switch_zone_0", R.layout.activity_switch_zone);
      layoutIdMap.put("layout/activity_upload_custom_mv_0", R.layout.activity_upload_custom_mv);
      layoutIdMap.put("layout/databinding_holder_0", R.layout.databinding_holder);
      layoutIdMap.put("layout/dialog_be_treasure_candidate_0", R.layout.dialog_be_treasure_candidate);
      layoutIdMap.put("layout/dialog_face_tools_0", R.layout.dialog_face_tools);
      layoutIdMap.put("layout/dialog_guard_star_0", R.layout.dialog_guard_star);
      layoutIdMap.put("layout/dialog_guard_star_edit_0", R.layout.dialog_guard_star_edit);
      layoutIdMap.put("layout/dialog_hand_tools_0", R.layout.dialog_hand_tools);
      layoutIdMap.put("layout/dialog_live_face_effect_0", R.layout.dialog_live_face_effect);
      layoutIdMap.put("layout/dialog_live_link_apply_0", R.layout.dialog_live_link_apply);
      layoutIdMap.put("layout/dialog_live_link_state_0", R.layout.dialog_live_link_state);
      layoutIdMap.put("layout/dialog_special_gift_0", R.layout.dialog_special_gift);
      layoutIdMap.put("layout/dialog_sticker_0", R.layout.dialog_sticker);
      layoutIdMap.put("layout/enter_bay_window_and_car_high_0", R.layout.enter_bay_window_and_car_high);
      layoutIdMap.put("layout/enter_bay_window_and_car_normal_0", R.layout.enter_bay_window_and_car_normal);
      layoutIdMap.put("layout/enter_bay_window_and_car_super_0", R.layout.enter_bay_window_and_car_super);
      layoutIdMap.put("layout/fr_album_material_0", R.layout.fr_album_material);
      layoutIdMap.put("layout/fr_local_material_0", R.layout.fr_local_material);
      layoutIdMap.put("layout/fr_rec_material_0", R.layout.fr_rec_material);
      layoutIdMap.put("layout/fr_song_adjust_0", R.layout.fr_song_adjust);
      layoutIdMap.put("layout/fr_template_0", R.layout.fr_template);
      layoutIdMap.put("layout/fragment_cherish_joined_0", R.layout.fragment_cherish_joined);
      layoutIdMap.put("layout/fragment_dialog_live_cherish_0", R.layout.fragment_dialog_live_cherish);
      layoutIdMap.put("layout/fragment_dialog_live_cherish_buy_0", R.layout.fragment_dialog_live_cherish_buy);
      layoutIdMap.put("layout/fragment_friends_rec_0", R.layout.fragment_friends_rec);
      layoutIdMap.put("layout/fragment_guard_star_in_0", R.layout.fragment_guard_star_in);
      layoutIdMap.put("layout/fragment_live_audience_0", R.layout.fragment_live_audience);
      layoutIdMap.put("layout/fragment_live_black_0", R.layout.fragment_live_black);
      // Last entry whose resource id maps to a number in the first block (50); the order of puts
      // has no effect on HashMap lookups.
      layoutIdMap.put("layout/fragment_live_cherish_gift_0", R.layout.fragment_live_cherish_gift);
      layoutIdMap.put("layout/fragment_live_cherish_list_0", R.layout.fragment_live_cherish_list);
      layoutIdMap.put("layout/fragment_live_cherish_task_0", R.layout.fragment_live_cherish_task);
      layoutIdMap.put("layout/fragment_live_my_song_0", R.layout.fragment_live_my_song);
      layoutIdMap.put("layout/fragment_live_room_0", R.layout.fragment_live_room);
      layoutIdMap.put("layout/fragment_live_room_audience_0", R.layout.fragment_live_room_audience);
      layoutIdMap.put("layout/fragment_live_room_focus_0", R.layout.fragment_live_room_focus);
      layoutIdMap.put("layout/fragment_live_room_hot_song_0", R.layout.fragment_live_room_hot_song);
      layoutIdMap.put("layout/fragment_live_room_recommend_0", R.layout.fragment_live_room_recommend);
      layoutIdMap.put("layout/friends_song_0", R.layout.friends_song);
      layoutIdMap.put("layout/friends_song_singer_layout_all_0", R.layout.friends_song_singer_layout_all);
      layoutIdMap.put("layout/guard_star_has_not_settled_0", R.layout.guard_star_has_not_settled);
      layoutIdMap.put("layout/guard_star_settling_and_settled_0", R.layout.guard_star_settling_and_settled);
      layoutIdMap.put("layout/include_layout_cherish_basic_info_0", R.layout.include_layout_cherish_basic_info);
      layoutIdMap.put("layout/include_layout_cherish_has_not_settled_0", R.layout.include_layout_cherish_has_not_settled);
      layoutIdMap.put("layout/include_layout_cherish_has_settled_0", R.layout.include_layout_cherish_has_settled);
      layoutIdMap.put("layout/include_song_clan_layout_0", R.layout.include_song_clan_layout);
      layoutIdMap.put("layout/item_charm_rank_top3_0", R.layout.item_charm_rank_top3);
      layoutIdMap.put("layout/item_cherish_function_0", R.layout.item_cherish_function);
      layoutIdMap.put("layout/item_cherish_gift_0", R.layout.item_cherish_gift);
      layoutIdMap.put("layout/item_cherish_gift_detail_0", R.layout.item_cherish_gift_detail);
      layoutIdMap.put("layout/item_cherish_joined_0", R.layout.item_cherish_joined);
      layoutIdMap.put("layout/item_cherish_list_0", R.layout.item_cherish_list);
      layoutIdMap.put("layout/item_cherish_task_0", R.layout.item_cherish_task);
      layoutIdMap.put("layout/item_guard_in_0", R.layout.item_guard_in);
      layoutIdMap.put("layout/item_guard_star_authority_0", R.layout.item_guard_star_authority);
      layoutIdMap.put("layout/item_guard_star_knight_0", R.layout.item_guard_star_knight);
      layoutIdMap.put("layout/item_guard_type_0", R.layout.item_guard_type);
      layoutIdMap.put("layout/item_guard_type_success_0", R.layout.item_guard_type_success);
      layoutIdMap.put("layout/item_history_rank_0", R.layout.item_history_rank);
      layoutIdMap.put("layout/item_history_rank_sub_0", R.layout.item_history_rank_sub);
      layoutIdMap.put("layout/item_live_applicant_0", R.layout.item_live_applicant);
      layoutIdMap.put("layout/item_live_beauty_0", R.layout.item_live_beauty);
      layoutIdMap.put("layout/item_live_black_block_user_0", R.layout.item_live_black_block_user);
      layoutIdMap.put("layout/item_live_filter_0", R.layout.item_live_filter);
      layoutIdMap.put("layout/item_live_my_song_0", R.layout.item_live_my_song);
      layoutIdMap.put("layout/item_live_role_0", R.layout.item_live_role);
      layoutIdMap.put("layout/item_live_room_contribute_audience_0", R.layout.item_live_room_contribute_audience);
      layoutIdMap.put("layout/item_live_room_recommend_0", R.layout.item_live_room_recommend);
      layoutIdMap.put("layout/item_material_photo_0", R.layout.item_material_photo);
      layoutIdMap.put("layout/item_recommend_live_0", R.layout.item_recommend_live);
      layoutIdMap.put("layout/item_rich_rank_top3_0", R.layout.item_rich_rank_top3);
      layoutIdMap.put("layout/item_search_hot_topic_list_0", R.layout.item_search_hot_topic_list);
      layoutIdMap.put("layout/item_selected_photo_0", R.layout.item_selected_photo);
      layoutIdMap.put("layout/item_started_remind_0", R.layout.item_started_remind);
      layoutIdMap.put("layout/item_sub_zone_0", R.layout.item_sub_zone);
      layoutIdMap.put("layout/item_switch_zone_0", R.layout.item_switch_zone);
      layoutIdMap.put("layout/item_template_0", R.layout.item_template);
      layoutIdMap.put("layout/layout_adjust_sound_0", R.layout.layout_adjust_sound);
      layoutIdMap.put("layout/layout_adjust_volume_0", R.layout.layout_adjust_volume);
      layoutIdMap.put("layout/layout_cherish_nameplate_0", R.layout.layout_cherish_nameplate);
      layoutIdMap.put("layout/layout_dialog_live_anchor_red_packet_config_0", R.layout.layout_dialog_live_anchor_red_packet_config);
      layoutIdMap.put("layout/layout_dialog_live_chose_song_0", R.layout.layout_dialog_live_chose_song);
      layoutIdMap.put("layout/layout_dialog_live_gift_record_0", R.layout.layout_dialog_live_gift_record);
      layoutIdMap.put("layout/layout_dialog_live_invite_0", R.layout.layout_dialog_live_invite);
      layoutIdMap.put("layout/layout_dialog_live_more_func_0", R.layout.layout_dialog_live_more_func);
      layoutIdMap.put("layout/layout_dialog_live_red_packet_open_0", R.layout.layout_dialog_live_red_packet_open);
      layoutIdMap.put("layout/layout_dialog_live_red_packet_record_0", R.layout.layout_dialog_live_red_packet_record);
      layoutIdMap.put("layout/layout_dialog_live_send_gift_0", R.layout.layout_dialog_live_send_gift);
      layoutIdMap.put("layout/layout_dialog_radio_room_update_0", R.layout.layout_dialog_radio_room_update);
      layoutIdMap.put("layout/layout_dialog_share_wrap_0", R.layout.layout_dialog_share_wrap);
      layoutIdMap.put("layout/layout_enter_bay_window_0", R.layout.layout_enter_bay_window);
      layoutIdMap.put("layout/layout_friends_song_comment_love_listen_0", R.layout.layout_friends_song_comment_love_listen);
      layoutIdMap.put("layout/layout_friends_song_content_0", R.layout.layout_friends_song_content);
      layoutIdMap.put("layout/layout_item_live_activity_0", R.layout.layout_item_live_activity);
      layoutIdMap.put("layout/layout_item_live_activity_online_award_0", R.layout.layout_item_live_activity_online_award);
      layoutIdMap.put("layout/layout_item_live_anchor_red_packet_0", R.layout.layout_item_live_anchor_red_packet);
      layoutIdMap.put("layout/layout_item_live_bottom_view_0", R.layout.layout_item_live_bottom_view);
      layoutIdMap.put("layout/layout_item_live_gift_record_0", R.layout.layout_item_live_gift_record);
      layoutIdMap.put("layout/layout_item_live_load_state_0", R.layout.layout_item_live_load_state);
      layoutIdMap.put("layout/layout_item_live_more_func_0", R.layout.layout_item_live_more_func);
      layoutIdMap.put("layout/layout_live_0", R.layout.layout_live);
      layoutIdMap.put("layout/layout_live_anim_layout_0", R.layout.layout_live_anim_layout);
      layoutIdMap.put("layout/layout_live_bottom_view_0", R.layout.layout_live_bottom_view);
      layoutIdMap.put("layout/layout_live_charm_top3_0", R.layout.layout_live_charm_top3);
      layoutIdMap.put("layout/layout_live_chat_input_view_0", R.layout.layout_live_chat_input_view);
      layoutIdMap.put("layout/layout_live_coin_reward_announcement_0", R.layout.layout_live_coin_reward_announcement);
      layoutIdMap.put("layout/layout_live_full_scale_announcement_0", R.layout.layout_live_full_scale_announcement);
      layoutIdMap.put("layout/layout_live_loading_0", R.layout.layout_live_loading);
      // The lyric tag is registered like every other, so getLayoutId resolves it whether the
      // binding was built through the single-view or the multi-view path.
      layoutIdMap.put("layout/layout_live_lyric_0", R.layout.layout_live_lyric);
      layoutIdMap.put("layout/layout_live_msg_view_0", R.layout.layout_live_msg_view);
      layoutIdMap.put("layout/layout_live_red_packet_0", R.layout.layout_live_red_packet);
      layoutIdMap.put("layout/layout_live_select_gift_view_0", R.layout.layout_live_select_gift_view);
      layoutIdMap.put("layout/layout_live_user_card_dialog_0", R.layout.layout_live_user_card_dialog);
      layoutIdMap.put("layout/layout_rank_top_view_0", R.layout.layout_rank_top_view);
      layoutIdMap.put("layout/layout_send_gift_bottom_0", R.layout.layout_send_gift_bottom);
      layoutIdMap.put("layout/layout_send_gift_user_info_0", R.layout.layout_send_gift_user_info);
      layoutIdMap.put("layout/layout_start_live_0", R.layout.layout_start_live);
      layoutIdMap.put("layout/pop_live_recommend_0", R.layout.pop_live_recommend);
      layoutIdMap.put("layout/pop_switch_zone_0", R.layout.pop_switch_zone);
      // The 140th put, matching both the number of cases and the entries in sLayoutIds, so every
      // tag accepted by a case also resolves here.
      layoutIdMap.put("layout/song_single_layout_0", R.layout.song_single_layout);
    }
  }

  /**
   * Holder for the variable-id names read by convertBrIdToString. Like LayoutIdLookup, it is
   * initialised on first access, here the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 1 matches the single put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is the only key, named "_all"; every other id falls outside this table and returns
      // null from convertBrIdToString.
      sKeys.put(0, "_all");
    }
  }
}
