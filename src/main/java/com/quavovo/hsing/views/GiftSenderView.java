package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

/**
 * Round avatar of a user: the head image from its url, the VIP frame of the user's level, and the
 * user's identity badge at the bottom end corner.
 */
public class GiftSenderView extends RoundImageView1 {
    private Bitmap identityBitmap;
    private String identityUrl;
    private final Rect identityRect = new Rect();

    public GiftSenderView(Context context) {
        super(context);
    }

    public GiftSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url) {
        ImageLoader.getInstance().showUrlWith(this, url, ImageDefaults.loginOptions);
    }

    public void setAvatar(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** isVip and vipLevel choose the frame. The identity badge itself comes from setIdentity. */
    public void setVipInfo(boolean isVip, int vipLevel, int identity) {
        setFrameLevel(isVip, vipLevel);
    }

    /** rank 1, 2 or 3 shows that place's mark; any other value none. */
    public void setRank(int rank) {
        setShowWinnerPlace(rank);
    }

    /** The identity badge image; an empty url removes it. */
    public void setIdentity(String url) {
        identityUrl = url;
        identityBitmap = null;
        invalidate();
        if (TextUtils.isEmpty(url) || getWidth() == 0) {
            return;
        }
        int size = Math.max(getWidth() / 3, 1);
        ImageLoader.getInstance().loadBitmap(url, size, size, bitmap -> {
            if (TextUtils.equals(url, identityUrl)) {
                identityBitmap = bitmap;
                postInvalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !TextUtils.isEmpty(identityUrl)) {
            setIdentity(identityUrl);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (identityBitmap != null) {
            int size = getWidth() / 3;
            int left = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 0 : getWidth() - size;
            identityRect.set(left, getHeight() - size, left + size, getHeight());
            canvas.drawBitmap(identityBitmap, null, identityRect, null);
        }
    }
}
