/*
 * Applies room messages to the multi-seat radio view, choosing the action by msg.what. Most
 * messages carry a Bundle in msg.obj, while 49 and 51 carry a volume array and a Boolean. bindView
 * must run first, because reset and messages 49, 50, 51, 93 and 94 use the view without a null
 * check. Seat lists and the current group are also stored in the shared seat module.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.KRoomMultiRadioView;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.views.CustomToast;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

public class KRoomRadioHandler {

    private KRoomMultiRadioView radioView;

    public void reset() {
        radioView.updateVisibility();
    }

    public void handleMessage(Message msg) {
        Bundle data;
        switch (msg.what) {
            case 96: {
                data = (Bundle) msg.obj;
                // An empty or missing reason falls back to the generic removal text.
                String extra = data.getString("reason");
                if (TextUtils.isEmpty(extra)) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.you_be_remove));
                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(), extra);
                }
                break;
            }
            case 7: {
                if (radioView != null) {
                    radioView.refreshSeats();
                    radioView.updateScores();
                }
                break;
            }
            case 13: {
                data = (Bundle) msg.obj;
                // The "to" entry names the user whose seat gets the score. With none, -1 is passed
                // as that uid.
                KRoomUserInfo from = (KRoomUserInfo) data.getSerializable("to");
                String fillUids = data.getString("uids");
                // "uids" is pipe-separated: "12|abc|0|34" gives [12, 34]. A part that fails to
                // parse stays 0, and non-positive ids are dropped.
                boolean isFill = !TextUtils.isEmpty(fillUids);
                // charm is read as an int and widened to long for updateSeat.
                long score = (int) data.getInt("charm");
                int fromId = from == null ? -1 : from.getUid();
                List<Integer> participates = new ArrayList<>();
                if (isFill) {
                    for (String uid : fillUids.split("\\|")) {
                        int id = 0;
                        try {
                            id = Integer.parseInt(uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (id > 0) {
                            participates.add(id);
                        }
                    }
                }

                if (radioView != null) {
                    radioView.updateSeat(fromId, score, participates);
                    radioView.updateScores();
                }

                break;
            }
            case 121: {
                if (radioView != null) {
                    data = (Bundle) msg.obj;
                    EmojiUtil.Emoticon emoticon = (EmojiUtil.Emoticon) data.getSerializable("emoji");
                    KRoomUserInfo sender = (KRoomUserInfo) data.getSerializable("from");
                    radioView.updateUserInfo(sender, emoticon);
                }
                break;
            }
            case 49: {
                // Volume infos arrive as the raw object, not inside a Bundle.
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) msg.obj;
                radioView.updateVolume(infos);
                break;
            }
            case 50: {
                radioView.updateVolume(null);
                break;
            }
            case 51: {
                // msg.obj must be a Boolean here, because it is unboxed directly.
                boolean mute = (boolean) msg.obj;
                radioView.setMuted(mute);
                break;
            }
            case 93:
                data = (Bundle) msg.obj;
                int group = data.getInt("group");
                // The seat list comes as a raw ArrayList and is handed on unchanged.
                ArrayList seats = (ArrayList) data.getSerializable("infos");
                // The seats are always stored. The view is updated only while it is shown (a seat
                // mode, as updateVisibility reads it). The group is compared before setGroup, so
                // 6151 is posted only on an actual change.
                RoomModuleHub.getRadioSeatModule().setSeats(seats);
                // The gate is the gift module's enabled flag. When it is off, only the stored
                // seats change.
                if (RoomModuleHub.getGiftModule().isEnabled()) {
                    radioView.notifyAdapter();
                    radioView.setRadioMode(group);
                    if (RoomModuleHub.getRadioSeatModule().getGroup() != group) {
                        EventBus.EventMessage message = new EventBus.EventMessage(6151);
                        EventBus.getInstance().post(message);
                    }
                    RoomModuleHub.getRadioSeatModule().setGroup(group);
                }
                break;
            case 94: {
                data = (Bundle) msg.obj;
                int uid = data.getInt("uid");
                radioView.showUpSeatDialog(uid);
                break;
            }
            case 92: {
                data = (Bundle) msg.obj;
                int op = data.getInt("op");
                // Only op 0, a refusal, shows a toast, and other values do nothing.
                if (op == 0 /*拒绝 上麦*/) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.kroom_radio_apply_seat_refused));
                }
                break;
            }
        }
    }

    /**
     * The root must contain the radio layout, and this call must come before any message that uses
     * the view.
     */
    public void bindView(View root) {
        radioView = root.findViewById(R.id.kroom_radio_layout);
    }

    public void stopRadio() {
        if (radioView != null) {
            // The null check makes stopping before bindView a no-op.
            radioView.release();
        }
    }

    public void onReset() {
        reset();
    }
}
