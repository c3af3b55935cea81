package com.elledor.app.Assets;

import android.os.Bundle;
import android.view.Menu;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;

/**
 * An asset's answer history on its own screen (opened from a form's menu), hosting
 * Asset_History_Fragment. The intent carries JSONParams (with AssetGUID) and LoadHistory.
 */
public class Asset_History_Activity extends ActivityGenerics {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_history_activity);
        InitControls(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void InitControls(Bundle savedInstanceState) {
        try {
            setTitle(getString(R.string.asset_history));
            // After a restart the fragment manager brings the fragment back by itself.
            if (savedInstanceState == null) {
                // Only JSONParams goes in the arguments: the fragment also reads LoadHistory from
                // this intent (when its menu is built), and one history load is enough.
                Bundle args = new Bundle();
                args.putString("JSONParams", getIntent().getStringExtra("JSONParams"));
                Asset_History_Fragment.FragmentGenerics fragment = new Asset_History_Fragment.FragmentGenerics();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.assets_history_fragment, fragment).commit();
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }
}
