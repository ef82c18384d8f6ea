/*
 * Shows one charm rank entry, made of a name and three sender views, which slides out upward and
 * hides itself two seconds after its slide-in animation ends. A Handler runs the steps in order.
 * The end of the in-animation queues message 1, and message 1 starts the out-animation. The start
 * of the out-animation queues message 2, 3 or 4, chosen by selectTab % 3, and each of those posts
 * a fixed EventCenter event. The end of the out-animation hides the view. Views, animations and
 * the Handler are built in onFinishInflate.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.CharmActivity;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.utils.ActivityLauncher;

public class ScrollChildView extends RelativeLayout implements View.OnClickListener {
    private TextView charmName;
    private GiftSenderView rankFirst, rankSecond, rankThird;
    private TranslateAnimation inAnimation, outAnimation;
    private Handler handler;
    
    /**
     * Tab index sent to CharmActivity on click; its remainder modulo 3 also picks which event is
     * posted when the view slides out.
     */
    private int selectTab;

    public ScrollChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        charmName = (TextView) findViewById(R.id.charm_name);
        rankFirst = (GiftSenderView) findViewById(R.id.rank_first);
        rankSecond = (GiftSenderView) findViewById(R.id.rank_second);
        rankThird = (GiftSenderView) findViewById(R.id.rank_third);

        // Tapping anywhere on the view opens CharmActivity with selectTab as extra_select_tab; the
        // class's own onClick is not the listener registered here.
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(getContext(), CharmActivity.class);
                 intent.putExtra("extra_select_tab", selectTab);
                 ActivityLauncher.startActivity(getContext(), intent);
            }
        });

        // Slides in vertically from one view-height below its resting place (Y from 1.0 to 0 of
        // its own height) over 300 ms.
        inAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        inAnimation.setDuration(300);

        // Slides up by one view-height (Y from 0 to -1.0 of its own height) over 300 ms.
        outAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
        outAnimation.setDuration(300);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Keeps the entry on screen for 2000 ms before message 1 starts the slide-out;
                // handler is assigned later in this method, but it exists before any animation can
                // end.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // Example: selectTab 4 gives 1, so message 3 fires 10 ms after the slide-out
                // begins; a negative selectTab gives a negative remainder, which matches no case
                // and posts nothing.
                int tab = selectTab % 3;
                switch (tab) {
                	case 0 :
                		handler.sendEmptyMessageDelayed(2, 10);
                		break;
                	case 1 :
                		handler.sendEmptyMessageDelayed(3, 10);
                		break;
                	case 2 :
                		handler.sendEmptyMessageDelayed(4, 10);
                		break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Clearing the finished animation and then setting GONE keeps the view hidden
                // instead of letting it snap back to its resting place.
                clearAnimation();
                setVisibility(GONE);
            }
        });

        // Handles messages on the thread that created it: message 1 is the delayed slide-out, and
        // messages 2 to 4 each post one fixed EventCenter code.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    startAnimation(outAnimation);
                    break;
                case 2 :
                	EventCenter.getInstance().post(new EventCenter.EventMessage(-61));
                	break;
                case 3 :
                	EventCenter.getInstance().post(new EventCenter.EventMessage(-62));
                	break;
                case 4 :
                	EventCenter.getInstance().post(new EventCenter.EventMessage(-60));
                	break;
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setCharmName(String name) {
        // charmName is only looked up in onFinishInflate, so a call made before inflation finishes
        // is dropped.
        if (charmName != null) {
            charmName.setText(name);
        }
    }

}
