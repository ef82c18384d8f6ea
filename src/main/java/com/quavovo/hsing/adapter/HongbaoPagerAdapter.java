/*
 * Pages through hongbao send options, inflating a fresh SendHongbaoItemLayout for each position
 * and binding it to that list entry. Pages are never recycled: destroyItem only detaches the view.
 * instantiateItem returns the view itself, so isViewFromObject compares by identity.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SendHongbao;
import com.quavovo.hsing.views.SendHongbaoItemLayout;

import java.util.ArrayList;

public class HongbaoPagerAdapter extends PagerAdapter{

    private ArrayList<SendHongbao> hongbaos;

    public HongbaoPagerAdapter(ArrayList<SendHongbao> hongbaos) {
        this.hongbaos = hongbaos;
    }

    private View createPageView(ViewGroup container, int position) {

        // The container is passed only so the layout params resolve. The view is not attached
        // here; instantiateItem adds it.
        SendHongbaoItemLayout view = (SendHongbaoItemLayout) LayoutInflater
                .from(HSingApplication.getContext()).inflate(
                        R.layout.send_hongbao_layout, container, false);
        view.bind(hongbaos.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        view.clearAnimation();
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return hongbaos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = createPageView(container, position);
        container.addView(item);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
