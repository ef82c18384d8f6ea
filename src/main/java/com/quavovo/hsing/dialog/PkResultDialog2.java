/*
 * A countdown dialog that shows a family PK result: each side's score per round, each side's
 * total, and a win, fail or draw badge. The constructor inflates the layout and wraps three round
 * rows in RoundItemHolder objects. showResult then reads a Bundle, decides which side of each
 * round belongs to the current room, and binds one holder per round. Each bind adds its round's
 * tickets to the dialog's ourScore and oppoScore, so the totals and the badge are set only after
 * every round is bound. onCreate places the prepared content view in a fixed-size centered window,
 * and onTick writes the remaining seconds into the confirm label.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.Locale;

public class PkResultDialog2 extends CountdownDialog implements View.OnClickListener {
    private View contentView;
    private TextView ourTitleTv;
    private TextView confirmTv;

    private ImageView resultIv;
    private TextView resultTipTv;
    private TextView ourScoreTv;
    private TextView oppoScoreTv;

    /**
     * The holders follow the layout order item1, item2, item3. showResult indexes this list by
     * round position, so the "rounds" list it receives must hold at most three entries.
     */
    private ArrayList<RoundItemHolder> roundItems = new ArrayList<>();
    /**
     * This is true when the "rid1" room in the result is the current room. Each
     * RoundItemHolder.bind reads it to choose which of a round's two entries is "ours".
     */
    private boolean ourSideLeft;

    public PkResultDialog2(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViews();
        // Five seconds are passed to the countdown. onTick receives the seconds and formats them
        // into the confirm label.
        setCountdown(5, contentView);
    }

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.dialog_kroom_family_pk_result, null);

        ourTitleTv = (TextView) contentView.findViewById(R.id.pk_title_our);
        ourTitleTv.setText(HSingApplication.getAppString(R.string.family_pk_our));

        TextView oppoTitleTv = (TextView) contentView.findViewById(R.id.pk_title_oppo);
        oppoTitleTv.setText(HSingApplication.getAppString(R.string.family_pk_opposite));

        TextView totalTitleTv = (TextView) contentView.findViewById(R.id.pk_title_total_score);
        totalTitleTv.setText(HSingApplication.getAppString(R.string.total_score));

        resultIv = (ImageView) contentView.findViewById(R.id.pk_result_iv);

        confirmTv = (TextView) contentView.findViewById(R.id.pk_result_confirm_tv);
        confirmTv.setOnClickListener(this);

        resultTipTv = (TextView) contentView.findViewById(R.id.pk_result_tip_tv);
        resultTipTv.setText(HSingApplication.getAppString(R.string.family_pk_result_tip));

        ourScoreTv = (TextView) contentView.findViewById(R.id.pk_result_score_our);
        oppoScoreTv = (TextView) contentView.findViewById(R.id.pk_result_score_oppo);

        View roundItem1 = contentView.findViewById(R.id.pk_result_item1);
        RoundItemHolder holder1 = new RoundItemHolder(roundItem1);
        roundItems.add(holder1);

        View roundItem2 = contentView.findViewById(R.id.pk_result_item2);
        RoundItemHolder holder2 = new RoundItemHolder(roundItem2);
        roundItems.add(holder2);

        View roundItem3 = contentView.findViewById(R.id.pk_result_item3);
        RoundItemHolder holder3 = new RoundItemHolder(roundItem3);
        roundItems.add(holder3);
    }

    /**
     * The bundle keys are "fin" (1 means finished), "rid1" (the room id of entry 0 in each round)
     * and "rounds" (a serialized list of PKRoundInfo). For example, tickets of 3, 5, 2 against 4,
     * 1, 2 give totals of 10 and 7 and the win badge, and the third round shows no victory icon.
     */
    public void showResult(Bundle result) {
        int finished = result.getInt("fin");
        int ourId = result.getInt("rid1");
        @SuppressWarnings("unchecked")
        ArrayList<PKRoundInfo> rounds = (ArrayList<PKRoundInfo>) result.getSerializable("rounds");

        // The finished layout shows the badge image, so the title sits lower (46 dp). The
        // unfinished layout shows the tip text instead, and the title uses a 28 dp top margin.
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) ourTitleTv.getLayoutParams();
        if (finished == 1) {
            resultTipTv.setVisibility(View.GONE);
            resultIv.setVisibility(View.VISIBLE);
            titleLayoutParams.topMargin = ScreenUtil.dpToPx(46);
        } else {
            resultTipTv.setVisibility(View.VISIBLE);
            resultIv.setVisibility(View.GONE);
            titleLayoutParams.topMargin = ScreenUtil.dpToPx(28);
        }
        // The totals must be reset first, because bind adds to them. Calling showResult twice
        // without this would double the scores.
        ourScore = 0;
        oppoScore = 0;
        ourSideLeft = ourId == RoomRouter.getRoomInfo().getRoomId();
        // All rows are hidden first, so rows past rounds.size() stay hidden. For example, with two
        // rounds the third row remains GONE even if an earlier result had shown it.
        for (RoundItemHolder itemHolder : roundItems) {
            itemHolder.setVisible(false);
        }
        for (int i = 0; i < rounds.size(); i++) {
            roundItems.get(i).bind(rounds.get(i));
        }
        ourScoreTv.setText(String.valueOf(ourScore));
        oppoScoreTv.setText(String.valueOf(oppoScore));

        // The badge is picked from the summed totals even when the match is not finished; in that
        // case resultIv is GONE and the badge is not visible.
        if (ourScore > oppoScore) {
            resultIv.setBackgroundResource(R.drawable.badge_win);
        } else if (ourScore < oppoScore) {
            resultIv.setBackgroundResource(R.drawable.badge_fail);
        } else {
            resultIv.setBackgroundResource(R.drawable.badge_draw);
        }
    }

    /**
     * These are running totals written by RoundItemHolder.bind during showResult. They are valid
     * only after showResult returns.
     */
    public int ourScore ;

    public int oppoScore ;


    /**
     * This is an inner (non-static) class, so bind can read the dialog's ourSideLeft and add to
     * its ourScore and oppoScore.
     */
    public class RoundItemHolder {
        public View itemView;
        public RoundImageView1 ourPortrait;
        public RoundImageView1 oppoPortrait;
        public TextView ourScoreTv;
        public TextView oppoScoreTv;
        public ImageView ourVictoryIv;
        public ImageView oppoVictoryIv;

        public RoundItemHolder(View itemView) {
            this.itemView = itemView;
            ourPortrait = (RoundImageView1) itemView.findViewById(R.id.pk_result_item_our_portrait);
            ourPortrait.setBorder(1, HSingApplication.getAppColor(R.color.pure_white_50));
            oppoPortrait = (RoundImageView1) itemView.findViewById(R.id.pk_result_item_oppo_portrait);
            oppoPortrait.setBorder(1, HSingApplication.getAppColor(R.color.pure_white_50));
            ourScoreTv = (TextView) itemView.findViewById(R.id.pk_result_score_our_tv);
            oppoScoreTv = (TextView) itemView.findViewById(R.id.pk_result_score_oppo_tv);
            ourVictoryIv = (ImageView) itemView.findViewById(R.id.pk_result_our_victory_iv);
            oppoVictoryIv = (ImageView) itemView.findViewById(R.id.pk_result_oppo_victory_iv);
        }

        /**
         * Each round's items and uinfos are read as two-entry lists at indices 0 and 1. The same
         * index is used for tickets and portraits, so a picture always matches its score.
         */
        public void bind(PKRoundInfo round) {
            setVisible(true);

            // entry 0 belongs to the "rid1" room; swap sides when that is not our room
            int ourIndex = ourSideLeft ? 0 : 1;
            int oppoIndex = ourSideLeft ? 1 : 0;
            int ourTicket = round.items.get(ourIndex).getPropers().getTicket();
            int oppoTicket = round.items.get(oppoIndex).getPropers().getTicket();

            // The totals are built up here round by round. showResult reads them only after its
            // loop over all rounds.
            ourScore += ourTicket;
            oppoScore += oppoTicket;

            ourScoreTv.setText(String.valueOf(ourTicket));
            oppoScoreTv.setText(String.valueOf(oppoTicket));
            // Equal tickets hide both victory icons, so a draw marks no winner.
            if (ourTicket > oppoTicket) {
                ourVictoryIv.setVisibility(View.VISIBLE);
                oppoVictoryIv.setVisibility(View.GONE);
            } else if (ourTicket < oppoTicket) {
                ourVictoryIv.setVisibility(View.GONE);
                oppoVictoryIv.setVisibility(View.VISIBLE);
            } else {
                ourVictoryIv.setVisibility(View.GONE);
                oppoVictoryIv.setVisibility(View.GONE);
            }

            // Portraits load through the shared ImageLoader with the loginOptions defaults. The
            // same ourIndex and oppoIndex chosen above keep each face on the same side as its
            // score.
            ImageLoader.getInstance().showUrlWith(
                    ourPortrait,
                    round.uinfos.get(ourIndex).getSmallHeadImg(),
                    ImageDefaults.loginOptions
            );

            ImageLoader.getInstance().showUrlWith(
                    oppoPortrait,
                    round.uinfos.get(oppoIndex).getSmallHeadImg(),
                    ImageDefaults.loginOptions
            );
        }

        public void setVisible(boolean visible) {
            itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the confirm label dismisses the dialog, while the analytics tracking call runs for
        // every click routed here.
        if (view.getId() == R.id.pk_result_confirm_tv) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view was inflated in the constructor, so initViews and showResult can run
        // before the dialog is first shown. onCreate only attaches that view to the window.
        Window window = getWindow();
        window.setContentView(contentView);

        WindowManager.LayoutParams params = window.getAttributes();
        // The window is fixed at 288×409 dp, centered, with a 60% dim behind it.
        params.width = ScreenUtil.dpToPx(288);
        params.height = ScreenUtil.dpToPx(409);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        // Clearing FLAG_ALT_FOCUSABLE_IM gives the window the standard input-method behaviour that
        // matches its own focusability.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    protected void onTick(int seconds) {
        // Locale.US keeps the formatted seconds in ASCII digits whatever the device locale is.
        confirmTv.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.i_know_d), seconds));
    }
}
