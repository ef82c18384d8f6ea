package com.quavovo.hsing.ui.recorded;

import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.fragment.DownloadedFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * The accompaniments downloaded to the device (song library "selected songs" card): the list of
 * DownloadedFragment, where a song is sung or, with a long press, deleted.
 */
public class DownloadedActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.downloaded, clickListener);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_downloaded_container, new DownloadedFragment()).commit();
        }
    }
}
