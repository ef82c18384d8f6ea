/*
 * Hosts the emoji picker pager. Six built-in EmojiGridView pages come first, followed by pages for
 * each unexpired emoticon bag, and each group has one bottom tab that jumps to it and is
 * highlighted while its pages show. Clicks on built-in pages edit the attached EditText, either
 * inserting an emoji span or sending a delete key. Clicks on bag pages are rate-limited, checked
 * against the user's room info and sent through the KRoom or live room JNI chosen by sendMode.
 * Built-in pages are built in onFinishInflate, loadBagEmojis appends the bag pages, and a type
 * 8014 event rebuilds everything while the view is attached.
 */
package com.quavovo.hsing.views;

import JNI.pack.KRoomJNI;
import JNI.pack.LiveRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.EmojiUtil.Emoticon;
import com.quavovo.hsing.utils.EmojiUtil.EmoticonBag;
import com.quavovo.hsing.utils.EmojiUtil.SmileCode;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class EmojiLayout extends BaseViewPage implements EventBus.EventListener {

    public interface EmojiSelectListener {
        public void onEmojiSent(Emoticon emoticon);
    }

    /**
     * One bottom tab covering the pager pages from tabStart up to tabStart+tabCount. bid 0 marks
     * the built-in group, which starts highlighted with the default icon. Bag tabs start with the
     * highlight invisible, get a start margin and show a gray icon until the image from picUrl
     * loads.
     */
    private class EmojiTab extends FrameLayout {
        private ImageView icon;
        private View background;

        private int tabStart;
        private int tabCount;

        public EmojiTab(int bid, String picUrl, int tabStart, int tabCount) {
            super(HSingApplication.getInstance());
            this.tabStart = tabStart;
            this.tabCount = tabCount;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(38.67f), ScreenUtil.dpToPx(25));
            if (bid != 0) {
                lp.setMarginStart(ScreenUtil.dpToPx(8));
            }
            this.setLayoutParams(lp);
            this.setOnClickListener(v -> {
                int currentItem = pager.getCurrentItem();
                // Jumps to the group's first page only when the current page lies outside the
                // group, so clicking the active tab keeps the current page.
                if (currentItem < tabStart || currentItem >= (tabStart + tabCount)) {
                    pager.setCurrentItem(EmojiTab.this.tabStart);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            this.background = new View(this.getContext());
            if(bid != 0) {
                this.background.setVisibility(View.INVISIBLE);
            }
            BackgroundBuilder.ShapeBuilder.of(background).roundRect(0xFFE9E9EB, ScreenUtil.dpToPx(17), 0, 0);
            this.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            this.icon = new ImageView(this.getContext());
            this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (bid == 0) {
                icon.setImageResource(R.drawable.emoji_default);
            } else {
            	icon.setImageResource(R.drawable.emoji_gray);
                ImageLoader.getInstance().showUrl(icon, picUrl);
            }
            this.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /**
         * Called on every tab for each page change. The owning tab rebuilds the dots for its page
         * count only when its highlight goes from hidden to visible, then selects the dot for the
         * page's offset in the group; for example, page 8 with tabStart 6 selects dot 2. Tabs
         * outside the range hide their highlight.
         */
        public void updateSelection(int selection) {
            if (tabStart <= selection && selection < (tabStart + tabCount)) {
                if(background.getVisibility() != VISIBLE) {
                    background.setVisibility(VISIBLE);
                    currentPage = tabCount;

                    pointer.createDots(tabCount, false);
                }
                selectedPosition = selection;

                pointer.selectIndex(selection - tabStart);
            } else {
                background.setVisibility(INVISIBLE);
            }
        }
    }

    private View shadowLine;
    private View bottomTab;
    private LinearLayout bottomTabContentLayout;

    private EditText editText;
    private EmojiSelectListener selectListener;
    /**
     * Time of the last bag emoji send. Together with sendFrequencyMs (3000 ms by default) it
     * limits how often bag emojis can be sent.
     */
    private long lastSendTime;
    /**
     * 1 sends through KRoomJNI and 2 through LiveRoomJNI. Any other value passes checkCanPost and
     * sends nothing, but the select listener is still called.
     */
    private int sendMode;
    private long sendFrequencyMs = 3000L;

    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true when the user may not post (no room info or banned), after showing a toast.
     */
    private boolean checkCanPost() {
        boolean canPost = false;
        switch (sendMode) {
            case 1:

                // Both modes apply the same rule. Missing user info shows the network tip, and
                // role 2000 shows the you_ban_to_post tip; either way the method returns true and
                // onItemClick stops.
                KRoomUserInfo kroomUserInfo = RoomRouter.getUserInfo(HSingApplication.getInstance().getUserId());
                if(kroomUserInfo == null) {
                    ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    canPost = true;
                } else {
                    if(kroomUserInfo.getRole() == 2000) {
                        ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.you_ban_to_post));
                        canPost = true;
                    }
                }
                break;
            case 2://live room mode
                LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(HSingApplication.getInstance().getUserId());
                if(roomUserInfo == null) {
                    ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    canPost = true;
                } else {
                    if(roomUserInfo.getRole() == 2000) {
                        ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.you_ban_to_post));
                        canPost = true;
                    }
                }
                break;
        }

        return canPost;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration for event 8014 lasts only while the view is attached, matching the
        // unregister on detach, so onEvent rebuilds only happen for an attached view.
        EventBus.getInstance().register(this, 8014);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Rebuilds the built-in part: six EmojiGridView pages with this view as click listener, the
     * built-in tab over pages 0 to 5, then the base pager setup. It needs inflated children
     * because initTabs looks them up by id.
     */
    private void initPages() {
        this.currentPage = 6;
        this.pages = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            this.pages.add(new EmojiGridView(this.getContext(), i, this));
        }
        initTabs();
        super.initViews();
        super.reset();
    }

    private void initTabs() {
        shadowLine = this.findViewById(R.id.shadow_line);
        bottomTab = this.findViewById(R.id.bottom_tab);
        bottomTabContentLayout = (LinearLayout) this.findViewById(R.id.bottom_tab_content_layout);
        bottomTabContentLayout.addView(new EmojiTab(0, null, 0, 6));
    }

    /**
     * Sends the bag emoji by bid and id with the current user id. The listener is notified in
     * every mode, including values with no matching case.
     */
    private void sendEmoji(Emoticon emoji) {
        switch (sendMode) {
            case 1:
                KRoomJNI.sendEmoji(emoji.bid, emoji.id, HSingApplication.getInstance().getUserId());
                break;
            case 2:
                LiveRoomJNI.sendEmoji(emoji.bid, emoji.id, HSingApplication.getInstance().getUserId());
                break;
        }

        if (selectListener != null) {
            selectListener.onEmojiSent(emoji);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The built-in pages exist from inflation onward; bag pages appear only after
        // loadBagEmojis is called.
        this.initPages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
        // Indexes 0 to 5 are the built-in grids, and every later index is a bag page.
        int currentPosition = pager.getCurrentItem();
        if (currentPosition < 6) {
            if (editText != null) {
                EmojiGridView gridView = (EmojiGridView) pages.get(currentPosition);
                // Positions below pageSize are emojis and are inserted at the cursor as spans. The
                // extra cell at the end sends a DEL key-down to the EditText, so it deletes like
                // the keyboard's backspace.
                if (position < gridView.pageSize) {
                    SmileCode emojicode = gridView.getEmojis().get(position);
                    int start = editText.getSelectionStart();
                    editText.getText().insert(start, EmojiUtil.createEmojiSpan(this.getContext(), emojicode.code, emojicode.id, 24));
                } else {
                    // emoji delete
                    int action = KeyEvent.ACTION_DOWN;
                    int code = KeyEvent.KEYCODE_DEL;
                    KeyEvent event = new KeyEvent(action, code);
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                }
            }
        } else {
            // With the default 3000 ms, a click 2 s after the last send only shows the too_often
            // toast. lastSendTime is updated only after a successful send, so rejected clicks do
            // not extend the wait.
            if ((System.currentTimeMillis() - lastSendTime) < this.sendFrequencyMs) {
                ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.too_often));
                return;
            }

            // A true result means posting is refused; checkCanPost has already shown its own
            // toast.
            if(checkCanPost()) {
                return;
            }

            Emoticon emoji = ((BagEmojiGridView) pages.get(currentPosition)).getEmoji(position);
            sendEmoji(emoji);
            lastSendTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    @Override
    public void onPageSelected(int selection) {
        // Each tab decides from its own range whether it owns the selected page.
        for (int i = 0; i < bottomTabContentLayout.getChildCount(); i++) {
            ((EmojiTab) bottomTabContentLayout.getChildAt(i)).updateSelection(selection);
        }
    }

    /**
     * Same effect as setup and setSendMode: it stores the mode and the listener.
     */
    public void initEmojiPage(int liveRoomMode, EmojiSelectListener emojiSelectListener) {
        setSendMode(liveRoomMode, emojiSelectListener);
    }

    public void setup(int liveRoomMode, EmojiSelectListener emojiSelectListener) {
        setSendMode(liveRoomMode, emojiSelectListener);
    }

    public void refreshEmojis() {
        loadBagEmojis();
    }

    public void refresh() {
        loadBagEmojis();
    }

    /**
     * Adds tabs and pages on top of the existing ones instead of replacing them; onEvent clears
     * both before calling this.
     */
    public void loadBagEmojis() {
        shadowLine.setVisibility(VISIBLE);
        bottomTab.setVisibility(VISIBLE);
        // Bag groups start right after the six built-in pages.
        int tabStart = 6;
        for (EmoticonBag bag : EmojiUtil.getBags()) {
            // Bags whose endTime is not later than the current time in milliseconds are skipped.
            if (bag.endTime > System.currentTimeMillis()) {
                // Pages per bag are emoticonNum divided by 8, rounded up: 19 gives 2 full pages
                // plus 1 for the remaining 3, so 3 pages.
                int pageCount = bag.emoticonNum % 8;
                int iNum = bag.emoticonNum / 8;
                if (pageCount != 0) {
                    iNum++;
                }
                bottomTabContentLayout.addView(new EmojiTab(bag.bid, bag.picUrl, tabStart, iNum));
                for (int i = 0; i < iNum; i++) {
                    // Each page gets its index within the bag and the bag's full emoticon list.
                    this.pages.add(new BagEmojiGridView(this.getContext(), i, bag.emoticons, this));
                }
                tabStart += iNum;
            }
        }
        super.reset();
    }

    /**
     * Sets the minimum gap, in milliseconds, between bag emoji sends.
     */
    public void setEmojiSendFrequency(long sendFrequencyMs) {
        this.sendFrequencyMs = sendFrequencyMs;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setSendMode(int liveRoomMode, EmojiSelectListener emojiSelectListener) {
        this.sendMode = liveRoomMode;
        this.selectListener = emojiSelectListener;
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        if (message.type == 8014) {
            // Rebuilds from scratch: tabs and pages are cleared, the built-in pages are recreated,
            // and then the bag pages are added again from EmojiUtil.getBags.
            bottomTabContentLayout.removeAllViews();
            pages.clear();
            initPages();
            loadBagEmojis();
        }
    }
}
