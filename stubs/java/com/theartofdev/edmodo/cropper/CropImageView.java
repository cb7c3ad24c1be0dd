// Stands in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, not served here):
// an ImageView that loads a picture from a Uri and cuts out the centred crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE
    }

    public enum ScaleType {
        FIT_CENTER
    }

    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /**
     * The shape is ignored and no crop window is drawn, unlike the library's crop overlay.
     */
    public void setCropShape(CropShape cropShape) {
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    /**
     * Ignored here, as is the progress bar below; the library zooms to the crop window and shows a
     * bar while loading.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setShowProgressBar(boolean showProgressBar) {
    }

    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                bitmap = result;
                setImageBitmap(result);
            }
        }.execute();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // The crop is always the centred rectangle from cropRect, while the library crops to the
        // window the user has moved and sized.
        Rect crop = cropRect();
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    // the largest centred rectangle of the set ratio, or the whole picture when the ratio is free
    private Rect cropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!fixedAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }
}
