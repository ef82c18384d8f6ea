/*
 * Holds eight radio-room seats as KRoomRadioSeatInfo entries. The constructor creates them, and
 * getSeats recreates them after reset has emptied the list. updateSeats copies a server SeatInfo
 * list into those seats when the sizes match. It turns local recording on when the app user is
 * seated and off otherwise, and recomputes the enabled flag, which is true when some seat is
 * enabled and not held. playSvga shows SVGA animations in views, skipping results for views since
 * given another URL or whose request is older than two seconds. refreshFreeSeatFlag and
 * updateSeats work through the RadioSeatManager held by RoomModuleHub, not necessarily this
 * instance.
 */
package com.quavovo.hsing.room.kroom.helper;

import JNI.pack.RoomRouter;

import android.text.TextUtils;
import android.view.View;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.utils.AvatarFrameManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

public class RadioSeatManager {

    /**
     * The seat state described below. It starts at 1, and reset returns it to 1.
     */
    private int mode = 1;
    /**
     * Written by refreshFreeSeatFlag and read by canUpSeat. A fresh or reset manager starts as
     * enabled.
     */
    private boolean enabled = true;

    private int selectedIndex;
    private boolean loading;
    /**
     * The index is the seat number, 0 to 7.
     */
    private ArrayList<KRoomRadioSeatInfo> seats = new ArrayList<>();

    private SVGAParser svgaParser;

    public RadioSeatManager() {
        new HashSet<>();
        // The parser is bound to the application context, not an activity.
        svgaParser = new SVGAParser(HSingApplication.getInstance());
        initSeats();
    }

    private void initSeats() {
        // Eight entries numbered 0 to 7, each built with true and null.
        for (int i = 0; i < 8; i++) {
            seats.add(new KRoomRadioSeatInfo(i, true, null));
        }
    }

    /**
     * 刷新空闲麦位标志
     */
    public boolean refreshFreeSeatFlag() {
        // The hub's seat list is scanned, and the result is written back through the hub. For
        // example, if seats 0 to 6 are held and seat 7 is enabled and free, the result is true. If
        // all are held, it is false and canUpSeat turns false.
        boolean freeSeatFlag = false;
        ArrayList<KRoomRadioSeatInfo> seats = RoomModuleHub.getRadioSeatModule().getSeats();
        for (int i = 0; i < seats.size(); i++) {
            KRoomRadioSeatInfo radioSeat = seats.get(i);
            if (radioSeat.enable && !radioSeat.isHold()) {
                freeSeatFlag = true;
                break;
            }
        }
        RoomModuleHub.getRadioSeatModule().setEnabled(freeSeatFlag);
        return freeSeatFlag;
    }

    /**
     * Returns the first seat whose uid matches, or -1. Null entries are skipped.
     */
    public int indexOfUid(int uid) {
        for (int i = 0; i < seats.size(); i++) {
            KRoomRadioSeatInfo info = seats.get(i);
            if (info != null && info.uid == uid) {
                return i;
            }
        }
        return -1;
    }

