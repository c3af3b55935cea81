package com.elledor.app.Surveys;

import static com.elledor.app.Surveys.SurveyFormTest.answer;
import static com.elledor.app.Surveys.SurveyFormTest.open;
import static com.elledor.app.Surveys.SurveyFormTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.os.Bundle;
import android.nfc.Tag;
import android.nfc.NfcAdapter;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.elledor.app.Assets.PathSelector;
import com.elledor.app.Inventories.ConsignmentEdit;
import com.elledor.app.Locations.POISelector;
import com.elledor.app.Locations.SignedIn;
import com.elledor.app.R;

import core.controls.PhotoDrawCapture;
import core.controls.SignatureCapture;
import core.controls.enumBinaryType;
import core.dataaccess.Connection;
import core.general.enumActivityResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Form fields whose value comes from a helper screen, through SurveyForm and the real screens;
 * the camera, scanner and file picker (other apps) are answered as activity results.
 */
@RunWith(RobolectricTestRunner.class)
public class FormHelpersTest
{
    private static final String QUESTIONS = "[{\"fty\":\"page\",\"tit\":\"Evidence\",\"fie\":["
            + "{\"id\":\"photo\",\"fty\":\"picture\",\"lab\":\"Photo\"},"
            + "{\"id\":\"sign\",\"fty\":\"signature\",\"lab\":\"Signature\"},"
            + "{\"id\":\"code\",\"fty\":\"scanbarcode\",\"lab\":\"Serial\"},"
            + "{\"id\":\"doc\",\"fty\":\"file\",\"lab\":\"Report\"},"
            + "{\"id\":\"spot\",\"fty\":\"path\",\"lab\":\"Place\"},"
            + "{\"id\":\"near\",\"fty\":\"poilist\",\"lab\":\"Nearest store\"},"
            + "{\"id\":\"web\",\"fty\":\"browser_expanded\",\"lab\":\"Manual\",\"url\":\"http://127.0.0.1/manual\"},"
            + "{\"id\":\"stock\",\"fty\":\"inventory\",\"lab\":\"Stock\",\"lst\":\"IL1\"},"
            + "{\"id\":\"grid\",\"fty\":\"inventory_datagrid\",\"lab\":\"Shelf\",\"lst\":\"IL1\"},"
            + "{\"id\":\"idcard\",\"fty\":\"document\",\"lab\":\"Driver licence\"},"
            + "{\"id\":\"tag\",\"fty\":\"scanrfid\",\"lab\":\"Seal tag\"},"
            + "{\"id\":\"voice\",\"fty\":\"audio\",\"lab\":\"Voice note\"},"
            + "{\"id\":\"clip\",\"fty\":\"video\",\"lab\":\"Clip\"},"
            + "{\"id\":\"sub\",\"fty\":\"form\",\"lab\":\"Checklist\",\"lst\":\"H5\"},"
            + "{\"id\":\"kit\",\"fty\":\"masterdetail_ddl\",\"lab\":\"Kit\",\"lst\":\"MD1\"},"
            + "{\"id\":\"hook\",\"fty\":\"webhook\",\"lab\":\"Check serial\"}]}]";

    private SurveyForm form;
    private String guid;

