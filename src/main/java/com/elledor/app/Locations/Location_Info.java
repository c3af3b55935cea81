/*
 * Shows a dialog with the details of one stored location, chosen by locationGUID, which the caller
 * sets before display and which survives recreation through the saved-state bundle. InitControls
 * loads the location and its type through brLocations and puts the visible fixed contact and
 * address fields ahead of the type's own fields. It then hands the form definition and the stored
 * answers to FormBuilder, which draws them. The tag icon starts an NFC tag write on the host
 * ActivityGenerics, and the action button offers editing in LocationsForm or a map marker.
 * JSONExists and JSONExistsObj are the index lookups that this merging relies on.
 */
package com.elledor.app.Locations;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;

import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;
import core.gps.GpsAgent;
import core.maps.enumMapActions;

import org.json.JSONArray;
import org.json.JSONObject;

public class Location_Info extends DialogFragment {
    /**
     * Loaded in InitControls and read again by the popup menu handlers; it stays null when the
     * GUID is empty or unknown, and in that case no listener that reads it is installed.
     */
    private beLocation location = null;
    /**
     * Set by the caller before the dialog is shown; an empty value means InitControls wires up
     * nothing but the back button.
     */
    public String locationGUID = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the caller's assignment is gone, so the GUID that onSaveInstanceState
        // wrote is read back before the controls are built.
        if (savedInstanceState != null && savedInstanceState.getString("locationGUID") != null)
            locationGUID = savedInstanceState.getString("locationGUID");
        View v = inflater.inflate(R.layout.location_info, container, false);
        InitControls(inflater, v, savedInstanceState);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads, so a recreated dialog shows the same
        // location.
        outState.putString("locationGUID", locationGUID);
    }

    private void InitControls(final LayoutInflater inflater, View v, Bundle savedInstanceState) {
        try {
            // Atrás
            Button btn = (Button)v.findViewById(R.id.btnLeft);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    } catch (Exception ex) { }
                }
            });

            // When no GUID was given, or the location is not found, the tag icon and the action
            // button stay without listeners.
            if (!locationGUID.equals("")) {

                brLocations Locations = new brLocations();
                FormBuilder oFormBuilder = new FormBuilder();
                location = Locations.GetLocation(locationGUID);
                if (location != null) {
                    ImageView imgTag = (ImageView)v.findViewById(R.id.imgTag);
                    // Only users with the update right on locations get a clickable tag icon; for
                    // other users the icon only shows the tag state.
                    if (Registry.GetInstance().HasPermissions("LOCATIONS", "U")) {
                        imgTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    btnTag_Click(v);

                                } catch (Exception ex) { }
                            }
                        });
                    }

                    Button btnAction = (Button)v.findViewById(R.id.btnAction);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                btnAction_Click(v);
                            } catch (Exception ex) { }
                        }
                    });

                    // Tag
                    imgTag.setTag(location.TagUID);
                    // The view's tag carries the TagUID, so btnTag_Click can tell whether a tag is
                    // already linked; the blue icon marks a linked tag and the white icon an
                    // unlinked one.
                    if (location.TagUID.equals("")) {
                        imgTag.setImageResource(R.drawable.tag_white_icon);
                    } else {
                        imgTag.setImageResource(R.drawable.tag_blue_icon);
                    }


                    JSONArray jsonInitial;
                    // Stored answers for the type's own fields, or an empty array when none were
                    // saved; the fixed fields' answers are appended to it further down.
                    if (!location.JSONValues.equals("")) {
                        jsonInitial = new JSONArray(location.JSONValues);
                    } else {
                        jsonInitial = new JSONArray();
                    }
                    beLocationType locationType = Locations.GetLocationType(location.LocationTypeGUID);
                    TextView tbxTitle = (TextView)v.findViewById(R.id.tbxTitle);
                    tbxTitle.setText(location.Name);

                    JSONArray jsonQuestions;
                    // JSONFields is an array of pages. With no fields, a single empty page titled
                    // with the type name is created; otherwise only the first page receives the
                    // fixed fields.
                    if (!locationType.JSONFields.equals("")) {
                        jsonQuestions = new JSONArray(locationType.JSONFields);
                    } else {
                        jsonQuestions = new JSONArray();
                    }
                    JSONObject elementPage;
                    if (jsonQuestions.length() == 0) {
                        elementPage = new JSONObject();
                        elementPage.put("fty", "page");
                        elementPage.put("tit", locationType.Name);
                        elementPage.put("fie", new JSONArray());
                        jsonQuestions.put(elementPage);
                    } else {
                        // getJSONObject returns the object held inside jsonQuestions, so putting a
                        // new fie array on elementPage later changes jsonQuestions itself, and
                        // jsonQuestions is what gets rendered.
                        elementPage = jsonQuestions.getJSONObject(0);
                    }

                    JSONObject jsonProperties;
                    if (!locationType.JSONProperties.equals("")) {
                        jsonProperties = new JSONObject(locationType.JSONProperties);
                    } else {
                        jsonProperties = new JSONObject();
                    }

                    JSONArray jsonHiddenFields;
                    // hiddenFields lists the names of fixed fields that this dialog leaves out
                    // entirely.
                    if (jsonProperties.has("hiddenFields")) {
                        jsonHiddenFields = jsonProperties.getJSONArray("hiddenFields");
                    } else {
                        jsonHiddenFields = new JSONArray();
                    }

                    //region <Elementos fijos del formulario>
                    JSONObject jsonAddress = new JSONObject();
                    // The address descriptor gets no val here; its value goes into jsonInitial
                    // below as a nested object.
                    jsonAddress.put("lab", getString(R.string.location_address));
                    jsonAddress.put("id", "address");
                    jsonAddress.put("fty", "address");
                    jsonAddress.put("req", true);

                    JSONObject jsonContactName = new JSONObject();
                    jsonContactName.put("lab", getString(R.string.contactName));
                    jsonContactName.put("id", "contactname");
                    jsonContactName.put("fty", "text");
                    jsonContactName.put("mle", 100);
                    jsonContactName.put("req", false);
                    jsonContactName.put("val", location.ContactName);

                    JSONObject jsonEmail = new JSONObject();
                    jsonEmail.put("lab", getString(R.string.email));
                    jsonEmail.put("id", "email");
                    jsonEmail.put("fty", "email");
                    jsonEmail.put("mle", 100);
                    jsonEmail.put("req", false);
                    jsonEmail.put("val", location.Email);

                    JSONObject jsonPhone = new JSONObject();
                    jsonPhone.put("lab", getString(R.string.phone));
                    jsonPhone.put("id", "phone");
                    jsonPhone.put("fty", "phone");
                    jsonPhone.put("mle", 50);
                    jsonPhone.put("req", false);
                    jsonPhone.put("val", location.Phone);

                    JSONObject jsonFax = new JSONObject();
                    jsonFax.put("lab", getString(R.string.fax));
                    jsonFax.put("id", "fax");
                    jsonFax.put("fty", "phone");
                    jsonFax.put("mle", 50);
                    jsonFax.put("req", false);
                    jsonFax.put("val", location.Fax);
                    //endregion

                    String jsonCurrent = elementPage.getJSONArray("fie").toString();
                    // Strips the outer brackets so the page's existing field objects can be
                    // spliced as raw text after the fixed ones; an empty page gives an empty
                    // string.
                    jsonCurrent = jsonCurrent.substring(1, jsonCurrent.length() - 1);

                    // A fixed field is emitted only when its lookup key (address, contactName,
                    // email, phone or fax) is absent from hiddenFields, and every emitted field
                    // ends in a comma except fax when nothing follows it.
                    if (jsonCurrent.equals("")) {
                        jsonCurrent = "["
                                + ((JSONExists(jsonHiddenFields, "address") == -1) ? jsonAddress.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "contactName") == -1) ? jsonContactName.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "email") == -1) ? jsonEmail.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "phone") == -1) ? jsonPhone.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "fax") == -1) ? jsonFax.toString() : "")
                                + "]";
                    } else {
                        jsonCurrent = "["
                                + ((JSONExists(jsonHiddenFields, "address") == -1) ? jsonAddress.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "contactName") == -1) ? jsonContactName.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "email") == -1) ? jsonEmail.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "phone") == -1) ? jsonPhone.toString() + "," : "")
                                + ((JSONExists(jsonHiddenFields, "fax") == -1) ? jsonFax.toString() + "," : "")
                                + jsonCurrent + "]";
                    }
                    // Removes a comma left dangling before the closing bracket. For example, with
                    // fax hidden on an empty page the text ends in the phone object followed by
                    // ",]", and that becomes "]". With all five fields hidden, an empty page
                    // yields [].
                    jsonCurrent = jsonCurrent.replaceAll(",]", "]");

                    // Parsing the spliced text back into a JSONArray leaves the page listing the
                    // visible fixed fields first, followed by the type's own fields.
                    elementPage.put("fie", new JSONArray(jsonCurrent));

                    // The keys st1, cit, sta, pos, lat and lng match the ones LocationsForm reads
                    // back from the address answer when it saves.
                    JSONObject jsonAddressValues = new JSONObject();
                    jsonAddressValues.put("st1", location.Address.Address1);
                    jsonAddressValues.put("cit", location.Address.City);
                    jsonAddressValues.put("sta", location.Address.State);
                    jsonAddressValues.put("pos", location.Address.PostalCode);
                    jsonAddressValues.put("lat", location.Address.Latitude);
                    jsonAddressValues.put("lng", location.Address.Longitude);

                    // Any stored address answer is dropped, so only the one built from the
                    // location's current Address is shown.
                    int index = JSONExistsObj(jsonInitial, "id", "address");
                    if (index != -1) {
                        if (index != -1) {
                            jsonInitial.remove(index);
                        }
                    }
                    JSONObject jsonAddressInitial = new JSONObject();
                    jsonAddressInitial.put("id", "address");
                    jsonAddressInitial.put("fty", "address");
                    jsonAddressInitial.put("val", jsonAddressValues);
                    jsonInitial.put(jsonAddressInitial);

                    // The whole descriptors, including their val, are added as answers, so the
                    // fixed fields always show the location's own properties.
                    jsonInitial.put(jsonContactName);
                    jsonInitial.put(jsonEmail);
                    jsonInitial.put(jsonPhone);
                    jsonInitial.put(jsonFax);

                    // FormBuilder flattens the page structure into a field list and builds the
                    // controls inside fieldsLayout, using jsonInitial as the answers.
                    JSONArray jsonFlat = oFormBuilder.ConvertToFlatForm(jsonQuestions);
                    LinearLayout fieldsLayout = (LinearLayout)v.findViewById(R.id.fieldsLayout);
                    oFormBuilder.Control_Descriptors(inflater, fieldsLayout, jsonFlat, jsonInitial);
                }
            }
        } catch (Exception ex) {
            // Any parse or lookup failure is published here and leaves whatever controls were
            // already set up.
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    /**
     * The clicked view's tag holds the location's TagUID. When no tag is linked yet, the host
     * activity goes straight into NFC write mode; when a tag is linked, the user must first
     * confirm replacing it. In both cases NFCWriteMode is set before
     * ActivityGenerics.ScanTagToWrite is called. Errors, including a host that is not an
     * ActivityGenerics, are swallowed.
     */
    public void btnTag_Click(View v) {
        try {
            final String TagUID = v.getTag().toString();

            final ActivityGenerics activity = (ActivityGenerics)getActivity();
            if (TagUID.equals("")) {
                activity.NFCWriteMode = true;
                activity.ScanTagToWrite();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.confirm_changetag_title))
                        .setMessage(getString(R.string.confirm_change_locationtag))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog_, int which) {
                                        dialog_.cancel();
                                    }
                                }).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog_, int which) {
                        activity.NFCWriteMode = true;
                        activity.ScanTagToWrite();


                    }
                }).show();
            }
        } catch (Exception ex) { }
    }

    /**
     * Item 1 opens LocationsForm for a result, passing the location and type GUIDs, and is greyed
     * out without the update right. Item 2 sends the name, coordinates and full address to the map
     * plugin's engine to paint a marker, and it does nothing when no engine is available.
     */
    public void btnAction_Click(View v) {
        try {
            Registry OApplication = Registry.GetInstance();
            // v is the clicked button, and findViewById on a view returns that view itself when
            // its id matches, so the popup is anchored on the button.
            PopupMenu popup = new PopupMenu(v.getContext(), v.findViewById(R.id.btnAction));
            Menu paramMenu = popup.getMenu();
            MenuItem editItem = paramMenu.add(0, 1, 0, getString(R.string.btn_edit));
            editItem.setEnabled(OApplication.HasPermissions("LOCATIONS", "U"));
            if (GpsAgent.Settings.MapsEnabled) {
                // A zero latitude counts as no coordinates, so the map item is omitted; Address is
                // checked for null before it is read.
                if (location.Address != null && location.Address.Latitude != 0) {
                    paramMenu.add(0, 2, 0, getString(R.string.address_map));
                }
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case 1:
                                try {
                                    JSONObject jsonParams = new JSONObject();
                                    jsonParams.put("Entity", enumEntities.Locations.getValue());
                                    jsonParams.put("LocationGUID", location.GUID);
                                    jsonParams.put("LocationTypeGUID", location.LocationTypeGUID);

                                    Intent activity = new Intent(getActivity(), LocationsForm.class);
                                    activity.putExtra("JSONParams", jsonParams.toString());
                                    startActivityForResult(activity, enumActivities.Locations.getValue());
                                } catch (Exception ex) {
                                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAction");
                                }
                                break;
                            case 2:
                                Registry OApplication = Registry.GetInstance();
                                ICoreMaps mapEngine = OApplication.GetMapPlugin().GetMapEngine();
                                if (mapEngine != null) {
                                    JSONObject jsonParams = new JSONObject();
                                    jsonParams.put("Name", location.Name);
                                    jsonParams.put("Latitude", location.Address.Latitude);
                                    jsonParams.put("Longitude", location.Address.Longitude);
                                    jsonParams.put("FullAddress", location.Address.GetFullAddress());
                                    jsonParams.put("Entity", enumEntities.Locations.getValue());
                                    jsonParams.put("EntityGUID", location.GUID);
                                    jsonParams.put("Action", enumMapActions.PAINT_MARKER.getValue());

                                    mapEngine.ShowMarker(jsonParams);
                                }
                                break;
                        }
                    } catch (Exception ex) {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Control_Address.OnMenuItemClickListener");
                    }
                    return false;
                }
            });
            popup.show();

        } catch (Exception ex) { }
    }

    /**
     * Returns the index of the first element whose string form equals Value, or -1. Elements that
     * cannot be read as a string are skipped. A null array fails before the loop, is published and
     * also gives -1. Example: for ["fax","email"] and Value email the result is 1.
     */
    protected int JSONExists(JSONArray jsonArray, String Value) {
        int retVal = -1;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String text = jsonArray.getString(i);
                    if (text.equals(Value)) {
                        return i;
                    }
                } catch (Exception ex) { }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "JSONExists");
        }
        return retVal;
    }

    /**
     * Returns the index of the first object whose FieldName member equals Value, or -1, and also
     * -1 for a null array. Elements that are not objects or lack the member are skipped through
     * the inner catch, so a mixed array is still searched to the end.
     */
    protected int JSONExistsObj(JSONArray jsonArray, String FieldName, String Value) {
        int retVal = -1;
        try {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonAnswer = jsonArray.getJSONObject(i);
                        String text = jsonAnswer.getString(FieldName);
                        if (text.equals(Value)) {
                            return i;
                        }
                    } catch (Exception ex) { }
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "JSONExistsObj");
        }
        return retVal;
    }
}
