/*
 * Edits the consignment counts of one entry in a JSON list passed in through the "JSONParams"
 * intent extra. The entry is either the existing item picked by "SelectedIndex" or a new one built
 * from "ListDetGUID" and "ListDetName". A shared text watcher recomputes the sold and new counts
 * whenever returned, current or delivered changes, and it flags the screen as modified. The footer
 * buttons check the counts and write them back into the "Items" array, then either close the
 * screen or move to the neighbouring item, wrapping at the ends. finish hands the whole JSON back
 * as the activity result.
 */
package com.elledor.app.Inventories;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.controls.DecimalDigitsInputFilter;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsignmentEdit extends ActivityGenerics
{
    /*
    *  Constructors and Override Methods
    *
    * */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consignment_edit);
        InitControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the Up arrow is enabled; no menu items are inflated, and returning true still shows
        // the bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Handle item selection
        switch (item.getItemId())
        {
            // Up goes through the overridden finish, so the caller still receives jsonParams, but
            // values typed since the last footer click are not written into it.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /*  UI Controls  */
    EditText tbxPrevious, tbxReturned, tbxCurrent, tbxSold, tbxNew, tbxDelivered;
    ImageView imgUpdated;
    TextView tbxTitle;

    /*  Members */
    public JSONObject jsonParams;
    /**
     * Set by CustomTextWatcher on any edit; finish uses it to choose the UPDATED or NONE result
     * code.
     */
    private boolean modified = false;

    /**
     * Initialize controls and events
     */
    private void InitControls()
    {
        try
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null)
            {
                // The parameters arrive as a JSON string and are parsed here; without the
                // "JSONParams" key, jsonParams stays null.
                jsonParams = !extras.containsKey("JSONParams") ? null : new JSONObject(extras.getString("JSONParams"));
            }

            tbxTitle = findViewById(R.id.tbxTitle);
            imgUpdated = findViewById(R.id.imgUpdated);

            tbxPrevious = findViewById(R.id.tbxPrevious);
            tbxReturned = findViewById(R.id.tbxReturned);
            tbxCurrent = findViewById(R.id.tbxCurrent);
            tbxSold = findViewById(R.id.tbxSold);
            tbxDelivered = findViewById(R.id.tbxDelivered);
            tbxNew = findViewById(R.id.tbxNew);

            /*  Footer buttons */
            Button btnLeft = findViewById(R.id.btnLeft);
            Button btnCenter = findViewById(R.id.btnCenter);
            Button btnRight = findViewById(R.id.btnRight);

            // Footer buttons map to options 0 (previous item), 1 (save and close) and 2 (next
            // item) in btnFootbar_Click.
            btnLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    btnFootbar_Click(0);
                }
            });
            btnCenter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    btnFootbar_Click(1);
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    btnFootbar_Click(2);
                }
            });

            // SelectedIndex present means editing an existing item; otherwise a new item is being
            // added and only its title is known.
            if (jsonParams.has("SelectedIndex"))
                LoadSelectedIndex(jsonParams.getInt("SelectedIndex"));
            else
            {
                tbxTitle.setText(jsonParams.getString("ListDetName").toString());
                // Returned and current are disabled here, matching what LoadSelectedIndex does
                // when the previous count is 0.
                tbxReturned.setEnabled(false);
                tbxCurrent.setEnabled(false);
            }

            /* Buttons layout settings */
            if (jsonParams.getJSONArray("Items").length() < 2)
            {
                // With fewer than two items there is nothing to move between, so only the center
                // button stays visible.
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
            }

            /*  Custom filters    */
            tbxReturned.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 0, 0.00, Integer.valueOf(tbxPrevious.getText().toString()))});
            tbxCurrent.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 0, 0.00, Integer.valueOf(tbxPrevious.getText().toString()))});
            tbxDelivered.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 0, 0.00, (double) Integer.MAX_VALUE)});

            /*   Add TextChangeListeners  */
            tbxReturned.addTextChangedListener(new CustomTextWatcher(tbxReturned));
            // One watcher class serves all three fields and picks its formula by the edited
            // field's id. The watchers are attached after the initial load, so the values set
            // above neither recompute anything nor set modified.
            tbxCurrent.addTextChangedListener(new CustomTextWatcher(tbxCurrent));
            tbxDelivered.addTextChangedListener(new CustomTextWatcher(tbxDelivered));

            /*  Tune controls   */
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //Avoid initial soft keyboard
            setNfcDetecting(true);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    /**
     * Load control values using selected json item index
     *
     * @param selectedIndex
     */
    public void LoadSelectedIndex(int selectedIndex)
    {
        try
        {
            // Throws, and so publishes an error, if the index is outside the Items array.
            JSONArray jsonArrayItems = jsonParams.getJSONArray("Items");
            JSONObject jsonItem = jsonArrayItems.getJSONObject(selectedIndex);

            tbxTitle.setText(jsonItem.getString("ListDetName"));
            tbxPrevious.setText(jsonItem.getString("pre"));
            tbxReturned.setText(jsonItem.getString("ret"));
            tbxCurrent.setText(jsonItem.getString("cur"));
            tbxSold.setText(jsonItem.getString("sol"));
            tbxDelivered.setText(jsonItem.getString("del"));
            tbxNew.setText(jsonItem.getString("new"));

            // The same values are read again as ints to decide which fields are enabled and
            // whether the updated marker shows.
            int previous = jsonItem.getInt("pre");
            int delivered = jsonItem.getInt("del");
            int _new = jsonItem.getInt("new");

            // With no previous stock there is nothing to split into returned and current, so both
            // are locked.
            if (previous == 0)
            {
                tbxReturned.setEnabled(false);
                tbxCurrent.setEnabled(false);
            }
            else
            {
                tbxReturned.setEnabled(true);
                tbxCurrent.setEnabled(true);
            }

            // The marker shows when something changed this round. For example, pre 10, del 0 and
            // new 10 hides it, while pre 10 and new 12, or any delivery, shows it.
            if (delivered > 0 || previous != _new)
                imgUpdated.setVisibility(View.VISIBLE);
            else
                imgUpdated.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "LoadSelectedIndex");
        }
    }

    /**
     * Click event handler for botton actions located in footbar
     *
     * @param option Options are 0=left, 1=center, 2=right
     */
    public void btnFootbar_Click(int option)
    {
        try
        {
            // Create temp local
            int previous = Integer.valueOf(tbxPrevious.getText().toString());
            int returned = Integer.valueOf(tbxReturned.getText().toString());
            int delivered = Integer.valueOf(tbxDelivered.getText().toString());
            int current = Integer.valueOf(tbxCurrent.getText().toString());

            /*  Forze delivered input data */
            if (previous == 0 && delivered == 0)
                Registry.ShowToast(getString(R.string.inventory_delivery_required), Toast.LENGTH_LONG);
            /*  Check inventory input values  */
            else if (returned + current > previous)
                Registry.ShowToast(getString(R.string.inventory_qtty_notvalid), Toast.LENGTH_LONG);
            else
            {
                JSONObject jsonItem = null;
                JSONArray jsonArrayItems = jsonParams.getJSONArray("Items");
                int selectedIndex = 0;

                if (jsonParams.has("SelectedIndex"))
                {
                    selectedIndex = jsonParams.getInt("SelectedIndex");
                    jsonItem = jsonArrayItems.getJSONObject(selectedIndex);
                }
                else
                {
                    // A new item takes the index one past the end, so the put below appends it.
                    selectedIndex = jsonArrayItems.length();

                    jsonItem = new JSONObject();
                    // A new item gets a fresh random GUID and copies the list-detail id and name
                    // from the top-level parameters.
                    jsonItem.put("GUID", UUID.randomUUID().toString());
                    jsonItem.put("ListDetGUID", jsonParams.getString("ListDetGUID"));
                    jsonItem.put("ListDetName", jsonParams.getString("ListDetName"));
                }

                //  Add JSON object values
                jsonItem.put("pre", Integer.valueOf(tbxPrevious.getText().toString()));
                jsonItem.put("ret", Integer.valueOf(tbxReturned.getText().toString()));
                jsonItem.put("cur", Integer.valueOf(tbxCurrent.getText().toString()));
                jsonItem.put("sol", Integer.valueOf(tbxSold.getText().toString()));
                jsonItem.put("del", Integer.valueOf(tbxDelivered.getText().toString()));
                jsonItem.put("new", Integer.valueOf(tbxNew.getText().toString()));

                // Replaces the item at an existing index, or appends when the index equals the
                // array length.
                jsonArrayItems.put(selectedIndex, jsonItem);

                if (option == 1)
                {
                    /*  Close activity */
                    finish();
                }
                else
                {
                    // Navigation wraps around. With 3 items, left from 0 goes to 2 and right from
                    // 2 goes to 0; after an append, right from the new last item goes to 0.
                    if (option == 0)
                        selectedIndex = selectedIndex == 0 ? jsonArrayItems.length() - 1 : --selectedIndex;
                    else
                        selectedIndex = selectedIndex == jsonArrayItems.length() - 1 ? 0 : ++selectedIndex;

                    /*  Change index item view  */
                    jsonParams.put("SelectedIndex", selectedIndex);
                    // From here on, the watchers are attached, so loading the fields also fires
                    // them and sets modified.
                    LoadSelectedIndex(selectedIndex);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnFootbar_Click");
        }
    }

    @Override
    public void finish()
    {
        try
        {
            Intent returnIntent = new Intent();

            Bundle b = new Bundle();
            // The whole parameter object, including every saved item, goes back under the same
            // "JSONParams" key it arrived with.
            b.putString("JSONParams", jsonParams.toString());
            returnIntent.putExtras(b);

            if (modified)
                setResult(enumActivityResult.UPDATED.getValue(), returnIntent);
            else
                setResult(enumActivityResult.NONE.getValue(), returnIntent);

            super.finish();
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "finish");
        }
    }

    /*  Class TextWatcher to calculate inventory values  */
    protected class CustomTextWatcher implements TextWatcher
    {
        private EditText editText;

        public CustomTextWatcher(EditText editText)
        {
            this.editText = editText;
        }

        /**
         * Empty returned, current or delivered fields count as 0, but previous must parse; any
         * failure is swallowed, leaving the derived fields as they were.
         */
        public void afterTextChanged(Editable s)
        {
            //  Set modificated
            modified = true;

            try
            {
                {
                    int previous = Integer.valueOf(tbxPrevious.getText().toString());
                    int ret = tbxReturned.getText().toString().equals("") ? 0 : Integer.valueOf(tbxReturned.getText().toString());
                    int cur = tbxCurrent.getText().toString().equals("") ? 0 : Integer.valueOf(tbxCurrent.getText().toString());
                    int del = tbxDelivered.getText().toString().equals("") ? 0 : Integer.valueOf(tbxDelivered.getText().toString());
                    int sol = 0;

                    if (editText.getId() == R.id.tbxReturned)
                    {
                        /*  Calculate current  */
                        cur = previous - ret;
                        ((DecimalDigitsInputFilter) tbxCurrent.getFilters()[0]).max = cur;

                        sol = previous - (ret + cur);
                        // This setText fires the current field's watcher as well, which recomputes
                        // sold and new from the same numbers.
                        tbxCurrent.setText(String.valueOf(cur));
                        tbxSold.setText(String.valueOf(sol));
                        tbxNew.setText(String.valueOf(previous - sol + del));
                    }
                    else if (editText.getId() == R.id.tbxCurrent)
                    {
                        // For example, previous 10, returned 3, current 5 and delivered 4 gives
                        // sold 2 and new 10 − 2 + 4 = 12.
                        sol = previous - (ret + cur);
                        tbxSold.setText(String.valueOf(sol));
                        tbxNew.setText(String.valueOf(previous - sol + del));
                    }
                    else if (editText.getId() == R.id.tbxDelivered)
                    {
                        // Only new is refreshed here; sold is recomputed from the current fields
                        // but not written back to tbxSold.
                        sol = previous - (ret + cur);
                        tbxNew.setText(String.valueOf(previous - sol + del));
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }
}
