/*
 * Shows the outcome of a two-side contest: each side's portrait, name, ticket count and win, fail
 * or draw badge, with a follow button for each side. bindResult fills the views, shows the dialog
 * and subscribes to events 6103 and 6104, the same codes this class passes when it asks
 * RelationManager to follow or unfollow someone. onClick starts a follow, or opens a confirm
 * dialog before an unfollow, and onEvent then redraws both buttons from RelationManager's current
 * state. userIds is the state shared between bindResult and onEvent; unregisterListener ends the
 * subscription.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class PkResultDialog extends BaseDialog implements View.OnClickListener, EventBus.EventListener {

    private View rootView;
    private Context context;

    private ImageView titleView;
    /**
     * Each array holds the left side at index 0 and the right side at index 1, matching the first
     * and second items given to bindResult.
     */
    private RoundImageView1[] portraitViews = new RoundImageView1[2];
    private TextView[] nameViews = new TextView[2];
    private ImageView[] iconViews = new ImageView[2];
    private DrawableCenterTextView[] focusButtons = new DrawableCenterTextView[2];
    private TextView[] ticketViews = new TextView[2];
    /**
     * Filled by bindResult and read by onEvent; both are 0 until bindResult runs.
     */
    private int userIds[] = new int[2];

    /**
     * Built lazily by buildCancelFocusDialog and reused for every unfollow confirmation.
     */
    protected ConfirmDialog focusDialog;

    public PkResultDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // Tapping outside or pressing back closes the result without touching any follow state.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        rootView = View.inflate(context, R.layout.dialog_kroom_pk_result, null);
        titleView = rootView.findViewById(R.id.pk_result_title);
        portraitViews[0] = rootView.findViewById(R.id.pk_result_portrait1);
        portraitViews[1] = rootView.findViewById(R.id.pk_result_portrait2);
        nameViews[0] = rootView.findViewById(R.id.pk_result_name1);
        nameViews[1] = rootView.findViewById(R.id.pk_result_name2);
        iconViews[0] = rootView.findViewById(R.id.pk_result_ic1);
        iconViews[1] = rootView.findViewById(R.id.pk_result_ic2);
        focusButtons[0] = rootView.findViewById(R.id.pk_result_focus1);
        focusButtons[1] = rootView.findViewById(R.id.pk_result_focus2);
        ticketViews[0] = rootView.findViewById(R.id.pk_result_num1);
        ticketViews[1] = rootView.findViewById(R.id.pk_result_num2);

        // The white border and the shared click listener are set once here; bindResult later sets
        // the button tags that onClick reads.
        for (int i = 0; i < 2; i++) {
            portraitViews[i].setBorder(1, HSingApplication.getResColor(R.color.pure_white));
            focusButtons[i].setOnClickListener(this);
        }
    }

    /**
     * Reuses one ConfirmDialog: the message and the keep-following button are set only when it is
     * first built, but the confirm button is set on every call so its listener captures this
     * call's userId rather than the first one's. Confirming closes the dialog and, if the network
     * is up, asks RelationManager to unfollow with code 6104, which onEvent is subscribed to;
     * offline it only shows a toast.
     */
    private ConfirmDialog buildCancelFocusDialog(final int userId) {
        if (null == focusDialog) {
            focusDialog = new ConfirmDialog(context);
            focusDialog.setContentGravity(Gravity.CENTER);
            focusDialog.setMessage(ResourceHelper.getInstance().getString(R.string.cancel_focus_tip1));
            focusDialog.setCancelButton(ResourceHelper.getInstance().getString(R.string.continue_focus), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle handle, int position) {
                    handle.cancel();
                }
            });

        }
        focusDialog.setConfirmButton(ResourceHelper.getInstance().getString(R.string.cancel_focus), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int position) {
                handle.cancel();
                if (NetworkUtils.isNetworkConnected())
                    RelationManager.getInstance().unfocusUser(userId, 6104);
                else {
                    CustomToast.showPlainText(HSingApplication.getInstance(),
                            ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
            }
        });
        return focusDialog;
    }

    /**
     * bindResult registers this dialog with the event bus and this is the only method here that
     * removes it, so the dialog keeps receiving 6103 and 6104 until this is called.
     */
    public void unregisterListener() {
        EventBus.getInstance().removeListener(this);
    }

    public void bindResult(int status, ArrayList<KMicItem> items) {
        super.show();
        // Removing before adding keeps a repeated bindResult from leaving this dialog registered
        // twice.
        EventBus.getInstance().removeListener(this);
        EventBus.getInstance().addListener(this, 6103, 6104);
        // myIndex stays -1 when the current user is on neither side.
        int myIndex = -1, ticket1 = 0, ticket2 = 0;
        for (int i = 0; i < 2; i++) {
            // items must hold at least two entries; only the first two are read.
            KMicItem item = items.get(i);
            KRoomUserInfo userInfo = RoomRouter.getUserInfo(item.getUid());
            userIds[i] = item.getUid();
            if (i == 0) ticket1 = item.getPropers().getTicket();
            else ticket2 = item.getPropers().getTicket();
            // Badges show only for status 2; for any other status they stay hidden and the title
            // below uses pk_result_2.
            if (status == 2) {
                iconViews[i].setVisibility(View.VISIBLE);
            }else {
                iconViews[i].setVisibility(View.GONE);
            }
            ticketViews[i].setText(item.getPropers().getTicket() + "");
            // Without room user info the name and portrait keep whatever they showed before.
            if (userInfo != null) {
                nameViews[i].setText(userInfo.getName());
                ImageLoader.getInstance().showUrlWith(portraitViews[i], userInfo.getMiddleHeadImg(), ImageDefaults.loginOptions);
            }
            // The followed and not-followed looks differ only in drawable and background; the text
            // is emptied in both so the button shows just the 18 dp icon.
            if (RelationManager.getInstance().isFocused(item.getUid())) {
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.focuesed);
                drawable.setBounds(0, 0, ScreenUtil.dpToPx(18), ScreenUtil.dpToPx(18));
                focusButtons[i].setCompoundDrawablesRelative(drawable, null, null, null);
                focusButtons[i].setText("");
                focusButtons[i].setTextColor(context.getResources().getColor(R.color.pure_white));
                focusButtons[i].setBackgroundResource(R.drawable.shape_pk_focused);
            } else {
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.focues);
                drawable.setBounds(0, 0, ScreenUtil.dpToPx(18), ScreenUtil.dpToPx(18));
                focusButtons[i].setCompoundDrawablesRelative(drawable, null, null, null);
                focusButtons[i].setText("");
                focusButtons[i].setTextColor(context.getResources().getColor(R.color.pure_white));
                focusButtons[i].setBackgroundResource(R.drawable.shape_pk_focus);
            }
            // The uid stored as the tag is what onClick reads back to know whom to follow or
            // unfollow.
            focusButtons[i].setTag(item.getUid());
            // The user's own side gets no follow button; INVISIBLE keeps the button's space in the
            // layout.
            if (item.getUid() == RoomRouter.getMyUid()) {
                focusButtons[i].setVisibility(View.INVISIBLE);
                myIndex = i;
            }else focusButtons[i].setVisibility(View.VISIBLE);
        }
        // Badges follow the ticket counts: 120 against 95 gives the left side the win badge and
        // the right the fail badge, and equal counts give both the draw badge.
        if (ticket1 > ticket2) {
            iconViews[0].setBackgroundResource(R.drawable.badge_win);
            iconViews[1].setBackgroundResource(R.drawable.badge_fail);
        }else if (ticket1 < ticket2) {
            iconViews[0].setBackgroundResource(R.drawable.badge_fail);
            iconViews[1].setBackgroundResource(R.drawable.badge_win);
        }else {
            iconViews[0].setBackgroundResource(R.drawable.badge_draw);
            iconViews[1].setBackgroundResource(R.drawable.badge_draw);
        }
        // When the user took part, only their own badge stays visible; the rival's is hidden.
        if (myIndex != -1) {
            for (int i = 0; i < 2; i++) {
                if (i != myIndex) {
                    iconViews[i].setVisibility(View.GONE);
                }
            }
        }

        // For status 2 the title is from the user's side: with myIndex 1 and tickets 80 to 130,
        // ticket1 < ticket2 and myIndex == 1 picks victory; an onlooker (myIndex -1) gets
        // pk_result_1, and equal tickets give draw whichever side the user is on.
        if (status == 2) {
            if (myIndex == -1) {
                titleView.setBackgroundResource(R.drawable.pk_result_1);
            }else if (ticket1 > ticket2) {
                if (myIndex == 0) {
                    titleView.setBackgroundResource(R.drawable.result_victory);
                }else {
                    titleView.setBackgroundResource(R.drawable.result_fail);
                }
            }else if (ticket1 < ticket2) {
                if (myIndex == 1) {
                    titleView.setBackgroundResource(R.drawable.result_victory);
                }else {
                    titleView.setBackgroundResource(R.drawable.result_fail);
                }
            }else {
                titleView.setBackgroundResource(R.drawable.result_draw);
            }
        }else {
            titleView.setBackgroundResource(R.drawable.pk_result_2);
        }
    }

    /**
     * If the confirm dialog is already open, it is not shown again, but its confirm action is
     * still retargeted to this uid.
     */
    public void showCancelFocusDialog(int uid) {
        focusDialog = buildCancelFocusDialog(uid);
        if (!focusDialog.isShowing()) {
            focusDialog.show();
        }
    }

    /**
     * Ignores which event arrived and repaints both follow buttons from RelationManager for the
     * uids saved in userIds, so a follow or unfollow started from either button shows up here;
     * requestLayout makes the new drawable and background take effect.
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        for (int i = 0; i < 2; i++) {
            if (RelationManager.getInstance().isFocused(userIds[i])) {
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.focuesed);
                drawable.setBounds(0, 0, ScreenUtil.dpToPx(18), ScreenUtil.dpToPx(18));
                focusButtons[i].setCompoundDrawablesRelative(drawable, null, null, null);
                focusButtons[i].setText("");
                focusButtons[i].setTextColor(context.getResources().getColor(R.color.pure_white));
                focusButtons[i].setBackgroundResource(R.drawable.shape_pk_focused);
                focusButtons[i].requestLayout();
            } else {
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.focues);
                drawable.setBounds(0, 0, ScreenUtil.dpToPx(18), ScreenUtil.dpToPx(18));
                focusButtons[i].setCompoundDrawablesRelative(drawable, null, null, null);
                focusButtons[i].setText("");
                focusButtons[i].setTextColor(context.getResources().getColor(R.color.pure_white));
                focusButtons[i].setBackgroundResource(R.drawable.shape_pk_focus);
                focusButtons[i].requestLayout();
            }
        }
    }

    /**
     * Both buttons take the same path: the tag set in bindResult gives the uid; a followed user
     * goes through the confirm dialog, while one not followed is followed at once with code 6103
     * if the network is up, else a toast is shown and nothing else happens.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk_result_focus1: {
                int tag = (int) v.getTag();
                if (RelationManager.getInstance().isFocused(tag)) {
                    showCancelFocusDialog(tag);
                }else {
                    if (NetworkUtils.isNetworkConnected()) {
                        RelationManager.getInstance().focusUser(tag,
                                6103);
                    }else {
                        CustomToast.showPlainText(HSingApplication.getInstance(),
                                ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    }
                }
            }break;
            case R.id.pk_result_focus2: {
                int tag = (int) v.getTag();
                if (RelationManager.getInstance().isFocused(tag)) {
                    showCancelFocusDialog(tag);
                }else {
                    if (NetworkUtils.isNetworkConnected()) {
                        RelationManager.getInstance().focusUser(tag,
                                6103);
                    }else {
                        CustomToast.showPlainText(HSingApplication.getInstance(),
                                ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    }
                }
            }break;
        }
        // Reported for every click, after the switch, including ids not handled here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sizes the window to 288 by 370 dp, centered, and dims what is behind it to 60%.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.dpToPx(288);
        params.height = ScreenUtil.dpToPx(370);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        // Clearing this flag stops it from inverting how the window's focusability relates to the
        // input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
