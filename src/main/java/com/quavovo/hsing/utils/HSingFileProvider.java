/*
 * Turns a file into a Uri that other apps can open: a content Uri served by this provider from
 * Android N on, and a plain file Uri before that.
 */
package com.quavovo.hsing.utils;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.quavovo.hsing.HSingApplication;

import java.io.File;

public class HSingFileProvider extends FileProvider {
    public static Uri toShareableUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".file.provider" and must match the provider
            // declared in the manifest; getUriForFile throws IllegalArgumentException for a file
            // outside the configured paths.
            return getUriForFile(HSingApplication.getContext(),
                    HSingApplication.getContext().getPackageName() + ".file.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
