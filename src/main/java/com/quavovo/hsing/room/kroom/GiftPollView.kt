/*
 * A FrameLayout that shows, for the selected gift, a room title bar, a user title bar or a promo
 * image, and sends taps on them to a PollCallback. onFinishInflate inflates the child layout, and
 * the other members rely on the views it finds. requestGiftTitle sends a GET request tagged with
 * the gift id. Its response is dropped if the view is detached or a newer gift was requested;
 * otherwise it is parsed into a GiftPollBean and passed to renderPoll, which picks what to show
 * from title_display_type. onClick prefers the bean stored in the tapped bar's tag over pollBean.
 * setCallback must be called before a tap reaches openTargetUrl.
 */
package com.quavovo.hsing.room.kroom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.model.FriendsSongMenuGiftItem
import com.quavovo.hsing.model.LuckyBoxGiftItem
import com.quavovo.hsing.room.kroom.bean.GiftPollBean
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResponseParser
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.google.gson.Gson
import org.json.JSONObject
import java.net.HttpURLConnection

/** 礼物展示的控件所有 */
class GiftPollView : FrameLayout, View.OnClickListener {
    /**
     * Sent as the request's "category" parameter. It defaults to 1 and only setFrom changes it.
     */
    private var category = 1
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    private lateinit var payIv: ImageView
    private lateinit var userContainer: ViewGroup
    private lateinit var roomContainer: ViewGroup
    private lateinit var userTitleTv: TextView
    private lateinit var roomTitleTv: TextView
    /**
     * Id of the last requested gift. It is also passed as the request tag, so the response
     * callback can tell whether its answer is still current.
     */
    private var giftId: Int = 0
    /**
     * Bean from the last rendered response. It is null before the first response and after
     * setPayPanelShown(true). onClick falls back to it when the tapped view has no tag, and opens
     * the pay panel when it is null.
     */
    private var pollBean : GiftPollBean? = null
    private lateinit var callback: PollCallback
    /**
     * Type 0 hides the room bar and shows the user bar only when user_title has its own type 1.
     * Type 1 always binds the outer bean to the room bar and adds the user bar when user_title
     * exists with type 1; for example, type 1 with a user_title of type 0 shows the room bar only.
     * Type 2 loads title as an image URL into payIv. Any other type hides only payIv and leaves
     * both bars as they were.
     */
    private fun renderPoll(bean: GiftPollBean){
        pollBean = bean
        payIv.visibility = View.GONE
        when(bean.title_display_type){
            0->{
                roomContainer.visibility = View.GONE
                val userBean = bean.user_title
                if(userBean != null && userBean.title_display_type == 1){
                    userContainer.visibility = View.VISIBLE
                    bindTitle(userBean,userContainer,userTitleTv)
                }
                else  {
                    userContainer.visibility = View.GONE
                }
            }
            1->{
                roomContainer.visibility = View.VISIBLE
                val userBean = bean.user_title
                if(userBean == null){
                    userContainer.visibility = View.GONE
                    bindTitle(bean,roomContainer,roomTitleTv)
                }
                else{
                    if(userBean.title_display_type == 1){
                        userContainer.visibility = View.VISIBLE
                        bindTitle(bean,roomContainer,roomTitleTv)
                        bindTitle(userBean,userContainer,userTitleTv)
                    }
                    else{
                        userContainer.visibility = View.GONE
                        bindTitle(bean,roomContainer,roomTitleTv)
                    }
                }
            }
            2->{
                payIv.visibility = View.VISIBLE
                payIv.setOnClickListener(this)
                roomContainer.visibility = View.GONE
                userContainer.visibility = View.GONE
                ImageLoader.getInstance().showUrl(payIv,bean.title)
            }
        }
    }
    /**
     * Storing the bean as the container's tag is what lets onClick open that bar's own extra
     * rather than pollBean's. Text after the first colon is coloured: for "AB:CD" colonPos is 2
     * and the span covers indices 3 to 5, which is "CD". A colon at index 0 is not highlighted.
     */
    private fun bindTitle(bean: GiftPollBean, container: ViewGroup, titleTv: TextView){
        container.setBackgroundResource(R.drawable.gift_named_view_bg)
        titleTv.setTypeface(null, Typeface.NORMAL)
        container.visibility = View.VISIBLE
        container.setOnClickListener(this)
        container.tag = bean
        val title = bean.title
        //可能要高亮显示
        val colonStr: String = HSingApplication.getStringById(R.string.colon)
        val colonPos = title.indexOf(colonStr, 0, false)
        if (colonPos > 0){
            val builder = SpannableStringBuilder()
            builder.append(title)
            val highLightSpan =
                ForegroundColorSpan(Color.parseColor("#FFFFEF77"))
            builder.setSpan(
                highLightSpan,
                colonPos + 1,
                title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            titleTv.setText(builder)
        } else {
            titleTv.setText(title)
        }
    }
    /**
     * Set by the attach and detach callbacks. The response callback checks it so that a result
     * arriving after the view has left the window is not rendered.
     */
    private var detached = false
    fun requestGiftTitle(item: FriendsSongMenuGiftItem){
        // Listeners are cleared before the request so a tap while loading cannot act on the
        // previous gift. bindTitle sets the room and user listeners again, and type 2 sets the pay
        // image listener again.
        payIv.setOnClickListener(null)
        roomContainer.setOnClickListener(null)
        userContainer.setOnClickListener(null)
        // Drops the previous gift's user bean from the user bar.
        userContainer.tag = null
        // Stored before the request, and later passed as its tag, so a response for an older gift
        // fails the check in onResult.
        this.giftId = item.mId
        val params: HashMap<String, Any> = HashMap()
        params["uid"] = HSingApplication.getContext().getUid()
        params["token"] = HSingApplication.getContext().getToken()
        params["action"] = "giftTitle.getGiftTitle"
        // A lucky box sends its box type as target_id with type 2. Any other item sends its own
        // mId with type 1.
        val isLuckyBox:Boolean = item is LuckyBoxGiftItem
        params["target_id"] = if(isLuckyBox){
            (item as LuckyBoxGiftItem).mLuckyBoxType
        } else {
            item.mId
        }
        params["type"] = if(isLuckyBox){
            2
        } else 1
        params["category"] = category
        HttpUtils.request(
            UrlConfig.webIndexUrl,
            "giftTitle.getGiftTitle" ,
            HttpUtils.HttpMethod.GET,
            params,
            object : HttpUtils.ResultCallback {
                // Only an HTTP 200 whose body passes ResponseParser.isSuccess and has non-null
                // data reaches renderPoll. Every other outcome leaves the view unchanged.
                override fun onResult(
                    code: Int,
                    responseData: String?,
                    tag: Int,
                    extra: Any?
                ) {
                    // drop responses after detaching or for a gift that is no longer current
                    if (detached) {
                        return
                    }
                    // If another gift was requested meanwhile, giftId has changed and this stale
                    // response is ignored.
                    if (giftId != tag) return
                    if(code == HttpURLConnection.HTTP_OK){
                        val json = JSONObject(responseData)
                        if(ResponseParser.isSuccess(json)){
                            val data = ResponseParser.getData(json)
                            if(data != null){
                                val bean = Gson().fromJson(data.toString(),GiftPollBean::class.java)
                                renderPoll(bean)
                            }
                        }
                    }
                }
            },
            giftId,
            null
        )
    }

    /**
     * Only hides the views. It keeps pollBean, the tags and the click listeners.
     */
    fun hideAll() {
        payIv.visibility = View.GONE
        userContainer.visibility = View.GONE
        roomContainer.visibility = View.GONE
    }

    /**
     * Showing the panel loads a local drawable and clears pollBean, so a tap on the image falls
     * through to Banner.showPayPannel. Hiding it affects payIv only.
     */
    fun setPayPanelShown(shown: Boolean){
        if(shown){
            pollBean = null
            payIv.visibility = View.VISIBLE
            payIv.setOnClickListener(this)
            userContainer.visibility = View.GONE
            roomContainer.visibility = View.GONE
            payIv.setImageResource(R.drawable.first_pay_pannel)
        } else {
            payIv.visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
    }

    /**
     * Both constructors take attrs, and the views used by every other method are assigned here, so
     * nothing else may run before inflation finishes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(R.layout.layout_gift_named_view,this,true)
        payIv = findViewById(R.id.first_pay_pannel_iv)
        roomContainer = findViewById(R.id.gift_named_room_container)
        roomTitleTv = findViewById(R.id.tv_room_title)
        userContainer = findViewById(R.id.gift_named_user_container)
        userTitleTv = findViewById(R.id.tv_user_title)
    }

    fun setCallback(callback: PollCallback) {
        this.callback = callback
    }
    /**
     * Receives the target URL from the bean's extra together with its full-screen flag and
     * hw_ratio.
     */
    interface PollCallback{
        fun openTargetUrl(url: String, isFullScreen: Boolean, hyRatio: Float)
    }

    /**
     * A tagged view, meaning a title bar, reports an analytics click and uses its own bean; an
     * untagged view uses pollBean. If the bean has an extra, a URL containing "payPannel" or
     * "luckyBox" reports one more event, and then the callback opens the URL. The last step runs
     * whenever pollBean is null, whichever view was tapped.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        var giftInfo = pollBean
        if(v.getTag() != null){// a title bar carries its own bean as tag
            giftInfo = v.getTag() as GiftPollBean
            val map : HashMap<String,String> = HashMap<String,String>()
            map["click_content"] = "冠名信息栏点击"
            ReportUtil.trackAppClick(map)
        }
        if(giftInfo != null){
            val extra = giftInfo.extra
            if(extra != null){
                val targetUrl = extra.target_url
                if(targetUrl.contains("payPannel")){
                    val map : HashMap<String,String> = HashMap<String,String>()
                    map["click_content"] = "首储宣传图点击"
                    ReportUtil.trackAppClick(map)
                } else if(targetUrl.contains("luckyBox")){
                    val map : HashMap<String,String> = HashMap<String,String>()
                    map["click_content"] = "福运礼盒宣传图点击"
                    ReportUtil.trackAppClick(map)
                }
                callback.openTargetUrl(
                    targetUrl,
                    extra.isFullScreen(),
                    extra.hw_ratio
                )
            }
        }
        if(pollBean == null){
            Banner.showPayPannel(null,0)
        }
    }

    /**
     * Affects only requests sent after this call.
     */
    fun setFrom(category: Int) {
        this.category = category
    }
}
