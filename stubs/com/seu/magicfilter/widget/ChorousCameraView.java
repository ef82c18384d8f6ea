// Stand-in for the camera filter library's (com.seu.magicfilter) camera view for chorus recording; see
// MagicBaseView. Frames would go to the TextureCallback; the camera is not present, so none are sent.
package com.seu.magicfilter.widget;

import android.content.Context;

import com.seu.magicfilter.widget.base.MagicBaseView;

import video.encoder.TextureCallback;

public class ChorousCameraView extends MagicBaseView {
    private TextureCallback textureCallback;

    public ChorousCameraView(Context context) {
        super(context);
    }

    public void setTextureBufCB(TextureCallback callback) {
        textureCallback = callback;
    }
}
