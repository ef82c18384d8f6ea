/*
 * Draws an eight-seat game board in a room and keeps it in step with the room's seat module and
 * ticket module. After inflation, initViews decodes the background bitmaps. It ties each of eight
 * MeleePlayerLayout children to the seat at the same index in
 * RoomModuleHub.getRadioSeatModule().getSeats() and wires the clicks. Outside callers then drive a
 * round through methods such as showRoundStart, startRound, stopRound and endRound. Each of these
 * calls updateButtons, which redraws the prepare button and the countdown views from the ticket
 * module state and the user's own seat. The prepare button sends ready or cancel through KRoomJNI
 * in state 0 and opens a MeleeSelectDialog in state 1; listenCountdown then feeds that dialog its
 * seconds.
 */
package com.quavovo.hsing.room.kroom;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.room.kroom.helper.MeleeModule;
import com.quavovo.hsing.room.kroom.helper.RadioSeatManager;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.room.kroom.helper.RoomStatus;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.SimpleSVGACallback;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the click listener only for the rule text and the prepare button; seat taps get their
 * own listeners in initPlayerLayouts.
 */
public final class KRoomMeleeView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Eight layouts in a fixed order: bottom, bottom_start, start, top_start, top, top_end, end,
     * bottom_end. A layout's position in this list is the seat index used by every seat lookup
     * below.
     */
    private final ArrayList<MeleePlayerLayout> playerLayouts = new ArrayList<>();
    private TextView modeTv;
    private TextView tipTv;
    private TextView prizeTv;
    private TextView prepareTv;
    private ImageView bgImage;
    private View maskView;
    private View modeLayout;
    private WrapSVGAImageView roundStartView;
    private TextView caiquanCountdownTv;
    private CaiquanCountdownView caiquanCountdownView;
    /**
     * Receives seat taps; while it is null, a tap is only tracked and nothing else happens.
     */
    private KRoomMultiRadioView.SeatSelectListener callback;
    /**
     * Dialog opened from the prepare button in state 1. It is kept so that countdown ticks can
     * reach it and so that a later tap can dismiss it before opening a new one.
     */
    private MeleeSelectDialog meleeDialog;

    public KRoomMeleeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only from initViews, once the child views exist. It needs the seat module's list to
     * hold at least eight entries, because seat i is read for each layout i. The list reference
     * captured here is read again inside each tap, so a tap reports whatever entry sits at that
     * index at tap time.
     */
    private final void initPlayerLayouts() {
        playerLayouts.add(findViewById(R.id.melee_player_layout_bottom));
        playerLayouts.add(findViewById(R.id.melee_player_layout_bottom_start));
        playerLayouts.add(findViewById(R.id.melee_player_layout_start));
        playerLayouts.add(findViewById(R.id.melee_player_layout_top_start));
        playerLayouts.add(findViewById(R.id.melee_player_layout_top));
        playerLayouts.add(findViewById(R.id.melee_player_layout_top_end));
        playerLayouts.add(findViewById(R.id.melee_player_layout_end));
        playerLayouts.add(findViewById(R.id.melee_player_layout_bottom_end));
        final RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        final ArrayList<KRoomRadioSeatInfo> seatInfos = radioSeatModule.getSeats();
        int size = playerLayouts.size();
        for (int i = 0; i < size; i++) {
            playerLayouts.get(i).setSeatIndex(i);
            MeleePlayerLayout meleePlayerLayout = playerLayouts.get(i);
            final KRoomRadioSeatInfo kRoomRadioSeatInfo = seatInfos.get(i);
            meleePlayerLayout.bindSeat(kRoomRadioSeatInfo);
            // Copied into a final local so the anonymous listener can capture this iteration's
            // index.
            final int index = i;
            playerLayouts.get(i).setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    // While guessing, tapping the own seat does nothing
                    if (RoomModuleHub.getTicketModule().getState() == 2 && RoomModuleHub.getRadioSeatModule().indexOfUid(RoomRouter.getMyUid()) == index) {
                        // The early return still records the tap, just as the normal path does at
                        // the end.
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    KRoomMultiRadioView.SeatSelectListener seatSelectListener = callback;
                    if (seatSelectListener != null) {
                        seatSelectListener.onSeatSelected(seatInfos.get(index), index);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    /**
     * Runs once from onFinishInflate. Everything after the mask lookup only happens when maskView
     * is found: the mode background, the text fields, the countdown views, the start animation and
     * the seat layouts. Without the mask, those fields stay null and every later method skips them
     * through its null checks.
     */
    private final void initViews() {
        TextView ruleTv = findViewById(R.id.rule_tv);
        ruleTv.setText(HSingApplication.getResString(R.string.sign_in_rule));
        ruleTv.setOnClickListener(this);
        bgImage = (ImageView) findViewById(R.id.melee_bg_iv);
        // Decoded with null options, so the decoder's defaults apply; release later removes this
        // bitmap from the view.
        Bitmap bgBitmap = BitmapUtil.decodeResourceWithOptions(getResources(), R.drawable.melee_bg,
                null, null, null);
        ImageView imageView = bgImage;
        if (imageView != null) {
            imageView.setImageBitmap(bgBitmap);
        }
        maskView = findViewById(R.id.mask_iv);
        if (maskView != null) {
            // Paints a top-to-bottom gradient from the two given colours onto the mask view.
            BackgroundBuilder.factory.create(maskView).setBackground(new int[]{786977, (int) 4279044903L}, GradientDrawable.Orientation.TOP_BOTTOM, 0, 0.0f, 0, 0);
            modeLayout = findViewById(R.id.melee_mode_layout);
            Bitmap modeBitmap = BitmapUtil.decodeResourceWithOptions(getResources(), R.drawable.melee_mode,
                    null, null, null);
            if (modeLayout != null) {
                BitmapDrawable modeBgDrawable = new BitmapDrawable(getResources(), modeBitmap);
                modeLayout.setBackground(modeBgDrawable);
            }
            modeTv = findViewById(R.id.mode_tv);
            tipTv = findViewById(R.id.tip_tv);
            prizeTv = findViewById(R.id.prize_tv);
            TextView textView = prizeTv;
            if (textView != null) {
                // The prize line starts hidden; showRoundStart reveals it, and startRound and
                // endRound hide it again.
                textView.setVisibility(View.GONE);
            }
            prepareTv = findViewById(R.id.prepare_tv);
            TextView textView2 = prepareTv;
            if (textView2 != null) {
                // prepareTv shares onClick with the rule text; its first label is the preparing
                // text until updateButtons chooses another.
                textView2.setOnClickListener(this);
            }
            TextView textView3 = prepareTv;
            if (textView3 != null) {
                textView3.setText(HSingApplication.getResString(R.string.melee_preparing));
            }
            caiquanCountdownTv = findViewById(R.id.caiquan_countdown_tv);
            caiquanCountdownView = findViewById(R.id.caiquan_countdown_view);
            roundStartView = findViewById(R.id.round_start_iv);
            WrapSVGAImageView wrapSVGAImageView = roundStartView;
            if (wrapSVGAImageView != null) {
                // When the start animation finishes, it hides itself and only then starts the
                // countdown. So in the first round listenCountdown runs from here and not from
                // showRoundStart.
                wrapSVGAImageView.setCallback(new SimpleSVGACallback() {
                    @Override
                    public void onFinished() {
                        super.onFinished();
                        WrapSVGAImageView wrapSVGAImageView2 = roundStartView;
                        if (wrapSVGAImageView2 != null) {
                            wrapSVGAImageView2.setVisibility(View.GONE);
                        }
                        listenCountdown();
                    }
                });
            }
            initPlayerLayouts();
        }
    }

    /**
     * Registers a tick listener with the ticket module's counter. Each tick writes the seconds
     * into caiquanCountdownTv through the second_d template and passes ratio unchanged to the
     * countdown view. It also forwards the seconds to meleeDialog when one is open. Example: a
     * tick of 7 seconds with ratio 0.7 fills second_d with 7 and calls updateCountdown(0.7).
     */
    private final void listenCountdown() {
        RoomModuleHub.getTicketModule().startCount(new MeleeModule.CountListener() {
            @Override
            public void onTick(int seconds, float ratio) {
                TextView textView = caiquanCountdownTv;
                if (textView != null) {
                    textView.setText(StringFormatter.format2(HSingApplication.getResString(R.string.second_d), seconds));
                }
                CaiquanCountdownView caiquanCountdownView2 = caiquanCountdownView;
                if (caiquanCountdownView2 != null) {
                    caiquanCountdownView2.updateCountdown(ratio);
                }
                MeleeSelectDialog meleeSelectDialog = meleeDialog;
                if (meleeSelectDialog != null) {
                    meleeSelectDialog.updateCountdown(seconds);
                }
            }
        });
    }

    /**
     * Redraws the buttons, restores each seat's animation and resets the countdown view; the tip
     * and prize lines keep their current visibility.
     */
    public final void reset() {
        updateButtons();
        Iterator<MeleePlayerLayout> iterator = playerLayouts.iterator();
        while (iterator.hasNext()) {
            ((MeleePlayerLayout) iterator.next()).restoreAnimation();
        }
        CaiquanCountdownView caiquanCountdownView2 = caiquanCountdownView;
        if (caiquanCountdownView2 != null) {
            caiquanCountdownView2.reset();
        }
    }

    public final void setCallback(KRoomMultiRadioView.SeatSelectListener callback2) {
        this.callback = callback2;
    }

    /**
     * Swaps the tip line for the prize line. When getRounds() is exactly 1, the start SVGA plays
     * and the countdown waits for its onFinished callback. For any other round count, or when
     * MeleeInfo is null, the countdown starts at once. Buttons and seat views are refreshed right
     * after either branch, without waiting for the animation.
     */
    public final void showRoundStart() {
        TextView textView = tipTv;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        TextView textView2 = prizeTv;
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
        MeleeInfo meleeInfo = RoomModuleHub.getTicketModule().getMeleeInfo();
        if (meleeInfo == null || meleeInfo.getRounds() != 1) {
            listenCountdown();
        } else {
            // The first round plays the start animation, the countdown follows when it finishes
            ImageView imageView = roundStartView;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            WrapSVGAImageView wrapSVGAImageView = roundStartView;
            if (wrapSVGAImageView != null) {
                // Loaded by asset name; the callback set in initViews hides the view and starts
                // the countdown when it ends.
                wrapSVGAImageView.playAsset("caiquan.svga");
            }
        }
        updateButtons();
        Iterator<MeleePlayerLayout> iterator = playerLayouts.iterator();
        while (iterator.hasNext()) {
            ((MeleePlayerLayout) iterator.next()).resetViews();
        }
    }

    /**
     * Redraws the buttons and calls onRelease on every seat layout. It leaves the countdown view
     * and the tip and prize lines as they are, which endRound does not.
     */
    public final void stopRound() {
        updateButtons();
        Iterator<MeleePlayerLayout> iterator = playerLayouts.iterator();
        while (iterator.hasNext()) {
            ((MeleePlayerLayout) iterator.next()).onRelease();
        }
    }

    /**
     * Finds the layout through indexOfUid on the user's uid and uses that result directly as a
     * list index, so the uid must already be in the module's seat list.
     */
    public final void updateSeat(KRoomRadioSeatInfo userInfo) {
        int indexOfUid = RoomModuleHub.getRadioSeatModule().indexOfUid(userInfo.uid);
        playerLayouts.get(indexOfUid).bindSeat(userInfo);
        updateButtons();
    }

    /**
     * Returns early on null input or on any list whose length differs from the number of layouts.
     * Each incoming SeatInfo is merged by transform into the module's own KRoomRadioSeatInfo at
     * the same index, and that same object is rebound, so the module's entries and the views hold
     * the same data. Afterwards the tip line shows only when the user is seated and the ticket
     * module is not active; otherwise it is hidden.
     */
    public final void updateSeats(ArrayList<SeatInfo> infos) {
        if (infos == null || infos.size() != playerLayouts.size()) {
            return;
        }
        RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        ArrayList<KRoomRadioSeatInfo> seats = radioSeatModule.getSeats();
        int size = seats.size();
        for (int i = 0; i < size; i++) {
            SeatInfo seatInfo = infos.get(i);
            KRoomRadioSeatInfo info = seats.get(i);
            KRoomRadioSeatInfo info2 = info;
            KRoomRadioSeatInfo.transform(info2, seatInfo);
            playerLayouts.get(i).bindSeat(info2);
        }
        RadioSeatManager radioSeatModule2 = RoomModuleHub.getRadioSeatModule();
        if (!radioSeatModule2.isSelfOnSeat() || RoomModuleHub.getTicketModule().isActive()) {
            TextView textView = tipTv;
            if (textView != null) {
                textView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        TextView textView2 = tipTv;
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from a baseline of a hidden prepare button, text countdown and countdown view, then
     * turns on only what the ticket module state and the user's seat call for. States 0 and 1
     * depend on whether the user is playing and on their meleeUState. States 2, 3 and 4 show a
     * fixed label with no background. Any other state keeps the baseline.
     */
    public final void updateButtons() {
        TextView textView = prepareTv;
        if (textView != null) {
            textView.setVisibility(View.INVISIBLE);
        }
        TextView textView2 = caiquanCountdownTv;
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
        }
        CaiquanCountdownView caiquanCountdownView2 = caiquanCountdownView;
        if (caiquanCountdownView2 != null) {
            caiquanCountdownView2.setVisibility(View.GONE);
        }
        RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        KRoomRadioSeatInfo findSelfSeat = radioSeatModule.findSelfSeat();
        // A user with no seat, or whose seat is not playing, takes the non-playing branches below.
        boolean isSelfPlaying = findSelfSeat != null && findSelfSeat.isMeleePlaying();
        // State 0: a playing user gets a toggle, showing spy_ready on a light background at
        // meleeUState 0 and spy_cancel_ready on a dark background at meleeUState 1. Others see the
        // preparing text with no background. A playing user in any other meleeUState keeps the
        // hidden baseline.
        if (RoomModuleHub.getTicketModule().getState() == 0) {
            if (isSelfPlaying) {
                if (findSelfSeat.meleeUState == 1) {
                    TextView textView3 = prepareTv;
                    if (textView3 != null) {
                        textView3.setVisibility(View.VISIBLE);
                    }
                    TextView textView4 = prepareTv;
                    if (textView4 != null) {
                        textView4.setText(HSingApplication.getResString(R.string.spy_cancel_ready));
                    }
                    TextView textView5 = prepareTv;
                    if (textView5 != null) {
                        textView5.setBackgroundResource(R.drawable.melee_btn_dark);
                    }
                } else if (findSelfSeat.meleeUState == 0) {
                    TextView textView6 = prepareTv;
                    if (textView6 != null) {
                        textView6.setVisibility(View.VISIBLE);
                    }
                    TextView textView7 = prepareTv;
                    if (textView7 != null) {
                        textView7.setText(HSingApplication.getResString(R.string.spy_ready));
                    }
                    TextView textView8 = prepareTv;
                    if (textView8 != null) {
                        textView8.setBackgroundResource(R.drawable.melee_btn_light);
                    }
                }
            } else {
                TextView textView9 = prepareTv;
                if (textView9 != null) {
                    textView9.setVisibility(View.VISIBLE);
                }
                TextView textView10 = prepareTv;
                if (textView10 != null) {
                    textView10.setText(HSingApplication.getResString(R.string.melee_preparing));
                }
                TextView textView11 = prepareTv;
                if (textView11 != null) {
                    textView11.setBackground((Drawable) null);
                }
            }
        } else if (RoomModuleHub.getTicketModule().getState() == 1) {
            if (isSelfPlaying) {
                // State 1: at meleeUState 2 the user gets the chuquan button plus a text countdown
                // that listenCountdown fills. At meleeUState 3 only the countdown view shows,
                // which is also what non-playing users see.
                if (findSelfSeat.meleeUState == 2) {
                    TextView textView12 = prepareTv;
                    if (textView12 != null) {
                        textView12.setVisibility(View.VISIBLE);
                    }
                    TextView textView13 = prepareTv;
                    if (textView13 != null) {
                        textView13.setText(HSingApplication.getResString(R.string.chuquan));
                    }
                    TextView textView14 = prepareTv;
                    if (textView14 != null) {
                        textView14.setBackgroundResource(R.drawable.melee_btn_light);
                    }
                    TextView textView15 = caiquanCountdownTv;
                    if (textView15 != null) {
                        textView15.setVisibility(View.VISIBLE);
                    }
                    TextView textView16 = caiquanCountdownTv;
                    if (textView16 != null) {
                        // Emptied so that a seconds value from an earlier round does not show
                        // before the next tick arrives.
                        textView16.setText("");
                    }
                } else if (findSelfSeat.meleeUState == 3) {
                    TextView textView17 = prepareTv;
                    if (textView17 != null) {
                        textView17.setVisibility(View.INVISIBLE);
                    }
                    TextView textView18 = caiquanCountdownTv;
                    if (textView18 != null) {
                        textView18.setVisibility(View.GONE);
                    }
                    CaiquanCountdownView caiquanCountdownView3 = caiquanCountdownView;
                    if (caiquanCountdownView3 != null) {
                        caiquanCountdownView3.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                TextView textView19 = prepareTv;
                if (textView19 != null) {
                    textView19.setVisibility(View.INVISIBLE);
                }
                TextView textView20 = caiquanCountdownTv;
                if (textView20 != null) {
                    textView20.setVisibility(View.GONE);
                }
                CaiquanCountdownView caiquanCountdownView4 = caiquanCountdownView;
                if (caiquanCountdownView4 != null) {
                    caiquanCountdownView4.setVisibility(View.VISIBLE);
                }
            }
        } else if (RoomModuleHub.getTicketModule().getState() == 2) {
            // States 2 to 4 ignore the user's seat and show caiquaning, round_finish or
            // melee_finish as a plain label.
            TextView textView21 = prepareTv;
            if (textView21 != null) {
                textView21.setVisibility(View.VISIBLE);
            }
            TextView textView22 = prepareTv;
            if (textView22 != null) {
                textView22.setText(HSingApplication.getResString(R.string.caiquaning));
            }
            TextView textView23 = prepareTv;
            if (textView23 != null) {
                textView23.setBackground((Drawable) null);
            }
        } else if (RoomModuleHub.getTicketModule().getState() == 3) {
            TextView textView24 = prepareTv;
            if (textView24 != null) {
                textView24.setVisibility(View.VISIBLE);
            }
            TextView textView25 = prepareTv;
            if (textView25 != null) {
                textView25.setText(HSingApplication.getResString(R.string.round_finish));
            }
            TextView textView26 = prepareTv;
            if (textView26 != null) {
                textView26.setBackground((Drawable) null);
            }
        } else if (RoomModuleHub.getTicketModule().getState() == 4) {
            TextView textView27 = prepareTv;
            if (textView27 != null) {
                textView27.setVisibility(View.VISIBLE);
            }
            TextView textView28 = prepareTv;
            if (textView28 != null) {
                textView28.setText(HSingApplication.getResString(R.string.melee_finish));
            }
            TextView textView29 = prepareTv;
            if (textView29 != null) {
                textView29.setBackground((Drawable) null);
            }
        }
    }

    /**
     * Shows the board only when the gift module reports isMode7, and refreshes the texts as it
     * does so; otherwise the whole view is GONE.
     */
    public final void updateVisibility() {
        RoomStatus roomStatus = RoomModuleHub.getGiftModule();
        if (roomStatus.isMode7()) {
            setVisibility(View.VISIBLE);
            updateInfoText();
            return;
        }
        setVisibility(View.GONE);
    }

    /**
     * Does nothing while getMeleeInfo returns null. Mode 1 uses the mode_normal strings, and any
     * other mode value uses the mode_jiuji strings. Both fill the colon_s header with the mode
     * label and the cost, the tip with the cost, and the prize line with getPoolCoins. Example:
     * mode 2 with cost 100 fills the mode_jiuji header and the mode_jiuji_coin tip with 100.
     */
    public final void updateInfoText() {
        MeleeInfo meleeInfo = RoomModuleHub.getTicketModule().getMeleeInfo();
        if (meleeInfo != null) {
            if (meleeInfo.getMode() == 1) {
                TextView textView = modeTv;
                if (textView != null) {
                    textView.setText(StringFormatter.format2(HSingApplication.getResString(R.string.colon_s), HSingApplication.getResString(R.string.mode_normal), meleeInfo.getCost()));
                }
                TextView textView2 = tipTv;
                if (textView2 != null) {
                    textView2.setText(StringFormatter.format2(HSingApplication.getResString(R.string.mode_normal_coin), meleeInfo.getCost()));
                }
            } else {
                TextView textView3 = modeTv;
                if (textView3 != null) {
                    textView3.setText(StringFormatter.format2(HSingApplication.getResString(R.string.colon_s), HSingApplication.getResString(R.string.mode_jiuji), meleeInfo.getCost()));
                }
                TextView textView4 = tipTv;
                if (textView4 != null) {
                    textView4.setText(StringFormatter.format2(HSingApplication.getResString(R.string.mode_jiuji_coin), meleeInfo.getCost()));
                }
            }
            TextView textView5 = prizeTv;
            if (textView5 != null) {
                textView5.setText(StringFormatter.format2(HSingApplication.getResString(R.string.prize_d), meleeInfo.getPoolCoins()));
            }
        }
    }

    /**
     * Redraws the buttons, shows the tip line only to a seated user and hides the prize line. Each
     * seat then gets newRound through resetIfCleared and decides for itself whether to reset. An
     * unseated user's tip line is not hidden here; it keeps whatever visibility it had.
     */
    public final void startRound(boolean newRound) {
        updateButtons();
        RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        if (radioSeatModule.isSelfOnSeat()) {
            TextView textView = tipTv;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }
        TextView textView2 = prizeTv;
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
        }
        Iterator<MeleePlayerLayout> iterator = playerLayouts.iterator();
        while (iterator.hasNext()) {
            ((MeleePlayerLayout) iterator.next()).resetIfCleared(newRound);
        }
    }

    public final void onSeatLeave(KRoomRadioSeatInfo userInfo) {
        // Rebinds the seat through updateSeat, so the leaving user's uid must still be found in
        // the seat list when this runs.
        updateSeat(userInfo);
    }

    public final void onSeatLeaveUnused(KRoomRadioSeatInfo userInfo) {
        updateSeat(userInfo);
    }

    /**
     * Checks every seat and shows the emoji on each layout whose seat uid matches the sender. A
     * sender with no seat shows nothing, and the loop does not stop at the first match.
     */
    public final void showEmoji(KRoomUserInfo fromU, EmojiUtil.Emoticon emoji) {
        RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        ArrayList<KRoomRadioSeatInfo> seats = radioSeatModule.getSeats();
        int size = seats.size();
        for (int i = 0; i < size; i++) {
            if (seats.get(i).uid == fromU.getUid()) {
                playerLayouts.get(i).showEmoji(emoji);
            }
        }
    }

    /**
     * Only prepare_tv and rule_tv do anything. The rule link opens BaseWebViewActivity with
     * ApiConfig.lessWinMoreUrl, started from the application instance. Every path, early returns
     * included, ends in trackViewOnClick, so each tap is tracked once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.prepare_tv) {
            if (id == R.id.rule_tv) {
                Intent intent = new Intent(HSingApplication.getInstance(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiConfig.lessWinMoreUrl);
                ActivityUtil.startActivity(HSingApplication.getInstance(), intent);
            }
        } else if (RoomModuleHub.getTicketModule().getState() == 0) {
            // In state 0 the button toggles readiness. meleeUState 1 sends a cancel. meleeUState 0
            // clears the ticket cache, then sends ready only when MeleeInfo exists and
            // hasEnoughBalance accepts its cost. A user with no seat sends nothing.
            RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
            KRoomRadioSeatInfo findSelfSeat = radioSeatModule.findSelfSeat();
            if (findSelfSeat != null) {
                if (findSelfSeat.meleeUState == 1) {
                    KRoomJNI.readyLessWinMore(false);
                } else if (findSelfSeat.meleeUState == 0) {
                    RoomModuleHub.getTicketModule().clearCache();
                    MeleeModule ticketModule = RoomModuleHub.getTicketModule();
                    MeleeInfo meleeInfo = RoomModuleHub.getTicketModule().getMeleeInfo();
                    if (meleeInfo == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else if (!ticketModule.hasEnoughBalance(meleeInfo.getCost())) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else {
                        KRoomJNI.readyLessWinMore(true);
                    }
                }
            }
        } else if (RoomModuleHub.getTicketModule().getState() == 1) {
            // In state 1 the button opens the selection dialog, but only when KRoomDialogManager
            // has an activity and MeleeInfo exists. The dialog gets the mode, a getRounds() == 1
            // flag and the cost. Any earlier dialog is dismissed first, so only one receives
            // ticks.
            if (KRoomDialogManager.getInstance().getActivityOrNull() != null) {
                MeleeInfo meleeInfo2 = RoomModuleHub.getTicketModule().getMeleeInfo();
                if (meleeInfo2 == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                CountdownDialog countdownDialog = meleeDialog;
                if (countdownDialog != null) {
                    countdownDialog.dismiss();
                }
                meleeDialog = null;
                Activity activityOrNull = KRoomDialogManager.getInstance().getActivityOrNull();
                MeleeSelectDialog meleeSelectDialog = new MeleeSelectDialog(activityOrNull, meleeInfo2.getMode(), meleeInfo2.getRounds() == 1, meleeInfo2.getCost());
                meleeDialog = meleeSelectDialog;
                if (meleeSelectDialog != null) {
                    meleeSelectDialog.show();
                }
                MeleeSelectDialog meleeSelectDialog2 = meleeDialog;
                if (meleeSelectDialog2 != null) {
                    // Seeds the new dialog with the current getCountdownSeconds, so it shows a
                    // value before the next tick.
                    meleeSelectDialog2.updateCountdown(RoomModuleHub.getTicketModule().getCountdownSeconds());
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Redraws the buttons, clears each seat's gesture, resets the countdown view, shows the tip
     * line to a seated user and hides the prize line. Unlike stopRound, it does not call onRelease
     * on the seats.
     */
    public final void endRound() {
        updateButtons();
        Iterator<MeleePlayerLayout> iterator = playerLayouts.iterator();
        while (iterator.hasNext()) {
            ((MeleePlayerLayout) iterator.next()).clearGesture();
        }
        CaiquanCountdownView caiquanCountdownView2 = caiquanCountdownView;
        if (caiquanCountdownView2 != null) {
            caiquanCountdownView2.reset();
        }
        RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        if (radioSeatModule.isSelfOnSeat()) {
            TextView textView = tipTv;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }
        TextView textView2 = prizeTv;
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the decoded background and mode bitmaps from their views, stops the start animation
     * and calls stopAll on every seat layout.
     */
    public final void release() {
        ImageView imageView = bgImage;
        if (imageView != null) {
            imageView.setImageDrawable((Drawable) null);
            imageView.setBackground((Drawable) null);
        }
        View view = modeLayout;
        if (view != null) {
            view.setBackground((Drawable) null);
        }
        SVGAImageView sVGAImageView = roundStartView;
        if (sVGAImageView != null) {
            sVGAImageView.stopAnimation();
        }
        Iterator<MeleePlayerLayout> iterator = playerLayouts.iterator();
        while (iterator.hasNext()) {
            ((MeleePlayerLayout) iterator.next()).stopAll();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews needs the inflated children, so it runs here and not in the constructor, which
        // only passes context and attrs on.
        initViews();
    }

    /** Returns the on-screen center of the seat held by the given user, or null if not seated. */
    public final int[] getSeatLocation(int uid) {
        RadioSeatManager radioSeatModule = RoomModuleHub.getRadioSeatModule();
        ArrayList<KRoomRadioSeatInfo> seats = radioSeatModule.getSeats();
        View view = null;
        int size = seats.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            KRoomRadioSeatInfo seat = seats.get(i);
            // Null seat entries are skipped, and the first seat whose uid matches wins.
            if (seat != null && seat.uid == uid) {
                view = playerLayouts.get(i);
                break;
            }
            i++;
        }
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: a layout whose top-left is at screen (100, 400), sized 80 by 120, returns (140,
        // 460). For odd sizes, integer division drops the half pixel.
        location[0] = location[0] + (view.getWidth() / 2);
        location[1] = location[1] + (view.getHeight() / 2);
        return location;
    }
}
