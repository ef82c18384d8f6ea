/*
 * Hosts an HSingWebView inside a lazily loaded fragment and passes lifecycle, permission,
 * activity-result and menu events on to it. The view is inflated in onCreateView.
 * onActivityCreated then reads the menu type from the arguments, attaches the stored callback and
 * lets the view configure itself from the arguments. It then calls the onWebReady hook, starts any
 * pending load, and registers for events 8015 and 8018, which push JavaScript calls into the page.
 * If inflation throws, inflateFailed makes both setup and teardown skip their work. getScreenUrl
 * maps the stored url to a page title for screen tracking.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.HSingWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HSingWebView的包装类
 */

public class WebFragment extends BasicLazyLoadFragment implements ScreenAutoTracker, EventBus.EventListener{
    /**
     * Set when inflating the layout throws. onActivityCreated and onDestroy then return early, so
     * the web view is never set up or destroyed and events are never registered or unregistered.
     */
    private boolean inflateFailed;
    protected HSingWebView webView;
    /**
     * Read only by getScreenUrl; assigning it through setUrl loads nothing into the web view.
     */
    private String url;
    private WebCallback callback;
    /**
     * Stays 0 until onActivityCreated reads extra_menu_type. The values 1 and 2 pick the menu
     * inflated in onCreateOptionsMenu and gate the matching item in onOptionsItemSelected.
     */
    private int menuType;

    public interface WebCallback{
        void onPageStart();
        void onPageFinish();
        void onPageError();
    }


    public void setUrl(String url){
        this.url=url;
    }

    public void reload(){
        webView.reloadPage();
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Only request code 101 is forwarded, and only the grant results reach the web view; other
        // request codes are ignored.
        if (requestCode == 101) {
            webView.onPermissionResult(grantResults, getActivity());
        }
    }

    public void setCallback(WebCallback callback){
        this.callback=callback;
        // The callback may be set before the view exists; in that case it is kept in the field and
        // applied in onActivityCreated.
        if(webView!=null){
            webView.setWebCallback(callback);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.eventId){
            case 8018:
                if(msg.success){
                    if(webView!=null){
                        String scriptCall= "javascript:onCreateFamilyComplete()";
                        webView.runScript(scriptCall);
                    }
                    // The host activity finishes on a successful 8018 even when there is no web
                    // view to notify.
                    getActivity().finish();
                }
                break;
            case 8015:
                if(webView!=null){
                    String scriptCall= "javascript:refreshHomePage()";
                    webView.runScript(scriptCall);
                }
                break;
        }
    }

    @Override
    public String getScreenUrl() {
        // Matching uses contains, so hosts and query strings do not matter: a url ending in
        // /html/task/index.html?x=1 yields 赚豆任务. Returns null when the view or url is missing or
        // no path matches.
        if((null != webView)&&(null != url)) {
            if (url.contains("/html/global/announce.html")) {
                return "官方公告";
            }else if(url.contains("/html/task/index.html")){
                return "赚豆任务";
            }else if(url.contains("/html/member_new/index.html")){
                return "会员中心";
            }else if(url.contains("/html/new_nobility/index.html")){
                return "贵族特权";
            }else if(url.contains("/html/auto/index.html")){
                return "进场座驾";
            }else if(url.contains("/html/rank/hgtitle.html")){
                return "歌手称号";
            }else if(url.contains("/html/rank/index.html")){
                return "歌手等级";
            }else if(url.contains("/html/member_new/joinvip.html")){
                return "开通会员页面";
            }else if(url.contains("family_explain/index.html")){
                return "家族守護說明頁訪問";
            }
        }
        return null;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(inflateFailed){
            return;
        }
        // getArguments() is dereferenced directly, so the fragment must be given arguments before
        // this runs.
        menuType=getArguments().getInt("extra_menu_type",0);
        webView.setWebCallback(callback);
        webView.initFromArguments(getActivity(), this, getArguments());
        // The hook runs after the view has read its arguments and before loadIfPending, so a
        // subclass can finish configuring the page before anything loads.
        onWebReady();
        webView.loadIfPending(true);
        //注册事件监听
        EventBus.getInstance().register(this, 8015, 8018);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menuType is still 0 if this runs before onActivityCreated, and then no menu is inflated.
        switch (menuType){
            case 1:
                inflater.inflate(R.menu.menu_question, menu);
                break;
            case 2:
                inflater.inflate(R.menu.menu_vote_record, menu);
                break;
            default:
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On failure the exception is only printed and the method returns a null view.
        try{
            webView= (HSingWebView)inflater.inflate(R.layout.fragment_webview,container,false);
        }
        catch (Exception e){
            e.printStackTrace();
            inflateFailed=true;
        }
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(inflateFailed){
            return;
        }
        if(webView!=null){
            webView.destroyWebView();
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_question:
                // The item acts only when menuType is 1; either way the selection is tracked and
                // reported as handled.
                if(menuType==1){
                    Intent intent=new Intent(getActivity(), BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url",UrlConfig.nobilityRuleUrl);
                    getActivity().startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            case R.id.menu_vote_record:
                if(menuType==2){
                    Intent intent=new Intent(getActivity(), BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url",UrlConfig.voteResultUrl);
                    intent.putExtra("extra_vote_id",RoomModuleHub.getActivityModule().getLotteryModule());
                    getActivity().startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            default:
                // Unhandled items go to the superclass, and its result is returned after the
                // selection is tracked.
                boolean b = super.onOptionsItemSelected(item);
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return b;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView!=null){
            webView.resumeWebView();
        }
    }

    /**
     * Empty hook for subclasses to react to visibility changes.
     */
    protected void onVisibleChanged(boolean visible){

    }

    protected void onWebReady(){

    }

    /**
     * Returns no bridge here; subclasses can override it to supply one.
     */
    public HSingWebView.JsBridge createWebClient(HSingWebView view){
        return null;
    }
}
