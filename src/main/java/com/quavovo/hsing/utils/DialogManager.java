/*
 * Keeps one shared registry of the guide popups currently shown. Every show overload ends in
 * showAtLocation, which creates a GuidePopupWindow, registers it, shows it and attaches a dismiss
 * listener. The listener unregisters the popup and runs the caller's listener. When a popup closes
 * without its visible flag set, the listener calls dismissAll, which closes every other registered
 * popup.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.quavovo.hsing.dialog.GuidePopupWindow;

import java.util.ArrayList;

public class DialogManager {
    private static DialogManager instance;
    private ArrayList<GuidePopupWindow> dialogs = new ArrayList<>();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }

        return instance;
    }

    public GuidePopupWindow createDialog(Activity activity, int align, String guideline, boolean label) {
        return new GuidePopupWindow(activity, align, guideline, label);
    }

    public synchronized void dismissAll() {
        if (!dialogs.isEmpty()) {
            // Iterates over a copy because each dismiss fires the listener set in showAtLocation,
            // and that listener removes the popup from dialogs; looping over dialogs itself would
            // modify it mid-iteration.
            ArrayList<GuidePopupWindow> list = (ArrayList<GuidePopupWindow>) dialogs.clone();
            for (GuidePopupWindow d : list) {
                // Setting visible before dismiss makes the listener skip its own dismissAll call,
                // so closing several popups does not recurse.
                d.visible = true;
                d.dismiss();
            }
            list.clear();
        }
    }

    /**
     * Here guideline is a string resource id, resolved through ResourceHelper before delegating.
     */
    public GuidePopupWindow show(Activity activity, int gravity, int x, int y, int align, int guideline) {
        return show(activity, gravity, x, y, align, ResourceHelper.getInstance().getString(guideline));
    }

    public GuidePopupWindow show(Activity activity, int gravity, int x, int y, int align, String guideline) {
        return show(activity, gravity, x, y, align, guideline, null);
    }

    public GuidePopupWindow show(Activity activity, int gravity, int x, int y, int align, String guideline, PopupWindow.OnDismissListener dismissListener) {
        return showAtLocation(activity, null, gravity, x, y, align, guideline, dismissListener);
    }

    public GuidePopupWindow showAtLocation(Activity activity, View parent, int gravity, int x, int y, int align, String guideline, PopupWindow.OnDismissListener dismissListener) {
        // The label flag is always true for popups shown through this manager.
        final GuidePopupWindow d = createDialog(activity, align, guideline, true);
        d.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialogs.remove(d);
                if (dismissListener != null)
                    dismissListener.onDismiss();

                if (!d.visible) { //如果不是主动消失的，而是被其他原因导致消失的，那么就全部消失
                    dismissAll();
                }
            }
        });

        dialogs.add(d);
        // With no parent given, the popup anchors to the activity's content view; gravity, x and y
        // pass unchanged to PopupWindow.showAtLocation.
        d.showAtLocation(parent != null ? parent : activity.findViewById(android.R.id.content), gravity, x, y);
        return d;
    }
}