    public int getMode() {
        return mode;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public KRoomRadioSeatInfo findSelfSeat() {
        for (int i = 0; i < seats.size(); i++) {
            KRoomRadioSeatInfo info = seats.get(i);
            // Matches on RoomRouter.getMyUid, while isSelfOnSeat uses the application's uid.
            if (info != null && info.uid == RoomRouter.getMyUid()) {
                return info;
            }
        }
        return null;
    }

    public ArrayList<KRoomRadioSeatInfo> getSeats() {
        // Eight default seats are rebuilt after reset has cleared the list. The live list is
        // returned, so callers' changes alter the seats.
        if (seats.isEmpty()) {
            initSeats();
        }
        return seats;
    }

    public KRoomRadioSeatInfo getSeatByUid(int uid) {
        // uid 0 or below returns null before any seat is searched.
        if (uid <= 0) return null;
        int index = indexOfUid(uid);
        if (index < 0) return null;
        return seats.get(index);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isSelfOnSeat() {
        return isUidOnSeat(HSingApplication.getInstance().getUid());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isUidOnSeat(int uid) {
        for (int i = 0; i < seats.size(); i++) {
            KRoomRadioSeatInfo info = seats.get(i);
            if (info != null && info.uid == uid) {
                return true;
            }
        }
        return false;
    }

    public void playSvga(final SVGAImageView view, String url) {
        // The URL is stored as the view's tag first, so a completion can tell whether the view
        // still wants this URL.
        view.setTag(url);
        String cache = AvatarFrameManager.getInstance().getSvgaPath(url);
        final String url2 = url;

        SVGAParser.ParseCompletion callback = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // A result arriving after the view was handed another URL, or after hideView
                // cleared the tag, is dropped.
                if (url2.equals(view.getTag())) {
                    if (isStale()) return;

                    view.setVisibility(View.VISIBLE);
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    view.setImageDrawable(drawable);
                    view.startAnimation();
                }
            }

            /**
             * 超过2s，就丢弃
             */
            private boolean isStale() {
                // Reads the time stamp another part of the app stores on the view and sets it back
                // to 0, so only the first completion after a stamp is timed. A stamp of 0 never
                // counts as stale. A view stamped at t that completes at t+2500 is dropped, and
                // one that completes at t+1500 is shown.
                long start = (long) view.getTag(R.id.tag_id_timestamp);
                view.setTag(R.id.tag_id_timestamp, 0L);
                long dur = System.currentTimeMillis() - start;
                return start != 0 && dur > 2 * 1000;
            }

            @Override
            public void onError() {
                hideView(view);
            }
        };

        // An empty URL hides the view. Without a cached local file the URL is decoded over the
        // network, and with one the cached file is read through a stream keyed by the URL. A bad
        // URL or a missing file hides the view.
        if (TextUtils.isEmpty(url)) {
            hideView(view);
        } else if (TextUtils.isEmpty(cache)) {
            try {
                svgaParser.decodeFromURL(new URL(url), callback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                hideView(view);
            }
        } else {
            try {
                svgaParser.decodeFromInputStream(new FileInputStream(cache), url, callback, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                hideView(view);
            }
        }
    }

    private void hideView(SVGAImageView view) {
        view.stopAnimation();
        view.setVisibility(View.GONE);
        // Clearing the tag makes any completion still pending for an earlier URL fail the tag
        // check.
        view.setTag(null);

    }

    // The names the room screens use. The seat state (mode) runs 1 idle, 2 key requested, 3 in
    // the voice channel; group is the seat grouping the host chose; seatFree whether anyone may
    // take a free seat without applying.
    private int group;
    private boolean seatFree;

    public ArrayList<KRoomRadioSeatInfo> getSeatInfos() { return getSeats(); }
    public ArrayList<KRoomRadioSeatInfo> getSeatList() { return getSeats(); }
    public void setSeats(ArrayList<SeatInfo> items) { updateSeats(items); }
    /**
     * Recomputes the flag and stores it through the hub. canUpSeat only reads the value last
     * stored.
     */
    public boolean hasEmptySeat() { return refreshFreeSeatFlag(); }
    public boolean canUpSeat() { return isEnabled(); }
    public int getSeatIndex(int uid) { return indexOfUid(uid); }
    public boolean isInSeat(int uid) { return isUidOnSeat(uid); }
    public boolean isOnSeat(int uid) { return isUidOnSeat(uid); }
    public boolean isSeated(int uid) { return isUidOnSeat(uid); }
    public boolean isSeatUser(int uid) { return isUidOnSeat(uid); }
    public boolean isSeatHolder(int uid) { return isUidOnSeat(uid); }
    public boolean isSeatMicAllowed() { return isSelfOnSeat(); }
    public int getStatus() { return getMode(); }
    public int getPhase() { return getMode(); }
    public void setPhase(int state) { setMode(state); }
    public boolean hasFreeSeat() { return hasEmptySeat(); }
    public int getAgoraModule() { return getMode(); }
    public void setStatus(int state) { setMode(state); }
    public void setState(int state) { setMode(state); }
    public int getGroup() { return group; }
    public int getSeatGroupMode() { return group; }
    public void setGroup(int group) { this.group = group; }
    public boolean isSeatOpen() { return seatFree; }
    public void setSeatFree(boolean free) { seatFree = free; }
    public void playEmoji(SVGAImageView view, String url) { playSvga(view, url); }

    /**
     * The seats someone holds.
     */
    public ArrayList<KRoomRadioSeatInfo> getSongQueue() {
        // Held seats in seat order. Calling getSeats may first rebuild the eight default seats.
        ArrayList<KRoomRadioSeatInfo> held = new ArrayList<>();
        for (KRoomRadioSeatInfo info : getSeats()) {
            if (info.isHold()) {
                held.add(info);
            }
        }
        return held;
    }

    public void reset() {
        // group and seatFree are not reset. The emptied seat list is rebuilt at the next getSeats.
        selectedIndex = 0;
        mode = 1;
        loading = false;
        enabled = true;
        seats.clear();
    }

    public void updateSeats(ArrayList<SeatInfo> items) {
        ArrayList<KRoomRadioSeatInfo> seats = RoomModuleHub.getRadioSeatModule().getSeats();
        // Ignored when items is null or its size differs from the hub's seat count, which is eight
        // after init. For example, a list of seven changes nothing.
        if (items != null && items.size() == seats.size()) {
            boolean selfOnSeat = false;
            for (int i = 0; i < seats.size(); i++) {
                SeatInfo item = items.get(i);
                KRoomRadioSeatInfo.transform(seats.get(i), item);
                if (item.getUid() == HSingApplication.getInstance().getUid()) {
                    // The app user found on a seat gets record state 1, and auto gain is turned on
                    // only when setRecordState(1) returns true.
                    if (VoiceEngine.getInstance().setRecordState(1)) {
                        VoiceEngine.getInstance().setAutoGain(true);
                    }
                    selfOnSeat = true;
                }
            }

            // RoomStatus may also report the user as seated, which keeps recording on even when no
            // seat in this list shows the user.
            selfOnSeat = RoomModuleHub.getGiftModule().isSelfSeated() || selfOnSeat;

            if (!selfOnSeat) {
                // Record state 2 is set only when neither source places the user on a seat.
                VoiceEngine.getInstance().setRecordState(2);
            }
            refreshFreeSeatFlag();
        }
    }

    public void setLoading(boolean b) {
        loading = b;
    }

    public void setMode(int m) {
        mode = m;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }
}
