/*
 * Fills profile containers with views built in code: overlapping avatars for up to three top
 * users, an icon for each user cat item, up to four gift tiles with amounts, and up to four medal
 * icons. Each static helper gets its activity from the given fragment and converts sizes from dp.
 * Images load either through Glide with a named placeholder resource or through the app's
 * ImageLoader with a callback. Only addMedalIcons clears its container first; the other helpers
 * append to whatever the container already holds.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.model.AdmireItem;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserCatItem;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewHelper {
    public static void addTopUserAvatars(Fragment fragment, JSONArray topUsers, FrameLayout avatarsContainer){
        FragmentActivity activity = fragment.getActivity();
        int size = topUsers.length();
        // At most three entries are shown. For example, five top users give size 3, and the loop
        // visits indices 2, 1 and 0.
        size = size > 3 ? 3 : size;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // Counting down adds the right-most avatar first. Index 0, at the start edge, is added
        // last, and because a FrameLayout draws later children on top, it overlaps the others.
        for (int i = size - 1; i < size && i >= 0; --i){
            try {
                JSONObject jsonObject = topUsers.getJSONObject(i);
                AdmireItem user = AdmireItem.parseFromJson(jsonObject);
                HeadPortraitView head = new HeadPortraitView(activity);
                head.setSupportVip(false);
                // Each head is 26dp square and offset by 24dp per index, so neighbours overlap by
                // 2dp. For example, index 2 starts at 48dp.
                params.height = params.width = ScreenUtil.dpToPx(26f);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMarginStart(ScreenUtil.dpToPx(24f * i));
                head.setHeadBorder(0.33f,0xffe4e4e4);
                head.setSupportIdentity(false);
                head.setUserInfo(user.mUserInfo);
                // Receives the 1-based position i + 1.
                head.showAdmireFrame(i + 1);
                // Each view gets a copy of params, because the same params object is changed again
                // on every pass.
                head.setLayoutParams(new FrameLayout.LayoutParams(params));
                avatarsContainer.addView(head);
            } catch (JSONException e) {
                // A malformed entry ends the whole method. Avatars already added, which are the
                // higher indices, stay in the container.
                return;
            }
        }
    }

    public static void addUserCatIcons(Fragment fragment, List<UserCatItem> cats, LinearLayout catsContainer){
        FragmentActivity activity = fragment.getActivity();
        // Unlike the other helpers, this adds every cat with no upper limit.
        for (int i = 0; i < cats.size(); ++i){
            UserCatItem cat = cats.get(i);
            RoundImageView1 image = new RoundImageView1(activity);
            image.setType(1);
            image.setBorderRadius(ScreenUtil.dpToPx(2f));
            Glide.with(activity)
                    .asBitmap()
                    .load(cat.getPicture())
                    .placeholder(ResourceLookup.getResourceId("ic_achieve_transport"))
                    .into(image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(62f),ScreenUtil.dpToPx(62f));
            params.setMarginEnd(ScreenUtil.dpToPx(14f));

            catsContainer.addView(image,params);
        }
    }

    public static void addGiftItems(Fragment fragment, ArrayList<FriendsSongMenuGiftItem> giftItems, RelativeLayout giftsContainer){
        Activity activity = fragment.getActivity();
        int maxGiftItem = 4;
        int size = giftItems.size();
        size = size > maxGiftItem ? maxGiftItem : size;
        // The index starts at 1 because it also serves as the view id. Each tile is anchored
        // END_OF the previous id; for example, tile 3 gets id 3 and sits after the view with id 2,
        // while tile 1 has no anchor.
        for (int i = 1; i <= size; ++i){
            FriendsSongMenuGiftItem item = giftItems.get(i - 1);
            // Once the activity is gone, no further tiles are added.
            if(activity == null){
                break;
            }
            final HSingTextXView giftItem = new HSingTextXView(activity);
            giftItem.setId(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(62f),ScreenUtil.dpToPx(82f));
            if(i == 1){
                params.setMarginStart(ScreenUtil.dpToPx(0f));
            }else if(i > 1){
                params.addRule(RelativeLayout.END_OF,i - 1);
                params.setMarginStart(ScreenUtil.dpToPx(14f));
            }

            giftItem.setLayoutParams(params);
            giftItem.setTextColor(HSingApplication.getResColor(R.color.font_gray));
            giftItem.setTextSize(12);
            giftItem.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each tile first shows the gift placeholder as its top drawable, 62dp square with 2dp
            // of padding above the text. The loaded bitmap replaces it in onSuccess.
            Drawable initIcon = activity.getResources().getDrawable(ResourceLookup.getResourceId("ic_achieve_gift"));
            initIcon.setBounds(0,0,ScreenUtil.dpToPx(62f),ScreenUtil.dpToPx(62f));
            giftItem.setCompoundDrawablesRelative(null,initIcon,null,null);
            giftItem.setCompoundDrawablePadding(ScreenUtil.dpToPx(2f));

            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.url(item.mImage);
            builder.fallbackRes(ResourceLookup.getResourceId("ic_achieve_gift"));
            builder.size(ScreenUtil.dpToPx(62f),ScreenUtil.dpToPx(62f));
            ImageRequest request = builder.build();
            ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback(){
                @Override
                public void onSuccess(Bitmap bitmap, String url) {
                    // The load can finish after the fragment is detached; in that case the tile is
                    // left as it is.
                    if(fragment.isDetached() || activity == null){
                        return;
                    }
                    Drawable drawable = new BitmapDrawable(activity.getResources(),bitmap);
                    drawable.setBounds(0,0,ScreenUtil.dpToPx(62f),ScreenUtil.dpToPx(62f));
                    giftItem.setCompoundDrawablesRelative(null,drawable,null,null);
                    // The amount text, for example ×5, is set only in onSuccess. Until an image
                    // arrives, the tile shows the placeholder and no text.
                    giftItem.setText(String.format("×%d",item.mAmount));
                }
            });
            giftsContainer.addView(giftItem);

        }
    }

    public static void addMedalIcons(Fragment fragment, ArrayList<Medal> medals, LinearLayout medalContainer){
        FragmentActivity activity = fragment.getActivity();
        int maxMedalIconSize = 4;
        int size = medals.size();
        size = size > maxMedalIconSize ? maxMedalIconSize : size;
        // Emptying the container first means a repeat call replaces the medals instead of
        // appending to them.
        medalContainer.removeAllViews();
        // A single 62dp square params object is shared by every medal view. Each pass sets the
        // same 14dp start margin, including the first medal.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(62f),ScreenUtil.dpToPx(62f));
        for (int i = 0; i < size ; ++i){
            Medal medal = medals.get(i);
            RoundImageView1 imageView = new RoundImageView1(activity);
            imageView.setType(1);
            imageView.setBorderRadius(ScreenUtil.dpToPx(2f));
            Glide.with(activity)
                    .asBitmap()
                    .load(medal.mUrl)
                    .placeholder(ResourceLookup.getResourceId("ic_achieve_badge"))
                    .into(imageView);
            params.setMarginStart(ScreenUtil.dpToPx(14f));
            imageView.setLayoutParams(params);
            medalContainer.addView(imageView);
        }
    }


}
