/*
 * Shows the read-only details of one asset, picked by assetGUID, as a dialog. It loads the asset
 * and its type through brAssets, builds the field layout from the type's field JSON with
 * FormBuilder, and fills that layout with the asset's stored values. From the dialog the user can
 * close it, start tag writing on the hosting ActivityGenerics, open AssetsForm to edit, or show
 * the asset on the map plugin. assetGUID must be set before the view is created, and it survives
 * recreation through the saved state bundle. When the edit form returns UPDATED, the controls are
 * rebuilt and activityResult records the change.
 */
package com.elledor.app.Assets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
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
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.maps.enumMapActions;

import org.json.JSONArray;
import org.json.JSONObject;

public class Asset_Info extends DialogFragment {
    /**
     * Stays NONE until onActivityResult receives an UPDATED result from AssetsForm, so a caller
     * can read it after the dialog closes to learn whether the asset changed.
     */
    public enumActivityResult  activityResult = enumActivityResult.NONE;
    /**
     * Set by InitControls; btnAction_Click and its menu handlers read it, so they depend on
     * InitControls having found the asset.
     */
    private beAsset asset = null;
    /**
     * An empty GUID means there is nothing to show: InitControls then wires only the close button.
     */
    public String assetGUID = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // When the system recreates the fragment, field values are lost, so the GUID saved in
        // onSaveInstanceState is restored here before InitControls reads it.
        if (savedInstanceState != null && savedInstanceState.getString("assetGUID") != null)
            assetGUID = savedInstanceState.getString("assetGUID");
        // Inflated without attaching to the container; the dialog machinery attaches the returned
        // view.
        View _view = inflater.inflate(R.layout.asset_info, container, false);
        InitControls(inflater, _view);
        return _view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads back.
        outState.putString("assetGUID", assetGUID);
    }

    private void InitControls(final LayoutInflater inflater, View _layout)
    {
        // Any exception from lookup, JSON parsing or field rendering is published, and the dialog
        // stays with only the controls set up before the failure.
        try {
            ///INICIALIZACIÓN DE CONTROLES
            ((Button) _layout.findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The close button is wired before the early returns below, so the dialog
                        // can still be closed when the GUID is empty or the asset is not found.
                        dismiss();
                    } catch (Exception ex) {
                    }
                }
            });

            if (assetGUID.equals("")) {
                return;
            }

            brAssets assets = new brAssets();
            FormBuilder formBuilder = new FormBuilder();
            // Assigns and tests in one step; if the asset is missing, the tag icon, action button
            // and fields are left unset.
            if ((asset = assets.GetAsset(assetGUID)) == null) {
                return;
            }

            Registry registry = Registry.GetInstance();
            ImageView imgTag = (ImageView) _layout.findViewById(R.id.imgTag);
            //Si el usuario tiene permisos para modificar los activos
            if (registry.HasPermissions("ASSETS", "U"))
            {
                // The tag icon is clickable only when the user holds the "U" permission on
                // "ASSETS"; otherwise it only shows whether a tag exists.
                imgTag.setOnClickListener(new ImageView.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            btnTag_Click(view);
                        } catch (Exception ex){}
                    }
                });
            }

            Button btnAction = (Button)_layout.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        btnAction_Click(view);
                    } catch (Exception ex) {}
                }
            });

            // btnTag_Click reads the tag UID kept on the view to choose between a first write and
            // a replacement; an empty UID shows the white icon, any other the blue one.
            imgTag.setTag(asset.TagUID);
            if (asset.TagUID.equals("")) {
                imgTag.setImageResource(R.drawable.tag_white_icon);
            }else{
                imgTag.setImageResource(R.drawable.tag_blue_icon);
            }

            // An empty JSONValues string means the asset has no stored answers, so an empty array
            // is passed on.
            JSONArray jsonValues = new JSONArray();
            if (!asset.JSONValues.equals(""))
                jsonValues = new JSONArray(asset.JSONValues);

            beAssetType assetType = assets.GetAssetType(asset.AssetTypeGUID);

            //Titulo Control FormBuilder
            ((TextView) _layout.findViewById(R.id.tbxTitle)).setText(asset.Name);

            JSONArray jsonFields = new JSONArray();
            // A type with no field definitions is treated the same as an empty array.
            if (assetType.JSONFields.equals(""))
            {
                jsonFields = new JSONArray();
            }else{
                jsonFields = new JSONArray(assetType.JSONFields);
            }

            ///Si el objeto esta vacio se agrega una página
            if (jsonFields.length() == 0) {
                // A type without pages gets one empty page titled with the type name, so the
                // flattening step always receives at least one page.
                JSONObject jsonPage = new JSONObject();
                jsonPage.put("fty", "page");
                jsonPage.put("tit", assetType.Name);
                jsonPage.put("fie", new JSONArray());
                jsonFields.put(jsonPage);
            }else{
                //El primer elemento debe ser un objeto (lanza excepción si no lo es)
                jsonFields.getJSONObject(0);
            }

            //Convertir a un formulario plano la estructura.
            jsonFields = formBuilder.ConvertToFlatForm(jsonFields);
            // Renders the flattened field list into fieldsLayout, filled with the asset's stored
            // values.
            formBuilder.Control_Descriptors(inflater, (LinearLayout) _layout.findViewById(R.id.fieldsLayout), jsonFields, jsonValues);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    public void btnTag_Click(View v) {
        try {
            // An empty UID starts writing at once. An existing tag first asks for confirmation,
            // because writing replaces it. Both paths set NFCWriteMode before ScanTagToWrite.
            final String TagUID = v.getTag().toString();
            // The host activity must be an ActivityGenerics; any exception here ends in the empty
            // catch below, with no message.
            final ActivityGenerics activity = (ActivityGenerics)getActivity();
            if (TagUID.equals("")) {
                activity.NFCWriteMode = true;
                activity.ScanTagToWrite();
            }else{
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.confirm_changetag_title))
                        .setMessage(getString(R.string.confirm_change_assettag))
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling only closes the prompt; write mode is left untouched.
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.NFCWriteMode = true;
                                activity.ScanTagToWrite();
                            }
                        })
                        .show();
            }
        } catch (Exception ex){
        }
    }

    ///EVENTO DISPARADO AL CLIC SOBRE EL BOTÓN DE ACCIONES (EDITAR)
    public void btnAction_Click(View view)
    {
        try
        {
            Registry registry = Registry.GetInstance();
            // The popup is anchored to the action button itself.
            PopupMenu actionMenu = new PopupMenu(view.getContext(), view.findViewById(R.id.btnAction));
            Menu menu = actionMenu.getMenu();

            ///Si se tiene privilegios para modificar se habilita el acceso a la forma
            menu.add(0, 1, 0, getString(R.string.btn_edit)).setEnabled(registry.HasPermissions("ASSETS", "U"));
            // A latitude of exactly 0 is treated as no location. For example, an asset at latitude
            // 0, longitude 10 gets no map item, even with maps enabled.
            if (GpsAgent.Settings.MapsEnabled && asset.Latitude != 0) {
                menu.add(0, 2, 0, getString(R.string.address_map));
            }

            actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case 1: {
                                try {
                                    // AssetsForm treats a non-empty AssetGUID as editing an
                                    // existing asset, so these parameters open the form on this
                                    // record.
                                    JSONObject jsonParams = new JSONObject();
                                    jsonParams.put("Entity", enumEntities.Assets.getValue());
                                    jsonParams.put("AssetGUID", asset.GUID);
                                    jsonParams.put("AssetTypeGUID", asset.AssetTypeGUID);
                                    Intent formActivity = new Intent(getActivity(), AssetsForm.class);
                                    formActivity.putExtra("JSONParams", jsonParams.toString());
                                    // Started from the fragment, so the result comes back to this
                                    // fragment's onActivityResult with the same request code.
                                    startActivityForResult(formActivity, enumActivities.AssetsForm.getValue());
                                }catch (Exception ex){
                                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAction");
                                }
                                // Every branch returns false after handling the item.
                                return false;
                            }
                            case 2: {
                                //Usa el plugin para obtener un objeto del mapa
                                Registry registry = Registry.GetInstance();
                                // The map engine may be absent; then choosing the item does
                                // nothing.
                                ICoreMaps mapEngine = registry.GetMapPlugin().GetMapEngine();
                                if (mapEngine != null) {
                                    JSONObject jsonParams = new JSONObject();
                                    jsonParams.put("Name", asset.Name);
                                    jsonParams.put("Latitude", asset.Latitude);
                                    jsonParams.put("Longitude", asset.Longitude);
                                    jsonParams.put("FullAddress", asset.LocationName);
                                    jsonParams.put("Entity", enumEntities.Assets.getValue());
                                    jsonParams.put("EntityGUID", asset.GUID);
                                    // PAINT_MARKER asks the engine to draw a marker at the asset's
                                    // coordinates, labelled with its name and address.
                                    jsonParams.put("Action", enumMapActions.PAINT_MARKER.getValue());
                                    mapEngine.ShowMarker(jsonParams);
                                }
                                return false;
                            }
                            default:
                                return false;
                        }
                    }catch (Exception ex){
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Control_Address.OnMenuItemClickListener");
                        return false;
                    }

                }
            });
            actionMenu.show();
        }catch (Exception ex) {}
    }

    ///EVENTO DE RETORNO DE LA ACTIVIDAD
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        try
        {
            ///Formas disponibles para llamados de actividades
            if (requestCode == enumActivities.AssetsForm.getValue()) {
                // Only an UPDATED result changes activityResult; any other code from the form
                // leaves it as it was.
                if (resultCode == enumActivityResult.UPDATED.getValue()) {
                    activityResult = enumActivityResult.UPDATED;
                    //recibe el JSONParams devuelto por la forma
                    Bundle extras = (data != null)? data.getExtras() : null;
                    if (extras != null) {
                        //Obtiene la información enviada desde el objeto invocado
                        JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
                        String AssetGUID = jsonParams.getString("AssetGUID");
                        brAssets assets = new brAssets();
                        ///RECARGAR DATOS DE LA ACTIVIDAD DE FICHA DE ACTIVOS
                        if (assets.GetAsset(AssetGUID) != null) {
                            //Refrescar los controles del fragmento
                            Fragment fragment = getFragmentManager().findFragmentByTag("AssetInfo");
                            // The fragment is found by the tag "AssetInfo", so the dialog must
                            // have been shown under that tag. InitControls reloads using this
                            // fragment's assetGUID field, not the GUID returned in the result.
                            InitControls((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), fragment.getView());
                        }
                    }
                }
            }
        }catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
        } catch (Throwable throwable) {
            // Throwables that are not Exceptions, such as Errors, are rethrown unchanged.
            throw throwable;
        }
    }
}
