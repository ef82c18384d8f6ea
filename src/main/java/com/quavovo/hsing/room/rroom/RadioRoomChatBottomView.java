/*
 * Bottom bar for a chat room that builds its row of action buttons at runtime inside ll_container.
 * It styles the input field for a "ktv" or "radio" room type read from XML attributes. setButtons
 * replaces every child with views built from BottomButton entries, which later lookups find by id:
 * 1 is the gift button, 8 anchors the connect counter and 12 is the treasure button. setButtons,
 * clearButtons and setVisibleButtons start or stop gift animations and stop treasure layouts as
 * buttons appear or go away. The treasure count saved during removal is reused when a treasure
 * button is shown again. setListeners must run before setButtons, because each item takes the
 * click listener current at its creation.
 */
package com.quavovo.hsing.room.rroom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.kroom.BottomButton;
import com.quavovo.hsing.room.kroom.KGiftButton;
import com.quavovo.hsing.room.kroom.base.BaseRoomChatBottomView;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.TreasureLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadioRoomChatBottomView extends BaseRoomChatBottomView {
    /**
     * Kept for building button views in setButtons.
     */
    private Context context;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Set from XML in readAttributes; initViews styles the input only for these two values.
     */
    private String roomType; // ktv, radio
    private TextView inputView;
    private TextView connectView;
    /**
     * Passed with treasureCount to a treasure layout each time setVisibleButtons shows it.
     */
    private int treasureLevel;
    /**
     * Holds the value returned by the last treasure layout stopped in setButtons.
     */
    private int treasureCount;
    private LinearLayout container;

    /**
     * The views created by the last setButtons call, in order; setVisibleButtons walks only this
     * list, so it has no effect after clearButtons.
     */
    private List<View> buttons = new ArrayList<>();

    public RadioRoomChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Must come before initViews, which switches on the roomType read here.
        readAttributes(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.include_kroom_chat_bottom, this, true);

        container = findViewById(R.id.ll_container);
        inputView = findViewById(R.id.chat_bottombar_input);
        connectView = findViewById(R.id.tv_connect);

        // Any other room type keeps the input styling from the inflated layout.
        switch (roomType) {
            case "ktv":
                inputView.setTextColor(getResources().getColor(R.color.gray));
                inputView.setBackground(getResources().getDrawable(R.drawable.shape_kroom_input_bg));
                break;

            case "radio":
                inputView.setTextColor(getResources().getColor(R.color.pure_white));
                inputView.setBackground(getResources().getDrawable(R.drawable.kroom_radio_input_bg));
                break;

        }
    }

    /**
     * 初始化自定义属性
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioRoomChatBottomView);
        // Reads the first attribute of the RadioRoomChatBottomView styleable as a string.
        roomType = a.getString(0);
        a.recycle();
    }

    /**
     * 根据按钮id获取对应View
     * @param id
     * @return View or null
     */
    public View findButtonById(int id) {
        return container.findViewById(id);
    }

    /**
     * 根据按钮id，获取按钮的起始坐标
     * @param id
     * @return
     */
    public int getButtonStart(int id) {
        View v = findButtonById(id);
        if (null == v) {
            return 0;
        }
        // Adds offsets up the hierarchy: container left 20, button left 55 and start padding 4
        // give 79.
        return container.getLeft() + v.getLeft() + v.getPaddingStart();
    }

    public void setButtons(BottomButton... buttons) {
        this.buttons.clear();

        // 清空之前的btn
        while (container.getChildCount() > 0) {
            View view = container.getChildAt(0);
            if (view instanceof TreasureLayout) {
                treasureCount = ((TreasureLayout)view).stop();
            }

            // id 1 is the gift button
            if (view.getId() == 1) {
                KGiftButton.KGiftLayout giftLayout = (KGiftButton.KGiftLayout) view;
                giftLayout.stopGiftAnimation();
            }

            container.removeViewAt(0);
        }

        for (int i = 0; i < buttons.length; i++) {
            BottomButton button = buttons[i];
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Every button but the first gets an 11dp start gap.
            if (i != 0) {
                lp.setMarginStart(ScreenUtil.dpToPx(11));
            }

            View item;
            // Gift buttons get a KGiftLayout; all others become a plain ImageView showing the
            // button's icon as background.
            if (buttons[i] instanceof KGiftButton) {
                item = new KGiftButton.KGiftLayout(context);
            } else {
                item = new ImageView(context);
                item.setBackgroundResource(button.iconRes);
            }

            item.setId(button.id);
            // Uses whichever listener setListeners stored before this call.
            item.setOnClickListener(clickListener);
            item.setEnabled(button.enabled);
            item.setVisibility(button.visible ? VISIBLE : GONE);

            // A newly built gift button starts its animation at once, whatever its visibility.
            if (button.id == 1) {
                KGiftButton.KGiftLayout giftLayout = (KGiftButton.KGiftLayout) item;
                giftLayout.playGiftAnimation();
            }

            container.addView(item, lp);
            this.buttons.add(item);
        }
    }

    /**
     * Stops animations but leaves the views in the container; only the tracking list is emptied,
     * so the buttons stay on screen.
     */
    public void clearButtons() {
        buttons.clear();

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);

            if (view instanceof TreasureLayout) {
                ((TreasureLayout)view).stop();
            }

            if (view.getId() == 1) {
                KGiftButton.KGiftLayout giftLayout = (KGiftButton.KGiftLayout) view;
                giftLayout.stopGiftAnimation();
            }
        }
    }

    /**
     * Ids not listed are hidden, not removed. For example, passing 1 and 12 shows the gift and
     * treasure buttons and hides the rest, and the shown treasure layout is refreshed with the
     * stored level and count.
     */
    public void setVisibleButtons(Integer... ids) {
        List<Integer> list = Arrays.asList(ids);
        for (int i = 0; i < buttons.size(); i++) {
            View button = buttons.get(i);
            int id = button.getId();

            if (list.contains(id)) {
                button.setVisibility(VISIBLE);

                if (button instanceof TreasureLayout) {
                    ((TreasureLayout)button).update(treasureLevel, treasureCount);
                }

                if (id == 1) {
                    KGiftButton.KGiftLayout giftButton = (KGiftButton.KGiftLayout) button;
                    giftButton.playGiftAnimation();
                }
            } else {
                button.setVisibility(GONE);
                if (button instanceof TreasureLayout) {
                    ((TreasureLayout)button).stop();
                }

                if (id == 1) {
                    KGiftButton.KGiftLayout giftLayout = (KGiftButton.KGiftLayout) button;
                    giftLayout.stopGiftAnimation();
                }
            }
        }
    }

    /**
     * get the treasure button's info
     * @return the info, or null if there is no treasure button
     */
    public int[] getTreasureInfo() {
        // Id 12 marks the treasure button; any other view or none at that id yields null.
        View view = findButtonById(12);
        if (view instanceof TreasureLayout) {
            return ((TreasureLayout)view).getTreasureInfo();
        }

        return null;
    }

    public void setListeners(View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener listener) {
        this.clickListener = clickListener;
        this.checkedListener = listener;
    }

    /**
     * 设置礼物按钮的首冲状态
     * @param enabled 是否能进行首冲
     */
    public void setGiftActive(boolean enabled) {
        // Does nothing when no gift layout with id 1 exists; setGiftHighlighted below follows the
        // same rule.
        View view = container.findViewById(1);
        if (view instanceof KGiftButton.KGiftLayout) {
            ((KGiftButton.KGiftLayout)view).setFirstPayVisible(enabled);
        }
    }

    /**
     * 设置礼物箱按钮的新礼物状态
     * @param visible 是否显示new标识
     */
    public void setGiftHighlighted(boolean visible) {
        View view = container.findViewById(1);
        if (view instanceof KGiftButton.KGiftLayout) {
            ((KGiftButton.KGiftLayout)view).setNewBadgeVisible(visible);
        }
    }

    public void setConnectTvText(int number) {
        // Zero hides the counter; any other number is shown as plain text, negatives included.
        if (number == 0) {
            connectView.setVisibility(GONE);
        } else {
            // The anchor is the container's left edge, or its right edge under an RTL language.
            int btnRight = container.getLeft();
            if (UrlConfig.isRtlLanguage()) {
                btnRight = container.getRight();
            }
            int startPadding = btnRight + ScreenUtil.dpToPx(8.67f);
            View b = container.findViewById(8);
            if (null != b) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) connectView.getLayoutParams();
                // Margin start = anchor + 8.67dp + left of button 8; for example, anchor 30,
                // offset 26 and button left 100 give 156. Layout is requested only when this
                // differs from the current margin. Without button 8, the margin keeps its last
                // value.
                if (lp.getMarginStart() != startPadding + b.getLeft()) {
                    lp.setMarginStart(startPadding + b.getLeft());
                    connectView.requestLayout();
                }
            }

            connectView.setVisibility(VISIBLE);
            connectView.setText("" + number);
        }
    }

}
