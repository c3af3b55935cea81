/*
 * Shows an image named by the FUNNY_IMG setting for the CompanyID and UserID held in the Registry.
 * The image is loaded into imgView through ImageLoader, with the loader drawable as placeholder.
 * The setting is then saved with Value1 set to "1" and Uploaded set to true. The up arrow closes
 * the screen.
 */
package com.elledor.app.General;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.ImageLoader;
import core.general.Registry;
import core.settings.beSetting;
import core.settings.brSettings;

public class FunnyImage extends ActivityGenerics {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }

        //You must return true for the menu to be displayed. If you return false it will not be shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so nothing is passed on to the superclass.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funny_image);
        this.InitControls();
    }


    private void InitControls(){

        try{

            Registry reg = Registry.GetInstance();
            brSettings brObj = new brSettings();
            beSetting setting = brObj.GetSetting("FUNNY_IMG", reg.GetAttributeAsInt("CompanyID"), reg.GetAttributeAsInt("UserID"));
            // With no setting or an empty Value, no image is loaded and the setting is not saved.
            if( setting != null && !setting.Value.equals("") ){
                final int stub_id = com.alvatix.R.drawable.loader;
                ImageView imgView = ((ImageView)findViewById(R.id.imgView));

                ImageLoader lImage = new ImageLoader(getApplicationContext());
                lImage.DisplayImage(setting.Value, stub_id, imgView);

                // A failed save is swallowed, so the image still shows.
                try{

                    // Marks the setting before saving; this runs right after DisplayImage is
                    // called, not after the image finishes loading.
                    setting.Value1 = "1";
                    setting.Uploaded = true;

                    brObj.SaveSetting(setting);
                }
                catch(Exception ex){ }
            }

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // NFC detection is enabled whether or not an image was shown.
            setNfcDetecting(true);
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
        }
    }

}
