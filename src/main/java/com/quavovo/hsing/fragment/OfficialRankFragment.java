/*
 * Shows the official rank list using BaseSongFragment's shared list behaviour with event ids 507
 * and 508.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;

/**
 * 官方榜单主界面
 */
public class OfficialRankFragment extends BaseSongFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids are set and registered before the shared layout is inflated.
        setCategory(507, 508);
        EventBus.getInstance().register(this, 507, 508);

        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }
}
