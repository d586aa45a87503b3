package com.mellatix.dynamicqrcode.usb2;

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

/**
 * Shows a bitmap through imageMatrix and draws a crop frame in view coordinates. getCroppedBitmap
 * maps the frame back through inverseImageMatrix, so the two matrices must change together.
 */
public class CustomCropView extends View {

    private Bitmap bitmap;
    private Paint paint;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private float scaleFactor = 1.0f;
    private float translateX = 0.0f, translateY = 0.0f;
    private boolean isDraggingCropFrame = false;
    private boolean isDraggingImage = false;

    private Matrix imageMatrix = new Matrix();
    private Matrix inverseImageMatrix = new Matrix();

    /**
     * Replaced by a CROP_WIDTH x CROP_HEIGHT frame at the origin once a bitmap is set.
     */
    private RectF cropRect = new RectF(100, 100, 420, 580); // 320x480 aspect ratio

    private static final int CROP_WIDTH = 320;
    private static final int CROP_HEIGHT = 480;

    public CustomCropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.RED);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale compounds on each gesture step and is clamped to 0.1–5.0. For example, 4.0
                // × 1.5 = 6.0 is held at 5.0.
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

                // Constrain translation so the image stays within bounds when scaling
                constrainTranslation();

                // Update imageMatrix scaling, keeping the pan offset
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
                // The mode is chosen once per gesture, on the down event. Where the frame overlaps
                // the image, the frame wins.
                float x = e.getX();
                float y = e.getY();

                // Use contains to check if the pointer is inside the crop frame
                isDraggingCropFrame = cropRect.contains(x, y);
                // Check if pointer is inside the image but not the crop frame
                isDraggingImage = !isDraggingCropFrame && isPointInsideImage(x, y);

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isDraggingCropFrame) {
                    // Dragging the crop frame
                    cropRect.offset(-distanceX, -distanceY);
                    // Constrain crop frame within image bounds
                    constrainCropRect();
                } else if (isDraggingImage) {
                    // Dragging the image
                    translateX -= distanceX;
                    translateY -= distanceY;

                    // Constrain translation so image doesn't move out of view
                    constrainTranslation();

                    // Update imageMatrix with new translation
                    imageMatrix.setScale(scaleFactor, scaleFactor);
                    imageMatrix.postTranslate(translateX, translateY);
                    updateInverseImageMatrix();
                }
                invalidate();
                return true;
            }
        });

    }

    /**
     * Resets zoom, pan and the crop frame. A null bitmap leaves them as they were and draws
     * nothing.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetImageMatrix();
        updateCropFrame();
        invalidate();
    }

    private void resetImageMatrix() {
        if (bitmap != null) {
            scaleFactor = 1.0f;
            translateX = 0.0f;
            translateY = 0.0f;

            imageMatrix.reset();
            updateInverseImageMatrix();
        }
    }

    private void updateCropFrame() {
        if (bitmap != null) {
            // Place the crop frame at the origin with the target size
            cropRect.set(0, 0, CROP_WIDTH, CROP_HEIGHT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            // Save canvas state and apply image transformations
            canvas.save();
            canvas.concat(imageMatrix);  // Apply image transformation
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();  // Restore canvas to original state

            // Draw the crop frame (without applying transformations)
            canvas.save();
            // Drawn after restore so the frame ignores imageMatrix and stays in view coordinates.
            canvas.drawRect(cropRect, paint);  // Keep crop frame fixed
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Returns null without a bitmap or when the frame misses it, and otherwise always a 320x480
     * result. A frame that maps to a 160x240 region is scaled up 2x.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;

        // Create a copy of the cropRect to avoid modifying the original
        RectF transformedCropRect = new RectF(cropRect);

        // Map the cropRect back to the original bitmap coordinates
        inverseImageMatrix.mapRect(transformedCropRect);

        // Ensure cropping region is within bounds of the original bitmap
        int left = Math.max(0, Math.round(transformedCropRect.left));
        int top = Math.max(0, Math.round(transformedCropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(transformedCropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(transformedCropRect.bottom));

        // createBitmap needs positive sizes, so a frame that does not overlap the bitmap gives null.
        int cropWidth = right - left;
        int cropHeight = bottom - top;
        if (cropWidth <= 0 || cropHeight <= 0) return null;

        // Create the cropped bitmap from the original, unscaled bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);

        // Resize to make it 320x480 (portrait aspect ratio)
        if (croppedBitmap.getWidth() != CROP_WIDTH || croppedBitmap.getHeight() != CROP_HEIGHT) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, CROP_WIDTH, CROP_HEIGHT, true);
            // A region that is the whole immutable bitmap comes back as the shown bitmap itself
            if (croppedBitmap != bitmap) croppedBitmap.recycle();  // Recycle intermediate bitmap to free memory
            croppedBitmap = resizedBitmap;
        }

        return croppedBitmap;
    }


    /**
     * Keeps translation between viewSize − imageSize and 0. A view of 1080 and an image of 2000
     * gives −920..0. When the image is smaller than the view, the last check wins: an image of 800
     * puts translateX at 280.
     */
    private void constrainTranslation() {
        float imageWidth = bitmap != null ? bitmap.getWidth() * scaleFactor : getWidth();
        float imageHeight = bitmap != null ? bitmap.getHeight() * scaleFactor : getHeight();

        // Allow image to move only within bounds when zoomed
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
     * Edges are clamped one at a time, so a frame pushed past a bound shrinks instead of sliding.
     * A left edge of −30 becomes 0 and the width drops by 30.
     */
    private void constrainCropRect() {
        // Ensure the crop frame stays within the image bounds
        float imageWidth = bitmap != null ? bitmap.getWidth() * scaleFactor : getWidth();
        float imageHeight = bitmap != null ? bitmap.getHeight() * scaleFactor : getHeight();

        if (cropRect.left < 0) {
            cropRect.left = 0;
        }
        if (cropRect.top < 0) {
            cropRect.top = 0;
        }
        if (cropRect.right > imageWidth) {
            cropRect.right = imageWidth;
        }
        if (cropRect.bottom > imageHeight) {
            cropRect.bottom = imageHeight;
        }
    }

    /**
     * Always invertible, because scaleFactor is clamped to at least 0.1.
     */
    private void updateInverseImageMatrix() {
        imageMatrix.invert(inverseImageMatrix);
    }

    private boolean isPointInsideImage(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        RectF imageRect = new RectF(translateX, translateY,
                translateX + bitmap.getWidth() * scaleFactor,
                translateY + bitmap.getHeight() * scaleFactor);
        return imageRect.contains(x, y);
    }
}
