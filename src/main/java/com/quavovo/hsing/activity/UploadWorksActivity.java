/*
 * Screen where the user finishes a recorded MySong, passed in the "song" extra, and publishes it.
 * The user edits a description limited to 400 by TextUtil.getGbkByteLength, sets privacy and score
 * display, changes the cover, invites chorus friends and attaches up to three topics. onCreate
 * reads the song, and initViews shapes the layout for mode 0, 1 or 2. Switches, pickers and topic
 * views write to fields. submitWork copies those fields onto mySong, saves it through MySongDao,
 * opens MainActivity, hands the song to WorkUploader and finishes. Backing out instead can save
 * the description as a draft.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TopicHotAdapter;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.TopicHotModel;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.RoundImageListLayout;
import com.quavovo.hsing.views.TopicView;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWorksActivity extends BasicUmengReportActivity implements EventBus.EventListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, ResponseCallback, TopicView.Callback {

    /**
     * Created on the first back press and reused afterwards; its buttons are re-bound on each
     * show.
     */
    private ConfirmDialog exitDialog;
    private SwitchButton privateSwitch;
    private SwitchButton scoreSwitch;
    private ImageView coverView;
    private EditText shareEdit;
    /**
     * Deserialized from the intent in onCreate and read by almost every method, so onCreate must
     * set it before initViews runs.
     */
    private MySong mySong;
    /**
     * Copied from mySong.mode; initViews branches on 0, 1 and 2 for hint, singer line, cover
     * editing and chorus invite visibility.
     */
    private int mode;
    /**
     * Copied from mySong.type; submitWork sends 1 to MainActivity as extra_is_mv = true.
     */
    private int mediaType;
    /**
     * Read from the is_sync_family extra with a default of 0 and passed unchanged to
     * WorkUploader.submit.
     */
    private int syncFamily;
    /**
     * Mirrors the private switch; submitWork turns it into mySong.privacy 1 or 0.
     */
    private boolean privateChecked;
    /**
     * 1 when the score switch is on, otherwise 0; submitWork maps it to mySong.mShowScore.
     */
    private int showScoreFlag;
    private TextView limitView;
    private UserInfo userInfo;
    /**
     * Starts from the saved draft mySong.desc. It is overwritten with the edit text on submit, on
     * exit confirmation and on each publish tap.
     */
    private String description;
    private RelativeLayout chorusInnerLayout;
    private TextView partnerView;
    /**
     * Stays null until the invite picker returns; it is then sent back into the picker and
     * forwarded to MainActivity as extra_share_users.
     */
    private ArrayList<UserItem> inviteFriends;
    private RelativeLayout inviteEntry;
    private TextView confirmView;

    private ConfirmDialog notAllowDialog;
    /**
     * The hint placed on shareEdit; it matters because submitWork uploads the hint as the
     * description when the user typed nothing.
     */
    private String hintText;

    /**
     * Set before submitWork so that repeated taps on either publish button cannot start a second
     * upload.
     */
    private boolean submitting = false;

    /**
     * A null bitmap shows the default artwork. A real bitmap is shown and also persisted to
     * converPath()/timeSpan.jpg, the same path initViews checks first on the next visit. If
     * compressToSize returns a different file (over 1024*1024 = 1048576 bytes), that smaller file
     * is copied back over the fixed path, so the path always holds the compressed version.
     */
    private void setCover(Bitmap result) {
        if (result == null) {
            coverView.setImageResource(R.drawable.default_bg_publish);
        } else {
            coverView.setImageBitmap(result);
            String filepath = BitmapUtil.saveBitmapAsPng(FileUtil.converPath()+"/"+mySong.timeSpan+".jpg",result);
            File outfile = new File(filepath);
            File compressed = BitmapUtil.compressToSize(outfile,1024*1024);
            if (outfile!=compressed){
                FileUtil.copyFile(compressed.getPath(),filepath);
            }
        }
    }

    /**
     * Receives bus messages registered for type 108 in onCreate. The payload is cast to File and
     * only used when it exists on disk, so a null or missing file leaves the cover unchanged.
     */
    @Override
    public void onEvent(EventBus.EventMessage message) {
        // A message can arrive while the activity is closing; touching views then is skipped.
        if (isFinishing()) {
            return;
        }
        if(message.type!= 108){
            return;
        }

        File outfile = (File) message.data;
        if (outfile!=null &&outfile.exists()){
            Bitmap bitmap = BitmapUtil.decodeFile(outfile);
            setCover(bitmap);

            HashMap<String,String> properties = new HashMap<>();
            properties.put("$screen_name", "发布作品-更换封面成功");
            ReportUtil.trackScreenView(properties);
        }
    }

    @Override
    protected void reportDuration(long duration) {
        super.reportDuration(duration);
    }

    @Override
    protected void onPageResumed() {
        ReportUtil.reportEvent(100111);
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.reportEvent(100112);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the invite picker started in onClick. Every other result goes to
        // ImagePicker for the cover flow.
        if(requestCode==101 && resultCode==RESULT_OK){
            // Old avatars are cleared first so the new selection replaces rather than appends to
            // the row.
            inviteEntry.removeAllViews();
            // The returned list replaces any earlier selection entirely and is rendered
            // right-aligned with 5.33dp sizing values.
            inviteFriends =  (ArrayList<UserItem>)data.getSerializableExtra("invite_friend_list");
            RoundImageListLayout layout = new RoundImageListLayout(this, inviteFriends,null,
                    true, false, RoundImageListLayout.Alignment.RIGHT,
                    ScreenUtil.dpToPxWithContext(this,5.33f),
                    ScreenUtil.dpToPxWithContext(this,5.33f),0,0);
            inviteEntry.addView(layout);
        }else{
            // Results other than a successful invite pick, including a cancelled invite, fall
            // through to the base class and ImagePicker.
            super.onActivityResult(requestCode,resultCode,data);
            ImagePicker.onPhotoResult(this,requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog(UploadWorksActivity.this);
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only two switches are handled. Toggling the score switch also rewrites the description
        // hint, which can become the uploaded text.
        int id = buttonView.getId();
        if (id == R.id.public_chorus_set_private_switch) {
            if (isChecked) {
                privateChecked = true;
            } else {
                privateChecked = false;
            }
        } else if (id == R.id.public_show_score_switch) {
            if (isChecked) {
                showScoreFlag = 1;
                // The score string is parsed as an integer and mapped to a grade by descending
                // thresholds. For example, 8500 fails >= 9000, passes >= 8000 and becomes "SS",
                // while 900 falls through every threshold to "E". An empty or negative score gets
                // the hint without a grade.
                if (!TextUtils.isEmpty(mySong.mScore) && Integer.valueOf(mySong.mScore) >= 0) {
                    String gradeStr = Integer.valueOf(mySong.mScore) >= 9000 ? "SSS" : Integer.valueOf(mySong.mScore)
                            >= 8000 ? "SS" : Integer.valueOf(mySong.mScore) >= 7000 ? "S" : Integer.valueOf(mySong.mScore) >= 6000 ? "A" : Integer.valueOf(mySong.mScore) >= 5000 ? "B" :
                            Integer.valueOf(mySong.mScore) >= 2500 ? "C" : Integer.valueOf(mySong.mScore) >= 1000 ? "D" : "E";
                    hintText = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_solo_hint2), mySong.SongName, gradeStr);
                } else {
                    hintText = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_solo_hint3), mySong.SongName);
                }
            } else {
                // Switching the score off always uses the no-grade hint, even when a score exists.
                showScoreFlag = 0;
                hintText = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_solo_hint3), mySong.SongName);
            }
            shareEdit.setHint(hintText);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();

        // The confirm_tv and publish buttons run the same checks in order. First the trimmed text
        // length must be at most 400, then no upload ban may be active (uploadBanTime non-zero
        // shows a dialog), then the network must be connected. Only after all three does
        // submitWork start, once.
        if (id == R.id.confirm_tv) {
            description = shareEdit.getText().toString();
            if (TextUtil.getGbkByteLength(description.trim()) > 400) {
                ToastUtil.showFull(this, null, null, ResourceHelper.getInstance().getString(R.string.share_too_long));
            } else {
                if (HSingApplication.uploadBanTime != 0) {
                    showNotAllowDialog();
                } else if (!com.quavovo.hsing.utils.http.NetworkUtils.isNetworkConnected()) {
                    ToastUtil.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                } else {
                    if (!submitting) {
                        submitting = true;
                        submitWork();
                        ReportUtil.reportEvent(100116);
                    }
                    ReportUtil.setViewClickContent(v, "发布作品-点击发布");
                }
            }
        } else if (id == R.id.public_chorus_inner_layout) {
            // Opens the friend picker with request code 101, which onActivityResult matches. The
            // current selection is sent along only when it is non-empty.
            Intent intent = new Intent(this, InviteFriendChorusActivity.class);
            if(inviteFriends!=null && inviteFriends.size()>0){
                intent.putExtra("invite_friend_list",inviteFriends);
            }
            intent.setAction("action_invite_friend_list");
            startActivityForResult(intent,101);
        } else if (id == R.id.upload_mv_file_icon) {
            ReportUtil.setViewClickContent(v, "发布作品-点击更换封面");
            // Songs with the 540x960 size type crop the cover at that aspect; all others use a
            // square-size pick of 480. Both name the file after the song's timeSpan, matching
            // setCover's path.
            if ("540x960".equals(mySong.mSizeType)) {
                ImagePicker.startPickWithAspect(this, mySong.timeSpan + ".jpg", 540, 960);
            } else {
                ImagePicker.startPickWithSize(this, mySong.timeSpan + ".jpg", 480);
            }

        } else if (id == R.id.topic_add) {
            // A null name creates an empty topic view for the user to type into, or reuses the
            // focused empty one.
            addTopic(null);
            ReportUtil.setViewClickContent(v, "发布作品-添加话题");
        } else if (id == R.id.publish) {
            description = shareEdit.getText().toString();
            if (TextUtil.getGbkByteLength(description.trim()) > 400) {
                ToastUtil.showFull(this, null, null, ResourceHelper.getInstance().getString(R.string.share_too_long));
            } else {
                if (HSingApplication.uploadBanTime != 0) {
                    showNotAllowDialog();
                } else if (!com.quavovo.hsing.utils.http.NetworkUtils.isNetworkConnected()) {
                    ToastUtil.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                } else {
                    if (!submitting) {
                        submitting = true;
                        submitWork();
                        ReportUtil.reportEvent(100116);
                    }
                    ReportUtil.setViewClickContent(v, "发布作品-点击发布");
                }
            }
        } else if (id == R.id.at_partner_tv) {
            // Appends the partner nick and a trailing space at the end of the text, not at the
            // cursor.
            Editable editable = shareEdit.getText();
            editable.append(((TextView) v).getText() + " ");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_works);
        // The layout must exist before KeyboardResizer and the view lookups that follow.
        KeyboardResizer.enableResize(this);
        userInfo = UserInfoManager.getInstance().getSelfUserInfo();

        // When the mini room flag is set, a bus message of type 6605 is posted before this screen
        // builds its views.
        if (HSingApplication.miniKroomShowing) {
            EventBus.EventMessage msg = new EventBus.EventMessage(6605);
            EventBus.getInstance().post(msg);
        }
        Intent intent = getIntent();
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.share_music), clickListener);
        getToolbar().setBackgroundColor(getResources().getColor(R.color.transparent));
        hideToolbarLine();

        // The song extra is required; mode and mediaType are taken from it before initViews reads
        // them.
        mySong = (MySong) intent.getSerializableExtra("song");
        String desc1 = mySong.desc;
        if (desc1 != null) { // if not null, preserve previous edit
            description = desc1;
        }
        // Defaults to 0 when the caller does not pass the extra.
        syncFamily = intent.getIntExtra("is_sync_family", 0);
        mode = mySong.mode;
        mediaType = mySong.type;
        // Registered before initViews so cover messages are not missed; onDestroy unregisters.
        EventBus.getInstance().register(this, 108);
        initViews();
        // The network callback and traffic check run only in the isHsing flavor, and onDestroy
        // removes the callback under the same condition.
        if (BuildFlavor.isHsing()) {
            HSingService service = HSingApplication.getInstance().getService();
            if(service!=null) service.addNetworkCallback(this);
            checkNetTraffic();
        }
        // Shows the keyboard 100 ms later via the main handler, giving the freshly inflated edit
        // field time to attach.
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(() -> KeyboardUtils.showKeyboard(shareEdit), 100);

        // Focusing the description hides topic suggestions, which only belong to a focused topic
        // view.
        shareEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    topicRecycler.setVisibility(View.GONE);
                }
            }
        });

        // Hot topics load asynchronously; until they arrive the adapter is empty and the
        // suggestion list stays hidden.
        loadHotTopics();
        reportSubmitEvent();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops late cover messages from reaching a destroyed activity.
        EventBus.getInstance().unregister(this);
        dismissExitDialog();
        if (notAllowDialog != null) {
            notAllowDialog.dismiss();
            notAllowDialog = null;
        }
        if (BuildFlavor.isHsing()) {
            HSingService service = HSingApplication.getInstance().getService();
            if(service!=null) service.removeNetworkCallback(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission request 101 is routed to ImagePicker for the camera. It is a separate channel
        // from activity result 101, which belongs to the invite picker.
        if (requestCode==101){
            ImagePicker.handleCameraPermission(grantResults,this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Must run before the mode checks in initViews, which show or hide chorusInnerLayout.
     */
    private void initChorusViews(){
        chorusInnerLayout = (RelativeLayout) findViewById(R.id.public_chorus_inner_layout);
        chorusInnerLayout.setOnClickListener(this);
        inviteEntry = (RelativeLayout) findViewById(R.id.public_chorus_entry_invite);
    }

    private void initViews() {

        ConstraintLayout.LayoutParams params;
        // For 540x960 songs the cover frame's height is derived from its width at 96:69.
        if ("540x960".equals(mySong.mSizeType)) {
            params = (ConstraintLayout.LayoutParams)findViewById(R.id.upload_mv_file_icon_layout).getLayoutParams();
            params.dimensionRatio = "h,96:69";
        }

        initChorusViews();

        confirmView = (TextView) findViewById(R.id.confirm_tv);
        confirmView.setOnClickListener(this);
        confirmView.setText(HSingApplication.getResString(R.string.present));

        BackgroundBuilder.factory.setView(confirmView)
                .setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start),HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT,0, ScreenUtil.dpToPxFloat(21),0,0);

        shareEdit = (EditText) findViewById(R.id.share_song_edit);
        BackgroundBuilder.factory.setView(findViewById(R.id.share_song_edit_cl))
                .setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPx(6));

        // The score row is hidden unless mode is 0 and the song has a non-negative score.
        findViewById(R.id.score_rl).setVisibility(View.GONE);
        if (mode == 0) {
            if (!TextUtils.isEmpty(mySong.mScore) && Integer.valueOf(mySong.mScore) >= 0) {
                findViewById(R.id.score_rl).setVisibility(View.VISIBLE);
                String gradeStr = Integer.valueOf(mySong.mScore) >= 9000 ? "SSS" : Integer.valueOf(mySong.mScore)
                        >= 8000 ? "SS" : Integer.valueOf(mySong.mScore) >= 7000 ? "S" : Integer.valueOf(mySong.mScore) >= 6000 ?
                        "A" : Integer.valueOf(mySong.mScore) >= 5000 ? "B" :
                        Integer.valueOf(mySong.mScore) >= 2500 ? "C" : Integer.valueOf(mySong.mScore)
                                >= 1000 ? "D" : "E";
                hintText = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_solo_hint2), mySong.SongName, gradeStr);
            } else {
                hintText = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_solo_hint3), mySong.SongName);
            }
        } else if (mode == 2) {
            // Mode 2 uses a fixed hint; mode 1 formats the singer and song name into the chorus
            // hint.
            hintText = ResourceHelper.getInstance().getString(R.string.public_chorus_accompany_hint);
        } else if (mode == 1) {
            hintText = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.public_chorus_hint_start), mySong.Singer,mySong.SongName);
        }
        shareEdit.setHint(hintText);

        // A saved draft is restored unless it is empty or the song is mode 1 with mediaType 1; in
        // those cases description is reset to null.
        if (TextUtils.isEmpty(description) || (mode == 1 && mediaType == 1)) {
            description = null;
        } else {
            shareEdit.setText(description);
        }
        if (description != null && description.length() > 0) {
            shareEdit.setSelection(shareEdit.getText().length()); // move cursor to the end
        }

        limitView = (TextView) findViewById(R.id.activity_edit_sign_length_limit_tv);
        // Called before the watcher is attached so the counter shows the restored draft's length
        // immediately.
        updateCharCount(description);
        shareEdit.addTextChangedListener(this);

        coverView = (ImageView) findViewById(R.id.upload_mv_file_icon);
        coverView.setOnClickListener(this);
        privateSwitch = (SwitchButton) findViewById(R.id.public_chorus_set_private_switch);
        privateSwitch.setOnCheckedChangeListener(this);
        privateSwitch.setChecked(false);

        scoreSwitch = (SwitchButton) findViewById(R.id.public_show_score_switch);
        scoreSwitch.setOnCheckedChangeListener(this);
        if (mode == 0) {
            // The flag is set directly so mode 0 starts with the score shown regardless of whether
            // setChecked reports a change.
            showScoreFlag = 1;
            scoreSwitch.setChecked(true);
        }


        // Cover sources, in order: the locally saved file, the song's cover URL, then the user's
        // avatar. Every successful load passes through setCover, which writes the file, so later
        // visits hit the first branch.
        File coverFile = new File(FileUtil.converPath()+"/"+mySong.timeSpan+".jpg");
        Bitmap bitmap = null;
        if(coverFile.exists())bitmap = BitmapUtil.decodeFile(coverFile);
        if (bitmap !=null){
            setCover(bitmap);
        } else {
            // With no song cover, the default artwork shows while the avatar loads; a failed
            // avatar load leaves the default in place.
            if (TextUtils.isEmpty(mySong.mMusicCover)) {
                coverView.setImageResource(R.drawable.default_bg_publish);
                final UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(info.headImg);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String localPath) {
                        setCover(bitmap);
                    }

                });
            } else {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(mySong.mMusicCover);
                ImageRequest request = builder.build();
                // The song cover is tried first; only its load error triggers the avatar request,
                // as the inline comment notes.
                ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
                    @Override
                    public void onLoadError(String url) {
                        // fall back to the user's avatar when the song cover fails to load
                        final UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
                        ImageRequest.Builder builder = new ImageRequest.Builder();
                        builder.url(info.headImg);
                        ImageRequest request = builder.build();
                        ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
                            @Override
                            public void onSuccess(Bitmap bitmap, String localPath) {
                                setCover(bitmap);
                            }

                        });
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap, String localPath) {
                        setCover(bitmap);
                    }

                });
            }
        }
        ((TextView) findViewById(R.id.upload_mv_file_songname)).setText(mySong.SongName);
        ((TextView) findViewById(R.id.upload_mv_file_orgsinger)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.orgsinger_s), mySong.Singer));

        ((TextView) findViewById(R.id.tv_change_conver)).setText(HSingApplication.getResString(R.string.change_conver));
        ((TextView)findViewById(R.id.tv_public_show_score)).setText(ResourceHelper.getInstance().getString(R.string.show_score));
        ((TextView)findViewById(R.id.tv_public_chorus_set_private)).setText(ResourceHelper.getInstance().getString(R.string.public_chorus_set_private));
        ((TextView)findViewById(R.id.tv_public_chorus_private_works_tip)).setText(ResourceHelper.getInstance().getString(R.string.public_chorus_private_works_tip));
        ((TextView)findViewById(R.id.public_chorus_invite_friend)).setText(ResourceHelper.getInstance().getString(R.string.public_chorus_invite_friend));

        // The topic container holds the TopicViews whose first topicCount children submitWork and
        // onTopicChanged read.
        topicContainer = (FlexboxLayout) findViewById(R.id.flexbox);
        topicAddView = (TextView) findViewById(R.id.topic_add);
        topicAddView.setText(ResourceHelper.getInstance().getString(R.string.topic_add));
        topicAddView.setOnClickListener(this);
        BackgroundBuilder.factory.setView(topicAddView).setSolidColor(HSingApplication.getResColor(R.color.color_f4f4f4), ScreenUtil.dpToPxFloat(12));
        partnerView = (TextView)findViewById(R.id.at_partner_tv);
        partnerView.setOnClickListener(this);
        // Mode 1 looks up the partner by mChorusUid. A non-null return value fills the singer line
        // and partner button at once, and the callback fills the same views on success. Mode 1
        // also disables cover changes and hides chorus invites.
        if (mode == 1) {
            UserInfo info = UserInfoManager.getInstance().getUserInfoAsync(mySong.mChorusUid, new UserInfoManager.UserInfoCallback2() {
                @Override
                public void onGetUserInfoCallback(boolean success, UserInfo partnerInfo, Object arg2) {
                    if (success) {
                        ((TextView) findViewById(R.id.upload_mv_file_singer)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.chorus_singer_s), userInfo.nick + " " + partnerInfo.nick));
                        partnerView.setText(partnerInfo.nick);
                        partnerView.setVisibility(View.VISIBLE);
                    }
                }
            },null);
            if (info!= null) {
                ((TextView) findViewById(R.id.upload_mv_file_singer)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.chorus_singer_s), userInfo.nick + " " + info.nick));
                partnerView.setText(info.nick);
                partnerView.setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.upload_mv_file_singer)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.chorus_singer_s), userInfo.nick));
            }
            ((TextView) findViewById(R.id.tv_change_conver)).setVisibility(View.GONE);
            coverView.setOnClickListener(null);
            chorusInnerLayout.setVisibility(View.GONE);
        }

        // Mode 2 shows the chorus invite entry; when it is also an MV (mediaType 1) the cover
        // cannot be changed.
        if (mode == 2) {
            if(mediaType==1){
                ((TextView) findViewById(R.id.tv_change_conver)).setVisibility(View.GONE);
                coverView.setOnClickListener(null);
            }
            ((TextView) findViewById(R.id.upload_mv_file_singer)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.singer_s), userInfo.nick));

            chorusInnerLayout.setVisibility(View.VISIBLE);
        } else if (mode != 1) {
            ((TextView) findViewById(R.id.upload_mv_file_singer)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.singer_s), userInfo.nick));
            chorusInnerLayout.setVisibility(View.GONE);
        }

        topicRecycler = findViewById(R.id.topic_recommend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        topicRecycler.setLayoutManager(layoutManager);
        topicAdapter = new TopicHotAdapter(this);
        topicRecycler.setAdapter(topicAdapter);

        // Tapping a suggestion adds it only while fewer than three topics exist, then marks that
        // row selected and refreshes just that row.
        topicAdapter.setOnTopicClickListener((model, position) -> {
            if (topicCount<3){
                addTopic(model.getTopic());
                model.setSelected(true);
                topicAdapter.notifyItemChanged(position);
            }
        });

        rootContainer = findViewById(R.id.container);
        // Must run after rootContainer, topicRecycler and topicAdapter are assigned, and
        // publishView is assigned just below; the listener reads all of them.
        setupKeyboardListener();

        publishView = findViewById(R.id.publish);
        publishView.setText(ResourceHelper.getInstance().getString(R.string.present));
        publishView.setOnClickListener(this);
        BackgroundBuilder.factory.setView(publishView)
                .setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start),HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT,0, ScreenUtil.dpToPxFloat(16),0,0);
    }

    private void setupKeyboardListener() {
        // The keyboard counts as shown when the window height exceeds the content height by at
        // least a third of the screen. For example, with a 1920 px screen the threshold is 640, so
        // a 1920 root with 1100 content (difference 820) means shown. Suggestions appear only with
        // the keyboard shown, topics loaded and a focused topic view, while publishView appears
        // whenever the keyboard is shown.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int rootHeight = rootContainer.getRootView().getHeight();
            int contentHeight = rootContainer.getHeight();
            // 判断键盘是否弹出
            keyboardHidden = (rootHeight - contentHeight) < (ScreenUtil.getScreenHeight() / 3);
            if (topicAdapter.getItemCount() == 0) {
                topicRecycler.setVisibility(View.GONE);
            }else{
                if(currentTopic==null) {
                    topicRecycler.setVisibility(View.GONE);
                }else {
                    topicRecycler.setVisibility(keyboardHidden ? View.GONE : View.VISIBLE);
                }
            }
            publishView.setVisibility(keyboardHidden?View.GONE:View.VISIBLE);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        InputMethodManager inputmethodmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputmethodmanager.hideSoftInputFromWindow(getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.onTouchEvent(motionevent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateCharCount(s);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Shows the traffic toast once when the current network's primary value is 2. The shared flag
     * at index 2 keeps it from repeating on later visits within the same application instance.
     */
    public void checkNetTraffic() {
        PkSlotKey key = com.quavovo.hsing.utils.http.NetworkUtils.getCurrentNetwork();
        if (key != null && key.primary == 2 && !HSingApplication.getTrafficTipFlags()[2]) {
            showTrafficToast();
            HSingApplication.getTrafficTipFlags()[2] = true;
        }
    }

    @Override
    public void onResponse(PkSlotKey key) {
        if (key != null && key.primary == 2 && !HSingApplication.getTrafficTipFlags()[3]) {
            showTrafficToast();
            HSingApplication.getTrafficTipFlags()[3] = true;
        }
    }

    private void showTrafficToast() {
        // The custom toast uses a 3000 duration and is centered, shifted 50dp upward.
        final Toast toast = ToastUtil.makeCustomToast(getApplicationContext(),
                R.string.net_traffic_load_tips, 3000);
        toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(-50));
        toast.show();
    }

    /**
     * Confirming saves the trimmed text as mySong.desc via MySongDao before finishing, so onCreate
     * can restore it as a draft next time. Cancelling only closes the dialog.
     */
    private void showExitDialog(Context context) {

        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this);
        }
        exitDialog.setMessage(ResourceHelper.getInstance().getString(R.string.work_never_public));
        exitDialog.setGravity(Gravity.CENTER);
        exitDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int position) {

                exitDialog.cancel();
                ReportUtil.reportEvent(100115);
            }
        });
        exitDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int position) {

                description = shareEdit.getText().toString().trim();
                mySong.desc = description;
                MySongDao.getInstance(getApplicationContext()).update(mySong);

                finish();
                ReportUtil.reportEvent(100114);
            }
        });
        exitDialog.show();
        ReportUtil.reportEvent(100113);
    }

    private void dismissExitDialog(){
        if(exitDialog!=null){
            exitDialog.dismiss();
        }
    }

    /**
     * Built once and reused; shown when HSingApplication.uploadBanTime is non-zero.
     */
    private void showNotAllowDialog() {

        if (notAllowDialog == null) {
            notAllowDialog = new ConfirmDialog(this);
            notAllowDialog.init();
            notAllowDialog.setMessage(ResourceHelper.getInstance().getString(R.string.upload_not_allow));
            notAllowDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialog, int position) {
                    dialog.cancel();
                }
            });
        }

        notAllowDialog.show();

    }


    /**
     * Privacy and score flags are copied onto mySong, MainActivity is started and the song with
     * its description is saved. Topics are then joined and the upload handed to WorkUploader, and
     * finally this screen finishes. The stored desc is the typed text even when the hint is what
     * gets uploaded.
     */
    private void submitWork() {
        description = shareEdit.getText().toString().trim();
        if (privateChecked) {
            mySong.privacy = 1;
        } else {
            mySong.privacy = 0;
        }
        mySong.mShowScore = showScoreFlag==1?true:false;
        Intent startMain = new Intent(UploadWorksActivity.this,
                MainActivity.class);
        boolean isMv = mediaType==1;
        startMain.putExtra("extra_is_mv", isMv);
        startMain.putExtra("tab_discover", true);
        startMain.putExtra("extra_share_users",inviteFriends);
        startActivity(startMain);

        mySong.desc = description;
        MySongDao.getInstance(getApplicationContext()).update(mySong);
        final StringBuilder sb = new StringBuilder();
        // Builds the topic string by prefixing each non-empty topic with "#"; topics "a" and "b"
        // give "#a#b", and no topics give an empty string.
        for (int i = 0; i < topicCount; i++) {
            String topic = ((TopicView)topicContainer.getChildAt(i)).getTopic();
            if (!TextUtils.isEmpty(topic)){
                sb.append("#");
                sb.append(topic);
            }
        }
        String topics = sb.toString();
        // an empty description is replaced by the hint text
        if(description.length()==0){
            new WorkUploader().submit(mySong,shareEdit.getHint().toString().trim(),syncFamily,topics,false);
        }else{
            new WorkUploader().submit(mySong,description, syncFamily,topics,false);
        }
        finish();
    }

    /**
     * Counts the trimmed text with the same measure used by the publish check. For example, a
     * length of 401 shows "401/400" in the red font color; 400 or less shows grey.
     */
    private void updateCharCount(CharSequence s) {
        int len = 0;
        if (!TextUtils.isEmpty(s)) {
            len = TextUtil.getGbkByteLength(s.toString().trim());
        }
        limitView.setText(len + "/" + 400);
        if (len > 400) {
            limitView.setTextColor(HSingApplication.getResColor(R.color.font_red));
        } else {
            limitView.setTextColor(0xffaaaaaa);
        }
    }

    /**
     * Rebuilt on each topic edit to decide which suggestion rows are selected.
     */
    private List<String> topicNames = new ArrayList<>();

    /**
     * The TopicView that currently has focus, or null; addTopic fills it when it is empty instead
     * of adding a new view.
     */
    private TopicView currentTopic;

    /**
     * Number of TopicViews added; the add button is hidden at 3 and shown again below 3.
     */
    private int topicCount;

    private FlexboxLayout topicContainer;
    private TextView topicAddView;

    private TopicHotAdapter topicAdapter;

    private RecyclerView topicRecycler;

    private ConstraintLayout rootContainer;

    private TextView publishView;

    // 软键盘是否隐藏
    private boolean keyboardHidden = true;

    @Override
    public void onBackspaceOnEmpty(TopicView view) {
        KeyboardUtils.hideKeyboard(view);
        removeTopic(view);
    }

    /**
     * Reuses the focused topic view when its text is empty; otherwise it creates a new one, wires
     * its callback and focuses its edit after 100 ms. INVISIBLE keeps the add button's space in
     * the layout.
     */
    private void addTopic(String topicName){
        if(currentTopic!=null && TextUtils.isEmpty(currentTopic.getTopic())){
            currentTopic.setTopic(topicName);
        }else{
            TopicView topicView = new TopicView(this);
            topicView.setTopic(topicName);
            topicView.setCallback(this);
            KeyboardUtils.showKeyboardDelayed(topicView.getEdit(), 100);
            topicContainer.addView(topicView);
            if ((++topicCount) >= 3){
                topicAddView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Detaches the view's callback before removing it, adjusts the count and clears currentTopic
     * if it was this view.
     */
    private void removeTopic(TopicView view){
        view.clearCallback();
        topicContainer.removeView(view);
        if((--topicCount) < 3){
            topicAddView.setVisibility(View.VISIBLE);
        }
        if (currentTopic ==view){
            currentTopic = null;

        }
    }

    @Override
    public void onFocusChanged(TopicView topicView, boolean focused) {
        if (focused) {
            this.currentTopic = topicView;
            if (topicAdapter.getItemCount()==0){
                topicRecycler.setVisibility(View.GONE);
            }else{
                topicRecycler.setVisibility(keyboardHidden ? View.GONE : View.VISIBLE);
            }
        } else {
            this.currentTopic = null;
            if(TextUtils.isEmpty(topicView.getTopic())){
                removeTopic(topicView);
            }
        }
    }

    @Override
    public void onTopicChanged() {
        topicNames.clear();
        for (int i = 0; i < topicCount; i++) {
            String topic = ((TopicView)topicContainer.getChildAt(i)).getTopic();
            if (!TextUtils.isEmpty(topic)){
                topicNames.add(topic);
            }
        }
        ArrayList<TopicHotModel> allTopics = topicAdapter.getItems();
        boolean notify = false;
        for (int i = 0; i < allTopics.size(); i++) {
            TopicHotModel model = allTopics.get(i);
            boolean selected = topicNames.contains(model.getTopic());
            boolean unchanged = selected == model.isSelected();
            model.setSelected(selected);
            if (!unchanged && !notify){
                notify = true;
            }
        }
        if (notify){
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the hot-topic action with uid and token. On HTTP 200 with no parsed error message,
     * each response_data entry becomes a model with topic and listenNum; a missing array yields an
     * empty list. A JSON error is printed and the current list is kept.
     */
    private void loadHotTopics(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "songTopic.getHotSongTopic");
        String uid = String.valueOf(HSingApplication.getInstance().getUid());
        params.put("uid", uid);
        String token = HSingApplication.getInstance().getToken();
        params.put("token", token);

        HttpUtils.request(UrlConfig.webIndexUrl, "songTopic.getHotSongTopic", HttpUtils.HttpMethod.POST, params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int code, String response, int error, Object extra) {
                        if (code == 200) {
                            try {
                                JSONObject allData = new JSONObject(response);
                                String errText = ResponseParser.getErrorMessage(allData);
                                if (TextUtils.isEmpty(errText)) {
                                    JSONArray dataArray = allData.optJSONArray("response_data");
                                    ArrayList<TopicHotModel> topicHotModels = new ArrayList<>();
                                    if (dataArray != null) {
                                        int size = dataArray.length();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject obj = (JSONObject) dataArray.get(i);
                                            TopicHotModel model = new TopicHotModel();
                                            model.setTopic(obj.optString("topic"));
                                            model.setListenNum(obj.optString("listenNum"));
                                            topicHotModels.add(model);
                                        }
                                    }
                                    setHotTopics(topicHotModels);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                0, null);
    }

    /**
     * Guards against a response arriving before the adapter exists.
     */
    private void setHotTopics(ArrayList<TopicHotModel> topicHotModels){
        if (topicAdapter != null){
            topicAdapter.setItems(topicHotModels);
        }
    }

    /**
     * Runs only when the extra_from extra is present. It reports song_type from type and mode,
     * effect_type for sound effects 0 to 9 (other values are omitted), the negated voice offset,
     * both volumes and whether entry came from RECORD_EDIT.
     */
    private void reportSubmitEvent() {
        int currentActivityMode = getIntent().getIntExtra("extra_from", -1);
        if (currentActivityMode != -1) {
            HashMap<String, Object> properties = new HashMap<>();
            if (mySong.type == 1) {
                if (mySong.mode == 2) {
                    properties.put("song_type", "底版MV");
                } else if (mySong.mode == 1) {
                    properties.put("song_type", "合唱MV");
                } else {
                    properties.put("song_type", "独唱MV");
                }
            } else {
                if (mySong.mode == 2) {
                    properties.put("song_type", "底版作品-普通歌曲");
                } else if (mySong.mode == 1) {
                    properties.put("song_type", "合唱作品-普通歌曲");
                } else {
                    properties.put("song_type", "独唱作品-普通歌曲");
                }
            }
            int soundEffect = mySong.mSoundEffect;
            if (soundEffect == 0) {
                properties.put("effect_type", "录音棚");
            } else if (soundEffect == 1) {
                properties.put("effect_type", "KTV");
            } else if (soundEffect == 2) {
                properties.put("effect_type", "演唱会");
            } else if (soundEffect == 3) {
                properties.put("effect_type", "音乐厅");
            } else if (soundEffect == 4) {
                properties.put("effect_type", "原声");
            } else if (soundEffect == 5) {
                properties.put("effect_type", "迷幻-会员");
            } else if (soundEffect == 6) {
                properties.put("effect_type", "辽阔-会员");
            } else if (soundEffect == 7) {
                properties.put("effect_type", "空灵-会员");
            } else if (soundEffect == 8) {
                properties.put("effect_type", "悠远-会员");
            } else if (soundEffect == 9) {
                properties.put("effect_type", "动听-会员");
            }
            properties.put("musicid", mySong.mMusicId);
            properties.put("sounds_beat", -mySong.mVoiceOffset);
            properties.put("sounds_vol", mySong.mHumanVolumn);
            properties.put("beat_vol", mySong.mMusicVolumn);

            if (currentActivityMode == UrlConfig.EditMode.RECORD_EDIT.ordinal()) {
                properties.put("ready_entrance_from", "录制编辑页进入");
            } else {
                properties.put("ready_entrance_from", "点我的草稿-作品进入");
            }
            ReportUtil.trackSensors("SubmitPost", properties);
        }
    }

}
