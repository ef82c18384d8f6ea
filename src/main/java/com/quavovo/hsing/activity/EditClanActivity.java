/*
 * Shows a clan's cover, name, nameplate, theme, description and notice, using the Clan and
 * membership info passed in the launching intent, and opens an editor for each part. onCreate
 * reads the extras, registers for five event types, builds the views and then fills them. Later
 * changes arrive through onEvent, which writes them into the shared clan object and rebinds only
 * the affected row. Text edits go through EditActivity with a SaveCallback that sends the new
 * value with a tag, and onEvent uses that tag to tell which field changed. The cover goes through
 * ImagePicker; the theme and nameplate rows open their own screens, and events 6827 and 6828
 * carrying a clan fid update those rows.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ClanPortraitUploader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanTheme;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.HashMap;
import java.util.Locale;

public class EditClanActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener {

    /**
     * The clan being shown; onEvent writes confirmed changes into it so that rebinding displays
     * them. It is null when the extra is missing, and then bindAll does nothing.
     */
    private Clan clan;
    /**
     * The caller's membership in the clan. Type 2 is the only value that unlocks the cover, name,
     * nameplate, theme and description rows.
     */
    private Clan.ClanUserInfo clanUserInfo;

    /**
     * The clan level, read once at startup. It is 0 when the clan or its level info is absent, and
     * 15 or more is needed to show and edit the nameplate.
     */
    private int clanLevel;

    private RelativeLayout coverLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout nameplateLayout;
    private RelativeLayout themeLayout;
    private RelativeLayout profileLayout;
    private RelativeLayout noticeLayout;

    private RoundImageView1 coverImage;
    private TextView nameText;
    private TextView nameplateTipText;
    private TextView nameplateLimitTip;
    private ClanNameplateView nameplateView;
    private TextView themeNameText;
    private TextView descriptionText;
    private TextView noticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_clan);
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.edit_clan), clickListener);
        // Extras must be read before initViews, which checks clan and clanUserInfo to decide
        // whether the notice row is clickable. The views must exist before bindAll writes into
        // them.
        readIntentExtras();
        // These five types reach onEvent until onDestroy unregisters this listener.
        EventBus.getInstance().register(this, 6828, 6827, 6807, 109, 108);
        initViews();
        bindAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is forwarded to ImagePicker; other codes are ignored here.
        if (requestCode == 101) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        clan = (Clan) intent.getSerializableExtra("extra_clan");
        clanUserInfo = (Clan.ClanUserInfo) intent.getSerializableExtra("extra_clan_uinfo");
        // Example: a levelInfo.level of 12 gives 12, while a missing levelInfo gives 0, which
        // keeps the nameplate locked.
        clanLevel = clan != null && clan.levelInfo != null ? clan.levelInfo.level : 0;
    }

    /**
     * Labels and placeholder texts are set first, so the screen still reads sensibly when bindAll
     * returns early because an extra is missing.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_clan_cover)).setText(ResourceHelper.getInstance().getString(R.string.clan_cover));
        ((TextView) findViewById(R.id.tv_clan_name)).setText(ResourceHelper.getInstance().getString(R.string.clan_name));
        ((TextView) findViewById(R.id.tv_nameplate)).setText(ResourceHelper.getInstance().getString(R.string.clan_nameplate));
        ((TextView) findViewById(R.id.tv_theme)).setText(ResourceHelper.getInstance().getString(R.string.clan_theme));
        ((TextView) findViewById(R.id.profile)).setText(ResourceHelper.getInstance().getString(R.string.kroom_profile));
        ((TextView) findViewById(R.id.notice)).setText(ResourceHelper.getInstance().getString(R.string.kroom_notice));
        coverLayout = (RelativeLayout) findViewById(R.id.cover_rl);
        nameLayout = (RelativeLayout) findViewById(R.id.name_rl);
        nameplateLayout = (RelativeLayout) findViewById(R.id.rl_nameplate);
        themeLayout = (RelativeLayout) findViewById(R.id.rl_theme);
        profileLayout = (RelativeLayout) findViewById(R.id.profile_rl);
        noticeLayout = (RelativeLayout) findViewById(R.id.notice_rl);

        coverImage = (RoundImageView1) findViewById(R.id.clan_cover);
        coverImage.setBorder(ScreenUtil.dpToPx(0.33F), getResources().getColor(R.color.bg_color));
        // The default avatar stays on screen until loadClanAvatar replaces it, and it remains if
        // the extras are missing.
        ImageLoader.getInstance().showResource(coverImage, R.drawable.clan_default_avatar);

        nameText = (TextView) findViewById(R.id.clan_name);
        nameplateTipText = (TextView) findViewById(R.id.tv_nameplate_tip);
        nameplateLimitTip = (TextView) findViewById(R.id.tv_nameplate_limit_tip);
        nameplateLimitTip.setText(HSingApplication.getAppString(R.string.clan_nameplate_editable_level_limit_tip));
        nameplateView = (ClanNameplateView) findViewById(R.id.tv_custom_nameplate);
        nameplateView.setStyle(1);
        themeNameText = (TextView) findViewById(R.id.tv_theme_style);

        descriptionText = (TextView) findViewById(R.id.profile_ct);
        descriptionText.setText(ResourceHelper.getInstance().getString(R.string.clan_no_desc));
        noticeText = (TextView) findViewById(R.id.notice_ct);
        noticeText.setText(ResourceHelper.getInstance().getString(R.string.clan_no_notice));
        // The notice row opens for any member, unlike the rows wired in setupEditableViews. It is
        // wired only when both extras are present, because the notice editor reads clan.
        if (clan != null && clanUserInfo != null) {
            noticeLayout.setOnClickListener(this);
        }
    }

    /**
     * Fills every row from clan. The whole method is skipped when either extra is missing, which
     * leaves the placeholders from initViews.
     */
    private void bindAll() {
        if (clan == null || clanUserInfo == null) {
            return;
        }
        setupEditableViews();
        loadClanAvatar();
        bindName();
        bindNameplate();
        bindThemeName();
        bindDescription();
        bindNotice();
    }

    private void setupEditableViews() {
        // Only members of type 2 get the arrow icons and the click handlers. For anyone else these
        // rows stay display-only, and onClick never receives their ids.
        if (clanUserInfo.type == 2) {
            findViewById(R.id.right_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.right2_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.right3_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_nameplate_right_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_theme_right_arrow).setVisibility(View.VISIBLE);

            coverLayout.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
            nameplateLayout.setOnClickListener(this);
            themeLayout.setOnClickListener(this);
            profileLayout.setOnClickListener(this);
        }
    }

    /**
     * Placeholder, error and fallback all use the default avatar, so a missing or failing
     * clan.avatar URL still shows an image.
     */
    private void loadClanAvatar() {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.clan_default_avatar);
        builder.errorRes(R.drawable.clan_default_avatar);
        builder.placeholder(R.drawable.clan_default_avatar);
        ImageRequest request = builder.build();
        ImageLoader.getInstance().showUrlWith(coverImage, clan.avatar, request);
    }

    private void bindName() {
        nameText.setText(clan.familyName);
    }

    private void bindNameplate() {
        // There are two states, chosen by clanLevel. Below 15, only the level-limit tip is shown;
        // from 15 up, the remaining-edits tip and the nameplate view appear. Example: level 14
        // hides the nameplate, and level 15 with aliasLeftTime 3 shows the tip formatted with 3.
        if (clanLevel < 15) {
            nameplateTipText.setVisibility(View.GONE);
            nameplateLimitTip.setVisibility(View.VISIBLE);
            nameplateView.setVisibility(View.GONE);
        } else {
            nameplateTipText.setVisibility(View.VISIBLE);
            // Locale.US keeps the count in ASCII digits whatever the device locale is.
            nameplateTipText.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.clan_nameplate_edit_times), clan.aliasLeftTime));

            nameplateLimitTip.setVisibility(View.GONE);
            UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
            nameplateView.setVisibility(View.VISIBLE);
            // The nameplate is drawn from the signed-in user's own UserInfo fields, fetched again
            // on each bind.
            nameplateView.bind(info.fGuardLv, info.getFamilyAlias(true, 2), info.fid);
        }
    }

    private void bindThemeName() {
        themeNameText.setText(clan.backgroundName == null ? "" : clan.backgroundName);
    }

    private void bindDescription() {
        // Null or empty falls back to the placeholder. Otherwise blank lines are collapsed for
        // display, which is the same transform ClanDescSaver applies before sending.
        if (TextUtils.isEmpty(clan.description)) {
            descriptionText.setText(ResourceHelper.getInstance().getString(R.string.clan_no_desc));
        } else {
            descriptionText.setText(TextUtil.collapseBlankLines(clan.description));
        }
    }

    private void bindNotice() {
        // Uses the same rule as bindDescription; ClanNoticeSaver applies the same collapse before
        // sending.
        if (TextUtils.isEmpty(clan.notice)) {
            noticeText.setText(ResourceHelper.getInstance().getString(R.string.clan_no_notice));
        } else {
            noticeText.setText(TextUtil.collapseBlankLines(clan.notice));
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Each case updates clan before rebinding, so later edits and opened screens read the new
        // values.
        switch (message.type) {
            case 109: {
                // Dismissed before the cancel check, so the loading dialog never stays up, even
                // for a cancelled upload.
                LoadingDialog2.dismissLoading();
                if (message.isCancelled()) {
                    return;
                }
                if (message.success) {
                    // On success the payload is the new cover as a Bitmap. It is shown directly
                    // rather than by reloading clan.avatar, which is not changed here.
                    Bitmap bitmap = (Bitmap) message.data;
                    ImageLoader.getInstance().showBitmap(coverImage, bitmap);
                    CustomToast.showMessage(this, ResourceHelper.getInstance().getString(R.string.modify_success));
                } else {
                    CustomToast.showMessage(this, ResourceHelper.getInstance().getString(R.string.upload_portrait_fail));
                }
                break;
            }

            case 6807: {
                // Failed saves are ignored here, and the row keeps its old text.
                if (message.success) {
                    String param = (String) message.data;
                    // extraData is the tag the savers below pass as the third argument of
                    // updateBaseInfo: 0 is the name, 1 the description, 2 the notice. Any other
                    // tag is ignored.
                    int requestTag = (Integer) message.extraData;
                    switch (requestTag) {
                        case 0:
                            // The name is shown exactly as sent, while description and notice are
                            // redisplayed through their bind methods.
                            nameText.setText(param);
                            clan.familyName = param;
                            break;

                        case 1:
                            clan.description = param;
                            bindDescription();
                            break;

                        case 2:
                            clan.notice = param;
                            bindNotice();
                            break;
                    }
                }
                break;
            }
            case 108: {
                LoadingDialog2.showLoading(this, ResourceHelper.getInstance().getString(R.string.saving), false);
                // The upload runs on the long-task pool with the clan's fid. The loading dialog
                // shown just before is dismissed when event 109 arrives.
                ThreadPoolManager.getInstance().executeLong(new ClanPortraitUploader(clan.fid));
                break;
            }
            case 6827: {
                ClanTheme theme = (ClanTheme) message.payload;
                // The event's clan id is narrowed to int and compared with clan.fid; events for
                // any other clan leave this screen unchanged.
                int fid = (int) message.fid;
                if (fid == clan.fid) {
                    // All four theme fields are copied so that clan stays consistent, although
                    // only the name is displayed on this screen.
                    clan.backgroundId = theme.id;
                    clan.backgroundUrl = theme.url;
                    clan.backgroundSvga = theme.svga_url;
                    clan.backgroundName = theme.name;
                    bindThemeName();
                }
                break;
            }
            case 6828: {
                String nameplate = (String) message.payload;
                int fid = (int) message.fid;
                if (fid == clan.fid) {
                    clan.nameAlias = nameplate;
                    // Each accepted nameplate change uses up one edit, and rebinding refreshes the
                    // remaining-edits tip. Example: 3 left becomes 2, and at 0 openNameplateEditor
                    // shows the no-edits toast instead of opening the screen.
                    clan.aliasLeftTime--;
                    bindNameplate();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImagePicker sees the result before the superclass does, which lets the pick started from
        // the cover row complete.
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cover_rl) {
            ImagePicker.startPick(this, "clan_portrait.jpg");
        } else if (id == R.id.name_rl) {
            openNameEditor();
        } else if (id == R.id.profile_rl) {
            openDescriptionEditor();
        } else if (id == R.id.notice_rl) {
            openNoticeEditor();
        } else if (id == R.id.rl_nameplate) {
            openNameplateEditor();
        } else if (id == R.id.rl_theme) {
            openThemeEditor();
        }
        // Click tracking runs for every view, including ids with no branch above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Name rules: 1 to 20 bytes, no line breaks, and spaces filtered unless UrlConfig allows them.
     * ClanNameSaver sends the result with tag 0.
     */
    private void openNameEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = clan.familyName;
        param.mHint = "";
        param.mMaxByteLength = 20;
        param.mMinByteLength = 1;
        param.mFilterSpace = !UrlConfig.isSpaceAllowed();
        param.mTitle = ResourceHelper.getInstance().getString(R.string.clan_name);
        param.mOnSaveListener = new ClanNameSaver(clan);
        // All three text editors share event id 6807, so onEvent can tell them apart only by the
        // tag.
        param.mEventId = 6807;
        intent.putExtra("edit_param", param);
        intent.putExtra("extra_allow_enter", false);
        ActivityLauncher.start(this, intent);
    }

    private void openNameplateEditor() {
        // The checks run in order, level first and then remaining edits. Example: level 20 with
        // aliasLeftTime 0 shows the no-edits toast, and level 10 shows the level toast even when
        // edits are left.
        if (clanLevel < 15) {
            CustomToast.showMessage(this, HSingApplication.getAppString(R.string.clan_nameplate_editable_level_limit_tip2));
        }
        else if (clan.aliasLeftTime <= 0) {
            CustomToast.showMessage(this, HSingApplication.getAppString(R.string.clan_nameplate_editable_level_limit_tip3));
        }
        else {
            Intent intent = new Intent(this, ClanNameplateActivity.class);
            intent.putExtra("clan_fid", clan.fid);
            startActivity(intent);
        }

        // The click is reported whichever branch ran, including the two refusals.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("click_content", "点击修改家族铭牌");
        ReportUtil.trackAppClick(properties);
    }

    private void openThemeEditor() {
        // Theme editing has no level or count check, so every click that reaches this method opens
        // the screen and is reported.
        Intent intent = new Intent(this, ClanThemeActivity.class);
        intent.putExtra("clan_fid", clan.fid);
        startActivity(intent);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("click_content", "点击修改家族主页");
        ReportUtil.trackAppClick(properties);
    }

    /**
     * Description rules: 0 to 60 bytes, so it may be cleared, with line breaks allowed. It is
     * saved with tag 1.
     */
    private void openDescriptionEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = clan.description;
        param.mHint = ResourceHelper.getInstance().getString(R.string.introduce_your_clan);
        param.mMaxByteLength = 60;
        param.mMinByteLength = 0;
        param.mFilterSpace = !UrlConfig.isSpaceAllowed();
        param.mTitle = ResourceHelper.getInstance().getString(R.string.clan_desc);
        param.mOnSaveListener = new ClanDescSaver(clan);
        param.mEventId = 6807;
        intent.putExtra("edit_param", param);
        intent.putExtra("extra_allow_enter", true);
        ActivityLauncher.start(this, intent);
    }

    /**
     * Notice rules: up to 1000 bytes with line breaks allowed, and the editor is not shown full
     * screen. It is saved with tag 2.
     */
    private void openNoticeEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = clan.notice;
        param.mHint = ResourceHelper.getInstance().getString(R.string.please_500_word);
        param.mMaxByteLength = 1000;
        param.mMinByteLength = 0;
        param.mFilterSpace = !UrlConfig.isSpaceAllowed();
        param.mTitle = ResourceHelper.getInstance().getString(R.string.clan_notice2);
        param.mOnSaveListener = new ClanNoticeSaver(clan);
        param.mEventId = 6807;
        intent.putExtra("edit_param", param);
        intent.putExtra("extra_allow_enter", true);
        intent.putExtra("extra_show_full_screen", false);
        ActivityLauncher.start(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery, so a destroyed screen no longer touches its views or clan.
        EventBus.getInstance().unregister(this);
    }

    /**
     * The savers are static nested classes, so each keeps only the Clan and no reference to the
     * activity. Each sends the text with the clan's fid and a fixed tag.
     */
    private static class ClanDescSaver extends EditActivity.SaveCallback {
        private final Clan clan;

        @Override
        public void onSave(String content) {
            // Blank lines are collapsed before sending, so the stored description matches what
            // bindDescription displays.
            content = TextUtil.collapseBlankLines(content);
            FamilyRequests.getInstance().updateBaseInfo(content, clan.fid, 1);
        }

        private ClanDescSaver(Clan clan) {
            this.clan = clan;
        }
    }

    private static class ClanNameSaver extends EditActivity.SaveCallback {
        private final Clan clan;

        @Override
        public void onSave(String content) {
            // The name goes out unchanged; its length and space rules were set in openNameEditor's
            // params.
            FamilyRequests.getInstance().updateBaseInfo(content, clan.fid, 0);
        }

        private ClanNameSaver(Clan clan) {
            this.clan = clan;
        }
    }

    private static class ClanNoticeSaver extends EditActivity.SaveCallback {
        private final Clan clan;

        @Override
        public void onSave(String content) {
            // The notice is collapsed before sending, the same way bindNotice formats it for
            // display.
            content = TextUtil.collapseBlankLines(content);
            FamilyRequests.getInstance().updateBaseInfo(content, clan.fid, 2);
        }

        private ClanNoticeSaver(Clan clan) {
            this.clan = clan;
        }
    }
}
