/*
 * Shows the dispatcher form layout and, on creation, parses the JSONParams extra into jsonParams.
 * btnSave_Click has an empty body.
 */
package com.elledor.app.Dispatcher;

import android.os.Bundle;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;

import org.json.JSONObject;

public class DispatchForm extends ActivityGenerics{

    public JSONObject jsonParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatcher_form);
        this.InitControls();
    }

    public void InitControls(){
        try{

            Bundle bundle = this.getIntent().getExtras();
            if(bundle != null){
                // jsonParams is null when the key is absent. Malformed JSON throws, the error is
                // published through ExceptionsManager, and jsonParams is left unset.
                jsonParams = bundle.containsKey("JSONParams") ? new JSONObject(bundle.getString("JSONParams")): null;

            }

        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
        }
    }

    public void btnSave_Click(boolean findLocation){

    }

}
