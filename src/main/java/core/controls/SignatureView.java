package core.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import core.exceptions.ExceptionsManager;

import java.io.ByteArrayOutputStream;

/**
 * Signing pad of SignatureCapture: black strokes on white. A signature stored before (Base64 PNG
 * or a file) can be shown under the new strokes. The first stroke after creation or clear calls
 * signedCallback, so the caller can accept the signature from then on.
 */
public class SignatureView extends View
{
    private static final float STROKE_WIDTH = 5f;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Handler.Callback signedCallback;

    private Bitmap previousSignature = null;
    private boolean signed = false;

    public SignatureView(Context context, AttributeSet attrs, ViewGroup content, Handler.Callback signedCallback)
    {
        super(context, attrs);

        this.signedCallback = signedCallback;

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH * getResources().getDisplayMetrics().density);
    }

    /**
     * Removes the strokes and any signature loaded before.
     */
    public void clear()
    {
        path.reset();
        previousSignature = null;
        signed = false;
        invalidate();
    }

    /**
     * The signature as PNG bytes: view v (the pad's container) drawn into a bitmap of its size.
     * Returns null if the bitmap cannot be made (for example before layout).
     */
    public byte[] GetSignature(View v)
    {
        byte[] result = null;

        try
        {
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            v.draw(canvas);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            result = stream.toByteArray();
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "GetSignature");
        }

        return result;
    }

    /**
     * Shows a stored signature given as Base64 image bytes (as the sync layer encodes them).
     */
    public void SetSignature(View v, String signature)
    {
        try
        {
            byte[] bytes = Base64.decode(signature, Base64.DEFAULT);
            ShowPrevious(v, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SetSignature");
        }
    }

    /**
     * Shows a stored signature from an image file.
     */
    public void SetSignaturePath(View v, String localPath)
    {
        try
        {
            ShowPrevious(v, BitmapFactory.decodeFile(localPath));
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SetSignaturePath");
        }
    }

    private void ShowPrevious(View v, Bitmap bitmap)
    {
        previousSignature = bitmap;
        invalidate();
        v.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.WHITE);

        // A stored signature is stretched over the pad, as it was taken from a pad of this kind.
        if (previousSignature != null)
            canvas.drawBitmap(previousSignature, null, new Rect(0, 0, getWidth(), getHeight()), null);

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);

                if (!signed)
                {
                    signed = true;
                    if (signedCallback != null)
                        signedCallback.handleMessage(Message.obtain());
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Points batched since the last event are joined too, so fast strokes stay whole.
                for (int i = 0; i < event.getHistorySize(); i++)
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                path.lineTo(eventX, eventY);
                break;

            default:
                return false;
        }

        invalidate();
        return true;
    }
}
