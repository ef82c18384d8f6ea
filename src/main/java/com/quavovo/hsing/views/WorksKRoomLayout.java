/*
 * Renders one recommended room card and runs two chat bubbles that scroll leftward across the
 * cover in an endless loop, cycling through the room's user texts with their avatars. setData
 * fills the static fields and hands the texts to setTexts, which rebinds both bubbles and, once
 * the cover's width is known, starts scrollDanmu on each; every finished scroll rebinds the next
 * text and scrolls again. Each bubble view's plain tag switches between the avatar URL being
 * loaded and its running animator, and cancelDanmu, the end listener and onAttachedToWindow all
 * read it to stop or resume the loop across detach and reattach.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.RecomKTV;
import com.quavovo.hsing.model.UserText;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;

import java.util.ArrayList;

public final class WorksKRoomLayout extends ConstraintLayout {
    /**
     * Built once in the initializer as centre-cropped and blurred, and used for every cover load
     * in setData.
     */
    private final ImageRequest imageOptions;
    private ImageView coverView;
    private TextView nameView;
    private TextView songView;
    private TextView countView;
    private TextView modeView;
    private TextView danmu1View;
    private TextView danmu2View;

    /**
     * Zero in the layout editor, where the screen helper is not called. These sizes feed the
     * scroll distance and the avatar icon bounds.
     */
    private final int edgeMargin = isInEditMode() ? 0 : ScreenUtil.dpToPx(3.0F);
    private final int paddingWidth = isInEditMode() ? 0 : ScreenUtil.dpToPx(12.0F);
    private final int iconSize = isInEditMode() ? 0 : ScreenUtil.dpToPx(17.0F);

    /**
     * Copy of the current room's texts. danmuIndex is a cursor into it that both bubble views
     * share and advance.
     */
    private final ArrayList<UserText> items;
    private int danmuIndex;
    /**
     * Measured cover width, zero until the first layout. Scrolling waits for a nonzero value.
     */
    private int coverWidth;

    {
        items = new ArrayList<>();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.scaleType(ImageView.ScaleType.CENTER_CROP);
        builder.blur(10, 4);
        imageOptions = builder.build();
    }

    public WorksKRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the view's animator, hides the view and loads the next text from the shared cursor,
     * wrapping to 0 past the end; with three items the views take items 0, 1, 2, 0 in turn. The
     * view stays hidden when there are no items, because only scrollDanmu makes it visible.
     */
    private void rebindDanmu(final TextView view) {
        view.clearAnimation();
        cancelDanmu(view);
        view.setVisibility(GONE);
        if(items.isEmpty()) {
            return;
        }
        if(danmuIndex >= items.size()) {
            danmuIndex = 0;
        }
        view.setText(EmojiUtil.parseSmiles(HSingApplication.getAppContext(), items.get(danmuIndex).getText(), 18));
        String avatar = items.get(danmuIndex++).getAvatar();
        // The tag holds the URL being loaded. A keyed copy stays for the success callback to compare
        // against.
        view.setTag(UrlConfig.isTrustedImageUrl(avatar) ? avatar : avatar + "_small");
        view.setTag(view.getId(), view.getTag());
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(view.getTag().toString());
        builder.enableRoundCorners();
        ImageRequest options = builder.build();
        ImageLoader.getInstance().loadInto(options, new ImageStrategy.UrlCallback() {
            @Override
            public void onStart(String url) {
                // Shows the default avatar icon at iconSize while the real one loads.
                Drawable drawable = getResources().getDrawable(R.drawable.login_ic_hp_nor);
                drawable.setBounds(0, 0, iconSize, iconSize);
                view.setCompoundDrawablesRelative(drawable, null, null, null);
            }

            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                // the view may already show another item's avatar
                if(url != null && url.equals(view.getTag(view.getId()))) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    view.setCompoundDrawablesRelative(drawable, null, null, null);
                }
            }

            @Override
            public void onLoadError(String url) {
            }
        });
    }

    /**
     * Replaces the list and restarts both bubbles from the start of it, so danmu1 gets item 0 and
     * danmu2 gets item 1.
     */
    private void setTexts(ArrayList<UserText> items) {
        danmuIndex = 0;
        this.items.clear();
        this.items.addAll(items);
        // Rebinding cancels the animators started for the previous data and overwrites each view's
        // tag.
        rebindDanmu(danmu1View);
        rebindDanmu(danmu2View);
        if(items.isEmpty()) {
            return;
        }
        if(coverWidth == 0) {
            // wait until the cover is measured to know the scroll distance
            coverView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    coverWidth = coverView.getMeasuredWidth();
                    if(coverWidth != 0) {
                        // The listener removes itself after the first nonzero width, so later
                        // layouts do not restart the scroll.
                        coverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // danmu2 starts at once and danmu1 two seconds later, so the two bubbles
                        // are staggered.
                        scrollDanmu(danmu2View, 0);
                        scrollDanmu(danmu1View, 2000);
                    }
                }
            });
        } else {
            scrollDanmu(danmu2View, 0);
            scrollDanmu(danmu1View, 2000);
        }
    }

    /**
     * Animates translationX from 0 to minus the travel distance at a constant 0.175 px per ms.
     * When the animation ends, it loads the next text and scrolls again, giving an endless loop
     * per view.
     */
    private void scrollDanmu(final TextView view, long delayMillis) {
        if(items.isEmpty()) {
            return;
        }
        view.clearAnimation();
        cancelDanmu(view);
        view.setVisibility(VISIBLE);
        // Example: coverWidth 300, text 200 px, iconSize 51, edgeMargin 9 and paddingWidth 36 give
        // 632 px, and 632 / 0.175 is a duration of about 3611 ms.
        final float width = coverWidth + view.getPaint().measureText(view.getText().toString()) + iconSize + edgeMargin + paddingWidth * 2;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, -width).setDuration((long) (width / 0.175f));
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(delayMillis);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // only go on if this animator is still the one attached to the view
                if(view.getTag() == null || view.getTag().equals(animation)) {
                    rebindDanmu(view);
                    scrollDanmu(view, 0);
                }
            }
        });
        animator.start();
        // The tag is set after start, replacing the avatar URL set by rebindDanmu. cancelDanmu and
        // the end check above both read it.
        view.setTag(animator);
    }

    /**
     * Listeners are removed before cancel because cancel triggers onAnimationEnd, which would
     * otherwise rebind and restart the view.
     */
    private static void cancelDanmu(TextView view) {
        Object tag = view.getTag();
        if(tag instanceof Animator) {
            ((Animator) tag).removeAllListeners();
            ((Animator) tag).cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling leaves the animator in the tag but no longer started, which
        // onAttachedToWindow checks in order to resume.
        cancelDanmu(danmu1View);
        cancelDanmu(danmu2View);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the bubbles stopped when the view was detached.
        if(coverWidth != 0 && danmu2View != null && danmu2View.getTag() instanceof Animator
                && !((Animator) danmu2View.getTag()).isStarted()) {
            // Only danmu2's animator is checked, but both views are rebound and restarted together
            // with the same stagger as setTexts.
            rebindDanmu(danmu1View);
            rebindDanmu(danmu2View);
            scrollDanmu(danmu2View, 0);
            scrollDanmu(danmu1View, 2000);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View maskView = findViewById(R.id.mask_view);
        BackgroundBuilder.factory.create(maskView).setSolidStroke(HSingApplication.getAppColor(R.color.black_40), ScreenUtil.dpToPxFloat(9.0F), 0, 0);
        coverView = findViewById(R.id.cover_iv);
        nameView = findViewById(R.id.room_name_tv);
        songView = findViewById(R.id.room_song_tv);
        countView = findViewById(R.id.num_tv);
        modeView = findViewById(R.id.mode_tv);
        danmu1View = findViewById(R.id.danmu_1);
        danmu2View = findViewById(R.id.danmu_2);
    }

    /**
     * Binds one room: click handler, blurred cover, name, optional song line, user count and mode
     * label, then restarts the bubbles with the room's texts. Call it after inflation, since it
     * uses the views found in onFinishInflate.
     */
    public void setData(RecomKTV recomKTV) {
        setOnClickListener(new RoomClickListener(recomKTV));

        ImageLoader.getInstance().showUrlWith(coverView, recomKTV.getKroom().getPic_url(), imageOptions);

        nameView.setText(recomKTV.getKroom().getRname());
        // The song line is hidden when the name is null or empty.
        if (!TextUtils.isEmpty(recomKTV.getSongName())) {
            songView.setVisibility(View.VISIBLE);
            songView.setText(recomKTV.getSongName());
        } else {
            songView.setVisibility(View.GONE);
        }
        countView.setText(String.valueOf(recomKTV.getKroom().getUsers()));
        // Each listed mode code sets its own label string and background color with 3dp corners.
        // Any other code gets the default label.
        switch (recomKTV.getKroom().getPlaymode()) {
            case 1:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.kroom_mode_1v1_pk));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(Color.parseColor("#427CFF"), ScreenUtil.dpToPxFloat(3.0F));
                break;
            case 2:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.kroom_mode_family_pk));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(Color.parseColor("#F84040"), ScreenUtil.dpToPxFloat(3.0F));
                break;
            case 3:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.kroom_mode_arena_pk));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(Color.parseColor("#FFA52D"), ScreenUtil.dpToPxFloat(3.0F));
                break;
            case 5:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.kroom_mode_talk_world));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(Color.parseColor("#BE4DEE"), ScreenUtil.dpToPxFloat(3.0F));
                break;
            case 4:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.gift_challenge));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(Color.parseColor("#FF68F5"), ScreenUtil.dpToPxFloat(3.0F));
                break;
            case 6:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.kroom_mode_multi_ktv));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(Color.parseColor("#FF7457"), ScreenUtil.dpToPxFloat(3.0F));
                break;
            default:
                modeView.setText(ResourceProvider.getInstance().getString(R.string.kroom_mode_freedom_mic));
                BackgroundBuilder.factory.create(modeView)
                        .setSolidColor(HSingApplication.getAppColor(R.color.color_fc3a3a), ScreenUtil.dpToPxFloat(3.0F));
        }

        // Both bubbles share a translucent white rounded background.
        BackgroundBuilder.factory.create(danmu1View)
                .setSolidColor(Color.parseColor("#33ffffff"), ScreenUtil.dpToPxFloat(11.5f));
        BackgroundBuilder.factory.create(danmu2View)
                .setSolidColor(Color.parseColor("#33ffffff"), ScreenUtil.dpToPxFloat(11.5f));

        setTexts(recomKTV.getTexts());
    }
}
