package com.elledor.app.Surveys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elledor.app.Assets.AssetsForm;
import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.Assets.Asset_Tabs;
import com.elledor.app.Assets.brAssets;
import com.elledor.app.Assets.beAsset;
import com.elledor.app.Dispatcher.OnlineEntitySelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Inventories.beInventory;
import com.elledor.app.Inventories.brInventories;
import com.elledor.app.Items.ItemsForm;
import com.elledor.app.Items.ItemsSelector;
import com.elledor.app.Locations.LocationsForm;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.Locations.Location_Tabs;
import com.elledor.app.R;
import com.elledor.app.Users.UsersListSelector;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import core.controls.DatePickerFragment;
import core.controls.DateTimePickerFragment;
import core.controls.PhotoDrawCapture;
import core.controls.TimePickerFragment;
import core.controls.beBinaryResource;
import core.controls.enumBinaryType;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.nfc.NfcTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dynamic form engine. It builds a paged form (R.layout.formbuilder, one template_page per page)
 * from jsonQuestions ([{fty:"page", tit, fie:[field...]}]) and jsonInitial ([{id, fty, val}]),
 * one template_* layout per field. Each field gets a runtime id "eid": its main control has view
 * id eid, its label eid + 1 (on a barcode field, the text under its button), and controls whose
 * answer is not plain text keep the answer in their
 * tag. Subclasses load the definition, call InitializeForm and override btnSave_Click; the
 * engine gives them SaveAnswers/GetResults, the timer, finish() with the result, the saved state
 * and the NFC write after a save. An instance made with new (never started) only renders
 * read-only rows through ConvertToFlatForm and Control_Descriptors.
 *
 * Field keys: id, fty, lab, req (required), hid (hidden), mle (max length), def (default), val
 * (value when the answers have none), edi (false: read-only; true on a selection: its record may
 * be edited), ent/lst (entity and
 * list or type GUID of a selection), des (descriptors of the selected record), opt (inline
 * options [{id, lab}]), min/max (numeric range), ls2/la2 (second list and label of a cascade),
 * url (hyperlink and web fields; def or val when absent).
 *
 * Helper-screen answers: captured files {gui, fna, typ[, txt]} (the file is BINARIES_DIR/fna and
 * its beBinaryResource is in binaries until saved); barcodes {val, txt, for, lat, lng, ...};
 * tags {val, txt}; documents as LoadDocumentJSON gives them; paths {id, txt}; points of interest
 * as POISelector gives them; inventories as JSON text {guid, inv:[...]}; master-detail items as
 * an array; sub-forms {id (answer GUID), txt}, the sub-form's survey being the field's lst.
 */
public class FormBuilder extends ActivityGenerics
{
    //region Nested types

    /**
     * Answer status as stored in SurveysAnswers.StatusID. Lists show everything below Read as
     * unread.
     */
    public enum enumStatus
    {
        New(0),
        Read(1),
        Draft(2),
        Completed(3);

        private final int value;

        enumStatus(int value) { this.value = value; }

        public int getValue() { return value; }

        public static enumStatus fromInteger(int value)
        {
            for (enumStatus status : enumStatus.values())
            {
                if (status.value == value)
                    return status;
            }
            return New;
        }
    }

    /**
     * Base dispatch status. Completed is the value stored in DispatchStatusID for a finished
     * dispatch.
     */
    public enum enumDispatchStatus
    {
        Completed(3);

        private final int value;

        enumDispatchStatus(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    /**
     * One rendered field: its definition, runtime id, views and flags.
     */
    public static class FieldControl
    {
        public JSONObject field;
        public String id;
        public String fty;
        public int eid;
        public int page;
        public View root;
        public View control;
        public TextView label;
        public boolean hidden;
        public boolean required;
        public boolean readOnly;
        public boolean displayOnly;
        public Object value;
    }

    //endregion

    //region Fields

    public JSONObject jsonParams = null;
    public JSONObject jsonProperties = new JSONObject();
    public JSONArray jsonQuestions = new JSONArray();
    public JSONArray jsonInitial = null;
    public JSONArray jsonDescriptors = new JSONArray();
    public JSONObject jsonNFCData = null;
    public boolean isNew = false;
    public boolean modified = false;
    public boolean scheduled = false;
    public enumActivityResult activityResult = enumActivityResult.NONE;
    /**
     * 0 = no pending save, 1 = save after the timer stops, 2 = save as completed after it stops.
     */
    public int saving = 0;
    public int invalidHiddenFields = 0;
    public ArrayList<beBinaryResource> binaries = new ArrayList<beBinaryResource>();
    public String defaultName = "";

    /**
     * Current answers [{id, fty, lab, val}], filled from the initial answers and by SaveAnswers.
     */
    protected JSONArray jsonCurrentAnswers = new JSONArray();
    protected ArrayList<FieldControl> formFields = new ArrayList<FieldControl>();
    protected ArrayList<View> formPages = new ArrayList<View>();
    protected boolean formReadOnly = false;
    protected boolean formInitialized = false;
    /**
     * Timer JSON {ini, sum, min, rem, lst, seg:[{ini, end, sec, rid, rna}]}; null without timer.
     */
    protected JSONObject jsonTimer = null;

    private JSONObject savedTimer = null;
    private int savedPage = 0;
    private boolean savedModified = false;
    private boolean discardChanges = false;
    private int nextEid = 10000;
    private int pendingEid = -1;
    private beBinaryResource pendingBinary = null;
    private BroadcastReceiver updatesReceiver = null;
    private Handler timerHandler = null;
    private Runnable timerTick = null;

    //endregion

    public FormBuilder() { }

    //region Lifecycle

    /**
     * Sets no content view: subclasses call setContentView themselves.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            UI_GUID = UUID.randomUUID().toString();
            setNfcDetecting(true);

            if (savedInstanceState != null)
            {
                if (savedInstanceState.containsKey("JSONTimer"))
                    savedTimer = new JSONObject(savedInstanceState.getString("JSONTimer"));
                savedPage = savedInstanceState.getInt("CurrentPage", 0);
                savedModified = savedInstanceState.getBoolean("modified", false);
                pendingEid = savedInstanceState.getInt("pendingEid", -1);
                if (savedInstanceState.containsKey("pendingBinaryGUID"))
                {
                    pendingBinary = new beBinaryResource(enumBinaryType.PICTURE);
                    pendingBinary.GUID = savedInstanceState.getString("pendingBinaryGUID");
                    pendingBinary.FileName = savedInstanceState.getString("pendingBinaryFileName");
                    pendingBinary.LocalPath = savedInstanceState.getString("pendingBinaryLocalPath");
                }
            }

            RegisterUpdatesReceiver();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreate");
        }
    }

    @Override
    public void onPause()
    {
        // Drafts are kept silently when the user leaves the screen.
        SaveDraft();

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            StopTimerTicks();
            UnregisterUpdatesReceiver();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onDestroy");
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        try
        {
            if (formInitialized)
                SaveAnswers();

            if (jsonParams != null)
                outState.putString("JSONParams", jsonParams.toString());
            if (jsonElement != null)
                outState.putString("jsonElement", jsonElement.toString());
            outState.putBoolean("isNew", isNew);
            outState.putBoolean("Scheduled", scheduled);
            outState.putBoolean("modified", modified);
            if (formInitialized)
                outState.putString("JSONAnswers", jsonCurrentAnswers.toString());
            if (jsonTimer != null)
                outState.putString("JSONTimer", jsonTimer.toString());
            outState.putInt("pendingEid", pendingEid);
            if (pendingBinary != null)
            {
                outState.putString("pendingBinaryGUID", pendingBinary.GUID);
                outState.putString("pendingBinaryFileName", pendingBinary.FileName);
                outState.putString("pendingBinaryLocalPath", pendingBinary.LocalPath);
            }

            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            if (pager != null)
                outState.putInt("CurrentPage", pager.getCurrentItem());
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onSaveInstanceState");
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns jsonParams and activityResult to the caller. With unsaved edits it first asks
     * whether to save them as a draft or discard them.
     */
    @Override
    public void finish()
    {
        try
        {
            if (formInitialized && !formReadOnly && !discardChanges)
            {
                SaveAnswers();

                if (modified)
                {
                    AskSaveChanges();
                    return;
                }
            }

            Intent data = new Intent();
            data.putExtra("JSONParams", jsonParams != null ? jsonParams.toString() : "{}");
            setResult(activityResult.getValue(), data);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "finish");
        }

        super.finish();
    }

