/*
 * Lists clan background themes as cards with a preview image, a name, an optional remaining-time
 * label and one action button. onBindViewHolder resets shared views, loads the preview, then sets
 * the button's color, its text and the level banner from the theme's unlocked and used flags.
 * Button taps go to a ThemeActionListener: an unlocked theme that is not in use is reported as a
 * selection, and a locked theme as a locked click. A tap on the theme in use produces no callback.
 * The list comes from the constructor or from setThemes.
 */
package com.quavovo.hsing.adapter.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.model.ClanTheme;
import com.quavovo.hsing.utils.AspectRatioImageLoader;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.List;
import java.util.Locale;

public class ClanBgAdapter extends RecyclerView.Adapter<ClanBgAdapter.ClanBgHolder> {
    private Context context;
    private List<ClanTheme> themes;/*列表*/
    private ThemeActionListener listener;/*包含控件的监听*/

    public ClanBgAdapter(Context context, List<ClanTheme> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public void onBindViewHolder(final ClanBgHolder holder, final int position) {
        // getItemCount returns 0 for a null list, so themes is non-null whenever a row is bound.
        final ClanTheme theme = themes.get(position);

        // This adapter never shows these three views; hiding them on every bind keeps recycled
        // rows from showing them.
        holder.rlPropCenterCoin.setVisibility(View.GONE);
        holder.tvPropExpressionNew.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.GONE);
        /*剩余时间*/
        if (TextUtils.isEmpty(theme.getRemaining_time())) {
            holder.ivLeftTime.setVisibility(View.GONE);
            holder.tvLeftTime.setVisibility(View.GONE);
        } else {
            // A null or empty remaining time hides the icon and the text together; otherwise both
            // are shown.
            holder.ivLeftTime.setVisibility(View.VISIBLE);
            holder.tvLeftTime.setVisibility(View.VISIBLE);
            holder.tvLeftTime.setText(theme.getRemaining_time());
        }
        // With no preview URL, Glide loads a placeholder found by name through ResourceLookup;
        // otherwise AspectRatioImageLoader loads the URL.
        if (TextUtils.isEmpty(theme.getPreview_img())) {
            Glide.with(context).asBitmap().load(ResourceLookup.lookup("ic_mall_placeholder_4")).into(holder.rivClanBackground);
        } else {
            AspectRatioImageLoader.loadAspectImage(holder.rivClanBackground, theme.getPreview_img());
        }
        // The preview gets a pure_white fill, and setCornerRadii receives 8dp, 8dp, 0, 0.
        BackgroundBuilder shapeBuilder = ShapeBuilder.of(holder.rivClanBackground);
        shapeBuilder.setSolidColor(HSingApplication.getResColor(R.color.pure_white), 0f);
        shapeBuilder.setCornerRadii(ScreenUtil.dpToPx(8f), ScreenUtil.dpToPx(8f), 0, 0);

        holder.tvPropName.setText(theme.getName());
        holder.tvUseClanBg.setVisibility(View.VISIBLE);

        // There are three button states, all with a 17dp radius: unlocked and in use shows grey
        // with the using text, unlocked and not in use shows red with the use text, and locked
        // shows grey with to_unlock plus the level banner.
        if (theme.isThemeUnlocked()) {
            if (theme.isThemeUsed()) {
                ShapeBuilder.of(holder.tvUseClanBg).setSolidColor(HSingApplication.getResColor(R.color.color_eeeeee), ScreenUtil.dpToPx(17f));
                holder.tvUseClanBg.setText(HSingApplication.getResString(R.string.using));
            } else {
                ShapeBuilder.of(holder.tvUseClanBg).setSolidColor(HSingApplication.getResColor(R.color.color_fc3a3a), ScreenUtil.dpToPx(17f));
                holder.tvUseClanBg.setText(HSingApplication.getResString(R.string.use));
            }
            holder.flClanUnLockLevel.setVisibility(View.GONE);

        } else {
            ShapeBuilder.of(holder.tvUseClanBg).setSolidColor(HSingApplication.getResColor(R.color.color_eeeeee), ScreenUtil.dpToPx(17f));
            holder.tvUseClanBg.setText(HSingApplication.getResString(R.string.to_unlock));
            holder.flClanUnLockLevel.setVisibility(View.VISIBLE);
            // theme.level is formatted with Locale.US into level_to_unlock; a level of 5, for
            // example, fills the template with 5.
            holder.tvUnLockLevel.setText(String.format(Locale.US,HSingApplication.getResString(R.string.level_to_unlock), theme.level));

        }

        // The listener is read at click time, so setListener also affects rows bound earlier. With
        // no listener, a tap only records the analytics event.
        holder.tvUseClanBg.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    if (theme.isThemeUnlocked()) {
                        if (!theme.isThemeUsed()) {
                            // Passes the position captured when this row was bound.
                            listener.onThemeSelected(theme, position);
                        }
                    } else {
                        listener.onLockedThemeClick(theme);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ClanBgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prop_clan, parent, false);
        return new ClanBgHolder(view);
    }

    public class ClanBgHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.riv_clan_background)
        RoundImageView1 rivClanBackground;
        @BindView(R.id.riv_clan_mask)
        RoundImageView1 rivClanMask;
        @BindView(R.id.tv_un_lock_level)
        HSingTextXView tvUnLockLevel;
        @BindView(R.id.fl_clan_un_lock_level)
        FrameLayout flClanUnLockLevel;
        @BindView(R.id.tv_prop_name)
        TextView tvPropName;
        @BindView(R.id.iv_coin_center)
        ImageView ivCoinCenter;
        @BindView(R.id.tv_coin_price)
        TextView tvCoinPrice;
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout rlPropCenterCoin;
        @BindView(R.id.tv_status)
        HSingTextXView tvStatus;
        @BindView(R.id.iv_left_time)
        ImageView ivLeftTime;
        @BindView(R.id.tv_left_time)
        HSingTextXView tvLeftTime;
        @BindView(R.id.tv_prop_expression_new)
        TextView tvPropExpressionNew;
        @BindView(R.id.tv_use_clan_bg)
        HSingTextXView tvUseClanBg;

        public ClanBgHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller must refresh it.
     */
    public void setThemes(List<ClanTheme> themes) {
        this.themes = themes;
    }

    public void setListener(ThemeActionListener listener) {
        this.listener = listener;
    }

    /**
     * onThemeSelected receives unlocked themes that are not in use, together with their row index.
     * onLockedThemeClick receives locked themes only.
     */
    public interface ThemeActionListener {
        void onThemeSelected(ClanTheme theme, int position);

        void onLockedThemeClick(ClanTheme theme);
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }
}
