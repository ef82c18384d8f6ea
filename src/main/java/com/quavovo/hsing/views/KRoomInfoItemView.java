/*
 * Renders one row of the room information screen: a title plus a body whose form is picked by an
 * XML attribute. initViews inflates the row into this ConstraintLayout and reads title, content,
 * intro and a layout type from the styled attributes. For types 0 to 4 it shows exactly one of the
 * content text, intro text, portrait strip or picture, and type 3 also uses its own background.
 * Later, the setters replace texts, fill the portrait strip, load the picture through Glide, and
 * add or remove a "new" tag in the strip.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

/**
 * K房间信息展示页面的ItemView
 */
public class KRoomInfoItemView extends ConstraintLayout {

    private HSingTextXView titleView, contentView, introView;
    /**
     * Cached texts, so the getters return what was last set, starting from the XML attribute
     * values.
     */
    private String title, content, pic, intro;
    private RoundImageView1 picView;
    private ImageView nextIcon;
    private View rootView;
    /**
     * Tag added by addNewTag, held so removeNewTag can take it out again; null when none is
     * tracked.
     */
    private TextView newTagView;
    private LinearLayout portraitLayout;

    public KRoomInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * 初始化相关View
     */
    private void initViews(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (isInEditMode()) return;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_kroom_item, this);
        titleView = rootView.findViewById(R.id.tv_kroom_info_title);
        contentView = rootView.findViewById(R.id.tv_kroom_info_content);
        introView = rootView.findViewById(R.id.tv_kroom_info_intro);
        portraitLayout = rootView.findViewById(R.id.portrait_layout);
        nextIcon = rootView.findViewById(R.id.iv_kroom_info_next);
        picView = rootView.findViewById(R.id.iv_kroom_info_pic);
        // Attributes are read by position in the R.styleable.KRoomInfoItemView array. getString
        // yields null for an unset attribute, and the type defaults to 0.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.KRoomInfoItemView);
        title = mTypedArray.getString(2);
        content = mTypedArray.getString(0);
        intro = mTypedArray.getString(1);
        int pic_txt_type = mTypedArray.getInt(3, 0);
        titleView.setText(title);
        mTypedArray.recycle();
        // A type other than 0 to 4 keeps whatever visibility the inflated layout declares.
        switch (pic_txt_type) {
            case 0:
                contentView.setVisibility(VISIBLE);
                introView.setVisibility(GONE);
                portraitLayout.setVisibility(GONE);
                contentView.setText(content);
                picView.setVisibility(GONE);
                rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                break;
            case 1:
                //简介布局
                contentView.setVisibility(GONE);
                introView.setVisibility(VISIBLE);
                introView.setText(intro);
                portraitLayout.setVisibility(GONE);
                picView.setVisibility(GONE);
                rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                break;
            case 2:
                //头像列表布局
                contentView.setVisibility(GONE);
                introView.setVisibility(GONE);
                portraitLayout.setVisibility(VISIBLE);
                picView.setVisibility(GONE);
                rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                break;
            case 3:
                //房主头像布局
                contentView.setVisibility(VISIBLE);
                introView.setVisibility(GONE);
                portraitLayout.setVisibility(GONE);
                contentView.setText(content);
                picView.setVisibility(GONE);
                rootView.setBackgroundResource(R.drawable.shape_kroom_owner_bg);
                break;
            case 4:
                //图片布局
                contentView.setVisibility(GONE);
                introView.setVisibility(GONE);
                portraitLayout.setVisibility(GONE);
                picView.setVisibility(VISIBLE);
                rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                break;
        }
        // Direction follows UrlConfig.isRtlLanguage instead of being inherited, so start and end
        // margins and the next arrow flip with it.
        if (UrlConfig.isRtlLanguage()) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Removes only the tag recorded in newTagView. setLayoutPortrait's removeAllViews also drops
     * it from the strip but leaves this reference set.
     */
    public void removeNewTag() {
        if (newTagView != null) {
            portraitLayout.removeView(newTagView);
            newTagView = null;
        }
    }

    /**
     * Appends the tag after any portraits, 38 dp wide and vertically centered. Call this after
     * setLayoutPortrait, which clears the strip.
     */
    public void addNewTag() {
        newTagView = new HSingTextXView(getContext());
        newTagView.setBackgroundResource(R.drawable.shape_host_new_tag);
        newTagView.setGravity(Gravity.CENTER);
        newTagView.setText(HSingApplication.getResString(R.string.new_tag));
        newTagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        newTagView.setTextColor(HSingApplication.getResColor(R.color.pure_white));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(38), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        portraitLayout.addView(newTagView, layoutParams);
    }

    public void setNextIconVisible(boolean visible) {
        // INVISIBLE keeps the arrow's space, so the rest of the row does not shift.
        nextIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public String getContent() {
        return content;
    }

    public String getIntro() {
        return intro;
    }

    public ImageView getIvPic() {
        return picView;
    }

    public String getTitle() {
        return title;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setContent(String content) {
        this.content = content;
        contentView.setText(content);
    }

    public void setIntro(String intro) {
        this.intro = intro;
        introView.setText(intro);
    }

    /**
     * Rebuilds the strip from scratch; a null or empty list leaves it empty. At most the first
     * five users are shown, as 33 dp portraits with a 12 dp end margin between them. A list of 8
     * gives five portraits, with margins on the first four.
     */
    public void setLayoutPortrait(ArrayList<UserInfo> list) {
        portraitLayout.removeAllViews();
        if (list == null || list.size() <= 0) return;
        int iCount = list.size();
        if (list.size() > 5) {
            iCount = 5;
        }
        for (int i = 0; i < iCount; i++) {
            UserInfo userInfo = list.get(i);
            HeadPortraitView headPortraitView = new HeadPortraitView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(33), ScreenUtil.dpToPx(33));
            if (i != iCount - 1) {
                layoutParams.setMarginEnd(ScreenUtil.dpToPx(12));
            }
            headPortraitView.setLayoutParams(layoutParams);
            portraitLayout.addView(headPortraitView);
            headPortraitView.setUserInfo(userInfo);
        }
    }

    public void setPic(String pic) {
        this.pic = pic;
        // Glide loads asynchronously, so the bitmap appears in picView later; the value is also
        // kept in pic.
        Glide.with(getContext()).asBitmap().load(this.pic).into(picView);
    }

    public void setPic(int resource) {
        // This overload leaves pic unchanged.
        Glide.with(getContext()).asBitmap().load(resource).into(picView);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }
}
