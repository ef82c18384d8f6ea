/*
 * Stateless singleton that PermissionX calls to explain denied permissions: it shows the
 * request-reason dialog for the denied list with the permission_explain text and the ok and cancel
 * labels from string resources, and is registered by requestPermissionsFromActivity.
 */
package com.quavovo.hsing.ui;

import com.valtemex.hsing.R;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.quavovo.hsing.HSingApplication;

import java.util.List;

final class PermissionExplainForActivity implements ExplainReasonCallback {
  public static final PermissionExplainForActivity INSTANCE = new PermissionExplainForActivity();

  @Override
  public final void onExplainReason(ExplainScope scope, List<String> deniedList) {
    scope.showRequestReasonDialog(deniedList, HSingApplication.getStringById(R.string.permission_explain), HSingApplication.getStringById(R.string.ok), HSingApplication.getStringById(R.string.cancel));
  }
}
