/*
 * Collects a cover image and three texts for a new clan, then submits them. Taps arrive in
 * onViewClicked: the cover row starts ImagePicker, whose file comes back as event 108; each text
 * row opens EditActivity with a TextSaver that posts the typed text back as event 6851 into texts;
 * the confirm row checks the cover and name and calls StoreApi.createFamily. Event 8018 then
 * either opens the new clan's space and closes this screen, or re-enables the button with an error
 * toast.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.Family;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;

import butterknife.ButterKnife;

/**
 * Creating a clan (web toCreateFamily, after the paid step): the cover (picked and cropped by
 * ImagePicker, event 108), the name, the introduction and the broadcast (each typed in EditActivity,
 * whose saver hands the text back as event 6851), then "create" sends them with
 * StoreApi.createFamily; the answer is event 8018 with the new Family. The views are bound by
 * CreateClanActivity_ViewBinding.
 */
public class CreateClanActivity extends BasicActivity implements EventBus.EventListener {
    /**
     * Used both by TextSaver's post and by this screen's registration, so the two always match.
     */
    static final int EVENT_TEXT = 6851;
    /**
     * Indexes into texts; TextSaver carries the index as arg1, and onEvent maps it back to the
     * matching value view.
     */
    private static final int FIELD_NAME = 0;
    private static final int FIELD_INTRO = 1;
    private static final int FIELD_BROADCAST = 2;

    Toolbar realToolBar;
    View toolBarLine;
    LinearLayout toolBar;
    HSingTextXView tvClanCover;
    RoundImageView1 ivClanCover;
    ConstraintLayout clClanCover;
    HSingTextXView tvClanName;
    HSingTextXView tvClanNameValue;
    ConstraintLayout clClanName;
    HSingTextXView tvClanIntro;
    HSingTextXView tvClanIntroValue;
    ConstraintLayout clClanIntro;
    HSingTextXView tvClanBroadcast;
    HSingTextXView tvClanBroadcastValue;
    ConstraintLayout clClanBroadcast;
    HSingTextXView tvConfirmCreateClan;
    FrameLayout flClanCover;

    /**
     * The picked cover file from event 108; it stays null until a pick succeeds, and create()
     * refuses to submit while it is null.
     */
    private File cover;
    /**
     * Name, introduction and broadcast, indexed by the FIELD constants; they start as empty
     * strings, so openEditor can prefill them and createFamily gets empty optional fields.
     */
    private final String[] texts = {"", "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_clan);
        ButterKnife.bind(this);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.create_clan, clickListener);
        tvClanCover.setText(ResourceHelper.getInstance().getString(R.string.clan_cover));
        tvClanName.setText(ResourceHelper.getInstance().getString(R.string.clan_name));
        tvClanIntro.setText(ResourceHelper.getInstance().getString(R.string.clan_desc));
        tvClanBroadcast.setText(ResourceHelper.getInstance().getString(R.string.clan_notice));
        tvConfirmCreateClan.setText(ResourceHelper.getInstance().getString(R.string.create_clan));
        ImageLoader.getInstance().showResource(ivClanCover, R.drawable.clan_default_avatar);
        EventBus.getInstance().register(this, 108, EVENT_TEXT, 8018);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is passed to ImagePicker's camera-permission handler; other codes
        // go only to the base class.
        if (requestCode == 101) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to ImagePicker first, since that is where a picked cover comes
        // from before it reappears as event 108.
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.cl_clan_cover) {
            ImagePicker.startPick(this, "clan_create_cover.jpg");
        } else if (id == R.id.cl_clan_name) {
            // The name allows 20 while the introduction and broadcast allow 200; the limit goes to
            // EditActivity as the maximum byte length.
            openEditor(FIELD_NAME, R.string.clan_name, 20);
        } else if (id == R.id.cl_clan_intro) {
            openEditor(FIELD_INTRO, R.string.clan_desc, 200);
        } else if (id == R.id.cl_clan_broadcast) {
            openEditor(FIELD_BROADCAST, R.string.clan_notice, 200);
        } else if (id == R.id.tv_confirm_create_clan) {
            create();
        }
    }

    private void openEditor(int field, int title, int maxLength) {
        EditParam param = new EditParam();
        // Prefills the editor with the field's current text, so reopening a row edits what was
        // saved before.
        param.mContent = texts[field];
        param.mHint = "";
        param.mTitle = ResourceHelper.getInstance().getString(title);
        param.mMinByteLength = 1;
        param.mMaxByteLength = maxLength;
        // The saver is carried inside the intent extra and holds only the field index; it reaches
        // this screen only through the event bus.
        param.mOnSaveListener = new TextSaver(field);
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("edit_param", param);
        // Only the name field is opened without permission to type line breaks.
        intent.putExtra("extra_allow_enter", field != FIELD_NAME);
        startActivity(intent);
    }

    private void create() {
        // The cover is checked before the name; each failure toasts that field's own label and
        // sends nothing.
        if (cover == null) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.clan_cover));
            return;
        }
        if (TextUtils.isEmpty(texts[FIELD_NAME])) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.clan_name));
            return;
        }
        // The button stays disabled and the loading dialog stays up until event 8018 answers.
        tvConfirmCreateClan.setEnabled(false);
        LoadingDialog2.show(this);
        StoreApi.getInstance().createFamily(texts[FIELD_NAME], texts[FIELD_INTRO], texts[FIELD_BROADCAST], cover);
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (isFinishing()) {
            return;
        }
        if (msg.id == 108 && msg.success) {
            // A later pick replaces the earlier file and the preview.
            cover = (File) msg.data;
            ImageLoader.getInstance().showUrl(ivClanCover, Uri.fromFile(cover).toString());
        } else if (msg.id == EVENT_TEXT) {
            // A missing or non-Integer arg1 becomes -1, which the range check below drops.
            int field = msg.arg1 instanceof Integer ? (Integer) msg.arg1 : -1;
            if (field < 0 || field >= texts.length) {
                return;
            }
            texts[field] = (String) msg.data;
            // Any index that passes the check and is neither name nor intro is 2, the broadcast
            // field.
            HSingTextXView value = field == FIELD_NAME ? tvClanNameValue : field == FIELD_INTRO ? tvClanIntroValue : tvClanBroadcastValue;
            value.setText(texts[field]);
        } else if (msg.id == 8018 && msg.data instanceof Family) {
            LoadingDialog2.dismiss();
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.create_clan_success));
            Intent intent = new Intent(this, ClanSpaceActivity.class);
            intent.putExtra("extra_clan_id", ((Family) msg.data).getFid());
            startActivity(intent);
            finish();
        } else if (msg.id == 8018 && !msg.success) {
            // Undoes what create() set up: it closes the dialog, re-enables the button, and shows
            // the server's message or else the network tip.
            LoadingDialog2.dismiss();
            tvConfirmCreateClan.setEnabled(true);
            ToastUtil.showPlainText(this, msg.errorMessage != null ? msg.errorMessage
                    : ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }

    /**
     * Runs in EditActivity once a text is typed: hands it back to this screen as event 6851
     * (arg1 the field, data the text).
     */
    static class TextSaver extends EditActivity.SaveCallback {
        private static final long serialVersionUID = 1L;
        /**
         * The index into texts, sent back as arg1.
         */
        private final int field;

        TextSaver(int field) {
            this.field = field;
        }

        @Override
        public void onSave(String value) {
            EventBus.EventMessage msg = new EventBus.EventMessage(EVENT_TEXT);
            msg.arg1 = field;
            msg.data = value;
            EventBus.getInstance().post(msg);
        }
    }
}
