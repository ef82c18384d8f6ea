/*
 * Abstract binding base for a user row with an avatar, three badge images and a name text. It
 * stores the views once and keeps a protected UserInfo that is left to the concrete subclass
 * implementing setUserInfo.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.model.UserInfo;

public abstract class UserInfoBinding extends ViewDataBinding {

    protected UserInfo userInfo;

    public final ImageView ivAvatar;

    public final ImageView ivBadgeFirst;

    public final ImageView ivBadgeSecond;

    public final ImageView ivBadgeThird;

    public final TextView tvName;

    protected UserInfoBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView ivAvatar
            , ImageView ivBadgeFirst
            , ImageView ivBadgeSecond
            , ImageView ivBadgeThird
            , TextView tvName
    ) {
        // The four ImageView parameters share a type, so the order avatar, first, second, third
        // badge must match the subclass call.
        super(bindingComponent, root, localFieldCount);
        this.ivAvatar = ivAvatar;
        this.ivBadgeFirst = ivBadgeFirst;
        this.ivBadgeSecond = ivBadgeSecond;
        this.ivBadgeThird = ivBadgeThird;
        this.tvName = tvName;
    }


    public abstract void setUserInfo(UserInfo userInfo);
}
