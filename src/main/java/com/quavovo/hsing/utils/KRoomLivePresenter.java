/*
 * Drives the lyric, countdown and control views for the current mic in a karaoke room. bindViews
 * has to run first to look up the views and make this object the lyric drawer's time source, and
 * setPlayer has to run before any play time is read. setCurrentMic and onMicStart load the current
 * KMicItem and choose which views show, depending on whether the mic is the user's own, a chorus,
 * or a video. A ticker thread from startLyricThread posts a refresh to the main thread every 50
 * ms, and updateProgress redraws the countdown and lyrics. Play time comes from the player when
 * the user sings or is the partner, and otherwise from the last time pushed in.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KMicJNI;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.PhotoSampler;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.PlayerControl;
import com.quavovo.hsing.callback.SelectionCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.KtvLyricView;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.KRoomLyricLayout;
import com.quavovo.hsing.views.LyricView2;
import com.quavovo.hsing.views.LyricViewLive;
import com.quavovo.hsing.views.StrokeTextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the lyric drawer's and the audience lyric view's time source, and as the click
 * listener for the close, key, camera and face-effect buttons.
 */
public class KRoomLivePresenter implements LyricView2.TimeSource, View.OnClickListener {

    private LyricViewLive lyricView;
    private StrokeTextView clockView;
    private LyricView2 lyricDrawer;
    private ImageView closeButton;

    private KRoomLyricLayout lyricLayout;
    private ImageView changeKeyButton;
    private ImageView changeCamButton;
    private ImageView faceEffectButton;
    private ImageView faceEffectRedPoint;
    private View audienceClockLayout;
    private HSingTextXView timeView;
    private HSingTextXView tipView;
    private ImageView singingIcon;
    /**
     * the duration of the current mic in milliseconds
     */
    private int totalDuration;

    /**
     * Read by the ticker thread for logging and by updateProgress and getMillisecond on the main
     * thread; replaced by setCurrentMic and onMicStart.
     */
    private KMicItem currentMic;

    private KtvLyricView audienceLyricView;

    /**
     * Last play time pushed in from a background thread; getMillisecond returns it when the user
     * is neither the singer nor the partner.
     */
    private int currentTime;

    /**
     * Loop flag for the ticker thread; stopLyricThread clears it, and the thread also stops once
     * its interrupt flag is set.
     */
    private boolean running;
    private Thread lyricThread;

    private SelectionCallback progressListener;

    /**
     * Must be set through setPlayer before getDuration, getMillisecond for the singer,
     * showStopDialog or the key and camera buttons are used.
     */
    private PlayerControl player;

    /**
     * Always posted to the main handler, so updateProgress runs on the main looper and takes its
     * UI path instead of reposting.
     */
    private Runnable updateLyricRunnable = () -> {
        updateProgress((int) getMillisecond());
    };

    public KRoomLivePresenter() {
    }

    /**
     * Writes the countdown text and also moves the audience lyric view to the given elapsed time
     * in milliseconds.
     */
    private void setTimeLabel(String time, int ms) {
        timeView.setText(time);
        audienceLyricView.updateProgress(ms);
    }

    private long getDuration() {
        return player.getDuration();
    }

    /**
     * For a song with a chorus id, a mic whose chorus property is 0 loads lyrics through the
     * cache, and any other value loads them from the server. Only the user's own mic with a chorus
     * song and chorus property 0 saves the lyric file. A null song leaves the views unchanged.
     */
    private void setupSong(int partnerId, Song song) {
        if (song == null)
            return;

        boolean hasChrous = song.mChorusId != 0;

        if (currentMic.getPropers().getChorus() == 0) {
            lyricDrawer.loadLyricsAndCache(partnerId, hasChrous, LyricView2.DEFAULT_CURRENT_TEXT_SIZE, song.area);
        } else {
            lyricDrawer.loadLyricsFromServer(partnerId, hasChrous, LyricView2.DEFAULT_CURRENT_TEXT_SIZE, song.area);
        }

        lyricDrawer.findLineIndex(0);
        lyricDrawer.setScrollOffset(ScreenUtil.dpToPx(20));
        lyricDrawer.setDefaultTextSizes();

        if (currentMic.isMyMic() && hasChrous && (currentMic.getPropers().getChorus() == 0)) {
            lyricDrawer.saveLyricFile();
        }

        lyricView.invalidate();
    }

