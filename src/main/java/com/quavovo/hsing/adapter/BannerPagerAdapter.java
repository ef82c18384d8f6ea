/*
 * Pager adapter that shows one rounded, FIT_XY banner image for each Banner in the list.
 * instantiateItem inflates a page, mirroring its position for right-to-left languages, adds it to
 * the container and returns the view itself as the page key. isViewFromObject compares that key by
 * identity, and destroyItem removes it. Small banners load mSmallImg at 360x97dp and others load
 * mImage at 360x120dp, each with its own drawable for the loading, error and null-URL cases.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Stored as the passed list; after changing it, the owner must call notifyDataSetChanged so
     * getCount and the pages agree.
     */
    private ArrayList<Banner> banners;
    private boolean useSmallImage;
    private boolean hasMargin;
    /**
     * Static, so the first constructor call builds them and every later instance shares them.
     */
    private static ImageRequest smallBannerOptions;
    private static ImageRequest bigBannerOptions;

    public BannerPagerAdapter(ArrayList<Banner> banners, boolean useSmallImage) {
        // Defaults to 14dp start and end margins around each image.
        this(banners, useSmallImage, true);
    }

    public BannerPagerAdapter(ArrayList<Banner> banners, boolean useSmallImage, boolean hasMargin) {
        this.banners = banners;
        this.useSmallImage = useSmallImage;
        this.hasMargin = hasMargin;
        if (bigBannerOptions == null) {
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.fallbackRes(R.drawable.bg_banner);
            builder.placeholder(R.drawable.bg_banner);
            builder.errorRes(R.drawable.bg_banner);
            builder.size(ScreenUtil.dpToPx(360f), ScreenUtil.dpToPx(120f));
            bigBannerOptions = builder.build();
        }
        if (smallBannerOptions == null) {
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.fallbackRes(R.drawable.bg_banner_s);
            builder.placeholder(R.drawable.bg_banner_s);
            builder.errorRes(R.drawable.bg_banner_s);
            builder.size(ScreenUtil.dpToPx(360f), ScreenUtil.dpToPx(97f));
            smallBannerOptions = builder.build();
        }
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // for rtl
        int index = UrlConfig.isRtlLanguage() ? getCount() - 1 - position : position;
        // Under RTL the order is mirrored: with 3 banners, page 0 shows banners[2] and page 2
        // shows banners[0].
        View v = createBannerView(container, index);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Stops any running animation before the page leaves the container.
        view.clearAnimation();
        container.removeView(view);
    }

    private View createBannerView(ViewGroup parent, int position) {
        // Inflated with the application context and attachToRoot false; instantiateItem adds the
        // view itself.
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.iten_banner_pager, parent, false);
        RoundImageView1 roundImageView1 = (RoundImageView1) view.findViewById(R.id.riv_ads_beanner);
        roundImageView1.setType(1);
        roundImageView1.setBorderRadius(8f);
        roundImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roundImageView1.getLayoutParams();
        // Both margins are set in either case, so the values in the layout file never apply.
        if (hasMargin) {
            layoutParams.setMarginEnd(ScreenUtil.dpToPx(14));
            layoutParams.setMarginStart(ScreenUtil.dpToPx(14));
        } else {
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
        }
        // Glide decodes to the override size, dpToPx of 360x97dp here and 360x120dp below;
        // placeholder, error and fallback all use the same drawable.
        if (useSmallImage) {
            Glide.with(roundImageView1).asBitmap().load(banners.get(position).mSmallImg)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_banner_s).error(R.drawable.bg_banner_s)
                            .fallback(R.drawable.bg_banner_s).override(ScreenUtil.dpToPx(360f), ScreenUtil.dpToPx(97f)))
                    .into(roundImageView1);
        } else {
            Glide.with(roundImageView1).asBitmap().load(banners.get(position).mImage)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_banner).error(R.drawable.bg_banner)
                            .fallback(R.drawable.bg_banner).override(ScreenUtil.dpToPx(360f), ScreenUtil.dpToPx(120f)))
                    .into(roundImageView1);
        }
        return view;
    }
}
