/*
 * Shows a treasure-box icon with a countdown label drawn over its bottom edge. Both views are
 * built in code and added in the constructor. The view registers itself as a TreasureBoxListener
 * with the room-info module as soon as it is built. From then on, countdown callbacks switch it
 * between a dimmed idle look and a lit look with text. unregister removes the listener, and it
 * must be called when the view is discarded, or the module keeps sending callbacks to it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.room.kroom.helper.TreasureBoxCountdown;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;

public class KroomTreasureLayout extends RelativeLayout implements TreasureBoxCountdown.TreasureBoxListener {
    private ImageView icon;
    private StrokeTextView label;

    private Context context;

    public KroomTreasureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setupViews();
    }

    public void setupViews() {
        // The layout editor preview gets no children and no listener, so the module lookup never
        // runs there.
        if (isInEditMode()) {
            return;
        }

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.kroom_treasure2);
        icon.setLayoutParams(iconParams);

        // Half alpha is the idle look. onStopped restores it, and onTick and onCountdownEnd switch
        // to full alpha.
        icon.setAlpha(0.5f);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.bottomMargin = ScreenUtil.dpToPx(3.0F);

        label = new StrokeTextView(context);
        label.setTextColor(getResources().getColor(R.color.pure_white));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        label.setStrokeColor(getResources().getColor(R.color.treasure_txt2));
        label.setStrokeTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        label.setStrokeWidth(ScreenUtil.dpToPx(1.0F));
        label.setGravity(Gravity.CENTER);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        label.setLayoutParams(textParams);
        label.setText("");

        addView(icon);
        addView(label);

        RoomModuleHub.getRoomInfoModule().addListener(this);
    }

    public void unregister() {
        RoomModuleHub.getRoomInfoModule().removeListener(this);
    }

    /**
     * When the countdown finishes, the remaining-time text is replaced with the claim string.
     */
    @Override
    public void onCountdownEnd() {
        icon.setAlpha(1f);
        label.setText(ResourceHelper.getInstance().getString(R.string.get_treasure));
    }

    @Override
    public void onTick(String msg) {
        icon.setAlpha(1f);
        label.setText(msg);
    }

    @Override
    public void onStopped() {
        icon.setAlpha(0.5f);
        label.setText("");
    }

    @Override
    public void onActiveChanged(boolean isActive) {
    }
}
