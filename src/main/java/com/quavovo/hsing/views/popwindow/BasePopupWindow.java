/*
 * A PopupWindow base that spans the full width, wraps its height, slides in from the bottom and
 * has a transparent background. Each show method does nothing without a live activity and logs
 * instead of throwing, and showAtLocation dims the activity window. The popup listens to its own
 * dismissal to restore the window alpha before calling an optional external listener. Subclasses
 * can set anchorView and use the popup as a touch listener, so that a tap released above the
 * anchor closes it.
 */
package com.quavovo.hsing.views.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.LogUtil;

public class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnTouchListener {

    /**
     * Only showAtLocation dims the window; dismissal restores full alpha whenever this flag is
     * set, whichever show method was used.
     */
    private boolean dimBackground = true;

    protected Context context;

    /**
     * Set only when the context is an Activity; when it is null, every show method returns without
     * showing and setWindowAlpha does nothing.
     */
    protected Activity activity;

    private PopupWindow.OnDismissListener externalDismissListener;

    protected View anchorView;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        setWidth(-1);
        setHeight(-2);
        setFocusable(true);
        setAnimationStyle(R.style.showFromBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is its own dismiss listener; other code should use setExternalDismissListener,
        // since setOnDismissListener would replace the alpha restore.
        setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        // Any exception from the underlying dismiss is logged and swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtil.logDebug("TEST", "BasePopupWindow dismiss error " + e.getMessage());
            e.printStackTrace();
        }
    }

    protected void setWindowAlpha(float alpha) {
        if (this.activity == null) {
            return;
        }
        // Changes the alpha of the whole activity window: 0.5 while shown with showAtLocation and
        // 1 after dismissal.
        WindowManager.LayoutParams localLayoutParams = this.activity.getWindow().getAttributes();
        localLayoutParams.alpha = alpha;
        this.activity.getWindow().setAttributes(localLayoutParams);
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    public void setExternalDismissListener(PopupWindow.OnDismissListener externalDismissListener) {
        this.externalDismissListener = externalDismissListener;
    }

    @Override
    public void onDismiss() {
        if (dimBackground) {
            setWindowAlpha(1f);
        }
        if (externalDismissListener != null) {
            externalDismissListener.onDismiss();
        }
    }

    /**
     * Compares the touch y in the touched view's coordinates with the anchor's top within its
     * parent: with the anchor top at 300, a release at y 120 closes the popup. Every touch is
     * consumed once an anchor is set; with no anchor, none is.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (anchorView == null) return false;
        int topY = anchorView.getTop();
        int downY = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP && downY < topY) {
            dismiss();
        }

        return true;
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (activity == null || activity.isFinishing()) return;
        try {
            super.showAsDropDown(anchor);
        } catch (Exception e) {
            LogUtil.logDebug("TEST", "BasePopupWindow showAsDropDown error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (activity == null || activity.isFinishing()) return;
        try {
            super.showAtLocation(parent, gravity, x, y);
            // The window is dimmed only after the popup has been shown without an exception.
            if (dimBackground) {
                setWindowAlpha(0.5f);
            }
        } catch (Exception e) {
            LogUtil.logDebug("TEST", "BasePopupWindow showAtLocation error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (activity == null || activity.isFinishing()) return;
        try {
            super.showAsDropDown(anchor, xoff, yoff);
        } catch (Exception e) {
            LogUtil.logDebug("TEST", "BasePopupWindow showAsDropDown error " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (activity == null || activity.isFinishing()) return;
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
            LogUtil.logDebug("TEST", "BasePopupWindow showAsDropDown error " + e.getMessage());
            e.printStackTrace();
        }
    }

}
