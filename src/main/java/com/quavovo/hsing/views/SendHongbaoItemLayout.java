/*
 * Shows a red-packet offer card. bind copies a SendHongbao into the child views: the title,
 * subtitle, cost with a coin or bean icon, a RecyclerView of gift items, and one chip per effect
 * added to an AutoLayoutView. The background starts as a locally decoded bitmap. If the model has
 * a send-style URL, onSuccess swaps that background for the image when ImageLoader finishes. bind
 * must run before populateEffects or the loader callbacks, since it sets sendHongbao and
 * contentView.
 */
package com.quavovo.hsing.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SendHongbaoGiftAdapter;
import com.quavovo.hsing.model.SendHongbao;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;

import java.util.ArrayList;
import java.util.Locale;

/**发送红包item*/
public final class SendHongbaoItemLayout extends ConstraintLayout
        implements ImageStrategy.UrlCallback {

    private SendHongbao sendHongbao;
    private View contentView;
    private SendHongbaoGiftAdapter adapter;

    public SendHongbaoItemLayout(@NonNull final Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
    }

    /**显示提供的样式*/
    private void populateEffects() {

        // Adds one chip per effect string, in list order; an empty list adds none.
        final AutoLayoutView autoLayoutView = (AutoLayoutView) findViewById(R.id.auto_layout);
        autoLayoutView.setSpacing(ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(6.67f));

        for (final String effect : sendHongbao.getEffects()) {

            //提示文字
            TextView effectTv = getEffectTextView();
            effectTv.setText(effect);

            autoLayoutView.addView(effectTv);
        }
    }

    /**获取提示TextView*/
    private TextView getEffectTextView() {

        //提示文字
        final TextView effectTv = new TextView(getContext());

        // Fixed 19.33dp height with wrap-content width, so chips differ only in width.
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(19.33f));
        effectTv.setLayoutParams(layoutParams);
        effectTv.setGravity(Gravity.CENTER);
        effectTv.setIncludeFontPadding(false);
        // The one-argument setTextSize uses sp.
        effectTv.setTextSize(13);
        effectTv.setTextColor(HSingApplication.getColorById(R.color.pure_white));

        //设置内边距
        effectTv.setPaddingRelative(ScreenUtil.dpToPx(5.67F), 0, ScreenUtil.dpToPx(5.67F), 0);
        //设置背景
        effectTv.setBackgroundResource(R.drawable.shape_bg_effect_tv);

        return effectTv;
    }

    public final void bind(@NonNull final SendHongbao sendHongbao) {

        this.sendHongbao = sendHongbao;

        //xml文件中的content_layout
        contentView = findViewById(R.id.content_layout);

        // The decoded default background is applied only if decoding returns a bitmap; otherwise
        // the XML background stays.
        Bitmap bitmap = BitmapUtil.decodeResourceWithStreams(getResources(),
                R.drawable.bg_send_hongbao, null, null);
        if (bitmap != null) {
            contentView.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
        // The remote style image is fetched only for a non-empty URL; this view is the callback,
        // and onSuccess replaces the background set just above.
        if (!TextUtils.isEmpty(sendHongbao.getSendStyle())) {
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.url(sendHongbao.getSendStyle());
            ImageRequest r = builder.build();
            ImageLoader.getInstance().loadInto(r, this);
        }

        final TextView titleTv = (TextView) findViewById(R.id.title_tv);
        // Falls back to the stock title when the model has no name.
        if (TextUtils.isEmpty(sendHongbao.getName())) {
            titleTv.setText(HSingApplication.getStringById(R.string.hongbao_send_title));
        } else {
            titleTv.setText(sendHongbao.getName());
        }

        final TextView subTitleTv = (TextView) findViewById(R.id.subtitle_tv);
        subTitleTv.setText(HSingApplication.getStringById(R.string.hongbao_send_subtitle));

        //价格
        final TextView constTv = (TextView) findViewById(R.id.cost_coins_tv);
        // Locale.US keeps the number format the same whatever the device locale.
        constTv.setText(String.format(Locale.US,
                HSingApplication.getStringById(R.string.hongbao_cost_coins), sendHongbao.getCost()));

        //价格后边图标
        Drawable drawable;
        //如果时金币
        if (sendHongbao.getCurrency() == 0) {
            // Currency 0 uses the coin icon; any other value uses the bean icon.
            drawable = getResources().getDrawable(R.drawable.coin_send_hongbao);
        } else {
            drawable = getResources().getDrawable(R.drawable.bean_send_hongbao);
        }
        //设置边界
        drawable.setBounds(0, 0, ScreenUtil.dpToPx(12.67f), ScreenUtil.dpToPx(12.67f));
        //设置在尾部的图片
        constTv.setCompoundDrawablesRelative(null, null, drawable, null);

        //设置recyclerView的数据
        final ArrayList<SendHongbao.SendHongbaoGift> gifts = sendHongbao.getGiftItems();
        // Each bind creates a new adapter over the model's gift list.
        adapter = new SendHongbaoGiftAdapter(gifts);

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);

        @SuppressLint("WrongConstant")
        final RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getContext());

        // Specifying layout manager type.
        recyclerView.setLayoutManager(layoutManager);

        // Item changes do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);

        //提示
        final TextView effectTv = (TextView) findViewById(R.id.effect_tv);
        // INVISIBLE rather than GONE keeps the label's space when there are no effects.
        if (sendHongbao.getEffects().size() > 0) {
            effectTv.setVisibility(View.VISIBLE);
            effectTv.setText(HSingApplication.getStringById(R.string.hongbao_effect));
        } else {
            effectTv.setVisibility(View.INVISIBLE);
        }

        //显示提供的样式
        populateEffects();
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {

        // ImageLoader calls this with the remote style bitmap; contentView was set in bind before
        // the load started.
        contentView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onLoadError(String url) {

    }

    @Override
    public void onStart(String url) {

    }
}
