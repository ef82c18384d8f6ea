/*
 * Abstract base activity that adds a song-search item to the toolbar menu of its subclasses.
 * Choosing that item opens SearchActivity; the selection is then still passed to the superclass
 * and sent to the analytics tracker.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.ui.recorded.SearchActivity;
import com.quavovo.hsing.utils.ResourceHelper;

public abstract class SearchSongActionBarActivity extends BasicUmengReportActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_song, menu);
        MenuItem item = menu.findItem(R.id.menu_search_song);
        item.setTitle(ResourceHelper.getInstance().getString(R.string.search_result));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search_song) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        // The superclass is called for every item, including the search item, and its result is
        // what this method returns.
        boolean bole = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return bole;
    }
}
