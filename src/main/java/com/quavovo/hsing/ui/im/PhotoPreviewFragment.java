/*
 * Shows one picked image full-size in a zoomable PhotoView, inside the preview dialog's pager. The
 * image string is given to the constructor, and onCreateView loads it with Glide.
 */
package com.quavovo.hsing.ui.im;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.BasicFragment;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览fragment
 */
public class PhotoPreviewFragment extends BasicFragment {
    private PhotoView photoView;
    private String imageUri;
    private View rootView;

    public PhotoPreviewFragment(String imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, null);
        photoView = rootView.findViewById(R.id.imageView);
        if(imageUri.contains("content://")){
            Glide.with(getActivity()).load(Uri.parse(imageUri)).into(photoView);
        }
        return rootView;
    }
}
