/*
 * Picking a photo is a chain of activity results tied together by static state.
 * startPickWithAspect records the file name and crop size. The caller's activity must forward
 * onActivityResult to onPhotoResult, and the request-101 permission result to
 * handleCameraPermission. The camera writes to FileUtil.photoPath()/name, and the gallery returns
 * a URI. Either one goes to startCrop, whose request-3 result becomes event 108. Because the state
 * is static, the most recent pick's name and size apply to every later result.
 */
package com.quavovo.hsing.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavovo.hsing.activity.CropImageActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ListDialogs;
import com.valtemex.hsing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture for a named file: from the camera (request 1) or the gallery (request 2), then
 * crops it (request 3) into FileUtil.photoPath()/"crop_" + name, and posts event 108 with that
 * file, which the cover, portrait and album screens take.
 */
public class ImagePicker {

    /**
     * Prefixes of device models whose system crop is broken; they use the in-app cropper. None is
     * known here.
     */
    public static String[] problemModels = new String[0];

    /**
     * Shared by the dialog, camera, crop and result steps; set anew on each pick.
     */
    private static String fileName = "photo.jpg";
    private static int aspectX = 1;
    private static int aspectY = 1;
    private static int outputX = 1080;
    private static int outputY = 1080;
    private static CountdownDialog pickerDialog;

    public static void startPick(Activity activity, String name) {
        startPickWithAspect(activity, name, 1080, 1080);
    }

    /** A square crop of size x size pixels. */
    public static void startPickWithSize(Activity activity, String name, int size) {
        startPickWithAspect(activity, name, size, size);
    }

    /** A crop of width x height pixels, in that aspect. */
    public static void startPickWithAspect(Activity activity, String name, int width, int height) {
        // The size is both the crop aspect and its pixel output: startPickWithSize(a, "cover.jpg",
        // 640) crops 640:640 at 640x640 into crop_cover.jpg.
        fileName = name;
        aspectX = width;
        aspectY = height;
        outputX = width;
        outputY = height;
        List<ListDialogs.ListItem> items = new ArrayList<>();
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.photograph), false, 0));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.select_from_album), false, 0));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false, -1));
        pickerDialog = ListDialogs.showList(activity, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickerDialog.dismiss();
                // Position 0 is the camera and 1 the gallery; the cancel row (2) only dismisses.
                if (position == 0) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is missing, nothing starts here; the camera opens
                        // only through handleCameraPermission once request 101 is granted.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
                    } else {
                        startCamera(activity);
                    }
                } else if (position == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, 2);
                }
            }
        });
        pickerDialog.show();
    }

    private static File sourceFile() {
        return new File(FileUtil.photoPath(), fileName);
    }

    private static File cropFile() {
        return new File(FileUtil.photoPath(), "crop_" + fileName);
    }

    private static void startCamera(Activity activity) {
        File file = sourceFile();
        // The camera app writes the full image straight into this file, so its folder must exist
        // first.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, HSingFileProvider.toShareableUri(file));
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // Without a camera app the pick simply ends with no result.
            e.printStackTrace();
        }
    }

    /** For request 101: starts the camera once the permission is granted. */
    public static void handleCameraPermission(int[] grantResults, Activity activity) {
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera(activity);
        }
    }

    /** Hands on the camera and gallery results to the crop, and the crop result as event 108. */
    public static void onPhotoResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop posts nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The camera result carries no data; the image is already in sourceFile via
                // EXTRA_OUTPUT.
                startCrop(activity, HSingFileProvider.toShareableUri(sourceFile()));
                break;
            case 2:
                if (data != null && data.getData() != null) {
                    startCrop(activity, data.getData());
                }
                break;
            case 3:
                EventBus.EventMessage message = new EventBus.EventMessage(108);
                // The path of the cropped file is posted, the same name the crop step was given as
                // output.
                message.data = cropFile();
                message.success = true;
                EventBus.getInstance().post(message);
                break;
        }
    }

    private static void startCrop(Activity activity, Uri uri) {
        File output = cropFile();
        // The in-app cropper is used on API levels above Q, or when the device model starts with a
        // listed prefix, compared case-insensitively.
        boolean inApp = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        for (String model : problemModels) {
            if (Build.MODEL.toLowerCase().startsWith(model.toLowerCase())) {
                inApp = true;
                break;
            }
        }
        if (!inApp) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("return-data", false);
            Uri outputUri = HSingFileProvider.toShareableUri(output);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // The output URI goes both as an extra and in ClipData with the grant flags, so the
            // external crop app may write to this app's provider file.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, 3);
                // Returning here skips the in-app cropper; if no app handles the crop action, the
                // code falls through to it.
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setData(uri);
        // The in-app cropper gets the output size as maximum bounds and a plain file path instead
        // of a URI.
        intent.putExtra("extra_max_width", outputX);
        intent.putExtra("extra_max_height", outputY);
        intent.putExtra("extra_output", output.getPath());
        activity.startActivityForResult(intent, 3);
    }

    /** The file path behind a content or file URI, or null. */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI, or one with no scheme, already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Other URIs are resolved through the DATA column. The cursor is closed by
        // try-with-resources, and any query failure gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
