/*
 * Builds the shared ImageRequest presets that callers pass to ImageLoader: one plain preset and
 * several that each set a single drawable as fallbackRes, errorRes and placeholder. Through
 * GlideImageStrategy's mapping, that picture shows while loading, when a load fails and when Glide
 * gets a null model. initOptions fills the static fields and is called from ImageLoader's private
 * init, so the fields stay null until ImageLoader.getInstance has run once. Each preset is one
 * shared object: ImageLoader's show...With methods write the image source into the request passed
 * to them, and buildRequest may set localSource on it.
 */
package com.quavovo.hsing.utils.image;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

/**
 * 默认图片配置
 */
public class ImageDefaults {

    /**
     * No source, no placeholders and FIT_CENTER scaling, which are the Builder's defaults.
     */
    public static ImageRequest defaultOptions;
    public static ImageRequest loginOptions;
    public static ImageRequest songDiskOptions;
    public static ImageRequest songDisksOptions;
    public static ImageRequest clanAvatarOptions;
    public static ImageRequest listBgOptions;
    public static ImageRequest giftPlaceholderOptions;
    public static ImageRequest medalPlaceholderOptions;

    /**
     * Reassigns all eight fields on each call, so a second call replaces the presets with new
     * objects, while code that read a field earlier keeps the old object.
     */
    public static void initOptions() {
        defaultOptions = new ImageRequest.Builder()
                .build();

        ImageRequest.Builder builder = new ImageRequest.Builder();
        // GlideImageStrategy passes fallbackRes to Glide as the placeholder, errorRes as the
        // fallback and placeholder as the error drawable, so setting one drawable for all three
        // covers every case.
        builder.fallbackRes(R.drawable.login_ic_hp_nor);
        builder.errorRes(R.drawable.login_ic_hp_nor);
        builder.placeholder(R.drawable.login_ic_hp_nor);
        loginOptions = builder.build();

        ImageRequest.Builder builder02 = new ImageRequest.Builder();
        builder02.fallbackRes(R.drawable.login_ic_hp_nor02);
        builder02.errorRes(R.drawable.login_ic_hp_nor02);
        builder02.placeholder(R.drawable.login_ic_hp_nor02);
        builder02.build();


        ImageRequest.Builder builder3 = new ImageRequest.Builder();
        builder3.fallbackRes(R.drawable.ic_song_disk);
        builder3.errorRes(R.drawable.ic_song_disk);
        builder3.placeholder(R.drawable.ic_song_disk);
        songDiskOptions = builder3.build();

        ImageRequest.Builder builder4 = new ImageRequest.Builder();
        builder4.fallbackRes(R.drawable.ic_song_disks);
        builder4.errorRes(R.drawable.ic_song_disks);
        builder4.placeholder(R.drawable.ic_song_disks);
        songDisksOptions = builder4.build();

        ImageRequest.Builder builder5 = new ImageRequest.Builder();
        builder5.fallbackRes(R.drawable.clan_default_avatar);
        builder5.errorRes(R.drawable.clan_default_avatar);
        builder5.placeholder(R.drawable.clan_default_avatar);
        clanAvatarOptions = builder5.build();

        ImageRequest.Builder builder6 = new ImageRequest.Builder();
        builder6.fallbackRes(R.drawable.hsing_list_bg);
        builder6.errorRes(R.drawable.hsing_list_bg);
        builder6.placeholder(R.drawable.hsing_list_bg);
        listBgOptions = builder6.build();

        ImageRequest.Builder builder7 = new ImageRequest.Builder();
        builder7.fallbackRes(R.drawable.room_bg);
        builder7.errorRes(R.drawable.room_bg);
        builder7.placeholder(R.drawable.room_bg);
        builder7.build();

        ImageRequest.Builder builder8 = new ImageRequest.Builder();
        builder8.fallbackRes(R.drawable.ic_placeholder_gift);
        builder8.errorRes(R.drawable.ic_placeholder_gift);
        builder8.placeholder(R.drawable.ic_placeholder_gift);
        giftPlaceholderOptions = builder8.build();

        ImageRequest.Builder builder9 = new ImageRequest.Builder();
        builder9.fallbackRes(R.drawable.ic_placeholder_medal);
        builder9.errorRes(R.drawable.ic_placeholder_medal);
        builder9.placeholder(R.drawable.ic_placeholder_medal);
        medalPlaceholderOptions = builder9.build();

        ImageRequest.Builder builder10 = new ImageRequest.Builder();
        builder10.localSource(true);
        builder10.build();

        ImageRequest.Builder builder11 = new ImageRequest.Builder();
        builder11.fallbackRes(R.drawable.hsing_list_bg);
        builder11.errorRes(R.drawable.hsing_list_bg);
        builder11.placeholder(R.drawable.hsing_list_bg);
        builder11.build();

    }
}
