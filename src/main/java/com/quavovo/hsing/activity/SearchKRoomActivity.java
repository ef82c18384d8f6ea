/*
 * Puts a search field in the toolbar and hosts a KRoomListFragment that does the searching.
 * onCreate builds the search field first and then adds the fragment, so the fragment is created
 * before any search can be sent to it. The keyboard search key and the toolbar search item both
 * call search(true) on that fragment. The home button finishes the activity, and every menu
 * selection is sent to the analytics tracker.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.KRoomListFragment;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

public class SearchKRoomActivity extends BasicActivity {
    private MenuItem searchItem;
    private EditText searchEdit;
    private KRoomListFragment listFragment;

    private void initSearchEdit() {
        // The returned field is kept so the editor listener and getSearchEdit can reach the typed
        // query.
        searchEdit = ToolbarHelper.addSearchBar(getToolbar(), this, clickListener);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // listFragment is set only in showListFragment, which runs after this listener
                    // is installed, so a search key pressed before then is ignored.
                    if (listFragment != null) {
                        listFragment.search(true);
                    }
                }
                // Returning false leaves the default editor-action handling in place after the
                // search is triggered.
                return false;
            }
        });
        searchEdit.setHint(R.string.hint_search_kroom);
        searchEdit.setTextAppearance(this, R.style.search_edit_text);
        KeyboardUtils.showKeyboardDelayed(searchEdit);
    }

    private void triggerSearch() {
        if (listFragment != null) {
            listFragment.search(true);
        }
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    /**
     * Each call builds a new fragment, adds it to frame_layout and replaces the listFragment
     * reference that later searches use.
     */
    public void showListFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        listFragment = new KRoomListFragment();

        Bundle args = new Bundle();
        args.putInt("key_from_where", 1);
        // Arguments are attached before the fragment is added, so they are in place when it is
        // created.
        listFragment.setArguments(args);

        ft.add(R.id.frame_layout, listFragment, "SearchKRoomFragment");
        // This commit is allowed even after the activity has saved its state, but the transaction
        // is then not kept in that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_base);
        initSearchEdit();
        showListFragment();
        // Hook that runs last in onCreate; the fragment commit above is asynchronous, so the
        // fragment may not be attached yet.
        onInitComplete();
    }

    public void onInitComplete() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The id menu_search is what onOptionsItemSelected matches to start a search.
        searchItem = menu.add(0, R.id.menu_search, 0, ResourceHelper.getInstance().getString(R.string.search));
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        searchItem.setEnabled(true);

        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_search:
                triggerSearch();
                break;
        }

        // Every selected item is tracked, including unmatched ones, and true marks each selection
        // as consumed.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }
}
