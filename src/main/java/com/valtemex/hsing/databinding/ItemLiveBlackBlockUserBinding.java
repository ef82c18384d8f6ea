package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovo.hsing.model.UserInfo;

/**
 * Binding for item_live_black_block_user under the names its users read. Each alias holds the same
 * view as the UserInfoBinding field it is set from.
 */
public abstract class ItemLiveBlackBlockUserBinding extends UserInfoBinding {
  public final ImageView ivDel;

  protected ItemLiveBlackBlockUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar, ImageView ivBadgeFirst, ImageView ivBadgeSecond, ImageView ivBadgeThird,
      TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount, ivAvatar, ivBadgeFirst, ivBadgeSecond,
        ivBadgeThird, tvName);
    this.ivDel = ivBadgeFirst;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }
}
