/*
 * Shows the result card of an arena PK round set. show() stores scores, players, rounds and
 * introducer data in fields, then adds the fragment, and onActivityCreated builds the views from
 * those fields and starts a 10-second auto-dismiss. Each player's tickets are summed from the
 * rounds, and the first player is shown as winner, with a triple-kill section when that player won
 * three rounds and lost none. These fields are set only in show, so the views rely on show having
 * run first.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.GiftSenderView;

import java.lang.reflect.Field;
import java.util.List;

public class ArenaPKDialog extends BasicFragment {
    private static final String TAG = ArenaPKDialog.class.getSimpleName();

    private View rootView;
    private List<Integer> scores;
    private List<KRoomUserInfo> infos;
    private List<ArenaRound> rounds;
    private int introducerUid;
    private int introducerTickets;
    private boolean popularityEnabled;
    private String introducerName;
    private String introducerAvatar;
    private Handler dismissHandler;

    @BindView(R.id.background)
    ConstraintLayout mBackground;

    @BindView(R.id.text_star_introducer)
    TextView mStarIntroducerText;
    @BindView(R.id.star_introducer_head_img)
    GiftSenderView mStarIntroducerHeadImg;
    @BindView(R.id.star_introducer_name)
    TextView mStarIntroducerName;
    @BindView(R.id.star_introducer_love_num)
    TextView mStarIntroducerLoveNum;

    @BindView(R.id.popularity_icon)
    ImageView mPopularityIcon;
    @BindView(R.id.popularity_text)
    TextView mPopularityText;

    @BindView(R.id.arena_all_win_icon)
    ImageView mArenaAllWinIcon;
    @BindView(R.id.arena_all_win_text)
    TextView mArenaAllWinText;
    @BindView(R.id.arena_winner_icon)
    ImageView mArenaWinnerIcon;
    @BindView(R.id.arena_winner_text)
    TextView mArenaWinnerText;

    @BindView(R.id.group_triple_kill)
    Group mGroupTripleKill;
    @BindView(R.id.triple_kill_title)
    TextView mTripleKillTitle;
    @BindView(R.id.loser_1)
    GiftSenderView mLoser1;
    @BindView(R.id.loser_2)
    GiftSenderView mLoser2;
    @BindView(R.id.loser_3)
    GiftSenderView mLoser3;

    @BindView(R.id.winner_head_img)
    GiftSenderView mWinnerHeadImg;
    @BindView(R.id.winner_name)
    TextView mWinnerName;
    @BindView(R.id.winner_love_num)
    TextView mWinnerLoveNum;

    /**
     * Any round lost by the player returns false at once; otherwise exactly three wins are needed.
     * Example: wins in rounds 1, 2 and 3 give true, while four wins give false.
     */
    private boolean isAllWin(int playerUid) {
        int winCount = 0;
        for (int i = 0; i < rounds.size(); i++) {
            ArenaRound round = rounds.get(i);
            if (round.lost_uid == playerUid) {
                return false;
            }
            if (round.win_uid == playerUid) {
                ++winCount;
            }
        }
        return winCount == 3;
    }

    /**
     * Adds win_ticket for each round the player won and lost_ticket for each round lost; rounds
     * without the player add nothing. Example: won with 10 and lost with 5 gives 15.
     */
    private int getTicketsOf(int playerUid) {
        int tickets = 0;
        for (int i = 0; i < rounds.size(); i++) {
            ArenaRound round = rounds.get(i);
            if (round.win_uid == playerUid) {
                tickets += round.win_ticket;
            } else if (round.lost_uid == playerUid) {
                tickets += round.lost_ticket;
            }
        }
        return tickets;
    }

    private void fillViews() {
        loadBackground();

        mStarIntroducerText.setText(ResourceHelper.getInstance().getString(R.string.super_star_introducer));
        mPopularityText.setText(ResourceHelper.getInstance().getString(R.string.popularity));
        mArenaAllWinText.setText(ResourceHelper.getInstance().getString(R.string.arena_all_win));
        mArenaWinnerText.setText(ResourceHelper.getInstance().getString(R.string.arena_winner));
        mTripleKillTitle.setText(ResourceHelper.getInstance().getString(R.string.triple_kill));

        // Tickets are written into the KRoomUserInfo objects from infos, which the caller also
        // holds. Index 0 is shown as winner, so infos needs at least one entry.
        KRoomUserInfo[] users = new KRoomUserInfo[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            users[i] = infos.get(i);
            users[i].tickets = getTicketsOf(users[i].getUid());
        }

        mWinnerHeadImg.setAvatarUrl(users[0].getMiddleHeadImg());
        mWinnerName.setText(users[0].getName());
        mWinnerLoveNum.setText(users[0].tickets + "");

        if (popularityEnabled) {
            mPopularityIcon.setVisibility(View.VISIBLE);
            mPopularityText.setVisibility(View.VISIBLE);
        } else {
            mPopularityIcon.setVisibility(View.GONE);
            mPopularityText.setVisibility(View.GONE);
        }
        if (isAllWin(users[0].getUid())) {
            mArenaAllWinIcon.setVisibility(View.VISIBLE);
            mArenaAllWinText.setVisibility(View.VISIBLE);
            mGroupTripleKill.setVisibility(View.VISIBLE);
            // Scores are read by the same index as infos, starting at 1. Index 1, 2 or 3 with a
            // positive score shows that player's avatar, and otherwise the slot turns INVISIBLE
            // and keeps its space; indexes above 3 are ignored.
            for (int i = 1; i < scores.size(); i++) {
                if (scores.get(i) > 0) {
                    if (i == 1) {
                        mLoser1.setAvatarUrl(users[i].getSmallHeadImg());
                    } else if (i == 2) {
                        mLoser2.setAvatarUrl(users[i].getSmallHeadImg());
                    } else if (i == 3) {
                        mLoser3.setAvatarUrl(users[i].getSmallHeadImg());
                    }
                } else {
                    if (i == 1) {
                        mLoser1.setVisibility(View.INVISIBLE);
                    } else if (i == 2) {
                        mLoser2.setVisibility(View.INVISIBLE);
                    } else if (i == 3) {
                        mLoser3.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            mArenaAllWinIcon.setVisibility(View.GONE);
            mArenaAllWinText.setVisibility(View.GONE);
            mGroupTripleKill.setVisibility(View.GONE);
        }

        // A positive introducer uid always shows the ticket count, even when a null name blanks
        // the avatar and name.
        if (introducerUid > 0) {
            if (introducerName != null) {
                mStarIntroducerName.setText(introducerName);
                mStarIntroducerHeadImg.setAvatarUrl(introducerAvatar);
            } else {
                mStarIntroducerHeadImg.setAvatar(null);
                mStarIntroducerName.setText("");
            }
            mStarIntroducerLoveNum.setText(introducerTickets + "");
        } else {
            mStarIntroducerHeadImg.setAvatar(null);
            mStarIntroducerName.setText("");
            mStarIntroducerLoveNum.setText("0");
        }
    }

    private void loadBackground() {
        // The background bitmap is decoded from the resource on every fillViews call.
        Bitmap bitmap = BitmapUtil.decodeResource(getResources(), R.drawable.arena_pk_background, null);
        mBackground.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void show(FragmentManager manager, String tag, List<Integer> scores, List<KRoomUserInfo> infos,
                     List<ArenaRound> rounds, int introducerUid, int introducerTickets, boolean popularityEnabled,
                     String introducerName, String introducerAvatar) {
        this.scores = scores;
        this.infos = infos;
        this.rounds = rounds;
        this.introducerUid = introducerUid;
        this.introducerTickets = introducerTickets;
        this.popularityEnabled = popularityEnabled;
        this.introducerName = introducerName;
        this.introducerAvatar = introducerAvatar;
        //通过反射修改mDismissed和mShownByMe
        try {
            //第一步：找到要加载的类
           Class clazz = Class.forName("androidx.fragment.app.DialogFragment");
            //第二步：使用当前实例
            Object dialogFragment = this;
            //第三步1：找到类属性
            Field mDismissed = clazz.getDeclaredField("mDismissed");
            //第三步2：设置类属性访问权限
            mDismissed.setAccessible(true);
            //第三步3：设置属性值
            mDismissed.set(dialogFragment,false);

            // Same steps for mShownByMe; any failure is only printed, and the transaction below
            // still runs.
            Field mShownByMe = clazz.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(dialogFragment,false);
        }
       catch (Exception e){
           e.printStackTrace();
       }
        // Removing and re-adding in one transaction lets a repeat call show the dialog again under
        // the same tag.
        final FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.add(this, tag);

        ft.commit();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        fillViews();
        // A Handler built without a Looper binds to the current thread's looper; the message fires
        // after 10 * 1000 ms, which is 10 seconds.
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                dismissAllowingStateLoss();
            }
        };
        dismissHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        setStyle(1, R.style.RoomRedEnvelopeDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_fragment_arena_pk, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing pending messages stops the auto-dismiss from running after the view is gone.
        super.onDestroyView();
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }
        // Either early return above leaves the window with its default size and dim.
        final WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND is switched on here with dimAmount 0, and setDimAmount at the end raises
        // it to 0.5.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }
        final WindowManager manager = activity.getWindowManager();
        final Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
        // Fixed size of 288 by 424 dp, converted to pixels.
        params.width = ScreenUtil.dpToPx(288);
        params.height = ScreenUtil.dpToPx(424);

        window.setAttributes(params);
        window.setDimAmount(0.5f);
    }
}
