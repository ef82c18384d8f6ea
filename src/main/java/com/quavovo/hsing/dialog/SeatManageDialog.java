/*
 * Adapter over SeatApplyDialog2 whose methods mostly forward to parent methods under other names;
 * clear passes null to setUsers. It adds an operable flag and a count in the sub title. When the
 * flag is false, touches landing on the user list are swallowed while the rest of the dialog stays
 * touchable.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.List;
import java.util.Locale;

/**
 * The seat applications dialog (SeatApplyDialog2) under the names the K-room hub uses.
 */
public class SeatManageDialog extends SeatApplyDialog2 {

    /**
     * Starts true, so the list takes taps until setOperable(false) is called.
     */
    private boolean mOperable = true;

    public SeatManageDialog(Context context) {
        super(context);
    }

    /** The seat the next invitation goes to. */
    public void setType(int seat) {
        setSelectedSeat(seat);
    }

    public void setListener(Listener listener) {
        setCountListener(listener);
    }

    public void showWithMode(int mode) {
        showForMode(mode);
    }

    public void setApplyList(List<KRoomUserInfo> list) {
        setUsers(list);
    }

    /** A further page of the room's online users. */
    public void setSeatList(List<KRoomUserInfo> list) {
        appendUsers(list);
    }

    public void removeItem(int uid) {
        removeUserByUid(uid);
    }

    public void updateUser(KRoomUserInfo info) {
        addUser(info);
    }

    public void clear() {
        setUsers(null);
    }

    /** Whether the list takes taps. */
    public void setOperable(boolean operable) {
        mOperable = operable;
        // Before the content view exists this lookup gives null, but the stored flag still blocks
        // list touches in dispatchTouchEvent.
        View list = findViewById(R.id.seat_apply_rv);
        if (list != null) {
            list.setEnabled(operable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mOperable) {
            View list = findViewById(R.id.seat_apply_rv);
            if (list != null && list.isShown()) {
                // The list's screen position is subtracted from the raw touch point. With the list
                // at y 400 and height 600, a touch at y 700 gives y 300, which is inside the list,
                // so the touch is consumed.
                int[] loc = new int[2];
                list.getLocationOnScreen(loc);
                float x = ev.getRawX() - loc[0];
                float y = ev.getRawY() - loc[1];
                if (x >= 0 && y >= 0 && x < list.getWidth() && y < list.getHeight()) {
                    return true;
                }
            }
        }
        // Touches outside the list, and all touches while operable, follow the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the number of users in the sub title. */
    public void setCount(int count) {
        TextView subTitle = (TextView) findViewById(R.id.sub_title);
        if (subTitle != null) {
            // Locale.US keeps the count in ASCII digits whatever the device language is.
            subTitle.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.online_num_d), count));
        }
    }

    public interface Listener extends SeatApplyCountListener {
    }
}
