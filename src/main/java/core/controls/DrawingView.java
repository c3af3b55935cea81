package core.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent pad for drawing with the finger over the picture behind it (PhotoDrawCapture). Every
 * stroke is kept with its own paint, so undo removes the last one and a width change applies only
 * to the strokes drawn after it.
 */
public class DrawingView extends View
{
    private static final float TOUCH_TOLERANCE = 4;
    private static final int DEFAULT_STROKE_WIDTH = 5;

    private final ArrayList<Path> mPaths = new ArrayList<Path>();
    private final ArrayList<Paint> mPaints = new ArrayList<Paint>();

    private Path mPath;
    private Paint mPaint;
    private float mX, mY;
    private float mStrokeWidth;

    public DrawingView(Context context)
    {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Widths are given in dp, like the thickness menu's values.
        mStrokeWidth = DEFAULT_STROKE_WIDTH * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the width, in dp, of the strokes drawn from now on.
     */
    public void setStrokeWith(int width)
    {
        mStrokeWidth = width * getResources().getDisplayMetrics().density;
    }

    /**
     * Removes the last stroke.
     */
    public void onClickUndo()
    {
        if (mPaths.size() > 0)
        {
            mPaths.remove(mPaths.size() - 1);
            mPaints.remove(mPaints.size() - 1);
            invalidate();
        }
    }

    /**
     * Removes every stroke. The picture behind the pad stays.
     */
    public void onClear()
    {
        mPaths.clear();
        mPaints.clear();
        mPath = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        for (int i = 0; i < mPaths.size(); i++)
            canvas.drawPath(mPaths.get(i), mPaints.get(i));

        if (mPath != null)
            canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPaint = newPaint();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mPath != null)
                {
                    // Points closer than the tolerance are skipped; the rest are joined with
                    // curves through the midpoints, which keeps the line smooth.
                    float dx = Math.abs(x - mX);
                    float dy = Math.abs(y - mY);
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
                    {
                        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                        mX = x;
                        mY = y;
                    }
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mPath != null)
                {
                    mPath.lineTo(x, y);
                    mPaths.add(mPath);
                    mPaints.add(mPaint);
                    mPath = null;
                    invalidate();
                }
                return true;

            default:
                return false;
        }
    }

    private Paint newPaint()
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mStrokeWidth);
        return paint;
    }
}
