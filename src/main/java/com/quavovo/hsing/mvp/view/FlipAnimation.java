/*
 * Rotates an ImageView about its vertical center line over 1200 ms with linear timing, swapping
 * its image partway so it reads as a card flipping over. initialize stores the view's center. On
 * each frame, applyTransformation takes an angle from computeRotation, has a Camera build the 3D
 * matrix, and re-pivots that matrix on the center.
 */
package com.quavovo.hsing.mvp.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.quavovo.hsing.utils.LogUtil;

public class FlipAnimation extends Animation {
    private int centerX;
    private int centerY;
    private Camera camera;
    private ImageView imageView;
    private int backResId = 0;

    public FlipAnimation(ImageView imageView, int backResId) {
        this.camera = new Camera();
        this.imageView = imageView;
        this.backResId = backResId;
        setDuration(1200);    // 持续时间
        setFillAfter(false);     // 是否保留动画效果
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2;
        centerY = height / 2;
    }

    // 根据当前的插值器(interpolator)获得一个插值,在插值器(interpolator)开始时时其值为0.0，在结束时其值为1.0
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.setLocation(0, 0, 180);
        float rotationY = computeRotation(interpolatedTime);
        camera.rotateY(rotationY);  // 沿Y轴旋转

        camera.getMatrix(matrix);    // 取得状态矩阵
        // Restoring undoes the rotation on the shared Camera so angles don't pile up across
        // frames.
        camera.restore();

        // 前乘和后乘矩阵,相对于坐标轴而言
        matrix.preTranslate(-centerX, -centerY);
        // Together with the preTranslate above, this makes the turn pivot on the view's center
        // rather than its top-left corner.
        matrix.postTranslate(centerX, centerY); // 移动
    }

    // 先反向转到-13度，再转到90度；之后换成要显示的图片，从-90度转回0度
    private float computeRotation(float interpolatedTime) {
        float rotationY = 0;
        // Worked numbers: t 0.25 gives -13°, and t just under 0.6667 gives about -13 + 0.4167 ×
        // 247.2 = 90°. The angle then jumps to -90°, and t 1 gives -90 + 0.3333 × 270 = 0°.
        if (interpolatedTime < 0.25F) {
            rotationY = -52.0F * interpolatedTime;
        } else if (interpolatedTime < 0.6666667F) {
            rotationY = -13 + (interpolatedTime - 0.25F) * 247.19998F;
        } else {
            rotationY = -90 + (interpolatedTime - 0.6666667F) * 270.00003F;
            // Runs on every frame from 800 ms on, so the new image is set repeatedly once the card
            // is edge-on.
            imageView.setImageResource(backResId);
        }
        LogUtil.logWarn("cardflip", interpolatedTime + " : rotationY --> " + rotationY);
        return rotationY;
    }
}
