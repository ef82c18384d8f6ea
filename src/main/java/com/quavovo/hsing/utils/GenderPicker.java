/*
 * Shows a two-row list dialog with boy at position 0 and girl at position 1. When the tapped row
 * differs from the current sex value, it shows a saving spinner and starts an UpdateBaseInfoTask
 * with the tapped position as the new value. The dialog lives in one static field, which dismiss
 * and closeDialog act on.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.UpdateBaseInfoTask;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

public class GenderPicker {

    /**
     * Shared by every call of showGenderPicker, and each call replaces it, so dismiss only reaches
     * the dialog opened most recently.
     */
    private static com.quavovo.hsing.views.CountdownDialog sexDialog;

    public static void dismiss(){
        if(sexDialog != null){
            sexDialog.dismiss();
        }
    }

    public static void closeDialog(){
        dismiss();
        sexDialog = null;
    }

    public static void showGenderPicker(final Context context, final Integer sex){
        List<ListDialogs.ListItem> items = new ArrayList<>();
        items.add(new ListDialogs.ListItem(
                ResourceHelper.getInstance().getString(R.string.boy), true, R.drawable.login_ic_man));
        items.add(new ListDialogs.ListItem(
                ResourceHelper.getInstance().getString(R.string.girl), true, R.drawable.login_ic_woman));
        sexDialog = ListDialogs.showList(context, items, new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                dismiss();
                // The list position doubles as the sex code. With sex 1, tapping girl (position 1)
                // only closes the dialog and saves nothing.
                if(sex == i){
                    SensorsDataAutoTrackHelper.trackListView(parent, view, i);
                    return;
                }
                LoadingDialog2.showLoading(context,
                        ResourceHelper.getInstance().getString(R.string.saving), false);
                new UpdateBaseInfoTask(2, "sex", i, null).update();
                SensorsDataAutoTrackHelper.trackListView(parent, view, i);
            }
        });
        sexDialog.show();
    }
}
