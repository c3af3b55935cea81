package com.elledor.app.Locations;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elledor.app.Assets.Assets_Fragment;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.brSurveys;

import core.exceptions.ExceptionsManager;
import core.general.enumActivityResult;
import core.nfc.NfcTag;

import org.json.JSONObject;

/**
 * A location's screen: tabs for its details, its assets and its answer history, over a ViewPager.
 * Each tab's fragment gets the intent's JSONParams (LocationGUID, and from the list LocationName,
 * LocationTypeGUID and Title) as its "JSONParams" argument. The result is UPDATED with the same
 * JSONParams, so the calling list reloads the location's row.
 */
public class Location_Tabs extends ActivityGenerics {
    private TabHost tabHost;
    private ViewPager pager;
    private String locationGUID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_tabs);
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
            locationGUID = params.getString("LocationGUID");

            // A scan passes only the GUID, so the name then comes from the stored location.
            String title = params.has("Title") ? params.getString("Title") : "";
            if (title.equals("")) {
                beLocation location = new brLocations().GetLocation(locationGUID);
                if (location != null)
                    title = location.Name;
            }
            setTitle(title);

            Bundle args = new Bundle();
            args.putString("JSONParams", jsonParams);
            final Fragment[] fragments = new Fragment[] {
                    new Location_Fragment.FragmentGenerics(),
                    new Assets_Fragment.FragmentGenerics(),
                    new History_Fragment.FragmentGenerics()};
            final int[] titles = new int[] {R.string.location_info, R.string.assets, R.string.location_history};
            for (Fragment fragment : fragments)
                fragment.setArguments(new Bundle(args));

            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            pager = (ViewPager) findViewById(R.id.pager);
            InitTabs(this, tabHost, pager, fragments, titles);

            // The tabs may edit the location or its tag; the list reloads the row either way.
            Intent data = new Intent();
            data.putExtra("JSONParams", jsonParams);
            setResult(enumActivityResult.UPDATED.getValue(), data);

            setNfcDetecting(true);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    /**
     * TabHost + ViewPager: the tab widget only selects, the pager shows the fragments, and each
     * follows the other.
     */
    public static void InitTabs(final FragmentActivity activity, final TabHost tabHost, final ViewPager pager, final Fragment[] fragments, int[] titles) {
        tabHost.setup();
        for (int i = 0; i < fragments.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(i))
                    .setIndicator(activity.getString(titles[i]))
                    .setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String tag) {
                            View v = new View(activity);
                            v.setMinimumWidth(0);
                            v.setMinimumHeight(0);
                            return v;
                        }
                    }));
        }
        // Only the shown fragment's menu is visible, so each tab brings its own action bar items.
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Every tab stays loaded, so switching back keeps a loaded history or search.
        pager.setOffscreenPageLimit(fragments.length - 1);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                pager.setCurrentItem(tabHost.getCurrentTab());
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }
        });
    }

    /**
     * While the details tab waits for a tag to write (its tag button), the tag gets this location
     * and is assigned to it; otherwise the tag is read as on every screen.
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
            data.put("ent", enumEntities.Locations.getValue());
            data.put("gui", locationGUID);
            if (write(createNdefMessage(data.toString()), tag)) {
                // Kept without spaces, as meta-search looks scanned codes up.
                String uid = tag.UniqueID.replace(" ", "");
                new brSurveys().AssignTag(enumEntities.Locations.getValue(), locationGUID, uid);
                ImageView imgTag = (ImageView) findViewById(R.id.imgTag);
                if (imgTag != null) {
                    imgTag.setTag(uid);
                    imgTag.setImageResource(R.drawable.tag_blue_icon);
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readTag");
        } finally {
            NFCWriteMode = false;
            intentProcessed = true;
        }
    }
}
