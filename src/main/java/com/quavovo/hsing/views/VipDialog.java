/*
 * Shows a prompt that offers three ways to get access: joining VIP, buying the accompaniment, or
 * buying with a ticket. Its own click handling only cancels the dialog, on the cancel icon. Each
 * of the other three buttons is reported to an OnActionListener with that button's view id, and
 * the listener decides what follows, including dismissing. showWithAnimation, or its alias
 * showDialog, styles the window before showing.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.Locale;

public class VipDialog extends CountdownDialog implements View.OnClickListener {
    private Context context;
    private Window window;
    private ImageView cancelView;
    private ImageView noPermissionView;
    private TextView contentView;
    private TextView openVipView;
    private TextView buyAccompanyView;
    private TextView buyTicketView;

    /**
     * Optional; when it is null, the three action buttons do nothing.
     */
    protected OnActionListener listener;

    public VipDialog(Context context, boolean canceledOnTouchOutside, boolean cancelable) {
        super(context);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        cancelView = (ImageView) findViewById(R.id.cancel_iv);
        cancelView.setOnClickListener(this);
        noPermissionView = (ImageView) findViewById(R.id.no_permission_iv);
        // Decoded through BitmapUtil and set as a bitmap, so a new bitmap is created on every
        // onCreate.
        Bitmap bitmap = BitmapUtil.decodeResource(context.getResources(), R.drawable.vip_img, null);
        noPermissionView.setImageBitmap(bitmap);
        contentView = (TextView) findViewById(R.id.content_tv);
        // Replaced at the end of initViews by the same template with the vip_permi string filled
        // in.
        contentView.setText(ResourceHelper.getInstance().getString(R.string.permi_accompany));
        openVipView = (TextView) findViewById(R.id.open_vip_tv);
        openVipView.setOnClickListener(this);
        openVipView.setText(ResourceHelper.getInstance().getString(R.string.join_vip));
        buyAccompanyView = (TextView) findViewById(R.id.buy_accompany_tv);
        buyAccompanyView.setOnClickListener(this);
        buyAccompanyView.setText(ResourceHelper.getInstance().getString(R.string.buy_accompany));
        buyTicketView = (TextView) findViewById(R.id.buy_with_ticket_tv);
        buyTicketView.setText(ResourceHelper.getInstance().getString(R.string.buy_with_ticket));
        buyTicketView.setOnClickListener(this);
        TextView aidTip = (TextView) findViewById(R.id.aid_tv);
        aidTip.setText(ResourceHelper.getInstance().getString(R.string.or_s));

        // The final content text: permi_accompany used as a format template with vip_permi
        // inserted.
        contentView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.permi_accompany), ResourceHelper.getInstance().getString(R.string.vip_permi)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_openvip_layout);

        initViews();
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void showWithAnimation() {
        // Window settings are applied before show(), so the first showing already uses the
        // animation and the transparent background.
        window = this.getWindow();
        window.setWindowAnimations(R.style.windowAnimation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.6f;
        show();
    }

    /**
     * Receives the dialog and the clicked button's view id, which is one of open_vip_tv,
     * buy_accompany_tv or buy_with_ticket_tv.
     */
    public interface OnActionListener {
        void onAction(VipDialog dlg, int id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_iv:
                cancel();
                break;
            case R.id.open_vip_tv:
                if (listener != null) {
                    listener.onAction(this, R.id.open_vip_tv);
                }
                break;
            case R.id.buy_accompany_tv:
                if (listener != null) {
                    listener.onAction(this, R.id.buy_accompany_tv);
                }
                break;
            case R.id.buy_with_ticket_tv:
                if (listener != null) {
                    listener.onAction(this, R.id.buy_with_ticket_tv);
                }
                break;
        }
    }

    /**
     * Alias of setListener; both write the same field read by onClick.
     */
    public void setOnActionListener(OnActionListener listener) {
        setListener(listener);
    }

    /**
     * Alias of showWithAnimation.
     */
    public void showDialog() {
        showWithAnimation();
    }
}
