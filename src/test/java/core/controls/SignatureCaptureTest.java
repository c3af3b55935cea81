package core.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alvatix.R;

import core.general.enumActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Job: sign a signature field. The first stroke enables OK, and OK returns the pad as PNG bytes with the print name. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCaptureTest {

    @Test
    public void signingReturnsThePngOfTheStroke() {
        Activity activity = Robolectric.buildActivity(SignatureCapture.class).setup().get();
        Button btnOk = activity.findViewById(R.id.btnOk);
        RelativeLayout pad = activity.findViewById(R.id.relativeLayout);
        View signature = pad.getChildAt(0);
        assertFalse(btnOk.isEnabled());
        assertTrue(pad.getWidth() > 20 && pad.getHeight() > 20);

        // One horizontal stroke across the middle of the pad.
        float y = pad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, y, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, pad.getWidth() - 5, y, 0));
        assertTrue(btnOk.isEnabled());

        ((EditText) activity.findViewById(R.id.tbxPrintName)).setText("Ann Signer");
        btnOk.performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(enumActivityResult.UPDATED.getValue(), shadow.getResultCode());
        assertEquals("Ann Signer", shadow.getResultIntent().getStringExtra("PrintName"));
        byte[] png = shadow.getResultIntent().getByteArrayExtra("Signature");
        assertNotNull(png);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(pad.getWidth(), bitmap.getWidth());
        assertEquals(pad.getHeight(), bitmap.getHeight());
    }
}
