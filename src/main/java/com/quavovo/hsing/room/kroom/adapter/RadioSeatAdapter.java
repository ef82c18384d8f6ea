/*
 * Draws a fixed grid of eight voice-room seats. Each bind renders one seat's avatar or
 * placeholder, nickname, mute state and charm count, and stores its holder in an eight-slot array
 * by position. The update methods reach those stored holders directly, so charm, emoji and
 * speaking animations change without a rebind, and a seat that has never been bound is skipped.
 * Charm shows the all-time or the current counter depending on the room's charm-clean property,
 * read from RoomRouter each time. Taps go through one shared click handler that finds the seat
 * from the row's tag.
 */
package com.quavovo.hsing.room.kroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.views.HeadPortraitView;

import JNI.pack.RoomRouter;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;
import java.util.Locale;

public class RadioSeatAdapter extends RecyclerView.Adapter<RadioSeatAdapter.SeatViewHolder> implements View.OnClickListener {
    private final Context context;
    private final List<KRoomRadioSeatInfo> seatInfos;
    /**
     * Slot i holds the holder last bound at position i; eight slots match the seat count enforced
     * by validateSeats.
     */
    private SeatViewHolder[] seatHolders = new SeatViewHolder[8];
    private SeatClickListener clickListener;
    /**
     * Once true, setSpeakingVolumes and setSelfSpeaking only stop speaking animations and never
     * start them.
     */
    private boolean paused;

    public RadioSeatAdapter(Context context, List<KRoomRadioSeatInfo> seatInfos) {
        this.context = context;
        this.seatInfos = seatInfos;
        // Checked in the constructor, so the other methods index seatInfos and seatHolders over
        // 0..7 without their own size checks.
        validateSeats();
    }

    private void validateSeats() {
        if (seatInfos == null || seatInfos.size() != 8) {
            throw new IllegalArgumentException("KRoomRadioSeatAdapter error");
        }
    }

    public void pause() {
        paused = true;
        for (int i = 0; i < seatInfos.size(); i++) {
            if (seatHolders[i] != null) {
                seatHolders[i].stopSpeaking();
                seatHolders[i].seatEmoji.stopAnimation();
                seatHolders[i].seatEmoji.setVisibility(View.GONE);
            }
        }
    }

    public int getSeatCharm(int pos) {
        // The list is kept by reference from the caller, so its size is checked again here; 0 is
        // returned when it is not eight.
        if (!(seatInfos.size() == 8)) {
            return 0;
        }
        KRoomRadioSeatInfo seatInfo = seatInfos.get(pos);
        KRoomInfo kroomInfo = RoomRouter.getRoomInfo();
        // A missing room info counts as charm-clean off, which selects rmic_charm.
        boolean charmClean = kroomInfo == null ? false : kroomInfo.getPropers().getCharmClean() == 1;
        return charmClean ? seatInfo.rmic_all_charm : seatInfo.rmic_charm;
    }

    public void playEmojiForUser(KRoomUserInfo user, EmojiUtil.Emoticon emoticon) {
        for (int i = 0; i < seatInfos.size(); i++) {
            if (seatHolders[i] != null) {
                KRoomRadioSeatInfo seat = seatInfos.get(i);
                if (seat != null && seat.uid == user.getUid()) {
                    // Stamps the request time on the emoji view before the seat module receives
                    // it; the holder starts this tag at 0L.
                    seatHolders[i].seatEmoji.setTag(R.id.tag_id_timestamp, System.currentTimeMillis());
                    RoomModuleHub.getRadioSeatModule().playEmoji(seatHolders[i].seatEmoji, emoticon.resourceUrl);
                    break;
                }
            }
        }
    }