    private void AskSaveChanges()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_savechanges_title));
        builder.setMessage(getString(R.string.alert_savechanges_msg));
        builder.setPositiveButton(getString(R.string.btn_save_draft), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                btnSave_Click(false, false);
            }
        });
        builder.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                discardChanges = true;
                finish();
            }
        });
        builder.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    //endregion

    //region Save

    /**
     * Saves the record. Subclasses override it; the second argument true means a silent
     * auto-save (no message, no finish, no tag write). The base form saves nothing.
     */
    public boolean btnSave_Click(boolean p1, boolean silent)
    {
        return false;
    }

    /**
     * Save button of the last page. Subclasses may offer choices (SurveyForm: draft or completed).
     */
    public void btnSaveOptions_Click()
    {
        btnSave_Click(false, false);
    }

    /**
     * Saves a draft silently when drafts are enabled and something changed.
     */
    protected void SaveDraft()
    {
        try
        {
            if (!formInitialized || formReadOnly || isFinishing())
                return;

            Registry oRegistry = Registry.GetInstance();
            if (oRegistry == null || oRegistry.coreAppInfo == null || !oRegistry.coreAppInfo.GetSaveDraft())
                return;

            SaveAnswers();

            if (modified)
                btnSave_Click(false, true);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "SaveDraft");
        }
    }

    /**
     * Copies every control's value into the current answers. A value that differs from the stored
     * one marks the form modified.
     */
    public boolean SaveAnswers()
    {
        boolean result = true;

        try
        {
            for (FieldControl fc : formFields)
            {
                if (fc.displayOnly)
                    continue;

                Object value = ReadValue(fc);
                fc.value = value;

                int index = JSONExistsObj(jsonCurrentAnswers, "id", fc.id);
                JSONObject answer = index != -1 ? jsonCurrentAnswers.getJSONObject(index) : new JSONObject();

                String oldValue = answer.has("val") ? answer.get("val").toString() : "";
                String newValue = value == null ? "" : value.toString();

                if (!oldValue.equals(newValue))
                    modified = true;

                answer.put("id", fc.id);
                answer.put("fty", fc.fty);
                answer.put("lab", fc.field.optString("lab", ""));
                answer.put("val", value == null ? "" : value);

                if (index == -1)
                    jsonCurrentAnswers.put(answer);
            }
        }
        catch (Exception e)
        {
            result = false;
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "SaveAnswers");
        }

        return result;
    }

    /**
     * Fills answers ([{id, fty, lab, val}]), actions ("tmr" timer, "ema" email list) and
     * metaSearch ([{ske, typ}] from search keys). True when every visible required field holds a
     * valid value; required hidden fields without one are counted in invalidHiddenFields.
     */
    public boolean GetResults(JSONArray answers, JSONObject actions, JSONArray metaSearch)
    {
        boolean valid = true;
        invalidHiddenFields = 0;

        try
        {
            for (FieldControl fc : formFields)
            {
                if (fc.displayOnly)
                    continue;

                int index = JSONExistsObj(jsonCurrentAnswers, "id", fc.id);
                Object value = index != -1 ? jsonCurrentAnswers.getJSONObject(index).opt("val") : "";
                if (value == null)
                    value = "";

                JSONObject answer = new JSONObject();
                answer.put("id", fc.id);
                answer.put("fty", fc.fty);
                answer.put("lab", fc.field.optString("lab", ""));
                answer.put("val", value);
                answers.put(answer);

                boolean empty = IsEmptyValue(value);
                boolean fieldValid = (!fc.required || !empty) && (empty || IsValidFormat(fc, value));

                if (!fieldValid)
                {
                    if (fc.hidden)
                        invalidHiddenFields++;
                    else
                        valid = false;
                }

                if (fc.fty.equals("searchkey") && !empty && metaSearch != null)
                {
                    JSONObject key = new JSONObject();
                    key.put("ske", value.toString().replace(" ", ""));
                    key.put("typ", "2");
                    metaSearch.put(key);
                }

                if (fc.fty.equals("emaillist") && actions != null)
                    actions.put("ema", value instanceof JSONArray ? value : new JSONArray());
            }

            if (jsonTimer != null && actions != null)
            {
                RefreshTimer();
                actions.put("tmr", new JSONObject(jsonTimer.toString()));
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "GetResults");
        }

        return valid;
    }

    //endregion

    //region Form

    /**
     * Builds the paged form from jsonQuestions and the answers (the saved "JSONAnswers" of a
     * restored screen, else jsonInitial). Can be called again to rebuild it.
     */
    public void InitializeForm(boolean readOnly, Bundle savedInstanceState)
    {
        try
        {
            formReadOnly = readOnly;
            formInitialized = false;
            formFields.clear();
            formPages.clear();
            nextEid = 10000;

            JSONArray initial = jsonInitial;
            if (savedInstanceState != null && savedInstanceState.containsKey("JSONAnswers"))
                initial = new JSONArray(savedInstanceState.getString("JSONAnswers"));

            jsonCurrentAnswers = new JSONArray();
            if (initial != null)
            {
                for (int i = 0; i < initial.length(); i++)
                {
                    JSONObject answer = initial.optJSONObject(i);
                    if (answer != null && answer.has("id"))
                        jsonCurrentAnswers.put(new JSONObject(answer.toString()));
                }
            }

            LayoutInflater inflater = getLayoutInflater();

            if (jsonQuestions == null)
                jsonQuestions = new JSONArray();

            for (int p = 0; p < jsonQuestions.length(); p++)
            {
                JSONObject page = jsonQuestions.getJSONObject(p);

                View pageView = inflater.inflate(R.layout.template_page, null);
                TextView tbxTitle = (TextView) pageView.findViewById(R.id.tbxTitle);
                LinearLayout fieldsLayout = (LinearLayout) pageView.findViewById(R.id.fieldsLayout);

                String title = page.optString("tit", "");
                tbxTitle.setText(Html.fromHtml(title));
                tbxTitle.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);

                JSONArray fields = page.optJSONArray("fie");
                if (fields != null)
                {
                    for (int f = 0; f < fields.length(); f++)
                    {
                        JSONObject field = fields.optJSONObject(f);
                        if (field != null)
                            BuildField(inflater, fieldsLayout, field, p);
                    }
                }

                formPages.add(pageView);
            }

            // Values as the controls give them back, so reading them again changes nothing.
            SaveAnswers();
            modified = savedInstanceState != null ? savedInstanceState.getBoolean("modified", savedModified) : false;

            InitializePager(savedInstanceState != null ? savedInstanceState.getInt("CurrentPage", savedPage) : 0);

            View btnExpand = findViewById(R.id.btnExpand);
            View expandedImage = findViewById(R.id.expanded_image);
            if (btnExpand != null)
            {
                btnExpand.setVisibility(View.GONE);
                btnExpand.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        v.setVisibility(View.GONE);
                        View image = findViewById(R.id.expanded_image);
                        if (image != null)
                            image.setVisibility(View.GONE);
                    }
                });
            }
            if (expandedImage != null)
                expandedImage.setVisibility(View.GONE);

            formInitialized = true;
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitializeForm");
        }
    }

    private void InitializePager(int currentPage)
    {
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        if (pager == null)
            return;

        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return formPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                View page = formPages.get(position);
                if (page.getParent() != null)
                    ((ViewGroup) page.getParent()).removeView(page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        // Every page stays attached, so findViewById reaches each field.
        pager.setOffscreenPageLimit(Math.max(1, formPages.size()));
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                UpdatePagerButtons();
                SaveDraft();
            }
        });

        if (currentPage > 0 && currentPage < formPages.size())
            pager.setCurrentItem(currentPage, false);

        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        Button btnPager = (Button) findViewById(R.id.btnPager);

        if (btnLeft != null)
        {
            btnLeft.setText(getString(R.string.Back));
            btnLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (pager.getCurrentItem() > 0)
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            });
        }

        if (btnRight != null)
        {
            btnRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!viewClick.Clickable())
                        return;

                    int current = pager.getCurrentItem();
                    if (current < formPages.size() - 1)
                    {
                        int message = formReadOnly ? 0 : PageValidationMessage(current);
                        if (message != 0)
                            Registry.ShowToast(getString(message), Toast.LENGTH_SHORT);
                        pager.setCurrentItem(current + 1);
                    }
                    else if (formReadOnly)
                        finish();
                    else
                        btnSaveOptions_Click();
                }
            });
        }

        if (btnPager != null)
        {
            btnPager.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ChoosePage();
                }
            });
        }

        UpdatePagerButtons();
    }

    private void UpdatePagerButtons()
    {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        Button btnPager = (Button) findViewById(R.id.btnPager);
        if (pager == null)
            return;

        int current = pager.getCurrentItem();
        int count = formPages.size();

        if (btnLeft != null)
            btnLeft.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        if (btnRight != null)
            btnRight.setText(getString(current < count - 1 ? R.string.Next : R.string.Done));
        if (btnPager != null)
        {
            btnPager.setText(getString(R.string.paging) + " " + String.valueOf(current + 1) + " / " + String.valueOf(count));
            btnPager.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void ChoosePage()
    {
        try
        {
            final ViewPager pager = (ViewPager) findViewById(R.id.pager);
            String[] titles = new String[jsonQuestions.length()];
            for (int i = 0; i < titles.length; i++)
            {
                String title = jsonQuestions.getJSONObject(i).optString("tit", "");
                titles[i] = String.valueOf(i + 1) + ". " + Html.fromHtml(title).toString();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choose_page));
            builder.setItems(titles, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    pager.setCurrentItem(which);
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), null);
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ChoosePage");
        }
    }

    /**
     * The message for the first visible field of the page that is required and empty, or filled
     * with an invalid e-mail or number; 0 when the page is valid.
     */
    private int PageValidationMessage(int page)
    {
        SaveAnswers();
        for (FieldControl fc : formFields)
        {
            if (fc.page != page || fc.displayOnly || fc.hidden)
                continue;
            boolean empty = IsEmptyValue(fc.value);
            if (fc.required && empty)
                return R.string.page_validation_fieldsrequired;
            if (!empty && !IsValidFormat(fc, fc.value))
                return fc.fty.equals("email") ? R.string.email_invalid : R.string.numeric_range_invalid;
        }
        return 0;
    }

    //endregion

    //region Fields

    /**
     * Flags may come as booleans, numbers or text ("1", "true").
     */
    protected static boolean IsTrue(JSONObject field, String key)
    {
        Object value = field.opt(key);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        return value != null && (value.toString().equals("1") || value.toString().equalsIgnoreCase("true"));
    }

    protected static boolean IsDisplayOnly(String fty)
    {
        return fty.equals("info") || fty.equals("title") || fty.equals("pagetitle") || fty.equals("separator")
                || fty.equals("paragraph") || fty.equals("hyperlink") || fty.equals("page");
    }

    /**
     * The template of a field type; 0 for a type without one.
     */
    protected static int TemplateFor(String fty)
    {
        switch (fty)
        {
            case "text": return R.layout.template_text;
            case "textarea": return R.layout.template_textarea;
            case "numeric": return R.layout.template_numeric;
            case "email": return R.layout.template_email;
            case "phone": return R.layout.template_phone;
            case "date": return R.layout.template_date;
            case "time": return R.layout.template_time;
            case "datetime": return R.layout.template_datetime;
            case "datediff": return R.layout.template_datediff;
            case "calculate": return R.layout.template_calculate;
            case "sumdetail": return R.layout.template_sumdetail;
            case "checkbox":
            case "checkboxes": return R.layout.template_checkboxes;
            case "radio":
            case "radiobutton": return R.layout.template_radio;
            case "selectlist":
            case "dropdownlist":
            case "dropdown": return R.layout.template_selectlist;
            case "cascade": return R.layout.template_cascade;
            case "address": return R.layout.template_address;
            case "addressline": return R.layout.template_addressline;
            case "gps": return R.layout.template_gps;
            case "searchkey": return R.layout.template_searchkey;
            case "hyperlink": return R.layout.template_hyperlink;
            case "paragraph": return R.layout.template_paragraph;
            case "info": return R.layout.template_info;
            case "title": return R.layout.template_title;
            case "pagetitle": return R.layout.template_pagetitle;
            case "separator": return R.layout.template_separator;
            case "creditcard": return R.layout.template_creditcard;
            case "emaillist": return R.layout.template_emaillist;
            case "path": return R.layout.template_path;
            case "poilist": return R.layout.template_poilist;
            case "picture": return R.layout.template_picture;
            case "image": return R.layout.template_image;
            case "signature": return R.layout.template_signature;
            case "audio": return R.layout.template_audio;
            case "video": return R.layout.template_video;
            case "file": return R.layout.template_file;
            case "document": return R.layout.template_document;
            case "scanbarcode":
            case "scanqrcode": return R.layout.template_barcode;
            case "scanrfid": return R.layout.template_scanrfid;
            case "browser": return R.layout.template_browser;
            case "browser_expanded": return R.layout.template_browser_expanded;
            case "webhook": return R.layout.template_webhook;
            case "inventory": return R.layout.template_inventory;
            case "inventory_datagrid": return R.layout.template_inventory_datagrid;
            case "masterdetail": return R.layout.template_masterdetail;
            case "masterdetail_ddl": return R.layout.template_masterdetail_ddl;
            case "list": return R.layout.template_list;
            case "form": return R.layout.template_form;
            default: return 0;
        }
    }

    /**
     * The value a field starts with: its answer, else its "val", else its default "def".
     */
    private Object InitialValue(JSONObject field, String id)
    {
        try
        {
            int index = JSONExistsObj(jsonCurrentAnswers, "id", id);
            if (index != -1)
            {
                Object value = jsonCurrentAnswers.getJSONObject(index).opt("val");
                return value == null ? "" : value;
            }
            if (field.has("val"))
                return field.get("val");
            if (field.has("def"))
                return field.get("def");
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitialValue");
        }
        return "";
    }

    /**
     * Inflates the field's template into the page, gives it its ids and initial value, and wires
     * its actions.
     */
    protected FieldControl BuildField(LayoutInflater inflater, LinearLayout container, JSONObject field, int page)
    {
        FieldControl fc = new FieldControl();

        try
        {
            fc.field = field;
            fc.fty = field.optString("fty", "text");
            fc.id = field.optString("id", "");
            fc.eid = nextEid;
            fc.page = page;
            fc.hidden = IsTrue(field, "hid");
            fc.required = IsTrue(field, "req");
            // "edi" false makes the field read-only; "edi" true on a selection also offers editing
            // the selected record.
            fc.readOnly = formReadOnly || (field.has("edi") && !IsTrue(field, "edi"));
            fc.displayOnly = IsDisplayOnly(fc.fty);
            nextEid += 1000;

            field.put("eid", fc.eid);

            int layout = TemplateFor(fc.fty);
            if (layout == 0)
                layout = R.layout.template_text;

            View root = inflater.inflate(layout, container, false);
            fc.root = root;

            TextView lblHelp = (TextView) root.findViewById(R.id.lblHelp);
            if (lblHelp != null)
                lblHelp.setVisibility(View.GONE);

            TextView lblLabel = (TextView) root.findViewById(R.id.lblLabel);
            if (lblLabel != null)
            {
                String label = field.optString("lab", "");
                lblLabel.setText(Html.fromHtml(label + (fc.required && !fc.displayOnly ? " *" : "")));
                (layout == R.layout.template_barcode ? root.findViewById(R.id.lblDescriptor) : lblLabel).setId(fc.eid + 1);
                fc.label = lblLabel;
            }

            Object value = InitialValue(field, fc.id);
            // A new inventory count starts from the location's last one: its closing stock becomes
            // the opening stock, and the same inventory record is updated on save.
            if (fc.fty.equals("inventory") && IsEmptyValue(value) && jsonParams != null && !jsonParams.optString("LocationGUID", "").equals(""))
            {
                beInventory last = new brInventories().GetInventory(jsonParams.getString("LocationGUID"), "", fc.id, true);
                if (last != null)
                    value = new JSONObject().put("guid", last.GUID).put("inv", last.JSONValues).toString();
            }
            fc.value = value;

            RenderControl(fc, value);

            if (fc.control != null)
            {
                fc.control.setId(fc.eid);
                if (fc.readOnly)
                    DisableControl(fc.control);
            }

            root.setVisibility(fc.hidden ? View.GONE : View.VISIBLE);
            container.addView(root);

            formFields.add(fc);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "BuildField");
        }

        return fc;
    }

    private void DisableControl(View view)
    {
        view.setEnabled(false);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                DisableControl(group.getChildAt(i));
        }
    }

    private final TextWatcher modifiedWatcher = new TextWatcher()
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        public void afterTextChanged(Editable s)
        {
            if (formInitialized)
                modified = true;
        }
    };

    /**
     * Sets up the field's main control for its type and shows the value.
     */
    private void RenderControl(final FieldControl fc, Object value) throws Exception
    {
        final View root = fc.root;
        final JSONObject field = fc.field;

        switch (fc.fty)
        {
            case "text":
            case "textarea":
            case "numeric":
            case "email":
            case "phone":
            case "calculate":
            case "datediff":
            case "sumdetail":
            case "searchkey":
            {
                EditText tbxEdit = (EditText) root.findViewById(R.id.tbxEdit);
                fc.control = tbxEdit;

                if (fc.fty.equals("textarea"))
                {
                    tbxEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    tbxEdit.setMinLines(3);
                }
                else if (fc.fty.equals("numeric") || fc.fty.equals("calculate") || fc.fty.equals("sumdetail") || fc.fty.equals("datediff"))
                    tbxEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                else if (fc.fty.equals("email"))
                    tbxEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                else if (fc.fty.equals("phone"))
                    tbxEdit.setInputType(InputType.TYPE_CLASS_PHONE);

                int maxLength = field.optInt("mle", 0);
                if (maxLength > 0)
                    tbxEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                tbxEdit.setText(ValueToText(fc.fty, value));

                // Computed fields are filled by their button, not typed.
                if (fc.fty.equals("calculate") || fc.fty.equals("datediff") || fc.fty.equals("sumdetail"))
                    tbxEdit.setFocusable(false);

                tbxEdit.addTextChangedListener(modifiedWatcher);

                Button btnAction = (Button) root.findViewById(R.id.btnAction);
                if (btnAction != null)
                {
                    btnAction.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            FieldAction_Click(fc);
                        }
                    });
                }

                if (fc.fty.equals("sumdetail"))
                    tbxEdit.setText(ComputeSumDetail(fc));

                if (fc.fty.equals("searchkey"))
                {
                    View btnBarcode = root.findViewById(R.id.btnBarcode);
                    View btnRFID = root.findViewById(R.id.btnRFID);
                    btnBarcode.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            StartScan(fc, false);
                        }
                    });
                    btnRFID.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            StartScan(fc, true);
                        }
                    });
                }
                break;
            }
            case "date":
            case "datetime":
            case "time":
            {
                final Button btn = (Button) root.findViewById(fc.fty.equals("time") ? R.id.btnTime : R.id.btnDate);
                fc.control = btn;

                String text = ValueToText(fc.fty, value);
                btn.setTag(text.equals("") ? null : text);
                btn.setText(text.equals("") ? getString(R.string.date_notassigned) : text);
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!viewClick.Clickable())
                            return;
                        if (fc.fty.equals("date"))
                            new DatePickerFragment(fc.eid).show(getFragmentManager(), "date");
                        else if (fc.fty.equals("time"))
                            new TimePickerFragment(fc.eid).show(getFragmentManager(), "time");
                        else
                            new DateTimePickerFragment(fc.eid).show(getFragmentManager(), "datetime");
                    }
                });
                break;
            }
            case "checkbox":
            case "checkboxes":
            {
                LinearLayout layoutCheckboxes = (LinearLayout) root.findViewById(R.id.layoutCheckboxes);
                fc.control = layoutCheckboxes;

                JSONArray options = Options(field);
                JSONArray checked = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
                LayoutInflater inflater = getLayoutInflater();

                for (int i = 0; i < options.length(); i++)
                {
                    JSONObject option = options.getJSONObject(i);
                    CheckBox chk = (CheckBox) inflater.inflate(R.layout.template_checkbox, layoutCheckboxes, false);
                    chk.setText(option.getString("txt"));
                    chk.setTag(option);
                    chk.setChecked(JSONExistsObj(checked, "id", option.getString("id")) != -1
                            || JSONExistsObj(checked, "txt", option.getString("txt")) != -1);
                    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            modified = true;
                        }
                    });
                    layoutCheckboxes.addView(chk);
                }
                break;
            }
            case "radio":
            case "radiobutton":
            {
                RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup);
                fc.control = radioGroup;

                JSONArray options = Options(field);
                String selected = value instanceof JSONObject ? ((JSONObject) value).optString("id", "") : "";
                LayoutInflater inflater = getLayoutInflater();

                for (int i = 0; i < options.length(); i++)
                {
                    JSONObject option = options.getJSONObject(i);
                    RadioButton rad = (RadioButton) inflater.inflate(R.layout.template_radiobutton, radioGroup, false);
                    rad.setId(fc.eid + 2 + i);
                    rad.setText(option.getString("txt"));
                    rad.setTag(option);
                    radioGroup.addView(rad);
                    if (!selected.equals("") && option.getString("id").equals(selected))
                        radioGroup.check(rad.getId());
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        modified = true;
                    }
                });
                break;
            }
            case "selectlist":
            case "dropdownlist":
            case "dropdown":
            case "path":
            case "poilist":
            case "masterdetail_ddl":
            {
                Button btn = (Button) root.findViewById(R.id.btn);
                fc.control = btn;
                SetSelectValue(fc, value instanceof String && ((String) value).startsWith("{") ? new JSONObject((String) value) : value, false);
                View.OnClickListener select = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            Select_Click(fc);
                    }
                };
                btn.setOnClickListener(select);
                // The master-detail drop-down's Add opens its items too, where one is added.
                View btnAdd = root.findViewById(R.id.btnAdd);
                if (btnAdd != null)
                    btnAdd.setOnClickListener(select);

                View btnEdit = root.findViewById(R.id.btnEdit);
                if (btnEdit != null)
                {
                    btnEdit.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (viewClick.Clickable())
                                EditSelected_Click(fc);
                        }
                    });
                }
                UpdateSelectViews(fc);
                break;
            }
            case "cascade":
            {
                final Button btn = (Button) root.findViewById(R.id.btn);
                final Button btn2 = (Button) root.findViewById(R.id.btn2);
                TextView lblLabel2 = (TextView) root.findViewById(R.id.lblLabel2);
                fc.control = btn;

                lblLabel2.setText(field.optString("la2", ""));
                JSONObject cascade = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                btn.setTag(cascade);
                ShowCascade(fc);

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            Cascade_Click(fc, 1);
                    }
                });
                btn2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            Cascade_Click(fc, 2);
                    }
                });
                break;
            }
            case "address":
            case "addressline":
            {
                LinearLayout layoutContent = (LinearLayout) root.findViewById(R.id.layoutContent);
                fc.control = layoutContent;

                JSONObject address = value instanceof JSONObject ? (JSONObject) value
                        : (value instanceof String && ((String) value).startsWith("{") ? new JSONObject((String) value) : new JSONObject());
                layoutContent.setTag(address);
                ShowAddress(fc, address);

                EditText[] edits = fc.fty.equals("address")
                        ? new EditText[] { (EditText) root.findViewById(R.id.tbxStreet1), (EditText) root.findViewById(R.id.tbxStreet2),
                                (EditText) root.findViewById(R.id.tbxCity), (EditText) root.findViewById(R.id.tbxState),
                                (EditText) root.findViewById(R.id.tbxPostalCode) }
                        : new EditText[] { (EditText) root.findViewById(R.id.tbxAddress) };
                for (EditText edit : edits)
                    edit.addTextChangedListener(modifiedWatcher);

                Button btnValidate = (Button) root.findViewById(R.id.btnValidate);
                btnValidate.setText(getString(R.string.address_validate));
                btnValidate.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            Address_Validate(fc);
                    }
                });
                Button btnAction = (Button) root.findViewById(R.id.btnAction);
                btnAction.setText(getString(R.string.address_autofill));
                btnAction.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            Address_Autofill(fc);
                    }
                });
                break;
            }
            case "gps":
            {
                Button btn = (Button) root.findViewById(R.id.btn);
                fc.control = btn;
                JSONObject position = value instanceof JSONObject ? (JSONObject) value : null;
                btn.setTag(position);
                btn.setText(position != null ? ValueToText(fc.fty, position) : getString(R.string.capture_location));
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            Gps_Click(fc);
                    }
                });
                break;
            }
            case "creditcard":
            {
                Spinner ddlTypes = (Spinner) root.findViewById(R.id.ddlTypes);
                fc.control = root.findViewById(R.id.tbxCardNumber);

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cc_types, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ddlTypes.setAdapter(adapter);

                JSONObject card = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                String[] types = getResources().getStringArray(R.array.cc_types);
                for (int i = 0; i < types.length; i++)
                {
                    if (types[i].equals(card.optString("typ", "")))
                        ddlTypes.setSelection(i);
                }
                ((EditText) fc.control).setInputType(InputType.TYPE_CLASS_NUMBER);
                ((EditText) fc.control).setText(card.optString("num", ""));
                ((EditText) root.findViewById(R.id.tbxHolderName)).setText(card.optString("hol", ""));
                ((EditText) root.findViewById(R.id.tbxExpMonth)).setText(card.optString("mon", ""));
                ((EditText) root.findViewById(R.id.tbxExpDay)).setText(card.optString("yea", ""));
                ((EditText) root.findViewById(R.id.tbxCVV)).setText(card.optString("cvv", ""));
                ((EditText) fc.control).addTextChangedListener(modifiedWatcher);
                break;
            }
            case "emaillist":
            {
                final EditText tbxEmail = (EditText) root.findViewById(R.id.tbxEmail);
                final ListView lst = (ListView) root.findViewById(R.id.lst);
                fc.control = lst;

                JSONArray emails = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
                if (emails.length() == 0 && !(value instanceof JSONArray) && !ValueToText(fc.fty, value).equals(""))
                {
                    for (String email : ValueToText(fc.fty, value).split("[,;]"))
                    {
                        if (!email.trim().equals(""))
                            emails.put(email.trim());
                    }
                }
                lst.setTag(emails);
                ShowEmails(fc);

                tbxEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                root.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String email = tbxEmail.getText().toString().trim();
                        if (!isValidEmail(email))
                        {
                            Registry.ShowToast(getString(R.string.email_invalid), Toast.LENGTH_SHORT);
                            return;
                        }
                        AddEmail(fc, email);
                        tbxEmail.setText("");
                    }
                });
                root.findViewById(R.id.btnContacts).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            pendingEid = fc.eid;
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                            startActivityForResult(intent, enumActivities.Pick_Contact.getValue());
                        }
                        catch (Exception e)
                        {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnContacts_Click");
                        }
                    }
                });
                lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (fc.readOnly)
                            return;
                        JSONArray list = (JSONArray) lst.getTag();
                        list.remove(position);
                        modified = true;
                        ShowEmails(fc);
                    }
                });
                break;
            }
            case "hyperlink":
            {
                TextView lblLink = (TextView) root.findViewById(R.id.lblLink);
                fc.control = lblLink;
                final String url = field.optString("url", field.optString("def", field.optString("val", "")));
                lblLink.setText(Html.fromHtml("<u>" + field.optString("lab", url) + "</u>"));
                lblLink.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        OpenUrl(url);
                    }
                });
                break;
            }
            case "paragraph":
            {
                TextView lblTitle = (TextView) root.findViewById(R.id.lblTitle);
                TextView lblLink = (TextView) root.findViewById(R.id.lblLink);
                fc.control = lblLink;
                lblTitle.setText(Html.fromHtml(field.optString("lab", "")));
                lblLink.setText(Html.fromHtml(field.optString("def", field.optString("txt", ""))));
                break;
            }
            case "info":
            {
                fc.control = root.findViewById(R.id.btnInfo);
                SetupInfoRow(root, field);
                break;
            }
            case "title":
                fc.control = root.findViewById(R.id.lblLabel);
                break;
            case "pagetitle":
                fc.control = root;
                ((TextView) root).setText(Html.fromHtml(field.optString("lab", field.optString("tit", ""))));
                break;
            case "separator":
                fc.control = root;
                break;
            case "browser":
            {
                // The page is shown inline; btnRetry loads it again.
                final android.webkit.WebView wvContent = (android.webkit.WebView) root.findViewById(R.id.wvContent);
                fc.control = wvContent;
                ((TextView) root.findViewById(R.id.lblTitle)).setText(Html.fromHtml(field.optString("lab", "")));
                final String url = field.optString("url", field.optString("def", field.optString("val", "")));
                wvContent.getSettings().setJavaScriptEnabled(true);
                wvContent.setWebViewClient(new android.webkit.WebViewClient());
                wvContent.loadUrl(url);
                root.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        wvContent.loadUrl(url);
                    }
                });
                break;
            }
            case "document":
            {
                // The ID document read from its barcode: number and name shown, the record in the tag.
                View btnAction = root.findViewById(R.id.btnAction);
                fc.control = btnAction;
                btnAction.setTag(value instanceof JSONObject ? value : null);
                ShowDocument(fc);
                btnAction.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewClick.Clickable())
                            HelperField_Click(fc);
                    }
                });
                break;
            }
            default:
            {
                // Types whose input is a helper screen: the answer is kept in the tag of the
                // template's button and shown as its text.
                View btn = root.findViewById(R.id.btn);
                if (btn == null)
                    btn = root.findViewById(R.id.tbxEdit);
                if (btn == null)
                    btn = root.findViewById(R.id.btnAdd);
                fc.control = btn;
                if (btn != null)
                {
                    btn.setTag(value);
                    ShowHelperValue(fc);
                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (viewClick.Clickable())
                                HelperField_Click(fc);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Inline options "opt" as [{id, txt}]; each option may be {id, lab}, {id, txt} or a string.
     */
    private JSONArray Options(JSONObject field)
    {
        JSONArray result = new JSONArray();
        try
        {
            JSONArray options = field.optJSONArray("opt");
            if (options == null)
            {
                // A single checkbox without options answers with its own label.
                if (field.optString("fty").equals("checkbox"))
                {
                    JSONObject option = new JSONObject();
                    option.put("id", "1");
                    option.put("txt", Html.fromHtml(field.optString("lab", "")).toString());
                    result.put(option);
                }
                return result;
            }
            for (int i = 0; i < options.length(); i++)
            {
                JSONObject option = new JSONObject();
                Object item = options.get(i);
                if (item instanceof JSONObject)
                {
                    JSONObject obj = (JSONObject) item;
                    String txt = obj.has("txt") ? obj.getString("txt") : obj.optString("lab", "");
                    option.put("id", obj.optString("id", txt));
                    option.put("txt", txt);
                }
                else
                {
                    option.put("id", item.toString());
                    option.put("txt", item.toString());
                }
                result.put(option);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Options");
        }
        return result;
    }

    /**
     * Reads the field's answer from its control.
     */
    protected Object ReadValue(FieldControl fc)
    {
        try
        {
            View root = fc.root;
            switch (fc.fty)
            {
                case "text":
                case "textarea":
                case "numeric":
                case "email":
                case "phone":
                case "calculate":
                case "datediff":
                case "sumdetail":
                case "searchkey":
                    return ((EditText) fc.control).getText().toString().trim();
                case "date":
                case "time":
                case "datetime":
                    return fc.control.getTag() == null ? "" : fc.control.getTag().toString().trim();
                case "checkbox":
                case "checkboxes":
                {
                    JSONArray checked = new JSONArray();
                    LinearLayout layout = (LinearLayout) fc.control;
                    for (int i = 0; i < layout.getChildCount(); i++)
                    {
                        CheckBox chk = (CheckBox) layout.getChildAt(i);
                        if (chk.isChecked())
                            checked.put(new JSONObject(chk.getTag().toString()));
                    }
                    return checked;
                }
                case "radio":
                case "radiobutton":
                {
                    RadioGroup group = (RadioGroup) fc.control;
                    View checked = group.findViewById(group.getCheckedRadioButtonId());
                    return checked != null && checked.getTag() != null ? new JSONObject(checked.getTag().toString()) : "";
                }
                case "address":
                {
                    JSONObject address = new JSONObject(fc.control.getTag() != null ? fc.control.getTag().toString() : "{}");
                    address.put("st1", ((EditText) root.findViewById(R.id.tbxStreet1)).getText().toString().trim());
                    address.put("st2", ((EditText) root.findViewById(R.id.tbxStreet2)).getText().toString().trim());
                    address.put("cit", ((EditText) root.findViewById(R.id.tbxCity)).getText().toString().trim());
                    address.put("sta", ((EditText) root.findViewById(R.id.tbxState)).getText().toString().trim());
                    address.put("pos", ((EditText) root.findViewById(R.id.tbxPostalCode)).getText().toString().trim());
                    return address;
                }
                case "addressline":
                {
                    JSONObject address = new JSONObject(fc.control.getTag() != null ? fc.control.getTag().toString() : "{}");
                    address.put("add", ((EditText) root.findViewById(R.id.tbxAddress)).getText().toString().trim());
                    return address;
                }
                case "creditcard":
                {
                    JSONObject card = new JSONObject();
                    String number = ((EditText) fc.control).getText().toString().trim();
                    if (number.equals(""))
                        return "";
                    Spinner ddlTypes = (Spinner) root.findViewById(R.id.ddlTypes);
                    card.put("typ", ddlTypes.getSelectedItem() != null ? ddlTypes.getSelectedItem().toString() : "");
                    card.put("num", number);
                    card.put("hol", ((EditText) root.findViewById(R.id.tbxHolderName)).getText().toString().trim());
                    card.put("mon", ((EditText) root.findViewById(R.id.tbxExpMonth)).getText().toString().trim());
                    card.put("yea", ((EditText) root.findViewById(R.id.tbxExpDay)).getText().toString().trim());
                    card.put("cvv", ((EditText) root.findViewById(R.id.tbxCVV)).getText().toString().trim());
                    return card;
                }
                case "emaillist":
                    return fc.control.getTag() instanceof JSONArray ? fc.control.getTag() : new JSONArray();
                default:
                {
                    Object tag = fc.control != null ? fc.control.getTag() : null;
                    return tag == null ? "" : tag;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ReadValue");
        }
        return fc.value == null ? "" : fc.value;
    }

    protected static boolean IsEmptyValue(Object value)
    {
        if (value == null || value == JSONObject.NULL)
            return true;
        if (value instanceof JSONArray)
            return ((JSONArray) value).length() == 0;
        if (value instanceof JSONObject)
        {
            JSONObject obj = (JSONObject) value;
            if (obj.length() == 0)
                return true;
            // Selections without an id or text and addresses without any line are empty.
            if (obj.has("txt") || obj.has("id"))
                return obj.optString("txt", "").equals("") && obj.optString("id", "").equals("");
            if (obj.has("st1") || obj.has("add"))
                return (obj.optString("st1", "") + obj.optString("st2", "") + obj.optString("cit", "") + obj.optString("add", "")).trim().equals("");
            return false;
        }
        return value.toString().trim().equals("");
    }

    /**
     * Format checks of a filled field: e-mail address and numeric range.
     */
    protected boolean IsValidFormat(FieldControl fc, Object value)
    {
        try
        {
            if (fc.fty.equals("email"))
                return isValidEmail(value.toString());
            if (fc.fty.equals("numeric"))
            {
                double number = Double.parseDouble(value.toString());
                if (fc.field.has("min") && number < fc.field.getDouble("min"))
                    return false;
                if (fc.field.has("max") && number > fc.field.getDouble("max"))
                    return false;
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Text of a value for labels and read-only rows.
     */
    public static String ValueToText(String fty, Object value)
    {
        try
        {
            if (value == null || value == JSONObject.NULL)
                return "";
            if (value instanceof String)
            {
                String text = (String) value;
                // Selections may be stored as JSON text ({id, txt}).
                if (text.startsWith("{") && text.endsWith("}"))
                    return ValueToText(fty, new JSONObject(text));
                return text;
            }
            if (value instanceof JSONArray)
            {
                JSONArray array = (JSONArray) value;
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < array.length(); i++)
                {
                    Object item = array.get(i);
                    String itemText = item instanceof JSONObject ? ((JSONObject) item).optString("txt", ((JSONObject) item).optString("Name", "")) : item.toString();
                    if (itemText.equals(""))
                        continue;
                    if (text.length() > 0)
                        text.append(", ");
                    text.append(itemText);
                }
                return text.toString();
            }
            if (value instanceof JSONObject)
            {
                JSONObject obj = (JSONObject) value;
                if (fty.equals("address"))
                {
                    StringBuilder text = new StringBuilder();
                    for (String key : new String[] { "st1", "st2", "cit", "sta", "pos" })
                    {
                        String part = obj.optString(key, "").trim();
                        if (part.equals(""))
                            continue;
                        if (text.length() > 0)
                            text.append(", ");
                        text.append(part);
                    }
                    return text.toString();
                }
                if (obj.has("add"))
                    return obj.getString("add");
                if (obj.has("txt"))
                    return obj.getString("txt") + (obj.has("txt2") && !obj.getString("txt2").equals("") ? " - " + obj.getString("txt2") : "");
                if (obj.has("num"))
                {
                    String number = obj.getString("num");
                    return obj.optString("typ", "") + " ****" + (number.length() > 4 ? number.substring(number.length() - 4) : number);
                }
                if (obj.has("fna"))
                    return obj.getString("fna");
                if (obj.has("lat") && obj.has("lng"))
                    return obj.getString("lat") + ", " + obj.getString("lng");
                return obj.length() == 0 ? "" : obj.toString();
            }
            return value.toString();
        }
        catch (Exception e)
        {
            return value.toString();
        }
    }

    protected FieldControl FindField(int eid)
    {
        for (FieldControl fc : formFields)
        {
            if (fc.eid == eid)
                return fc;
        }
        return null;
    }

    protected FieldControl FindField(String id)
    {
        for (FieldControl fc : formFields)
        {
            if (fc.id.equals(id))
                return fc;
        }
        return null;
    }

    /**
     * Numeric value of another field, 0 when empty or not a number.
     */
    private double NumberOf(String id)
    {
        try
        {
            FieldControl other = FindField(id);
            if (other == null)
                return 0;
            Object value = other.displayOnly ? "" : ReadValue(other);
            return Double.parseDouble(ValueToText(other.fty, value));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    private static String FormatNumber(double number)
    {
        if (number == Math.rint(number) && Math.abs(number) < 1e15)
            return String.valueOf((long) number);
        return String.format(Locale.US, "%.2f", number);
    }

    //endregion

    //region Field actions

    /**
     * Button of text-like fields: mail or dial, or recompute a computed field.
     */
    private void FieldAction_Click(FieldControl fc)
    {
        try
        {
            String text = ((EditText) fc.control).getText().toString().trim();
            switch (fc.fty)
            {
                case "email":
                    if (!isValidEmail(text))
                        Registry.ShowToast(getString(R.string.email_invalid), Toast.LENGTH_SHORT);
                    else
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + text)));
                    break;
                case "phone":
                    if (!text.equals(""))
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text)));
                    break;
                case "calculate":
                    ((EditText) fc.control).setText(ComputeExpression(fc.field.optString("exp", "")));
                    break;
                case "datediff":
                    ((EditText) fc.control).setText(ComputeDateDiff(fc));
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "FieldAction_Click");
        }
    }

    /**
     * Evaluates "exp" with + - * / and parentheses; [id] stands for another field's number.
     */
    private String ComputeExpression(String expression)
    {
        try
        {
            StringBuilder resolved = new StringBuilder();
            int i = 0;
            while (i < expression.length())
            {
                char c = expression.charAt(i);
                if (c == '[')
                {
                    int end = expression.indexOf(']', i);
                    resolved.append("(").append(NumberOf(expression.substring(i + 1, end))).append(")");
                    i = end + 1;
                }
                else
                {
                    resolved.append(c);
                    i++;
                }
            }
            ExpressionParser parser = new ExpressionParser(resolved.toString().replace(" ", ""));
            return FormatNumber(parser.Parse());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static class ExpressionParser
    {
        private final String text;
        private int pos = 0;

        ExpressionParser(String text) { this.text = text; }

        double Parse()
        {
            double value = Sum();
            if (pos < text.length())
                throw new IllegalArgumentException(text);
            return value;
        }

        private double Sum()
        {
            double value = Product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
            {
                char op = text.charAt(pos++);
                double right = Product();
                value = op == '+' ? value + right : value - right;
            }
            return value;
        }

        private double Product()
        {
            double value = Factor();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/'))
            {
                char op = text.charAt(pos++);
                double right = Factor();
                value = op == '*' ? value * right : value / right;
            }
            return value;
        }

        private double Factor()
        {
            if (pos < text.length() && text.charAt(pos) == '-')
            {
                pos++;
                return -Factor();
            }
            if (pos < text.length() && text.charAt(pos) == '(')
            {
                pos++;
                double value = Sum();
                pos++;
                return value;
            }
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == 'E'))
                pos++;
            return Double.parseDouble(text.substring(start, pos));
        }
    }

    /**
     * Days between the dates of fields "d1" and "d2".
     */
    private String ComputeDateDiff(FieldControl fc)
    {
        try
        {
            FieldControl first = FindField(fc.field.optString("d1", ""));
            FieldControl second = FindField(fc.field.optString("d2", ""));
            if (first == null || second == null)
                return "";
            String date1 = ReadValue(first).toString();
            String date2 = ReadValue(second).toString();
            if (date1.equals("") || date2.equals(""))
            {
                Registry.ShowToast(getString(R.string.date_notassigned), Toast.LENGTH_SHORT);
                return "";
            }
            Date d1 = DateTimeFunctions.StringDateToDate(date1.length() > 10 ? date1 : date1 + " 00:00:00");
            Date d2 = DateTimeFunctions.StringDateToDate(date2.length() > 10 ? date2 : date2 + " 00:00:00");
            if (d1 == null || d2 == null)
            {
                Registry.ShowToast(getString(R.string.InvalidDateTime), Toast.LENGTH_SHORT);
                return "";
            }
            return String.valueOf(Math.abs(d2.getTime() - d1.getTime()) / (24L * 60 * 60 * 1000));
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ComputeDateDiff");
            return "";
        }
    }

    /**
     * Sum of column "col" over the items of the master-detail field "src".
     */
    private String ComputeSumDetail(FieldControl fc)
    {
        try
        {
            int index = JSONExistsObj(jsonCurrentAnswers, "id", fc.field.optString("src", ""));
            if (index == -1)
                return ValueToText(fc.fty, fc.value);
            JSONArray items = jsonCurrentAnswers.getJSONObject(index).optJSONArray("val");
            if (items == null)
                return "";
            String column = fc.field.optString("col", "");
            double sum = 0;
            for (int i = 0; i < items.length(); i++)
            {
                JSONArray values = items.getJSONObject(i).optJSONArray("JSONValues");
                int col = JSONExistsObj(values, "id", column);
                if (col != -1)
                {
                    try { sum += Double.parseDouble(values.getJSONObject(col).getString("val")); }
                    catch (Exception ignored) { }
                }
            }
            return FormatNumber(sum);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ComputeSumDetail");
            return "";
        }
    }

    /**
     * Scan for a search key: barcode camera/scanner, or an RFID/NFC tag read.
     */
    private void StartScan(FieldControl fc, boolean rfid)
    {
        try
        {
            jsonElement = new JSONObject();
            jsonElement.put("fty", fc.fty);
            jsonElement.put("eid", fc.eid);
            jsonElement.put("id", fc.id);
            if (rfid)
                ScanTagToRead();
            else
                MetaSearch_Start();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "StartScan");
        }
    }

    /**
     * Shows a selection {id, txt} on the field's button and keeps it in the button's tag.
     */
    protected void SetSelectValue(FieldControl fc, Object value, boolean changed)
    {
        try
        {
            Button btn = (Button) fc.control;
            JSONObject selected = value instanceof JSONObject && ((JSONObject) value).length() > 0 ? (JSONObject) value : null;
            btn.setTag(selected);
            btn.setText(selected != null ? ValueToText(fc.fty, selected) : getString(R.string.select_option));
            if (changed)
            {
                modified = true;
                UpdateSelectViews(fc);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "SetSelectValue");
        }
    }

    /**
     * Edit button for the selected record ("edi") and the selected record's descriptors ("des").
     */
    private void UpdateSelectViews(FieldControl fc)
    {
        try
        {
            Object tag = fc.control.getTag();
            JSONObject selected = tag instanceof JSONObject ? (JSONObject) tag : null;
            boolean hasRecord = selected != null && !selected.optString("id", "").equals("");

            View btnEdit = fc.root.findViewById(R.id.btnEdit);
            if (btnEdit != null)
                btnEdit.setVisibility(hasRecord && IsTrue(fc.field, "edi") && !fc.readOnly ? View.VISIBLE : View.GONE);

            LinearLayout layoutDescriptors = (LinearLayout) fc.root.findViewById(R.id.layoutDescriptors);
            if (layoutDescriptors == null)
                return;
            layoutDescriptors.removeAllViews();
            JSONArray descriptors = fc.field.optJSONArray("des");
            if (!hasRecord || descriptors == null || descriptors.length() == 0)
            {
                layoutDescriptors.setVisibility(View.GONE);
                return;
            }

            JSONArray values = SelectedRecordValues(fc.field, selected.getString("id"));
            Control_Descriptors(getLayoutInflater(), layoutDescriptors, descriptors, values);
            layoutDescriptors.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "UpdateSelectViews");
        }
    }

    private JSONArray SelectedRecordValues(JSONObject field, String guid)
    {
        try
        {
            enumEntities entity = field.has("ent") ? enumEntities.fromInteger(field.getInt("ent")) : enumEntities.Lists;
            if (entity == enumEntities.Assets)
            {
                beAsset asset = new brAssets().GetAsset(guid);
                return asset != null && !asset.JSONValues.equals("") ? new JSONArray(asset.JSONValues) : new JSONArray();
            }
            if (entity == enumEntities.Locations)
            {
                com.elledor.app.Locations.beLocation location = new com.elledor.app.Locations.brLocations().GetLocation(guid);
                return location != null && !location.JSONValues.equals("") ? new JSONArray(location.JSONValues) : new JSONArray();
            }
            if (entity == enumEntities.Items)
            {
                com.elledor.app.Items.beItem item = new com.elledor.app.Items.brItems().GetItem(guid);
                return item != null && !item.JSONValues.equals("") ? new JSONArray(item.JSONValues) : new JSONArray();
            }
            beListDet listDet = new brSurveys().GetListItem(guid);
            if (listDet != null && !listDet.JSONValues.equals(""))
            {
                JSONObject values = new JSONObject(listDet.JSONValues);
                return values.has("fie") ? values.getJSONArray("fie") : new JSONArray();
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "SelectedRecordValues");
        }
        return new JSONArray();
    }

    /**
     * Chooses a value: inline options in a dialog, otherwise the selector of the field's entity
     * or list. Selectors return the params they got, so "eid" names the field on return.
     */
    protected void Select_Click(final FieldControl fc)
    {
        try
        {
            if (fc.readOnly)
                return;

            if (!fc.fty.equals("selectlist") && !fc.fty.equals("dropdownlist") && !fc.fty.equals("dropdown"))
            {
                HelperField_Click(fc);
                return;
            }

            if (fc.field.has("opt"))
            {
                final JSONArray options = Options(fc.field);
                String[] texts = new String[options.length()];
                for (int i = 0; i < texts.length; i++)
                    texts[i] = options.getJSONObject(i).getString("txt");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(Html.fromHtml(fc.field.optString("lab", "")));
                builder.setItems(texts, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            SetSelectValue(fc, new JSONObject(options.getJSONObject(which).toString()), true);
                        }
                        catch (Exception e)
                        {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Select_Click.onClick");
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.btn_cancel), null);
                alertDialog = builder.create();
                alertDialog.show();
                return;
            }

            enumEntities entity = fc.field.has("ent") ? enumEntities.fromInteger(fc.field.getInt("ent")) : enumEntities.Lists;
            String lst = fc.field.optString("lst", "");

            JSONObject params = new JSONObject();
            params.put("eid", fc.eid);
            params.put("id", fc.id);
            if (jsonParams != null && jsonParams.has("LocationGUID"))
                params.put("LocationGUID", jsonParams.getString("LocationGUID"));

            Intent intent;
            int requestCode;

            if (fc.field.has("key"))
            {
                params.put("key", fc.field.getString("key"));
                params.put("title", Html.fromHtml(fc.field.optString("lab", "")).toString());
                intent = new Intent(this, OnlineEntitySelector.class);
                requestCode = enumActivities.OnlineEntitySelector.getValue();
            }
            else if (entity == enumEntities.Assets)
            {
                params.put("ent", entity.getValue());
                params.put("AssetTypeGUID", lst);
                intent = new Intent(this, AssetsSelector.class);
                requestCode = enumActivities.AssetsSelector.getValue();
            }
            else if (entity == enumEntities.Locations)
            {
                params.put("ent", entity.getValue());
                intent = new Intent(this, LocationsSelector.class);
                intent.putExtra("SelectThenReturn", true);
                intent.putExtra("LocationTypeGUID", lst);
                requestCode = enumActivities.LocationsSelector.getValue();
            }
            else if (entity == enumEntities.Items)
            {
                params.put("ent", entity.getValue());
                params.put("BaseListGUID", lst);
                intent = new Intent(this, ItemsSelector.class);
                requestCode = enumActivities.ItemsSelector.getValue();
            }
            else if (entity == enumEntities.User || entity == enumEntities.UsersList)
            {
                params.put("ent", entity.getValue());
                intent = new Intent(this, UsersListSelector.class);
                requestCode = enumActivities.UsersListSelector.getValue();
            }
            else
            {
                params.put("ent", enumEntities.Lists.getValue());
                params.put("BaseListGUID", lst);
                intent = new Intent(this, ListDetSelector.class);
                requestCode = enumActivities.ListDetSelector.getValue();
            }

            intent.putExtra("JSONParams", params.toString());
            startActivityForResult(intent, requestCode);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Select_Click");
        }
    }

    /**
     * Opens the form of the selected record; its new name comes back in "Name".
     */
    private void EditSelected_Click(FieldControl fc)
    {
        try
        {
            JSONObject selected = (JSONObject) fc.control.getTag();
            if (selected == null)
                return;
            enumEntities entity = fc.field.has("ent") ? enumEntities.fromInteger(fc.field.getInt("ent")) : enumEntities.Lists;

            JSONObject params = new JSONObject();
            params.put("eid", fc.eid);
            Intent intent;
            if (entity == enumEntities.Assets)
            {
                params.put("AssetGUID", selected.getString("id"));
                intent = new Intent(this, AssetsForm.class);
            }
            else if (entity == enumEntities.Locations)
            {
                params.put("LocationGUID", selected.getString("id"));
                intent = new Intent(this, LocationsForm.class);
            }
            else if (entity == enumEntities.Items)
            {
                params.put("ItemGUID", selected.getString("id"));
                intent = new Intent(this, ItemsForm.class);
            }
            else
            {
                params.put("GUID", selected.getString("id"));
                intent = new Intent(this, ListDetForm.class);
            }
            intent.putExtra("JSONParams", params.toString());
            startActivityForResult(intent, enumActivities.SelectList_Edit.getValue());
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "EditSelected_Click");
        }
    }

    private void ShowCascade(FieldControl fc)
    {
        JSONObject cascade = (JSONObject) fc.control.getTag();
        Button btn = (Button) fc.control;
        Button btn2 = (Button) fc.root.findViewById(R.id.btn2);
        String txt = cascade.optString("txt", "");
        String txt2 = cascade.optString("txt2", "");
        btn.setText(txt.equals("") ? getString(R.string.select_option) : txt);
        btn2.setText(txt2.equals("") ? getString(R.string.select_option) : txt2);
        btn2.setEnabled(!txt.equals("") && !fc.readOnly);
    }

    /**
     * Level 1 lists the records of "lst"; level 2 the records of "ls2" linked to the level-1 one.
     */
    private void Cascade_Click(final FieldControl fc, final int level)
    {
        try
        {
            if (fc.readOnly)
                return;
            final JSONObject cascade = (JSONObject) fc.control.getTag();
            String locationGUID = jsonParams != null && jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "";

            beList list = level == 1
                    ? new brSurveys().GetListItemsAndGroups(fc.field.optString("lst", ""), locationGUID, "", "", null, null, "")
                    : new brSurveys().GetListItemsAndGroups(fc.field.optString("ls2", fc.field.optString("lst", "")), locationGUID, "", cascade.optString("id", ""), null, null, "");
            final ArrayList<beListDet> items = list != null && list.Details != null ? list.Details : new ArrayList<beListDet>();

            String[] names = new String[items.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = items.get(i).Name;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Html.fromHtml(level == 1 ? fc.field.optString("lab", "") : fc.field.optString("la2", "")));
            builder.setItems(names, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        beListDet item = items.get(which);
                        if (level == 1)
                        {
                            cascade.put("id", item.GUID);
                            cascade.put("txt", item.Name);
                            cascade.remove("id2");
                            cascade.remove("txt2");
                        }
                        else
                        {
                            cascade.put("id2", item.GUID);
                            cascade.put("txt2", item.Name);
                        }
                        modified = true;
                        ShowCascade(fc);
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "Cascade_Click.onClick");
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), null);
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Cascade_Click");
        }
    }

    private void ShowAddress(FieldControl fc, JSONObject address)
    {
        View root = fc.root;
        if (fc.fty.equals("address"))
        {
            ((EditText) root.findViewById(R.id.tbxStreet1)).setText(address.optString("st1", ""));
            ((EditText) root.findViewById(R.id.tbxStreet2)).setText(address.optString("st2", ""));
            ((EditText) root.findViewById(R.id.tbxCity)).setText(address.optString("cit", ""));
            ((EditText) root.findViewById(R.id.tbxState)).setText(address.optString("sta", ""));
            ((EditText) root.findViewById(R.id.tbxPostalCode)).setText(address.optString("pos", ""));
        }
        else
            ((EditText) root.findViewById(R.id.tbxAddress)).setText(address.optString("add", ""));

        TextView lblLocation = (TextView) root.findViewById(R.id.lblLocation);
        if (address.has("lat") && address.has("lng"))
        {
            lblLocation.setText(address.optString("lat") + ", " + address.optString("lng"));
            lblLocation.setVisibility(View.VISIBLE);
        }
        else
            lblLocation.setVisibility(View.GONE);
    }

    private static void PutPosition(JSONObject target, beAddress position) throws Exception
    {
        target.put("lat", position.Latitude);
        target.put("lng", position.Longitude);
        target.put("acc", position.Accuracy);
        target.put("pro", position.Provider == null ? "" : position.Provider);
    }

    /**
     * Fills the address from the current GPS position and its reverse-geocoded address.
     */
    private void Address_Autofill(FieldControl fc)
    {
        try
        {
            beAddress current = GpsAgent.GetInstance() != null ? GpsAgent.GetInstance().GetAddress(false) : null;
            if (current == null)
            {
                Registry.ShowToast(getString(R.string.address_location_not_found), Toast.LENGTH_LONG);
                return;
            }
            JSONObject address = (JSONObject) ReadValue(fc);
            PutPosition(address, current);
            if (fc.fty.equals("address"))
            {
                address.put("st1", current.Address1 == null ? "" : current.Address1);
                address.put("st2", current.Address2 == null ? "" : current.Address2);
                address.put("cit", current.City == null ? "" : current.City);
                address.put("sta", current.State == null ? "" : current.State);
                address.put("pos", current.PostalCode == null ? "" : current.PostalCode);
            }
            else
                address.put("add", current.GetFullAddress());
            fc.control.setTag(address);
            ShowAddress(fc, address);
            modified = true;
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Address_Autofill");
        }
    }

    /**
     * Geocodes the typed address; with several matches the user picks one (spinner_address).
     */
    private void Address_Validate(final FieldControl fc)
    {
        try
        {
            final JSONObject address = (JSONObject) ReadValue(fc);
            final String text = ValueToText(fc.fty, address);
            if (text.equals("") || !Geocoder.isPresent())
            {
                Registry.ShowToast(getString(R.string.address_address_not_found), Toast.LENGTH_LONG);
                return;
            }

            final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    List<Address> found = null;
                    try
                    {
                        found = geocoder.getFromLocationName(text, 5);
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "Address_Validate.Geocoder");
                    }
                    final List<Address> results = found;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShowGeocodeResults(fc, address, results);
                        }
                    });
                }
            }).start();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Address_Validate");
        }
    }

    private void ShowGeocodeResults(final FieldControl fc, final JSONObject address, final List<Address> results)
    {
        try
        {
            if (results == null || results.size() == 0)
            {
                Registry.ShowToast(getString(R.string.address_address_not_found), Toast.LENGTH_LONG);
                return;
            }

            ArrayList<String> lines = new ArrayList<String>();
            for (Address result : results)
                lines.add(result.getMaxAddressLineIndex() >= 0 ? result.getAddressLine(0) : result.getFeatureName());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_address, lines);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.address_validate));
            builder.setAdapter(adapter, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        Address result = results.get(which);
                        address.put("lat", result.getLatitude());
                        address.put("lng", result.getLongitude());
                        address.put("acc", 0);
                        address.put("pro", "geocoder");
                        if (fc.fty.equals("address"))
                        {
                            String street = ((result.getThoroughfare() != null ? result.getThoroughfare() : "") + " " + (result.getSubThoroughfare() != null ? result.getSubThoroughfare() : "")).trim();
                            if (!street.equals(""))
                                address.put("st1", street);
                            if (result.getLocality() != null)
                                address.put("cit", result.getLocality());
                            if (result.getAdminArea() != null)
                                address.put("sta", result.getAdminArea());
                            if (result.getPostalCode() != null)
                                address.put("pos", result.getPostalCode());
                        }
                        else if (result.getMaxAddressLineIndex() >= 0)
                            address.put("add", result.getAddressLine(0));
                        fc.control.setTag(address);
                        ShowAddress(fc, address);
                        modified = true;
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "ShowGeocodeResults.onClick");
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), null);
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ShowGeocodeResults");
        }
    }

    private void Gps_Click(FieldControl fc)
    {
        try
        {
            if (fc.readOnly)
                return;
            beAddress current = GpsAgent.GetInstance() != null ? GpsAgent.GetInstance().GetAddress(false) : null;
            if (current == null)
            {
                Registry.ShowToast(getString(R.string.address_location_not_found), Toast.LENGTH_LONG);
                return;
            }
            JSONObject position = new JSONObject();
            PutPosition(position, current);
            position.put("tim", current.GpsTime);
            fc.control.setTag(position);
            ((Button) fc.control).setText(ValueToText(fc.fty, position));
            modified = true;
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Gps_Click");
        }
    }

    private void ShowEmails(FieldControl fc)
    {
        try
        {
            ListView lst = (ListView) fc.control;
            JSONArray emails = (JSONArray) lst.getTag();
            ArrayList<String> items = new ArrayList<String>();
            for (int i = 0; i < emails.length(); i++)
                items.add(emails.getString(i));
            lst.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.tvw_spinner_item, items));
            setListViewHeightBasedOnChildren(lst);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ShowEmails");
        }
    }

    private void AddEmail(FieldControl fc, String email)
    {
        JSONArray emails = (JSONArray) fc.control.getTag();
        if (JSONExistsObj(emails, email) == -1)
        {
            emails.put(email);
            modified = true;
            ShowEmails(fc);
        }
    }

    private void OpenUrl(String url)
    {
        try
        {
            if (url.equals(""))
                return;
            if (!url.contains("://") && !url.startsWith("mailto:") && !url.startsWith("tel:"))
                url = "http://" + url;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "OpenUrl");
        }
    }

    /**
     * Fields whose input is a helper screen: camera, gallery and drawing, signature, audio, video,
     * files, ID documents, barcodes, tags, web pages, inventories, master-detail items, paths,
     * points of interest and sub-forms. Their results come back in onActivityResult.
     */
    protected void HelperField_Click(final FieldControl fc)
    {
        try
        {
            if (fc.readOnly)
                return;
            pendingEid = fc.eid;
            Object value = ReadValue(fc);
            boolean empty = IsEmptyValue(value);
            JSONObject field = fc.field;
            switch (fc.fty)
            {
                case "picture":
                case "image":
                    if (empty)
                        PickPicture(fc);
                    else
                        ShowPopup(fc, fc.fty.equals("picture") ? R.menu.mnu_camera_popup : R.menu.mnu_image_popup);
                    break;
                case "signature":
                {
                    JSONObject signature = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                    Intent intent = new Intent(this, core.controls.SignatureCapture.class);
                    intent.putExtra("GUID", signature.optString("gui", ""));
                    intent.putExtra("PrintName", signature.optString("txt", ""));
                    if (new File(BinaryPath(signature)).isFile())
                        intent.putExtra("LocalPath", BinaryPath(signature));
                    startActivityForResult(intent, enumActivities.SignatureCapture.getValue());
                    break;
                }
                case "audio":
                    startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), enumActivities.AudioRecord.getValue());
                    break;
                case "video":
                    startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), enumActivities.VideoCapture.getValue());
                    break;
                case "file":
                    if (empty)
                        PickContent("*/*", enumActivities.Pick_File);
                    else
                        ShowPopup(fc, R.menu.mnu_file_popup);
                    break;
                case "document":
                    SetScanElement(fc);
                    OpenBarcodeScanner(this, true);
                    break;
                case "scanbarcode":
                case "scanqrcode":
                    ShowPopup(fc, R.menu.mnu_barcode_popup);
                    break;
                case "scanrfid":
                    StartScan(fc, true);
                    break;
                case "browser_expanded":
                {
                    Intent intent = new Intent(this, BrowserExpanded.class);
                    intent.putExtra("JSONParams", new JSONObject().put("Url", field.optString("url", field.optString("def", field.optString("val", ""))))
                            .put("Title", field.optString("lab", "")).toString());
                    startActivityForResult(intent, enumActivities.Browser_Expanded.getValue());
                    break;
                }
                case "inventory":
                case "inventory_datagrid":
                {
                    // A new entry: its product is chosen from the field's list, then counted.
                    JSONObject params = new JSONObject().put("eid", fc.eid).put("ent", enumEntities.Lists.getValue()).put("BaseListGUID", field.optString("lst", ""));
                    Intent intent = new Intent(this, ListDetSelector.class);
                    intent.putExtra("JSONParams", params.toString());
                    startActivityForResult(intent, enumActivities.ListDetSelector.getValue());
                    break;
                }
                case "masterdetail":
                case "masterdetail_ddl":
                    OpenMasterDetail(fc);
                    break;
                case "path":
                {
                    Intent intent = new Intent(this, com.elledor.app.Assets.PathSelector.class);
                    intent.putExtra("JSONParams", new JSONObject().put("eid", fc.eid).put("LocationGUID", jsonParams != null ? jsonParams.optString("LocationGUID", "") : "").toString());
                    startActivityForResult(intent, enumActivities.PathSelector.getValue());
                    break;
                }
                case "poilist":
                {
                    JSONObject params = new JSONObject().put("eid", fc.eid);
                    if (field.has("ent"))
                        params.put("ent", field.getInt("ent"));
                    Intent intent = new Intent(this, com.elledor.app.Locations.POISelector.class);
                    intent.putExtra("lti", field.optString("lst", ""));
                    intent.putExtra("JSONParams", params.toString());
                    startActivityForResult(intent, enumActivities.POISelector.getValue());
                    break;
                }
                case "form":
                    OpenSubForm(fc, value);
                    break;
                case "webhook":
                    CallWebhook(fc);
                    break;
                default:
                    Registry.ShowToast(getString(R.string.form_unavailable), Toast.LENGTH_SHORT);
                    break;
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "HelperField_Click");
        }
    }

    private void ShowPopup(final FieldControl fc, int menu)
    {
        PopupMenu popup = new PopupMenu(this, fc.control);
        popup.inflate(menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                return HelperMenu_Click(fc, item.getItemId());
            }
        });
        popup.show();
    }

    /**
     * The popup menus of picture, image, file and barcode fields.
     */
    protected boolean HelperMenu_Click(FieldControl fc, int itemId)
    {
        try
        {
            pendingEid = fc.eid;
            if (itemId == R.id.item_draw)
            {
                JSONObject picture = (JSONObject) fc.control.getTag();
                Intent intent = new Intent(this, PhotoDrawCapture.class);
                intent.putExtra("output", BinaryPath(picture));
                intent.putExtra("JSONParams", new JSONObject().put("IsNew", false).put("AllowCamera", fc.fty.equals("picture")).toString());
                startActivityForResult(intent, enumActivities.Draw.getValue());
            }
            else if (itemId == R.id.item_reset)
                PickPicture(fc);
            else if (itemId == R.id.item_delete)
            {
                Object value = fc.control.getTag();
                if (value instanceof JSONObject)
                {
                    for (int i = binaries.size() - 1; i >= 0; i--)
                    {
                        if (binaries.get(i).GUID.equals(((JSONObject) value).optString("gui")))
                            binaries.remove(i);
                    }
                }
                fc.control.setTag("");
                ShowHelperValue(fc);
                modified = true;
            }
            else if (itemId == R.id.item_selectfile)
                PickContent("*/*", enumActivities.Pick_File);
            else if (itemId == R.id.item_scan)
            {
                SetScanElement(fc);
                OpenBarcodeScanner(this, false);
            }
            else if (itemId == R.id.item_manualEntry)
            {
                BarcodeManualEntry dialog = new BarcodeManualEntry();
                dialog.jsonParams = new JSONObject().put("fty", fc.fty).put("eid", fc.eid);
                dialog.show(getSupportFragmentManager(), "BarcodeManualEntry");
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "HelperMenu_Click");
        }
        return true;
    }

    /**
     * Picture: the camera writes into a new binary file; image: a picture from the gallery.
     */
    private void PickPicture(FieldControl fc) throws Exception
    {
        if (fc.fty.equals("image"))
        {
            PickContent("image/*", enumActivities.Pick_Image);
            return;
        }
        pendingBinary = new beBinaryResource(enumBinaryType.PICTURE);
        pendingBinary.FileName = pendingBinary.GUID + "." + pendingBinary.GetExtension();
        File folder = new File(Registry.BINARIES_DIR);
        folder.mkdirs();
        pendingBinary.LocalPath = new File(folder, pendingBinary.FileName).getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(pendingBinary.LocalPath)));
        startActivityForResult(intent, enumActivities.CameraCapture.getValue());
    }

    private void PickContent(String type, enumActivities request)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), request.getValue());
    }

    private void SetScanElement(FieldControl fc) throws Exception
    {
        jsonElement = new JSONObject();
        jsonElement.put("fty", fc.fty);
        jsonElement.put("eid", fc.eid);
        jsonElement.put("id", fc.id);
    }

    /**
     * Local file of a captured binary answer {gui, fna}: binaries are kept in BINARIES_DIR under
     * their file name.
     */
    protected static String BinaryPath(JSONObject value)
    {
        if (value == null || value.optString("fna", "").equals(""))
            return "";
        return new File(Registry.BINARIES_DIR, value.optString("fna")).getPath();
    }

    /**
     * A captured file becomes the field's answer {gui, fna} and is kept in binaries, to be saved
     * and uploaded with the answer (a binary with the same GUID is replaced).
     */
    protected void SetBinary(FieldControl fc, beBinaryResource bin, String text) throws Exception
    {
        if (fc == null)
            return;
        // Entity as the record stores it (BinaryResources.Entity is required): an answer, or a list item.
        bin.Entity = String.valueOf((jsonParams != null && jsonParams.has("ListDetGUID") ? enumEntities.ListsDet : enumEntities.SurveysAnswers).getValue());
        bin.AnswerGUID = jsonParams != null ? jsonParams.optString("AnswerGUID", "") : "";
        bin.RefID2 = fc.id;
        for (int i = binaries.size() - 1; i >= 0; i--)
        {
            if (binaries.get(i).GUID.equals(bin.GUID))
                binaries.remove(i);
        }
        binaries.add(bin);
        JSONObject value = new JSONObject().put("gui", bin.GUID).put("fna", bin.FileName).put("typ", bin.Type.getValue());
        if (text != null)
            value.put("txt", text);
        fc.control.setTag(value);
        ShowHelperValue(fc);
        modified = true;
    }

    /**
     * A file chosen or recorded by another app, copied into BINARIES_DIR.
     */
    private void ContentPicked(Uri uri, enumBinaryType type) throws Exception
    {
        beBinaryResource bin = new beBinaryResource(type);
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        String extension = type == enumBinaryType.FILE && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : bin.GetExtension();
        bin.FileName = bin.GUID + "." + extension;
        bin.Extension = extension;
        bin.FriendlyName = name;
        if (bin.CopyFile(uri))
            SetBinary(FindField(pendingEid), bin, type == enumBinaryType.FILE ? name : null);
    }

    /**
     * Shows a helper field's answer: the thumbnail of a picture or signature, the file name, the
     * items of an inventory or master-detail, or the text on the field's button.
     */
    protected void ShowHelperValue(final FieldControl fc)
    {
        try
        {
            Object value = fc.control.getTag();
            switch (fc.fty)
            {
                case "picture":
                case "image":
                case "signature":
                {
                    ImageView imgThumbnail = (ImageView) fc.root.findViewById(R.id.imgThumbnail);
                    File file = new File(BinaryPath(value instanceof JSONObject ? (JSONObject) value : null));
                    imgThumbnail.setVisibility(file.isFile() ? View.VISIBLE : View.GONE);
                    if (file.isFile())
                    {
                        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                        options.inSampleSize = 4;
                        imgThumbnail.setImageBitmap(android.graphics.BitmapFactory.decodeFile(file.getPath(), options));
                    }
                    return;
                }
                case "file":
                    ((TextView) fc.root.findViewById(R.id.lblFileName)).setText(ValueToText(fc.fty, value));
                    return;
                case "inventory":
                case "inventory_datagrid":
                case "masterdetail":
                {
                    final JSONArray items = fc.fty.equals("masterdetail") ? (value instanceof JSONArray ? (JSONArray) value : new JSONArray())
                            : InventoryOf(fc).optJSONArray("inv");
                    ListView lst = (ListView) fc.root.findViewById(R.id.lst);
                    if (items == null)
                        return;
                    if (lst == null)
                    {
                        ShowInventoryRows(fc, items);
                        return;
                    }
                    ArrayList<String> texts = new ArrayList<String>();
                    for (int i = 0; i < items.length(); i++)
                    {
                        JSONObject item = items.getJSONObject(i);
                        texts.add(fc.fty.equals("masterdetail") ? Html.fromHtml(GetTitleFromJSON(item.optString("Name", ""), new JSONArray(item.optString("JSONTitle", "[]")))).toString()
                                : item.has("ListDetName") ? item.getString("ListDetName") + ": " + item.optString("cur", "0")
                                : ValueToText(fc.fty, new JSONArray().put(item)));
                    }
                    lst.setAdapter(fc.fty.equals("masterdetail") ? new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts)
                            : new ArrayAdapter<String>(this, R.layout.template_invitem, texts)
                    {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent)
                        {
                            return InventoryRow(items.optJSONObject(position), parent);
                        }
                    });
                    lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            if (fc.readOnly || !viewClick.Clickable())
                                return;
                            if (fc.fty.equals("masterdetail"))
                                OpenMasterDetail(fc);
                            else
                                OpenConsignment(fc, position, null, null);
                        }
                    });
                    setListViewHeightBasedOnChildren(lst);
                    return;
                }
                case "webhook":
                    ((TextView) fc.control).setText(getString(R.string.btnWebhook_Label));
                    ((TextView) fc.root.findViewById(R.id.lblDescriptor)).setText(ValueToText(fc.fty, value));
                    return;
                default:
                    if (fc.control instanceof TextView)
                    {
                        String text = ValueToText(fc.fty, value);
                        ((TextView) fc.control).setText(text.equals("") ? fc.field.optString("lab", "") : text);
                    }
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ShowHelperValue");
        }
    }

    /**
     * Posts the answers so far ([{id, fty, lab, val}], as saved) to the field's "url"; the reply
     * becomes the field's value and is shown under its button.
     */
    private void CallWebhook(final FieldControl fc)
    {
        final String url = fc.field.optString("url", "");
        if (url.equals(""))
        {
            Registry.ShowToast(getString(R.string.form_unavailable), Toast.LENGTH_SHORT);
            return;
        }
        SaveAnswers();
        final byte[] body = jsonCurrentAnswers.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String reply = null;
                java.net.HttpURLConnection conn = null;
                try
                {
                    conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.getOutputStream().write(body);
                    if (conn.getResponseCode() / 100 == 2)
                        reply = core.utils.Utilities.convertInputStreamToString(conn.getInputStream()).trim();
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "CallWebhook");
                }
                finally
                {
                    if (conn != null)
                        conn.disconnect();
                }
                final String answer = reply;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (answer == null)
                        {
                            Registry.ShowToast(getString(R.string.Connection_Lost), Toast.LENGTH_LONG);
                            return;
                        }
                        fc.control.setTag(answer);
                        ShowHelperValue(fc);
                        modified = true;
                    }
                });
            }
        }).start();
    }

    private void ShowDocument(FieldControl fc)
    {
        JSONObject document = fc.control.getTag() instanceof JSONObject ? (JSONObject) fc.control.getTag() : new JSONObject();
        ((TextView) fc.root.findViewById(R.id.tbxDocument)).setText(document.optString("doc", ""));
        String name = document.optString("fna1", "") + " " + document.optString("fna2", "") + " " + document.optString("lna1", "") + " " + document.optString("lna2", "");
        ((TextView) fc.root.findViewById(R.id.tbxName)).setText(name.replaceAll("\\s+", " ").trim());
    }

    /**
     * One inventory item as a template_invitem row: its product and its delivered, new, returned
     * and sold counts.
     */
    private View InventoryRow(JSONObject item, ViewGroup parent)
    {
        View row = getLayoutInflater().inflate(R.layout.template_invitem, parent, false);
        ((TextView) row.findViewById(R.id.tbxTitle)).setText(item.optString("ListDetName", ""));
        ((TextView) row.findViewById(R.id.tbxDelivered)).setText(item.optString("del", "0"));
        ((TextView) row.findViewById(R.id.tbxNew)).setText(item.optString("new", "0"));
        ((TextView) row.findViewById(R.id.tbxReturned)).setText(item.optString("ret", "0"));
        ((TextView) row.findViewById(R.id.tbxSold)).setText(item.optString("sol", "0"));
        return row;
    }

    /**
     * The datagrid (no list view) shows its items as template_invitem rows under the field; a
     * row opens its item in ConsignmentEdit.
     */
    private void ShowInventoryRows(final FieldControl fc, JSONArray items) throws Exception
    {
        LinearLayout grid = (LinearLayout) fc.root;
        for (int i = grid.getChildCount() - 1; i >= 0; i--)
        {
            if ("invitem".equals(grid.getChildAt(i).getTag()))
                grid.removeViewAt(i);
        }
        for (int i = 0; i < items.length(); i++)
        {
            final int position = i;
            View row = InventoryRow(items.getJSONObject(i), grid);
            row.setTag("invitem");
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!fc.readOnly && viewClick.Clickable())
                        OpenConsignment(fc, position, null, null);
                }
            });
            grid.addView(row);
        }
    }

    /**
     * Inventory answer {guid, inv:[{GUID, ListDetGUID, ListDetName, pre, ret, cur, sol, del, new}]},
     * kept as JSON text.
     */
    private JSONObject InventoryOf(FieldControl fc) throws Exception
    {
        Object value = fc.control.getTag();
        String text = value == null ? "" : value.toString();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }

    private void OpenConsignment(FieldControl fc, int index, String listDetGUID, String listDetName)
    {
        try
        {
            JSONObject inventory = InventoryOf(fc);
            JSONObject params = new JSONObject().put("eid", fc.eid).put("Items", inventory.has("inv") ? inventory.getJSONArray("inv") : new JSONArray());
            if (index >= 0)
                params.put("SelectedIndex", index);
            else
                params.put("ListDetGUID", listDetGUID).put("ListDetName", listDetName);
            Intent intent = new Intent(this, com.elledor.app.Inventories.ConsignmentEdit.class);
            intent.putExtra("JSONParams", params.toString());
            startActivityForResult(intent, enumActivities.Consignment_Edit.getValue());
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "OpenConsignment");
        }
    }

    /**
     * The items of a master-detail field in MasterDetailExpanded; its live updates arrive through
     * the updates receiver (PARENT_UI_GUID).
     */
    private void OpenMasterDetail(FieldControl fc)
    {
        try
        {
            Object items = fc.control.getTag();
            JSONObject params = new JSONObject();
            params.put("JsonItems", items instanceof JSONArray ? items : new JSONArray());
            params.put("json", fc.field);
            params.put("eid", fc.eid).put("id", fc.id).put("fty", fc.fty);
            params.put("LocationGUID", jsonParams != null ? jsonParams.optString("LocationGUID", "") : "");
            params.put("AssetGUID", jsonParams != null ? jsonParams.optString("AssetGUID", "") : "");
            if (jsonParams != null && jsonParams.has("AnswerGUID"))
                params.put("LinkedAnswerGUID", jsonParams.getString("AnswerGUID"));
            params.put("AddNew", false);

            RegisterUpdatesReceiver();
            Intent intent = new Intent(this, MasterDetailExpanded.class);
            intent.putExtra("JSONParams", params.toString());
            intent.putExtra("PARENT_UI_GUID", UI_GUID);
            startActivityForResult(intent, enumActivities.MasterDetail_Expanded.getValue());
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "OpenMasterDetail");
        }
    }

    /**
     * A sub-form: the survey named by the field's "lst", answered as a child of this answer. Each
     * "form" field of the form has its own request code, SubForm to SubForm10.
     */
    private void OpenSubForm(FieldControl fc, Object value) throws Exception
    {
        int index = 0;
        for (FieldControl other : formFields)
        {
            if (other == fc)
                break;
            if (other.fty.equals("form"))
                index++;
        }
        if (index > enumActivities.SubForm10.getValue() - enumActivities.SubForm.getValue())
            return;
        JSONObject params = new JSONObject();
        JSONObject subForm = value instanceof JSONObject ? (JSONObject) value : null;
        if (subForm != null && subForm.has("id"))
            params.put("AnswerGUID", subForm.getString("id"));
        else
            params.put("SurveyGUID", fc.field.optString("lst", ""));
        if (jsonParams != null && jsonParams.has("AnswerGUID"))
            params.put("ParentGUID", jsonParams.getString("AnswerGUID")).put("ParentEntity", enumEntities.SurveysAnswers.getValue());
        if (jsonParams != null && jsonParams.has("LocationGUID"))
            params.put("LocationGUID", jsonParams.getString("LocationGUID"));
        Intent intent = new Intent(this, SurveyForm.class);
        intent.putExtra("JSONParams", params.toString());
        startActivityForResult(intent, enumActivities.SubForm.getValue() + index);
    }

    //endregion

    //region Read-only rows

    /**
     * Pages [{tit, fie:[...]}] as one list of fields, each page led by a "pagetitle" entry.
     * Elements that are not pages are kept as they are.
     */
    public JSONArray ConvertToFlatForm(JSONArray pages)
    {
        JSONArray flat = new JSONArray();
        try
        {
            if (pages == null)
                return flat;
            for (int i = 0; i < pages.length(); i++)
            {
                JSONObject page = pages.optJSONObject(i);
                if (page == null)
                    continue;
                if (!page.has("fie"))
                {
                    flat.put(page);
                    continue;
                }
                String title = page.optString("tit", "");
                if (!title.equals(""))
                {
                    JSONObject pageTitle = new JSONObject();
                    pageTitle.put("id", "page" + String.valueOf(i));
                    pageTitle.put("fty", "pagetitle");
                    pageTitle.put("lab", title);
                    flat.put(pageTitle);
                }
                JSONArray fields = page.getJSONArray("fie");
                for (int f = 0; f < fields.length(); f++)
                    flat.put(fields.get(f));
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, "FormBuilder", "ConvertToFlatForm");
        }
        return flat;
    }

    /**
     * Fills the container (emptied first) with one read-only row per descriptor with its value
     * from values (matched by id).
     * Works on an instance that was never started: it only uses the inflater's context.
     */
    public void Control_Descriptors(LayoutInflater inflater, LinearLayout container, JSONArray descriptors, JSONArray values)
    {
        try
        {
            if (descriptors == null || container == null)
                return;
            container.removeAllViews();
            final Context context = inflater.getContext();

            for (int i = 0; i < descriptors.length(); i++)
            {
                JSONObject descriptor = descriptors.optJSONObject(i);
                if (descriptor == null || IsTrue(descriptor, "hid"))
                    continue;

                String fty = descriptor.optString("fty", "text");
                String id = descriptor.optString("id", "");
                String label = descriptor.optString("lab", "");

                Object value = null;
                int index = JSONExistsObj(values, "id", id);
                if (index != -1)
                    value = values.getJSONObject(index).opt("val");
                else if (descriptor.has("val"))
                    value = descriptor.opt("val");

                View row;
                switch (fty)
                {
                    case "page":
                    case "pagetitle":
                        row = inflater.inflate(R.layout.template_pagetitle, container, false);
                        ((TextView) row).setText(Html.fromHtml(descriptor.optString("lab", descriptor.optString("tit", ""))));
                        break;
                    case "title":
                        row = inflater.inflate(R.layout.template_title, container, false);
                        ((TextView) row.findViewById(R.id.lblLabel)).setText(Html.fromHtml(label));
                        break;
                    case "separator":
                        row = inflater.inflate(R.layout.template_separator, container, false);
                        break;
                    case "info":
                        row = inflater.inflate(R.layout.template_info, container, false);
                        SetupInfoRow(row, descriptor);
                        break;
                    case "address":
                    case "addressline":
                    {
                        row = inflater.inflate(R.layout.template_readonly_address, container, false);
                        ((TextView) row.findViewById(R.id.lblLabel)).setText(Html.fromHtml(label));
                        JSONObject address = value instanceof JSONObject ? (JSONObject) value
                                : (value instanceof String && ((String) value).startsWith("{") ? new JSONObject((String) value) : null);
                        ((TextView) row.findViewById(R.id.lblValue)).setText(ValueToText(fty, value));
                        View btnShowMap = row.findViewById(R.id.btnShowMap);
                        if (address != null && address.has("lat") && address.has("lng"))
                        {
                            final String geo = "geo:" + address.optString("lat") + "," + address.optString("lng") + "?q=" + address.optString("lat") + "," + address.optString("lng");
                            btnShowMap.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
                                    }
                                    catch (Exception e)
                                    {
                                        ExceptionsManager.Publish(e, "FormBuilder", "btnShowMap_Click");
                                    }
                                }
                            });
                        }
                        else
                            btnShowMap.setVisibility(View.GONE);
                        break;
                    }
                    case "picture":
                    case "image":
                    case "signature":
                    {
                        row = inflater.inflate(R.layout.template_readonly_picture, container, false);
                        ((TextView) row.findViewById(R.id.lblLabel)).setText(Html.fromHtml(label));
                        ImageView imgThumbnail = (ImageView) row.findViewById(R.id.imgThumbnail);
                        imgThumbnail.setVisibility(IsEmptyValue(value) ? View.GONE : View.VISIBLE);
                        break;
                    }
                    default:
                        row = inflater.inflate(R.layout.template_readonly, container, false);
                        ((TextView) row.findViewById(R.id.lblLabel)).setText(Html.fromHtml(label));
                        ((TextView) row.findViewById(R.id.lblValue)).setText(ValueToText(fty, value));
                        break;
                }
                container.addView(row);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, "FormBuilder", "Control_Descriptors");
        }
    }

    /**
     * Info row: the label, and a button opening the location or asset it names (ent, gui).
     */
    private void SetupInfoRow(View row, JSONObject field)
    {
        TextView lblLabel = (TextView) row.findViewById(R.id.lblLabel);
        if (lblLabel != null)
            lblLabel.setText(Html.fromHtml(field.optString("lab", "")));

        ImageButton btnInfo = (ImageButton) row.findViewById(R.id.btnInfo);
        final String guid = field.optString("gui", "");
        final int entity = field.optInt("ent", 0);
        if (btnInfo == null)
            return;
        if (guid.equals("") || (entity != enumEntities.Locations.getValue() && entity != enumEntities.Assets.getValue()))
        {
            btnInfo.setVisibility(View.GONE);
            return;
        }
        final Context context = row.getContext();
        btnInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    JSONObject params = new JSONObject();
                    Intent intent;
                    if (entity == enumEntities.Locations.getValue())
                    {
                        params.put("LocationGUID", guid);
                        intent = new Intent(context, Location_Tabs.class);
                    }
                    else
                    {
                        params.put("AssetGUID", guid);
                        intent = new Intent(context, Asset_Tabs.class);
                    }
                    intent.putExtra("JSONParams", params.toString());
                    context.startActivity(intent);
                }
                catch (Exception e)
                {
                    ExceptionsManager.Publish(e, "FormBuilder", "btnInfo_Click");
                }
            }
        });
    }

    //endregion

    //region Timer

    /**
     * Shows the timer block. The timer JSON comes from the saved screen state, else from the
     * stored actions, else starts stopped with durationMins allocated.
     */
    public void InitializeTimer(int durationMins, String reasonListGUID, JSONObject jsonTimerOrNull)
    {
        try
        {
            if (savedTimer != null)
                jsonTimer = savedTimer;
            else if (jsonTimerOrNull != null)
                jsonTimer = new JSONObject(jsonTimerOrNull.toString());
            else
                jsonTimer = new JSONObject();

            if (!jsonTimer.has("ini"))
                jsonTimer.put("ini", 0);
            if (!jsonTimer.has("sum"))
                jsonTimer.put("sum", 0);
            if (!jsonTimer.has("seg"))
                jsonTimer.put("seg", new JSONArray());
            if (!jsonTimer.has("min") || durationMins > 0)
                jsonTimer.put("min", durationMins);
            jsonTimer.put("lst", reasonListGUID == null ? "" : reasonListGUID);

            ImageButton btnStart = (ImageButton) findViewById(R.id.btnStart);
            ImageButton btnStop = (ImageButton) findViewById(R.id.btnStop);
            btnStart.setImageResource(android.R.drawable.ic_media_play);
            btnStop.setImageResource(android.R.drawable.ic_media_pause);
            btnStart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (viewClick.Clickable())
                        StartTimer();
                }
            });
            btnStop.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (viewClick.Clickable())
                        Request_StopTimer();
                }
            });

            View.OnClickListener openSegments = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (!viewClick.Clickable())
                            return;
                        RefreshTimer();
                        Intent intent = new Intent(FormBuilder.this, TimerSegments.class);
                        intent.putExtra("JSONTimer", jsonTimer.toString());
                        startActivityForResult(intent, enumActivities.TimerSegments.getValue());
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "TimerSegments_Click");
                    }
                }
            };
            findViewById(R.id.lblAllocated).setOnClickListener(openSegments);
            findViewById(R.id.lblUsed).setOnClickListener(openSegments);
            findViewById(R.id.lblRemaining).setOnClickListener(openSegments);

            ShowTimer();
            if (jsonTimer.getLong("ini") > 0)
                StartTimerTicks();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitializeTimer");
        }
    }

    /**
     * Recomputes "rem" from the allocated minutes and the used seconds (closed segments plus the
     * running one).
     */
    protected void RefreshTimer()
    {
        try
        {
            if (jsonTimer == null)
                return;
            jsonTimer.put("rem", jsonTimer.getLong("min") * 60 - UsedSeconds());
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "RefreshTimer");
        }
    }

    private long UsedSeconds() throws Exception
    {
        long used = jsonTimer.getLong("sum");
        long ini = jsonTimer.getLong("ini");
        if (ini > 0)
            used += (System.currentTimeMillis() - ini) / 1000;
        return used;
    }

    private void ShowTimer()
    {
        try
        {
            if (jsonTimer == null)
                return;
            long allocated = jsonTimer.getLong("min") * 60;
            long used = UsedSeconds();
            long remaining = allocated - used;
            boolean running = jsonTimer.getLong("ini") > 0;

            ((TextView) findViewById(R.id.lblAllocated)).setText(getString(R.string.allocatedTime) + ": " + DateTimeFunctions.MinutesToString(jsonTimer.getInt("min")));
            ((TextView) findViewById(R.id.lblUsed)).setText(getString(R.string.used) + ": " + DateTimeFunctions.SecondsFormatter(used, 1));
            ((TextView) findViewById(R.id.lblRemaining)).setText(getString(R.string.remaining) + ": " + (remaining < 0 ? "-" : "") + DateTimeFunctions.SecondsFormatter(Math.abs(remaining), 1));

            ProgressBar pgrTimer = (ProgressBar) findViewById(R.id.pgrTimer);
            pgrTimer.setMax((int) Math.max(allocated, 1));
            pgrTimer.setProgress((int) Math.min(used, Math.max(allocated, 1)));

            findViewById(R.id.btnStart).setVisibility(running || formReadOnly ? View.GONE : View.VISIBLE);
            findViewById(R.id.btnStop).setVisibility(running && !formReadOnly ? View.VISIBLE : View.GONE);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ShowTimer");
        }
    }

    private void StartTimer()
    {
        try
        {
            if (jsonTimer == null || jsonTimer.getLong("ini") > 0)
                return;
            long now = System.currentTimeMillis();
            jsonTimer.put("ini", now);
            JSONObject segment = new JSONObject();
            segment.put("ini", now);
            segment.put("end", 0);
            segment.put("sec", 0);
            segment.put("rid", "");
            segment.put("rna", "");
            jsonTimer.getJSONArray("seg").put(segment);
            modified = true;
            ShowTimer();
            StartTimerTicks();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "StartTimer");
        }
    }

    /**
     * Stops a running timer, asking the stop reason from the reason list "lst" when it has
     * items. Then a pending save (saving 1 = save, 2 = save as completed) goes ahead.
     */
    public void Request_StopTimer()
    {
        try
        {
            if (jsonTimer == null || jsonTimer.getLong("ini") <= 0)
            {
                ContinuePendingSave();
                return;
            }

            String reasonList = jsonTimer.optString("lst", "");
            final JSONArray reasons = reasonList.equals("") ? new JSONArray() : new brSurveys().GetListItemsJSON(reasonList, "", "", "");
            if (reasons == null || reasons.length() == 0)
            {
                StopTimer("", "");
                ContinuePendingSave();
                return;
            }

            String[] names = new String[reasons.length()];
            for (int i = 0; i < names.length; i++)
                names[i] = reasons.getJSONObject(i).optString("Name", "");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.reason));
            builder.setItems(names, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        JSONObject reason = reasons.getJSONObject(which);
                        StopTimer(reason.optString("GUID", ""), reason.optString("Name", ""));
                        ContinuePendingSave();
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "Request_StopTimer.onClick");
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    saving = 0;
                    dialog.cancel();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Request_StopTimer");
        }
    }

    private void StopTimer(String reasonID, String reasonName) throws Exception
    {
        long now = System.currentTimeMillis();
        long ini = jsonTimer.getLong("ini");
        long seconds = Math.max(0, (now - ini) / 1000);

        JSONArray segments = jsonTimer.getJSONArray("seg");
        JSONObject segment = segments.length() > 0 ? segments.getJSONObject(segments.length() - 1) : null;
        if (segment == null || segment.getLong("end") > 0)
        {
            segment = new JSONObject();
            segment.put("ini", ini);
            segments.put(segment);
        }
        segment.put("end", now);
        segment.put("sec", seconds);
        segment.put("rid", reasonID);
        segment.put("rna", reasonName);

        jsonTimer.put("sum", jsonTimer.getLong("sum") + seconds);
        jsonTimer.put("ini", 0);
        RefreshTimer();
        modified = true;
        StopTimerTicks();
        ShowTimer();
    }

    private void ContinuePendingSave()
    {
        if (saving == 0)
            return;
        boolean completed = saving == 2;
        saving = 0;
        btnSave_Click(completed, false);
    }

    private void StartTimerTicks()
    {
        if (timerHandler == null)
            timerHandler = new Handler(Looper.getMainLooper());
        if (timerTick == null)
        {
            timerTick = new Runnable()
            {
                @Override
                public void run()
                {
                    ShowTimer();
                    try
                    {
                        if (jsonTimer != null && jsonTimer.getLong("ini") > 0)
                            timerHandler.postDelayed(this, 1000);
                    }
                    catch (Exception ignored) { }
                }
            };
        }
        timerHandler.removeCallbacks(timerTick);
        timerHandler.postDelayed(timerTick, 1000);
    }

    private void StopTimerTicks()
    {
        if (timerHandler != null && timerTick != null)
            timerHandler.removeCallbacks(timerTick);
    }

    //endregion

    //region Results

    /**
     * Results of the selectors, the record editor, the contact picker, the timer segments, the
     * barcode scanner and master-detail updates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if (requestCode == IntentIntegrator.REQUEST_CODE)
            {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null && result.getContents() != null)
                    Scanned(result.getContents());
                return;
            }

            Bundle extras = data != null ? data.getExtras() : null;

            if (requestCode == enumActivities.TimerSegments.getValue())
            {
                if ((resultCode == enumActivityResult.UPDATED.getValue() || resultCode == enumActivityResult.DELETED.getValue())
                        && extras != null && extras.containsKey("JSONTimer"))
                {
                    jsonTimer = new JSONObject(extras.getString("JSONTimer"));
                    modified = true;
                    ShowTimer();
                }
            }
            else if (requestCode == enumActivities.Pick_Contact.getValue())
            {
                if (resultCode == RESULT_OK && data != null && data.getData() != null)
                    ContactPicked(data.getData());
            }
            else if (requestCode == enumActivities.ListDetSelector.getValue() || requestCode == enumActivities.LocationsSelector.getValue()
                    || requestCode == enumActivities.AssetsSelector.getValue() || requestCode == enumActivities.ItemsSelector.getValue()
                    || requestCode == enumActivities.UsersListSelector.getValue() || requestCode == enumActivities.OnlineEntitySelector.getValue())
            {
                if (resultCode == enumActivityResult.SELECTED.getValue() && extras != null && extras.containsKey("JSONParams"))
                    Selected(requestCode, new JSONObject(extras.getString("JSONParams")));
            }
            else if (requestCode == enumActivities.SelectList_Edit.getValue())
            {
                if (resultCode == enumActivityResult.UPDATED.getValue() && extras != null && extras.containsKey("JSONParams"))
                {
                    JSONObject params = new JSONObject(extras.getString("JSONParams"));
                    FieldControl fc = params.has("eid") ? FindField(params.getInt("eid")) : null;
                    if (fc != null && fc.control.getTag() instanceof JSONObject && params.has("Name"))
                    {
                        JSONObject selected = new JSONObject(fc.control.getTag().toString());
                        selected.put("txt", params.getString("Name"));
                        SetSelectValue(fc, selected, true);
                    }
                }
            }
            else if (requestCode == enumActivities.MasterDetail_Expanded.getValue())
            {
                if (extras != null && extras.getBoolean("removeBroadcaster", false))
                    UnregisterUpdatesReceiver();
                if (extras != null && extras.containsKey("JSONItems") && extras.containsKey("eid"))
                {
                    FieldControl fc = FindField(extras.getInt("eid"));
                    if (fc != null && fc.control != null)
                    {
                        JSONArray items = new JSONArray(extras.getString("JSONItems"));
                        fc.control.setTag(items);
                        ShowHelperValue(fc);
                        modified = true;
                    }
                }
            }
            else if (requestCode == enumActivities.CameraCapture.getValue())
            {
                if (resultCode == RESULT_OK && pendingBinary != null && new File(pendingBinary.LocalPath).isFile())
                    SetBinary(FindField(pendingEid), pendingBinary, null);
                pendingBinary = null;
            }
            else if (requestCode == enumActivities.Pick_Image.getValue() || requestCode == enumActivities.Pick_File.getValue()
                    || requestCode == enumActivities.AudioRecord.getValue() || requestCode == enumActivities.VideoCapture.getValue())
            {
                if (resultCode == RESULT_OK && data != null && data.getData() != null)
                    ContentPicked(data.getData(), requestCode == enumActivities.Pick_Image.getValue() ? enumBinaryType.PICTURE_GALLERY
                            : requestCode == enumActivities.Pick_File.getValue() ? enumBinaryType.FILE
                            : requestCode == enumActivities.AudioRecord.getValue() ? enumBinaryType.AUDIO : enumBinaryType.VIDEO);
            }
            else if (requestCode == enumActivities.Draw.getValue())
            {
                // The drawing replaces the picture's file; the binary is saved and uploaded again.
                FieldControl fc = FindField(pendingEid);
                if (resultCode == RESULT_OK && fc != null && fc.control.getTag() instanceof JSONObject)
                {
                    JSONObject picture = (JSONObject) fc.control.getTag();
                    beBinaryResource bin = new beBinaryResource(extras.getString("FilePath"), enumBinaryType.DRAW);
                    bin.GUID = picture.getString("gui");
                    bin.FileName = picture.getString("fna");
                    SetBinary(fc, bin, null);
                }
            }
            else if (requestCode == enumActivities.SignatureCapture.getValue())
            {
                FieldControl fc = FindField(pendingEid);
                if (resultCode == enumActivityResult.UPDATED.getValue() && fc != null && extras != null && extras.getByteArray("Signature") != null)
                {
                    beBinaryResource bin = new beBinaryResource(extras.getByteArray("Signature"), enumBinaryType.SIGNATURE);
                    if (!extras.getString("GUID", "").equals(""))
                        bin.GUID = extras.getString("GUID");
                    bin.FileName = bin.GUID + "." + bin.GetExtension();
                    bin.Extension = bin.GetExtension();
                    new File(Registry.BINARIES_DIR).mkdirs();
                    if (bin.WriteBinaryFile())
                        SetBinary(fc, bin, extras.getString("PrintName", ""));
                }
            }
            else if (requestCode == enumActivities.Consignment_Edit.getValue())
            {
                if (resultCode == enumActivityResult.UPDATED.getValue() && extras != null && extras.containsKey("JSONParams"))
                {
                    JSONObject params = new JSONObject(extras.getString("JSONParams"));
                    FieldControl fc = FindField(params.getInt("eid"));
                    if (fc != null)
                    {
                        JSONObject inventory = InventoryOf(fc);
                        if (!inventory.has("guid"))
                            inventory.put("guid", UUID.randomUUID().toString());
                        inventory.put("inv", params.getJSONArray("Items"));
                        fc.control.setTag(inventory.toString());
                        ShowHelperValue(fc);
                        modified = true;
                    }
                }
            }
            else if (requestCode == enumActivities.PathSelector.getValue() || requestCode == enumActivities.POISelector.getValue())
            {
                if (resultCode == enumActivityResult.SELECTED.getValue() && extras != null && extras.containsKey("JSONParams"))
                {
                    JSONObject params = new JSONObject(extras.getString("JSONParams"));
                    FieldControl fc = params.has("eid") ? FindField(params.getInt("eid")) : null;
                    if (fc != null && requestCode == enumActivities.PathSelector.getValue())
                        SetSelectValue(fc, new JSONObject().put("id", params.optString("PathID", "")).put("txt", params.getString("Path")), true);
                    else if (fc != null && params.has("poi"))
                        SetSelectValue(fc, params.getJSONObject("poi"), true);
                }
            }
            else if (requestCode >= enumActivities.SubForm.getValue() && requestCode <= enumActivities.SubForm10.getValue())
            {
                // The sub-form's answer, once saved, becomes the field's value {id, txt}.
                FieldControl fc = FindField(pendingEid);
                if (resultCode != enumActivityResult.NONE.getValue() && resultCode != RESULT_CANCELED && fc != null && extras != null && extras.containsKey("JSONParams"))
                {
                    JSONObject params = new JSONObject(extras.getString("JSONParams"));
                    fc.control.setTag(new JSONObject().put("id", params.getString("AnswerGUID")).put("txt", Html.fromHtml(params.optString("Title", "")).toString()));
                    ShowHelperValue(fc);
                    modified = true;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onActivityResult");
        }
    }

    /**
     * A selector's choice for the field named by "eid" in the returned params.
     */
    private void Selected(int requestCode, JSONObject params) throws Exception
    {
        if (!params.has("eid"))
            return;
        FieldControl fc = FindField(params.getInt("eid"));
        if (fc == null)
            return;

        // An inventory's product: its counts are entered next.
        if (fc.fty.startsWith("inventory"))
        {
            if (params.has("ListDetName"))
                OpenConsignment(fc, -1, params.optString("ListDetGUID", ""), params.getString("ListDetName"));
            return;
        }

        JSONObject selected = new JSONObject();
        if (requestCode == enumActivities.OnlineEntitySelector.getValue())
        {
            JSONObject item = params.getJSONObject("Item");
            selected.put("id", item.has("GUID") ? item.getString("GUID") : item.optString("ID", ""));
            selected.put("txt", item.optString("Name", ""));
        }
        else if (requestCode == enumActivities.UsersListSelector.getValue())
        {
            selected.put("id", params.optString("UserGUID", params.optString("UserID", "")));
            selected.put("txt", (params.optString("FirstName", "") + " " + params.optString("LastName", "")).trim());
        }
        else if (requestCode == enumActivities.ListDetSelector.getValue() && params.has("ListDetName"))
        {
            selected.put("id", params.optString("ListDetGUID", ""));
            selected.put("txt", params.getString("ListDetName"));
        }
        else if (params.has("AssetGUID") && (requestCode == enumActivities.AssetsSelector.getValue() || params.optInt("ent") == enumEntities.Assets.getValue()))
        {
            selected.put("id", params.getString("AssetGUID"));
            selected.put("txt", params.optString("AssetName", ""));
        }
        else if (params.has("ItemGUID"))
        {
            selected.put("id", params.getString("ItemGUID"));
            selected.put("txt", params.optString("ItemName", ""));
        }
        else if (params.has("LocationGUID"))
        {
            selected.put("id", params.getString("LocationGUID"));
            selected.put("txt", params.optString("LocationName", ""));
        }
        else
            return;

        SetSelectValue(fc, selected, true);
    }

    private void ContactPicked(Uri uri)
    {
        Cursor cursor = null;
        try
        {
            FieldControl fc = FindField(pendingEid);
            if (fc == null)
                return;
            cursor = getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS }, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                String email = cursor.getString(0);
                if (email != null && isValidEmail(email.trim()))
                    AddEmail(fc, email.trim());
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ContactPicked");
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * A scanned code: a search key field, the tag assignment of the saved record, or a lookup.
     */
    private void Scanned(String code)
    {
        try
        {
            String fty = jsonElement != null ? jsonElement.optString("fty", "") : "";
            if (fty.equals("searchkey"))
            {
                FieldControl fc = FindField(jsonElement.getInt("eid"));
                if (fc != null)
                    ((EditText) fc.control).setText(code);
            }
            else if (fty.equals("scanbarcode") || fty.equals("scanqrcode"))
            {
                FieldControl fc = FindField(jsonElement.getInt("eid"));
                if (fc != null)
                {
                    JSONObject answer = new JSONObject().put("val", code).put("txt", code).put("for", "scan");
                    beAddress position = GpsAgent.GetInstance() == null ? null : GpsAgent.GetInstance().GetAddress(false);
                    if (position != null)
                        answer.put("lat", String.valueOf(position.Latitude)).put("lng", String.valueOf(position.Longitude))
                                .put("acc", position.Accuracy).put("pro", position.Provider).put("tim", position.GpsTime);
                    fc.control.setTag(answer);
                    ShowHelperValue(fc);
                    modified = true;
                }
            }
            else if (fty.equals("document"))
            {
                ArrayList<String> lines = new ArrayList<String>();
                for (String line : code.split("[\\n\\r\\u0000]+"))
                {
                    if (!line.trim().equals(""))
                        lines.add(line.trim());
                }
                JSONObject document = lines.size() > 0 ? LoadDocumentJSON(lines) : null;
                if (document != null)
                    readBarCode(document);
                else
                    Registry.ShowToast(getString(R.string.qrbarcode_invalid), Toast.LENGTH_LONG);
            }
            else if (fty.equals("assigntoentity") && jsonNFCData != null)
                AssignSavedRecordTag(code.replace(" ", ""));
            else
                MetaSearch_Scanned(code);
            jsonElement = null;
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Scanned");
        }
    }

    //endregion

    //region NFC

    /**
     * After a save with a tag to write (NFCWriteMode with jsonNFCData) the tag gets the record's
     * {ent, gui} and is assigned to it; a tag read for a search key fills the key.
     */
    @Override
    protected void readTag(NfcTag Tag, NdefMessage[] NdefMsgs)
    {
        try
        {
            if (NFCWriteMode && jsonNFCData != null && Tag != null)
            {
                if (alertDialog != null)
                    alertDialog.cancel();

                NdefMessage message = createNdefMessage(jsonNFCData.toString());
                if (message != null && write(message, Tag))
                    AssignSavedRecordTag(Tag.UniqueID.replace(" ", ""));
                intentProcessed = true;
                return;
            }

            if (Tag != null && jsonElement != null && (jsonElement.optString("fty", "").equals("searchkey") || jsonElement.optString("fty", "").equals("scanrfid")))
            {
                if (alertDialog != null)
                    alertDialog.cancel();
                FieldControl fc = FindField(jsonElement.getInt("eid"));
                String uid = Tag.UniqueID.replace(" ", "");
                if (fc != null && fc.fty.equals("scanrfid"))
                {
                    fc.control.setTag(new JSONObject().put("val", uid).put("txt", uid));
                    ShowHelperValue(fc);
                    modified = true;
                }
                else if (fc != null)
                    ((EditText) fc.control).setText(uid);
                jsonElement = null;
                intentProcessed = true;
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "readTag");
        }

        super.readTag(Tag, NdefMsgs);
    }

    /**
     * An ID document read for a "document" field.
     */
    @Override
    protected void readBarCode(JSONObject barcode)
    {
        try
        {
            if (jsonElement != null && jsonElement.optString("fty", "").equals("document"))
            {
                FieldControl fc = FindField(jsonElement.getInt("eid"));
                if (fc != null)
                {
                    fc.control.setTag(barcode);
                    ShowDocument(fc);
                    modified = true;
                }
                jsonElement = null;
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "readBarCode");
        }
        super.readBarCode(barcode);
    }

    @Override
    protected void readTagUHF(String uid)
    {
        if (NFCWriteMode && jsonNFCData != null)
        {
            if (alertDialog != null)
                alertDialog.cancel();
            AssignSavedRecordTag(uid.replace(" ", ""));
            intentProcessed = true;
            return;
        }
        super.readTagUHF(uid);
    }

    private void AssignSavedRecordTag(String tagUID)
    {
        try
        {
            if (new brSurveys().AssignTag(jsonNFCData.getInt("ent"), jsonNFCData.getString("gui"), tagUID))
            {
                NFCWriteMode = false;
                finish();
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "AssignSavedRecordTag");
        }
    }

    //endregion

    //region Updates from child screens

    /**
     * Receives the live updates MasterDetailExpanded broadcasts for this screen (PARENT_UI_GUID)
     * and handles them as its activity result.
     */
    protected void RegisterUpdatesReceiver()
    {
        if (updatesReceiver != null)
            return;
        updatesReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    Bundle extras = intent.getExtras();
                    if (extras == null || !UI_GUID.equals(extras.getString("PARENT_UI_GUID", "")))
                        return;
                    onActivityResult(extras.getInt("REQUEST_CODE"), extras.getInt("RESULT_CODE"), intent);
                }
                catch (Exception e)
                {
                    ExceptionsManager.Publish(e, "FormBuilder", "updatesReceiver.onReceive");
                }
            }
        };
        ContextCompat.registerReceiver(this, updatesReceiver, new IntentFilter(BROADCAST_ACTION_UPDATES), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    protected void UnregisterUpdatesReceiver()
    {
        try
        {
            if (updatesReceiver != null)
                unregisterReceiver(updatesReceiver);
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "UnregisterUpdatesReceiver");
        }
        updatesReceiver = null;
    }

    //endregion

    //region Print

    /**
     * Prints the answer with the survey's ZPL template: each [id] is replaced by the text of that
     * field's answer and the label is handed to the printing app.
     */
    public void PrintForm(android.app.Activity activity)
    {
        try
        {
            String template = jsonParams != null && jsonParams.has("SurveyGUID") ? new brSurveys().GetZPLTemplate(jsonParams.getString("SurveyGUID")) : "";
            if (template == null || template.equals(""))
            {
                Registry.ShowToast(getString(com.alvatix.R.string.print_error), Toast.LENGTH_LONG);
                return;
            }

            SaveAnswers();
            String label = template;
            for (int i = 0; i < jsonCurrentAnswers.length(); i++)
            {
                JSONObject answer = jsonCurrentAnswers.getJSONObject(i);
                label = label.replace("[" + answer.getString("id") + "]", ValueToText(answer.optString("fty", ""), answer.opt("val")));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, label);
            activity.startActivity(Intent.createChooser(intent, getString(com.alvatix.R.string.print)));
            Registry.ShowToast(getString(com.alvatix.R.string.print_message), Toast.LENGTH_SHORT);
        }
        catch (Exception e)
        {
            Registry.ShowToast(getString(com.alvatix.R.string.print_error), Toast.LENGTH_LONG);
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "PrintForm");
        }
    }

    //endregion
}
