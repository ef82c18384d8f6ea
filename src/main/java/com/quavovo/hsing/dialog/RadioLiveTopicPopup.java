/*
 * Full-width popup of wrapped height showing a title and a topic string. The title starts as the
 * today-topic text, and both title and topic can be replaced through the setters.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

public class RadioLiveTopicPopup extends BasePopupWindow{

    private TextView titleView;
    private TextView topicView;

    public RadioLiveTopicPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_radio_live_topic,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 keeps the platform's default popup animation rather than turning animation off.
        setAnimationStyle(-1);
        initViews();
    }

    /**
     * Must run after setContentView, because both views are looked up in the content view.
     */
    private void initViews(){
        titleView = (TextView) getContentView().findViewById(R.id.kroom_radio_live_topic_title_tv);
        titleView.setText(ResourceHelper.getInstance().getString(R.string.topic_today));
        topicView = (TextView) getContentView().findViewById(R.id.kroom_radio_live_topic_tv);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTopic(String topic) {
        this.topicView.setText(topic);
    }
}