    /**
     * Adds charmCount to both counters of each bound, occupied seat whose uid is the recipient or
     * is in mvpUid, then redraws it. Example: rmic_charm 10 and rmic_all_charm 50 plus 5 become 15
     * and 55, shown as 55 when charm-clean is 1 and as 15 otherwise. Seats with no bound holder
     * are skipped and keep their old counts.
     */
    public void addCharm(int toUid, long charmCount, List<Integer> mvpUid) {
        if (seatInfos.size() != 8) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            KRoomRadioSeatInfo seatInfo = seatInfos.get(i);
            if (seatHolders[i] != null && seatInfo.isHold()) {
                if (seatInfo.uid == toUid || mvpUid.contains(seatInfo.uid)) {
                    seatInfo.rmic_charm += charmCount;
                    seatInfo.rmic_all_charm += charmCount;
                    KRoomInfo kroomInfo = RoomRouter.getRoomInfo();
                    boolean charmClean = kroomInfo == null ? false : kroomInfo.getPropers().getCharmClean() == 1;
                    seatHolders[i].charmText.setText(StringFormatter.formatCount(
                            charmClean ? seatInfo.rmic_all_charm : seatInfo.rmic_charm));
                }
            }
        }
    }

    @Override
    public long getItemId(int pos) {
        long ret;
        try {
            // The id follows the seat object's hashCode; any failure, such as an out-of-range
            // position, falls back to RecyclerView.Adapter's default id.
            ret = seatInfos.get(pos).hashCode();
        } catch (Exception e) {
            ret = super.getItemId(pos);
        }
        return ret;
    }

    public void setSpeakingVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        for (int i = 0; i < seatInfos.size(); i++) {
            if (seatHolders[i] != null) {
                KRoomRadioSeatInfo seatInfo = seatInfos.get(i);
                // Empty seats always stop animating, whatever the speaker list holds.
                if (!seatInfo.isHold()) {
                    seatHolders[i].stopSpeaking();
                    continue;
                }

                // the local user's seat is driven by setSelfSpeaking
                if (seatInfo.uid == HSingApplication.getInstance().getUid()) {
                    continue;
                }

                boolean speaking = false;
                // A null speaker list leaves speaking false, so every other occupied seat stops.
                if (speakers != null) {
                    for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
                        if (speaker.uid == seatInfo.uid && !paused) {
                            speaking = true;
                            break;
                        }
                    }
                }

                if (speaking) {
                    seatHolders[i].startSpeaking();
                } else {
                    seatHolders[i].stopSpeaking();
                }
            }
        }
    }

    public void setSelfSpeaking(boolean speaking) {
        for (int i = 0; i < seatInfos.size(); i++) {
            if (seatHolders[i] != null) {
                KRoomRadioSeatInfo seatInfo = seatInfos.get(i);
                if (!seatInfo.isHold()) {
                    seatHolders[i].stopSpeaking();
                    continue;
                }

                // Only the local user's seat is driven here; other occupied seats keep whatever
                // setSpeakingVolumes set.
                if (seatInfo.uid != HSingApplication.getInstance().getUid()) {
                    continue;
                }

                if (speaking && !paused) {
                    seatHolders[i].startSpeaking();
                } else {
                    seatHolders[i].stopSpeaking();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SeatViewHolder holder, int pos) {
        // Stored before anything is drawn so the update methods can reach this seat's views later.
        seatHolders[pos] = holder;

        KRoomInfo kroomInfo = RoomRouter.getRoomInfo();
        boolean charmClean = kroomInfo == null ? false : kroomInfo.getPropers().getCharmClean() == 1;

        // Mute, VIP and identity display are reset first because a recycled holder may still show
        // another seat's state.
        holder.muteIcon.setVisibility(View.GONE);
        holder.muteMask.setVisibility(View.GONE);
        holder.headPortrait.setSupportVip(false);
        holder.headPortrait.setSupportIdentity(false);
        KRoomRadioSeatInfo seatInfo = seatInfos.get(pos);
        // Only an enabled, occupied seat shows a user; any other seat hides its charm, resets the
        // text to "0" and stops a running emoji animation.
        if (seatInfo.enable && seatInfo.isHold()) {
            holder.headPortrait.setHeadBorder(1.0F, HSingApplication.getResColor(R.color.color_aaaaaa));
            KRoomUserInfo user = seatInfo.getUserInfo();
            if (user != null) {
                holder.headPortrait.setUserInfoFromKRoom(user);
            } else {
                holder.headPortrait.setUserInfoFromKRoom(null);
                holder.headPortrait.loadHeadUrl(seatInfo.avatar);
            }
            holder.statusText.setText(seatInfo.nick);
            holder.muteIcon.setVisibility(seatInfo.mute ? View.VISIBLE : View.GONE);
            holder.muteMask.setVisibility(seatInfo.mute ? View.VISIBLE : View.GONE);
            holder.charmText.setVisibility(View.VISIBLE);
            holder.charmText.setText(StringFormatter.formatCount(charmClean ? seatInfo.rmic_all_charm : seatInfo.rmic_charm));
        } else {
            holder.charmText.setVisibility(View.GONE);
            holder.charmText.setText("0");
            holder.headPortrait.startAvatarAnim();
            holder.seatEmoji.setVisibility(View.GONE);
            if (holder.seatEmoji.isAnimating()) {
                holder.seatEmoji.stopAnimation();
            }
        }

        // A disabled seat shows the closed placeholder whether or not it is occupied; an enabled,
        // empty seat shows the add placeholder.
        if (!seatInfo.enable) {
            holder.headPortrait.setUserInfoFromKRoom(null);
            holder.headPortrait.loadDefaultHead(R.drawable.kroom_radio_seat_unable_add_icon);
            holder.statusText.setText(HSingApplication.getResString(R.string.kroom_radio_seat_status_close));
        } else if (!seatInfo.isHold()) {
            holder.headPortrait.setUserInfoFromKRoom(null);
            holder.headPortrait.loadDefaultHead(R.drawable.kroom_radio_seat_add_icon);
            // Seat numbers are one-based, so position 0 is labelled with 1.
            holder.statusText.setText(String.format(Locale.US,
                    HSingApplication.getResString(R.string.kroom_radio_seat_status_mic),
                    pos + 1));
        }

        // The selected state follows isSexMale, so any state-based styling of the charm text
        // follows the seat's sex flag.
        holder.charmText.setSelected(seatInfo.isSexMale());

        if (!seatInfo.isHold()) {
            holder.stopSpeaking();
        }

        // onClick reads this tag to find the seat.
        holder.itemView.setTag(pos);
        holder.itemView.setOnClickListener(this);
    }

    @NonNull
    @Override
    public SeatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recycle_item_kroom_radio_seat,
                parent,
                false);
        return new SeatViewHolder(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A missing or non-Integer tag, or a position outside the list, is printed and swallowed;
        // the analytics call below still runs.
        try {
            int pos = (Integer) v.getTag();
            KRoomRadioSeatInfo seatInfo = seatInfos.get(pos);
            if (clickListener != null) {
                clickListener.onSeatClick(seatInfo, pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setClickListener(SeatClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return seatInfos != null ? seatInfos.size() : 0;
    }

    public interface SeatClickListener {
        void onSeatClick(KRoomRadioSeatInfo seatInfo, int pos);
    }

    static class SeatViewHolder extends RecyclerView.ViewHolder {
        private final HeadPortraitView headPortrait;
        private final TextView statusText;
        private final View muteMask;
        private final ImageView muteIcon;
        private final SVGAImageView seatEmoji;
        private final TextView charmText;

        SeatViewHolder(@NonNull View itemView) {
            super(itemView);
            headPortrait = itemView.findViewById(R.id.iv_add);
            statusText = itemView.findViewById(R.id.status);
            muteMask = itemView.findViewById(R.id.mute_mask);
            muteIcon = itemView.findViewById(R.id.iv_mute);
            seatEmoji = itemView.findViewById(R.id.seat_emoji);
            seatEmoji.setTag(R.id.tag_id_timestamp, 0L);
            charmText = itemView.findViewById(R.id.tv_usercp);
        }

        private void startSpeaking() {
            headPortrait.startSpeakAnim();
        }

        private void stopSpeaking() {
            headPortrait.stopSpeakAnim();
        }
    }
}