    /**
     * The mic length is in seconds and is kept in milliseconds, for example 245 s becomes 245000
     * ms. Anything over one hour is split as hours, minutes and seconds; anything else as minutes
     * and seconds. The audience lyric view is reset to time 0.
     */
    private void updateDurationLabel(KMicItem mic) {
        totalDuration = mic.getTimeLong() * 1000;

        if (totalDuration > (60 * 60 * 1000)) {
            String[] ts = TimeFormatUtil.splitDurationHms(totalDuration / 1000);
            setTimeLabel(ts[0] + ":" + ts[1] + ":" + ts[2], 0);
        } else {
            String[] ts = TimeFormatUtil.splitDurationMs(totalDuration / 1000);
            setTimeLabel(ts[0] + ":" + ts[1], 0);
        }
    }

    private void updateTip(KMicItem mic) {
        if (mic == null) return;

        // The name-only branch applies to another user's mic that has not started, in a room not
        // in single mode, where the user is not the partner; every other case falls to setTip.
        if (!mic.isMyMic() && mic.getStart() != 1 && !KRoomHandler.getInstance().isSingleMode() && mic.getPropers().getPartner() != HSingApplication.getInstance()
                .getUid()) {
            // For a chorus in that state the tip is hidden rather than showing the song name.
            if (mic.getPropers().getChorus() == 1) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setText(mic.getSongName());
            }
        } else {
            setTip(mic.getSongName());
        }
    }

    public void showAudienceTip() {
        audienceClockLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText("");
    }

    public void clearTip() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText("");
    }

    /**
     * Switches back to the live lyric layout and hides the audience clock parts; the singing
     * icon's background must be an AnimationDrawable, or the cast throws.
     */
    public void resetLiveView() {
        lyricLayout.setVisibility(View.VISIBLE);
        audienceClockLayout.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        singingIcon.setVisibility(View.GONE);
        ((AnimationDrawable) singingIcon.getBackground()).stop();

        audienceLyricView.setVisibility(View.GONE);
    }

    /**
     * Stops any earlier ticker first so only one thread posts refreshes at a time.
     */
    public void startLyricThread() {
        stopLyricThread();

        lyricThread = new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                while (running && !Thread.currentThread().isInterrupted()) {
                    Log.i("javathread", "liveLyricThread " + (currentMic == null ? 0 :currentMic.getId()));
                    {
                        try {
                            // With the 50 ms sleep this gives about 20 lyric refreshes per second
                            // on the main thread.
                            ThreadPoolManager.getInstance().getMainHandler().post(updateLyricRunnable);
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Clears running only if this is still the current ticker, and
                            // restores the interrupt flag, so the loop condition ends the thread.
                            if (lyricThread == Thread.currentThread()) {
                                running = false;
                            }
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
        lyricThread.setName("liveLyricThread");
        lyricThread.start();
    }

    /**
     * Returns false without any dialog when the lyric layout is already hidden. Picking any item
     * pauses the player, switches to the audience lyric view and singing clock, and posts event
     * 6143; the item index is not checked.
     */
    public boolean showStopDialog() {
        if (lyricLayout.getVisibility() == View.GONE)
            return false;

        KRoomDialogManager.getInstance().showStopShowDialog(new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle d, int index) {
                d.cancel();

                player.pause();

                lyricLayout.setVisibility(View.GONE);

                audienceLyricView.setVisibility(View.VISIBLE);

                timeView.setVisibility(View.VISIBLE);
                singingIcon.setVisibility(View.VISIBLE);
                ((AnimationDrawable) singingIcon.getBackground()).start();
                EventBus.getInstance().post(new EventBus.EventMessage(6143));


            }
        });
        return true;
    }

    /**
     * Interrupting wakes a sleeping ticker at once instead of waiting out its 50 ms sleep; it can
     * be called when no thread was ever started.
     */
    public void stopLyricThread() {
        running = false;

        if (lyricThread != null) {
            lyricThread.interrupt();
        }
    }

    /**
     * Takes the mic from KMicJNI and dereferences it right away, so the call relies on a mic being
     * on.
     */
    public void onMicStart() {
        lyricLayout.setVisibility(View.VISIBLE);

        //mic info
        currentMic = KMicJNI.getOnMicItem();
        if (currentMic.isVideo()) {
            changeCamButton.setVisibility(View.VISIBLE);
            faceEffectButton.setVisibility(View.VISIBLE);
            // The red dot shows until the face-effect button is first pressed, which stores false
            // under this key.
            if (PreferenceStore.getInstance().getBoolean2("is_first_show_filter_point", true)) {
                faceEffectRedPoint.setVisibility(View.VISIBLE);
            } else {
                faceEffectRedPoint.setVisibility(View.GONE);
            }
        } else {
            changeCamButton.setVisibility(View.GONE);
            faceEffectButton.setVisibility(View.GONE);
            faceEffectRedPoint.setVisibility(View.GONE);
        }

        audienceClockLayout.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);
        singingIcon.setVisibility(View.GONE);
        ((AnimationDrawable) singingIcon.getBackground()).stop();
        tipView.setVisibility(View.VISIBLE);

        lyricDrawer.setWordMode(true);

        // The lyric file name is the chorus lyric URL with every slash turned into an underscore,
        // for example "a/b.lrc" becomes "a_b.lrc", under the kacc directory.
        File acc = new File(FileUtil.kaccPath(), currentMic.getPropers().getChorus_lyric_url().replaceAll("/", "_"));
        lyricDrawer.loadLyricsFromFile(currentMic.getSong(), true, LyricView2.DEFAULT_CURRENT_TEXT_SIZE, acc.getPath(), 0);

        lyricDrawer.findLineIndex(0);
        lyricDrawer.setScrollOffset(ScreenUtil.dpToPx(20));
        lyricDrawer.setDefaultTextSizes();
        lyricView.invalidate();

        //hide lyric view
        audienceLyricView.setVisibility(View.GONE);
        // Loads the audience lyrics even though the view is hidden here, so they are ready once it
        // is shown.
        audienceLyricView.loadCurrentLyric();

        updateTip(currentMic);

        updateDurationLabel(currentMic);
    }

    /**
     * Read both by the lyric drawer as its time source and by updateLyricRunnable; player time is
     * used only when the user is the singer or the partner.
     */
    @Override
    public long getMillisecond() {
        if (currentMic != null && (currentMic.isMyMic() || currentMic.getPropers().getPartner() ==
                HSingApplication.getInstance().getUid())) {
            return player.getCurPlayTime();
        } else {
            return currentTime;
        }
    }

    public void onSeekStart(int ms) {

    }

    public void onSeekStop(int ms) {

    }

    public void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    public void hideAll() {
        lyricLayout.setVisibility(View.GONE);
        audienceClockLayout.setVisibility(View.GONE);
        audienceLyricView.setVisibility(View.GONE);
    }

    /**
     * Bundle, arg and JSON payloads are read according to the message code; codes without a case
     * are ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9: {
                Bundle data = (Bundle) msg.obj;
                data.getInt("uid");
                String songName = data.getString("songname");
                int partner = data.getInt("partner");
                int duet = data.getInt("chorus");
                //show song name and tip
                {
                    // During a live show the tip is hidden; otherwise it shows the song name from
                    // the message.
                    if (currentMic != null && currentMic.isLiveShow()) {
                        hideTip();
                    } else {
                        setTip(songName);
                    }

                    // A duet the user is not the partner of also shows the empty audience tip.
                    if (duet == 1 &&
                            partner != HSingApplication.getInstance().getUid())
                        showAudienceTip();
                }

                return;
            }
            case 17: {
                int uid = msg.arg1;
                // The singing flag arrives in arg2, where 1 means singing and triggers a reset to
                // the live view.
                boolean isSinging = msg.arg2 == 1;

                if (isSinging) {
                    resetLiveView();
                }
                return;
            }
            case 38: {
                int type = 0, creator = 0, time = 0, partner = 0;

                JSONObject o = (JSONObject) msg.obj;
                try {
                    // getInt throws when a key is missing, so the catch just logs and nothing
                    // changes. The partner is read with optInt and becomes 0 when absent. Only
                    // type 2 with the user as partner starts the mic.
                    type = o.getInt("type");
                    creator = o.getInt("creator");
                    time = o.getInt("time");
                    partner = o.optInt("partner");

                    if (type == 2 && partner == HSingApplication.getInstance().getUid()) {
                        onMicStart();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Must run before any other method that touches a view, since every view field is first set
     * here.
     */
    public void bindViews(View parent, View clockLayout) {
        lyricLayout = parent.findViewById(R.id.kroom_lrc_rl);
        lyricLayout.setVisibility(View.GONE);
        faceEffectRedPoint = parent.findViewById(R.id.face_effect_redpoint);

        lyricView = (LyricViewLive) parent.findViewById(R.id.kroom_lrc);
        clockView = (StrokeTextView) parent.findViewById(R.id.kroom_clock);
        closeButton = (ImageView) parent.findViewById(R.id.kroom_close);
        closeButton.setOnClickListener(this);
        changeKeyButton = (ImageView) parent.findViewById(R.id.change_key);
        changeKeyButton.setOnClickListener(this);
        changeCamButton = (ImageView) parent.findViewById(R.id.change_cam);
        changeCamButton.setOnClickListener(this);
        faceEffectButton = parent.findViewById(R.id.face_effect);
        faceEffectButton.setOnClickListener(this);
        clockView.setStrokeColor(HSingApplication.getAppColor(R.color.black_20));
        clockView.setStrokeWidth(ScreenUtil.dpToPx(1.8F));

        lyricDrawer = lyricView.getDrawer();
        // Makes the drawer pull its play time from getMillisecond.
        lyricDrawer.setTimeSource(this);
        lyricDrawer.setAltLayout(true);
        lyricDrawer.setHighlightColor(Color.parseColor("#FFC94A"));

        audienceClockLayout = clockLayout.findViewById(R.id.audience_clock_layout);
        timeView = clockLayout.findViewById(R.id.kroom_time);
        tipView = clockLayout.findViewById(R.id.kroom_tip);
        singingIcon = clockLayout.findViewById(R.id.singing_iv);
        audienceClockLayout.setVisibility(View.GONE);
        audienceLyricView = clockLayout.findViewById(R.id.audience_lyric_view);
        // The audience lyric view also reads time through this object.
        audienceLyricView.setPlayerCallback(this);
        audienceLyricView.setVisibility(View.GONE);
        audienceLyricView.setShowType(0);
        audienceLyricView.setFrom(0);
    }

    /**
     * Every click, handled or not, is passed to the analytics click tracker at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kroom_close:
                // On the user's own mic, close only shows a confirmation message; for the partner
                // it opens the stop dialog; with no mic nothing happens.
                if (currentMic != null) {
                    if (currentMic.isMyMic()) {
                        KRoomDialogManager.getInstance().showSingleMessage(R.string.sure_stop_show);
                    } else if (currentMic.getPropers().getPartner() == HSingApplication.getInstance().getUid()) {
                        showStopDialog();
                    }
                }

                break;

            case R.id.change_key:
                player.play();
                break;

            case R.id.change_cam:
                player.switchCamera();
                break;
            case R.id.face_effect:
                KRoomFragment kRoomFragment = KRoomHandler.getInstance().getRoomFragment();
                if (kRoomFragment != null) {
                    // Opens the filter dialog with the stored video filter, defaulting to
                    // "origin", only when the room fragment exists.
                    String config = PreferenceStore.getInstance().getString2("key_filtre_video2", "origin");
                    kRoomFragment.showFilterDialog(2, config);
                }
                // The first-time red dot is cleared for good even when no fragment was found to
                // open the dialog.
                PreferenceStore.getInstance().putBoolean2("is_first_show_filter_point", false);
                faceEffectRedPoint.setVisibility(View.GONE);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void release() {
        stopLyricThread();
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * Resets every view to a neutral state before assigning the mic, so a null mic still leaves
     * the time label and singing icon visible.
     */
    public void setCurrentMic(KMicItem mic, Song lyricSong) {
        KRoomDialogManager.getInstance().clearDialogs();

        lyricLayout.setVisibility(View.GONE);

        closeButton.setVisibility(View.VISIBLE);

        audienceClockLayout.setVisibility(View.GONE);
        audienceLyricView.setVisibility(View.GONE);

        timeView.setVisibility(View.VISIBLE);
        singingIcon.setVisibility(View.VISIBLE);
        ((AnimationDrawable) singingIcon.getBackground()).start();
        tipView.setVisibility(View.VISIBLE);

        if ((currentMic = mic) == null)
            return;

        // A chorus whose start property is 0 keeps the audience clock and lyrics hidden; any
        // started or solo mic shows them.
        if (mic.getPropers().getChorus() == 1) {
            if (mic.getPropers().getStart() == 0)
                //song is not started
            {
                audienceClockLayout.setVisibility(View.GONE);
                audienceLyricView.setVisibility(View.GONE);
            } else {
                audienceClockLayout.setVisibility(View.VISIBLE);
                audienceLyricView.setVisibility(View.VISIBLE);
            }
        } else {
            audienceClockLayout.setVisibility(View.VISIBLE);
            audienceLyricView.setVisibility(View.VISIBLE);
        }

        // On the user's own mic the audience lyrics are replaced by the live lyric layout, which
        // stays hidden for a chorus.
        if (mic.isMyMic()) {
            audienceLyricView.setVisibility(View.GONE);
            if (mic.getPropers().getChorus() != 1) {
                lyricLayout.setVisibility(View.VISIBLE);
            }

            if (mic.isVideo()) {
                changeCamButton.setVisibility(View.VISIBLE);
                faceEffectButton.setVisibility(View.VISIBLE);
                if (PreferenceStore.getInstance().getBoolean2("is_first_show_filter_point", true)) {
                    faceEffectRedPoint.setVisibility(View.VISIBLE);
                } else {
                    faceEffectRedPoint.setVisibility(View.GONE);
                }
            } else {
                changeCamButton.setVisibility(View.GONE);
                faceEffectButton.setVisibility(View.GONE);
                faceEffectRedPoint.setVisibility(View.GONE);
            }
            lyricDrawer.setWordMode(true);
            setupSong(mic.getSong(), lyricSong);
        } else {
            // For another user's audio-only mic, a photo sampler for that user is run on the
            // long-task pool.
            if (!mic.isVideo()) {
                ThreadPoolManager.getInstance().executeLong(new PhotoSampler(mic.getUid()));
            }
            lyricDrawer.setWordMode(false);
            audienceLyricView.loadLyric(mic);
        }

        updateTip(mic);

        updateDurationLabel(mic);
    }

    /**
     * A time of 0 is ignored. Called off the main thread, it stores the time and reposts itself
     * through updateLyricRunnable, which reads the value back through getMillisecond.
     */
    public void updateProgress(final int ms) {
        if (ms == 0) return;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            currentTime = ms;
            ThreadPoolManager.getInstance().getMainHandler().post(updateLyricRunnable);
            return;
        }

        KMicItem mic = currentMic;

        int tms = ms;
        // For another user's video mic the total becomes getTime seconds and the lyric time is
        // shifted by the difference. For example, with getTimeLong 240, getTime 200 and ms 10000,
        // totalDuration is 200000 and tms is 50000.
        if (mic != null && !mic.isMyMic() && mic.isVideo()) {
            totalDuration = mic.getTime() * 1000;
            tms = ms + (mic.getTimeLong() - mic.getTime()) * 1000;
        }

        if (progressListener != null) {
            progressListener.onIndexSelected(tms);
        }

        // The countdown uses the raw ms, not tms; in the example 200000 minus 10000 leaves 190 s,
        // shown as minutes and seconds. Over one hour it shows hours, minutes and seconds; at zero
        // or below it shows "00:00" and moves the lyrics to the total.
        if (totalDuration - ms > (60 * 60 * 1000)) {
            String[] ts = TimeFormatUtil.splitDurationHms((totalDuration - ms) / 1000);
            setTimeLabel(ts[0] + ":" + ts[1] + ":" + ts[2], tms);
        } else if (totalDuration - ms > 0) {
            String[] ts = TimeFormatUtil.splitDurationMs((totalDuration - ms) / 1000);
            setTimeLabel(ts[0] + ":" + ts[1], tms);
        } else {
            setTimeLabel("00:00", totalDuration);
        }

        //my mic or I am the partner
        if (currentMic != null && (currentMic.isMyMic() || currentMic.getPropers().getPartner() ==
                HSingApplication.getInstance().getUid())) {
            // The singer's clock instead uses the player's duration minus its play time, clamped
            // at 0, and is then formatted by the same one-hour rule.
            long time = getDuration() - getMillisecond();
            if (time < 0) time = 0;
            if (time > (60 * 60 * 1000)) {
                String[] ts = TimeFormatUtil.splitDurationHms(time / 1000);
                clockView.setText(ts[0] + ":" + ts[1] + ":" + ts[2]);
            } else if (time > 0) {
                String[] ts = TimeFormatUtil.splitDurationMs(time / 1000);
                clockView.setText(ts[0] + ":" + ts[1]);
            } else {
                clockView.setText("00:00");
            }

            lyricView.invalidate();
        }
    }

    public void setProgressListener(SelectionCallback listener) {
        progressListener = listener;
    }

    public void setPlayer(PlayerControl control) {
        this.player = control;
    }
}
