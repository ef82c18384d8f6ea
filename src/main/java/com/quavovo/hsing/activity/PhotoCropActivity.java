/*
 * Lets the user crop an image given as the intent's data URI and saves the result to the path in
 * MediaStore.EXTRA_OUTPUT. The crop frame's ratio comes from the "cut_w" and "cut_h" extras, and
 * the bitmap is loaded asynchronously into PhotoCropView. Choosing the save menu item writes the
 * crop at quality 80, sets RESULT_OK and closes the screen. If the image fails to load, the screen
 * closes with an error toast.
 */
package com.quavovo.hsing.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.PhotoCropView;

import java.io.File;

public class PhotoCropActivity extends BasicActivity {

    private PhotoCropView cropView;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        ToolbarHelper.setBackTitle(getToolbar(), this, "", clickListener);
        hideToolbarLine();
        cropView = (PhotoCropView) findViewById(R.id.photo_crop_view);
        int w = getIntent().getIntExtra("cut_w", -1);
        int h = getIntent().getIntExtra("cut_h", -1);
        // The ratio is height over width; for cut_w 400 and cut_h 300 it is 0.75, and if either
        // extra is missing the frame is square.
        if (w != -1 & h != -1) {
            cropView.setRatio(h * 1.0f / w, 0.8f);
        } else {
            cropView.setRatio(1, 0.8f);
        }
        outputPath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
        Uri data = getIntent().getData();
        ImageLoader loader = ImageLoader.getInstance();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.uri(data);
        // The image is read as a local source and bypasses the memory cache.
        builder.localSource(true);
        builder.skipMemoryCache(true);
        loader.loadInto(builder.build(), new ImageStrategy.UrlCallback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onLoadError(String url) {
                CustomToast.showPlainText(PhotoCropActivity.this, HSingApplication.getResString(R.string.error));
                // Nothing can be cropped without the bitmap, so the screen closes.
                finish();
            }

            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                cropView.setBitmap(bitmap);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single save action, always shown in the bar together with its text.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.done_menu_id, 0, ResourceHelper.getInstance().getString(R.string.save)),
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        Bitmap b = cropView.getCroppedBitmap();
        FileUtil.saveBitmapToFile(new File(outputPath), b, 80);
        // The result carries no intent, so the crop reaches the caller only as the file written at
        // outputPath.
        setResult(RESULT_OK);
        finish();
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
