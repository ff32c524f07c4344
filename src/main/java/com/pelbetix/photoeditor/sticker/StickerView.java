/*
 * Draws one bitmap through a Matrix and edits that matrix from touches. A down inside the mapped
 * bitmap bounds selects the view and claims the gesture. Moves then translate the sticker, and
 * two-pointer moves scale it about the fingers' midpoint. lastX, lastY and lastDistance hold the
 * previous position and spread, so each move applies only the change since the last event. While
 * the bitmap is null, every down is refused.
 */
package com.pelbetix.photoeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker drawn through the Matrix it is given, the same object and not a copy, so the owner
 * can reset it or hand it to the next sticker. A touch on the sticker selects it and shows a
 * frame; one finger moves it and two fingers scale it. A touch that misses it is left to the parent.
 */
public class StickerView extends View {

    private final Matrix matrix;
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private float lastX, lastY, lastDistance;

    public StickerView(Context context, Matrix matrix) {
        super(context);
        this.matrix = matrix;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public Matrix getStickerMatrix() {
        return matrix;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void deselect() {
        setSelected(false);
    }

    /**
     * The bitmap rectangle mapped into view coordinates, which is the axis-aligned box around the
     * scaled sticker. This needs a non-null bitmap.
     */
    private RectF stickerBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (isSelected()) {
            canvas.drawRect(stickerBounds(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null || !stickerBounds().contains(event.getX(), event.getY())) {
                    return false;
                }
                setSelected(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            // The finger that stays on the sticker carries the drag on.
            case MotionEvent.ACTION_POINTER_UP:
                // Without this, the next single-finger move would jump by the gap between the two
                // fingers.
                index = event.getActionIndex() == 0 ? 1 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    // This is the ratio of spreads. Fingers going from 20 to 40 px apart give 2,
                    // which doubles the sticker about their midpoint.
                    float scale = distance / lastDistance;
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                } else {
                    // getX() reads pointer 0. After a lift, that is the remaining finger, whose
                    // position was stored at POINTER_UP.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                invalidate();
                break;
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Returning true after an accepted down keeps the rest of the gesture coming to this view.
        return true;
    }
}
