/*
 * onCreateViewHolder inflates the layout id given to the constructor for each row.
 * onBindViewHolder fills the icon and name, marks the row selected when it matches
 * selectedPosition, and installs a click handler. The shared selectedPosition is changed only
 * through setSelectedPosition, which redraws every row; clearSelection and resetSelection both
 * lead there. The clicked view carries its FUTool as a tag, so the outside listener reads the tool
 * from the view.
 */
package com.quavovo.hsing.room.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.model.FUTool;

import java.util.List;

/**
 * The face tools, stickers and hand tools of the beauty panels, one row per FUTool in the row layout
 * given. A click hands the clicked view, tagged with its FUTool, to the click listener; with single
 * choice on, the clicked row also becomes the selected one.
 */
public class FaceToolAdapter extends RecyclerView.Adapter<FaceToolAdapter.ToolHolder> {

    private final Context context;
    private final List<FUTool> tools;
    /**
     * The layout may leave out tool_icon or tool_name; ToolHolder then holds null for it and
     * binding skips that part.
     */
    private final int layoutId;
    private View.OnClickListener clickListener;
    private boolean singleChoice;
    private boolean noMore;
    /**
     * NO_POSITION (-1) matches no adapter position, so no row shows as selected until one is set.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public FaceToolAdapter(Context context, List<FUTool> tools, int layoutId) {
        this.context = context;
        this.tools = tools;
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Whether the list is complete (no more tools to load).
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void enableSingleChoice() {
        setSingleChoice(true);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is used because the old selected row and the new one both need rebinding
        // to change their selected state.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedPosition(RecyclerView.NO_POSITION);
    }

    public void resetSelection() {
        clearSelection();
    }

    /**
     * Shows the list as it is now.
     */
    public void setup() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ToolHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolHolder holder, int position) {
        FUTool tool = tools.get(position);
        if (holder.icon != null) {
            // The image URL prefers img_url and falls back to preview_img when img_url is null or
            // empty.
            String url = !TextUtils.isEmpty(tool.img_url) ? tool.img_url : tool.preview_img;
            // A non-zero preview_id wins over either URL; Glide loads it as a resource id.
            if (tool.preview_id != 0) {
                // the "none" entry carries its own picture
                Glide.with(holder.itemView).load(tool.preview_id).into(holder.icon);
            } else {
                Glide.with(holder.itemView).load(url).into(holder.icon);
            }
        }
        if (holder.name != null) {
            holder.name.setText(!TextUtils.isEmpty(tool.text) ? tool.text : tool.name);
        }
        // The selected state is what drives any selector drawables in the row layout.
        holder.itemView.setSelected(position == selectedPosition);
        // The tag is how the click listener, which only receives the View, finds the FUTool of the
        // row.
        holder.itemView.setTag(tool);
        holder.itemView.setOnClickListener(v -> {
            if (singleChoice) {
                // The position is read at click time, not taken from the bound position, because
                // rows may have moved since binding. The selection is updated before the outside
                // listener runs, so the listener already sees the new selected row.
                setSelectedPosition(holder.getAdapterPosition());
            }
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView asks for this id only when stable ids are turned on.
        return tools.get(position).id;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return tools != null ? tools.size() : 0;
    }

    static class ToolHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ToolHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tool_icon);
            name = itemView.findViewById(R.id.tool_name);
        }
    }
}
