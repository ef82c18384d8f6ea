/*
 * Hosts an H5 payment page and connects its JavaScript to PurchaseManager. Page scripts call the
 * bridge's onGetProductList and onPayProduct; each call is posted to the UI thread and forwarded
 * to paymentHelper. The manager reports back through onLoadingStart, onProductsLoaded and
 * onPurchaseSuccess, and these drive the web view by running script functions in the page.
 * paymentHelper is created and registered in onActivityCreated and released in onDestroy, so
 * bridge calls depend on the fragment having reached onActivityCreated.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.quavovo.hsing.activity.DialogWebActivity;
import com.quavovo.hsing.model.CoinProduct;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.PurchaseManager;
import com.quavovo.hsing.views.HSingWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5支付Web
 */
public class PaymentWebFragment extends WebFragment implements PurchaseManager.PurchaseListener {
    private PurchaseManager paymentHelper;

    @Override
    public HSingWebView.JsBridge createWebClient(HSingWebView webView) {
        return new PaymentWebFragment.JsBridge(webView);
    }

    public class JsBridge extends HSingWebView.JsBridge {

        public JsBridge(HSingWebView webView) {
            // HSingWebView.JsBridge is an inner class, so its constructor is called through the
            // webView instance, which becomes its enclosing object.
            webView.super();
        }

        @JavascriptInterface
        public void onGetProductList() {
            // JavascriptInterface methods run on a WebView background thread, not the main thread,
            // so the work is posted to the UI thread before PurchaseManager is touched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paymentHelper.loadProducts();
                }
            });
        }


        @JavascriptInterface
        public void onPayProduct(final String data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The raw data string from the page is passed through unparsed;
                    // PurchaseManager decides what it means.
                    paymentHelper.startPurchase(getActivity(), data);
                }
            });
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        if (requestCode == 1) {
            // Only request code 1 is forwarded, and the fragment's own activity is passed rather
            // than the activity argument.
            paymentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity());
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<CoinProduct> items) {
        webView.hideLoading();

        // Builds a JSON array of {productId, productName, price} objects; with null items it stays
        // "[]". If a put fails, the partly filled object is still appended.
        JSONArray products = new JSONArray();
        if (items != null) {
            for (CoinProduct in : items) {
                JSONObject o = new JSONObject();
                try {
                    o.put("productId", in.mProductId);
                    o.put("productName", in.mProductName);
                    o.put("price", in.mProductPrice);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                products.put(o);
            }
        }

        if (webView != null) {
            // The array text is wrapped in single quotes, so the page receives it as a string,
            // e.g. finishProductList('[{"productId":...}]').
            webView.runScript("javascript:finishProductList('" + products.toString() + "')");
        }
    }

    @Override
    public void onLoadingStart() {
        webView.showLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        paymentHelper = new PurchaseManager(getActivity());
        paymentHelper.addListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager returns true when the result belongs to it; only unclaimed results fall
        // through to the superclass.
        if (!paymentHelper.onActivityResult(requestCode, resultCode, data, getActivity())) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paymentHelper.removeListener(this);
        paymentHelper.release();
    }

    @Override
    public void onPurchaseSuccess() {
        if (webView != null) {
            webView.runScript("javascript:refreshBean()");
        }
        // Exact class comparison, so only a DialogWebActivity itself is closed, not a subclass of
        // it.
        if (getActivity()!=null && getActivity().getClass() == DialogWebActivity.class) {
            getActivity().finish();
        }
        //检查赠送积分弹窗
        GuidePageHandler.Companion.getInstance().requestCheckGavePoint();
    }
}
