/*
 * Hosts a CharmFragment inside R.id.frame_layout, passing it its start-up arguments, and adds a
 * question menu item that opens BaseWebViewActivity on ApiConfig.charmListUrl. onCreate sets the
 * layout and toolbar before adding the fragment, so the frame container exists when the
 * transaction runs.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.CharmFragment;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

public class RadioLiveCharmActivity extends BasicActivity {
    private CharmFragment charmFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charm);
        ToolbarHelper.setBackTitleRes(this.getToolbar(), this, R.string.radio_live_charm_rank, clickListener);
        initCharmFragment();
    }

    /**
     * Builds the fragment's argument Bundle and attaches it before the add, because setArguments
     * must be called before the fragment is attached to the manager.
     */
    private void initCharmFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        charmFragment = new CharmFragment();
        Bundle bundle = new Bundle();
        // charm_from is always 4 here and extra_first_tap always 0. Only select_tab comes from the
        // launching Intent, and it defaults to 0 when the extra is absent.
        bundle.putInt("charm_from", 4);
        Intent intent = getIntent();
        if (intent != null) {
            bundle.putInt("select_tab", intent.getIntExtra("select_tab", 0));
        }
        bundle.putInt("extra_first_tap", 0);
        charmFragment.setArguments(bundle);
        transaction.add(R.id.frame_layout, charmFragment, "mCharmFragment");
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        // The tradeoff is that the add can be lost on a state restore instead.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question, menu);
        menu.findItem(R.id.menu_question).setTitle(ResourceHelper.getInstance().getString(R.string.question));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_question) {
            Intent intent = new Intent(this, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", ApiConfig.charmListUrl);
            startActivity(intent);
        }

        // Runs after the question-item branch, so the super handling and SensorsData menu tracking
        // happen for every item, including menu_question.
        boolean isSuper = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return isSuper;
    }
}
