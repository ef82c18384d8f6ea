/*
 * Stateless singleton that PermissionX calls for permissions the app can no longer request: it
 * shows a dialog offering to open system settings for the denied list, with the permission_setting
 * text and ok and cancel labels, and is registered by requestPermissionsFromActivity.
 */
package com.quavovo.hsing.ui;

import com.valtemex.hsing.R;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.quavovo.hsing.HSingApplication;

import java.util.List;

final class PermissionSettingForActivity implements ForwardToSettingsCallback {
  public static final PermissionSettingForActivity INSTANCE = new PermissionSettingForActivity();

  @Override
  public final void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
    scope.showForwardToSettingsDialog(deniedList, HSingApplication.getStringById(R.string.permission_setting), HSingApplication.getStringById(R.string.ok), HSingApplication.getStringById(R.string.cancel));
  }
}
