/*
 * Shows a dialog naming the winner and loser of a two-seat contest, then closes it by itself.
 * `showResult` must run first: it ranks the first two mic entries by ticket count, looks up both
 * users through `RoomRouter`, stores them with a result type, and adds this fragment through the
 * given manager. Once the views are bound, `onActivityCreated` fills them through `bindResult` and
 * posts a dismiss five seconds later. `onDestroyView` and `dismissAllowingStateLoss` remove that
 * pending message.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HeadPortraitView;

import JNI.pack.RoomRouter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ArenaResultDialog extends BasicFragment {
    private static final String TAG = ArenaResultDialog.class.getSimpleName();

    @BindView(R.id.container)
    ConstraintLayout mContainer;
    @BindView(R.id.win_img)
    HeadPortraitView mWinImg;
    @BindView(R.id.win_name)
    TextView mWinName;
    @BindView(R.id.faile_name)
    TextView mLoserName;
    @BindView(R.id.faile_img)
    HeadPortraitView mLoserImg;
    @BindView(R.id.ko)
    ImageView mKo;

    private View rootView;

    /**
     * `winner` and `loser` are set only by `showResult`, and either can be null if the user lookup
     * returns null.
     */
    private KRoomUserInfo winner;
    private KRoomUserInfo loser;
    /**
     * 0 when the first entry wins or ties, 1 when the second wins; `updateBackground` uses it to
     * choose the background.
     */
    private int resultType;

    /**
     * Created in `onActivityCreated`, so it is null until then and the null checks below skip it.
     */
    private Handler dismissHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_fragment_arena_result, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending delayed message so the automatic dismiss cannot fire after the view is
        // gone.
        super.onDestroyView();
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        // The zero dim set here is replaced by `setDimAmount(0.5f)` at the end, which applies only
        // when both null checks pass.
        lp.dimAmount = 0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics dm = new DisplayMetrics();
        
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window size is fixed in dp and converted to pixels, so the dialog is 292 by 244 dp
        // whatever the screen size.
        lp.width = ScreenUtil.dpToPx(292);
        lp.height = ScreenUtil.dpToPx(244);
        window.setAttributes(lp);
        window.setDimAmount(0.5f);
    }
    
    /**
     * `micList` needs at least two entries, or `get(1)` throws. A tie goes to the first entry:
     * tickets 30 and 30 make entry 0 the winner with resultType 0, while 20 and 50 make entry 1
     * the winner with resultType 1.
     */
    public void showResult(final FragmentManager fragmentManager, final String tag, ArrayList<KMicItem> micList) {
        int winnerContribution = 0;
        int loserContribution = 0;
        for (int index = 0; index < 2; ++index) {
            KMicItem item = micList.get(index);
            if (index == 0) {
                winnerContribution = item.getPropers().getTicket();
            } else {
                loserContribution = item.getPropers().getTicket();
            }
        }

        if (winnerContribution >= loserContribution) {
            winner = RoomRouter.getUserInfo(micList.get(0).getUid());
            loser = RoomRouter.getUserInfo(micList.get(1).getUid());
            resultType = 0;
        } else {
            loser = RoomRouter.getUserInfo(micList.get(0).getUid());
            winner = RoomRouter.getUserInfo(micList.get(1).getUid());
            resultType = 1;
        }

        // Resets two private `DialogFragment` flags through reflection before the fragment is
        // added, as `BasicFragment.show` does. Any failure is only printed and the transaction
        // still runs.
        try {
            Class<?> cls=Class.forName("androidx.fragment.app.DialogFragment");
            Field mDismissed = cls.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this,false);
            Field mShownByMe = cls.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this,false);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The fragment is removed and re-added in one transaction, so a call while it is already
        // added does not add it twice. The commit allows state loss, so it also goes through after
        // the host has saved its state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
    
    @Override
    public void dismissAllowingStateLoss() {
        // Cancels the five-second message as well, so a manual dismiss does not leave another
        // dismiss queued.
        super.dismissAllowingStateLoss();
        
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
    }

    private void bindResult() {
        // If either user lookup failed, the dialog closes before any view is touched.
        if (winner == null || loser == null) {
            dismissAllowingStateLoss();
            return;
        }

        updateBackground();

        mKo.setImageResource(R.drawable.arena_result_ko);

        mWinName.setText(winner.getNick());
        mWinImg.setUserInfoFromKRoom(winner);
        mWinImg.setHeadBorder(1f, HSingApplication.getColorValue(R.color.pure_white_50));

        mLoserName.setText(loser.getNick());
        mLoserImg.setUserInfoFromKRoom(loser);
        mLoserImg.setHeadBorder(1f, HSingApplication.getColorValue(R.color.pure_white_50));
    }

    private void updateBackground() {
        // A result type of 0 (first entry won) uses the guard background; any other value uses the
        // kick background.
        if (resultType == 0) {
            mContainer.setBackground(getResources().getDrawable(R.drawable.arena_result_guard_bg));
        } else {
            mContainer.setBackground(getResources().getDrawable(R.drawable.arena_result_kick_bg));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because the views are bound only after `onCreateView`, and `showResult` must
        // already have set `winner` and `loser`.
        bindResult();

        // closes the dialog automatically after five seconds
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissAllowingStateLoss();
            }
        };

        // `new Handler()` binds to the looper of the calling thread, so the dismiss runs on the
        // lifecycle thread after 5000 ms.
        dismissHandler.sendEmptyMessageDelayed(0, 5000);
    }
}
