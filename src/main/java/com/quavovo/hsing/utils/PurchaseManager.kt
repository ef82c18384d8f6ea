/*
 * Sells in-app coin products through Google Play Billing, with the app's own server handling the
 * product list, order creation and receipt checks. loadProducts fetches coin products from the
 * server and sorts them by coin count, then calls startBillingConnection, which on setup queries
 * owned purchases and then SKU details, so the products and productIds lists must be filled first.
 * startPurchase checks Google account access, asks the server for an order and launches the
 * billing flow with a JSON trade payload in the profile id. Each purchased result is decoded, sent
 * to the server for verification and consumed on success, and registered listeners hear about
 * loading, product lists and successful purchases.
 */
package com.quavovo.hsing.utils

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.crypto.HashUtils
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.error.Base64Util
import com.quavovo.hsing.model.CoinProduct
import com.quavovo.hsing.model.TransactionInfo
import com.quavovo.hsing.utils.firebase.FirebaseEvents
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.LoadingDialog2
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset
import java.sql.Timestamp

/**
 * Manages Google Play purchases and reports the results to listeners.
 */
class PurchaseManager constructor(private val mActivity: Activity) : PurchasesUpdatedListener {

    /**
     * Callbacks for screens that show products; most calls are posted to the main handler, but
     * onPurchaseSuccess runs directly inside the receipt-verification callback.
     */
    interface PurchaseListener {

        /**
         * get product list
         */
        fun onProductsLoaded(products: ArrayList<CoinProduct>?)

        /**
         * purchase success
         */
        fun onPurchaseSuccess()

        /**
         * sku details query started
         */
        fun onLoadingStart()
    }

    /**
     * Prefixed to the account name before SHA-1 hashing to build account_key, in both requestOrder
     * and verifyPurchase.
     */
    private val signSalt = "YOUR_SIGN_SALT"

    /**
     * Sorted by ascending coin count in loadProducts; index i always matches productIds[i], and
     * querySkuDetails relies on that pairing.
     */
    private val products: ArrayList<CoinProduct> = ArrayList()

    private val productIds: ArrayList<String> = ArrayList()

    /**
     * Duplicate registrations are skipped by addListener.
     */
    private val listeners: ArrayList<PurchaseListener> = ArrayList()

    private var billingClient: BillingClient? = null

    /**
     * Set only when startPurchase has to stop and ask for account access, so the purchase can be
     * retried from onActivityResult or onRequestPermissionsResult.
     */
    private lateinit var pendingProductId: String

    private var requestPermissionDialog: ConfirmDialog? = null
    private var rejectPermissionDialog: ConfirmDialog? = null


    fun addListener(callback: PurchaseListener) {

        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
    }

    /**
     * Fills in titles, prices and SkuDetails again for the current productIds; needs a
     * billingClient from startBillingConnection, otherwise the query is skipped and listeners get
     * the unchanged list.
     */
    fun refreshSkuDetails(){

        querySkuDetails()
    }

    fun removeListener(listener: PurchaseListener?) {

        listeners.remove(listener)
    }

