/*
 * Base screen behaviour shared by the app's activities, built on the NFC reader activity: a
 * session check on resume, tag and barcode scan handling, JSON lookup helpers, title text building
 * and a sort dialog. Scans arrive by three routes: NFC tags through readTag, UHF reads through
 * readTagUHF, and barcode text copied to the clipboard through the listener set up by
 * InitializeClipboardScan. The first two end in MetaSearch_Scanned or MetaSearch_Open, which
 * record scan history and open the matching list detail, location or asset screen, while the
 * clipboard route passes a parsed document to readBarCode. The static alertDialog holds the dialog
 * shown last, and readTag, the clipboard listener and the sort list close it. jsonElement carries
 * the requested scan action into MetaSearch_Start. Each scan dialog registers the clipboard
 * listener before it is shown, and each of its exits removes it.
 */
package com.elledor.app.General;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.os.Environment;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.elledor.app.Assets.Asset_Tabs;
import com.elledor.app.Locations.Location_Tabs;
import com.elledor.app.Login;
import com.elledor.app.R;
import com.elledor.app.Surveys.ListDetView;
import com.elledor.app.Surveys.brSurveys;
import com.elledor.app.Tags.brTags;

import core.controls.JSONAdapter;
import core.controls.MultiClickPreventer;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.daGeneral;
import core.gps.GpsAgent;
import core.log.LogManager;
import core.nfc.Message;
import core.nfc.NfcReaderActivity;
import core.nfc.NfcTag;
import core.nfc.externaltype.GenericExternalTypeRecord;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * readBarCode and applySort do nothing useful here, so parsed documents and chosen sort orders
 * take effect only through a subclass override.
 */
public class ActivityGenerics extends NfcReaderActivity
{
    public static final String BROADCAST_ACTION_UPDATES = "core.childui.udpates";

    /**
     * Static, so one reference is shared by every instance of every subclass; each dialog-showing
     * method overwrites it, and code that cancels it acts on whatever dialog was stored last.
     */
    public static AlertDialog alertDialog;
    public static int THEME = R.style.MyTheme;
    public ProgressDialog progressDialog;
    public boolean NFCWriteMode = false; // Si es true no se procesan los TAGs UHF leidos en readTagUHF.
    public boolean fromTagReader = false;
    public JSONObject jsonElement = null; // Elemento en uso; su campo "fty" indica la accion del escaneo
    public String UI_GUID = "";
    public String PARENT_UI_GUID = "";

    public boolean progressDialogBySync = false;

    /**
     * Null until the first scan dialog fetches it from the system service; every removal path
     * checks it for null before use.
     */
    private ClipboardManager clipboard = null;
    /**
     * Registered by InitializeClipboardScan, then removed and nulled on every exit from the scan
     * dialogs.
     */
    private ClipboardManager.OnPrimaryClipChangedListener barcodeScannerListener = null;

    /**
     * Only the sort dialog's item clicks pass through this guard; when Clickable() returns false
     * the click is dropped before anything is saved or sorted.
     */
    public MultiClickPreventer viewClick = new MultiClickPreventer();

