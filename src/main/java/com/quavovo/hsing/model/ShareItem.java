/*
 * Describes one entry of a share menu as a title, a resource id and a type code. Static helpers
 * turn that code into a call on an IShareCallback, so the menu needs no switch of its own. The
 * TYPE_ constants are the only codes the dispatcher recognizes, each mapped to exactly one
 * callback method. Sharing to a specific user goes through a separate overload that calls
 * shareToFriend.
 */
package com.quavovo.hsing.model;

public class ShareItem {
    /**
     * These values are matched by share(int, IShareCallback); a new constant needs a matching case
     * there and a method on IShareCallback.
     */
    public static final int TYPE_HSING = 0;
    public static final int TYPE_FB = 1;
    public static final int TYPE_WX = 2;
    public static final int TYPE_WXCIRCLE = 3;
    public static final int TYPE_LINE = 4;
    public static final int TYPE_COPY_LINK = 5;
    public static final int TYPE_ZALO = 6;
    public static final int TYPE_ZALO_CIRCLE = 7;
    public static final int TYPE_MESSENGER = 8;
    public static final int TYPE_WHAT = 9;
    public static final int TYPE_TWITTER = 10;
    public static final int TYPE_INS = 11;
    public static final int TYPE_DOWNLOAD = 12;

    public String mTitle;
    public int mResId;
    public int mType;


    /**
     * Stores the arguments as given, with no validation. The type is only checked later, when
     * passed to share(int, ...).
     */
    public ShareItem(String title, int resId, int type)
    {
        mTitle = title;
        mResId = resId;
        mType = type;
    }

    /**
     * Implementers supply one action per share target. Most are reached through share(int, ...),
     * while shareToFriend is reached only through the UserInfo overload.
     */
    public interface IShareCallback{
        void shareToFriends();
        void shareToFriend(UserInfo userInfo);
        void shareToFb();
        void shareToLine();
        void shareToWX();
        void shareToWXCircle();
        void copyLink();
        void shareToZaloFriend();
        void shareToZaloCircle();
        void shareToMessenger();
        void shareToWhat();
        void shareToTwitter();
        void shareToIns();
        void downloadWork();
    }

    public static void share(UserInfo user, IShareCallback callback){
        callback.shareToFriend(user);
    }

    /**
     * Exactly one callback method runs for a recognized code, for example TYPE_LINE (4) calls
     * shareToLine(). An unrecognized code matches no case and silently does nothing, and in that
     * case the callback is never dereferenced.
     */
    public static void share(int type, IShareCallback callback){
        switch (type){
 
            case TYPE_HSING:
                callback.shareToFriends();
                break;
            case TYPE_FB:
                callback.shareToFb();
                break;
            case TYPE_WX:
                callback.shareToWX();
                break;
            case TYPE_WXCIRCLE:
                callback.shareToWXCircle();
                break;
            case TYPE_LINE:
                callback.shareToLine();
                break;
            case TYPE_COPY_LINK:
                callback.copyLink();
                break;
            case TYPE_ZALO:
                callback.shareToZaloFriend();
                break;
            case TYPE_ZALO_CIRCLE:
                callback.shareToZaloCircle();
                break;
            case TYPE_MESSENGER:
                callback.shareToMessenger();
                break;
            case TYPE_WHAT:
                callback.shareToWhat();
                break;
            case TYPE_TWITTER:
                callback.shareToTwitter();
                break;
            case TYPE_INS:
                callback.shareToIns();
                break;
            case TYPE_DOWNLOAD:
                callback.downloadWork();
                break;
        }
    }
}