    @Before
    public void openForm() throws Exception
    {
        SurveyFormTest.signedIn();
        // A device with NFC: the form reads tags.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SQLiteDatabase db = new Connection().GetConnection();
        db.execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, ZPLTemplate, UpdatedOn) VALUES (?,?,?,?,?,?,?,?)",
                new Object[] { "H1", 1, "Evidence", QUESTIONS, "[]", "", "^XA^FO20,20^FD[code]^FS^XZ", "2026-01-01 00:00:00" });
        db.execSQL("INSERT INTO LocationsTypes (GUID, CompanyID, Name, JSONFields, JSONProperties, JSONDescriptors, IsDeleted, UpdatedOn) VALUES ('LT1', 1, 'Store', '[]', '', '[]', 0, '2026-01-01')");
        db.execSQL("INSERT INTO Locations (GUID, CompanyID, LocationTypeGUID, Name, Address1, City, Latitude, Longitude, JSONValues, JSONPaths, IsDeleted, UpdatedOn) VALUES (?,?,?,?,?,?,?,?,?,?,0,?)",
                new Object[] { "L1", 1, "LT1", "North store", "Main St 1", "Springfield", 40.1, -3.2, "[]",
                        "[{\"id\":\"f1\",\"lab\":\"Floor 1\",\"opt\":[{\"id\":\"r1\",\"lab\":\"Room 101\"}]}]", "2026-01-01 00:00:00" });
        form = open(new JSONObject().put("SurveyGUID", "H1").put("LocationGUID", "L1"));
        guid = form.jsonParams.getString("AnswerGUID");
    }

    private View field(String id) throws Exception
    {
        return field(form, id);
    }

    private static View field(SurveyForm form, String id) throws Exception
    {
        JSONArray fields = form.jsonQuestions.getJSONObject(0).getJSONArray("fie");
        for (int i = 0; i < fields.length(); i++)
        {
            if (fields.getJSONObject(i).getString("id").equals(id))
                return form.findViewById(fields.getJSONObject(i).getInt("eid"));
        }
        return null;
    }

    /** A click on a field, after the click guard of the previous one has passed. */
    private void click(View view)
    {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
    }

    /** Clicks an entry of the field's popup menu. */
    private void menu(int itemId)
    {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The result a finished helper activity gives back, delivered to the form. */
    /** An inventory field's product picked (as ListDetSelector returns it) and its delivery counted in ConsignmentEdit. */
    private void countDelivered(String field, String product, String name, String delivered) throws Exception
    {
        click(field(field));
        Intent selector = shadowOf(form).getNextStartedActivityForResult().intent;
        JSONObject picked = new JSONObject(selector.getStringExtra("JSONParams")).put("ListDetGUID", product).put("ListDetName", name);
        shadowOf(form).receiveResult(selector, enumActivityResult.SELECTED.getValue(), new Intent().putExtra("JSONParams", picked.toString()));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        ConsignmentEdit edit = Robolectric.buildActivity(ConsignmentEdit.class, started).setup().get();
        ((EditText) edit.findViewById(R.id.tbxDelivered)).setText(delivered);
        edit.findViewById(R.id.btnCenter).performClick();
        returnResult(started, edit);
    }

    private void returnResult(Intent started, Activity helper)
    {
        ShadowActivity shadow = shadowOf(helper);
        shadowOf(form).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Saved as a user saves: some time after the last tap (the form ignores quick repeats), then Done and Save. */
    private void saveForm()
    {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        save(form, 0);
    }

    /** The answer's stored field values. */
    private JSONArray storedAnswers() throws Exception
    {
        Cursor c = answer(guid);
        JSONArray answers = new JSONArray(c.getString(2));
        c.close();
        return answers;
    }

    private JSONObject value(JSONArray answers, String id) throws Exception
    {
        for (int i = 0; i < answers.length(); i++)
        {
            if (answers.getJSONObject(i).getString("id").equals(id))
                return answers.getJSONObject(i);
        }
        return null;
    }

    private Cursor binary(String fieldId) throws Exception
    {
        Cursor c = new Connection().GetConnection().rawQuery("SELECT TypeID, Uploaded, LocalPath, RefID1 FROM BinaryResources WHERE RefID2 = ?", new String[] { fieldId });
        assertTrue("binary of " + fieldId, c.moveToFirst());
        return c;
    }

    @Test
    public void pictureTakenThenDrawnOnIsSavedWithTheAnswer() throws Exception
    {
        click(field("photo"));
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the picture where it was asked to, through the app's file provider.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = form.getContentResolver().openOutputStream(output))
        {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, ((View) field("photo").getParent()).findViewById(R.id.imgThumbnail).getVisibility());

        click(field("photo"));
        menu(R.id.item_draw);
        Intent draw = shadowOf(form).getNextStartedActivityForResult().intent;
        String photo = draw.getStringExtra("output");
        assertTrue(new File(photo).length() > 0);
        PhotoDrawCapture drawing = Robolectric.buildActivity(PhotoDrawCapture.class, draw).setup().get();
        drawing.findViewById(com.alvatix.R.id.btnPicture).performClick();
        menu(com.alvatix.R.id.item_camera);
        assertEquals("content", ((Uri) shadowOf(drawing).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        drawing.findViewById(com.alvatix.R.id.btnRight).performClick();
        returnResult(draw, drawing);

        saveForm();
        Cursor bin = binary("photo");
        assertEquals(enumBinaryType.DRAW.getValue(), bin.getInt(0));
        assertEquals(0, bin.getInt(1));
        assertEquals(photo, bin.getString(2));
        assertEquals(guid, bin.getString(3));
        bin.close();
    }

    @Test
    public void signatureIsSavedAsPngAndQueuedForUpload() throws Exception
    {
        click(field("sign"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        SignatureCapture pad = Robolectric.buildActivity(SignatureCapture.class, started).setup().get();
        RelativeLayout content = pad.findViewById(com.alvatix.R.id.relativeLayout);
        View view = content.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 12, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 14, 0));
        ((EditText) pad.findViewById(com.alvatix.R.id.tbxPrintName)).setText("Ann Signer");
        pad.findViewById(com.alvatix.R.id.btnOk).performClick();
        returnResult(started, pad);

        saveForm();
        Cursor bin = binary("sign");
        assertEquals(enumBinaryType.SIGNATURE.getValue(), bin.getInt(0));
        assertEquals(0, bin.getInt(1));
        File png = new File(bin.getString(2));
        assertTrue(png.getPath(), png.getName().endsWith(".png") && png.length() > 0);
        bin.close();
        JSONObject sign = value(storedAnswers(), "sign");
        assertEquals("Ann Signer", sign.getJSONObject("val").getString("txt"));
        assertEquals(png.getName(), sign.getJSONObject("val").getString("fna"));
    }

    /** The scanner app, as installed on the device. */
    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static File file(String name, String content) throws Exception
    {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void barcodeIsScannedOrEnteredByHand() throws Exception
    {
        Button button = (Button) field("code");
        click(button);
        menu(R.id.item_scan);
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7501031311309").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals("7501031311309", button.getText().toString());
        assertEquals("scan", ((JSONObject) button.getTag()).getString("for"));

        click(button);
        menu(R.id.item_manualEntry);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tbxBarCode)).setText("SN-42");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The field's label stays.
        TextView label = (TextView) ((android.view.ViewGroup) button.getParent()).getChildAt(0);
        assertEquals("Serial", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());

        saveForm();
        JSONObject code = value(storedAnswers(), "code").getJSONObject("val");
        assertEquals("SN-42", code.getString("val"));
        assertEquals("manualentry", code.getString("for"));
    }

    @Test
    public void fileIsAttachedFromThePicker() throws Exception
    {
        File report = new File(form.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(report))
        {
            out.write("%PDF-1.4 test".getBytes("UTF-8"));
        }
        click(field("doc"));
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));

        saveForm();
        Cursor bin = binary("doc");
        assertEquals(enumBinaryType.FILE.getValue(), bin.getInt(0));
        assertEquals(report.length(), new File(bin.getString(2)).length());
        bin.close();
        assertEquals("report.pdf", value(storedAnswers(), "doc").getJSONObject("val").getString("txt"));
    }

    @Test
    public void pathAndPointOfInterestArePicked() throws Exception
    {
        click(field("spot"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        PathSelector paths = Robolectric.buildActivity(PathSelector.class, started).setup().get();
        ListView tree = paths.findViewById(R.id.mainTreeView);
        SignedIn.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        tree.getAdapter().getView(0, null, tree).findViewById(pl.polidea.treeview.R.id.btnSelect).performClick();
        returnResult(started, paths);
        assertEquals("Floor 1", ((Button) field("spot")).getText().toString());

        click(field("near"));
        started = shadowOf(form).getNextStartedActivityForResult().intent;
        POISelector pois = Robolectric.buildActivity(POISelector.class, started).setup().get();
        ListView list = pois.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        returnResult(started, pois);

        saveForm();
        JSONArray answers = storedAnswers();
        assertEquals("f1", value(answers, "spot").getJSONObject("val").getString("id"));
        assertEquals("L1", value(answers, "near").getJSONObject("val").getString("id"));
    }

    @Test
    public void webFieldOpensInBrowserExpanded() throws Exception
    {
        click(field("web"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        BrowserExpanded browser = Robolectric.buildActivity(BrowserExpanded.class, started).setup().get();
        assertEquals("Manual", browser.getTitle().toString());
        assertEquals("http://127.0.0.1/manual", shadowOf((android.webkit.WebView) browser.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }

    @Test
    public void webhookPostsTheAnswersAndKeepsTheReply() throws Exception
    {
        final String[] posted = new String[1];
        com.sun.net.httpserver.HttpServer hook = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/hook", exchange -> {
            posted[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] reply = "{\"txt\":\"Serial valid\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        hook.start();
        try
        {
            JSONArray fields = form.jsonQuestions.getJSONObject(0).getJSONArray("fie");
            fields.getJSONObject(fields.length() - 1).put("url", "http://127.0.0.1:" + hook.getAddress().getPort() + "/hook");
            click(field("hook"));
            View root = (View) field("hook").getParent();
            SignedIn.waitFor(() -> text(root, R.id.lblDescriptor).equals("Serial valid"));
        }
        finally
        {
            hook.stop(0);
        }
        // The form's answers so far, as they are saved.
        assertEquals("Serial", value(new JSONArray(posted[0]), "code").getString("lab"));

        saveForm();
        assertEquals("Serial valid", new JSONObject(value(storedAnswers(), "hook").getString("val")).getString("txt"));
    }

    @Test
    public void inventoryCountedInConsignmentEditIsStoredOnSave() throws Exception
    {
        countDelivered("stock", "P1", "Cola 1L", "5");

        saveForm();
        Cursor c = new Connection().GetConnection().rawQuery("SELECT JSONValues, AnswerGUID, LocationGUID FROM Inventories WHERE FieldID = 'stock'", null);
        assertTrue(c.moveToFirst());
        JSONObject item = new JSONArray(c.getString(0)).getJSONObject(0);
        assertEquals("P1", item.getString("ListDetGUID"));
        assertEquals(5, item.getInt("del"));
        assertEquals(guid, c.getString(1));
        assertEquals("L1", c.getString(2));
        c.close();
    }

    @Test
    public void printLaysTheAnswerIntoTheZplTemplate() throws Exception
    {
        ((Button) field("code")).setTag(new JSONObject().put("val", "SN-7").put("txt", "SN-7"));
        form.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(200));
        Intent chooser = shadowOf(form).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("^XA^FO20,20^FDSN-7^FS^XZ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void timedFormSplitIntoSegmentsOneDeletedInTimerEdit() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "H2", 1, "Timed", "[{\"fty\":\"page\",\"tit\":\"Work\",\"fie\":[{\"id\":\"note\",\"fty\":\"text\",\"lab\":\"Note\"}]}]",
                        "[]", "{\"tmr\":1,\"rli\":\"\"}", "2026-01-01 00:00:00" });
        form = open(new JSONObject().put("SurveyGUID", "H2"));
        for (int i = 0; i < 2; i++)
        {
            click(form.findViewById(R.id.btnStart));
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            click(form.findViewById(R.id.btnStop));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        click(form.findViewById(R.id.lblUsed));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(2, new JSONObject(started.getStringExtra("JSONTimer")).getJSONArray("seg").length());
        TimerSegments segments = Robolectric.buildActivity(TimerSegments.class, started).setup().get();
        ListView list = segments.findViewById(R.id.lst);
        list.performItemClick(null, 0, 0);
        Intent editing = shadowOf(segments).getNextStartedActivityForResult().intent;
        TimerEdit edit = Robolectric.buildActivity(TimerEdit.class, editing).setup().get();
        edit.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 39));
        shadowOf(segments).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        segments.finish();
        returnResult(started, segments);

        assertEquals(1, form.jsonTimer.getJSONArray("seg").length());
        assertTrue(form.modified);
    }

    /** Types into the first text box of a record form and presses Done. */
    private static void fillAndSave(MasterDetailForm item, String text) throws Exception
    {
        JSONArray fields = item.jsonQuestions.getJSONObject(item.jsonQuestions.length() - 1).getJSONArray("fie");
        for (int i = 0; i < fields.length(); i++)
        {
            View control = item.findViewById(fields.getJSONObject(i).optInt("eid", -1));
            if (control instanceof EditText)
                ((EditText) control).setText(text);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        item.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The list whose items the master-detail fields hold (one text field, no base list). */
    private static SQLiteDatabase toolsList() throws Exception
    {
        SQLiteDatabase db = new Connection().GetConnection();
        db.execSQL("INSERT INTO Lists (GUID, CompanyID, Name, JSONProperties, JSONFields, JSONDescriptors, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "MD1", 1, "Tools", "{}", "[{\"tit\":\"Tool\",\"fie\":[{\"id\":\"brand\",\"fty\":\"text\",\"lab\":\"Brand\"}]}]", "[{\"id\":\"brand\",\"lab\":\"Brand\"}]", "2026-01-01 00:00:00" });
        return db;
    }

    @Test
    public void masterDetailItemsAddedEditedAndDeleted() throws Exception
    {
        SQLiteDatabase db = toolsList();
        db.execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "H3", 1, "Tools used", "[{\"fty\":\"page\",\"tit\":\"Tools\",\"fie\":[{\"id\":\"tools\",\"fty\":\"masterdetail\",\"lab\":\"Tools\",\"lst\":\"MD1\"}]}]",
                        "[]", "", "2026-01-01 00:00:00" });
        form = open(new JSONObject().put("SurveyGUID", "H3").put("LocationGUID", "L1"));
        guid = form.jsonParams.getString("AnswerGUID");

        click(field("tools"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(form.UI_GUID, started.getStringExtra("PARENT_UI_GUID"));
        MasterDetailExpanded expanded = Robolectric.buildActivity(MasterDetailExpanded.class, started).setup().get();

        // Add: the list has no base list, so an empty item form opens; the new row reaches the form at once.
        expanded.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(40));
        Intent adding = shadowOf(expanded).getNextStartedActivityForResult().intent;
        MasterDetailForm item = Robolectric.buildActivity(MasterDetailForm.class, adding).setup().get();
        fillAndSave(item, "Drill");
        shadowOf(expanded).receiveResult(adding, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((JSONArray) field("tools").getTag()).length());
        ListView shown = ((View) field("tools").getParent()).findViewById(R.id.lst);
        assertEquals("Brand Drill", shown.getAdapter().getItem(0));

        // Edit the row.
        ListView rows = expanded.findViewById(R.id.lst);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rows.performItemClick(null, 0, 0);
        Intent editing = shadowOf(expanded).getNextStartedActivityForResult().intent;
        MasterDetailForm edit = Robolectric.buildActivity(MasterDetailForm.class, editing).setup().get();
        fillAndSave(edit, "Hammer");
        shadowOf(expanded).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(field("tools").getTag().toString(), field("tools").getTag().toString().contains("Hammer"));

        // Delete it from the context menu, then close the list.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        final android.widget.AdapterView.AdapterContextMenuInfo row = new android.widget.AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, 0);
        org.robolectric.fakes.RoboMenuItem delete = new org.robolectric.fakes.RoboMenuItem(20)
        {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo()
            {
                return row;
            }
        };
        expanded.onContextItemSelected(delete);
        expanded.finish();
        returnResult(started, expanded);
        assertEquals(0, ((JSONArray) field("tools").getTag()).length());
    }
    /** Rows picked from a base list: an entry already in the list is refused, and a row edited from a search is the one saved. */
    @Test
    public void masterDetailRowsPickedFromABaseListAreEditedFromASearch() throws Exception
    {
        SQLiteDatabase db = toolsList();
        db.execSQL("UPDATE Lists SET JSONProperties = '{\"lst\":\"MDB\"}' WHERE GUID = 'MD1'");
        db.execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "H4", 1, "Tools picked", "[{\"fty\":\"page\",\"tit\":\"Tools\",\"fie\":[{\"id\":\"tools\",\"fty\":\"masterdetail\",\"lab\":\"Tools\",\"lst\":\"MD1\"}]}]",
                        "[]", "", "2026-01-01 00:00:00" });
        form = open(new JSONObject().put("SurveyGUID", "H4").put("LocationGUID", "L1"));
        click(field("tools"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        MasterDetailExpanded expanded = Robolectric.buildActivity(MasterDetailExpanded.class, started).setup().get();
        for (String name : new String[] { "Drill", "Hammer", "Drill" })
        {
            expanded.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(40));
            Intent picking = shadowOf(expanded).getNextStartedActivityForResult().intent;
            JSONObject picked = new JSONObject(picking.getStringExtra("JSONParams")).put("ListDetGUID", "P-" + name).put("ListDetName", name);
            shadowOf(expanded).receiveResult(picking, enumActivityResult.SELECTED.getValue(), new Intent().putExtra("JSONParams", picked.toString()));
            org.robolectric.shadows.ShadowActivity.IntentForResult adding = shadowOf(expanded).getNextStartedActivityForResult();
            if (adding == null)
                continue;
            MasterDetailForm item = Robolectric.buildActivity(MasterDetailForm.class, adding.intent).setup().get();
            fillAndSave(item, name);
            shadowOf(expanded).receiveResult(adding.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, ((JSONArray) field("tools").getTag()).length());

        ListView rows = expanded.findViewById(R.id.lst);
        ((core.controls.JSONAdapterFiltered) rows.getAdapter()).getFilter().filter("hammer");
        for (int i = 0; i < 200 && rows.getAdapter().getCount() != 1; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rows.performItemClick(null, 0, 0);
        Intent editing = shadowOf(expanded).getNextStartedActivityForResult().intent;
        MasterDetailForm edit = Robolectric.buildActivity(MasterDetailForm.class, editing).setup().get();
        fillAndSave(edit, "Sledge");
        shadowOf(expanded).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        JSONArray saved = (JSONArray) field("tools").getTag();
        assertTrue(saved.getJSONObject(0).toString(), saved.getJSONObject(0).toString().contains("Drill") && !saved.getJSONObject(0).toString().contains("Sledge"));
        assertTrue(saved.getJSONObject(1).toString(), saved.getJSONObject(1).toString().contains("Sledge"));
    }

    @Test
    public void inventoryCountStartsFromTheLocationsLastCountAndShowsItsItems() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Inventories (GUID, CompanyID, LocationGUID, AnswerGUID, FieldID, JSONValues, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "INV1", 1, "L1", "A0", "stock", "[{\"GUID\":\"I1\",\"ListDetGUID\":\"P1\",\"ListDetName\":\"Cola 1L\","
                        + "\"pre\":10,\"ret\":0,\"cur\":10,\"sol\":0,\"del\":5,\"new\":15}]", "2026-01-01 00:00:00" });
        form = open(new JSONObject().put("SurveyGUID", "H1").put("LocationGUID", "L1"));
        guid = form.jsonParams.getString("AnswerGUID");

        // Last count's closing stock (new 15) is this count's opening stock; its movements start at 0.
        ListView items = ((View) field("stock").getParent()).findViewById(R.id.lst);
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("Cola 1L", text(row, R.id.tbxTitle));
        assertEquals("0", text(row, R.id.tbxDelivered));
        assertEquals("15", text(row, R.id.tbxNew));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        items.performItemClick(null, 0, 0);
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        ConsignmentEdit edit = Robolectric.buildActivity(ConsignmentEdit.class, started).setup().get();
        assertEquals("15", text(edit.getWindow().getDecorView(), R.id.tbxPrevious));
        ((EditText) edit.findViewById(R.id.tbxCurrent)).setText("12");
        edit.findViewById(R.id.btnCenter).performClick();
        returnResult(started, edit);
        assertEquals("3", text(items.getAdapter().getView(0, null, items), R.id.tbxSold));

        saveForm();
        Cursor c = new Connection().GetConnection().rawQuery("SELECT JSONValues, AnswerGUID FROM Inventories WHERE GUID = 'INV1'", null);
        assertTrue(c.moveToFirst());
        assertEquals(3, new JSONArray(c.getString(0)).getJSONObject(0).getInt("sol"));
        assertEquals(guid, c.getString(1));
        c.close();
    }

    @Test
    public void inventoryDatagridShowsItsItemsAsRowsThatOpenTheirCounts() throws Exception
    {
        countDelivered("grid", "P2", "Water 500ml", "4");

        android.widget.LinearLayout grid = (android.widget.LinearLayout) field("grid").getParent();
        View row = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals("Water 500ml", text(row, R.id.tbxTitle));
        assertEquals("4", text(row, R.id.tbxDelivered));
        click(row);
        Intent editing = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(0, new JSONObject(editing.getStringExtra("JSONParams")).getInt("SelectedIndex"));
    }

    @Test
    public void idDocumentIsReadFromItsBarcode() throws Exception
    {
        click(field("idcard"));
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("PDF_417", scan.getStringExtra("SCAN_FORMATS"));
        String licence = "@\nANSI 6360100102DL00DAADOE,JANE,ANN\nDAQD1234567\nDBB19800131";
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", licence).putExtra("SCAN_RESULT_FORMAT", "PDF_417"));
        assertEquals("D1234567", text(form.getWindow().getDecorView(), R.id.tbxDocument));
        assertEquals("JANE ANN DOE", text(form.getWindow().getDecorView(), R.id.tbxName));

        saveForm();
        JSONObject document = value(storedAnswers(), "idcard").getJSONObject("val");
        assertEquals("D1234567", document.getString("doc"));
        assertEquals("19800131", document.getString("dob"));
    }

    @Test
    public void rfidTagIsReadIntoItsField() throws Exception
    {
        Intent launch = new Intent(form, SurveyForm.class).putExtra("JSONParams", new JSONObject().put("SurveyGUID", "H1").toString());
        ActivityController<SurveyForm> controller = Robolectric.buildActivity(SurveyForm.class, launch).setup();
        form = controller.get();
        click(field("tag"));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        Intent read = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        byte[] uid = new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2 };
        read.putExtra(NfcAdapter.EXTRA_TAG, new Tag(uid, new int[0], new Bundle[0], 0, 0L, null));
        read.putExtra(NfcAdapter.EXTRA_ID, uid);
        controller.newIntent(read);
        assertEquals("b2a104", ((Button) field("tag")).getText().toString());
        assertEquals("b2a104", ((JSONObject) field("tag").getTag()).getString("val"));
    }

    @Test
    public void audioAndVideoRecordedAreSavedWithTheAnswer() throws Exception
    {
        click(field("voice"));
        Intent recorder = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.getAction());
        shadowOf(form).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("note.3gp", "audio"))));
        click(field("clip"));
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("clip.mp4", "video"))));

        saveForm();
        Cursor audio = binary("voice");
        assertEquals(enumBinaryType.AUDIO.getValue(), audio.getInt(0));
        assertEquals(5, new File(audio.getString(2)).length());
        audio.close();
        Cursor video = binary("clip");
        assertEquals(enumBinaryType.VIDEO.getValue(), video.getInt(0));
        video.close();
    }

    @Test
    public void subFormAnsweredAsAChildBecomesTheFieldsValue() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "H5", 1, "Checklist", "[{\"fty\":\"page\",\"tit\":\"Check\",\"fie\":[{\"id\":\"ok\",\"fty\":\"text\",\"lab\":\"Result\"}]}]",
                        "[{\"id\":\"ok\",\"lab\":\"Result\"}]", "", "2026-01-01 00:00:00" });
        click(field("sub"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        SurveyForm child = Robolectric.buildActivity(SurveyForm.class, started).setup().get();
        String childGuid = child.jsonParams.getString("AnswerGUID");
        ((EditText) field(child, "ok")).setText("Passed");
        save(child, 0);
        returnResult(started, child);
        assertEquals(childGuid, ((JSONObject) field("sub").getTag()).getString("id"));
        assertEquals("Checklist\nResult Passed", ((Button) field("sub")).getText().toString());

        saveForm();
        assertEquals(childGuid, value(storedAnswers(), "sub").getJSONObject("val").getString("id"));
        Cursor c = new Connection().GetConnection().rawQuery("SELECT ParentGUID FROM SurveysAnswers WHERE GUID = ?", new String[] { childGuid });
        assertTrue(c.moveToFirst());
        assertEquals(guid, c.getString(0));
        c.close();
    }

    @Test
    public void masterDetailDropDownTakesTheItemsAddedInMasterDetailExpanded() throws Exception
    {
        toolsList();
        click(field("kit"));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        MasterDetailExpanded expanded = Robolectric.buildActivity(MasterDetailExpanded.class, started).setup().get();
        expanded.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(40));
        Intent adding = shadowOf(expanded).getNextStartedActivityForResult().intent;
        MasterDetailForm item = Robolectric.buildActivity(MasterDetailForm.class, adding).setup().get();
        fillAndSave(item, "Drill");
        shadowOf(expanded).receiveResult(adding, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        expanded.finish();
        returnResult(started, expanded);
        assertEquals(1, ((JSONArray) field("kit").getTag()).length());

        saveForm();
        JSONArray answers = storedAnswers();
        assertTrue(answers.toString(), value(answers, "kit").getJSONArray("val").toString().contains("Drill"));
    }
}
