/*
 * Shows a centred dialog that offers a support gift for a song and returns its result as an
 * EventBus message. bindData stores the position, tag and target user, then looks up the gift into
 * the public static selectedGift, which other code can read. If the gift is found, bindData fills
 * the return amount, price, image and tips. Tapping support picks a room type string and posts a
 * message with the type, user, position and tag, then closes; close just dismisses.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KMicJNI;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.BaseDialog;

import java.util.Locale;

public class SupportSingerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so it holds the gift from the most recent bindData across all instances, and is null
     * when the last lookup found nothing.
     */
    public static FriendsSongMenuGiftItem selectedGift = null;
    private TextView tipsText;
    private int giftPosition;
    private String tag;
    private KRoomUserInfo targetUser;
    private View rootView;
    private TextView returnMoneyText;
    private Context context;
    private ImageView giftImage;
    private TextView giftMoneyText;
    private TextView supportButton;
    private ImageView closeButton;


    public SupportSingerDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        rootView = View.inflate(context, R.layout.dialog_support_singer, null);
        returnMoneyText = (TextView) rootView.findViewById(R.id.tv_return_money);
        giftImage = (ImageView) rootView.findViewById(R.id.iv_support_gift);
        giftMoneyText = (TextView) rootView.findViewById(R.id.tv_gift_money);
        giftMoneyText.setText(ResourceHelper.getInstance().getString(R.string.support_gift_money));
        tipsText = (TextView) rootView.findViewById(R.id.tv_support_gift_tips);
        tipsText.setText(ResourceHelper.getInstance().getString(R.string.support_gift_tips));
        supportButton = (TextView) rootView.findViewById(R.id.tv_support);
        supportButton.setText(ResourceHelper.getInstance().getString(R.string.support));
        supportButton.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * songGiftId is looked up as a song gift id. returnMoney is shown as the return money and in the
     * tips. Position, tag and user are stored for the event.
     */
    public void bindData(int songGiftId, int returnMoney, int position, String eventTag, KRoomUserInfo kRoomUserInfo) {
        giftPosition = position;
        tag = eventTag;
        targetUser = kRoomUserInfo;
        selectedGift = GiftManager.getInstance().findSongGift(songGiftId);
        // On a failed lookup the texts keep their constructor or earlier values, but position, tag
        // and user above are already replaced.
        if (selectedGift == null) {
            return;
        }
        returnMoneyText.setText("" + returnMoney);
        // The price is turned into a string before formatting, so the resource fills a %s slot; a
        // price of 50 fills it with "50".
        giftMoneyText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.support_gift_money), new Object[]{"" + selectedGift.mPrice}));
        ImageLoader.getInstance().showUrl(giftImage, selectedGift.mImage);
        tipsText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.support_gift_tips), new Object[]{"" + returnMoney}));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_support) {
            KRoom kRoom = KRoomHandler.getInstance().getCurrentRoom();
            String roomType;
            // Radio rooms send "radio"; other rooms send "pk" when getPk() is 1 and "ktv" for any
            // other value.
            if (kRoom.isRadio()) {
                roomType = "radio";
            } else {
                KMicJNI.getOnMicItem();
                roomType = kRoom.getPk() == 1 ? "pk" : "ktv";
            }
            // Without a target user, a toast shows, the dialog stays open and nothing is posted;
            // tracking is called here because the return skips the final call.
            if (targetUser == null) {
                Toast.makeText(getContext(), ResourceHelper.getInstance().getString(R.string.send_gift_fail), Toast.LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            EventBus.EventMessage message = new EventBus.EventMessage(-134);
            message.extra = roomType;
            message.data = targetUser;
            message.arg = giftPosition;
            message.text = tag;
            EventBus.getInstance().post(message);
            // Closes only after posting, so the message goes out before the dialog is gone.
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams params = window.getAttributes();
        // WRAP_CONTENT in both directions, centred.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Clears FLAG_ALT_FOCUSABLE_IM so the window keeps the default input-method behaviour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
