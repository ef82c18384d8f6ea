/*
 * Fills a RecyclerView with mall props using one of six row layouts. The layout is picked once for
 * the whole adapter by the viewType field, not per item. The caller sets layout kind, mode, list
 * and click listener through chainable setters. onCreateViewHolder inflates the layout for the
 * current viewType, and the holder's ButterKnife binding fills its fields. onBindViewHolder then
 * casts the holder back by that same viewType and fills name, price, badges and images from a
 * MallProp. The mode field decides whether a row shows the price block or the remaining-time and
 * in-use markers.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.List;
import java.util.Locale;

/**
 * @功能: 商城道具 Adapter (座驾,表情,轮胎,卡片,主题,公会道具)
 */
public class PropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and as the Glide request context.
     */
    private Context context;
    /**
     * The list is held by reference as passed to setProps. A null list counts as empty in
     * getItemCount.
     */
    private List<MallProp> mallProps;
    /**
     * Optional. It is read only when a row is tapped, so it can be set after rows are bound.
     */
    private OnPropClickListener clickListener;
    /**
     * Row kind shared by every item: 1 PropCarHolder, 2 PropExpressionHolder, 3 PropTireHolder, 4
     * PropCardHolder, 5 PropThemeHolder, 6 PropClanHolder. Any other value gets a car row at
     * creation and no per-kind binding.
     */
    private int viewType = 1;
    /**
     * Display mode read by onBindViewHolder. Every kind handles 1001 and 1002, and only theme and
     * clan rows also handle 1003. Other values get the per-kind fallbacks described in the
     * branches.
     */
    private int mode = 1001;
    /**
     * Self user info, read once in the constructor. It is used only for the avatar on tire rows.
     */
    private UserInfo userInfo;

    public PropAdapter(Context context) {
        this.context = context;
        // This reference is taken once, so every tire row this adapter binds uses the user info
        // that was current when the adapter was built.
        userInfo = UserInfoManager.getInstance().getSelfUserInfo();
    }

    /**
     * The viewType argument is ignored and the field is switched on instead. The two are equal
     * because getItemViewType returns the field for every position.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (this.viewType) {
            case 1://座驾
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_car, parent, false);
                return new PropCarHolder(view);
            case 2://表情
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_expression, parent, false);
                return new PropExpressionHolder(view);
            case 5://主题
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_theme, parent, false);
                return new PropThemeHolder(view);
            case 4://卡片
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_card, parent, false);
                return new PropCardHolder(view);
            case 3://轮胎
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_tire, parent, false);
                return new PropTireHolder(view);
            case 6://公会道具
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_clan, parent, false);
                return new PropClanHolder(view);
            // Unknown viewType values still get a car row, so holder creation does not fail.
            // onBindViewHolder's default branch then binds only the click listener.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_prop_car, parent, false);
                return new PropCarHolder(view);
        }
    }

    /**
     * Chainable. It stores the listener that each row's click handler consults at tap time.
     */
    public PropAdapter setOnItemClickListener(OnPropClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Chainable. It sets the row kind for every item but does not notify the RecyclerView, so call
     * it before the list is shown or refresh afterwards.
     */
    public PropAdapter setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * Chainable. No refresh is triggered, so already bound rows keep their old mode until they are
     * rebound.
     */
    public PropAdapter setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Chainable. It keeps the given list itself, so later changes to that list appear only after
     * the caller notifies the RecyclerView.
     */
    public PropAdapter setProps(List<MallProp> props) {
        this.mallProps = props;
        return this;
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list also keeps onBindViewHolder from running before setProps has
        // supplied data.
        return mallProps == null ? 0 : mallProps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so all rows share one layout and one
        // recycled-holder pool.
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // i is within the list because RecyclerView bounds it by getItemCount.
        MallProp prop = mallProps.get(i);
        // Read once here for the price-label switch at the end of each branch. 0, 7 and 30 each
        // have their own label.
        int duration = prop.getDuration();

        // A new listener replaces the old one on every bind and captures this position's prop. A
        // recycled row therefore reports the prop it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPropClick(prop);
                }
                // Runs after the callback whether or not a listener is set, passing the tapped
                // view to SensorsDataAutoTrackHelper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The switch uses the field, not the holder, so each cast relies on the holder having been
        // created for the same viewType. Every branch follows the same order: price block by mode,
        // new tag, then mode-dependent markers, preview image, name and duration-based price
        // label.
        switch (viewType) {
            case 1://载具
                // The cast holds because onCreateViewHolder built a PropCarHolder for viewType 1.
                PropCarHolder carHolder = (PropCarHolder) viewHolder;
                // 1001 hides the price block and 1002 shows it. Any other mode leaves its
                // visibility as it already was.
                switch (mode) {
                    case 1001:
                        carHolder.mRlPropCenterCoin.setVisibility(View.GONE);
                        break;
                    case 1002:
                        carHolder.mRlPropCenterCoin.setVisibility(View.VISIBLE);
                        break;
                }
                // The new tag shows only for a new prop that is not in use. is_new 1 with is_using
                // 0 shows it, is_new 1 with is_using 1 hides it, and any is_new other than 1 hides
                // it.
                if (prop.getIs_new() == 1) {
                    if (prop.getIs_using() == 1) {
                        carHolder.mTvPropExpressionNew.setVisibility(View.GONE);
                    } else {
                        carHolder.mTvPropExpressionNew.setVisibility(View.VISIBLE);
                        carHolder.mTvPropExpressionNew.setText(HSingApplication.getResString(R.string.tag_new));
                    }
                } else {
                    carHolder.mTvPropExpressionNew.setVisibility(View.GONE);
                }
                // In mode 1001, remaining time shows only when its string is non-empty: "" hides
                // both views, while a text such as "3" shows them with that text. The using mark
                // follows is_using, and the status label is not touched.
                if (mode == 1001) {
                    if (TextUtils.isEmpty(prop.getRemaining_time())) {
                        carHolder.mIvLeftTime.setVisibility(View.GONE);
                        carHolder.mTvLeftTime.setVisibility(View.GONE);
                    } else {
                        carHolder.mIvLeftTime.setVisibility(View.VISIBLE);
                        carHolder.mTvLeftTime.setVisibility(View.VISIBLE);
                        carHolder.mTvLeftTime.setText(prop.getRemaining_time());
                    }
                    if (prop.getIs_using() == 1) {
                        carHolder.mIvPropUsing.setVisibility(View.VISIBLE);
                    } else {
                        carHolder.mIvPropUsing.setVisibility(View.GONE);
                    }
                } else {
                    // Every mode other than 1001, including 1002, hides the remaining time and
                    // shows the owned label only when has_owned is 1. The using mark is not
                    // touched on this path.
                    carHolder.mIvLeftTime.setVisibility(View.GONE);
                    carHolder.mTvLeftTime.setVisibility(View.GONE);
                    if (prop.getHas_owned() == 1) {
                        carHolder.mTvStatus.setVisibility(View.VISIBLE);
                        carHolder.mTvStatus.setText(HSingApplication.getResString(R.string.already_own));
                    } else {
                        carHolder.mTvStatus.setVisibility(View.GONE);
                    }
                }

                // A null or empty preview URL loads the drawable ResourceLookup gives for
                // ic_mall_placeholder_prop instead. Both paths start a Glide request into the car
                // image.
                if (TextUtils.isEmpty(prop.getPreview_img())) {
                    Glide.with(context).asBitmap().load(ResourceLookup.getDrawable("ic_mall_placeholder_prop")).into(carHolder.mIvCar);//座驾
                } else {
                    Glide.with(context).asBitmap().load(prop.getPreview_img()).into(carHolder.mIvCar);//座驾
                }
                carHolder.mTvPropName.setText(prop.getName());
                // Duration picks the price format: 0 uses forever_peer, 7 week_peer, 30
                // month_peer, and any other value, such as 1 or 15, day_peer. Each format gets the
                // prop price as its only argument.
                switch (duration) {
                    case 0:
                        // Locale.US fixes how the price argument is formatted regardless of the
                        // device locale.
                        carHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.forever_peer), prop.getPrice()));
                        break;
                    case 7:
                        carHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.week_peer), prop.getPrice()));
                        break;
                    case 30:
                        carHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.month_peer), prop.getPrice()));
                        break;
                    default:
                        carHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_peer), prop.getPrice()));
                        break;
                }
                break;
            case 2://表情
                // Same mode, new-tag and marker rules as the car branch, with an expression image,
                // a capped name width and a description line added.
                PropExpressionHolder expressionHolder = (PropExpressionHolder) viewHolder;
                switch (mode) {
                    case 1001:
                        expressionHolder.mRlPropCenterCoin.setVisibility(View.GONE);
                        break;
                    case 1002:
                        expressionHolder.mRlPropCenterCoin.setVisibility(View.VISIBLE);
                        break;
                }
                if (prop.getIs_new() == 1) {
                    if (prop.getIs_using() == 1) {
                        expressionHolder.mTvPropExpressionNew.setVisibility(View.GONE);
                    } else {
                        expressionHolder.mTvPropExpressionNew.setVisibility(View.VISIBLE);
                        expressionHolder.mTvPropExpressionNew.setText(HSingApplication.getResString(R.string.tag_new));
                    }
                } else {
                    expressionHolder.mTvPropExpressionNew.setVisibility(View.GONE);
                }
                // As in the car branch, 1001 shows remaining time and the using mark, and every
                // other mode shows the owned label instead.
                if (mode == 1001) {
                    if (TextUtils.isEmpty(prop.getRemaining_time())) {
                        expressionHolder.mIvLeftTime.setVisibility(View.GONE);
                        expressionHolder.mTvLeftTime.setVisibility(View.GONE);
                    } else {
                        expressionHolder.mIvLeftTime.setVisibility(View.VISIBLE);
                        expressionHolder.mTvLeftTime.setVisibility(View.VISIBLE);
                        expressionHolder.mTvLeftTime.setText(prop.getRemaining_time());
                    }
                    if (prop.getIs_using() == 1) {
                        expressionHolder.mIvPropUsing.setVisibility(View.VISIBLE);
                    } else {
                        expressionHolder.mIvPropUsing.setVisibility(View.GONE);
                    }
                } else {
                    expressionHolder.mIvLeftTime.setVisibility(View.GONE);
                    expressionHolder.mTvLeftTime.setVisibility(View.GONE);
                    if (prop.getHas_owned() == 1) {
                        expressionHolder.mTvStatus.setVisibility(View.VISIBLE);
                        expressionHolder.mTvStatus.setText(HSingApplication.getResString(R.string.already_own));
                    } else {
                        expressionHolder.mTvStatus.setVisibility(View.GONE);
                    }
                }

                // The expression image falls back to the same prop placeholder as car and tire
                // rows when the preview URL is null or empty.
                if (TextUtils.isEmpty(prop.getPreview_img())) {
                    Glide.with(context).asBitmap().load(ResourceLookup.getDrawable("ic_mall_placeholder_prop")).into(expressionHolder.mIvExpression);//表情
                } else {
                    Glide.with(context).asBitmap().load(prop.getPreview_img()).into(expressionHolder.mIvExpression);//表情
                }
                expressionHolder.mTvPropName.setText(prop.getName());
                // Caps the name at the screen width minus dpToPx(200), in pixels. If
                // getScreenWidth returns 1080 and dpToPx(200) returns 600, the name may take at
                // most 480 pixels. The cap is recomputed on every bind.
                expressionHolder.mTvPropName.setMaxWidth(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(200.0F));

                //检查是否返回描述
                String description = prop.getDescription();

                // A null or empty description falls back to default_expression_desc, so a recycled
                // row never keeps the previous prop's text.
                expressionHolder.mTvPropDesc.setText(TextUtils.isEmpty(description)
                        ? HSingApplication.getResString(R.string.default_expression_desc)
                        : description);

                // Same duration-to-label mapping as the car branch.
                switch (duration) {
                    case 0:
                        expressionHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.forever_peer), prop.getPrice()));
                        break;
                    case 7:
                        expressionHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.week_peer), prop.getPrice()));
                        break;
                    case 30:
                        expressionHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.month_peer), prop.getPrice()));
                        break;
                    default:
                        expressionHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_peer), prop.getPrice()));
                        break;
                }
                break;
            case 5:
                // Theme rows also accept mode 1003, which hides the price block just as 1001 does.
                PropThemeHolder themeHolder = (PropThemeHolder) viewHolder;
                switch (mode) {
                    case 1001:
                    case 1003:
                        themeHolder.mRlPropCenterCoin.setVisibility(View.GONE);
                        break;
                    case 1002:
                        themeHolder.mRlPropCenterCoin.setVisibility(View.VISIBLE);
                        break;
                }

                if (prop.getIs_new() == 1) {
                    if (prop.getIs_using() == 1) {
                        themeHolder.mTvPropExpressionNew.setVisibility(View.GONE);
                    } else {
                        themeHolder.mTvPropExpressionNew.setVisibility(View.VISIBLE);
                        themeHolder.mTvPropExpressionNew.setText(HSingApplication.getResString(R.string.tag_new));
                    }
                } else {
                    themeHolder.mTvPropExpressionNew.setVisibility(View.GONE);
                }
                // 1003 is grouped with 1001 here too, so theme rows in that mode show remaining
                // time and the using mark rather than the owned label.
                if (mode == 1001 || mode == 1003) {
                    if (TextUtils.isEmpty(prop.getRemaining_time())) {
                        themeHolder.mIvLeftTime.setVisibility(View.GONE);
                        themeHolder.mTvLeftTime.setVisibility(View.GONE);
                    } else {
                        themeHolder.mIvLeftTime.setVisibility(View.VISIBLE);
                        themeHolder.mTvLeftTime.setVisibility(View.VISIBLE);
                        themeHolder.mTvLeftTime.setText(prop.getRemaining_time());
                    }
                    if (prop.getIs_using() == 1) {
                        themeHolder.mIvPropUsing.setVisibility(View.VISIBLE);
                    } else {
                        themeHolder.mIvPropUsing.setVisibility(View.GONE);
                    }
                } else {
                    // Only 1002 and unlisted modes reach this path for theme rows.
                    themeHolder.mIvLeftTime.setVisibility(View.GONE);
                    themeHolder.mTvLeftTime.setVisibility(View.GONE);
                    if (prop.getHas_owned() == 1) {
                        themeHolder.mTvStatus.setVisibility(View.VISIBLE);
                        themeHolder.mTvStatus.setText(HSingApplication.getResString(R.string.already_own));
                    } else {
                        themeHolder.mTvStatus.setVisibility(View.GONE);
                    }
                }

                // Theme, card and clan rows fall back to ic_mall_placeholder_4 instead of the prop
                // placeholder when the preview URL is null or empty.
                if (TextUtils.isEmpty(prop.getPreview_img())) {
                    Glide.with(context).asBitmap().load(ResourceLookup.getDrawable("ic_mall_placeholder_4")).into(themeHolder.rivTheme);//背景
                } else {
                    Glide.with(context).asBitmap().load(prop.getPreview_img()).into(themeHolder.rivTheme);//背景
                }
                // A shape background is built on the theme image view on every bind, after its
                // image request has been started.
                BackgroundBuilder themeTopBuilder = BackgroundBuilder.ShapeBuilder.ofView(themeHolder.rivTheme);
                // Solid colour pure_white, with 0.0F as the second argument.
                themeTopBuilder.setSolidColor(HSingApplication.getResColor(R.color.pure_white), 0.0F);
                // setCornerRadii2 gets dpToPx(8) for its first two values and 0 for the last two.
                themeTopBuilder.setCornerRadii2(ScreenUtil.dpToPx(8f), ScreenUtil.dpToPx(8f), 0.0F, 0.0F);
                themeHolder.mTvPropName.setText(prop.getName());
                // Same duration-to-label mapping as the other kinds.
                switch (duration) {
                    case 0:
                        themeHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.forever_peer), prop.getPrice()));
                        break;
                    case 7:
                        themeHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.week_peer), prop.getPrice()));
                        break;
                    case 30:
                        themeHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.month_peer), prop.getPrice()));
                        break;
                    default:
                        themeHolder.mTvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_peer), prop.getPrice()));
                        break;
                }
                break;
            case 4:
                // Card rows handle only 1001 and 1002 in the price-block switch. For 1003 the
                // block keeps its previous visibility, and the row takes the non-1001 path below.
                PropCardHolder cardHolder = (PropCardHolder) viewHolder;
                switch (mode) {
                    case 1001:
                        cardHolder.rlPropCenterCoin.setVisibility(View.GONE);
                        break;
                    case 1002:
                        cardHolder.rlPropCenterCoin.setVisibility(View.VISIBLE);
                        break;
                }

                if (prop.getIs_new() == 1) {
                    if (prop.getIs_using() == 1) {
                        cardHolder.tvPropExpressionNew.setVisibility(View.GONE);
                    } else {
                        cardHolder.tvPropExpressionNew.setVisibility(View.VISIBLE);
                        cardHolder.tvPropExpressionNew.setText(HSingApplication.getResString(R.string.tag_new));
                    }
                } else {
                    cardHolder.tvPropExpressionNew.setVisibility(View.GONE);
                }
                // 1001 shows remaining time and the using mark. Any other mode shows the owned
                // label when has_owned is 1.
                if (mode == 1001) {
                    if (TextUtils.isEmpty(prop.getRemaining_time())) {
                        cardHolder.ivLeftTime.setVisibility(View.GONE);
                        cardHolder.tvLeftTime.setVisibility(View.GONE);
                    } else {
                        cardHolder.ivLeftTime.setVisibility(View.VISIBLE);
                        cardHolder.tvLeftTime.setVisibility(View.VISIBLE);
                        cardHolder.tvLeftTime.setText(prop.getRemaining_time());
                    }
                    if (prop.getIs_using() == 1) {
                        cardHolder.mIvPropUsing.setVisibility(View.VISIBLE);
                    } else {
                        cardHolder.mIvPropUsing.setVisibility(View.GONE);
                    }
                } else {
                    cardHolder.ivLeftTime.setVisibility(View.GONE);
                    cardHolder.tvLeftTime.setVisibility(View.GONE);
                    if (prop.getHas_owned() == 1) {
                        cardHolder.tvStatus.setVisibility(View.VISIBLE);
                        cardHolder.tvStatus.setText(HSingApplication.getResString(R.string.already_own));
                    } else {
                        cardHolder.tvStatus.setVisibility(View.GONE);
                    }
                }
                // Unlike the car, expression and theme branches, name and price are set before the
                // preview image here. Each step writes a different view, so the order does not
                // change the result.
                cardHolder.tvPropName.setText(prop.getName());
                switch (duration) {
                    case 0:
                        cardHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.forever_peer), prop.getPrice()));
                        break;
                    case 7:
                        cardHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.week_peer), prop.getPrice()));
                        break;
                    case 30:
                        cardHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.month_peer), prop.getPrice()));
                        break;
                    default:
                        cardHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_peer), prop.getPrice()));
                        break;
                }
                // A null or empty preview URL falls back to ic_mall_placeholder_4, as for theme
                // and clan rows.
                if (TextUtils.isEmpty(prop.getPreview_img())) {
                    Glide.with(context).asBitmap().load(ResourceLookup.getDrawable("ic_mall_placeholder_4")).into(cardHolder.rivCardBg);//背景
                } else {
                    Glide.with(context).asBitmap().load(prop.getPreview_img()).into(cardHolder.rivCardBg);//背景
                }
                break;
            case 3:
                // Same structure as the car branch, plus a second image loaded from the adapter's
                // user info instead of the prop.
                PropTireHolder tireHolder = (PropTireHolder) viewHolder;
                // Only 1001 and 1002 change the price block here. Other modes leave it as it was.
                switch (mode) {
                    case 1001:
                        tireHolder.rlPropCenterCoin.setVisibility(View.GONE);
                        break;
                    case 1002:
                        tireHolder.rlPropCenterCoin.setVisibility(View.VISIBLE);
                        break;
                }

                if (prop.getIs_new() == 1) {
                    if (prop.getIs_using() == 1) {
                        tireHolder.tvPropExpressionNew.setVisibility(View.GONE);
                    } else {
                        tireHolder.tvPropExpressionNew.setVisibility(View.VISIBLE);
                        tireHolder.tvPropExpressionNew.setText(HSingApplication.getResString(R.string.tag_new));
                    }
                } else {
                    tireHolder.tvPropExpressionNew.setVisibility(View.GONE);
                }
                // 1001 shows remaining time and the using mark. Every other mode shows the owned
                // label only when has_owned is 1.
                if (mode == 1001) {
                    if (TextUtils.isEmpty(prop.getRemaining_time())) {
                        tireHolder.ivLeftTime.setVisibility(View.GONE);
                        tireHolder.tvLeftTime.setVisibility(View.GONE);
                    } else {
                        tireHolder.ivLeftTime.setVisibility(View.VISIBLE);
                        tireHolder.tvLeftTime.setVisibility(View.VISIBLE);
                        tireHolder.tvLeftTime.setText(prop.getRemaining_time());
                    }
                    if (prop.getIs_using() == 1) {
                        tireHolder.mIvPropUsing.setVisibility(View.VISIBLE);
                    } else {
                        tireHolder.mIvPropUsing.setVisibility(View.GONE);
                    }
                } else {
                    tireHolder.ivLeftTime.setVisibility(View.GONE);
                    tireHolder.tvLeftTime.setVisibility(View.GONE);
                    if (prop.getHas_owned() == 1) {
                        tireHolder.tvStatus.setVisibility(View.VISIBLE);
                        tireHolder.tvStatus.setText(HSingApplication.getResString(R.string.already_own));
                    } else {
                        tireHolder.tvStatus.setVisibility(View.GONE);
                    }
                }
                // The tire image falls back to the prop placeholder when the preview URL is null
                // or empty.
                if (TextUtils.isEmpty(prop.getPreview_img())) {
                    Glide.with(context).asBitmap().load(ResourceLookup.getDrawable("ic_mall_placeholder_prop")).into(tireHolder.ivTire);//轮胎
                } else {
                    Glide.with(context).asBitmap().load(prop.getPreview_img()).into(tireHolder.ivTire);//轮胎
                }
                // Tire rows also show the current user's middle head image from userInfo, whatever
                // prop is bound. The same prop placeholder is passed through placeholder().
                Glide.with(context)
                        .asBitmap()
                        .load(userInfo.getMiddleHeadImg())
                        .placeholder(ResourceLookup.getDrawable("ic_mall_placeholder_prop"))
                        .into(tireHolder.ivTireAvatar);//头像
                // The name and price label come from the prop, while the avatar above comes from
                // userInfo.
                tireHolder.tvPropName.setText(prop.getName());
                // Same duration-to-label mapping as the other kinds.
                switch (duration) {
                    case 0:
                        tireHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.forever_peer), prop.getPrice()));
                        break;
                    case 7:
                        tireHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.week_peer), prop.getPrice()));
                        break;
                    case 30:
                        tireHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.month_peer), prop.getPrice()));
                        break;
                    default:
                        tireHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_peer), prop.getPrice()));
                        break;
                }

                break;
            case 6://公会道具
                // Clan rows accept 1001, 1002 and 1003 in the price-block switch, like theme rows.
                PropClanHolder clanHolder = (PropClanHolder) viewHolder;
                switch (mode) {
                    case 1001:
                    case 1003:
                        clanHolder.rlPropCenterCoin.setVisibility(View.GONE);
                        break;
                    case 1002:
                        clanHolder.rlPropCenterCoin.setVisibility(View.VISIBLE);
                        break;
                }

                // Same new-tag rule as every other kind: shown only for is_new 1 with is_using not
                // 1.
                if (prop.getIs_new() == 1) {
                    if (prop.getIs_using() == 1) {
                        clanHolder.tvPropExpressionNew.setVisibility(View.GONE);
                    } else {
                        clanHolder.tvPropExpressionNew.setVisibility(View.VISIBLE);
                        clanHolder.tvPropExpressionNew.setText(HSingApplication.getResString(R.string.tag_new));
                    }
                } else {
                    clanHolder.tvPropExpressionNew.setVisibility(View.GONE);
                }
                // 1001 and 1003 show remaining time and the using mark, as on theme rows.
                if (mode == 1001 || mode == 1003) {
                    if (TextUtils.isEmpty(prop.getRemaining_time())) {
                        clanHolder.ivLeftTime.setVisibility(View.GONE);
                        clanHolder.tvLeftTime.setVisibility(View.GONE);
                    } else {
                        clanHolder.ivLeftTime.setVisibility(View.VISIBLE);
                        clanHolder.tvLeftTime.setVisibility(View.VISIBLE);
                        clanHolder.tvLeftTime.setText(prop.getRemaining_time());
                    }
                    if (prop.getIs_using() == 1) {
                        clanHolder.mIvPropUsing.setVisibility(View.VISIBLE);
                    } else {
                        clanHolder.mIvPropUsing.setVisibility(View.GONE);
                    }
                } else {
                    // Outside 1001 and 1003, the status label is hidden whatever has_owned holds,
                    // whereas the other kinds show the owned label when has_owned is 1.
                    clanHolder.ivLeftTime.setVisibility(View.GONE);
                    clanHolder.tvLeftTime.setVisibility(View.GONE);
                    clanHolder.tvStatus.setVisibility(View.GONE);
                }
                // A null or empty preview URL falls back to ic_mall_placeholder_4 for the clan
                // background.
                if (TextUtils.isEmpty(prop.getPreview_img())) {
                    Glide.with(context).asBitmap().load(ResourceLookup.getDrawable("ic_mall_placeholder_4")).into(clanHolder.rivClanBackground);//背景
                } else {
                    Glide.with(context).asBitmap().load(prop.getPreview_img()).into(clanHolder.rivClanBackground);//背景
                }
                // Same white shape and corner radii as the theme image, applied to the clan
                // background view on every bind.
                BackgroundBuilder backgroundBuilder = BackgroundBuilder.ShapeBuilder.ofView(clanHolder.rivClanBackground);
                backgroundBuilder.setSolidColor(HSingApplication.getResColor(R.color.pure_white), 0.0F);
                backgroundBuilder.setCornerRadii2(ScreenUtil.dpToPx(8f), ScreenUtil.dpToPx(8f), 0.0F, 0.0F);
                clanHolder.tvPropName.setText(prop.getName());
                // Same duration-to-label mapping as the other kinds.
                switch (duration) {
                    case 0:
                        clanHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.forever_peer), prop.getPrice()));
                        break;
                    case 7:
                        clanHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.week_peer), prop.getPrice()));
                        break;
                    case 30:
                        clanHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.month_peer), prop.getPrice()));
                        break;
                    default:
                        clanHolder.tvCoinPrice.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_peer), prop.getPrice()));
                        break;
                }
                // The use button and the unlock-level badge are hidden on every bind, whatever the
                // prop or mode.
                clanHolder.tvUseClanBg.setVisibility(View.GONE);
                clanHolder.flClanUnLockLevel.setVisibility(View.GONE);
                break;
            // An unknown viewType binds nothing beyond the click listener set above, leaving the
            // fallback car row as inflated.
            default:
                break;
        }

    }

    /**
     * Row-tap callback. It receives the MallProp this row held at its most recent bind.
     */
    public interface OnPropClickListener {
        void onPropClick(MallProp prop);
    }

    //座驾 Holder
    public class PropCarHolder extends RecyclerView.ViewHolder {
        /**
         * Holder fields stay package-private because PropAdapter$PropCarHolder_ViewBinding, in the
         * same package, assigns and clears them directly.
         */
        @BindView(R.id.iv_prop_using)
        ImageView mIvPropUsing;
        @BindView(R.id.iv_car)
        ImageView mIvCar;
        @BindView(R.id.tv_prop_name)
        HSingTextXView mTvPropName;
        @BindView(R.id.iv_coin_center)
        ImageView mIvCoinCenter;
        @BindView(R.id.tv_coin_price)
        TextView mTvCoinPrice;
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout mRlPropCenterCoin;
        @BindView(R.id.iv_left_time)
        ImageView mIvLeftTime;
        @BindView(R.id.tv_left_time)
        HSingTextXView mTvLeftTime;
        @BindView(R.id.tv_status)
        HSingTextXView mTvStatus;
        @BindView(R.id.tv_prop_expression_new)
        TextView mTvPropExpressionNew;

        /**
         * ButterKnife.bind finds PropAdapter$PropCarHolder_ViewBinding for this class, so field
         * names and types here must match that binding class.
         */
        public PropCarHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //表情 Holder
    public class PropExpressionHolder extends RecyclerView.ViewHolder {
        /**
         * Field order differs from the car holder, but the binding class assigns fields by name,
         * so only names and types must match.
         */
        @BindView(R.id.iv_left_time)
        ImageView mIvLeftTime;
        @BindView(R.id.tv_left_time)
        HSingTextXView mTvLeftTime;
        @BindView(R.id.iv_prop_using)
        ImageView mIvPropUsing;
        @BindView(R.id.tv_prop_expression_new)
        HSingTextXView mTvPropExpressionNew;
        @BindView(R.id.tv_status)
        HSingTextXView mTvStatus;
        @BindView(R.id.iv_expression)
        ImageView mIvExpression;
        @BindView(R.id.tv_prop_name)
        HSingTextXView mTvPropName;
        @BindView(R.id.cl_left_time)
        ConstraintLayout mClLeftTime;
        @BindView(R.id.tv_prop_desc)
        HSingTextXView mTvPropDesc;
        @BindView(R.id.iv_coin_center)
        ImageView mIvCoinCenter;
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout mRlPropCenterCoin;
        @BindView(R.id.tv_coin_price)
        TextView mTvCoinPrice;

        public PropExpressionHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //主题 Holder
    public class PropThemeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_left_time)
        ImageView mIvLeftTime;
        @BindView(R.id.tv_left_time)
        HSingTextXView mTvLeftTime;
        @BindView(R.id.iv_prop_using)
        ImageView mIvPropUsing;
        @BindView(R.id.riv_theme)
        RoundImageView1 rivTheme;
        @BindView(R.id.tv_prop_name)
        TextView mTvPropName;
        @BindView(R.id.tv_status)
        HSingTextXView mTvStatus;
        @BindView(R.id.tv_prop_expression_new)
        TextView mTvPropExpressionNew;
        @BindView(R.id.iv_coin_center)
        ImageView mIvCoinCenter;
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout mRlPropCenterCoin;
        @BindView(R.id.tv_coin_price)
        TextView mTvCoinPrice;

        /**
         * ButterKnife.bind finds PropAdapter$PropThemeHolder_ViewBinding by this class name and
         * fills the fields above.
         */
        public PropThemeHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //卡片 Holder
    public class PropCardHolder extends RecyclerView.ViewHolder {
        /**
         * Card fields drop the m prefix except mIvPropUsing. The binding class uses exactly these
         * names.
         */
        @BindView(R.id.riv_card_bg)
        RoundImageView1 rivCardBg;
        @BindView(R.id.tv_prop_name)
        TextView tvPropName;
        @BindView(R.id.iv_coin_center)
        ImageView ivCoinCenter;
        @BindView(R.id.tv_coin_price)
        TextView tvCoinPrice;
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout rlPropCenterCoin;
        @BindView(R.id.iv_left_time)
        ImageView ivLeftTime;
        @BindView(R.id.tv_left_time)
        HSingTextXView tvLeftTime;
        @BindView(R.id.iv_prop_using)
        ImageView mIvPropUsing;
        @BindView(R.id.tv_status)
        HSingTextXView tvStatus;
        @BindView(R.id.tv_prop_expression_new)
        TextView tvPropExpressionNew;

        /**
         * ButterKnife.bind fills the fields through PropAdapter$PropCardHolder_ViewBinding before
         * the holder is returned.
         */
        public PropCardHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //轮胎 Holder
    public class PropTireHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_tire)
        ImageView ivTire;//轮胎
        @BindView(R.id.iv_tire_avatar)
        RoundImageView1 ivTireAvatar;//头像
        @BindView(R.id.tv_prop_name)
        HSingTextXView tvPropName;//道具名称
        @BindView(R.id.iv_coin_center)
        ImageView ivCoinCenter;//价格前中间
        @BindView(R.id.tv_coin_price)
        TextView tvCoinPrice;//价格
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout rlPropCenterCoin;//价格参考值
        @BindView(R.id.iv_left_time)
        ImageView ivLeftTime;//过期时间 前小图标
        @BindView(R.id.tv_left_time)
        HSingTextXView tvLeftTime;//过期时间
        @BindView(R.id.iv_prop_using)
        ImageView mIvPropUsing;//正在使用
        @BindView(R.id.tv_status)
        HSingTextXView tvStatus;//是否拥有
        @BindView(R.id.tv_prop_expression_new)
        TextView tvPropExpressionNew;//new cornermarker

        /**
         * ButterKnife.bind fills the eleven fields through PropAdapter$PropTireHolder_ViewBinding,
         * including the avatar image used with userInfo.
         */
        public PropTireHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Clan row holder, with seventeen views, the most of the six. It adds a mask image, an
     * unlock-level badge and a use button. onBindViewHolder hides the badge and use button on
     * every bind.
     */
    public class PropClanHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.riv_clan_background)
        RoundImageView1 rivClanBackground;//背景
        @BindView(R.id.riv_clan_mask)
        RoundImageView1 rivClanMask;//遮罩
        @BindView(R.id.tv_un_lock_level)
        HSingTextXView tvUnLockLevel;//解锁等级
        @BindView(R.id.fl_clan_un_lock_level)
        FrameLayout flClanUnLockLevel;//解锁等级背景+文字
        @BindView(R.id.view_info_top)
        View viewInfoTop;//背景边缘 使用
        @BindView(R.id.tv_prop_name)
        TextView tvPropName;//名称
        @BindView(R.id.iv_coin_center)
        ImageView ivCoinCenter;//图标 前
        @BindView(R.id.tv_coin_price)
        TextView tvCoinPrice;//价格
        @BindView(R.id.rl_prop_center_coin)
        RelativeLayout rlPropCenterCoin;// 参考价格
        @BindView(R.id.view_info_bottom)
        View viewInfoBottom;//描述底部
        @BindView(R.id.ll_prop_center_coin)
        ConstraintLayout llPropCenterCoin;//价格所在layout
        @BindView(R.id.iv_left_time)
        ImageView ivLeftTime;//剩余配天数 前面图标
        @BindView(R.id.tv_left_time)
        HSingTextXView tvLeftTime;//剩余天数
        @BindView(R.id.iv_prop_using)
        ImageView mIvPropUsing;//使用标志
        @BindView(R.id.tv_status)
        HSingTextXView tvStatus;//拥有
        @BindView(R.id.tv_prop_expression_new)
        TextView tvPropExpressionNew;//new cornermarker
        @BindView(R.id.tv_use_clan_bg)
        HSingTextXView tvUseClanBg;//使用

        /**
         * ButterKnife.bind fills all seventeen fields through
         * PropAdapter$PropClanHolder_ViewBinding, and it fails here if the clan layout lacks any
         * of them.
         */
        public PropClanHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
