/*
 * Shows a bitmap under a fixed-size crop frame and cuts out the framed region at the frame's pixel
 * size. Touches go to a ScaleGestureDetector for pinch zoom and to a GestureDetector, which
 * decides on each down whether the gesture moves the crop frame or pans the image. Zoom and pan
 * are kept in scaleFactor and translateX/translateY and rebuilt into imageMatrix after each
 * change, and inverseImageMatrix is kept in step. onDraw draws through imageMatrix, and
 * getCroppedBitmap maps the frame back through inverseImageMatrix. setImage resets zoom and pan
 * and moves the frame back to its start position.
 */
package com.mellatix.dynamicqrcode.wifi_http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CustomCropView1 extends View {

    private Paint paint;
    private Bitmap bitmap;

    /**
     * The last touch point handled while dragging the frame. Each scroll moves the frame by the
     * change since this point and then stores the new point.
     */
    private float cropDragStartX, cropDragStartY;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Zoom applied to the bitmap, held between 0.1 and 5 by onScale.
     */
    private float scaleFactor = 1f;
    private boolean isDraggingCropFrame = false;
    private boolean isDraggingImage = false;
    private boolean isCropResizable = true;
    /**
     * Pan offset in view pixels, applied after scaling, so the bitmap's top-left corner is drawn
     * at (translateX, translateY).
     */
    private float translateX = 0;
    private float translateY = 0;
    private RectF cropRect;
    private Matrix imageMatrix, inverseImageMatrix;
    /**
     * Frame size in view pixels, which is also the size of the bitmap getCroppedBitmap returns.
     * setCropDimensions changes both.
     */
    private int CROP_WIDTH = 320;
    private int CROP_HEIGHT = 480;
    public CustomCropView1(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageMatrix = new Matrix();
        inverseImageMatrix = new Matrix();
        // The frame starts at (100, 100) in view coordinates, so with the defaults it spans x
        // 100..420 and y 100..580.
        cropRect = new RectF(100, 100, 100 + CROP_WIDTH, 100 + CROP_HEIGHT);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor *= detector.getScaleFactor();
                // For example, a current zoom of 4.0 and a pinch factor of 1.5 give 6.0, which is
                // clamped to 5.0.
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                constrainTranslation();
                // The pan offset is kept, as after a scroll.
                imageMatrix.setScale(scaleFactor, scaleFactor);
                imageMatrix.postTranslate(translateX, translateY);
                updateInverseImageMatrix();
                invalidate();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                isDraggingCropFrame = cropRect.contains(x, y); // Use contains to check if crop rect is clicked
                if (isDraggingCropFrame) {
                    cropDragStartX = x;
                    cropDragStartY = y;
                }
                // A touch outside both the frame and the image sets neither flag, so the scroll
                // that follows only redraws.
                isDraggingImage = !isDraggingCropFrame && isPointInsideImage(x, y);

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isDraggingCropFrame) {
                    // The change is measured from the last handled point, not from the down point,
                    // so the frame follows the finger step by step.
                    float dx = e2.getX() - cropDragStartX;
                    float dy = e2.getY() - cropDragStartY;

                    cropRect.offset(dx, dy);
                    cropDragStartX = e2.getX();
                    cropDragStartY = e2.getY();
                    constrainCropRect();
                } else if (isDraggingImage) {
                    // distanceX is previous minus current, so it is subtracted to follow the
                    // finger; the offset is in view pixels, so a 40 px drag moves the image 40 px.
                    translateX -= distanceX;
                    translateY -= distanceY;

                    constrainTranslation(); // Ensure translation is constrained

                    imageMatrix.setScale(scaleFactor, scaleFactor);
                    imageMatrix.postTranslate(translateX, translateY);
                    updateInverseImageMatrix();
                }
                invalidate();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Zoom and pan are reset first, so the new image starts unzoomed with its top-left at the
        // view's top-left.
        resetImageMatrix();
        updateCropFrame();
        invalidate(); // Refresh view to draw the new image
    }

    public void setCropDimensions(int width, int height) {
        CROP_WIDTH = width;
        CROP_HEIGHT = height;
        // The frame returns to its start position with the new size, and getCroppedBitmap will
        // scale its output to this size.
        cropRect.set(100, 100, 100 + width, 100 + height); // Update crop rectangle dimensions
        isCropResizable = false;
        invalidate();
    }

    /**
     * With no bitmap nothing is reset, so zoom and pan keep their previous values.
     */
    private void resetImageMatrix() {
        if (bitmap != null) {
            scaleFactor = 1f;
            translateX = 0;
            translateY = 0;
            imageMatrix.reset();
            updateInverseImageMatrix();
        }
    }

    private void updateCropFrame() {
        if (bitmap != null) {
            // Set the crop rectangle to fixed dimensions
            cropRect.set(100, 100, 100 + CROP_WIDTH, 100 + CROP_HEIGHT);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            canvas.save();
            canvas.concat(imageMatrix);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
            canvas.drawRect(cropRect, paint); // Draw the crop frame
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors, so pinches and drags are read from the same stream.
        // Returning true keeps the view receiving the rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        return true;
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }

        // Map the crop rectangle back to the bitmap's coordinate space
        RectF transformedCropRect = new RectF(cropRect);
        // The inverse matrix undoes the pan and then the zoom. For example, with zoom 2 and pan
        // (-100, -50), the default frame 100,100,420,580 maps to 100,75,260,315 in bitmap pixels.
        inverseImageMatrix.mapRect(transformedCropRect);

        // Clamping to the bitmap bounds trims any part of the frame that lies off the image.
        int left = Math.max(0, Math.round(transformedCropRect.left));
        int top = Math.max(0, Math.round(transformedCropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(transformedCropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(transformedCropRect.bottom));

        int croppedWidth = right - left;
        int croppedHeight = bottom - top;
        // A frame that does not overlap the bitmap has nothing to crop.
        if (croppedWidth <= 0 || croppedHeight <= 0) {
            return null;
        }

        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, left, top, croppedWidth, croppedHeight);

        // The cut region is measured in bitmap pixels, so any zoom other than 1, or a trimmed
        // edge, gives a different size. That region is then scaled to exactly CROP_WIDTH by
        // CROP_HEIGHT; the 160x240 region above becomes 320x480.
        if (croppedBitmap.getWidth() != CROP_WIDTH || croppedBitmap.getHeight() != CROP_HEIGHT) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, CROP_WIDTH, CROP_HEIGHT, true);
            // A region that is the whole immutable bitmap comes back as the shown bitmap itself.
            if (croppedBitmap != bitmap) {
                croppedBitmap.recycle(); // Recycle the original cropped image to free memory
            }
            croppedBitmap = resizedBitmap;
        }
        return croppedBitmap;
    }

    /**
     * Keeps the pan at or below 0 and no further left or up than view size minus scaled image
     * size. When the scaled image is narrower than the view, the second check sets the pan last;
     * for example, a 1000 px view and an 800 px image end with translateX 200, putting the image's
     * right edge on the view's right edge.
     */
    private void constrainTranslation() {
        float imageWidth = bitmap != null ? bitmap.getWidth() * scaleFactor : getWidth();
        float imageHeight = bitmap != null ? bitmap.getHeight() * scaleFactor : getHeight();

        if (translateX > 0) {
            translateX = 0;
        }
        if (translateY > 0) {
            translateY = 0;
        }
        if (translateX < getWidth() - imageWidth) {
            translateX = getWidth() - imageWidth;
        }
        if (translateY < getHeight() - imageHeight) {
            translateY = getHeight() - imageHeight;
        }
    }

    /**
     * The frame is moved, not resized, so that its left and top are not negative and its right and
     * bottom stay within the scaled image size measured from the view origin.
     */
    private void constrainCropRect() {
        float imageWidth = bitmap != null ? bitmap.getWidth() * scaleFactor : getWidth();
        float imageHeight = bitmap != null ? bitmap.getHeight() * scaleFactor : getHeight();

        if (cropRect.left < 0) {
            cropRect.offset(-cropRect.left, 0);
        }
        if (cropRect.top < 0) {
            cropRect.offset(0, -cropRect.top);
        }
        if (cropRect.right > imageWidth) {
            cropRect.offset(imageWidth - cropRect.right, 0);
        }
        if (cropRect.bottom > imageHeight) {
            cropRect.offset(0, imageHeight - cropRect.bottom);
        }
    }

    private void updateInverseImageMatrix() {
        // scaleFactor never drops below 0.1, so the scale-and-translate matrix always has an
        // inverse.
        imageMatrix.invert(inverseImageMatrix);
    }

    private boolean isPointInsideImage(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        // These bounds match what imageMatrix produces: scale about the origin, then shift by the
        // pan.
        RectF imageRect = new RectF(
                translateX,
                translateY,
                translateX + bitmap.getWidth() * scaleFactor,
                translateY + bitmap.getHeight() * scaleFactor
        );
        return imageRect.contains(x, y);
    }
}
