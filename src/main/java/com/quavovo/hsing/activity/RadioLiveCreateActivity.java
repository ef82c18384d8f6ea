/*
 * Runs one screen in two modes chosen by the extra_type Intent extra: with type 0 it creates a new
 * room, and with any other type it edits the cover, topic and tag of room extra_rid before a
 * broadcast. onCreate registers for EventBus ids 108 and 6901 and as a RoomManager listener, so
 * work finishes asynchronously. Id 108 brings a picked cover File, 6901 brings the tag list, and
 * the RoomManager callbacks report the owned-room list, room creation and cover upload. Each
 * request shows loadingView, and the matching callback hides it. The create button checks the
 * cover, the text and the tag, then creates the room, uploads a changed cover, or finishes and
 * posts event 6902.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.RadioLiveTagDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.RadioLiveTag;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import JNI.pack.RoomRouter;

public class RadioLiveCreateActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener, RoomManager.RoomListener {
    /**
     * Zero means create mode. Any other value means edit mode, but only 1 sets coverUpdated when a
     * new cover arrives.
     */
    private int type;
    /**
     * Room id from the Intent. In create mode it can be replaced by the first owned room's id in
     * onRoomListsLoaded, and enterExistingRoom acts only while it is nonzero.
     */
    private int rid;
    /**
     * Displayed length cap: 10 in create mode, 140 in edit mode. It is in halved-byte units from
     * TextUtil.getGbkByteLength.
     */
    private int maxLength;
    /**
     * Set only by showCover when the file exists. The create button refuses to proceed unless it
     * is non-null and still exists on disk.
     */
    private File coverFile;
    private RelativeLayout closeLayout;
    private View contentLayout;
    private ImageView coverImage;
    private TextView coverText;
    private EditText nameEdit;
    private TextView limitText;
    private TextView createButton;
    private View bottomLayout;
    private TextView selectTagText;
    private View ruleLayout;
    private TextView ruleText;
    private View hasRoomLayout;
    private ImageView hasRoomCoverImage;
    private TextView hasRoomEnterText;
    private RadioLiveTagDialog tagDialog;
    private ArrayList<RadioLiveTag> tagList;
    private RadioLiveTag selectedTag;
    private LoadingDialogView loadingView;
    private LinearLayout tipLayout;
    /**
     * True once a new cover arrives in type 1. Without it, the start button skips the upload and
     * finishes straight away with the existing cover.
     */
    private boolean coverUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_live_create);
        // Registration happens before any request is made, so replies to requestMyRooms and
        // requestLiveTags cannot be missed. onDestroy undoes both registrations.
        EventBus.getInstance().register(this, 108, 6901);
        RoomManager.getInstance().addListener(this);
        Intent data = getIntent();
        type = data.getIntExtra("extra_type", 0);
        rid = data.getIntExtra("extra_rid", 0);
        initViews();
        // Called after initViews because requestRoomCheck uses loadingView, which is only looked
        // up there.
        requestRoomCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both listeners stops later events and room callbacks from touching this
        // destroyed activity's views.
        EventBus.getInstance().unregister(this);
        RoomManager.getInstance().removeListener(this);
        if (tagDialog != null) {
            // Dismissing the dialog keeps its window from outliving the activity.
            tagDialog.dismiss();
            tagDialog = null;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_live_close_rl:
                finish();
                break;
            case R.id.radio_live_cover_iv:
                // The picker gets a file name built from the user's uid, so each user writes to
                // one file that is overwritten on each pick.
                ImagePicker.startPick(this, "radio_live_" + HSingApplication.getInstance().getUid() + ".jpg");
                break;
            case R.id.radio_live_create_tv:
                if (coverFile != null && coverFile.exists()) {
                    String name = nameEdit.getText().toString();
                    // The name check runs only after the cover check passes, so a missing cover is
                    // always reported first.
                    if (name.isEmpty()) {
                        if (type == 0) {
                            ToastUtil.showPlainText(getApplicationContext(),
                                    ResourceHelper.getInstance().getString(R.string.please_fill_radio_live_name));
                        } else {
                            ToastUtil.showPlainText(getApplicationContext(),
                                    ResourceHelper.getInstance().getString(R.string.please_fill_radio_live_topic));
                        }
                    } else {
                        if (type == 0) {
                            createRoom();
                        } else {
                            // A tag is required only in edit mode. Create mode sends no tag at
                            // all.
                            if (selectedTag == null) {
                                ToastUtil.showPlainText(getApplicationContext(),
                                        ResourceHelper.getInstance().getString(R.string.please_select_tag));
                                // Each early return calls trackViewOnClick itself, because the
                                // shared call at the end of the method is skipped. This way every
                                // click path is tracked exactly once.
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (coverUpdated) {
                                loadingView.show();
                                // The activity stays open while the upload runs. onRoomPicUpdated
                                // then finishes it or shows an error toast.
                                RoomManager.getInstance().updateRoomPic(rid, coverFile, true);
                                ReportUtil.reportType("radio_update_cover", "");
                            } else {
                                finishWithResult();
                            }
                        }
                    }
                } else {
                    ToastUtil.showPlainText(getApplicationContext(),
                            ResourceHelper.getInstance().getString(R.string.please_select_cover));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                break;
            case R.id.radio_live_bottom_layout:
                KeyboardUtils.hideKeyboard(nameEdit);
                // A cached tag list opens the dialog at once. Otherwise the tags are fetched, and
                // the 6901 event opens the dialog only if the list arrives non-empty.
                if (tagList != null && !tagList.isEmpty()) {
                    showTagDialog();
                } else {
                    loadingView.show();
                    RoomManager.getInstance().requestLiveTags();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                break;
            case R.id.radio_live_rule_tv:
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiConfig.radioAgreementUrl);
                ActivityLauncher.start(this, intent);
                break;
            case R.id.radio_live_has_room_enter_tv:
                enterExistingRoom();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestRoomCheck() {
        // Only create mode asks for the user's own rooms, so an existing room can be offered
        // instead of making a second one.
        if (type == 0) {
            loadingView.show();
            RoomManager.getInstance().requestMyRooms(true);
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.radio_live_tag_tv))
                .setText(ResourceHelper.getInstance().getString(R.string.radio_live_tag));
        ((TextView) findViewById(R.id.tv_create_radio_room_tip1))
                .setText(ResourceHelper.getInstance().getString(R.string.create_radio_room_tip1));
        ((TextView) findViewById(R.id.tv_create_radio_room_tip2))
                .setText(ResourceHelper.getInstance().getString(R.string.create_radio_room_tip2));
        ((TextView) findViewById(R.id.tv_start_radio_live_agree))
                .setText(ResourceHelper.getInstance().getString(R.string.start_radio_live_agree));
        ((TextView) findViewById(R.id.tv_has_radio_live_room))
                .setText(ResourceHelper.getInstance().getString(R.string.has_radio_live_room));


        View layout = findViewById(R.id.main_layout);
        closeLayout = (RelativeLayout) findViewById(R.id.radio_live_close_rl);
        closeLayout.setOnClickListener(this);
        contentLayout = findViewById(R.id.radio_live_content_layout);
        coverImage = (ImageView) contentLayout.findViewById(R.id.radio_live_cover_iv);
        coverImage.setOnClickListener(this);
        coverText = (TextView) contentLayout.findViewById(R.id.radio_live_cover_tv);
        coverText.setText(ResourceHelper.getInstance().getString(R.string.change_conver));
        nameEdit = (EditText) contentLayout.findViewById(R.id.radio_live_name_et);
        limitText = (TextView) contentLayout.findViewById(R.id.radio_live_limit_tv);
        createButton = (TextView) findViewById(R.id.radio_live_create_tv);
        createButton.setOnClickListener(this);
        bottomLayout = contentLayout.findViewById(R.id.radio_live_bottom_layout);
        bottomLayout.setOnClickListener(this);
        selectTagText = (TextView) bottomLayout.findViewById(R.id.radio_live_select_tag_tv);
        selectTagText.setText(ResourceHelper.getInstance().getString(R.string.select_tag));
        ruleLayout = findViewById(R.id.radio_live_rule_layout);
        ruleText = (TextView) ruleLayout.findViewById(R.id.radio_live_rule_tv);
        ruleText.setText(ResourceHelper.getInstance().getString(R.string.radio_live_rules));
        ruleText.setOnClickListener(this);
        hasRoomLayout = findViewById(R.id.radio_live_has_room_layout);
        hasRoomCoverImage = (ImageView) hasRoomLayout.findViewById(R.id.radio_live_has_room_cover_iv);
        hasRoomEnterText = (TextView) hasRoomLayout.findViewById(R.id.radio_live_has_room_enter_tv);
        hasRoomEnterText.setText(ResourceHelper.getInstance().getString(R.string.enter_my_radio_live_room));
        hasRoomEnterText.setOnClickListener(this);
        loadingView = (LoadingDialogView) findViewById(R.id.loading);
        tipLayout = (LinearLayout) findViewById(R.id.radio_live_tip_ll);

        Resources resources = this.getResources();
        Bitmap bitmap = BitmapUtil.decodeResource(resources, R.drawable.voice_background, null);
        layout.setBackground(new BitmapDrawable(getResources(), bitmap));

        // Any previous cover saved by copyCoverToCrop under this uid is shown as the starting
        // cover. That means a returning user may already pass the cover check.
        File cropFile = new File(FileUtil.photoPath(), "crop_radio_live_" + HSingApplication.getInstance().getUid());
        showCover(cropFile);
        if (type == 0) {
            tipLayout.setVisibility(View.VISIBLE);
            maxLength = 10;
            nameEdit.setHint(ResourceHelper.getInstance().getString(R.string.fill_radio_live_name));
            createButton.setText(ResourceHelper.getInstance().getString(R.string.create_radio_live));
            bottomLayout.setVisibility(View.GONE);
            ruleLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.GONE);
            maxLength = 140;
            nameEdit.setHint(ResourceHelper.getInstance().getString(R.string.fill_radio_live_topic));
            createButton.setText(ResourceHelper.getInstance().getString(R.string.start_radio_live));
            bottomLayout.setVisibility(View.VISIBLE);
            // When ApiConfig.appName is that value, the rules row stays INVISIBLE rather than
            // GONE, so it still takes up its layout space.
            if (ApiConfig.appName.equals("gosing")) {
                ruleLayout.setVisibility(View.INVISIBLE);
            } else {
                ruleLayout.setVisibility(View.VISIBLE);
            }
            KRoomInfo roomInfo = RoomRouter.getRoomInfo();
            // The last tag is restored only when both its id and name are non-empty. The id string
            // is parsed as an integer.
            if (!TextUtils.isEmpty(roomInfo.getPropers().getLast_tagId())
                    && !TextUtils.isEmpty(roomInfo.getPropers().getLast_tagName())) {
                selectedTag = new RadioLiveTag();
                selectedTag.mId = Integer.valueOf(roomInfo.getPropers().getLast_tagId());
                selectedTag.mName = roomInfo.getPropers().getLast_tagName();
                selectTagText.setText(selectedTag.mName);
            }
            nameEdit.setText(roomInfo.getPropers().getLast_title());
        }
        // The count is the byte length of the trimmed text halved with integer division. For
        // example, 7 bytes shows 3/10 in create mode.
        limitText.setText(TextUtil.getGbkByteLength(nameEdit.getText().toString().trim()) / 2 + "/" + maxLength);
        // The watcher is given maxLength * 2 (20 or 280) so its limit matches the doubling that
        // the counter halves away. The override recomputes the counter on every edit.
        nameEdit.addTextChangedListener(new LengthLimitWatcher(nameEdit, maxLength * 2, false) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = TextUtil.getGbkByteLength(s.toString().trim()) / 2;
                limitText.setText(len + "/" + maxLength);
            }
        });
    }

    private void showTagDialog() {
        // The dialog is created once and reused. Its dismiss listener copies the dialog's
        // selection into selectedTag and updates the label only when that selection is non-null.
        if (tagDialog == null) {
            tagDialog = new RadioLiveTagDialog(this);
            tagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (tagDialog != null) {
                        selectedTag = tagDialog.getSelectedTag();
                    }
                    if (selectedTag != null) {
                        selectTagText.setText(selectedTag.mName);
                    }
                }
            });
        }
        tagDialog.show();
        // Tags are handed over on every show, so a list refreshed by a 6901 event replaces what
        // the reused dialog had.
        tagDialog.setTags(tagList);
    }

    private void finishWithResult() {
        // finish() only schedules the teardown, so nameEdit and selectedTag can still be read
        // while the 6902 message is built and posted.
        finish();
        EventBus.EventMessage message = new EventBus.EventMessage(6902);
        message.data = selectedTag;
        message.text = nameEdit.getText().toString();
        EventBus.getInstance().post(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with its request code unfiltered. ImagePicker decides which
        // codes belong to it.
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
    }

    private void showCover(final File file) {
        if (file != null && file.exists()) {
            // coverFile is set as soon as the file exists, even if decoding later returns null and
            // no preview is drawn.
            this.coverFile = file;
            Bitmap src = BitmapUtil.decodePathWithOptions(file.getAbsolutePath(), null);
            if (src != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.getResources(), src);
                drawable.setCornerRadius(ScreenUtil.dpToPx(12.0F));
                coverImage.setImageDrawable(drawable);
                coverText.setVisibility(View.VISIBLE);
                // The same rounded drawable is reused for the existing-room card, so both previews
                // show the chosen cover.
                hasRoomCoverImage.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取InputMethodManager，隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // 点击其他地方收起键盘
        return super.onTouchEvent(event);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.id) {
            case 108:
                showCover((File) event.data);
                // Only edit mode of type 1 flags the cover as changed. Create mode sends the file
                // directly in createRoom.
                if (type == 1) {
                    coverUpdated = true;
                }
                break;
            case 6901:
                loadingView.hide();
                if (event.success) {
                    // The payload is cast without a check to a RadioLiveTag list. It is cached so
                    // later taps on the tag row skip the request.
                    tagList = (ArrayList<RadioLiveTag>) event.payload;
                    if (tagList != null && !tagList.isEmpty()) {
                        showTagDialog();
                    }
                } else {
                    event.showError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRoomPicUpdated(boolean updated, int rid, KRoom kRoom) {
        loadingView.hide();
        if (updated) {
            // The cover is copied to the crop file only after a successful upload, so the next
            // open shows the cover that was saved.
            finishWithResult();
            copyCoverToCrop();
        } else {
            ToastUtil.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.deal_error));
        }
    }

    @Override
    public void onRoomCreated(boolean created, String errMsg, KRoom kRoom) {
        loadingView.hide();
        if (created) {
            Bundle bundle = new Bundle();
            // On success the new room is posted as event 6601 with extra_kroom_share set to false.
            // The cover is then kept for the next visit, and the screen closes.
            bundle.putSerializable("extra_kroom_info", kRoom);
            bundle.putBoolean("extra_kroom_share", false);
            EventBus.EventMessage msg = new EventBus.EventMessage(6601);
            msg.room = kRoom;
            msg.extra = bundle;
            EventBus.getInstance().post(msg);
            copyCoverToCrop();
            finish();
        } else {
            String error = ResourceHelper.getInstance().getString(R.string.deal_error);
            // A non-empty server message replaces the generic deal_error text.
            if (!TextUtils.isEmpty(errMsg)) {
                error = errMsg;
            }
            ToastUtil.showPlainText(HSingApplication.getInstance(), error);
        }
    }

    @Override
    public void onLimitChecked(boolean limited, int rid) {

    }

    @Override
    public void onFreeBarrageChecked(boolean arranged, int barrageLast) {

    }

    @Override
    public void onBgMusicLoaded(boolean success, ArrayList<Song> list, int total, int page) {

    }

    @Override
    public void onRecomRoomsLoaded(boolean success, int page, ArrayList<KRoom> list) {

    }

    @Override
    public void onRoomListsLoaded(boolean success, ArrayList<KRoom> allList, ArrayList<KRoom> hotList,
                                  ArrayList<KRoom> myList, ArrayList<KRoom> focusList) {
        loadingView.hide();
        // Only the first owned room is used. Its id replaces rid, and the create form is swapped
        // for the existing-room card.
        if (success && myList != null && !myList.isEmpty()) {
            KRoom room = myList.get(0);
            if (room != null) {
                rid = room.getRid();
                hasRoomLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
                createButton.setVisibility(View.GONE);
                ruleLayout.setVisibility(View.GONE);
            }
        }
    }

    private void enterExistingRoom() {
        // When rid is 0 the tap does nothing. Otherwise event 6601 carries only the room id with
        // extra_kroom_notify set to true, unlike the full room posted after creation.
        if (rid != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_kroom_id", rid);
            bundle.putBoolean("extra_kroom_notify", true);
            EventBus.EventMessage msg = new EventBus.EventMessage(6601);
            msg.extra = bundle;
            EventBus.getInstance().post(msg);
            ReportUtil.reportType("radio_join_created", "");
            finish();
        }
    }

    private void createRoom() {
        loadingView.show();
        RoomManager.getInstance().createRoom(nameEdit.getText().toString(), null, coverFile, true);
    }

    private void copyCoverToCrop() {
        if (coverFile == null) return;
        // The copy is named crop_radio_live_<uid> inside the cover's own directory. This matches
        // the name initViews looks for under FileUtil.photoPath().
        File cropFile = new File(coverFile.getParent(), "crop_radio_live_" + HSingApplication.getInstance().getUid());
        FileUtil.copyFile(coverFile.getPath(), cropFile.getPath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Request code 101 hands the grant results to ImagePicker.handleCameraPermission.
                ImagePicker.handleCameraPermission(grantResults, this);
        }
    }
}
