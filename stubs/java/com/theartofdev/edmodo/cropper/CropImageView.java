// Stands in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, not served here):
// an ImageView that loads a picture from a Uri, shows the crop window and cuts out the centred crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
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
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean autoZoomEnabled = true;
    private boolean showProgressBar = true;
    private boolean loading;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
        super.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        invalidate();
    }

    // the picture is decoded off the main thread and shown when it is ready
    public void setImageUriAsync(final Uri uri) {
        loading = true;
        invalidate();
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
                loading = false;
                bitmap = result;
                setImageBitmap(result);
            }
        }.execute();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading && showProgressBar) {
            float radius = Math.min(getWidth(), getHeight()) / 10f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4f);
            paint.setColor(Color.WHITE);
            canvas.drawArc(new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
                    getWidth() / 2f + radius, getHeight() / 2f + radius), 0, 270, false, paint);
        }
        if (bitmap == null) {
            return;
        }
        // the crop window in view coordinates; what lies outside it is dimmed
        RectF window = new RectF(cropRect());
        getImageMatrix().mapRect(window);
        window.offset(getPaddingLeft(), getPaddingTop());
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(119, 0, 0, 0));
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        paint.setColor(Color.argb(170, 255, 255, 255));
        canvas.drawRect(window, paint);
    }
}
