/*
 * Activity with no layout of its own: it enables NFC detection and sets the inherited
 * fromTagReader flag to true. It saves and restores that flag across recreation. When a tag is
 * read, it passes the tag to the base readTag and closes.
 */
package com.elledor.app.General;

import android.nfc.NdefMessage;
import android.os.Bundle;

import core.exceptions.ExceptionsManager;
import core.nfc.NfcTag;

public class TagReader extends ActivityGenerics {
    public boolean modified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setNfcDetecting(true);

        fromTagReader = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            outState.putBoolean("fromTagReader", fromTagReader);
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onSaveInstanceState");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try{
            fromTagReader = savedInstanceState.getBoolean("fromTagReader");
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onRestoreInstanceState");
        }
    }

    @Override
    protected void readTag(NfcTag tag, NdefMessage[] tagContent) {
        try{

            super.readTag(tag, tagContent);

            // Closes right after the base class has handled the tag.
            finish();

        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "readTag");
        }
        finally{
            // Runs in finally, so the intent counts as processed even when reading or finishing
            // throws.
            intentProcessed = true;
        }
    }

}
