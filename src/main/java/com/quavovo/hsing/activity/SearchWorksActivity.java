/*
 * Searches one owner's works by keyword and shows the paged results in a list, with deletion
 * offered only when the owner is the signed-in user. A new search starts from the IME search key
 * or the menu item, and the adapter's load-more calls onAction for the next page; both go through
 * searchWorks. Row taps reach onValuesChanged, which either opens FriendsSongActivity or shows the
 * delete dialog. A confirmed delete starts DeleteSongTask, and onEvent removes the row when the
 * result event arrives. The works list is shared with the adapter and changed in place, and
 * selectedPosition carries the tapped row from the click to the dialog.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.WorksAdapter;
import com.quavovo.hsing.async.DeleteSongTask;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAction handles load-more, onValuesChanged handles row clicks, and onEvent handles delete
 * results from the event bus.
 */
public class SearchWorksActivity extends BasicUmengReportActivity implements ActionCallback,
        IntPairCallback, EventBus.EventListener {
    private RecyclerView recyclerView;
    private WorksAdapter worksAdapter;
    /**
     * Backing list of the adapter; it is only changed in place and then followed by
     * notifyDataSetChanged, so the adapter always sees the same list object.
     */
    private ArrayList<SongFriendsCircleItem> works;
    private ConfirmDialog deleteDialog;
    private EditText searchEditText;
    private RelativeLayout noDataLayout;
    private NoDataView2 noDataView;
    /**
     * ownerUid comes from the "uid" extra and is 0 when it is missing; selectedPosition is the
     * last row clicked and is read later by the delete dialog's positive button.
     */
    private int ownerUid, selectedPosition;
    /**
     * Counts the response entries of the current search that failed to parse; a new search resets
     * it, and it is added to the load-more offset.
     */
    private int skippedCount;
    /**
     * Set only when a first page succeeds, so load-more keeps paging the same keyword even if the
     * search box has been edited since.
     */
    private String lastKeyword;

    /**
     * Built lazily by showDeleteDialog and then reused; the positive button deletes whatever row
     * selectedPosition points to when it is pressed, not when the dialog was built.
     */
    private ConfirmDialog createDeleteDialog(Activity activity) {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setTitle(ResourceHelper.getInstance().getString(R.string.confirm_delete));
        deleteDialog.setMessage(ResourceHelper.getInstance().getString(R.string.you_will_lost_praise_and_comment));
        deleteDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int extra) {
                        handle.cancel();
                    }
                });
        deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int extra) {
                        handle.cancel();

                        // When selectedPosition is outside the current list, nothing is deleted
                        // and no loading dialog is shown.
                        if (works.size() > selectedPosition && selectedPosition >= 0) {
                            // The loading dialog stays up until onEvent dismisses it when the
                            // delete result arrives.
                            LoadingDialog2.show(SearchWorksActivity.this,
                                    ResourceHelper.getInstance().getString(R.string.deleting), false);
                            SongFriendsCircleItem item = works.get(selectedPosition);
                            DeleteSongTask deleteSongTask = new DeleteSongTask(item.mSong.SongId, item.mMode);
                            deleteSongTask.deleteSong();
                        }
                    }
                });
        return deleteDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_works);

        // onEvent does not check the message type, so both registered types are handled as delete
        // results.
        EventBus.getInstance().register(this, 201, 211);
        ownerUid = getIntent().getIntExtra("uid", 0);
        initSearchBar();
        initViews();
    }

    private void initSearchBar() {
        searchEditText = ToolbarHelper.addSearchBar(getToolbar(), this, clickListener);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the search action starts a new search; returning false leaves the
                    // editor's default handling in place.
                    searchWorks(0);
                }
                return false;
            }
        });
        searchEditText.setTextAppearance(this, R.style.search_edit_text);
        searchEditText.setHint(ResourceHelper.getInstance().getString(R.string.input_search2));
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        KeyboardUtils.showKeyboardDelayed(searchEditText);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.search_rv);
        works = new ArrayList<SongFriendsCircleItem>();
        // Both branches build the adapter the same way; only selectability differs, so row
        // selection is on only for the signed-in user's own works.
        if (ownerUid == HSingApplication.getInstance().getUid()) {
            worksAdapter = new WorksAdapter(works, 9);
            worksAdapter.setSelectable(true);
        } else {
            worksAdapter = new WorksAdapter(works, 9);
            worksAdapter.setSelectable(false);
        }

        setLifecycleListener(worksAdapter);

        worksAdapter.setLoadMoreListener(this);
        worksAdapter.setClickListener(this);
        recyclerView.setAdapter(worksAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
        noDataView = (NoDataView2) findViewById(R.id.search_no_data);
        noDataView.setNoDataText(R.string.no_works);
        noDataView.setBackgroundImg(R.drawable.load_no_search);
        // Stays hidden until a search returns no works.
        noDataView.hide();
    }

    /**
     * start is the offset into the server's results. 0 starts a new search that replaces the list
     * and re-enables load-more. Any other value appends a page. A new search reads the keyword
     * from the box and a page reuses the last search's keyword, so a blank or whitespace-only
     * keyword only shows a toast and sends nothing.
     */
    private void searchWorks(final int start) {
        // For example, a box holding "  rain " searches "rain", and a load-more after it also
        // sends "rain" even if the box now says something else.
        final String keyword = start == 0 ? searchEditText.getText().toString().trim() : lastKeyword;
        if (TextUtils.isEmpty(keyword)) {
            CustomToast.showPlainText(this, HSingApplication.getResString(R.string.input_works_name));
            return;
        }

        hideSoftInput(searchEditText);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("singerUid", ownerUid);
        params.put("start", start);
        // The page size must match the 20 checked below to decide when paging ends.
        params.put("pageSize", 20);
        params.put("keyword", keyword);
        params.put("action", "song.searchSong");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // Only status 200 is handled; any other status or a JSON parse error leaves the list, the
        // keyword and the offset as they were, with no message to the user.
        HttpUtils.request(UrlConfig.webIndexUrl, "song.searchSong", HttpUtils.HttpMethod.POST,
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int status, String result, int retCode, Object data) {
                        if (status == 200) {
                            try {
                                JSONObject json = new JSONObject(result);
                                JSONArray worksArray = json.getJSONArray("response_data");
                                // The list and paging state are reset only after a first page
                                // succeeds, so a failed new search keeps showing the previous
                                // results.
                                if (start == 0) {
                                    lastKeyword = keyword;
                                    skippedCount = 0;
                                    works.clear();
                                    worksAdapter.setLoadMoreEnabled(true);
                                }

                                if (worksArray.length() > 0) {
                                    for (int index = 0; index < worksArray.length(); index++) {
                                        // Entries that fail to parse are counted, not shown, so
                                        // the next offset still matches the server's position.
                                        // With 20 entries of which 2 fail, works grows by 18 and
                                        // skippedCount by 2, so the next start is 20.
                                        SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(worksArray.getJSONObject(index));
                                        if (item != null) {
                                            works.add(item);
                                            //cache this song
                                            SongInfoManager.getInstance().cacheSong(item);
                                        } else {
                                            skippedCount++;
                                        }
                                    }
                                }

                                // A full refresh is used because the list may have been cleared as
                                // well as extended.
                                worksAdapter.notifyDataSetChanged();

                                if (works.isEmpty()) {
                                    noDataView.showNoDataText();
                                } else {
                                    noDataView.hide();
                                }

                                // Uses the raw array length, unparsed entries included. A page of
                                // 13 ends paging, while a full page of 20 leaves load-more on even
                                // if the next page comes back empty.
                                if (worksArray.length() < 20) {
                                    worksAdapter.setLoadMoreEnabled(false);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, null);
    }

    @Override
    protected void onPageResumed() {
    }

    @Override
    protected void onPagePaused() {
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onAction() {
        // The load-more offset is the number of items already shown plus the entries skipped
        // because they failed to parse. After two full pages, start is 40.
        searchWorks(works.size() + skippedCount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {
        // This item's id is cancel_id, but it is labelled "search", and onOptionsItemSelected runs
        // a new search when it is chosen.
        MenuItem item = mMenu.add(Menu.NONE, R.id.cancel_id, Menu.NONE, ResourceHelper.getInstance().getString(R.string.search));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setEnabled(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        worksAdapter.clear();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel_id) {
            searchWorks(0);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }

    /**
     * Does nothing for a null field; otherwise hides the keyboard through the field's window
     * token.
     */
    protected void hideSoftInput(EditText edit) {
        if (edit == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Passes the ids of every loaded work plus the tapped position, so the next screen gets the
     * whole result list and the row to start from. opType is 0 for the row, 1 for gift and 2 for
     * comment, as set in onValuesChanged.
     */
    public void openFriendsSong(int position, int opType) {
        if (position < 0) {
            return;
        }

        ArrayList<Integer> userSongs = new ArrayList<Integer>();
        if (works != null) {
            for (int index = 0; index < works.size(); index++) {
                userSongs.add(works.get(index).mSong.SongId);
            }
        }

        Intent intent = new Intent(this, FriendsSongActivity.class);
        intent.putExtra("extra_ids", userSongs);
        intent.putExtra("extra_position", position);
        // Tells the next screen whether the works belong to the signed-in user.
        intent.putExtra("extra_myself", ownerUid == HSingApplication.getInstance().getUid());
        intent.putExtra("extra_type", opType);
        ActivityLauncher.start(this, intent);
    }

    public void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = createDeleteDialog(this);
        }
        // Showing only when not already visible keeps repeated taps from showing the dialog twice.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void onValuesChanged(int extra, int position) {
        // Stored before dispatch so the delete dialog, which reads it later, acts on this row.
        selectedPosition = position;
        switch (extra) {
            case R.id.song_friends_layout:
                openFriendsSong(position, 0);
                break;
            case R.id.song_friends_item_gift:
                openFriendsSong(position, 1);
                break;
            case R.id.song_friends_item_comment:
                openFriendsSong(position, 2);
                break;
            case R.id.song_friends_delete:
                showDeleteDialog();
            default:
                break;
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Dismissed for every message, success or failure, so the loading dialog from the delete
        // confirmation always closes.
        LoadingDialog2.dismiss();
        if (msg.success) {
            try {
                // The deleted work is found by the song id the message carries: a delete from the
                // work's page (opened by the adapter itself) leaves selectedPosition as it was.
                // When no row has it, the exception is caught and the list is left as it is.
                int position = -1;
                // The loop does not stop at the first match, so with duplicate ids the last
                // matching row is removed.
                for (int index = 0; index < works.size(); index++) {
                    if (works.get(index).mSong.SongId == msg.id) {
                        position = index;
                    }
                }
                works.remove(position);
                worksAdapter.notifyDataSetChanged();
                if (works.size() == 0) {
                    noDataView.showNoDataText();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.delete_fail));
        }
    }
}
