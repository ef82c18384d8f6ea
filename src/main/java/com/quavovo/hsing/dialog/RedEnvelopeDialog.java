/*
 * A red envelope dialog with three panels stacked in one content view: waiting to open, result
 * (success amount or failure text), and the recipients list. bind chooses the starting panel from
 * a KGiftMoney. The open button asks RedEnvelopeManager, or the native layer when no URL is known,
 * to open the envelope. show registers the dialog as a RedEnvelopeManager listener and dismiss
 * removes it, and the callbacks update the gift model and flip between panels with FlipAnimation.
 * Each request disables the button that started it until a callback, the end of a flip, an error
 * or dismiss makes it clickable again.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRoomJNI;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.RedEnvelopeDetailAdapter;
import com.quavovo.hsing.model.KGiftMoney;
import com.quavovo.hsing.model.RedEnvelopeDetailItem;
import com.quavovo.hsing.utils.RedEnvelopeManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.FlipAnimation;
import com.quavovo.hsing.views.LoadingDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 红包展现
 */
public class RedEnvelopeDialog extends BaseDialog implements View.OnClickListener, RedEnvelopeManager.RedEnvelopeListener {
    private final View contentView;
    private RelativeLayout waitingLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout detailsLayout;
    private ImageView caiButton;
    private TextView showDetailsTv, detailInfoTv, resultTitleTv, hongbaoNumTv;
    private LinearLayout numLayout;
    private RecyclerView listView;
    private List<RedEnvelopeDetailItem.ResponseDataBean.ListBean> items;
    private RedEnvelopeDetailAdapter adapter;

    private KGiftMoney giftMoney;
    private String gmid;
    private LoadingDialogView loadingView;
    private String giftUrl;
    /**
     * This guards show against running twice while visible. Without it, the dialog would be added
     * to RedEnvelopeManager's listeners a second time.
     */
    private boolean showing;

    /**
     * This keeps the open button unclickable while the waiting-to-result flip runs. At the end it
     * clears the animation from contentView.
     */
    Animation.AnimationListener caiAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            caiButton.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            contentView.clearAnimation();
            caiButton.setClickable(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * This does the same for the details link during the result-to-details flip.
     */
    Animation.AnimationListener showDetailsAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            showDetailsTv.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            contentView.clearAnimation();
            showDetailsTv.setClickable(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public RedEnvelopeDialog(Context context) {
        super(context, R.style.dialog_fullscreen);

        contentView = View.inflate(context, R.layout.dialog_red_envelope, null);

        waitingLayout = (RelativeLayout) contentView.findViewById(R.id.rl_hongbao_waiting);
        resultLayout = (RelativeLayout) contentView.findViewById(R.id.rl_hongbao_result);
        detailsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_hongbao_details);

        caiButton = (ImageView) contentView.findViewById(R.id.iv_cai_hongbao);
        caiButton.setOnClickListener(this);

        detailInfoTv = (TextView) contentView.findViewById(R.id.tv_hongbao_details_info);
        detailInfoTv.setText(ResourceHelper.getInstance().getString(R.string.hongbao_info));

        showDetailsTv = (TextView) contentView.findViewById(R.id.tv_show_details);
        showDetailsTv.setText(ResourceHelper.getInstance().getString(R.string.check_hongbao_details));
        showDetailsTv.setOnClickListener(this);

        resultTitleTv = (TextView) contentView.findViewById(R.id.tv_hongbao_result_title);
        resultTitleTv.setText(ResourceHelper.getInstance().getString(R.string.hongbao_receive_fail));

        hongbaoNumTv = (TextView) contentView.findViewById(R.id.tv_hongbao_num);

        numLayout = (LinearLayout) contentView.findViewById(R.id.ll_hongbao_num);

        listView = (RecyclerView) contentView.findViewById(R.id.rv_hongbao_list);

        // items has no initializer, so it is null here and a new list is created. The adapter
        // keeps this list, which is why updateDetails changes it in place rather than replacing
        // it.
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new RedEnvelopeDetailAdapter(items);

        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);

        contentView.findViewById(R.id.iv_close1).setOnClickListener(this);
        contentView.findViewById(R.id.iv_close2).setOnClickListener(this);
        contentView.findViewById(R.id.iv_close3).setOnClickListener(this);

        loadingView = (LoadingDialogView) contentView.findViewById(R.id.ldv_gift_money);

        ((TextView) contentView.findViewById(R.id.tv_cai_hongbao_tips)).setText(ResourceHelper.getInstance().getString(R.string.cai_hongbao_tips));
    }

