/*
 * A centred, 269 dp wide dialog that invites the user to register by phone. onCreate inflates the
 * layout with the host context, binds the two text views with ButterKnife, then fills them with
 * strings from ResourceProvider. Tapping register dismisses the dialog, notifies the listener if
 * one is set, and reports an event; tapping cancel dismisses it and reports a different event. A
 * touch outside the dialog also cancels it.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ReportUtil;

public class PhoneRegisterDialog extends Dialog
{
    private Unbinder unbinder;
    private Context hostContext;
    private RegisterListener listener;
    @BindView(R.id.tips)
    TextView mTips;     
    @BindView(R.id.register)
    TextView mRegister;     

    public PhoneRegisterDialog(final Context context)
    {
        super(context, R.style.dialog);
        this.hostContext = context;
    }

    /**
     * Must run after ButterKnife.bind in onCreate, since mTips and mRegister are null before that.
     */
    private void updateTexts()
    {
        mTips.setText(ResourceProvider.getInstance().getString(R.string.dialog_register_tips));
        mRegister.setText(ResourceProvider.getInstance().getString(R.string.register_now));
    }

    public void setRegisterListener(RegisterListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final View content = LayoutInflater.from(hostContext).inflate(R.layout.layout_dialog_phone_register, null, false);
        setContentView(content);
        Window window = this.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // 269 dp is converted to pixels, because LayoutParams.width is in pixels.
            params.width = ScreenUtil.dpToPx(269.0F);
            window.setAttributes(params);
        }
        unbinder = ButterKnife.bind(this, content);
        setCanceledOnTouchOutside(true);
        updateTexts();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Only drops the reference to the Unbinder.
        unbinder = null;
    }

    /**
     * Both buttons dismiss the dialog first. On register, the listener is called only if one was
     * set, so with none the dialog just closes and reports the event.
     */
    @OnClick({R.id.register, R.id.cancel}) public void onViewClicked(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.cancel: {
                dismiss();
                ReportUtil.reportEvent(100219);
                break;
            }
            case R.id.register: {
                dismiss();
                if (null != listener) {
                    listener.onRegister();
                }
                ReportUtil.reportEvent(100218);
                break;
            }
            default:
                break;
        }
    }

    public interface RegisterListener
    {
        void onRegister();
    }
}
