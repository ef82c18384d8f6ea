/*
 * Hosts a clan search screen made of a search field in the toolbar and a SearchClanFragment that
 * performs the search. The keyboard's search action and the "search" menu item both call
 * searchClans(true) on the fragment, and getSearchEdit exposes the field to other code. onCreate
 * builds the search bar before it adds the fragment.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.SearchClanFragment;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

public class SearchClanActivity extends BasicActivity {
    private EditText searchEdit;
    private MenuItem searchMenuItem;
    private SearchClanFragment clanFragment;

    public void initData() {
    }

    private void initSearchBar() {
        searchEdit = ToolbarHelper.addSearchBar(getToolbar(), this, clickListener);
        // Returning false lets the editor's default action handling still run after the search.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The fragment is created after the search bar, so it may not exist yet.
                if (clanFragment != null) {
                    clanFragment.searchClans(true);
                }
            }
            return false;
        });
        searchEdit.setHint(R.string.input_clan_id_or_name);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setTextAppearance(this, R.style.search_edit_text);
        // The keyboard is opened after a delay.
        KeyboardUtils.showKeyboardDelayed(searchEdit);
    }

    private void doSearch() {
        if (clanFragment != null) {
            clanFragment.searchClans(true);
        }
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public void addClanFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        clanFragment = new SearchClanFragment();
        transaction.add(R.id.frame_layout, clanFragment, "SearchClanFragment");
        // Unlike commit, this does not throw if the activity's state has already been saved, but
        // the addition may then be lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        initSearchBar();

        addClanFragment();

        // 初始化数据
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id R.id.search_id is what onOptionsItemSelected matches to start a search.
        searchMenuItem = menu.add(0, R.id.search_id, 0, ResourceHelper.getInstance().getString(R.string.search));
        MenuItemCompat.setShowAsAction(searchMenuItem,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        searchMenuItem.setEnabled(true);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.search_id:
                doSearch();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        // Every item, including unmatched ones, is reported as handled.
        return true;
    }
}
