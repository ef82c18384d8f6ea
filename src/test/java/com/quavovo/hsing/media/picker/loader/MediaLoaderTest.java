package com.quavovo.hsing.media.picker.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavovo.hsing.media.picker.MimeType;
import com.quavovo.hsing.media.picker.PhotoPickerConfig;
import com.quavovo.hsing.ui.photopicker.entity.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The local material grid lists only the pictures the picker is set up for: images of the given
 * types, not over maxFileSize KB, of one album unless "all" is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    @Test
    public void queryKeepsToTypesSizeAndAlbum() {
        PhotoPickerConfig config = PhotoPickerConfig.getInstance();
        config.mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        config.maxFileSize = 50 * 1024;

        List<String> args = new ArrayList<>();
        String where = MediaLoader.selection("42", config, args)[0];
        assertEquals("media_type=? AND mime_type IN (?,?) AND _size<=? AND _size>0 AND bucket_id=?", where);
        assertEquals(List.of("1", "image/jpeg", "image/png", String.valueOf(50 * 1024 * 1024L), "42"), args);

        args.clear();
        config.mimeTypes = EnumSet.noneOf(MimeType.class);
        config.maxFileSize = 0;
        where = MediaLoader.selection(Album.ALL, config, args)[0];
        assertEquals("media_type=? AND _size>0", where);
        assertTrue(args.size() == 1);
    }
}
