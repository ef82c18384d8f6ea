/*
 * Lets the user finish a recorded work before it is published, or store someone else's chorus into
 * their own list when the intent action is "action_store_chorus". onCreate reads the intent,
 * registers for EventBus events, inflates one of two view stubs and then calls initViews, which
 * fills in the description hint, the switches and, for type 1 works, the cover. The toolbar menu
 * item either hands the work to WorkUploader (submitWork) or sends an AddToMySongRequest. Results
 * come back through onEvent: 204 is the share result, 207 is progress, 230 is the store result and
 * 108 is a picked cover file. The fields mode and type decide which views exist, so cover code
 * runs only when type is 1.
 */
package com.quavovo.hsing.ui.recorded;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicUmengReportActivity;
import com.quavovo.hsing.activity.InviteFriendChorusActivity;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.PersonWithChorusActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventListener;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.async.AddToMySongRequest;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ProgressDialog;
import com.quavovo.hsing.views.RoundImageListLayout;
import com.quavovo.hsing.views.RoundImageView1;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, description edits, switch toggles, cover pre-draw
 * and network changes, so each callback below switches on a view id or an event id.
 */
public class UploadMVFileActivity extends BasicUmengReportActivity implements EventListener, View.OnClickListener,
        TextWatcher, CompoundButton.OnCheckedChangeListener, ViewTreeObserver.OnPreDrawListener, ResponseCallback {
    /**
     * Used to start the friend picker; onActivityResult compares against the literal 101, which is
     * the same value, and onRequestPermissionsResult reuses it for camera permission results.
     */
    private static final int REQUEST_INVITE_FRIENDS = 101;
    /**
     * Limit on the trimmed description as measured by TextUtil.getGbkByteLength; it is shown as
     * "length/400" and enforced only when a menu item is chosen.
     */
    private static final int MAX_LENGTH = 400;
    /**
     * Comes from the "song" extra on the normal path and stays null on the store-chorus path, so
     * setCoverBitmap, submitWork and startShareActivity belong to the normal path only.
     */
    private MySong mySong;
    private UserInfo userInfo;
    /**
     * 1 or 0 flag passed to WorkUploader; it starts from the "is_sync_family" extra and changes
     * when the user toggles the clan switch.
     */
    private int syncFamily;
    /**
     * Starts as the saved MySong description or the prebuilt store-chorus text;
     * onOptionsItemSelected overwrites it with the raw edit text, and submitWork and the
     * never-public dialog overwrite it with the trimmed text.
     */
    private String desc;
    private ConfirmDialog loadingDialog22 = null;
    private ProgressDialog progressDialog = null;
    private ConfirmDialog neverPublicDialog;
    private TextView lengthLimitView;
    private EditText descEdit;
    private SwitchButton privateSwitch;
    private SwitchButton synClanSwitch;
    /**
     * Blocks a second submit while one is pending; handleShareResult clears it.
     */
    private boolean uploading = false;
    /**
     * Mirrors the private switch and is later written as 1 or 0 to mySong.privacy or to the
     * AddToMySongRequest flag.
     */
    private boolean privacy = false;
    /**
     * These four share fields are filled in handleShareResult just before startShareActivity
     * copies them into intent extras.
     */
    private String shareDesc;
    private String shareWx;
    private String shareUrl;
    private int shareSongId;
    private ConfirmDialog notAllowDialog;
    /**
     * Only one stub is inflated: the head stub (cover header) when type is 1, otherwise the
     * content stub.
     */
    private ViewStub headStub;
    private ViewStub contentStub;
    private ImageView coverImage;
    private RoundImageView1 coverIcon;
    private LinearLayout synClanLayout;
    private RelativeLayout inviteEntryLayout;
    private RelativeLayout nextLayout;
    /**
     * Taken from mySong; modes 0, 1 and 2 select the hint text, the toolbar title and the share
     * target, and type 1 turns on the cover views.
     */
    private int mode;
    private int type;
    private String action;
    private Song song;
    private String partnerNick;
    private UserInfo workAuthor;
    /**
     * Friends chosen in InviteFriendChorusActivity; the list is handed back to the picker when it
     * is reopened, passed to MainActivity on submit, and each friend gets a chorus invite after a
     * mode 2 publish.
     */
    private ArrayList<UserItem> shareFriends;

    /**
     * Needs action, mode, type, mySong or song, and partnerNick already set by onCreate, and the
     * stubs already inflated so that findViewById can reach their views.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.public_chorus_invite_friend)).setText(ResourceHelper.getInstance().getString(R.string.public_chorus_invite_friend));
        ((TextView) findViewById(R.id.tv_syn_to_clan)).setText(ResourceHelper.getInstance().getString(R.string.syn_to_clan));
        ((TextView) findViewById(R.id.tv_tip_syn_to_clan)).setText(ResourceHelper.getInstance().getString(R.string.tip_syn_to_clan));
        ((TextView) findViewById(R.id.tv_public_chorus_set_private)).setText(ResourceHelper.getInstance().getString(R.string.public_chorus_set_private));
        ((TextView) findViewById(R.id.tv_public_chorus_private_works_tip)).setText(ResourceHelper.getInstance().getString(R.string.public_chorus_private_works_tip));
        // the head stub has no parent once it has been inflated
        if (headStub.getParent() == null) {
            ((TextView) findViewById(R.id.tv_change_conver)).setText(ResourceHelper.getInstance().getString(R.string.change_conver));
        }
        // Views from whichever stub was inflated are looked up here, so the ids must exist in both
        // stub layouts.
        synClanLayout = (LinearLayout) findViewById(R.id.syn_to_clan_llayout);
        synClanSwitch = (SwitchButton) findViewById(R.id.public_chorus_set_syn_clan);
        synClanSwitch.setChecked(true);
        synClanSwitch.setOnCheckedChangeListener(this);
        descEdit = (EditText) findViewById(R.id.share_song_edit);
        privateSwitch = (SwitchButton) findViewById(R.id.public_chorus_set_private_switch);
        privateSwitch.setOnCheckedChangeListener(this);
        privateSwitch.setChecked(false);
        // The store-chorus path builds its hint from the partner nick and song name; otherwise
        // mode chooses a solo hint, a chorus hint with singer and song, or the fixed accompaniment
        // hint for mode 2.
        if (action != null && "action_store_chorus".equals(action)) {
            descEdit.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_chorus_hint_start_1), partnerNick, song.getSongName()));
        } else {
            if (mode == 0) {
                descEdit.setText(String.format(Locale.US, HSingApplication.getStringRes(R.string.public_solo_hint), mySong.SongName));
            } else if (mode == 2) {
                descEdit.setText(ResourceHelper.getInstance().getString(R.string.public_chorus_accompany_hint));
            } else if (mode == 1) {
                descEdit.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_chorus_hint_start), mySong.Singer, mySong.SongName));
            }
        }
        // A non-empty desc replaces the hint, except for a chorus MV (mode 1, type 1), which keeps
        // the chorus hint; on the store-chorus path mode is still 0, so the desc built from
        // workAuthor.nick wins over the partnerNick hint.
        if (!TextUtils.isEmpty(desc) && (!(mode == 1 && type == 1))) {
            descEdit.setText(desc);
        }
        // Uses the edit's own text length for the caret, which stays in range even when the edit
        // kept the hint instead of desc.
        if (desc != null && desc.length() > 0) {
            descEdit.setSelection(descEdit.getText().length());
        }
        lengthLimitView = (TextView) findViewById(R.id.activity_edit_sign_length_limit_tv);
        // The counter is seeded from desc rather than from what the edit shows; onTextChanged
        // corrects it on the first edit.
        int length = TextUtil.getGbkByteLength(desc);
        lengthLimitView.setText(length + "/" + MAX_LENGTH);
        // Attached only after the initial setText calls, so filling in the hint does not run
        // onTextChanged.
        descEdit.addTextChangedListener(this);
        // coverImage and coverIcon exist only in the head stub, so they stay null unless type is
        // 1; event 108 checks type for this reason.
        if (type == 1) {
            coverImage = (ImageView) findViewById(R.id.upload_mv_file_bg);
            coverIcon = (RoundImageView1) findViewById(R.id.upload_mv_file_icon);
            coverIcon.setOnClickListener(this);
            getToolbar().setBackgroundColor(getResources().getColor(R.color.transparent));
            hideToolbarLine();
            // The cover file is keyed by mySong.timeSpan, which is the same name setCoverBitmap
            // writes and ImagePicker is given.
            File file = new File(FileUtil.converPath() + "/" + mySong.timeSpan + ".jpg");
            Bitmap bitmap = null;
            if (file.exists()) {
                bitmap = BitmapUtil.decodeFile(file);
            }
            // Fallback order is the saved cover file, then the user's avatar URL, then the default
            // avatar drawable if loading fails.
            if (bitmap != null) {
                setCoverBitmap(bitmap);
            } else {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(userInfo.headImg);
                builder.placeholder(R.drawable.login_ic_hp_nor);
                builder.errorRes(R.drawable.login_ic_hp_nor);
                builder.fallbackRes(R.drawable.login_ic_hp_nor);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String path) {
                        setCoverBitmap(bitmap);
                    }

                    @Override
                    public void onLoadError(String path) {
                        Bitmap bitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.login_ic_hp_nor));
                        setCoverBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * Mode 2 only: shows the layout that opens the friend picker, and inviteEntryLayout later
     * receives the row of picked avatars.
     */
    private void initInviteViews() {
        inviteEntryLayout = (RelativeLayout) findViewById(R.id.public_chorus_entry_invite);
        nextLayout = (RelativeLayout) findViewById(R.id.public_chorus_next_layout);
        nextLayout.setVisibility(View.VISIBLE);
        nextLayout.setOnClickListener(this);
    }

    /**
     * The dialog object is reused, but its text and buttons are set again on every call. Cancel
     * keeps the user on the screen; OK saves the trimmed description to the local MySong record
     * without uploading and then closes the screen.
     */
    private void showNeverPublicDialog(Context context) {
        if (neverPublicDialog == null) {
            neverPublicDialog = new ConfirmDialog(UploadMVFileActivity.this);
        }
        neverPublicDialog.setMessage(ResourceHelper.getInstance().getString(R.string.work_never_public));
        neverPublicDialog.setMessageGravity(Gravity.CENTER);
        neverPublicDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int index) {
                neverPublicDialog.cancel();
                ReportUtil.report(100115);
            }
        });

        neverPublicDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int index) {
                desc = descEdit.getText().toString().trim();
                mySong.desc = desc;
                MySongDao.getInstance(getApplicationContext()).update(mySong);
                finish();
                ReportUtil.report(100114);
            }
        });

        neverPublicDialog.show();
        ReportUtil.report(100113);
    }

    /**
     * Shows a centered toast for 3000 ms, raised by 50 dp.
     */
    private void showTrafficTip() {
        Toast toast = CustomToast.makeText(getApplicationContext(), R.string.net_traffic_load_tips, 3000);
        toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(-50.0F));
        toast.show();
    }

    /**
     * Creates a new single-button dialog on each call; OK only closes it.
     */
    private void showErrorDialog(String msg) {
        final ConfirmDialog dialog = new ConfirmDialog(UploadMVFileActivity.this);
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialogHandle, int index) {
                dialog.cancel();
            }
        });
        dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
        dialog.setMessage(msg);
        dialog.hideNegativeButton();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            inviteEntryLayout.removeAllViews();
            shareFriends = (ArrayList<UserItem>) data.getSerializableExtra("invite_friend_list");
            RoundImageListLayout cover = new RoundImageListLayout(UploadMVFileActivity.this, shareFriends, null, true, false, RoundImageListLayout.Alignment.RIGHT, ScreenUtil.dpToPxWithContext(UploadMVFileActivity.this, 5.33f), ScreenUtil.dpToPxWithContext(UploadMVFileActivity.this, 5.33f), 0, 0);
            inviteEntryLayout.addView(cover);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (action != null && "action_store_chorus".equals(action)) {
            finish();
        } else {
            showNeverPublicDialog(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.public_chorus_set_syn_clan:
                if (isChecked) {
                    syncFamily = 1;
                } else {
                    syncFamily = 0;
                }
                break;
            case R.id.public_chorus_set_private_switch:
                if (isChecked) {
                    privacy = true;
                    synClanSwitch.setChecked(false);
                    synClanSwitch.setEnabled(false);
                } else {
                    privacy = false;
                    synClanSwitch.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_chorus_next_layout:
                Intent intent = new Intent(this, InviteFriendChorusActivity.class);
                if (shareFriends != null && shareFriends.size() > 0) {
                    intent.putExtra("invite_friend_list", shareFriends);
                }
                intent.setAction("action_invite_friend_list");
                startActivityForResult(intent, REQUEST_INVITE_FRIENDS);
                break;
            case R.id.upload_mv_file_icon:
                ImagePicker.startPickWithSize(this, mySong.timeSpan + ".jpg", 480);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_mv_file);
        userInfo = UserInfoManager.getInstance().getMyInfo();
        if (HSingApplication.miniKroomShowing) {
            EventBus.getInstance().post(new EventBus.EventMessage(6605));
        }
        Intent intent = getIntent();
        action = intent.getAction();
        if (action != null && "action_store_chorus".equals(action)) {
            EventBus.getInstance().register(this, 230);
            partnerNick = intent.getStringExtra("partner_nick");
            song = (Song) intent.getSerializableExtra("song");
            workAuthor = (UserInfo) intent.getSerializableExtra("work_author");
            // This text is built from workAuthor.nick, while initViews builds its hint from
            // partnerNick; because desc is non-empty, this text ends up in the edit.
            desc = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_chorus_hint_start_1), workAuthor.nick, song.getSongName());
            inflateStubs();
            ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.store_chorus_title), clickListener);
        } else {
            mySong = (MySong) intent.getSerializableExtra("song");
            String savedDesc = mySong.desc;
            if (savedDesc != null) {
                desc = savedDesc;
            }
            syncFamily = intent.getIntExtra("is_sync_family", 0);
            mode = mySong.mode;
            type = mySong.type;
            // Registers for the share result, progress and picked-cover events; the store-chorus
            // path registers only for 230.
            EventBus.getInstance().register(this, 204, 207, 108);

            // Mode 2 also calls initInviteViews, which must run after inflation because its views
            // live in the stub.
            if (mode == 0 || mode == 1) {
                inflateStubs();
                ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.share_music), clickListener);
            } else if (mode == 2) {
                inflateStubs();
                ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.public_chorus_title), clickListener);
                initInviteViews();
            }
        }
        initViews();
        if (BuildFlavor.isHsing()) {
            HSingService service = HSingApplication.getInstance().getService();
            if (service != null) {
                service.addNetworkCallback(this);
            }
            checkTrafficTip();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem share;
        if (action != null && "action_store_chorus".equals(action)) {
            share = menu.add(1, R.id.store_chorus, 0, ResourceHelper.getInstance().getString(R.string.done));
        } else {
            share = menu.add(0, R.id.share_id, 0, ResourceHelper.getInstance().getString(R.string.present));
        }
        MenuItemCompat.setShowAsAction(share, 6);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        dismissProgressDialog();
        cancelLoadingDialog();
        dismissNeverPublicDialog();
        if (notAllowDialog != null) {
            notAllowDialog.dismiss();
            notAllowDialog = null;
        }
        if (BuildFlavor.isHsing()) {
            HSingService service = HSingApplication.getInstance().getService();
            if (service != null) {
                service.removeNetworkCallback(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        desc = descEdit.getText().toString();
        if (TextUtil.getGbkByteLength(desc.trim()) > MAX_LENGTH) {
            CustomToast.showWithIcon(this, null, null, ResourceHelper.getInstance().getString(R.string.share_too_long));
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share_id:
                if (HSingApplication.uploadBanTime != 0L) {
                    showNotAllowDialog();
                    return false;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    CustomToast.showText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    return false;
                }
                if (!uploading) {
                    uploading = true;
                    submitWork();
                    ReportUtil.report(100116);
                }
                break;
            case R.id.store_chorus:
                if (NetworkUtils.isNetworkConnected()) {
                    LoadingDialog2.showLoading(UploadMVFileActivity.this, ResourceHelper.getInstance().getString(R.string.doing), true).setCanceledOnTouchOutside(false);
                    if (song.SongId != 0) {
                        if (privacy) {
                            new AddToMySongRequest(song.SongId, desc, 1).send();
                        } else {
                            new AddToMySongRequest(song.SongId, desc, 0).send();
                        }
                    }
                } else {
                    CustomToast.showText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onPreDraw() {
        //若返回true，则开始绘制；若返回false，则取消此次绘制。
        coverImage.getViewTreeObserver().removeOnPreDrawListener(this);
        coverImage.buildDrawingCache();
        Bitmap bmp = coverImage.getDrawingCache();
        if (bmp != null) {
            ScreenUtil.setBlurredBitmap(bmp, coverImage);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_INVITE_FRIENDS) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }
    }

    @Override
    public void onEvent(EventMessage em) {
        if (isFinishing()) {
            return;
        }
        switch (em.eventId) {
            case 204: {
                handleShareResult(em);
                break;
            }
            case 207: {
                updateProgress(em);
                break;
            }
            case 230: {
                LoadingDialog2.dismissLoading();
                if (em.isIgnored()) {
                    return;
                }
                if (em.success) {
                    if (em.arg == null) {
                        return;
                    }
                    int errorCode = (int) em.arg;
                    switch (errorCode) {
                        case 0:
                            sendBroadcast(new Intent(PersonWithChorusActivity.ACTION_UPDATE_DATA_LIST));
                            CustomToast.showText(this, ResourceHelper.getInstance().getString(R.string.store_chorus_success));
                            finish();
                            break;
                        case 10023:
                            String errorMsg = null;
                            if (em.errorMsg != null) {
                                errorMsg = em.errorMsg;
                                showErrorDialog(errorMsg);
                            }
                            break;
                        case 20000:
                            finish();
                            break;
                    }
                } else {
                    CustomToast.showText(this, ResourceHelper.getInstance().getString(R.string.store_chorus_fail));
                }
                break;
            }
            case 108: {
                // Carries the picked cover file; only type 1 screens have cover views to update.
                File file = (File) em.data;
                if (file != null && file.exists() && type == 1) {
                    Bitmap bitmap = BitmapUtil.decodeFile(file);
                    setCoverBitmap(bitmap);
                }
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString().trim();
        int length = TextUtil.getGbkByteLength(text);
        lengthLimitView.setText(length + "/" + MAX_LENGTH);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The null check is needed because the dialog may never have been created.
     */
    private void cancelLoadingDialog() {
        if (loadingDialog22 != null) {
            loadingDialog22.cancel();
        }
    }

    @Override
    protected void onPageResumed() {
        ReportUtil.report(100111);
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.report(100112);
    }

    /**
     * The null check is needed because the dialog may never have been created.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void dismissNeverPublicDialog() {
        if (neverPublicDialog != null) {
            neverPublicDialog.dismiss();
        }
    }

    /**
     * Reads mySong.SongName and the share fields set by handleShareResult. Modes 0 and 1 open
     * UserSpaceActivity with share type 6 (private solo), 5 (private chorus) or 2 (public). Mode 2
     * opens LaunchChorusActivity with share type 4 if private, else 2. For example, a public mode
     * 1 song "X" is sent as "【chorus】X", using the localized chorus string.
     */
    private void startShareActivity(SongFriendsCircleItem item) {
        String songName = mySong.SongName;
        Intent intent;
        int shareType;
        if (mode == 0 || mode == 1) {
            if (item.isPrivacy()) {
                if (mode == 0) {
                    shareType = 6;
                } else {
                    shareType = 5;
                }
            } else {
                shareType = 2;
                if (mode == 1) {
                    songName = "【" + ResourceHelper.getInstance().getString(R.string.chorus) + "】" + songName;
                }
            }
            intent = new Intent(this, UserSpaceActivity.class);
            intent.setAction("action_store_chorus");
            intent.putExtra("uid", HSingApplication.getInstance().getUid());
            intent.putExtra("extra_share_song_id", shareSongId);
            intent.putExtra("extra_share_song_name", songName);
            intent.putExtra("extra_share_song_desc", shareDesc);
            intent.putExtra("extra_share_song_wx", shareWx);
            intent.putExtra("extra_share_song_url", shareUrl);
            intent.putExtra("EXTRA_SHARE_TYPE", shareType);
            intent.putExtra("extra_song_item", item);
            intent.putExtra("extra_current_selected_tab", 0);
            ActivityLauncher.launch(this, intent);
        } else if (mode == 2) {
            intent = new Intent(this, LaunchChorusActivity.class);
            intent.putExtra("launch_chorus_userinfo", userInfo);
            intent.putExtra("extra_share_song_id", shareSongId);
            intent.putExtra("extra_share_song_url", shareUrl);
            int shareMode = 2;
            if (item.isPrivacy()) {
                shareMode = 4;
            }
            intent.putExtra("extra_share_type", shareMode);
            intent.putExtra("extra_song_item", item);
            startActivity(intent);
        }
    }

    /**
     * On the store-chorus path type is never set and stays 0, so that path always inflates the
     * content stub.
     */
    private void inflateStubs() {
        headStub = (ViewStub) findViewById(R.id.upload_mv_file_head_vs);
        contentStub = (ViewStub) findViewById(R.id.upload_mv_file_vs);
        if (type == 1) {
            headStub.inflate();
        } else {
            contentStub.inflate();
        }
    }

    /**
     * Shows the bitmap in both views and schedules the blur for the next draw. It then saves the
     * bitmap under the timeSpan path and compresses it toward 30 KB (30 * 1024 = 30720 bytes).
     */
    private void setCoverBitmap(Bitmap bitmap) {
        coverIcon.setImageBitmap(bitmap);
        coverImage.setImageBitmap(bitmap);
        addPreDrawListener();
        String converPath = FileUtil.converPath() + "/" + mySong.timeSpan + ".jpg";
        String savePath = BitmapUtil.saveBitmapAsPng(converPath, bitmap);
        File savedFile = new File(savePath);
        File compressedFile = BitmapUtil.compressToSize(savedFile, 30 * 1024);
        // compressToSize may return a separate file; copying it back over the saved path keeps the
        // compressed cover at the name that initViews and ImagePicker use.
        if (compressedFile != savedFile) {
            FileUtil.copyFile(compressedFile.getPath(), savePath);
        }
    }

    private void addPreDrawListener() {
        coverImage.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Converts a 0..1 fraction to a percent capped at 100, for example 0.375 becomes 37 and 1.2
     * becomes 100; nothing happens unless the dialog is showing.
     */
    private void updateProgress(EventMessage em) {
        if (progressDialog != null && progressDialog.isShowing()) {
            float progress = (float) em.data;
            int p = (int) (progress * 100);
            if (p < 100) {
                progressDialog.setProgress(p);
            } else {
                progressDialog.setProgress(100);
            }
        }
    }

    /**
     * Clears the uploading flag and the progress dialog before branching. If the item has no song,
     * or a chorus has no partner info, it only opens the share screen, skipping the share text,
     * the invites, the notification and finish. Otherwise it sets the share fields, opens the
     * share screen, sends invites and notifications, and closes.
     */
    private void handleShareResult(EventMessage em) {
        uploading = false;
        dismissProgressDialog();
        int errorCode = 0;
        if ((!em.isCancelled()) && !em.networkError && em.success) {
            SongFriendsCircleItem item = (SongFriendsCircleItem) em.data;
            UserInfo userInfo = item.mPartnerUserInfo;
            Song song = item.mSong;
            if (song == null) {
                startShareActivity(item);
                return;
            }
            shareUrl = em.url;
            if (item.mMode == 1) {        //合唱作品
                if (userInfo == null) {
                    startShareActivity(item);
                    return;
                }
                shareDesc = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_self_chorus), song.songName);
                shareWx = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_self_chorus_wx), userInfo.nick);
            } else {
                shareDesc = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_self), song.songName);
                shareWx = ResourceHelper.getInstance().getString(R.string.share_self_wx);
            }
            shareSongId = song.getSongId();
            startShareActivity(item);
            // Sends one invite per picked friend, carrying the user's own nick and avatar, the
            // privacy flag and whether the item is an MV (mType 1).
            if (mySong.mode == 2) {
                if (shareFriends != null) {
                    UserInfo userInfo2 = UserInfoManager.getInstance().getMyInfo();
                    for (UserItem user : shareFriends) {
                        ShareManager.sendChorusInvite(shareSongId, mySong.SongName, user.mUid, userInfo2.nick, userInfo2.headImg, item.isPrivacy(), item.mType == 1);
                    }
                }
            }
            // A public chorus notifies the partner. The text is localized in the partner's
            // language when their info is cached, otherwise "" is passed as the language. A
            // JSONException here is only printed, and the message is still sent with whatever
            // fields were added.
            if (mySong.mode == 1 && !item.isPrivacy()) {
                String lang = "";
                UserInfo llm = UserInfoManager.getInstance().getUserInfo(item.mPartnerUid);
                if (llm != null) {
                    lang = llm.lang;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("name", UserInfoManager.getInstance().getMyInfo().nick);
                    object.put("body", ResourceHelper.getInstance().getStringForLang(R.string.chorus_you, lang));
                    object.put("song", song.getSongName());
                    object.put("song_id", song.getSongId());
                    object.put("subtype", "chorus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Nests the formatted chorus_you text inside chorus_you_msg, then sends it as
                // message type 103 with the JSON payload.
                String time = String.format(Locale.US, ResourceHelper.getInstance().getStringForLang(R.string.chorus_you_msg, lang), String.format(Locale.US, ResourceHelper.getInstance().getStringForLang(R.string.chorus_you, lang), UserInfoManager.getInstance().getMyInfo().nick), song.getSongName());
                ProtoInterface.getInstance().getMessageManager().sendMessage(item.mPartnerUid, 103, time, object.toString());
            }
            finish();
            return;
        } else {
            // Only error code 20000 with a message shows a dialog and returns early; every other
            // failure falls through to the toast with its code.
            if (em.errorCode != 0) {
                errorCode = em.errorCode;
                if (errorCode == 20000) {
                    String errorMsg = null;
                    if (em.errorMessage != null) {
                        errorMsg = em.errorMessage;
                        showErrorDialog(errorMsg);
                        return;
                    }
                }
            }
            String error = null;
            if (em.extra != null && em.extra instanceof String) {
                error = (String) em.extra;
            }
        }
        // errorCode stays 0 when the upload reported no code, so the toast then shows "(0)".
        CustomToast.showWithIcon(HSingApplication.getInstance(), getResources()
                .getDrawable(R.drawable.ic_fail), "", ResourceHelper.getInstance().getString(R.string.upload_fail_title) + "(" + errorCode + ")");
    }

    /**
     * Built once and reused; only the OK button is shown.
     */
    private void showNotAllowDialog() {
        if (notAllowDialog == null) {
            notAllowDialog = new ConfirmDialog(UploadMVFileActivity.this);
            notAllowDialog.hideNegativeButton();
            notAllowDialog.setMessage(ResourceHelper.getInstance().getString(R.string.upload_not_allow));
            notAllowDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialogHandle, int index) {
                    dialogHandle.cancel();
                }
            });
        }
        notAllowDialog.show();
    }

    /**
     * An empty trimmed description becomes the default "empty" string. MainActivity opens on the
     * discover tab with the MV flag and the invite list. The MySong record is saved with its
     * description and privacy before WorkUploader gets it, and then this screen closes.
     */
    private void submitWork() {
        desc = descEdit.getText().toString().trim();
        if (desc.length() == 0) {
            desc = ResourceHelper.getInstance().getString(R.string.work_desc_is_empty);
        }
        if (privacy) {
            mySong.privacy = 1;
        } else {
            mySong.privacy = 0;
        }

        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("extra_is_mv", type == 1);
        i.putExtra("tab_discover", true);
        i.putExtra("extra_share_users", shareFriends);
        startActivity(i);

        mySong.desc = desc;
        MySongDao.getInstance(getApplicationContext()).update(mySong);
        new WorkUploader().submit(mySong, desc, syncFamily, "", false);
        finish();
    }

    @Override
    public void onResponse(PkSlotKey result) {
        if (result != null && result.primary == 2 && !HSingApplication.getTipFlags()[3]) {
            showTrafficTip();
            HSingApplication.getTipFlags()[3] = true;
        }
    }

    /**
     * Runs once from onCreate with the current network and uses tip flag 2, separate from the
     * callback's flag 3.
     */
    public void checkTrafficTip() {
        PkSlotKey result = NetworkUtils.getCurrentNetwork();
        if (result != null && result.primary == 2 && !HSingApplication.getTipFlags()[2]) {
            showTrafficTip();
            HSingApplication.getTipFlags()[2] = true;
        }
    }
}
