/*
 * Runs a static photo flow for an Activity: a list dialog offers camera, gallery pick or content
 * chooser, launches the chosen intent, and turns the result forwarded to onPhotoResult into a crop
 * request. All state sits in static fields (target file, crop options, request-code choice,
 * dialog, cancel callback), so only one flow can run at a time. showPicker or
 * showPickerWithOptions must run first so photoFile exists before the camera writes to it. Each
 * crop launch points photoFile at a new file and reports back under request code 3, after which
 * getPhotoFile and getPhotoPath name the cropped output.
 */
package com.quavovo.hsing.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.CropImageActivity;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.CancelCallback;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ListDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    /**
     * Rebuilt as crop_<millis>_ plus defaultFileName each time a picker opens or a crop starts,
     * and cleared by deleteTempPhoto.
     */
    private static String tempFileName = "";                              //保存的确定文件名
    /**
     * Before a crop this is the camera's output target; every crop launch replaces it, so
     * afterwards it names the cropped result.
     */
    private static File photoFile;                  //最终裁剪后的文件;
    /**
     * Suffix of every generated name; deleteTempPhoto matches files on it.
     */
    private static String defaultFileName = "chooseCheckPic.jpg";                      //默认文件名；
    private static CountdownDialog pickerDialog;                                                    //图片选择器dialog;
    private static CancelCallback pendingTask;
    /**
     * cancelPending fires the callback only while this is true; choosing an item clears it before
     * dismissing, and the dismiss listener sets it again.
     */
    private static boolean isPending;
    /**
     * Optional keys aspectX, aspectY, outputX and outputY; null means 1:1 and no size limits.
     * onPhotoResult clears it unless the result was cancelled.
     */
    private static Bundle cropOptions;
    // true: gallery uses request code 2 and camera 1; false: gallery uses 5 and camera 4
    private static boolean useSecondaryRequest = true;

    static void dismissPicker() {
        dismissDialog();
    }

    static void cancelPendingTask() {
        cancelPending();
    }

    private static void cancelPending() {
        if (pendingTask != null && isPending) pendingTask.cancel();
    }

    //弹出图片选择器；
    public static void showPickerDialog(final Activity activity) {
        // The switch below depends on this order: 0 camera, 1 album, 2 chooser, 3 cancel.
        List<ListDialogs.ListItem> list = new ArrayList<>();
        list.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.photograph), false, 0));
        list.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.select_from_album), false, 0));
        list.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.select_from_media), false, 0));
        list.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.cancel), false, -1));

        pickerDialog = ListDialogs.showList(activity, list, new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    //拍照
                    case 0:
                        // Cleared before dismissing so the dismiss listener's cancelPending does
                        // not fire the callback for a real choice.
                        isPending = false;
                        dismissDialog();
                        // On Android 6+ runtime permission is required for camera
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The camera is not started on this path; this class does nothing with
                            // request code 101 after the grant.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA},
                                    101);
                        } else {
                            startCamera(activity);
                        }
                        break;
                    //选择相册照片;
                    case 1:
                        isPending = false;
                        dismissDialog();
                        Intent newIntent = new Intent(Intent.ACTION_PICK, null);
                        newIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // Album and chooser share one request code, so onPhotoResult handles both
                        // the same way.
                        activity.startActivityForResult(newIntent, useSecondaryRequest ? 2 : 5);
                        break;
                    case 2:
                        isPending = false;
                        dismissDialog();
                        Intent newIntent2 = new Intent("android.intent.action.GET_CONTENT", null);
                        newIntent2.setType("image/*");
                        activity.startActivityForResult(newIntent2, useSecondaryRequest ? 2 : 5);
                        break;
                    // The cancel item leaves isPending true, so the dismiss listener fires the
                    // cancel callback.
                    default:
                        dismissDialog();
                        break;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Setting isPending back to true after the call lets a later RESULT_CANCELED from
                // the launched activity reach the callback.
                cancelPending();
                isPending = true;
            }
        });
    }

    private static void dismissDialog() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
    }

    /**
     * 获取保存的文件;
     */
    public static File getPhotoFile() {
        return photoFile;
    }

    public static String getPhotoPath() {
        // Null until something has written the file, for example before the camera or a crop has
        // saved into it.
        if (null != photoFile && photoFile.exists()) {
            return photoFile.getPath();
        }
        return null;
    }

    /**
     * Reads only the DATA column from the first row; returns null when the cursor is null, has no
     * rows or lacks the column.
     */
    private static String queryDataColumn(Activity activity, Uri uri, String selection) {
        final String[] data = {MediaStore.Images.Media.DATA};

        Cursor cursor = activity.getContentResolver().query(uri, data,
                selection, null, null);
        if (cursor != null) {
            String path = null;
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) path = cursor.getString(index);
            }
            cursor.close();
            return path;
        }
        return null;
    }

    @TargetApi(19)
    public static String getPathFromUri(Activity activity, Uri uri) {
        String filePath = null;

        // Document Uris are resolved by provider authority; any other authority leaves filePath
        // null.
        if (DocumentsContract.isDocumentUri(activity, uri)) {

            String docId = DocumentsContract.getDocumentId(uri);

            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {

                // A document id such as "image:42" gives "42", so the selection becomes "_id=42"
                // against external images.
                String id = docId.split(":")[1];

                String selection = MediaStore.Images.Media._ID + "=" + id;

                filePath = queryDataColumn(activity,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

            } else if ("com.android.providers.downloads.documents".equals(uri
                    .getAuthority())) {

                // A download document id that is not a plain number leaves filePath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));

                    filePath = queryDataColumn(activity, contentUri, null);
                } catch (NumberFormatException e) {
                    filePath = null;
                }
            }

        } else {

            // Plain content Uris are queried directly, file Uris give their path, and any other
            // scheme returns null.
            if ("content".equalsIgnoreCase(uri.getScheme())) {

                filePath = queryDataColumn(activity, uri, null);

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {

                filePath = uri.getPath();
            }
        }

        return filePath;

    }


    /**
     * Called from activity to forward photo results.
     */
    public static void onPhotoResult(Activity activity, int requestCode,
                                     int resultCode, Intent data) {
        // Returns before the reset at the end, so cropOptions and useSecondaryRequest stay set
        // after a cancel.
        if (resultCode == Activity.RESULT_CANCELED) {
            cancelPending();
            return;
        }

        switch (requestCode) {
            // The camera wrote into photoFile, which was set by showPickerWithOptions before the
            // capture.
            case 1:
                if (photoFile != null) {
                    Log.i("照片保存路径", "------------------------" + photoFile.getPath());
                    startCropFile(activity, photoFile);
                }
                break;
            case 2: // gallery request (PICK or GET_CONTENT)
                // A resolved path is rewrapped through HSingFileProvider; if none resolves, the
                // original Uri goes to the crop step.
                if (data != null) {
                    String selection = PhotoPicker.getPathFromUri(activity, data.getData());
                    if (selection != null) {
                        Uri uri = HSingFileProvider.toShareableUri(new File(selection));
                        startSystemCrop(activity, uri);
                    } else {
                        startSystemCrop(activity, data.getData());
                    }
                }
                break;
        }

        // Runs for every non-cancelled code, including 3 from the crop step, so the next flow
        // starts with defaults.
        cropOptions = null;
        useSecondaryRequest = true; // reset default
    }

    /**
     * Dismisses the picker and deletes a temporary photo file in the background.
     */
    public static void deleteTempPhoto() {
        dismissDialog();
        // Dropping the dialog makes the next showPickerWithOptions build a new one; photoFile is
        // left as it is.
        pickerDialog = null;
        tempFileName = "";
        // Deletion runs on the pool, so files may still exist right after this returns.
        ThreadPoolManager.getInstance().executeShort(() -> {
            File file = new File(FileUtil.photoPath());
            if (file.listFiles() != null) {
                // Deletes every file whose name contains the default suffix.
                for (File oneFile : file.listFiles()) {
                    // Contains matching catches generated names such as
                    // crop_123_chooseCheckPic.jpg as well as the bare default name.
                    if (oneFile.getName().contains(defaultFileName)) {
                        oneFile.delete();
                    }
                }
            }
        });
    }

    public static void startCamera(Activity activity) {
        Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Extra keys read by some camera apps; apps that ignore them still honour EXTRA_OUTPUT.
        newIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        newIntent.putExtra("autofocus", true);
        newIntent.putExtra("fullScreen", false);
        newIntent.putExtra("showActionIcons", false);
        // Nothing is launched when no camera app resolves or photoFile is null, and in that case
        // no result or cancel callback follows.
        if (newIntent.resolveActivity(activity.getPackageManager()) != null) {
            if (photoFile != null) {
                Uri outUri = HSingFileProvider.toShareableUri(photoFile);
                newIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                activity.startActivityForResult(newIntent, useSecondaryRequest ? 1 : 4);
            }
        }
    }

    /**
     * Show a photo picker dialog and start logic.
     */
    public static void showPicker(Activity activity, CancelCallback cancelCallback) {
        showPickerWithOptions(activity, cancelCallback, true, null);
    }

    /**
     * Show picker with options: useSecondary selects request codes 2 (gallery) and 1 (camera)
     * when true, 5 and 4 when false; options carries crop settings.
     */
    public static void showPickerWithOptions(Activity activity, CancelCallback cancelCallback, boolean useSecondary, Bundle options) {
        // State is set before the dialog appears so every item handler and a later onPhotoResult
        // see this call's file, options and codes.
        isPending = true;
        cropOptions = options;
        // The timestamp keeps each capture target distinct from earlier ones in the same folder.
        tempFileName = "crop_" + System.currentTimeMillis() + "_" + defaultFileName;
        photoFile = new File(FileUtil.photoPath(), tempFileName);
        pendingTask = cancelCallback;
        useSecondaryRequest = useSecondary;
        // Creates the photo folder on first use so the camera and cropper can write into it.
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        // The dialog is reused across calls from the activity that created it; another activity
        // gets a new one.
        if (pickerDialog == null || pickerDialog.getOwnerActivity() != activity) {
            showPickerDialog(activity);
        }
        // A stale window token throws here; the dialog is rebuilt for this activity and shown once
        // more, and a second failure propagates.
        try {
            pickerDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // recreate the dialog for the current activity and show it again
            showPickerDialog(activity);
            pickerDialog.show();
        }
    }

    /**
     * Crops in-app: size limits default to 1080 when options exist, and the output goes to a fresh
     * file under request code 3.
     */
    private static void startCropActivity(Activity activity, Uri inputUri) {
        Intent it = new Intent(activity, CropImageActivity.class);
        if (cropOptions != null) {
            it.putExtra("extra_max_width", cropOptions.getInt("outputX", 1080));
            it.putExtra("extra_max_height", cropOptions.getInt("outputY", 1080));
        }
        it.setData(inputUri);
        // A new name keeps the crop output from overwriting the input, which may be the camera
        // capture in photoFile.
        tempFileName = "crop_" + System.currentTimeMillis() + "_" + defaultFileName;
        photoFile = new File(FileUtil.photoPath(), tempFileName);
        it.putExtra("extra_output", new File(FileUtil.photoPath(), tempFileName).getPath());
        activity.startActivityForResult(it, 3);
    }

    public static void startSystemCrop(Activity activity, Uri uri) {
        // On Android 11+ use the in-app cropper
        boolean preferInAppCrop = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;

        // listed device models also use the in-app cropper
        if (!preferInAppCrop) {
            for (String model : ImagePicker.problemModels) {
                // Case-insensitive prefix match: a model "ABC-123" matches an entry "abc".
                if (Build.MODEL.toLowerCase().startsWith(model.toLowerCase())) {
                    preferInAppCrop = true;
                    break;
                }
            }
        }

        if (preferInAppCrop) {
            startCropActivity(activity, uri);
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("return-data", false);
            // Fresh output file, like the in-app path, so photoFile ends up naming the cropped
            // image.
            tempFileName = "crop_" + System.currentTimeMillis() + "_" + defaultFileName;
            photoFile = new File(FileUtil.photoPath(), tempFileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Square by default; options override the ratio and add an output size defaulting to
            // 1080.
            intent.putExtra("aspectX", 1); //输出图片显示裁剪比例
            intent.putExtra("aspectY", 1);
            if (cropOptions != null) {
                intent.putExtra("aspectX", cropOptions.getInt("aspectX", 1));
                intent.putExtra("aspectY", cropOptions.getInt("aspectY", 1));
                intent.putExtra("outputX", cropOptions.getInt("outputX", 1080));
                intent.putExtra("outputY", cropOptions.getInt("outputY", 1080));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the crop app read a FileProvider Uri from N onward.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            try {
                // Without a crop app this throws, and the in-app cropper runs instead with the
                // same Uri.
                activity.startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // fallback to in-app cropper if system crop not available
                startCropActivity(activity, uri);
            }
        }
    }

    public static void startCropFile(Activity activity, File file) {
        // Wraps the camera capture in a shareable Uri, then follows the same device-dependent crop
        // choice as gallery images.
        Uri uri = HSingFileProvider.toShareableUri(file);
        startSystemCrop(activity, uri);
    }
}
