package com.elledor.app.Surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elledor.app.Assets.AssetsForm;
import com.elledor.app.Items.ItemsForm;
import com.elledor.app.Locations.LocationsForm;
import com.elledor.app.R;

import core.dataaccess.Connection;
import core.general.Registry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Records edited through the form engine: a list item (ListDetForm, then ListDetView) and a new
 * location (LocationsForm).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFormsTest
{
    private Registry registry;
    private SQLiteDatabase db;

    @Before
    public void signIn() throws Exception
    {
        registry = (Registry) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(registry.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        registry.InitializeApp(registry);
        registry.LoggedIn(1, 1, "token", registry);
        db = new Connection().GetConnection();
    }

    private <T extends FormBuilder> T open(Class<T> screen, JSONObject params)
    {
        Intent intent = new Intent(registry, screen);
        intent.putExtra("JSONParams", params.toString());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The main control of field index of the first page. */
    @SuppressWarnings("unchecked")
    private static <V> V control(FormBuilder form, int index) throws Exception
    {
        int eid = form.jsonQuestions.getJSONObject(0).getJSONArray("fie").getJSONObject(index).getInt("eid");
        return (V) form.findViewById(eid);
    }

    private static void done(Activity form)
    {
        form.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void listItemAddedThenViewed() throws Exception
    {
        db.execSQL("INSERT INTO Lists (GUID, CompanyID, Name, JSONProperties, JSONFields, JSONDescriptors, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "LS1", 1, "Tools", "", "[{\"tit\":\"Tool\",\"fie\":[{\"id\":\"brand\",\"fty\":\"text\",\"lab\":\"Brand\"}]}]",
                        "[{\"id\":\"brand\",\"fty\":\"text\",\"lab\":\"Brand\"}]", "2026-01-01 00:00:00" });

        ListDetForm form = open(ListDetForm.class, new JSONObject().put("ListGUID", "LS1"));
        String guid = form.jsonParams.getString("GUID");
        // The name field goes first, then the list's own fields.
        ((EditText) control(form, 1)).setText("Acme");
        done(form);
        assertTrue("a nameless item is refused", !form.isFinishing());

        ((EditText) control(form, 0)).setText("Drill");
        done(form);
        assertTrue(form.isFinishing());
        Cursor row = db.rawQuery("SELECT Name, JSONValues FROM ListsDet WHERE GUID = ?", new String[] { guid });
        assertTrue(row.moveToFirst());
        assertEquals("Drill", row.getString(0));
        assertTrue(row.getString(1), new JSONObject(row.getString(1)).getJSONArray("fie").toString().contains("\"Acme\""));
        row.close();

        ListDetView view = open(ListDetView.class, new JSONObject().put("GUID", guid));
        assertEquals("Drill", ((TextView) view.findViewById(R.id.tbxTitle)).getText().toString());
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.fieldsLayout);
        assertEquals("Acme", ((TextView) rows.getChildAt(0).findViewById(R.id.lblValue)).getText().toString());
    }

    @Test
    public void assetAddedThenEdited() throws Exception
    {
        db.execSQL("INSERT INTO AssetsTypes (GUID, CompanyID, Name, JSONFields, JSONDescriptors, JSONProperties, IsDeleted, UpdatedOn) VALUES (?,?,?,?,?,?,0,?)",
                new Object[] { "AT1", 1, "Pump", "[{\"fty\":\"page\",\"tit\":\"Pump\",\"fie\":[{\"id\":\"power\",\"fty\":\"numeric\",\"lab\":\"kW\"}]}]", "[]", "", "2026-01-01 00:00:00" });

        AssetsForm form = open(AssetsForm.class, new JSONObject().put("AssetTypeGUID", "AT1").put("LocationGUID", "L1"));
        String guid = form.jsonParams.getString("AssetGUID");
        // Header fields name, make, model, serial number and path come before the type's fields.
        ((EditText) control(form, 0)).setText("P-100");
        ((EditText) control(form, 5)).setText("7.5");
        done(form);
        assertTrue(form.isFinishing());

        AssetsForm edit = open(AssetsForm.class, new JSONObject().put("AssetGUID", guid));
        assertEquals("P-100", ((EditText) control(edit, 0)).getText().toString());
        assertEquals("7.5", ((EditText) control(edit, 5)).getText().toString());
        ((EditText) control(edit, 1)).setText("Acme");
        done(edit);
        assertTrue(edit.isFinishing());
        Cursor row = db.rawQuery("SELECT Name, Make, JSONValues FROM Assets WHERE GUID = ?", new String[] { guid });
        assertTrue(row.moveToFirst());
        assertEquals("P-100", row.getString(0));
        assertEquals("Acme", row.getString(1));
        assertTrue(row.getString(2), row.getString(2).contains("\"7.5\""));
        row.close();
    }

    @Test
    public void itemAddedWithPriceAndCost() throws Exception
    {
        db.execSQL("INSERT INTO ItemsTypes (GUID, CompanyID, Name, JSONFields, JSONDescriptors, JSONProperties, IsDeleted, UpdatedOn) VALUES (?,?,?,?,?,?,0,?)",
                new Object[] { "IT1", 1, "Part", "", "[]", "", "2026-01-01 00:00:00" });

        ItemsForm form = open(ItemsForm.class, new JSONObject().put("ItemTypeGUID", "IT1"));
        String guid = form.jsonParams.getString("ItemGUID");
        ((EditText) control(form, 0)).setText("Valve");
        ((EditText) control(form, 1)).setText("12.5");
        done(form);
        assertTrue("price and cost are required", !form.isFinishing());

        ((EditText) control(form, 2)).setText("8");
        done(form);
        assertTrue(form.isFinishing());
        Cursor row = db.rawQuery("SELECT Name, Price, Cost FROM Items WHERE GUID = ?", new String[] { guid });
        assertTrue(row.moveToFirst());
        assertEquals("Valve", row.getString(0));
        assertEquals(12.5, row.getDouble(1), 0.001);
        assertEquals(8, row.getDouble(2), 0.001);
        row.close();
    }

    @Test
    public void newLocationSavedWithItsAddress() throws Exception
    {
        db.execSQL("INSERT INTO LocationsTypes (GUID, CompanyID, Name, JSONFields, JSONProperties, JSONDescriptors, IsDeleted, UpdatedOn) VALUES (?,?,?,?,?,?,0,?)",
                new Object[] { "LT1", 1, "Store", "", "", "[]", "2026-01-01 00:00:00" });

        LocationsForm form = open(LocationsForm.class, new JSONObject().put("LocationTypeGUID", "LT1"));
        String guid = form.jsonParams.getString("LocationGUID");
        ((EditText) control(form, 0)).setText("North store");
        LinearLayout address = control(form, 1);
        ((EditText) address.findViewById(R.id.tbxStreet1)).setText("Main St 1");
        ((EditText) address.findViewById(R.id.tbxCity)).setText("Springfield");
        ((EditText) control(form, 3)).setText("north@example.com");
        done(form);

        assertTrue(form.isFinishing());
        Cursor row = db.rawQuery("SELECT Name, Address1, City, Email FROM Locations WHERE GUID = ?", new String[] { guid });
        assertTrue(row.moveToFirst());
        assertEquals("North store", row.getString(0));
        assertEquals("Main St 1", row.getString(1));
        assertEquals("Springfield", row.getString(2));
        assertEquals("north@example.com", row.getString(3));
        row.close();
    }
}
