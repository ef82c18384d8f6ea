/*
 * Lists blocked users, loading them in pages from RelationManager by offset. onCreate and each
 * load-more call request PAGE_SIZE uids starting at start. Event 309 appends a page and moves the
 * offset forward. Event 3302 removes an unblocked uid and moves the offset back, so later pages do
 * not skip anyone. After either event, the empty view is shown or hidden to match the list.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.BlackListAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

/**
 * The user's blacklist (settings): the blocked users page by page, each with an "unblock" button.
 * Pages arrive as event 309 (arg1 the uids, null when empty), an unblock as event 3302 (arg1 the
 * uid).
 */
public class BlackListActivity extends BasicActivity implements EventBus.EventListener, ActionCallback {
    /**
     * A full page suggests more users may follow, and a shorter page turns load-more off.
     */
    private static final int PAGE_SIZE = 20;

    private final ArrayList<Integer> userIds = new ArrayList<>();
    private BlackListAdapter adapter;
    private NoDataView2 emptyView;
    /**
     * The offset for the next request: uids loaded so far minus those unblocked since.
     */
    private int start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.black_list, clickListener);
        emptyView = findViewById(R.id.activity_black_list_empty);
        emptyView.setNoDataText(R.string.no_black_tip1);
        adapter = new BlackListAdapter(this, userIds);
        adapter.setLoadMoreListener(this);
        RecyclerView recyclerView = findViewById(R.id.activity_black_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        EventBus.getInstance().register(this, 309, 3302);
        RelationManager.getInstance().requestBlackListPage(start, PAGE_SIZE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Load-more: asks for the next page.
     */
    @Override
    public void onAction() {
        RelationManager.getInstance().requestBlackListPage(start, PAGE_SIZE);
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (isFinishing()) {
            return;
        }
        if (msg.id == 309) {
            @SuppressWarnings("unchecked")
            ArrayList<Integer> page = (ArrayList<Integer>) msg.arg1;
            // A null page is treated as an empty one, which adds nothing and turns load-more off.
            int size = page == null ? 0 : page.size();
            if (size > 0) {
                userIds.addAll(page);
                start += size;
            }
            // For example, a 20-uid page keeps load-more on, while a 7-uid page switches it off.
            adapter.setLoadMoreEnabled(size >= PAGE_SIZE);
            adapter.notifyDataSetChanged();
        } else if (msg.id == 3302) {
            // remove here takes an Object, so it deletes the uid by value, not by position. After
            // unblocking one of 20 loaded uids, start drops to 19 to match the server list
            // shifting up.
            if (userIds.remove(msg.arg1)) {
                start--;
            }
            adapter.notifyDataSetChanged();
        }
        // This check runs after both kinds of event, so unblocking the last user shows the empty
        // text.
        if (userIds.isEmpty()) {
            emptyView.showNoDataText();
        } else {
            emptyView.hide();
        }
    }
}
