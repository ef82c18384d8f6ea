/*
 * Lets the user pick which of two PK singers a gift goes to. Each show method first resets the two
 * avatar slots and then fills each slot with a user's avatar and nickname, storing that
 * KRoomUserInfo as the view's tag. showAtLocation reads the current PK mic list from KMicJNI,
 * while showAtPosition uses a given mic's uid and its partner's. Tapping a filled slot passes its
 * view id and user to the callback from setGiftCallback, and any tap on a slot closes the popup.
 * The callback has to be set before showing.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

import java.util.List;

public class PkGiftPopup extends BasePopupWindow implements View.OnClickListener {

    private RoundImageView1 head1Iv;
    private RoundImageView1 head2Iv;
    private TextView name1Tv;
    private TextView name2Tv;
    private UserInfoCallback giftCallback;

    public PkGiftPopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_pk_gift, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Passing -1 to setAnimationStyle selects the platform's default popup animation.
        setAnimationStyle(-1);
        setDimBackground(false);
        initViews();
    }

    private void initViews() {
        TextView titleTv = getContentView().findViewById(R.id.tv_pk_gift_select);
        titleTv.setText(ResourceHelper.getInstance().getString(R.string.pk_gift_select));
        head1Iv = getContentView().findViewById(R.id.pk_gift_head_iv1);
        head1Iv.setBorder(0.67f, HSingApplication.getResColor(R.color.bg_color));
        head1Iv.setOnClickListener(this);
        head2Iv = getContentView().findViewById(R.id.pk_gift_head_iv2);
        head2Iv.setBorder(0.67f, HSingApplication.getResColor(R.color.bg_color));
        head2Iv.setOnClickListener(this);
        name1Tv = getContentView().findViewById(R.id.pk_gift_name_tv1);
        name2Tv = getContentView().findViewById(R.id.pk_gift_name_tv2);
    }

    /**
     * Fills slot 1 from the first PK mic and slot 2 from the second; a null mic or a uid with no
     * user info leaves that slot blank and untagged, which onClick treats as no pick.
     */
    private void loadGiftUsers() {
        List<KMicItem> kMicItemList = KMicJNI.getPKMicItems();
        // no PK in progress: report an empty selection and close
        if (kMicItemList == null || kMicItemList.size() == 0) {
            // The callback receives slot 1's id with a null user here, so its receiver has to
            // handle a null user.
            giftCallback.onUserSelected(R.id.pk_gift_head_iv1, null);
            this.dismiss();
            return;
        }
        KMicItem mic1 = kMicItemList.get(0);
        KMicItem mic2 = kMicItemList.get(1);
        KRoomUserInfo user1 = null, user2 = null;
        if (mic1 != null) {
            user1 = RoomRouter.getUserInfo(mic1.getUid());
            if (user1 != null) {
                ImageLoader.getInstance().showUrlWith(head1Iv, user1.getSmallHeadImg(), ImageDefaults.loginOptions);
                head1Iv.setTag(user1);
                name1Tv.setText(user1.getNick());
            }
        }
        if (mic2 != null) {
            user2 = RoomRouter.getUserInfo(mic2.getUid());
            if (user2 != null) {
                ImageLoader.getInstance().showUrlWith(head2Iv, user2.getSmallHeadImg(), ImageDefaults.loginOptions);
                head2Iv.setTag(user2);
                name2Tv.setText(user2.getNick());
            }
        }
    }

    /**
     * Clears avatars, tags and names so a slot not filled during this showing cannot keep the
     * previous user; both show methods call this right after showing.
     */
    private void resetViews() {
        head1Iv.setImageDrawable(null);
        head1Iv.setTag(null);
        name1Tv.setText("");
        head2Iv.setImageDrawable(null);
        head2Iv.setTag(null);
        name2Tv.setText("");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        KRoomUserInfo userInfo;
        switch (v.getId()) {
            case R.id.pk_gift_head_iv1:
            case R.id.pk_gift_head_iv2:
                // The tag is null if that slot's lookup failed; such a blank slot only closes the
                // popup.
                userInfo = (KRoomUserInfo) v.getTag();
                if (userInfo != null) {
                    giftCallback.onUserSelected(v.getId(), userInfo);
                }
                this.dismiss();
                break;
        }
        // Tracking runs after dismiss and for every click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /** How many singers a PK gift can go to now. */
    public int getTargetCount() {
        // Reads the live list on each call, so the count can differ from what the popup currently
        // shows; a null list counts as zero.
        List<KMicItem> items = KMicJNI.getPKMicItems();
        return items == null ? 0 : items.size();
    }

    public void setGiftCallback(UserInfoCallback callback) {
        giftCallback = callback;
    }

    /**
     * Slot 1 gets mainMic's own uid and slot 2 the uid from getPropers().getPartner(), without
     * consulting the PK mic list; mainMic and its propers must be non-null.
     */
    public void showAtPosition(View view, int gravity, int x, int y, KMicItem mainMic) {
        super.showAtLocation(view, gravity, x, y);
        resetViews();
        KRoomUserInfo user;
        user = RoomRouter.getUserInfo(mainMic.getUid());
        if (user != null) {
            ImageLoader.getInstance().showUrlWith(head1Iv, user.getSmallHeadImg(), ImageDefaults.loginOptions);
            head1Iv.setTag(user);
            name1Tv.setText(user.getNick());
        }
        user = RoomRouter.getUserInfo(mainMic.getPropers().getPartner());
        if (user != null) {
            ImageLoader.getInstance().showUrlWith(head2Iv, user.getSmallHeadImg(), ImageDefaults.loginOptions);
            head2Iv.setTag(user);
            name2Tv.setText(user.getNick());
        }
    }

    @Override
    public void showAtLocation(View view, int gravity, int x, int y) {
        // The popup is shown first and then reset and loaded, so the views are filled while
        // already visible, and every showing re-reads the PK list.
        super.showAtLocation(view, gravity, x, y);
        resetViews();
        loadGiftUsers();
    }
}
