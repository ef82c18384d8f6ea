/*
 * Backs a ListView of activity banners, each row showing a banner image, the banner name and an
 * ongoing or ended status with a coloured label and a 15dp icon. The image request options and
 * both status icons are built once in the constructor and shared by every row. Rows are reused
 * through a holder stored in the view's tag, so getView reads the holder back from a recycled view
 * instead of looking its children up again.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.ArrayList;

public class BannerActivityAdapter extends BaseAdapter {

    private ArrayList<Banner> banners = null;
    private LayoutInflater inflater;
    private Context context;
    private ImageRequest displayOptions;
    private Drawable ongoingIcon;
    private Drawable endedIcon;


    public BannerActivityAdapter(Context ctx, ArrayList<Banner> list){
        super();

        context = ctx;
        inflater = LayoutInflater.from(HSingApplication.getContext());
        banners = list;

        // One set of options for every image load: the memory cache is skipped, the timeout is
        // 300, and bg_banner serves as placeholder, error and fallback image.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.skipMemoryCache(true);
        builder.timeout(300);
        builder.fallbackRes(R.drawable.bg_banner);
        builder.errorRes(R.drawable.bg_banner);
        builder.placeholder(R.drawable.bg_banner);
        displayOptions = builder.build();


        ongoingIcon = ctx.getResources().getDrawable(R.drawable.activity_ongoing);
        // Bounds are needed because setCompoundDrawablesRelative draws each drawable at its own
        // bounds; both icons are 15dp square.
        ongoingIcon.setBounds(0, 0, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(15));
        endedIcon = ctx.getResources().getDrawable(R.drawable.activity_finished);
        endedIcon.setBounds(0, 0, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(15));

    }

    @Override
    public Banner getItem(int position) {
        return (Banner)banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    class ActivityViewHolder{

        LinearLayout layout;
        ImageView image;
        TextView statusView;
        TextView titleView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ActivityViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_activity, parent, false);
            holder = new ActivityViewHolder();
            holder.layout = (LinearLayout)convertView.findViewById(R.id.list_item_activity_layout);
            holder.image = (ImageView)convertView.findViewById(R.id.list_item_activity_iv);
            holder.statusView = (TextView)convertView.findViewById(R.id.list_item_activity_status_tv);
            holder.titleView = (TextView)convertView.findViewById(R.id.list_item_activity_title);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20)) / 3);
            holder.image.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder)convertView.getTag();
            // A recycled view may still carry an old background on its image, so it is cleared
            // before the new image loads.
            holder.image.setBackgroundDrawable(null);
        }

        ImageLoader.getInstance().showUrlWith(holder.image, getItem(position).mImage, displayOptions);

        Banner banner = (Banner)getItem(position);

        // Only mEnd values 0 and 1 update the status: 0 is shown as ongoing in red, 1 as ended in
        // grey.
        if(banner.mEnd == 0)
        {
            holder.statusView.setText(ResourceHelper.getInstance().getString(R.string.ongoing));
            holder.statusView.setTextColor(HSingApplication.getResColor(R.color.color_ff2f2f));
            holder.statusView.setCompoundDrawablesRelative(ongoingIcon, null, null, null);
        }
        else if(banner.mEnd == 1)
        {
            holder.statusView.setText(ResourceHelper.getInstance().getString(R.string.end));
            holder.statusView.setTextColor(Color.parseColor("#9D9D9D"));
            holder.statusView.setCompoundDrawablesRelative(endedIcon, null, null, null);
        }

        holder.titleView.setText(banner.mName);

        return convertView;
    }
}