    /**
     * The summary line appears only when nothing remains. For example, sum 10, remain 0 and
     * useTime 30 show the formatted text with 10 and 30, while remain 3 makes the line INVISIBLE,
     * keeping its space in the layout.
     */
    private void updateDetails(int sum, int remain, int useTime, List<RedEnvelopeDetailItem.ResponseDataBean.ListBean> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();

        if (remain == 0) {
            detailInfoTv.setVisibility(View.VISIBLE);
            detailInfoTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.hongbao_info), sum, useTime));
        } else {
            detailInfoTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listener set just after startAnimation keeps showDetailsTv unclickable until the flip
     * finishes.
     */
    private void animateToDetails() {
        FlipAnimation rotation = new FlipAnimation(resultLayout, detailsLayout);
        if (resultLayout.getVisibility() == View.GONE) {
            rotation.swapViews();
        }
        contentView.startAnimation(rotation);
        rotation.setAnimationListener(showDetailsAnimListener);
    }

    /**
     * This flip runs from the waiting panel to the result panel, and the result panel must already
     * hold its content from setSuccessResult or setFailResult.
     */
    private void animateToResult() {
        FlipAnimation rotation = new FlipAnimation(waitingLayout, resultLayout);
        if (waitingLayout.getVisibility() == View.GONE) {
            rotation.swapViews();
        }
        contentView.startAnimation(rotation);
        rotation.setAnimationListener(caiAnimListener);
    }

    /**
     * The show* methods fill the result panel and switch to it at once with no animation, for
     * gifts already opened when bound. The set* methods only fill the panel, ready for a later
     * flip.
     */
    public void showFailResult(String msg) {
        setFailResult(msg);
        resultLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
    }

    public void showSuccessResult(int num) {
        setSuccessResult(num);
        resultLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
    }

    public void setFailResult(String msg) {
        resultLayout.setBackgroundResource(R.drawable.hongbao_popup1);
        resultTitleTv.setText(msg);
        numLayout.setVisibility(View.GONE);
    }

    public void setSuccessResult(int num) {
        resultLayout.setBackgroundResource(R.drawable.hongbao_popup2);
        resultTitleTv.setText(ResourceHelper.getInstance().getString(R.string.hongbao_receive_success));
        numLayout.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the amount into text for the TextView.
        hongbaoNumTv.setText("" + num);
    }

    /**
     * A null item is ignored, and the previous gift stays bound. An opened gift with money above 0
     * shows success (for example, 50 shows 50). An opened gift with money 0 shows its failure
     * tips, and an unopened gift shows the waiting panel.
     */
    public void bind(KGiftMoney item) {
        if (item == null) {
            return;
        }
        giftMoney = item;
        giftUrl = item.getUrl();
        gmid = item.getGmid();
        if (item.isGet()) {
            if (item.getMoney() > 0) {
                showSuccessResult(item.getMoney());
            } else {
                showFailResult(item.getFailTips());
            }
        } else {
            showWaiting();
        }
    }

    public void showWaiting() {
        waitingLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
    }

    /**
     * Unregisters from RedEnvelopeManager and resets showing, so the next show registers once
     * again. Both buttons are made clickable again so a later show starts usable.
     */
    @Override
    public void dismiss() {
        RedEnvelopeManager.getInstance().removeListener(this);
        showing = false;
        if (loadingView != null) {
            loadingView.hide();
        }
        caiButton.setClickable(true);
        showDetailsTv.setClickable(true);
        super.dismiss();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // This relies on bind having set giftMoney, and an envelope already opened is ignored. The
        // loading view is hidden and then shown to restart it. A known URL goes straight to
        // RedEnvelopeManager; otherwise the native layer is asked for the URL by gmid. The result
        // arrives in onRedEnvelopeOpened or onError.
        switch (v.getId()) {
            case R.id.iv_cai_hongbao:
                if(giftMoney.isGet()){
                    break;
                }
                caiButton.setClickable(false);
                loadingView.hide();
                loadingView.show();
                if (!TextUtils.isEmpty(giftUrl)) {
                    RedEnvelopeManager.getInstance().openRedEnvelope(giftUrl);
                } else {
                    KRoomJNI.getGiftMoneyUrl(new String[] {gmid});
                }
                break;
            case R.id.iv_close1:
            case R.id.iv_close2:
            case R.id.iv_close3:
                dismiss();
                break;
            // A details request is sent only when gmid is non-empty. Its reply arrives in
            // onRedEnvelopeDetail, which re-enables the link and flips to the list.
            case R.id.tv_show_details:
                showDetailsTv.setClickable(false);
                loadingView.hide();
                loadingView.show();
                if(!TextUtils.isEmpty(gmid)) {
                    RedEnvelopeManager.getInstance().fetchGmOpenDetail(gmid);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The window is sized to 269×351 dp, centered, with a 60% dim, and gets the same
        // input-method flag handling as the other dialogs.
        setContentView(contentView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.dpToPx(269);
        params.height = ScreenUtil.dpToPx(351);

        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * The dialog registers for manager callbacks before it appears, so a reply to a request made
     * right after show is not missed.
     */
    @Override
    public void show() {
        if (showing) {
            return;
        }
        RedEnvelopeManager.getInstance().addListener(this);
        showing = true;
        super.show();
    }

    /**
     * The button is re-enabled first, even when giftMoney is null. The model is marked opened with
     * the returned money and message, so a later bind or open click sees it as already opened. The
     * cached balance then grows by money. For example, a success of 20 adds 20, while a failure
     * with 0 leaves it unchanged.
     */
    @Override
    public void onRedEnvelopeOpened(boolean isSuccess, int money, String msg) {
        caiButton.setClickable(true);
        if (loadingView != null && loadingView.isShown()) {
            loadingView.hide();
        }
        if (giftMoney == null) {
            return;
        }
        giftMoney.setMoney(money);
        giftMoney.setGet(true);
        giftMoney.setFailTips(msg);
        if (isSuccess) {
            setSuccessResult(money);
        } else {
            setFailResult(msg);
        }
        animateToResult();
        UserInfoManager.getInstance().getSelfUserInfo().balance+=money;
    }

    /**
     * The reply's response_data must be non-null. Its num, remain and usetime go to updateDetails
     * before the flip, so the list is filled when it comes into view.
     */
    @Override
    public void onRedEnvelopeDetail(RedEnvelopeDetailItem item) {
        showDetailsTv.setClickable(true);
        if (loadingView != null) {
            loadingView.hide();
        }
        RedEnvelopeDetailItem.ResponseDataBean data = item.getResponse_data();
        List<RedEnvelopeDetailItem.ResponseDataBean.ListBean> list = data.getList();
        updateDetails(data.getNum(), data.getRemain(), data.getUsetime(), list);
        animateToDetails();
    }

    /**
     * Errors only undo the busy state. Both buttons become clickable and the loading view hides,
     * while the current panel stays as it is.
     */
    @Override
    public void onError(String msg) {
        caiButton.setClickable(true);
        showDetailsTv.setClickable(true);
        if (loadingView != null && loadingView.isShown()) {
            loadingView.hide();
        }
    }
}
