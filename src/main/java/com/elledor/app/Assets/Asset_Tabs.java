package com.elledor.app.Assets;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.Location_Tabs;
import com.elledor.app.R;
import com.elledor.app.Surveys.brSurveys;

import core.exceptions.ExceptionsManager;
import core.general.enumActivityResult;
import core.nfc.NfcTag;

import org.json.JSONObject;

/**
 * An asset's screen: tabs for its details and its answer history, over a ViewPager (as
 * Location_Tabs). Each tab's fragment gets the intent's JSONParams (AssetGUID, and from the list
 * LocationName) as its "JSONParams" argument. The result is UPDATED with the same JSONParams.
 */
public class Asset_Tabs extends ActivityGenerics {
    private String assetGUID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_tabs);
        InitControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The hosted fragments add their own items and handle the home arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void InitControls() {
        try {
            String jsonParams = getIntent().getStringExtra("JSONParams");
            JSONObject params = new JSONObject(jsonParams);
            assetGUID = params.getString("AssetGUID");

            beAsset asset = new brAssets().GetAsset(assetGUID);
            if (asset != null)
                setTitle(asset.Name);

            Bundle args = new Bundle();
            args.putString("JSONParams", jsonParams);
            final Fragment[] fragments = new Fragment[] {
                    new Asset_Fragment.FragmentGenerics(),
                    new Asset_History_Fragment.FragmentGenerics()};
            final int[] titles = new int[] {R.string.asset_info, R.string.asset_history};
            for (Fragment fragment : fragments)
                fragment.setArguments(new Bundle(args));

            Location_Tabs.InitTabs(this, (TabHost) findViewById(android.R.id.tabhost), (ViewPager) findViewById(R.id.pager), fragments, titles);

            Intent data = new Intent();
            data.putExtra("JSONParams", jsonParams);
            setResult(enumActivityResult.UPDATED.getValue(), data);

            setNfcDetecting(true);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    /**
     * While the details tab waits for a tag to write (its tag button), the tag gets this asset and
     * is assigned to it; otherwise the tag is read as on every screen.
     */
    @Override
    protected void readTag(NfcTag tag, NdefMessage[] msgs) {
        if (!NFCWriteMode) {
            super.readTag(tag, msgs);
            return;
        }
        try {
            if (alertDialog != null)
                alertDialog.cancel();
            JSONObject data = new JSONObject();
            data.put("ent", enumEntities.Assets.getValue());
            data.put("gui", assetGUID);
            if (write(createNdefMessage(data.toString()), tag)) {
                // Kept without spaces, as meta-search looks scanned codes up.
                String uid = tag.UniqueID.replace(" ", "");
                new brSurveys().AssignTag(enumEntities.Assets.getValue(), assetGUID, uid);
                View imgTag = findViewById(R.id.imgTag);
                if (imgTag != null)
                    imgTag.setTag(uid);
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readTag");
        } finally {
            NFCWriteMode = false;
            intentProcessed = true;
        }
    }
}