    //<editor-fold desc="Override Methods">
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // GetInstance can return null, in which case the session check is skipped entirely and
            // the screen stays open.
            Registry registry = Registry.GetInstance();
            if (registry != null)
            {
                // Every screen except Login and those reached from it before a session requires a session.
                if (!Arrays.asList("Login", "SignUp", "ForgotPassword", "ForgotPasswordVerificationCode", "ForgotPasswordReset").contains(this.getClass().getSimpleName()))
                {
                    // The string "-1" is the no-session marker here; readTag tests the same
                    // condition through GetAttributeAsInt("UserID") == -1.
                    if (registry.GetUserIDAsString().equals("-1"))
                    {
                        LogManager.PublishAndWrite("User session has not been found");

                        // Because this runs on every resume, the session-lost dialog appears again
                        // each time the screen returns while no user is set. Only its neutral
                        // button ends the session.
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.alert_title_sessionlost))
                                .setMessage(getString(R.string.alert_sessionlost_msg))
                                .setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try
                                        {
                                            Registry registry = Registry.GetInstance();
                                            if (registry != null)
                                            {
                                                registry.Logout(null);
                                                // The flag is written to the default shared
                                                // preferences of the Registry context, not this
                                                // activity, so any screen reading those preferences
                                                // sees it.
                                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(registry);
                                                if (pref != null)
                                                {
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putBoolean("ForceOnlineLogin", true);
                                                    editor.apply();
                                                }
                                                // finish runs only when the registry was found; the
                                                // dialog is cancelled in either case, and any
                                                // exception in this handler is swallowed.
                                                finish();
                                            }
                                            dialog.cancel();
                                        }
                                        catch (Exception e) { }
                                    }
                                }).show();
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "onResume");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Uses the context passed in rather than this activity to build the dialog. The dialog is not
     * stored in alertDialog, so readTag and the scan flows never close it. The empty neutral
     * handler leaves the default behaviour, which closes the dialog on the tap.
     */
    public void showMsg(Context contexts, String title, String text, String textbutton)
    {
        try
        {
             new AlertDialog.Builder(contexts)
                    .setTitle(title)
                    .setMessage(text)
                    .setNeutralButton(textbutton, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        { }
                    }).show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "showMsg2");
        }
    }

    @Override
    public void readNdefMessage(Message message)
    {
        // Only logs whether the NDEF message has one record or several; routing to the entity
        // lookup happens in readTag, not here.
        if (message.size() > 1)
            LogManager.Publish("ActivityGenerics Read: " + getString(R.string.readMultipleRecordNDEFMessage));
        else
            LogManager.Publish("ActivityGenerics Read: " + getString(R.string.readSingleRecordNDEFMessage));
    }

    @Override
    protected void readEmptyNdefMessage()
    {
        LogManager.Publish(getString(R.string.readEmptyMessage));
    }

    @Override
    protected void readNonNdefMessage()
    {
        LogManager.Publish(getString(R.string.readNonNDEFMessage));
    }

    @Override
    protected void onNfcStateEnabled()
    {
        LogManager.Publish(getString(R.string.nfcAvailableEnabled));
    }

    @Override
    protected void onNfcStateDisabled()
    {
        LogManager.Publish(getString(R.string.nfcAvailableDisabled));
    }

    @Override
    protected void onNfcStateChange(boolean enabled)
    {
        if (enabled)
            LogManager.Publish(getString(R.string.nfcAvailableEnabled));
        else
            LogManager.Publish(getString(R.string.nfcAvailableDisabled));
    }

    @Override
    protected void onNfcFeatureNotFound()
    {
        LogManager.Publish(getString(R.string.noNfcMessage));
    }

    /**
     * UHF reads go straight to the code lookup, and MetaSearch_Scanned strips spaces from the uid
     * first.
     */
    protected void readTagUHF(String uid)
    {
        try
        {
            // While NFCWriteMode is true the read is ignored, so a tag held near the reader during
            // a write does not open a screen.
            if (NFCWriteMode == false) {
                MetaSearch_Scanned(uid);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "readTagUHF");
        }
        finally
        {
            // Set in finally, so the inherited flag is raised in every case: write mode, a failed
            // lookup or a normal read.
            intentProcessed = true;
        }
    }

    /**
     * The base version ignores the parsed document and only marks the intent handled.
     */
    protected void readBarCode(JSONObject barcode)
    {
        intentProcessed = true;
    }

    @Override
    protected void readTag(NfcTag Tag, NdefMessage[] NdefMsgs)
    {
        try
        {
            // Cancelling the stored dialog first closes any open scan dialog; for the scan dialogs
            // this also runs their cancel listener, which removes the clipboard listener.
            if (alertDialog != null)
            {
                alertDialog.cancel();
            }

            // A null tag returns here, but the finally block still marks the intent processed.
            if (Tag == null)
            {
                return;
            }
            // With no logged-in user the tag is not looked up at all; the login screen opens and a
            // toast is shown instead.
            int UserID = Registry.GetInstance().GetAttributeAsInt("UserID");
            if (UserID == -1)
            {
                startActivity(new Intent(this, Login.class));
                Registry.ShowToast(getString(R.string.alert_signin_required), 1);
                return;
            }

            // Routing rule: only when the first record is a generic external-type record whose
            // domain matches the app's package is its payload treated as JSON carrying "ent" and
            // "gui". No message, another record type or another domain falls back to a lookup by
            // the tag's unique ID.
            if ((Tag.Msg != null) && (Tag.Msg.get(0) instanceof GenericExternalTypeRecord))
            {
                GenericExternalTypeRecord rec = (GenericExternalTypeRecord) Tag.Msg.get(0);
                // Call getData() to get byte array of the data in the record
                String Str = new String(rec.getData(), Charset.forName("UTF-8"));
                // El dominio del registro externo identifica los registros de la aplicacion
                if (rec.getDomain().equals("com.elledor.app"))
                {
                    // ent = Entidad
                    // gui = GUID
                    JSONObject param = new JSONObject();
                    // A blank payload still reaches MetaSearch_Open, with an empty object. There
                    // scan history is saved, and then getInt("ent") throws and is published, so no
                    // screen opens. A payload that is not valid JSON throws here and is published
                    // by readTag.
                    if (Str.trim().equals(""))
                    {
                        MetaSearch_Open(param, Tag.UniqueID);
                    }
                    else
                    {
                        param = new JSONObject(Str);
                        MetaSearch_Open(param, Tag.UniqueID);
                    }
                }
                else
                    MetaSearch_Scanned(Tag.UniqueID);
            }
            else
                MetaSearch_Scanned(Tag.UniqueID);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "readTag");
        }
        finally
        {
            intentProcessed = true;
        }
    }

    /**
     * Shows the write-scan dialog while listening to the clipboard. Skip clears NFCWriteMode and
     * finishes the activity. Cancel only clears it and closes the dialog. The QR/barcode button
     * switches to a barcode scan that assigns the code to an entity.
     */
    public void ScanTagToWrite()
    {
        try
        {
            // The listener must be registered before the dialog is shown, so a hardware scanner
            // that pastes while the dialog is open is captured.
            InitializeClipboardScan();

            View v = getLayoutInflater().inflate(R.layout.tagholders_scantowrite, (ViewGroup) findViewById(R.id.dialog_layout_root));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.scan_title_chooseaction));
            builder.setView(v);

            // The clipboard listener is removed before finish(), because the activity is leaving
            // and the cancel listener would otherwise be the only cleanup.
            builder.setPositiveButton(getString(R.string.btn_skip), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                    }
                    catch (Exception e) {}
                    NFCWriteMode = false;
                    dialog.cancel();
                    finish();
                }
            });
            // Leaves the activity open; only the listener and the write flag are reset.
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                    }
                    catch (Exception e) {}
                    dialog.cancel();
                    NFCWriteMode = false;
                }
            });
            builder.setNeutralButton(getString(R.string.btn_qrbarcode), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        NFCWriteMode = false;
                        ((AlertDialog) dialog).setOnCancelListener(null);
                        dialog.cancel();
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                        // A fresh jsonElement with fty "assigntoentity" replaces any earlier
                        // action. MetaSearch_Start keeps a non-null jsonElement, so this action
                        // survives. Because it is not "document", the camera scanner is opened for
                        // all formats, or ScanBarCode runs again when a hardware scanner is
                        // configured.
                        jsonElement = new JSONObject();
                        jsonElement.put("fty", "assigntoentity");
                        MetaSearch_Start();
                    }
                    catch (Exception e) {}
                }
            });
            // Back or an outside tap cancels without a button, and this removes the listener on
            // that path. Skip and Cancel call dialog.cancel() and also land here, and the null check
            // keeps the removal from running twice.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    try
                    {
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "builder.OnCancelListener");
                    }
                }
            });
            // Stored in the static field so readTag and the clipboard listener can close it when a
            // scan arrives.
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "ScanTagToWrite");
        }
    }

    /**
     * Same listener lifecycle as ScanTagToWrite but with Cancel as the only button. A tag read
     * while it is open goes through readTag, which cancels this dialog.
     */
    public void ScanTagToRead()
    {
        try
        {
            // Re-registering here replaces any listener left from an earlier dialog, because
            // InitializeClipboardScan removes the old one first.
            InitializeClipboardScan();

            View v = getLayoutInflater().inflate(R.layout.tagholders_scantag, (ViewGroup) findViewById(R.id.dialog_layout_root));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.scan_title_chooseaction));
            builder.setView(v);
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                    }
                    catch (Exception e) {}
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    try
                    {
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "builder.OnCancelListener");
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "ScanTagToRead");
        }
    }

    /**
     * MetaSearch_Start calls this dialog when the settings report a hardware barcode scanner,
     * whose output arrives through the clipboard listener rather than a camera scan.
     */
    public void ScanBarCode()
    {
        try
        {
            InitializeClipboardScan();

            View v = getLayoutInflater().inflate(R.layout.tagholders_scanbarcode, (ViewGroup) findViewById(R.id.dialog_layout_root));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.scan_title_chooseaction));
            builder.setView(v);
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if ((clipboard != null) && (barcodeScannerListener != null))
                    {
                        clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                        barcodeScannerListener = null;
                    }
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    try
                    {
                        if ((clipboard != null) && (barcodeScannerListener != null))
                        {
                            clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
                            barcodeScannerListener = null;
                        }
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "builder.OnCancelListener");
                    }
                }
            });
            // As in the other scan dialogs, the clipboard listener closes this stored dialog after
            // a document is parsed, and that cancel removes the listener.
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "ScanBarCode");
        }
    }

    /**
     * Keeps at most one clipboard listener registered by this activity. The old listener is
     * removed before a new one is created and added, and the clipboard reference is refreshed on
     * every call.
     */
    private void InitializeClipboardScan()
    {
        // Aqui se tiene que llenar con el listener para el clipboard y el lectore de etiquetas
        try
        {
            // Obtain the reference of the Clipboard Manager
            clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            // Without this removal, each new scan dialog would add another listener and a single
            // paste would be parsed several times.
            if (barcodeScannerListener != null)
                clipboard.removePrimaryClipChangedListener(barcodeScannerListener);
            // Setup the listener itself
            barcodeScannerListener = new ClipboardManager.OnPrimaryClipChangedListener()
            {
                @Override
                public void onPrimaryClipChanged()
                {
                    // Get the text itself, and deal with the case where the barcode scanner did something weird (like a copy operation on its own)
                    try
                    {
                        // Any exception while reading or parsing the clip, such as a clip with no
                        // items, is swallowed by the catch at the end of this listener.
                        ClipData clipData = clipboard.getPrimaryClip();
                        if (clipData != null)
                        {
                            CharSequence cs = clipData.getItemAt(0).getText();
                            if (cs == null)
                                return;
                            ArrayList<String> lista = new ArrayList<String>();
                            String val = "";
                            char lastv = 0;
                            // Splits the pasted text into lines on NUL, LF and CR, and drops
                            // characters at or above 256. Consecutive separators count once
                            // because lastv is reset to 0. Blank lines are skipped, and kept lines
                            // are trimmed. Example: "A\r\n B \n" gives ["A", "B"]. A separator at
                            // the very start is ignored because lastv starts at 0.
                            for (int i=0; i<cs.length(); i++)
                            {
                                char v = cs.charAt(i);
                                // Characters with code 256 or above are skipped entirely; they do
                                // not end a line or join val.
                                if (v < 256)
                                {
                                    if ((v == 0) || (v == 10) || (v == 13))
                                    {
                                        if (lastv != 0)
                                        {
                                            lastv = 0;
                                            if ((val != null) && (!val.trim().equals("")))
                                            {
                                                lista.add(val.trim());
                                            }
                                            val = "";
                                        }
                                    }
                                    else
                                    {
                                        val += v;
                                        lastv = v;
                                    }
                                }
                            }
                            // Text after the last separator is added without trimming, so "X\nY "
                            // gives ["X", "Y "].
                            if (!val.equals("")) lista.add(val);
                            // LoadDocumentJSON returns null when no known layout matches. The
                            // dialog then stays open and the listener stays registered, so the
                            // next paste is tried again.
                            JSONObject document = LoadDocumentJSON(lista);
                            if (document != null)
                            {
                                readBarCode(document);
                                // Cancelling after readBarCode also runs the dialog's cancel
                                // listener, which unregisters this clipboard listener.
                                alertDialog.cancel();
                            }
                        }
                    }
                    catch (Exception ignored) { }
                }
            };
            // Finally, put the listener in place. Do not forget to remove this listener, or you will get memory leaks!
            clipboard.addPrimaryClipChangedListener(barcodeScannerListener);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "InitializeClipboardScan");
        }
    }

    /**
     * Tries three text layouts in order and returns the first match as a JSONObject with keys such
     * as doc, lna1, lna2, fna1, fna2, cod1, cod2, sex and dob. It returns null when none matches.
     * When the result is null or an exception was caught, the raw line list is logged through
     * MobileActionInsert. An empty list throws at the first get(0), and that exception ends up in
     * the logging path.
     */
    public JSONObject LoadDocumentJSON(ArrayList<String> Lista)
    {
        JSONObject jsonObject = null;
        boolean Procesado = false;
        String msgException = "";
        try
        {
            if (Lista.size() > 0)
            {
                String[] campos = Lista.get(0).split("\\s+");
            }
            // Formato ANSI estandar
            if ((Lista.get(0).equals("@")) && (Lista.size() > 1) && (Lista.get(1).startsWith("ANSI 6360100102DL")))
            {
                jsonObject = new JSONObject();
                for (String detalle : Lista)
                {
                    // For prefixed lines, the value is everything after the three-letter prefix;
                    // "DAQ12345" gives doc "12345".
                    if (detalle.startsWith("DAQ"))
                    {
                        jsonObject.put("doc", detalle.substring(3));
                    }
                    else if (detalle.startsWith("ANSI"))
                    {
                        // The header line carries names after "DAA": text split on commas, the
                        // first part split on a space. Example: "ANSIxABCDAASMITH JONES,ANN,MARIE"
                        // gives lna1 SMITH, lna2 JONES, fna1 ANN, fna2 MARIE and cod1 "ABC", the
                        // characters from index 5 up to "DAA". Without a comma, partes[1] throws.
                        String resto = detalle.substring(detalle.indexOf("DAA")+3);
                        String[] partes = resto.split(",");
                        String[] nombre = partes[0].split(" ");
                        jsonObject.put("lna1", nombre[0]);
                        jsonObject.put("lna2", nombre.length > 1 ? nombre[1] : "");
                        jsonObject.put("fna1", partes[1]);
                        jsonObject.put("fna2", partes.length > 2 ? partes[2] : "");
                        jsonObject.put("cod1", detalle.substring(5, detalle.indexOf("DAA")));
                        jsonObject.put("cod2", "");
                    }
                    else if (detalle.startsWith("DBB"))
                    {
                        jsonObject.put("dob", detalle.substring(3));
                    }
                    else if (detalle.startsWith("DAG"))
                    {
                        jsonObject.put("add", detalle.substring(3));
                    }
                    else if (detalle.startsWith("DAI"))
                    {
                        jsonObject.put("cit", detalle.substring(3));
                    }
                    else if (detalle.startsWith("DAJ"))
                    {
                        jsonObject.put("sta", detalle.substring(3));
                    }
                    else if (detalle.startsWith("DAK"))
                    {
                        jsonObject.put("pos", detalle.substring(3));
                    }
                    else if (detalle.startsWith("DBC"))
                    {
                        // Only the exact value "1" maps to "M"; any other value, including an
                        // empty one, maps to "F".
                        jsonObject.put("sex", detalle.substring(3).equals("1") ? "M" : "F");
                    }
                }
            }
            // Formato PubDSK_1 (datos por posicion en las lineas)
            else if ((Lista.size() > 1) && (Lista.get(1).equals("PubDSK_1")))
            {
                // The second layout is chosen when the second line is exactly "PubDSK_1" and reads
                // values by line index and fixed offsets, so it needs at least seven lines; fewer
                // throws and goes to the logging path.
                jsonObject = new JSONObject();
                jsonObject.put("cod1", Lista.get(0));
                jsonObject.put("cod2", Lista.get(2));
                jsonObject.put("doc", Lista.get(2).substring(8,18));
                jsonObject.put("lna1", Lista.get(2).substring(18));
                jsonObject.put("lna2", Lista.get(3));
                jsonObject.put("fna1", Lista.get(4));
                jsonObject.put("fna2", Lista.get(5));
                jsonObject.put("sex", Lista.get(6).substring(1,2));
                jsonObject.put("dob", Lista.get(6).substring(2,10));
                jsonObject.put("bt", Lista.get(6).substring(16));
            }
            // Formato de linea unica con campos de longitud fija
            else if ((Lista.get(0).length() >= 168) && (Lista.get(0).substring(151, 152).equals("M"))
                  || ((Lista.get(0).substring(151, 152).equals("M")) && (Lista.get(0).substring(167, 168).equals("+")))
                  || (Lista.get(0).substring(167, 168).equals("-")))
            {
                jsonObject = new JSONObject();
                String val = Lista.get(0);
                // Fixed columns: cod1 0-21, cod2 22-39, doc 48-57, lna1 58-80, lna2 81-103, fna1
                // 104-127, fna2 128-149, sex 151, dob 152-159, bt 166-167. Only the name and code
                // fields are trimmed.
                jsonObject.put("cod1", val.substring(0, 22).trim());
                jsonObject.put("cod2", val.substring(22, 40).trim());
                String doc = val.substring(48, 58).trim();
                jsonObject.put("doc", doc);
                jsonObject.put("lna1", val.substring(58, 81).trim());
                jsonObject.put("lna2", val.substring(81, 104).trim());
                jsonObject.put("fna1", val.substring(104, 128).trim());
                jsonObject.put("fna2", val.substring(128, 150).trim());
                jsonObject.put("sex", val.substring(151, 152));
                jsonObject.put("dob", val.substring(152, 160));
                jsonObject.put("bt", val.substring(166, 168));
            }
        }
        catch (Exception exception)
        {
            // Keeping the message makes the finally block log the raw data even if some fields
            // were already filled before the failure.
            msgException = exception.getMessage();
        }
        finally
        {
            // Logging failures are swallowed, so they never change what the method returns.
            if ((jsonObject == null) || ((msgException != null) && (!msgException.equals(""))))
            {
                try
                {
                    JSONObject jsonObjectAux = new JSONObject();
                    jsonObjectAux.put("rawData", Lista.toString());
                    jsonObjectAux.put("processed", Procesado);
                    jsonObjectAux.put("excMsg", msgException);
                    daGeneral daGen = new daGeneral();
                    daGen.MobileActionInsert(6, jsonObjectAux);
                }
                catch (Exception exceptionInner) { }
            }
        }

        return jsonObject;
    }

    /**
     * Verifica si existe el elemento y si lo es regresa el indice donde se encontro, sino regresa -1
     */
    protected int JSONExistsObj(JSONArray jsonFields, String campo, String value)
    {
        int result = -1;

        if (jsonFields != null)
        {
            try
            {
                // Entries that are not objects or lack the field throw inside the loop and are
                // skipped, so the search continues. Example: [{"id":"a"},{"id":"b"}] with "id",
                // "b" returns 1.
                for (int x = 0; x < jsonFields.length(); x++)
                {
                    try
                    {
                        if (jsonFields.getJSONObject(x).getString(campo).equals(value))
                        {
                            result = x;
                            break;
                        }
                    }
                    catch (Exception exception){ }
                }
            }
            catch (Exception exception)
            {
                ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "JSONExistsObj");
            }
        }

        return result;
    }

    /**
     * Returns a new array of every object whose field equals value, in the original order. A null
     * input or no matches gives an empty array, never null.
     */
    protected JSONArray JSONFilterBy(JSONArray jsonFields, String campo, String value)
    {
        JSONArray result = new JSONArray();

        if (jsonFields != null)
        {
            try
            {
                for (int x = 0; x < jsonFields.length(); x++)
                {
                    try
                    {
                        if (jsonFields.getJSONObject(x).getString(campo).equals(value))
                        {
                            result.put(jsonFields.getJSONObject(x));
                        }
                    }
                    catch (Exception exception){ }
                }
            }
            catch (Exception exception)
            {
                ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "JSONFilterBy");
            }
        }

        return result;
    }

    /**
     * Returns the first matching object itself, not a copy, so changes to it show in the source
     * array; null when nothing matches or the input is null.
     */
    protected JSONObject JSONFindBy(JSONArray jsonFields, String campo, String value)
    {
        JSONObject result = null;

        if (jsonFields != null)
        {
            try
            {
                for (int x = 0; x < jsonFields.length(); x++)
                {
                    try
                    {
                        if (jsonFields.getJSONObject(x).getString(campo).equals(value))
                        {
                            result = jsonFields.getJSONObject(x);
                            break;
                        }
                    }
                    catch (Exception exception){ }
                }
            }
            catch (Exception exception)
            {
                ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "JSONFindBy");
            }
        }

        return result;
    }

    /**
     * Verifica si existe el elemento y si lo es regresa el indice donde se encontro, sino regresa -1
     */
    protected int JSONExistsObj(JSONArray jsonArray, String value)
    {
        int result = -1;

        if (jsonArray != null)
        {
            try
            {
                // For arrays of plain values. Each element is read with getString, and elements
                // that throw are skipped.
                for (int x = 0; x < jsonArray.length(); x++)
                {
                    try
                    {
                        if (jsonArray.getString(x).equals(value))
                        {
                            result = x;
                            break;
                        }
                    }
                    catch (Exception e) { }
                }
            }
            catch (Exception exception)
            {
                ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "JSONExistsObj");
            }
        }

        return result;
    }

    /**
     * Verifica si existe el elemento y si lo es regresa el indice donde se encontro, sino regresa -1
     */
    protected int JSONExistsObj(JSONArray jsonFields, String campo, String value, String campocompare, int valcompare)
    {
        int result = -1;

        if (jsonFields != null)
        {
            try
            {
                for (int x = 0; x < jsonFields.length(); x++)
                {
                    try
                    {
                        // A match also needs the integer field campocompare to be strictly greater
                        // than valcompare. With valcompare 0, {"id":"a","n":0} is skipped and
                        // {"id":"a","n":2} matches.
                        if ((jsonFields.getJSONObject(x).getInt(campocompare) > valcompare) && (jsonFields.getJSONObject(x).getString(campo).equals(value)))
                        {
                            result = x;
                            break;
                        }
                    }
                    catch (Exception e) { }
                }
            }
            catch (Exception exception)
            {
                ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "JSONExistsObj");
            }
        }

        return result;
    }

    /**
     * Same search as the two-argument JSONExistsObj but without the null check. A null array
     * throws in the loop header, is published, and -1 is returned.
     */
    protected int JSONExists(JSONArray jsonArray, String value)
    {
        int result = -1;

        try
        {
            for (int x = 0; x < jsonArray.length(); x++)
            {
                try
                {
                    if (jsonArray.getString(x).equals(value))
                    {
                        result = x;
                        break;
                    }
                }
                catch (Exception e) { }
            }
        }
        catch (Exception exception)
        {
            ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "JSONExists");
        }

        return result;
    }

    public String PrepareDirectories()
    {
        // The returned path ends with "/" so callers can append a file name directly.
        String directorioFotos = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.external_dir) + "/Temp/";

        // Aseguraremos que el directorio exista primero
        try
        {
            File f = new File(directorioFotos);
            if (!f.exists())
            {
                // The result of mkdirs is not checked, and the path is returned even if the
                // directory could not be created.
                f.mkdirs();
            }
        }
        catch (Exception exception)
        {
            ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "PrepareDirectories");
        }

        return directorioFotos;
    }

    public boolean isOnline()
    {
        boolean resultado = false;

        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // "Connecting" counts as online too. No active network gives null info and false, and
            // any exception also gives false.
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                resultado = true;
        }
        catch (Exception e)
        {
            resultado = false;
        }

        return resultado;
    }

    /**
     * Static, so it can be used without an activity instance. matches() requires the whole text to
     * fit the platform email pattern, so surrounding spaces fail.
     */
    public final static boolean isValidEmail(CharSequence target)
    {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sets a ListView's height to fit all its rows, for lists placed inside a scrolling parent.
     * Height is the padding plus each row measured at the list's width, plus the divider height
     * times the row count, plus a fixed 150 pixels. Example: padding 10+10, three rows of 40 and
     * divider 2 give 20+120+6+150 = 296. All errors are swallowed silently.
     */
    public void  setListViewHeightBasedOnChildren(ListView listView)
    {
        try
        {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null)
                return;

            ViewGroup listview = listView;
            int totalHeight = listview.getPaddingTop() + listview.getPaddingBottom();
            // measure(0, 0) measures with unspecified sizes, so getMeasuredWidth returns the
            // list's own desired width, which is then used as the width limit for each row.
            listView.measure(0, 0);

            int WidthMeasureSpec = listView.getMeasuredWidth();
            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem != null)
                {
                    // Only the first row gets explicit layout parameters, with the list's measured
                    // width and wrap-content height; later rows keep what the adapter gave them.
                    if (i == 0)
                    {
                        ViewGroup.LayoutParams parm = new ViewGroup.LayoutParams(WidthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
                        listItem.setLayoutParams(parm);
                    }
                    // AT_MOST width caps rows at the list width while an unspecified height lets
                    // each row report its full content height.
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(WidthMeasureSpec, View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount())) + 150;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
        catch (Exception generalException) {}
    }

    /**
     * Starts a scan for the action held in jsonElement, choosing between the hardware-scanner
     * dialog and the camera scanner.
     */
    public void MetaSearch_Start()
    {
        try
        {
            String[] permissions = { android.Manifest.permission.CAMERA };
            // When the camera permission is not yet granted the method stops here; the permission
            // outcome comes back through onRequestPermissionsResult, which hands it to Registry.
            boolean acceso = Registry.GetInstance().permissionsGranted(permissions, this, true, true);
            if (!acceso)
                return;

            // A default "metasearch" action is set only when none exists, so an action set
            // earlier, such as "assigntoentity" from ScanTagToWrite, is kept.
            if (jsonElement == null)
            {
                jsonElement = new JSONObject();
                jsonElement.put("fty","metasearch");
            }
            if (GpsAgent.Settings.HasBarcodeScanner)
            {
                ScanBarCode();
            }
            else
            {
                // Only the "document" action restricts the camera scan to PDF_417; every other
                // action scans all formats.
                if ((jsonElement.has("fty")) && (jsonElement.getString("fty").equals("document")))
                    OpenBarcodeScanner(this, true);
                else
                    OpenBarcodeScanner(this, false);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "MetaSearch");
        }
    }

    public void MetaSearch_Scanned(String code)
    {
        try
        {
            // All spaces are removed before lookup, so "04 A1 B2" is searched as "04A1B2".
            code = code.replace(" ", "");
            JSONArray encontrados = new brSurveys().MetaSearch(code);
            if (encontrados.length() > 0)
            {
                // Only the first hit is opened. Scan history is saved on both branches, inside
                // MetaSearch_Open on this one, so each scanned code is recorded once.
                MetaSearch_Open(encontrados.getJSONObject(0), code);
            }
            else
            {
                new brTags().SaveScanHistory(code);
                Registry.ShowToast(getString(R.string.qrbarcode_notfound), 1);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "MetaSearch_Scanned");
        }
    }

    /**
     * Opens the screen for the entity described by jsonObject, which must carry an integer "ent"
     * and a string "gui". Screen parameters are passed as a JSON string in the "JSONParams" extra.
     */
    public void MetaSearch_Open(JSONObject jsonObject, String uniqueID)
    {
        try
        {
            // History is saved before any field is read, so a record missing "ent" or "gui" is
            // still recorded even though no screen opens.
            new brTags().SaveScanHistory(uniqueID);

            // Only list details, locations and assets open a screen; any other entity type ends
            // here with nothing shown.
            enumEntities tipoEntidad = enumEntities.fromInteger(jsonObject.getInt("ent"));
            if (tipoEntidad == enumEntities.ListsDet)
            {
                // Crear un JSON con los parametros necesarios para abrir la vista
                JSONObject parametros = new JSONObject();
                parametros.put("GUID", jsonObject.getString("gui"));
                parametros.put("LoadActions", true);
                parametros.put("FromAction","NFC");
                Intent intent = new Intent(this, ListDetView.class);
                intent.putExtra("JSONParams", parametros.toString());
                startActivity(intent);
            }
            else if (tipoEntidad == enumEntities.Locations)
            {
                // Crear un JSON con los parametros necesarios para abrir la vista
                JSONObject parametros = new JSONObject();
                parametros.put("LocationGUID", jsonObject.getString("gui"));
                parametros.put("FromAction","NFC");
                Intent intent = new Intent(this, Location_Tabs.class);
                intent.putExtra("JSONParams", parametros.toString());
                startActivity(intent);
            }
            else if (tipoEntidad == enumEntities.Assets)
            {
                // Crear un JSON con los parametros necesarios para abrir la vista
                JSONObject parametros = new JSONObject();
                parametros.put("AssetGUID", jsonObject.getString("gui"));
                parametros.put("FromAction","NFC");
                Intent intent = new Intent(this, Asset_Tabs.class);
                intent.putExtra("JSONParams", parametros.toString());
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "MetaSearch_Open");
        }
    }

    protected ResultReceiver buildIPCSafeReceiver(ResultReceiver receiverForSending)
    {
        ResultReceiver newResult = null;
        try
        {
            Parcel parcel = Parcel.obtain();
            // Writing the receiver to a parcel and reading it back yields a plain ResultReceiver
            // that forwards results to the original through its binder, so the process that
            // receives it does not need the original subclass.
            receiverForSending.writeToParcel(parcel, 0);
            // The read must start from the beginning of the parcel, so the position is rewound
            // after writing.
            parcel.setDataPosition(0);
            // recycle is reached only on success; if an exception is thrown earlier, it is
            // published and null is returned.
            newResult = ResultReceiver.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "buildIPCSafeReceiver");
        }
        return newResult;
    }

    public void OpenBarcodeScanner(Activity activity, boolean ismdoc)
    {
        try
        {
            IntentIntegrator integrator = new IntentIntegrator(this);
            // Limits the scan intent to this app's own package, so the scanner bundled in the app
            // handles it rather than a separately installed one.
            integrator.setSingleTargetApplication(getPackageName());
            if (ismdoc == true)
            {
                List<String> tipos = new ArrayList<String>();
                tipos.add(BarcodeFormat.PDF_417.toString());
                integrator.initiateScan(tipos);
            }
            else
            {
                integrator.initiateScan();
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "OpenBarcodeScanner");
        }
    }

    /**
     * Builds the rows of a title as {"lab","val"} objects. An optional "[DEF]" row holds
     * UIDefTitle, then each definition, in definition order, is matched by "id" in DataValues and
     * formatted by its "fty". If that produces nothing, the first usable value is taken instead. A
     * null UIDefTitle throws at once, and an empty list is returned after publishing.
     */
    public JSONArray GetJSONTitle(String UIDefTitle, JSONArray DataDefinitions, JSONArray DataValues)
    {
        JSONArray Lista = new JSONArray();
        try
        {
            if (!UIDefTitle.equals(""))
            {
                JSONObject jsonTitle = new JSONObject();
                jsonTitle.put("lab", "[DEF]");
                jsonTitle.put("val", UIDefTitle);
                Lista.put(jsonTitle);
            }

            if ((DataValues != null) && (DataDefinitions != null))
            {
                // A value element without "fty" makes getString throw, which ends the whole loop;
                // the rows gathered so far are still returned.
                for (int i = 0; i < DataDefinitions.length(); i++)
                {
                    JSONObject campo = DataDefinitions.getJSONObject(i);
                    // Buscar en el DataValues por el campo
                    int jsonIndx = JSONExistsObj(DataValues, "id", campo.getString("id"));
                    if (jsonIndx != -1)
                    {
                        JSONObject elemento = DataValues.getJSONObject(jsonIndx);
                        // Fields with no "val", or with an empty one, add no row.
                        if (elemento.has("val"))
                        {
                            String val = elemento.getString("val");
                            String fty = elemento.getString("fty");
                            if (!val.equals(""))
                            {
                                // For structured types the raw text read above is replaced by a
                                // field of the inner object. If that read fails, val keeps the
                                // text read before the branch and is still shown.
                                if (fty.equals("addressline"))
                                {
                                    try
                                    {
                                        JSONObject jsonVal = elemento.getJSONObject("val");
                                        val = jsonVal.getString("add");
                                    }
                                    catch (Exception exception) {}
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", campo.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                else if (fty.equals("scanbarcode") || (fty.equals("scanqrcode")))
                                {
                                    try
                                    {
                                        JSONObject jsonVal = elemento.getJSONObject("val");
                                        if ((jsonVal.has("des")) && (jsonVal.has("txt")))
                                        {
                                            // With both keys present the row reads as description
                                            // then code in brackets, e.g. "Shelf (123)"; with only
                                            // "txt" the code alone is shown.
                                            val = jsonVal.getString("des") + " (" + jsonVal.getString("txt") + ")";
                                        }
                                        else
                                        {
                                            if (jsonVal.has("txt"))
                                            {
                                                val = jsonVal.getString("txt");
                                            }
                                        }
                                    }
                                    catch (Exception exception) {}
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", campo.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                else if (fty.equals("dropdownlist") || fty.equals("radio"))
                                {
                                    try
                                    {
                                        JSONObject jsonVal = elemento.getJSONObject("val");
                                        val = jsonVal.getString("txt");
                                    }
                                    catch (Exception exception) {}
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", campo.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                else if (fty.equals("cascade"))
                                {
                                    try
                                    {
                                        JSONObject jsonVal = elemento.getJSONObject("val");
                                        val = jsonVal.getString("txt");
                                        if (jsonVal.has("txt2"))
                                        {
                                            // "txt2" is optional; {"txt":"A","txt2":"B"} gives "A
                                            // - B".
                                            val += " - " + jsonVal.getString("txt2");
                                        }
                                    }
                                    catch (Exception exception) {}
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", campo.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                else if (fty.equals("checkbox"))
                                {
                                    // Selected options are joined with ", ", so
                                    // [{"txt":"x"},{"txt":"y"}] gives "x, y". val is always
                                    // replaced, so a parse failure gives an empty value and no
                                    // row.
                                    String newval = "";
                                    try
                                    {
                                        JSONArray jsonVal = elemento.getJSONArray("val");
                                        for (int v = 0; v < jsonVal.length(); v++)
                                        {
                                            newval += jsonVal.getJSONObject(v).getString("txt");
                                            if (v < jsonVal.length() - 1)
                                            {
                                                newval += ", ";
                                            }
                                        }
                                    }
                                    catch (Exception exception) {}
                                    val = newval;
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", campo.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                else if (fty.equals("file"))
                                {
                                    try
                                    {
                                        JSONObject jsonVal = elemento.getJSONObject("val");
                                        val = jsonVal.getString("fna");
                                    }
                                    catch (Exception exception) {}
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", campo.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                else
                                {
                                    // Any other type is shown as its raw string value.
                                    JSONObject jsonTitle = new JSONObject();
                                    jsonTitle.put("lab", campo.getString("lab"));
                                    jsonTitle.put("val", val);
                                    Lista.put(jsonTitle);
                                }
                            }
                        }
                    }
                }

                // Cuando no se encontro algun campo, y no hay valores para mostrar, entonces se buscara el primer valor existente para utilizarlo como titulo
                if ((Lista.length() == 0) && (DataValues.length() > 0))
                {
                    // Fallback used only when no row was produced: the loop stops at the first
                    // text-like field with a non-empty value, or at the first scan field that has
                    // a "val" key, even if that scan field adds no row.
                    for (int i = 0; i < DataValues.length(); i++)
                    {
                        JSONObject elemento = DataValues.getJSONObject(i);
                        String fty = elemento.getString("fty");

                        if (fty.equals("text") || (fty.equals("textarea")) || (fty.equals("date")) || (fty.equals("numeric")) || (fty.equals("time")))
                        {
                            if (elemento.has("val"))
                            {
                                String val = elemento.getString("val");
                                if (!val.equals(""))
                                {
                                    try
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        jsonTitle.put("lab", elemento.getString("lab"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                    catch (Exception exception) {}
                                    break;
                                }
                            }
                        }
                        else if (fty.equals("scanbarcode") || (fty.equals("scanqrcode")))
                        {
                            if (elemento.has("val"))
                            {
                                try
                                {
                                    JSONObject jsonVal = elemento.getJSONObject("val");
                                    String val = jsonVal.has("des") ? jsonVal.getString("des") : "";
                                    if (!val.equals(""))
                                    {
                                        JSONObject jsonTitle = new JSONObject();
                                        // Here the code goes into the label, e.g. "Barcode: 123",
                                        // and the description becomes the value.
                                        jsonTitle.put("lab", (fty.equals("scanbarcode") ? "Barcode" : "QR Code") + ": " + jsonVal.getString("txt"));
                                        jsonTitle.put("val", val);
                                        Lista.put(jsonTitle);
                                    }
                                }
                                catch (Exception exception) {}
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "GetJSONTitle");
        }

        return Lista;
    }

    public String GetTitleFromJSON(String title, JSONArray jsonTitle)
    {
        String Resultado = "";
        try
        {
            // Turns title rows into HTML. The first row is bold when labelled "[DEF]", otherwise
            // it is label, space, value. Later rows follow after "<br>", and a "[DEF]" label is
            // left out. Example: [{"lab":"[DEF]","val":"Pump"},{"lab":"Room","val":"12"}] gives
            // "<b>Pump</b><br>Room 12".
            if (jsonTitle.length() > 0)
            {
                JSONObject jsonTitulo = jsonTitle.getJSONObject(0);
                String lab = jsonTitulo.getString("lab");
                Resultado = (lab.equals("[DEF]") ? "<b>" + jsonTitulo.getString("val") + "</b>" : lab + " " + jsonTitulo.getString("val"));
                for (int i = 1; i < jsonTitle.length(); i++)
                {
                    JSONObject jsonDatos = jsonTitle.getJSONObject(i);
                    lab = jsonDatos.getString("lab");
                    String dato = (lab.equals("[DEF]") ? "" : lab + " ") + jsonDatos.getString("val");
                    Resultado += "<br>" + dato;
                }
            }
            else
            {
                // With no rows, or after any exception, the plain title is shown in bold instead.
                Resultado = "<b>" + title + "</b>";
            }
        }
        catch (Exception exception)
        {
            ExceptionsManager.Publish(exception,this.getClass().getSimpleName(), "GetTitleFromJSON");
            Resultado = "<b>" + title + "</b>";
        }

        if (Resultado.equals(""))
            Resultado = title;
        return Resultado;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            // Called after super so the base activity handles the result first; Registry then
            // receives this activity together with the result.
            Registry.GetInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "onRequestPermissionsResult");
        }
    }
    //</editor-fold>

    public void LoadSortDialog(LayoutInflater inflater, final JSONArray jsonItems, final String propertyName)
    {
        // Shows a sort dialog whose list items need "value" and "text" keys. The saved choice is
        // kept as JSON under propertyName in the default preferences, for example
        // {"SortCriteria":"DESC","SortAttribute":"name"}. Without a saved entry the defaults are
        // ASC and no attribute.
        try
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
            JSONObject jsonConfig = new JSONObject(pref.getString(propertyName,"{}"));
            final String SortCriteria = (jsonConfig.has("SortCriteria") ? jsonConfig.getString("SortCriteria") : "ASC");
            final String SortAttribute = (jsonConfig.has("SortAttribute") ? jsonConfig.getString("SortAttribute") : "");

            View view = inflater.inflate(R.layout.dialog_sortby, (ViewGroup) findViewById(R.id.dialog_layout_root));
            TextView tbxMsg = view.findViewById(R.id.tbxMsg);
            ListView lstItems = view.findViewById(R.id.lstItems);
            final RadioGroup radioGroup = view.findViewById(R.id.radioGroup);

            tbxMsg.setText(getString(com.alvatix.R.string.sort_by_message));

            AlertDialog.Builder builder = new AlertDialog.Builder(inflater.getContext());
            builder.setTitle(getString(com.alvatix.R.string.sort_by));

            // The layout's radio group must hold the ascending button at child 0 and the
            // descending one at child 1; any saved value other than "ASC" checks descending.
            RadioButton radAsc = (RadioButton)radioGroup.getChildAt(0);
            radAsc.setChecked(SortCriteria.equals("ASC"));
            RadioButton radDesc = (RadioButton)radioGroup.getChildAt(1);
            radDesc.setChecked(!radAsc.isChecked());

            JSONAdapter jsonAdapter = new JSONAdapter(inflater.getContext(), R.layout.spinner_item, jsonItems)
            {
                protected void LoadItemView(View view, JSONObject element, int position)
                {
                    try
                    {
                        TextView tvw_item = view.findViewById(R.id.tvw_spinner_item);
                        if (tvw_item != null)
                        {
                            // The currently saved attribute is marked with a leading "* ", bold
                            // text and a highlight background; other rows are reset because
                            // adapter views can be reused.
                            if (SortAttribute.equals(element.getString("value")))
                            {
                                tvw_item.setText(Html.fromHtml("<strong>* " + (element.getString("text")) + "</strong>"));
                                view.setBackgroundColor(getResources().getColor(com.alvatix.R.color.listitem_unread));
                            }
                            else
                            {
                                tvw_item.setText(element.getString("text"));
                                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "LoadItemView");
                    }
                }
            };
            lstItems.setAdapter(jsonAdapter);
            lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // Repeated taps are dropped by the guard, so one selection saves and sorts
                        // once.
                        if (!viewClick.Clickable())
                            return;

                        RadioButton radAsc = (RadioButton)radioGroup.getChildAt(0);
                        // The direction is read from the radio buttons at click time, so changing
                        // it takes effect only together with an item tap.
                        String newSC = radAsc.isChecked() ? "ASC" : "DESC";
                        String newSA = jsonItems.getJSONObject(position).getString("value");

                        JSONObject jsonConfig = new JSONObject();
                        jsonConfig.put("SortCriteria", newSC);
                        jsonConfig.put("SortAttribute", newSA);

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(propertyName, jsonConfig.toString());
                        // commit writes synchronously, so the new choice is stored before
                        // applySort runs.
                        editor.commit();

                        // The dialog is closed through the static field, which still points at
                        // this dialog unless another one was shown meanwhile.
                        applySort(newSC, newSA);
                        alertDialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "setOnItemClickListener");
                    }
                }
            });

            builder.setView(view);
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Cancel saves nothing; a direction changed in the radio group without an item
                    // tap is discarded.
                    dialog.cancel();
                }
            });

            lstItems.setEnabled(true);
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnSortBy_Click");
        }
    }

    /**
     * Does nothing here; a sort choice has a visible effect only through a subclass override.
     */
    public void applySort(String sortCriteria, String sortAttribute) { }
}
