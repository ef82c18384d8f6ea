/*
 * Lets the user search anchors by a keyword typed into a toolbar search bar and lists the matches.
 * onCreate builds the data binding, search input, adapter and listeners, starts with the list
 * hidden behind the empty view, and observes the search result of LiveRoomSearchViewModel. The
 * keyboard search action and the toolbar search item both run onRefresh, which clears the shared
 * anchors list and searches the current text; the adapter's load-more callback onAction repeats
 * the search for the same text. The observer appends each successful result to that list and
 * toggles the list and empty view to match it.
 */
package com.quavovo.hsing.room.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.RefreshListBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.room.live.adapter.LiveRoomSearchAdapter;
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomSearchViewModel;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public final class LiveRoomSearchActivity extends BasicActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        ActionCallback, LiveRoomSearchAdapter.LiveRoomItemListener {

    private RefreshListBinding binding;
    private LiveRoomSearchAdapter adapter;
    private LiveRoomSearchViewModel viewModel;

    private List<LiveRoomAnchorInfo> anchors;
    private int pageOffset;

    private EditText searchInput;

    /**
     * Must run in onCreate before any search can start, since onRefresh and onAction read
     * searchInput without a null check.
     */
    private void initSearchInput() {
        searchInput = ToolbarHelper.addSearchBar(getToolbar(), LiveRoomSearchActivity.this, clickListener);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the editor action unconsumed, so the editor still does
                // its default handling after the search starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onRefresh();
                }
                return false;
            }
        });

        searchInput.setHint(R.string.input_uid_or_host_name);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setTextAppearance(LiveRoomSearchActivity.this, R.style.search_edit_text);
        KeyboardUtils.showKeyboardDelayed(searchInput);
    }

    @Override
    public void onLiveStatusClick(final LiveRoomAnchorInfo item) {
        // The same entry call as the focus list but with 6 as the second argument; a null item
        // passes null user info.
        LiveRoomEntry.Companion.getInstance().enterRoomByAnchor(null == item ? null : item.getMUserInfo(), 6);
    }

    @Override
    public void onItemClick(final LiveRoomAnchorInfo item) {
        final Intent mIntent = new Intent(LiveRoomSearchActivity.this, UserSpaceActivity.class);
        // The "uid" extra is null when the item or its user info is missing.
        mIntent.putExtra("uid", item == null || item.getMUserInfo() == null ? null : item.getMUserInfo().uid);
        ActivityUtil.startActivity(LiveRoomSearchActivity.this, mIntent);
    }

    @Override
    public void onRefresh() {
        // Unlike the focus list, rows are cleared here before the request, so the observer can
        // always append. binding must already be set, as loadingDialog is read without checking
        // binding.
        pageOffset = 0;
        if (null != anchors) {
            anchors.clear();
        }
        if (null != binding.loadingDialog) {
            binding.loadingDialog.show();
        }
        // String.valueOf turns the Editable into its text; an empty box still searches with an
        // empty keyword.
        final String keyWord = String.valueOf(searchInput.getText());
        if (null != viewModel) {
            viewModel.searchAnchor(keyWord);
        }
    }

    @Override
    public void onAction() {
        // Runs as the adapter's load-more listener; searchAnchor takes only the keyword and the
        // observer never reads pageOffset, so the next result is appended after the rows already
        // shown.
        pageOffset += 10;
        final String keyWord = String.valueOf(searchInput.getText());
        if (null != viewModel) {
            viewModel.searchAnchor(keyWord);
        }
        if (null != binding.loadingDialog) {
            binding.loadingDialog.show();
        }
    }

    /**
     * binding.setClickListener(this) routes layout clicks here, and no click does anything.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LiveRoomSearchViewModel.class);
        // DataBindingUtil inflates the layout, makes it the content view and returns the binding
        // that every later step reads.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_room_search);
        binding.setClickListener(this);
        initSearchInput();
        anchors = new ArrayList<>();
        adapter = new LiveRoomSearchAdapter(this, anchors);

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        binding.rvLiveRoomSearch.setLayoutManager(mLayoutManager);
        binding.rvLiveRoomSearch.setHasFixedSize(true);
        adapter.setLoadMoreListener(LiveRoomSearchActivity.this);
        binding.rvLiveRoomSearch.setAdapter(adapter);
        adapter.setListener(LiveRoomSearchActivity.this);
        // Before the first search the list is hidden and the empty view shows the no-data text;
        // the observer swaps them once results arrive.
        binding.rvLiveRoomSearch.setVisibility(View.GONE);
        binding.emptyView.setNoDataText(HSingApplication.getResString(R.string.no_data));
        binding.emptyView.show();
        binding.refreshLayout.setOnRefreshListener(LiveRoomSearchActivity.this);

        if (null != viewModel) {
            LiveData<Resource<List<LiveRoomAnchorInfo>>> loadSearchResultEvent = viewModel.getSearchResult();
            if (null != loadSearchResultEvent) {
                // Observed with the activity as owner, so delivery stops when it is destroyed; a
                // value LiveData already holds is delivered once the activity is active.
                loadSearchResultEvent.observe(this, new Observer<Resource<List<LiveRoomAnchorInfo>>>() {
                    @Override
                    public void onChanged(Resource<List<LiveRoomAnchorInfo>> resource) {
                        // Each outcome ends the loading state, both the dialog and the swipe
                        // indicator.
                        if (binding != null && binding.loadingDialog != null) {
                            binding.loadingDialog.hide();
                        }
                        if (null != binding && null != binding.refreshLayout) {
                            binding.refreshLayout.setRefreshing(false);
                        }
                        // A null resource is treated like an error: existing rows stay with a
                        // reload option, otherwise the list is hidden behind the empty view.
                        if (null == resource) {
                            if (anchors.size() > 0) {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.hide();
                                }
                                if (null != adapter) {
                                    adapter.enableReload();
                                }
                            } else {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.show();
                                }
                            }
                        } else if (TextUtils.isEmpty(null != resource.errorInfo ? resource.errorInfo.message : null)) {
                            // No clear here, as onRefresh already emptied the list. Example: a
                            // search returns 10 matches and load-more returns 4 more, so 14 rows
                            // show. resource.data must be non-null on success, or addAll throws
                            // NullPointerException.
                            anchors.addAll(resource.data);
                            if (anchors.size() > 0) {
                                if (null != binding && null != binding.rvLiveRoomSearch) {
                                    binding.rvLiveRoomSearch.setVisibility(View.VISIBLE);
                                }
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.hide();
                                }
                                if (null != adapter) {
                                    adapter.setRooms(anchors);
                                }
                                // Load-more is turned off on both branches; only a result with new
                                // rows triggers notifyDataSetChanged.
                                if (resource.data.size() > 0) {
                                    if (null != adapter) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (null != adapter) {
                                        adapter.setLoadMoreEnabled(false);
                                    }
                                } else {
                                    if (null != adapter) {
                                        adapter.setLoadMoreEnabled(false);
                                    }
                                }
                            } else {
                                // No matches at all: the list is hidden and the empty view takes
                                // its place.
                                if (null != binding && null != binding.rvLiveRoomSearch) {
                                    binding.rvLiveRoomSearch.setVisibility(View.GONE);
                                }
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.show();
                                }
                            }
                        } else {
                            // On error, rows from earlier pages stay visible and the adapter
                            // offers a reload; with nothing loaded the empty view returns.
                            if (anchors.size() > 0) {
                                if (null != binding && null != binding.rvLiveRoomSearch) {
                                    binding.rvLiveRoomSearch.setVisibility(View.VISIBLE);
                                }
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.hide();
                                }
                                if (null != adapter) {
                                    adapter.enableReload();
                                }
                            } else {
                                if (null != binding && null != binding.rvLiveRoomSearch) {
                                    binding.rvLiveRoomSearch.setVisibility(View.GONE);
                                }
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.show();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the toolbar search item created in onCreateOptionsMenu.
     */
    private MenuItem searchMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a search action with id search_id that always shows in the toolbar with its label;
        // returning true lets the menu be displayed.
        searchMenuItem = menu.add(Menu.NONE, R.id.search_id, Menu.NONE, ResourceHelper.getInstance().getString(R.string.search));
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        searchMenuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar search item takes the same path as the keyboard search action; every item,
        // search or not, is reported as handled.
        if (item.getItemId() == R.id.search_id) {
            onRefresh();
        }
        return true;
    }
}