    /**
     * Billing client callback for purchases made in the flow. OK hands each purchase to
     * handlePurchase, a user cancel is ignored, and any other code shows the debug message (if not
     * empty) and logs a pay_fail report.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {

        val responseCode = billingResult.responseCode
        val message= billingResult.debugMessage
        Log.i("PAYTEST", "onPurchasesUpdated: $responseCode $message")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {

                if (list != null) {

                    for (purchase in list) {
                        handlePurchase(purchase)
                    }
                } else {
                    Log.i("PAYTEST", "onPurchasesUpdated: null purchase list")
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> Unit

            else -> {

                if (!TextUtils.isEmpty(message)) {
                    CustomToast.show(HSingApplication.getContext(), message)
                }

                ReportUtil.sendLog("pay_fail", "onPurchasesUpdated: $responseCode $message")
            }
        }
    }

    /**
     * Linear search over products; returns null for an unknown id or before querySkuDetails has
     * set mSku, which makes launchBillingFlow return without doing anything.
     */
    fun findSkuDetails(productId: String) : SkuDetails?{

        val total = products.size

        for(i in 0..total-1){

            if(products[i].mProductId.equals(productId)) {

                return products[i].mSku
            }
        }

        return null
    }
    /**
     * Returns true when the result belongs to the account chooser started with request code 1; a
     * chosen account (RESULT_OK) retries the purchase stored in pendingProductId.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) : Boolean{

        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                startPurchase(activity, pendingProductId)
            }
            return true
        }

        return false
    }

    /**
     * Builds a new client with this class as the purchase listener and pending purchases turned
     * on; each call replaces billingClient.
     */
    fun startBillingConnection() {

        val builder = BillingClient.newBuilder(HSingApplication.getContext()).setListener(this)
        builder.enablePendingPurchases()

        billingClient = builder.build()

        billingClient?.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                val message= billingResult.debugMessage

                Log.i("PAYTEST", "onBillingSetupFinished: $responseCode $message")

                // Owned purchases are queried before SKU details, so purchases not yet verified
                // are handled again at each connection.
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    queryPurchases()
                    querySkuDetails()

                } else {

                    // On setup failure, listeners get a null product list and the error dialog is
                    // shown, whose button finishes the activity.
                    ThreadPoolManager.getInstance().getMainHandler().post {

                        for (l in listeners) {

                            l.onProductsLoaded(null)
                        }

                        ReportUtil.sendLog("pay_fail", "onBillingSetupFinished: $responseCode $message")

                        showErrorDialog(message, responseCode)
                    }
                }
            }

            // Only logged; no reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
                Log.i("PAYTEST", "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * POSTs uid, token and package name to the product endpoint; only an HTTP 200 answer is
     * handled, and any other code leaves the lists unchanged.
     */
    fun loadProducts() {

        val params: MutableMap<String, Any> = HashMap()

        params["uid"] = HSingApplication.getContext().uid
        params["token"] = HSingApplication.getContext().token
        params["app"] = HSingApplication.getContext().packageName

        HttpUtils.request(ApiConfig.googlePlayProductsUrl, "loadProducts", HttpUtils.HttpMethod.POST, params, object : HttpUtils.ResultCallback {


            override fun onResult(code: Int, data: String?, extraInt: Int, extraObject: Any?) {

                when(code){

                    200 ->{

                        try {
                            // The response object is keyed by product id, each value holding an
                            // optional "coins" count.
                            val jsonObject = JSONObject(data)

                            var counts : ArrayList<Int> = ArrayList()
                            val productList: ArrayList<CoinProduct> = ArrayList()
                            var id: String? = null
                            var product: CoinProduct? = null
                            var value: Any? = null
                            var p : JSONObject? = null
                            val ks = jsonObject.keys()

                            while (ks.hasNext()) {

                                product = CoinProduct()

                                id = ks.next()
                                product.mProductId = id

                                value = jsonObject.get(id)

                                if (value is JSONObject) {
                                    p = value

                                    // A product without "coins" adds nothing to counts, and since
                                    // one product is placed per count, the number of products kept
                                    // equals the number of counts collected.
                                    if (p.has("coins")) {
                                        product.mCount = p.getInt("coins")
                                        counts.add(product.mCount)
                                    }
                                }

                                productList.add(product)
                            }

                            // Counts sort ascending, so the lists below are ordered from fewest to
                            // most coins.
                            counts.sort()

                            products.clear()
                            productIds.clear()

                            // order the products by their coin count
                            val total = counts.size
                            // For each sorted count the first product with that count is taken and
                            // removed, so equal counts pick separate products. Example: coins 500,
                            // 100, 100 give counts [100, 100, 500]; the first 100 takes one
                            // product, the second takes the other, then 500.
                            for(i in 0..total-1){

                                for(j in 0..productList.size-1){

                                    if(productList[j].mCount == counts[i]){

                                        products.add(productList[j])

                                        productIds.add(productList[j].mProductId)

                                        productList.removeAt(j)
                                        break
                                    }
                                }
                            }

                            // The billing connection starts only after productIds is ready,
                            // because its setup callback queries SKU details for these ids.
                            startBillingConnection()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }, 0, null)
    }

    private fun queryPurchases() {

        Log.i("PAYTEST", "queryPurchases")
        if (billingClient != null) {

            // Owned in-app purchases go through the same handlePurchase path as new ones; response
            // code 0 is OK.
            billingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP, object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(result: BillingResult, purceaseList: List<Purchase>) {

                    if (result.responseCode == 0) {
                        for (purchase in purceaseList) {
                            handlePurchase(purchase)
                        }
                    } else {
                        Log.i("PAYTEST", "queryPurchases: null purchase result")
                    }
                }
            })
        }
    }


    /**
     * Listeners hear onLoadingStart first, then onProductsLoaded with the product list on every
     * path except a failed response code, which instead reports and shows the error dialog.
     */
    private fun querySkuDetails() {

        ThreadPoolManager.getInstance().getMainHandler().post {

            for (l in listeners) {
                l.onLoadingStart()
            }
        }

        Log.i("PAYTEST", "querySkuDetails")
        val params = SkuDetailsParams
                .newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(productIds)
                .build()

        Log.i("PAYTEST", "querySkuDetailsAsync")
        billingClient?.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
                val responseCode = billingResult.responseCode
                val message = billingResult.debugMessage

                Log.i("PAYTEST", "onSkuDetailsResponse: $responseCode $message")

                if (responseCode != BillingClient.BillingResponseCode.OK) {

                    ThreadPoolManager.getInstance().getMainHandler().post {

                        ReportUtil.sendLog("pay_fail", "onSkuDetailsResponse: $responseCode $message")

                        showErrorDialog(message, responseCode)
                    }
                    return

                } else if (list == null) {
                    Log.i("PAYTEST", "onSkuDetailsResponse: null SkuDetails list")

                    ReportUtil.sendLog("pay_fail", "onSkuDetailsResponse: null SkuDetails list")
                } else {

                    var iterator : MutableIterator<SkuDetails>
                    val total = products.size

                    // Each product is matched to its SKU by the parallel productIds entry; matched
                    // details are removed from the list so later searches scan fewer items.
                    for(i in 0..total-1){

                        iterator = list.listIterator()

                        while(iterator.hasNext()){

                            val skuDetails = iterator.next()

                            if(skuDetails.sku == productIds[i]){

                                products[i].mProductName = skuDetails.title
                                products[i].mProductPrice = skuDetails.price
                                products[i].mSku = skuDetails

                                iterator.remove()

                                break
                            }
                        }
                    }
                }

                ThreadPoolManager.getInstance().getMainHandler().post {

                    for (l in listeners) {
                        l.onProductsLoaded(products)
                    }
                }

            }
        })
    }


    /**
     * Only PURCHASED items are handled; pending ones, or ones missing account identifiers or the
     * profile payload, are skipped without a report.
     */
    private fun handlePurchase(purchase: Purchase?) {

        if (purchase == null) {

            return
        }

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            var purchaseDetails = purchase.accountIdentifiers

            if(purchaseDetails == null){

                return
            }

            // the obfuscated profile id carries the trade payload set in launchBillingFlow
            var psStr = purchaseDetails.obfuscatedProfileId

            if(psStr == null){

                return
            }

            // The payload's "test" flag must equal the current test mode, so test purchases are
            // ignored in live mode and the reverse.
            if(ApiConfig.testMode != isTestPurchase(psStr)){

                return
            }

            // The stored purchase time is the device clock at handling, not the time Play
            // recorded.
            var purchaseTime = Timestamp(System.currentTimeMillis())

            var transactionInfo : TransactionInfo = TransactionInfo()

            transactionInfo.setOrderId(purchase.orderId)
            transactionInfo.setProductId(purchase.skus[0])
            transactionInfo.setSingnatureData(purchase.originalJson)
            transactionInfo.setSignature(purchase.signature)
            transactionInfo.setTradeId(getTradeId(psStr))
            // Reverses the Base64 encoding of the dot-stripped account name set in
            // launchBillingFlow.
            transactionInfo.setAccount(String(Base64Util.decode(purchase.accountIdentifiers?.obfuscatedAccountId), Charset.forName("utf-8")))
            transactionInfo.setCompleteStatus(-1)
            transactionInfo.setPurchaseTime(purchaseTime.toString())

            verifyPurchase(transactionInfo, purchase)
        }
    }

    /**
     * Does nothing if the activity is finishing. The message falls back to the generic error
     * string when the billing message is empty, and confirming the dialog finishes the activity.
     */
    private fun showErrorDialog(message:String?, code:Int) {
        if (!mActivity.isFinishing) {
            var m = HSingApplication.getResString(R.string.error)

            if (!TextUtils.isEmpty(message)) {
                m = message!!
            }

            val dialog = ConfirmDialog(mActivity)

            dialog.setMessageGravity(Gravity.START)
            dialog.setMessage(TextUtil.format2(HSingApplication.getResString(R.string.iab_error), m, code))
            dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), object : OnItemSelectListener {

                override fun onItemSelect(dialog: DialogHandle, which: Int) {

                    dialog.cancel()

                    mActivity.finish()
                }
            })
            dialog.hideNegativeButton()
            dialog.show()
        }
    }

    /**
     * Built once and reused; auto-dismiss is off, so the dialog stays up after the user is sent to
     * app settings and only Cancel closes it.
     */
    private fun showRejectPermissionDialog(activity: Activity) {

        if (rejectPermissionDialog == null) {
            rejectPermissionDialog = ConfirmDialog(activity)
            rejectPermissionDialog!!.setCancelable(false)
            rejectPermissionDialog!!.setCanceledOnTouchOutside(false)
            rejectPermissionDialog!!.setAutoDismiss(false)
            rejectPermissionDialog!!.setTitle(ResourceHelper.getInstance().getString(R.string.tip))
            rejectPermissionDialog!!.setMessage(ResourceHelper.getInstance().getString(R.string.reject_account_permission_tip))
            rejectPermissionDialog!!.setPositiveButton(ResourceHelper.getInstance().getString(R.string.allow_permission), object: OnItemSelectListener {
                override fun onItemSelect(arg0: DialogHandle, arg1: Int) {
                    ActivityLauncher.openAppSettings(activity.applicationContext, activity.packageName)
                }
            } )
            rejectPermissionDialog!!.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), object: OnItemSelectListener {
                override fun onItemSelect(dialogHandle: DialogHandle, arg1: Int) {
                    dialogHandle.cancel()
                }
            } )
        }

        rejectPermissionDialog!!.show()
    }

    /**
     * Built once and reused. Its button starts the Google account chooser on API 26 and up, or the
     * GET_ACCOUNTS permission request below that, both with request code 1, whose results come
     * back through onActivityResult or onRequestPermissionsResult.
     */
    private fun showRequestPermissionDialog(activity: Activity) {
        if (requestPermissionDialog == null) {
            requestPermissionDialog = ConfirmDialog(activity)
            requestPermissionDialog!!.setCancelable(false)
            requestPermissionDialog!!.setCanceledOnTouchOutside(false)
            requestPermissionDialog!!.setTitle(ResourceHelper.getInstance().getString(R.string.tip))
            requestPermissionDialog!!.setMessage(ResourceHelper.getInstance().getString(R.string.request_account_permission_tip))
            requestPermissionDialog!!.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), object: OnItemSelectListener {
                override fun onItemSelect(arg0: DialogHandle, arg1: Int) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        val googleAccounts = AccountManager.newChooseAccountIntent(null, null,
                                arrayOf("com.google"), null, null, null, null)
                        activity.startActivityForResult(googleAccounts, 1)
                    } else {
                        val permissions = arrayOf(Manifest.permission.GET_ACCOUNTS)
                        ActivityCompat.requestPermissions(activity, permissions, 1)
                    }
                }
            } )
            requestPermissionDialog!!.hideNegativeButton()
        }

        requestPermissionDialog!!.show()
    }


    /**
     * POSTs the signed purchase data, order id, trade id and account key to the receipt endpoint.
     * Only complete_status 1 counts as success; every other outcome falls through to a failure
     * toast and a pay_fail report.
     */
    private fun verifyPurchase(transactionInfo : TransactionInfo, purchase : Purchase){

        var params : MutableMap<String, Any> = HashMap()

        params["uid"] = HSingApplication.getContext().uid
        params["token"] = HSingApplication.getContext().token
        params["signture"] = transactionInfo.getSignature()
        params["signture_data"] = transactionInfo.getSingnatureData()
        params["transaction_id"] = transactionInfo.getOrderId()
        params["product_id"] = transactionInfo.getProductId()
        params["tradeId"] = transactionInfo.getTradeId()
        params["account"] = transactionInfo.getAccount()
        params["account_key"] = HashUtils.encrypt(signSalt+transactionInfo.getAccount(),"SHA-1")
        params["app"] = HSingApplication.getContext().packageName

        HttpUtils.request(ApiConfig.googlePlayReceiptUrl, "verifyPurchase", HttpUtils.HttpMethod.POST, params, object : HttpUtils.ResultCallback {

            override fun onResult(code: Int, data: String?, extraInt: Int, extraObject: Any?) {

                // errorCode stays 1 when code is 0, 2 marks a non-200 HTTP code, 3 a 200 answer
                // that was not a success.
                var error : String? = data
                var errorCode = 1
                var info : JSONObject = JSONObject()

                if (code == 200) {

                    var status: Int = -1
                    try {
                        val jsonObject = JSONObject(data)

                        if (jsonObject.has("response_data")) {

                            val responseObject = jsonObject.getJSONObject("response_data")
                            if (responseObject.has("complete_status")) {
                                status = responseObject.getInt("complete_status")
                            }

                            when (status) {

                                0 -> {

                                    CustomToast.show(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.buy_in_failure))
                                }

                                // Success notifies listeners, refreshes the user's info and
                                // consumes the purchase so the same product can be bought again,
                                // then returns before the failure handling.
                                1 -> {
                                    CustomToast.showWithIcon(HSingApplication.getContext(), HSingApplication.getContext().resources.getDrawable(R.drawable.ic_), ResourceHelper.getInstance().getString(R.string.buy_in_success))

                                    for (l in listeners) {
                                        l.onPurchaseSuccess()
                                    }
                                    UserInfoManager.getInstance().fetchMyselfInfo(null)
                                    consumePurchase(purchase)

                                    ReportUtil.fetchChargeInfo()
                                    FirebaseEvents.logEvent("Successful_payment")

                                    return
                                }

                                2 -> {

                                    CustomToast.show(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.buy_no_product))
                                }

                                4 -> {

                                    CustomToast.show(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.buy_no_price))
                                }
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Reached for statuses 0, 2, 4, unknown statuses and unreadable JSON alike,
                    // after any status-specific toast.
                    errorCode = 3
                    error = "server($data)"

                } else if (code != 0) {

                    errorCode = 2
                    error = "http($code)"
                }

                CustomToast.show(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.buy_in_failure))

                try {

                    info.put("uid", HSingApplication.getContext().uid)
                    info.put("signture", transactionInfo.getSignature())
                    info.put("signture_data", transactionInfo.getSingnatureData())
                    info.put("transaction_id", transactionInfo.getOrderId())
                    info.put("product_id", transactionInfo.getProductId())
                    info.put("tradeId", transactionInfo.getTradeId())

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Example: an HTTP 500 answer gives "getReceipt, errorCode:2, errMsg:http(500),
                // info:{...}".
                var msg = "errorCode:$errorCode, errMsg:$error, info:$info"
                msg = "getReceipt, $msg"

                ReportUtil.sendLog("pay_fail", "receipt_verify_fail $msg")
            }
        }, 0, null)

    }

    /**
     * Consumption is fire-and-forget; the consume result is not checked.
     */
    private fun consumePurchase(purchase: Purchase) {

        var params = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        billingClient?.consumeAsync(params,object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {

            }

        })
    }

    /**
     * Returns the name of the first account of type "com.google", or an empty string if the app
     * can see none.
     */
    private fun getGoogleAccountName(): String {

        val manager = HSingApplication.getContext().getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
        val accounts = manager.accounts
        for (account in accounts) {
            if (account.type == "com.google") {
                return account.name
            }
        }

        return ""
    }


    /**
     * Shows a loading dialog and GETs an order for the product, tied to the account and its salted
     * hash. A 200 answer must carry the current uid; its tradeId then goes into the payload passed
     * to launchBillingFlow.
     */
    private fun requestOrder(hostActivity:Activity, productId: String, account:String) {

        LoadingDialog2.show(hostActivity)

        val params: MutableMap<String, Any> = HashMap()

        params["uid"] = HSingApplication.getContext().uid
        params["token"] = HSingApplication.getContext().token
        params["product_id"] = productId
        params["account"] = account
        params["account_key"] = HashUtils.encrypt(signSalt + account,"SHA-1")
        params["app"] = HSingApplication.getContext().packageName

        HttpUtils.request(ApiConfig.googlePlayOrderUrl, "getOrder", HttpUtils.HttpMethod.GET, params, object : HttpUtils.ResultCallback{

            override fun onResult(code: Int, data: String?, extraInt: Int, extraObject: Any?) {

                LoadingDialog2.dismiss()

                // The loading dialog is dismissed first, so an activity that finished while
                // waiting still loses its spinner.
                if(hostActivity == null || hostActivity.isFinishing){

                    return
                }

                if (code == 200) {

                    var payloadJson: JSONObject? = null
                    try {

                        val jsonObject = JsonUtil.getData(JSONObject(data))
                        val uid = jsonObject.optInt("uid")
                        val tradeId = jsonObject.optInt("tradeId")
                        payloadJson = buildTradeJson(tradeId) ?: return

                        if (uid == HSingApplication.getContext().uid) {

                            launchBillingFlow(hostActivity, productId, account.replace(".", ""),payloadJson.toString())
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    val msg = "net error($code)"

                    CustomToast.show(HSingApplication.getContext(), msg)

                    ReportUtil.sendLog("pay_fail", "getOrder, net error, code $code")
                }
            }

        },0,null)

    }


    private fun buildTradeJson(tradeId : Int): JSONObject? {

        var json : JSONObject = JSONObject()
        try {
            json.put("tradeId", tradeId)
            json.put("test", ApiConfig.testMode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }


    /**
     * Payloads that cannot be parsed, or that lack "test", count as not test purchases.
     */
    private fun isTestPurchase(purchaseDataJson : String) : Boolean{
        try {
            val payloadJSON = JSONObject(purchaseDataJson)
            return payloadJSON.getBoolean("test")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns -1 when the payload cannot be parsed or has no "tradeId".
     */
    private fun getTradeId(purchaseDataJson: String) : Int {

        try {
            val payloadJSON = JSONObject(purchaseDataJson)
            return payloadJSON.getInt("tradeId")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return -1
    }


    /**
     * Needs the product's SkuDetails from querySkuDetails. The trade JSON rides in the profile id
     * so it comes back with the purchase, and only a non-OK launch result is shown to the user.
     */
    private fun launchBillingFlow(activity: Activity, productId: String, accountId: String,info:String) {

        var builder = BillingFlowParams.newBuilder()

        var yourSKUDetailsObject: SkuDetails = findSkuDetails(productId) ?: return

        builder.setSkuDetails(yourSKUDetailsObject)
                .setObfuscatedAccountId(Base64Util.encode(accountId.toByteArray()))
                .setObfuscatedProfileId(info)

        val responseCode = billingClient?.launchBillingFlow(activity, builder.build())

        if (responseCode != null) {

            val code = responseCode.responseCode
            var message = responseCode.debugMessage

            Log.i("PAYTEST", "launchBillingFlow: BillingResponse $code $message")

            if (code != BillingClient.BillingResponseCode.OK) {

                CustomToast.show(HSingApplication.getContext(), "BillingResponse $code $message")
            }
        }
    }

    /**
     * Ends the billing connection and dismisses any permission dialogs still open; the listeners
     * list is left as is.
     */
    fun release(){

        if(billingClient != null){
            billingClient?.endConnection()
        }

        requestPermissionDialog?.dismiss()
        rejectPermissionDialog?.dismiss()
    }

    /**
     * Checks only the first grant result; a grant retries the pending product, and a denial or an
     * empty result shows the dialog that leads to app settings.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray, activity: Activity) {
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPurchase(activity, pendingProductId)
        } else {

            showRejectPermissionDialog(activity)
        }
    }

    /**
     * On API 26 and up, a visible Google account is required; on API 23 to 25, the GET_ACCOUNTS
     * permission. If the check fails, the product id is stored and a dialog asks for access. Below
     * API 23 the order is requested at once.
     */
    fun startPurchase(activity: Activity, productId: String) {

        if (Build.VERSION.SDK_INT >= 26) {
            if (TextUtils.isEmpty(getGoogleAccountName())) {

                showRequestPermissionDialog(activity)
                pendingProductId = productId
                return
            }
        } else if (Build.VERSION.SDK_INT >= 23) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                showRequestPermissionDialog(activity)
                pendingProductId = productId
                return
            }
        }

        requestOrder(activity, productId, getGoogleAccountName())
        ReportUtil.trackPendingEvents(R.string.se_see_pay, R.string.sec_see_pay, R.string.fir_see_pay)
    }
}
