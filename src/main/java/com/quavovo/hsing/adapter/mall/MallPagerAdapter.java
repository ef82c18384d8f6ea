/*
 * Feeds a ViewPager one full-size image page per MallProp cover, in list order. instantiateItem
 * builds an ImageView through createPage, adds it to the container and returns that same view as
 * the page key. That is why isViewFromObject can compare by identity and destroyItem can cast the
 * key back and remove it directly. The list reference is kept as passed, so getCount reads its
 * current size.
 */
package com.quavovo.hsing.adapter.mall;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.model.MallProp;

import java.util.List;

public class MallPagerAdapter extends PagerAdapter {

    private List<MallProp> mallProps;

    public MallPagerAdapter(List<MallProp> mallProps) {
        this.mallProps = mallProps;
    }


    /**
     * Builds a fresh ImageView for every page. FIT_XY stretches the cover to fill the pager
     * without keeping its aspect ratio. position must be a valid index into mallProps.
     */
    private View createPage(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        MallProp mallProp=mallProps.get(position);
        String url=mallProp.getCover();
            // A null or empty cover URL loads the placeholder drawable itself. Otherwise the
            // placeholder shows only until the URL image arrives.
            if (TextUtils.isEmpty(url)) {
                Glide.with(container.getContext())
                        .asBitmap()
                        .load(R.drawable.ic_mall_placeholder_1)
                        .into(imageView);
            } else {
                Glide.with(container.getContext())
                        .asBitmap()
                        .load(url)
                        .placeholder(R.drawable.ic_mall_placeholder_1)
                        .into(imageView);
            }

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        view.clearAnimation();
        container.removeView(view);

    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for one.
        return mallProps == null ? 0 : mallProps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = createPage(container, position);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
