/*
 * Shows room red envelope messages as a vertical ticker built from two message views that take
 * turns. Every 3 seconds one view slides out upward while the other slides in from below, bound to
 * the next envelope. envelopes, messageIds and authtokens are kept together by envelope id, and
 * currentIndex marks the envelope last shown. The loop starts once two or more envelopes exist,
 * runs on a Handler tied to the constructing thread, and stops when removals leave one or none.
 * autoScrollPending records that the loop is running, so additions never queue a second loop.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvelopeMessageScrollView extends LinearLayout {

    private Handler handler;
    private boolean showingFirst;
    private RedEnvelopeMessageView firstMessage;
    private RedEnvelopeMessageView secondMessage;
    private int slideDistance;
    private int currentIndex = -1;
    private List<RoomRedEnvelope> envelopes = new ArrayList<>();
    private List<String> messageIds = new ArrayList<>();
    private Map<String, String> authtokens = new HashMap<>();
    private boolean autoScrollPending;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Toggling first makes showingFirst name the view about to enter. The index then
            // wraps: with 3 envelopes, currentIndex 2 becomes 3 and is reset to 0.
            showingFirst = !showingFirst;
            ++currentIndex;
            if (currentIndex == envelopes.size()) {
                currentIndex = 0;
            }
            RoomRedEnvelope envelope = envelopes.get(currentIndex);
            if (showingFirst) {
                firstMessage.bind(envelope, envelopes.size() > 1);
            } else {
                secondMessage.bind(envelope, envelopes.size() > 1);
            }
            // When showingFirst becomes true, the first view moves from slideDistance to 0 and the
            // second from 0 to -slideDistance. The false case mirrors this.
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(firstMessage, "translationY",
                    showingFirst ? slideDistance : 0, showingFirst ? 0 : -slideDistance);
            animation1.setDuration(300);
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(secondMessage, "translationY",
                    showingFirst ? 0 : slideDistance, showingFirst ? -slideDistance : 0);
            animation2.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(animation1, animation2);
            animatorSet.addListener(animatorListener);
            animatorSet.start();
            // The runnable reposts itself, so the loop continues until the handler's callbacks are
            // removed.
            handler.postDelayed(scrollRunnable, 3000);
        }
    };

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter(){
        // When the slide ends, the view that moved out is hidden. At the start both views are made
        // visible, so both can be seen sliding.
        @Override
        public void onAnimationEnd(Animator animation){
            super.onAnimationEnd(animation);
            if (showingFirst) {
                secondMessage.setVisibility(GONE);
            } else {
                firstMessage.setVisibility(GONE);
            }
        }
        @Override
        public void onAnimationStart(Animator animation){
            super.onAnimationStart(animation);
            firstMessage.setVisibility(VISIBLE);
            secondMessage.setVisibility(VISIBLE);
        }
    };

    public RedEnvelopeMessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        initViews(context);
    }

    private void refreshDisplay(boolean resetFirst) {
        // A running loop reads envelopes.size() on every tick, so new items are picked up without
        // rescheduling.
        if (autoScrollPending) {
            return;

        }
        if (resetFirst) {
            // For the first envelope, this binds into whichever view is current, without
            // animation. The loop starts only if the batch added more than one envelope.
            currentIndex = 0;
            if (showingFirst) {
                firstMessage.bind(envelopes.get(0), envelopes.size() > 1);
                secondMessage.setVisibility(GONE);
            } else {
                secondMessage.bind(envelopes.get(0), envelopes.size() > 1);
                firstMessage.setVisibility(GONE);
            }
            if (envelopes.size() > 1) {
                scheduleNext();
            }
        } else {
            // This is reached only when the list was already non-empty and no loop was running, so
            // it now holds at least two envelopes, for example a second one arriving after a
            // single.
            scheduleNext();
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_red_envelope_message_scroll_view, this, true);
        firstMessage = (RedEnvelopeMessageView) view.findViewById(R.id.first_message);
        secondMessage = (RedEnvelopeMessageView) view.findViewById(R.id.second_message);
        slideDistance = ScreenUtil.dpToPx(28.8f);
    }

    private void scheduleNext() {
        autoScrollPending = true;
        handler.postDelayed(scrollRunnable, 3000);
    }

    private void showSingle() {
        if (showingFirst) {
            firstMessage.bind(envelopes.get(0), false);
            secondMessage.setVisibility(GONE);
        } else {
            secondMessage.bind(envelopes.get(0), false);
            firstMessage.setVisibility(GONE);
        }
    }

    /**
     * Returns the live map, not a copy, so callers see this view's current state.
     */
    public Map<String, String> getAuthtokens() {
        return authtokens;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public synchronized void addEnvelope(RoomRedEnvelope envelope) {
        // An envelope whose id is already held is ignored.
        if (messageIds.indexOf(envelope.getId()) > -1) {
            return;
        }

        boolean isFirst = envelopes.size() == 0;
        if (isFirst) {
            setVisibility(VISIBLE);
        }
        envelopes.add(envelope);
        messageIds.add(envelope.getId());
        authtokens.put(envelope.getId(), envelope.getAuthtoken());
        refreshDisplay(isFirst);
    }

    public synchronized void addEnvelopes(List<RoomRedEnvelope> envelopes) {
        for (int i = 0; i < envelopes.size(); i++) {
            // Already-known ids are dropped from the caller's list in place. --i keeps i on the
            // element that shifted into the removed slot.
            if (messageIds.indexOf(envelopes.get(i).getId()) > -1) {
                envelopes.remove(i);
                --i;
            }
        }
        if (envelopes.size() == 0) {
            return;
        }
        boolean isFirst = this.envelopes.size() == 0;
        if (isFirst) {
            setVisibility(VISIBLE);
        }
        this.envelopes.addAll(envelopes);
        for (RoomRedEnvelope envelope : envelopes) {
            messageIds.add(envelope.getId());
        }
        refreshDisplay(isFirst);
    }

    public void cacheAuthtokens(ArrayList<RoomRedEnvelope> envelopes) {
        for (RoomRedEnvelope envelope : envelopes) {
            // Only missing tokens are filled in; an id that already has a non-null token keeps it.
            if (authtokens.get(envelope.getId()) == null) {
                authtokens.put(envelope.getId(), envelope.getAuthtoken());
            }
        }
    }

    public void updateVisibility(boolean isStartPlay) {
        // Playback start hides the view whatever it holds. Otherwise the view is visible only with
        // at least one envelope. The scroll loop is not touched either way.
        if (isStartPlay) {
            setVisibility(GONE);
        } else {
            if (envelopes.size() == 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    public void setOnMessageCallback(RedEnvelopeMessageView.MessageCallback callback) {
        firstMessage.setOnMessageCallback(callback);
        secondMessage.setOnMessageCallback(callback);
    }

    public void release() {
        if (handler != null) {
            // Removing queued runs first keeps a scroll tick from reading the lists cleared below.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        envelopes.clear();
        authtokens.clear();
        messageIds.clear();
        firstMessage.cancelCountdown();
        secondMessage.cancelCountdown();
    }

    public synchronized void removeEnvelope(String envelopeId) {
        messageIds.remove(envelopeId);
        authtokens.remove(envelopeId);
        int index = -1;
        for (int i = 0; i < envelopes.size(); i++) {
            if (envelopes.get(i).getId().equals(envelopeId)) {
                envelopes.remove(i);
                index = i;
            }
        }
        // currentIndex moves back when the removed item sat at or before it, so the next tick's
        // increment lands on the item that followed. For example, when index 2 of [a,b,c,d] is
        // showing, removing b gives [a,c,d] with index 1, and the next tick shows d.
        if (index > -1 && index <= currentIndex) {
            --currentIndex;
        }
        // With one envelope or none left there is nothing to rotate, so the loop stops and the
        // index resets.
        if (autoScrollPending && envelopes.size() <= 1) {
            handler.removeCallbacksAndMessages(null);
            autoScrollPending = false;
            currentIndex = 0;
        }

        if (envelopes.size() == 1) {
            showSingle();
        }
        if (envelopes.size() == 0) {
            setVisibility(GONE);
        }
    }
}
