package com.elledor.app.Locations;

import android.os.Bundle;
import android.view.Menu;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;

/**
 * A location's answer history on its own screen (opened from a form's menu), hosting
 * History_Fragment. The intent carries JSONParams (with LocationGUID) and LoadHistory.
 */
public class Location_History_Activity extends ActivityGenerics {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_history_activity);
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
            setTitle(getString(R.string.location_history));
            // After a restart the fragment manager brings the fragment back by itself.
            if (savedInstanceState == null) {
                // Only JSONParams goes in the arguments: the fragment also reads LoadHistory from
                // this intent (when its menu is built), and one history load is enough.
                Bundle args = new Bundle();
                args.putString("JSONParams", getIntent().getStringExtra("JSONParams"));
                History_Fragment.FragmentGenerics fragment = new History_Fragment.FragmentGenerics();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.locations_history_fragment, fragment).commit();
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }
}
