/*
 * Places one bitmap with finger gestures and keeps its whole placement in a single Matrix that
 * onDraw applies. setImage marks the image unplaced, so the next draw fits and centres it. After
 * that, each move in onTouchEvent post-multiplies a translation, scale or rotation onto the
 * matrix, measured against the finger state saved from the previous event. setLocked and
 * setTouchMode decide which gestures act, and reset drops the image and the matrix.
 */
package android.widget.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one image that the fingers place: one finger moves it, two fingers scale and turn it about
 * the point between them. The image starts centred, shrunk to fit when it is larger than the view.
 * Locked, or with no image, the view leaves touches to the views below.
 */
public class CollageFingerView extends View
{
    /**
     * Touch mode bits: MOVE lets the fingers move the image, PINCH lets two fingers scale and turn
     * it. Mode 3 allows both.
     */
    private static final int MOVE = 1, PINCH = 2;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    /**
     * placed tells onDraw whether the matrix still needs its first fit. setImage clears it, so a
     * new image is always fitted again.
     */
    private boolean locked, placed;
    private int touchMode, lastPointers;
    /**
     * These hold the previous event's finger count, midpoint, spread and angle, which the next
     * move is measured against.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public CollageFingerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setImage(Bitmap image)
    {
        this.image = image;
        placed = false;
        invalidate();
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setTouchMode(int touchMode)
    {
        this.touchMode = touchMode;
    }

    /**
     * Clears the image and its placement
     */
    public void reset()
    {
        image = null;
        matrix.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (image == null)
        {
            return;
        }
        if (!placed)
        {
            // The scale is capped at 1, so small images keep their size. For example, a 2000x1000
            // image in a 1000x1000 view gets min(1, 0.5, 1) = 0.5. It is drawn 1000x500 and
            // shifted by (0, 250) to centre it.
            float scale = Math.min(1f, Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(image, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (locked || image == null)
        {
            // Returning false leaves the touch to the views below.
            return false;
        }
        int pointers = event.getPointerCount();
        // Only the first two fingers count. With two, x and y become their midpoint, distance
        // their spread, and angle the direction from finger 0 to finger 1 in degrees.
        float x = event.getX(0), y = event.getY(0), distance = 0, angle = 0;
        if (pointers > 1)
        {
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            distance = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            x += dx / 2;
            y += dy / 2;
        }
        // A move continues the gesture; anything else, or a change in the number of fingers,
        // starts it again from here, and a finger lifted starts it again at the next move
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == lastPointers)
        {
            if ((touchMode & MOVE) != 0)
            {
                matrix.postTranslate(x - lastX, y - lastY);
            }
            if (pointers > 1 && (touchMode & PINCH) != 0 && lastDistance > 0)
            {
                // The ratio of spreads gives the relative zoom: fingers going from 100 to 150
                // pixels apart scale by 1.5 about the midpoint. The lastDistance > 0 test skips
                // the step when the previous spread was zero, so there is never a division by
                // zero.
                matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                // If the angle crosses ±180 between events, the delta is close to 360. That is a
                // full turn, so the image looks almost unchanged.
                matrix.postRotate(angle - lastAngle, x, y);
            }
            invalidate();
        }
        // ACTION_POINTER_UP still counts the lifting finger. Storing 0 makes sure the next move
        // starts afresh instead of jumping from the old midpoint.
        lastPointers = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : pointers;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        // Returning true claims the gesture, so its later moves reach this view.
        return true;
    }
}
