/*
 * Builds a PermissionX request from a Fragment or a FragmentActivity for the given permission
 * names and attaches the matching explain-reason and forward-to-settings singletons. Nothing is
 * asked yet: the returned builder still has to be started by the caller, which then receives the
 * result.
 */
package com.quavovo.hsing.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionKt {
  public static final PermissionBuilder requestPermissionsFromFragment(Fragment fr,
                                                                   String... permissions) {
    Intrinsics.checkNotNullParameter(fr, "fr");
    Intrinsics.checkNotNullParameter(permissions, "permissions");
    // Converts the varargs array into the list PermissionX takes; the lines above throw on a null
    // fragment or array before PermissionX is touched.
    PermissionBuilder request = PermissionX.init(fr).permissions(ArraysKt.toList(permissions));
    request.onExplainRequestReason(PermissionExplainForFragment.INSTANCE);
    request.onForwardToSettings(PermissionSettingForFragment.INSTANCE);
    Intrinsics.checkNotNullExpressionValue(request, "PermissionX.init(fr)\n   \u2026ng.cancel))\n            }");
    return request;
  }

  public static final PermissionBuilder requestPermissionsFromActivity(FragmentActivity ac,
                                                                   String... permissions) {
    Intrinsics.checkNotNullParameter(ac, "ac");
    Intrinsics.checkNotNullParameter(permissions, "permissions");
    // Same steps as for a Fragment, with the Activity-specific callbacks.
    PermissionBuilder request = PermissionX.init(ac).permissions(ArraysKt.toList(permissions));
    request.onExplainRequestReason(PermissionExplainForActivity.INSTANCE);
    request.onForwardToSettings(PermissionSettingForActivity.INSTANCE);
    Intrinsics.checkNotNullExpressionValue(request, "PermissionX.init(ac)\n   \u2026ng.cancel))\n            }");
    return request;
  }
}
