/*
 * Shows one image from a URL in a zoomable PhotoView, with the URL carried in the fragment
 * arguments by newInstance. The image loads only when the host is AlbumDetailActivity, and taps go
 * to the host's onClick when the host is a View.OnClickListener. The remaining lifecycle overrides
 * pass their events to the analytics helper.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.AlbumDetailActivity;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumDetailFragment extends Fragment {
    private String url;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private ImageRequest request;

    /**
     * The key "extra_image_data" must match the one onCreate reads back.
     */
    public static AlbumDetailFragment newInstance(String imageUrl) {
        final AlbumDetailFragment f = new AlbumDetailFragment();

        final Bundle args = new Bundle();
        args.putString("extra_image_data", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave url null, which is then handed to the loader.
        url = getArguments() != null ? getArguments().getString("extra_image_data") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) getView().findViewById(R.id.album_detail_fragment_progress_bar);
        photoView = (PhotoView) getView().findViewById(R.id.imageView);
        // The drawable is cleared first so an earlier image never shows while this one loads; the
        // request skips the memory cache and uses a timeout of 300.
        if (AlbumDetailActivity.class.isInstance(getActivity())) {
            final ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.skipMemoryCache(true);
            builder.timeout(300);
            request = builder.build();
            photoView.setImageDrawable(null);
            ImageLoader.getInstance().showUrlWith(photoView, url,request);
        }
        // Each tap on the photo calls the host's onClick with the tapped view.
        if (View.OnClickListener.class.isInstance(getActivity())) {
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((View.OnClickListener) getActivity()).onClick(view);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the drawable here lets the photo view let go of the image.
        if (photoView != null) {
            photoView.setImageDrawable(null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (photoView != null) {
            // Resets the scale type each time the fragment resumes.
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
