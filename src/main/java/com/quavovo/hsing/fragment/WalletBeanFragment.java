/*
 * Shows a fixed page of text about beans, with every string read through ResourceProvider, and one
 * button that opens a web view at ApiConfig.taskUrl. The views are filled in onActivityCreated,
 * after onCreateView has inflated the layout, so getView() is non-null there. The remaining
 * lifecycle overrides call their super method first and then pass the event to the SensorsData
 * tracking helper.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResourceProvider;

public class WalletBeanFragment extends Fragment {

    /**
     * Each of the four labels is looked up and filled in turn through one reused variable. The
     * button is stored in the beanButton field declared at the end of the class.
     */
    private void initViews() {
        TextView content = (TextView) getView().findViewById(R.id.tv_wallet_beans_title1);
        content.setText(ResourceProvider.getInstance().getString(R.string.wallet_beans_title1));
        content = (TextView) getView().findViewById(R.id.tv_wallet_beans_content1);
        content.setText(ResourceProvider.getInstance().getString(R.string.wallet_beans_content1));
        content = (TextView) getView().findViewById(R.id.wallet_beans_title2);
        content.setText(ResourceProvider.getInstance().getString(R.string.wallet_beans_title2));
        content = (TextView) getView().findViewById(R.id.tv_wallet_beans_content2);
        content.setText(ResourceProvider.getInstance().getString(R.string.wallet_beans_content2));
        beanButton = (Button) getView().findViewById(R.id.bean_button);
        beanButton.setText(ResourceProvider.getInstance().getString(R.string.wallet_beans_button_text));
        beanButton.setOnClickListener(new View.OnClickListener(){
            @Override
            @SensorsDataInstrumented
            public void onClick(View view){
                // The URL goes in the base_webview_url extra, and the click is reported to
                // analytics after the activity starts.
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiConfig.taskUrl);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_bean2, container, false);
        return view;
    }

    /**
     * These hooks forward visibility, resume and view-creation events to the tracking helper after
     * the framework call, so the analytics see this fragment as a screen.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    private Button beanButton;

}
