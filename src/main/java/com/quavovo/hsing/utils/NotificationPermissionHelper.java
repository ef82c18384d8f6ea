/*
 * Asks the user to turn on app notifications whenever the system reports them disabled, using one
 * confirm dialog that is built on first use and reused afterwards. promptIfDisabled shows it on
 * every call while notifications are off. promptPeriodically throttles it with a timestamp kept in
 * SettingsStore. The positive button opens the system notification settings for this app, falling
 * back to the app details page.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

public class NotificationPermissionHelper
{

    private Context context;
    private ConfirmDialog notifyDialog;

    public NotificationPermissionHelper(Context context)
    {
        this.context = context;
    }

    /**
     * The dialog is created once per helper and bound to the constructor's context; later calls
     * only show it again.
     */
    private void showNotifyDialog()
    {
        if (notifyDialog == null)
        {
            notifyDialog = new ConfirmDialog(context);
            notifyDialog.setTitle(HSingApplication.getResString(R.string.open_notifactions_setting_title));
            notifyDialog.setMessage(HSingApplication.getResString(R.string.open_notifcations_setting_tip));
            notifyDialog.setNegativeButton(HSingApplication.getResString(R.string.skip2), new OnItemSelectListener()
            {
                @Override
                public void onItemSelected(DialogHandle h, int tag)
                {
                    h.dismiss();
                }
            });
            notifyDialog.setPositiveButton(HSingApplication.getResString(R.string.to_open), new OnItemSelectListener()
            {

                @Override
                public void onItemSelected(DialogHandle h, int tag)
                {
                    openNotificationSettings();
                }
            });
        }
        notifyDialog.show();
    }

    public void promptIfDisabled()
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from(HSingApplication.getInstance());
        boolean isOpen = nm.areNotificationsEnabled();
        if (!isOpen)
        {
            showNotifyDialog();
        }
    }

    public void promptPeriodically()
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from(HSingApplication.getInstance());
        boolean isOpen = nm.areNotificationsEnabled();
        long lastRemindTime = SettingsStore.getInstance().getLong2("key_not_open_notifactions",0);
        // The stored time is 0 while notifications are on. The first check with them off only
        // records the time. The dialog appears once more than 7 days (604,800,000 ms, within int
        // range) have passed, and the clock restarts. For example, a time recorded on day 0 shows
        // the dialog on day 8 but does nothing on day 3.
        if (!isOpen && lastRemindTime != 0 && System.currentTimeMillis() - lastRemindTime > 7*24*60*60*1000)
        {
            SettingsStore.getInstance().putLong2("key_not_open_notifactions",System.currentTimeMillis());
            showNotifyDialog();
        }
        else if(!isOpen && lastRemindTime == 0){
            SettingsStore.getInstance().putLong2("key_not_open_notifactions",System.currentTimeMillis());
        }else if(isOpen){
            // Turning notifications on resets the key to 0, so a later disable starts a new wait
            // without a prompt.
            SettingsStore.getInstance().putLong2("key_not_open_notifactions",0);
        }
    }

    private void openNotificationSettings()
    {
        String packageName = context.getPackageName();
        int uid = context.getApplicationInfo().uid;

        try
        {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // Up to API 25, the settings screen reads the app_package and app_uid extras. Later
            // versions read the package under android.provider.extra.APP_PACKAGE.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
            } else {
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                intent.putExtra("app_uid", uid);
            }

            context.startActivity(intent);
        }
        catch (Exception e)
        {
            // If starting the settings activity fails for any reason, this falls back to the app
            // details screen, addressed by a package: URI. This second start is not inside a try.
            e.printStackTrace();
            //异常情况，进入APP设置界面
            Intent intent = new Intent();

            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        }
    }
}
