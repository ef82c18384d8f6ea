/*
 * Shows rooms in a three-column RecyclerView grid, each cell with a cover, name, user count and
 * tags, and reports taps as positions. A room with rid 0 is drawn as an empty placeholder cell
 * with a default portrait. Other rooms get their cover image, user count and, when live, a talk
 * tag. onBindViewHolder stores the position in the item's tag and sets the adapter itself as click
 * listener; onClick then passes that tag to OnItemClickListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class RadioEndAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<KRoom> rooms;
    private LayoutInflater inflater;
    /**
     * Public; when it is null at bind time, no click handler is attached.
     */
    public OnItemClickListener listener;

    public RadioEndAdapter(Context context, ArrayList<KRoom> rooms, OnItemClickListener listener) {
        this.context = context;
        this.rooms = rooms;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RadioEndViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_radio_end, parent, false);
        return new RadioEndViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // The position stored as tag in onBindViewHolder.
        int position = (int) view.getTag();
        listener.onItemClick(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadioEndViewHolder vh = (RadioEndViewHolder) holder;
        KRoom room = rooms.get(position);
        // Rooms of type 2 show the extra icon.
        if (room.getType() == 2)
            vh.kockIcon.setVisibility(View.VISIBLE);
        else
            vh.kockIcon.setVisibility(View.GONE);
        // Cell size for three columns: 307.33dp minus two 11.33dp gaps and two 6.67dp gaps,
        // divided by three, which is about 90dp each (271.33 / 3), computed in pixels.
        int itemWidth = (ScreenUtil.dpToPx(307.33f) - ScreenUtil.dpToPx(11.33f) * 2 - ScreenUtil.dpToPx(6.67f) * 2) / 3;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.portraitContainer.getLayoutParams();
        params.height = params.width = itemWidth;
        vh.portraitContainer.setLayoutParams(params);
        vh.portraitContainer.requestLayout();
        RelativeLayout.LayoutParams kockParams = (RelativeLayout.LayoutParams) vh.kockIcon.getLayoutParams();
        kockParams.bottomMargin = ScreenUtil.dpToPx(5.33f);
        vh.kockIcon.requestLayout();
        // Shows the shadow and hides the talk tag as defaults, so a recycled holder does not keep
        // a previous room's state.
        vh.bottomShadow.setVisibility(View.VISIBLE);
        vh.talkTag.setVisibility(View.GONE);
        // rid 0 marks a placeholder: text and count are cleared, and a default portrait at cell
        // size is shown instead of the cover.
        if (room.getRid() == 0) {
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) vh.defaultPortrait.getLayoutParams();
            vh.numText.setVisibility(View.GONE);
            vh.bottomShadow.setVisibility(View.GONE);
            vh.portrait.setVisibility(View.GONE);
            vh.text.setText("");
            rParams.height = rParams.width = itemWidth;
            vh.defaultPortrait.setLayoutParams(rParams);
            vh.defaultPortrait.requestLayout();
            vh.defaultPortrait.setVisibility(View.VISIBLE);
        } else {
            vh.bottomShadow.setVisibility(View.VISIBLE);
            vh.numText.setVisibility(View.VISIBLE);
            // Talk tag only for live rooms; otherwise the hidden default set above stays.
            if (room.isLiving()) {
                vh.talkTag.setText(room.getRadio_tag());
                vh.talkTag.setVisibility(View.VISIBLE);
            }
            vh.numText.setVisibility(View.VISIBLE);
            vh.numText.setText(String.valueOf(room.getUsers()));
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vh.portrait.getLayoutParams();
            // Copies the portrait's configured width into its height.
            params2.height = params2.width;
            vh.portrait.requestLayout();
            vh.portrait.setVisibility(View.VISIBLE);
            vh.defaultPortrait.setVisibility(View.GONE);
            ImageLoader.getInstance().showUrlWith(vh.portrait, room.getPic_url(), ImageDefaults.listBgOptions);
            vh.text.setText(room.getRname());
        }
        // onClick relies on the listener, so tag and handler are attached only when a listener
        // exists.
        if (listener != null) {
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(this);
        }
    }

    public static class RadioEndViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout portraitContainer;
        RoundImageView1 portrait;
        TextView numText;
        TextView text;
        TextView talkTag;
        RoundImageView1 defaultPortrait;
        ImageView bottomShadow;
        ImageView kockIcon;

        public RadioEndViewHolder(View itemView) {
            super(itemView);
            portraitContainer = (RelativeLayout) itemView.findViewById(R.id.item_kroom_visit_portrait_ll);
            defaultPortrait = (RoundImageView1) itemView.findViewById(R.id.item_default);
            portrait = (RoundImageView1) itemView.findViewById(R.id.item_kroom_visit_portrait);
            text = (TextView) itemView.findViewById(R.id.item_kroom_visit_text);
            numText = (TextView) itemView.findViewById(R.id.item_kroom_visit_num);
            talkTag = (TextView) itemView.findViewById(R.id.item_kroom_talk_tag);
            bottomShadow = (ImageView) itemView.findViewById(R.id.bottom_shadow);
            kockIcon = (ImageView) itemView.findViewById(R.id.item_kroom_kock_iv);
        }
    }
}
