/*
 * Hosts a KRoomListFragment under a toolbar titled from kroom_visit_recent. onCreate adds the
 * fragment with "key_from_where" 0 into frame_layout and then calls the empty onContentReady hook.
 * A menu item, retitled from resources when inflated, asks the fragment to confirm deleting all
 * entries.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.KRoomListFragment;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

public class KRoomVisitActivity extends BasicActivity {

    private KRoomListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.kroom_visit_recent, clickListener);
        initFragment();
        onContentReady();
    }

    /**
     * Empty hook run last in onCreate, after the fragment transaction has been committed;
     * subclasses can override it.
     */
    public void onContentReady() {}

    public void initFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        listFragment = new KRoomListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_from_where", 0);
        listFragment.setArguments(bundle);
        transaction.add(R.id.frame_layout, listFragment, "KRoomVisitFragment");
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_clear, menu);
        MenuItem item = menu.findItem(R.id.menu_clear);
        item.setTitle(ResourceHelper.getInstance().getString(R.string.clear_all));
        return super.onCreateOptionsMenu(menu);
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int idMenuClear = R.id.menu_clear;
        // The null check covers a menu event arriving before initFragment has set the field.
        if (item.getItemId() == idMenuClear && listFragment != null) {
            listFragment.confirmDeleteAll();
        }
        // The superclass result is what gets returned, after the click is recorded for analytics.
        boolean rt=super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return rt;
    }
}
