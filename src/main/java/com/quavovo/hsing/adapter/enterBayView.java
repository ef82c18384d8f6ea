/*
 * Drives a focus page made of three row kinds held in one Object list: a String becomes a heading,
 * a LiveModule becomes a two-column staggered grid of live rooms, and a UserModule becomes a
 * vertical list of users. getItemViewType maps each item's class to 1003, 1004 or 1005,
 * onCreateViewHolder inflates the matching layout, and each grid or list holder builds its own
 * nested RecyclerView with an adapter over a list the holder owns. Binding copies a module's
 * content into that holder's list and notifies the nested adapter. The class also acts as a click
 * listener that forwards the clicked view's id and an int tag to the IntPairCallback given to the
 * constructor.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.LiveKRoom;
import com.quavovo.hsing.model.LiveModule;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.model.UserModule;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

public class enterBayView extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,IntPairCallback {

    private Context context;
    private ArrayList<Object> items = null;
    private IntPairCallback listener;

    /**
     * Spaces the live-room grid into two columns: the outer edge of each card gets 14.67dp and the
     * inner edge 5.33dp, so the gap between columns is 10.67dp, and most cards get 10.67dp below.
     */
    public static class SpacingItemDecoration extends RtlAwareItemDecoration {


        protected int spacingSmall ;
        protected int spacingLarge ;
        protected int spacingTop ;
        protected int spacingBottom ;

        public SpacingItemDecoration() {
            super();
            Context context = HSingApplication.getContext();
            // Sizes are converted from dp to pixels once, using the application's display metrics.
            spacingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    5.33f, context.getResources().getDisplayMetrics());
            spacingLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    14.67f, context.getResources().getDisplayMetrics());
            spacingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    0f, context.getResources().getDisplayMetrics());
            spacingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10.67f, context.getResources().getDisplayMetrics());
        }

        @Override
        public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Both casts require the RecyclerView to use a StaggeredGridLayoutManager, as
            // OnlineLiveHolder sets up.
            StaggeredGridLayoutManager.LayoutParams lp
                    = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) parent.getLayoutManager();
            int pos = lp.getViewLayoutPosition();
            // Span index rather than position decides the column, since a staggered grid can place
            // an item in either span.
            int col = lp.getSpanIndex();
            int itemCount = lm.getItemCount();

            int top = spacingTop;
            int bottom = spacingBottom;
            int left, right;

            // With no items nothing is set, leaving outRect as it came in.
            if(itemCount == 0)
            {
                return;
            }

            // The last row gets a smaller bottom spacing
            if(itemCount % 2 == 0) {
                // With 6 items positions 4 and 5 get 7.33dp at the bottom; with 5 items only
                // position 4 does, since the last row holds one card.
                if ((pos == itemCount - 1)) {
                    bottom = ScreenUtil.dpToPx(7.33f);
                } else {
                    if (pos == itemCount -2) {
                        bottom = ScreenUtil.dpToPx(7.33f);
                    }
                }
            } else {
                if ((pos == itemCount - 1)) {
                    bottom = ScreenUtil.dpToPx(7.33f);
                }
            }

            if (pos == 0 || pos == 1)
            {
                top = spacingTop;
            } else {
                top = 0;
            }

            // An odd span gets the small gap on its left and the large one on its right, an even
            // span the reverse, so the two small gaps meet between the columns.
            if (col % 2 != 0) {
                left = spacingSmall;
                right = spacingLarge;
            } else {
                left = spacingLarge;
                right = spacingSmall;
            }

            outRect.set(left, top, right, bottom);
        }
    }

    public class HeadHolder extends RecyclerView.ViewHolder
    {
        TextView title;

        public HeadHolder(View head)
        {
            super(head);
            title = (TextView)head.findViewById(R.id.head_tv);
            // Default heading text; onBindViewHolder replaces it with the item's String.
            title.setText(ResourceHelper.getInstance().getString(R.string.inshow));
        }
    }

    public static class OnlineLiveHolder extends RecyclerView.ViewHolder
    {
        RecyclerView recyclerView;
        /**
         * Owned by the holder and shared with LiveRoomAdapter, so refilling it and notifying
         * updates the grid.
         */
        ArrayList<LiveKRoom> lives;
        LiveRoomAdapter adapter;

        public OnlineLiveHolder(View view)
        {
            super(view);

            recyclerView = (RecyclerView)view.findViewById(R.id.focus_live_online_rv);
            lives = new ArrayList<LiveKRoom>();
            adapter = new LiveRoomAdapter(lives, view.getContext(),false);

            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            // Added once here; adding it at bind time would stack another set of offsets on every
            // rebind.
            recyclerView.addItemDecoration(new SpacingItemDecoration());

            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);


        }
    }

    public static class OfflineUserHolder extends RecyclerView.ViewHolder
    {
        RecyclerView recyclerView;
        ArrayList<UserItem> users;
        AnchorAdapter adapter;

        public OfflineUserHolder(View view)
        {
            super(view);

            recyclerView = (RecyclerView)view.findViewById(R.id.focus_live_offline_rv);
            // AnchorAdapter keeps this reference, so clearing and refilling it here is what
            // changes the nested list.
            users = new ArrayList<UserItem>();
            adapter = new AnchorAdapter(users);

            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(HSingApplication.getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    public enterBayView(ArrayList<Object> items, Context ctx,IntPairCallback cb)
    {
        super();

        this.items = items;
        this.context = ctx;
        this.listener = cb;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (type)
        {
            case 1003:
            {
                view = LayoutInflater.from(context).inflate(R.layout.item_focus_live_head,
                        parent, false);
                holder = new HeadHolder(view);

            } break;

            case 1004:
            {
                view = LayoutInflater.from(context).inflate(R.layout.item_focus_live_online,
                        parent, false);
                holder = new OnlineLiveHolder(view);
            } break;

            case 1005:
            {
                view = LayoutInflater.from(context).inflate(R.layout.item_focus_live_offline,
                        parent, false);
                holder = new OfflineUserHolder(view);

            } break;

            // Any other type yields no holder; getItemViewType only produces the three types
            // above.
            default:
                break;
        }

        return holder;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Anything that is neither LiveModule nor UserModule also gets 1003, and binding then
        // casts it to String, so the list may only hold those three kinds.
        int type = 1003;
        Object item = items.get(position);

        if(item instanceof LiveModule)
        {
            type = 1004;
        }
        else if(item instanceof UserModule)
        {
            type = 1005;
        }
        else if(item instanceof String)
        {
            type = 1003;
        }

        return type;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Views other than item_kroom_total_layout must carry an Integer as their plain tag; that
        // layout keeps its int under the tag keyed by its own id.
        if (view.getId() != R.id.item_kroom_total_layout) {
            listener.onValuesChanged(view.getId(),(int)view.getTag());
        } else {
            listener.onValuesChanged(view.getId(),(int)view.getTag(R.id.item_kroom_total_layout));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        Object item = items.get(pos);
        // Type is recomputed from the item so the cast below matches the holder built for it.
        int type = getItemViewType(pos);
        switch (type)
        {
            case 1003:
            {
                String head = (String)item;
                HeadHolder idleH =
                        (HeadHolder)holder;
                idleH.title.setText(head);

            } break;

            case 1004:
            {
                LiveModule liveModule = (LiveModule)item;
                ArrayList<LiveKRoom> lives = liveModule.getLiveList();

                // Only a non-empty live list replaces the grid's rooms; an empty one leaves them
                // unchanged.
                if(lives.isEmpty() == false)
                {
                    OnlineLiveHolder liveH = (OnlineLiveHolder) holder;
                    liveH.lives.clear();
                    liveH.lives.addAll(lives);
                    liveH.adapter.notifyDataSetChanged();
                }
            } break;

            case 1005:
            {
                UserModule userModule = (UserModule) item;
                ArrayList<UserItem> users = userModule.getUserList();

                // Same rule as the live grid: an empty user list leaves the nested rows unchanged.
                if(users.isEmpty() == false)
                {
                    OfflineUserHolder userH = (OfflineUserHolder) holder;
                    userH.users.clear();
                    userH.users.addAll(users);
                    userH.adapter.notifyDataSetChanged();
                }
            } break;

            default:
                break;
        }
    }

    @Override
    public void onValuesChanged(int id, int position) {

    }
}
