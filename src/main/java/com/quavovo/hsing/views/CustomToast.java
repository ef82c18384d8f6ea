/*
 * Shows centered toasts with a custom layout that has a title, an optional icon and an optional
 * message. The static show helpers all funnel into showFull, while makeCustomToast and makeText
 * instead return a toast for the caller to show. Before a toast is shown, injectHandler replaces
 * the toast's internal handler with a HandlerWrapper, which discards exceptions thrown while its
 * messages are dispatched. The Field objects needed for that are resolved once in the static
 * initializer and shared by every call.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;

import java.lang.reflect.Field;

/**
 * ClassName:  CustomToast <br/>
 * Description: 自定义的Toast，拦截内部Handler抛出的异常 <br/>
 */
public class CustomToast extends Toast {

    /**
     * Set once in the static block; if the lookup fails they stay null, injectHandler's catch
     * absorbs the failure, and the toast shows without the wrapper.
     */
    private static Field toastTnField;
    private static Field handlerField;
    private TextView textView;
    private TextView titleView;
    private View view;
    private LinearLayout container;

    /**
     * Inflates toast_layout with the application context and keeps the view, but attaches it only
     * in show(). The title starts as the tip_hsing string, so callers that pass no title keep it.
     */
    protected CustomToast(Context context) {
        super(context);
        Context mContext = context.getApplicationContext();
        mContext.getResources();
        view = LayoutInflater.from(mContext).inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.toast_layout_title)).setText(ResourceHelper.getInstance().getString(R.string.tip_hsing));
        container = (LinearLayout) view.findViewById(R.id.mLinearLayout);
        titleView = (TextView) view.findViewById(R.id.toast_layout_title);
        textView = (TextView) view.findViewById(R.id.toast_layout_text);
    }

    /**
     * Builds a plain Toast with the single-text custom_toast layout instead of the title and
     * message layout; the handler is already wrapped, and the caller must call show().
     */
    public static Toast makeCustomToast(Context context, int resId, int duration) {
        Context mContext = context.getApplicationContext();
        Toast toast = new Toast(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mToastView = inflater.inflate(R.layout.custom_toast, null);
        TextView mButton = (TextView) mToastView.findViewById(R.id.tv_custom_toast);
        mButton.setText(ResourceHelper.getInstance().getString(resId));
        toast.setView(mToastView);
        toast.setDuration(duration);
        injectHandler(toast);
        return toast;
    }

    private TextView getTextView() {
        return textView;
    }

    private TextView getTitleView() {
        return titleView;
    }

    /**
     * Reads the toast's internal TN object and its handler, then installs a HandlerWrapper that
     * delegates to that handler. Any error, including null fields, is dropped, and the toast keeps
     * its original handler.
     */
    private static void injectHandler(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new HandlerWrapper(preHandler));
        } catch (Exception e) {
        }
    }

    public static void showTextById(Context context, int resId) {
        // The text comes from TextUtil.getErrorMessage, unlike showStringById, which reads the
        // string through ResourceHelper.
        showPlainText(context, TextUtil.getErrorMessage(resId));
    }

    public static void showStringById(Context context, int resId) {
        showFull(context, null, null, ResourceHelper.getInstance().getString(resId));
    }

    public static void showWithIcon(Context context, Drawable icon, CharSequence title) {
        showFull(context, icon, null, title);
    }

    public static void showWithIcon(Context context, Drawable icon, CharSequence message, CharSequence title) {
        showFull(context, icon, message, title);
    }

    /**
     * Example: showFull(ctx, null, "", "Saved") clears the title icon, hides the message line
     * because the message is empty, replaces the default title with Saved, and centers the toast.
     */
    public static void showFull(Context context, Drawable icon, CharSequence message, CharSequence title) {
        CustomToast toast = new CustomToast(context.getApplicationContext());
        if (icon != null) {
            int api = android.os.Build.VERSION.SDK_INT;
            if (api >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                toast.getTitleView().setCompoundDrawablesRelative(icon, null, null, null);
            } else {
                toast.getTitleView().setCompoundDrawablesRelative(icon, null, null, null);
            }
            // setIcon sizes the drawable's bounds from its intrinsic size and applies it to the
            // title again, because setCompoundDrawablesRelative only draws drawables whose bounds
            // are set.
            toast.setIcon(icon);
        } else {
            toast.getTitleView().setCompoundDrawablesRelative(null, null, null, null);
        }

        if (message != null && !TextUtils.isEmpty(message)) {
            toast.getTextView().setVisibility(View.VISIBLE);
            toast.getTextView().setText(message);
        } else {
            toast.getTextView().setVisibility(View.GONE);
        }

        // A null title keeps the default title set in the constructor.
        if (title != null) {
            toast.setTitle(title);
        }

        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void showPlainText(Context context, CharSequence title) {
        showFull(context, null, null, title);
    }

    public static void show(Context context, CharSequence title) {
        showPlainText(context, title);
    }

    public static void show(Context context, int resId) {
        showStringById(context, resId);
    }

    public static void showToast(Context context, CharSequence title) {
        showPlainText(context, title);
    }

    public static void showToast(Context context, Drawable icon, CharSequence message, CharSequence title) {
        showFull(context, icon, message, title);
    }

    public static void showText(Context context, CharSequence title) {
        showPlainText(context, title);
    }

    public static void showShort(Context context, CharSequence title) {
        showPlainText(context, title);
    }

    public static void showMessage(Context context, CharSequence title) {
        showPlainText(context, title);
    }

    public static void showResource(Context context, int resId) {
        showStringById(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showStringById(context, resId);
    }

    public static void showTextRes(Context context, int resId) {
        showStringById(context, resId);
    }

    public static void showResToast(Context context, int resId) {
        showStringById(context, resId);
    }

    public static void showWithResources(Context context, Integer resIdIcon, Integer resIdMessage, Integer resIdTitle) {
        Drawable icon = null;
        String message = null;
        String title = null;

        if (resIdIcon != null) {
            // Each null id skips its lookup and leaves that part empty; a null title id keeps the
            // default title.
            icon = context.getResources().getDrawable(resIdIcon);
        }
        if (resIdMessage != null) {
            message = ResourceHelper.getInstance().getString(resIdMessage);
        }
        if (resIdTitle != null) {
            title = ResourceHelper.getInstance().getString(resIdTitle);
        }

        showFull(context, icon, message, title);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        Context appContext = context.getApplicationContext();
        // Uses the platform's standard toast layout; the handler is wrapped before returning, so
        // the caller's later show() dispatches through HandlerWrapper.
        Toast toast = Toast.makeText(appContext, resId, duration);
        toast.setText(resId);
        injectHandler(toast);
        return toast;
    }

    public void setIcon(Drawable icon) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        int api = android.os.Build.VERSION.SDK_INT;
        if (api >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleView.setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            titleView.setCompoundDrawablesRelative(icon, null, null, null);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setText(int resId) {
        textView.setText(resId);
    }

    @Override
    public void show() {
        // The view is attached only here, so whatever was set earlier on the title and text views
        // is what appears. The handler is wrapped just before the platform schedules the toast.
        setView(view);
        injectHandler(this);
        super.show();
    }

    /**
     * Created with Handler's no-argument constructor, so it binds to the Looper of the thread
     * calling injectHandler. A thread without a Looper makes construction throw, which
     * injectHandler's catch absorbs.
     */
    public static class HandlerWrapper extends Handler {
        private Handler target;

        public HandlerWrapper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Handler.dispatchMessage runs the message's callback or calls handleMessage,
                // which forwards to the original handler; any Exception from either is discarded.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    @Override
    public void setText(CharSequence s) {
        // Empty or null text hides the message line, so only the title shows.
        if (TextUtils.isEmpty(s)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);

        }
        textView.setText(s);
    }

    static {
        try {
            // Looks up the field mTN on Toast and the field mHandler on that field's type, and
            // makes both accessible for injectHandler.
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            handlerField = toastTnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {

        }
    }
}
