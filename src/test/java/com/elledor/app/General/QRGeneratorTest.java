package com.elledor.app.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.elledor.app.R;
import com.elledor.app.Surveys.SurveyForm;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import core.dataaccess.Connection;
import core.general.Registry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: show the answer's QR code. SurveyForm's electronic-stamp entry opens QRGenerator, whose code decodes back to the stamp URL of the answer; btnLeft closes it. */
@RunWith(RobolectricTestRunner.class)
public class QRGeneratorTest {

    @Test
    public void electronicStampShowsTheAnswersQrCode() throws Exception {
        Registry registry = (Registry) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(registry.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        registry.LoggedIn(1, 1, "token", registry);
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S1", 1, "Site visit", "[{\"fty\":\"page\",\"tit\":\"Visit\",\"fie\":[{\"id\":\"name\",\"fty\":\"text\",\"lab\":\"Contact\"}]}]", "[]", "", "2026-01-01 00:00:00" });

        Intent intent = new Intent(registry, SurveyForm.class);
        intent.putExtra("JSONParams", new JSONObject().put("SurveyGUID", "S1").toString());
        SurveyForm form = Robolectric.buildActivity(SurveyForm.class, intent).setup().get();
        shadowOf(form).clickMenuItem(220);
        form.getFragmentManager().executePendingTransactions();

        QRGenerator dialog = (QRGenerator) form.getFragmentManager().findFragmentByTag("DispatchInfo");
        String guid = form.jsonParams.getString("AnswerGUID");
        assertEquals("http://127.0.0.1:18080/stamp/" + guid, dialog.content);

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.getView().findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(dialog.content, new QRCodeReader().decode(binary).getText());

        dialog.getView().findViewById(R.id.btnLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
