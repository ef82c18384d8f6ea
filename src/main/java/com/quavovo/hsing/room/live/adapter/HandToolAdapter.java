/*
 * Shows hand filter types as rows, each with the type's image and a horizontal strip of that
 * type's tools in a nested single-choice FaceToolAdapter. Each row holder builds its inner strip
 * once, when it is created. On each bind the holder swaps in the row's tools and clears the inner
 * selection. It then reselects the tool whose source_img matches the entry stored for that type in
 * selectedTools, and refreshes the inner adapter.
 */
package com.quavovo.hsing.room.live.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.FUTool;
import com.quavovo.hsing.model.HandTool;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 手的滤镜类的Adapter
public class HandToolAdapter extends LoadMoreAdapter<HandTool> {
    private Context context;
    /**
     * Keys are the type number as a decimal string, and each value is a JSON object whose
     * "source_img" names the chosen tool; when null, every row is left unselected.
     */
    private JSONObject selectedTools;

    private View.OnClickListener onClickListener;


    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }


    public HandToolAdapter(Context context, List<HandTool> handTools, JSONObject selectedTools) {
        super();
        this.context = context;
        this.selectedTools = selectedTools;
        setItems(handTools);
    }

    /**
     * Every row uses the same layout, so all positions report type 0.
     */
    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        HandToolViewHolder handToolViewHolder = (HandToolViewHolder) viewHolder;
        HandTool handTool = getItem(position);
        ImageLoader.getInstance().showUrl(handToolViewHolder.typeImage, handTool.img_url);

        // Refills the holder's list in place instead of replacing it, so the list object that was
        // handed to the inner adapter at construction is the one the holder updates.
        handToolViewHolder.tools.clear();
        if (handTool.list != null) {
            handToolViewHolder.tools.addAll(handTool.list);
        }

        ((FaceToolAdapter) handToolViewHolder.toolsRecycler.getAdapter()).resetSelection();
        // With no entry for this type, the inner selection stays cleared.
        if (selectedTools != null && selectedTools.has("" + handTool.type)) {
            JSONObject headTool = null;
            try {
                // getJSONObject and getString throw JSONException when the entry is not an object
                // or lacks "source_img"; the empty catch then leaves the selection cleared.
                headTool = selectedTools.getJSONObject("" + handTool.type);
                // Example: type 3 with a stored source_img of "b.png" and tools [a.png, b.png]
                // selects position 1; the loop stops at the first match, and no match leaves the
                // selection cleared.
                for (int i = 0; i < handToolViewHolder.tools.size(); i++) {
                    if (handToolViewHolder.tools.get(i).source_img.equals(headTool.getString("source_img"))) {
                        FaceToolAdapter adapter = (FaceToolAdapter) handToolViewHolder.toolsRecycler.getAdapter();
                        adapter.setSelectedPosition(i);
                        break;
                    }
                }
            } catch (JSONException e) {
            }
        }
        // Runs on every bind, whether or not a tool was selected, so the inner strip redraws with
        // the new tools and selection.
        FaceToolAdapter adapter = (FaceToolAdapter) handToolViewHolder.toolsRecycler.getAdapter();
        adapter.notifyDataSetChanged();

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new HandToolViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hand_tools, viewGroup, false));
    }

    class HandToolViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout typeBackground;
        public ImageView typeImage;
        public RecyclerView toolsRecycler;


        public ArrayList<FUTool> tools = new ArrayList<>();

        public HandToolViewHolder(View itemView) {
            super(itemView);

            typeBackground = itemView.findViewById(R.id.head_tools_type_bg);
            typeImage = itemView.findViewById(R.id.head_tools_type);
            toolsRecycler = itemView.findViewById(R.id.head_tools_rv);

            BackgroundBuilder.ShapeBuilder.with(typeBackground).setSolidColor(HSingApplication.getResColor(R.color.pure_white_5), ScreenUtil.dpToPx(5.0F));

            toolsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            // Built once per holder over the holder's tools list, with item_hand_tools2 as its row
            // layout; later binds change only that list and the selection.
            FaceToolAdapter adapter = new FaceToolAdapter(context, tools, R.layout.item_hand_tools2);
            adapter.setNoMore(true);

            adapter.enableSingleChoice();
            adapter.resetSelection();

            // Reads the adapter's listener field now, so a listener set through
            // setOnItemClickListener after this holder exists never reaches its inner adapter.
            adapter.setOnItemClickListener(onClickListener);

            toolsRecycler.setAdapter(adapter);


            toolsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds a 20 dp gap to the right of every inner item, including the last.
                    outRect.right = ScreenUtil.dpToPx(20.0F);
                }
            });
        }
    }
}
