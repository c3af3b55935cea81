/*
 * Edits one timer segment passed in as JSON. The reason, start and end are shown on buttons; the
 * reason is picked from a dialog list, and dates and times through picker fragments given each
 * button's id. Save reads the four button texts back, parses them into start and end instants,
 * refuses an empty or inverted range and writes ini, end and sec into the segment. finish hands
 * the result code back to the caller, and the edited segment is attached only for UPDATED. Two
 * flags record whether anything was touched, and whether a date or time was, and they decide how
 * much Save does.
 */
package com.elledor.app.Surveys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.controls.DatePickerFragment;
import core.controls.JSONAdapter;
import core.controls.TimePickerFragment;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.general.enumActivityResult;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerEdit extends ActivityGenerics {
	/**
	 * Segment being edited, parsed from the JSONSegment extra. Its rna and rid keys carry the
	 * reason's name and GUID, ini and end hold instants in epoch milliseconds, and sec holds the
	 * length in seconds.
	 */
	private JSONObject jsonSegment = null;
	/**
	 * GUID of the list the reasons are read from. It is empty when the extra is missing and null
	 * when the intent has no extras at all.
	 */
	private String reasonListGUID = null;
	
	//Result to return to the Activity Caller
	public enumActivityResult activityResult = enumActivityResult.NONE;
	
	/**
	 * modified is set by any reason pick or date/time button press and decides whether Save
	 * returns UPDATED; dateUpdated makes Save re-parse the buttons. Both are set as soon as a
	 * picker opens, even if the user then cancels it.
	 */
	public boolean modified = false, dateUpdated = false;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	try {
    	  	// Menu.FIRST + 39 is matched again in onOptionsItemSelected to recognise the delete
    	  	// item.
    	  	MenuItem miDelete = menu.add(0, Menu.FIRST + 39, 2, getString(com.alvatix.R.string.delete));
    	  	miDelete.setIcon(R.drawable.ic_action_remove);
    	  	
    	  	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	} catch (Exception e) {
    		ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreateOptionsMenu", false);
    	}    	
	    // Returns true even if building the menu failed, so the menu is still shown.
	    return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
       	int itemId = item.getItemId();
    	// Delete returns DELETED with no segment data. Home just finishes with whatever result is
    	// current. Any other id is ignored but still reported as handled.
    	if (itemId == Menu.FIRST + 39) {
			activityResult = enumActivityResult.DELETED;
        	finish();
        } else if (itemId == android.R.id.home) {  
    		finish();
    	}

    	return true;
    }
    
	@Override
	public void finish() {
		try {
			Intent mIntent = new Intent();
			
			// Only an UPDATED result carries the segment back under JSONSegment; DELETED and NONE
			// send an intent with just the code.
			if (activityResult.getValue() == enumActivityResult.UPDATED.getValue()) {
				Bundle bundle = new Bundle();
				bundle.putString("JSONSegment", jsonSegment.toString());
				mIntent.putExtras(bundle);	
			}
			
			TimerEdit.this.setResult(activityResult.getValue(), mIntent);
			
			super.finish();
		} catch (Exception e) {
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.timeredit);
        
        InitControls();
    }
    
    private void InitControls() {
    	try {   
    		Bundle extras = getIntent().getExtras();
    		if (extras != null) {
				// With no extras both fields keep their defaults. jsonSegment then stays null and
				// the method returns before wiring any control.
				jsonSegment = (extras.containsKey("JSONSegment")) ? new JSONObject(extras.getString("JSONSegment")) : null;
				reasonListGUID = (extras.containsKey("ReasonListGUID")) ? extras.getString("ReasonListGUID") : "";
    		}
    		if (jsonSegment == null) return;
    		
			final Button btnReason = (Button)findViewById(R.id.btnReason);
			final Button btnIniDate = (Button)findViewById(R.id.btnIniDate);
			final Button btnIniTime = (Button)findViewById(R.id.btnIniTime);
    		final Button btnEndDate = (Button)findViewById(R.id.btnEndDate);
    		final Button btnEndTime = (Button)findViewById(R.id.btnEndTime);
	    	final Button btnLeft = (Button)findViewById(R.id.btnLeft);
	    	final Button btnRight = (Button)findViewById(R.id.btnRight);

	    	// The reason's GUID is kept in the button's tag alongside the shown name.
	    	btnReason.setText(jsonSegment.getString("rna"));
	    	btnReason.setTag(jsonSegment.getString("rid"));
	    	// ini and end are read as UTC epoch milliseconds and split into separate local date
	    	// and time texts, which Save later joins back together.
	    	btnIniDate.setText(DateTimeFunctions.UTCDateToLocalDate(jsonSegment.getLong("ini"), DateTimeFunctions.DateFormat.Date));
	    	btnIniTime.setText(DateTimeFunctions.UTCDateToLocalDate(jsonSegment.getLong("ini"), DateTimeFunctions.DateFormat.Time));
	    	btnEndDate.setText(DateTimeFunctions.UTCDateToLocalDate(jsonSegment.getLong("end"), DateTimeFunctions.DateFormat.Date));
	    	btnEndTime.setText(DateTimeFunctions.UTCDateToLocalDate(jsonSegment.getLong("end"), DateTimeFunctions.DateFormat.Time));
	    	
	    	btnReason.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						brSurveys br = new brSurveys();
						// Reasons are loaded fresh on each press, and each item needs Name and
						// GUID keys. With an empty list no dialog opens and nothing changes.
						final JSONArray jsonItems = br.GetListItemsJSON(reasonListGUID, "", "", "");
						if (jsonItems.length() > 0) {
							LayoutInflater factory = getLayoutInflater();
							final View layout = factory.inflate(R.layout.dialog_list, (ViewGroup)findViewById(R.id.dialog_layout_root));
		    	
		    				TextView tbxMsg = (TextView)layout.findViewById(R.id.tbxMsg);
		    				ListView lstItems = (ListView)layout.findViewById(R.id.lstItems);  	
		    	
		    				tbxMsg.setText(getString(R.string.reasoncode_msg_choose));
		    				// The prompt text is set but the view is hidden, so only the title
		    				// names the dialog.
		    				tbxMsg.setVisibility(View.GONE);	
		    	
		    	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimerEdit.this);
		    				alertDialogBuilder.setTitle(getString(R.string.reason));

		    				JSONAdapter mAdapter = new JSONAdapter(TimerEdit.this, R.layout.spinner_item, jsonItems) {
								@Override
								protected void LoadItemView(View convertView, JSONObject jsonItem, int position) {
									try {
										TextView tvwSpinner = (TextView)convertView.findViewById(R.id.tvw_spinner_item);
										if (tvwSpinner != null) tvwSpinner.setText(jsonItem.getString("Name"));
									} catch (Exception e) {
										ExceptionsManager.Publish(e, getClass().getSimpleName(), "LoadItemView");
									}
								}
							};
							lstItems.setAdapter(mAdapter);
							lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long arg3) {
									try {
										// A pick refused by the click guard changes nothing;
										// otherwise the pick marks the segment modified before it
										// is written.
										if (!viewClick.Clickable()) return;
										else modified = true;
										JSONObject jsonItem = jsonItems.getJSONObject(position);
										btnReason.setText(jsonItem.getString("Name"));
										btnReason.setTag(jsonItem.getString("GUID"));
										// The chosen reason is written straight into jsonSegment,
										// so it is returned on Save even if the dates were never
										// touched.
										jsonSegment.put("rna", jsonItem.getString("Name"));
										jsonSegment.put("rid", jsonItem.getString("GUID"));
										alertDialog.dismiss();
									} catch (Exception e) {
										ExceptionsManager.Publish(e, getClass().getSimpleName(), "reasonCodeList_Positive");
									}
								}
							});
		    				alertDialogBuilder.setView(layout);
		    				alertDialogBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface dialog,int id) {
			        			try {
			        				dialog.cancel();
			        			} catch (Exception e) {
			        				ExceptionsManager.Publish(e, getClass().getSimpleName(), "reasonCodeList_Negative");
			        			}
			        		}
			        	});
		    				
							// alertDialog is assigned here, before any item can be clicked, so the
							// item listener can dismiss it.
							alertDialog = alertDialogBuilder.create();
				    		alertDialog.show();
						}		    				
					} catch (Exception e) {}
				}
			});
	    	
			btnIniDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						modified = true;
						dateUpdated = true;
						// Each picker gets the id of the button it was opened from. Save reads the
						// chosen value only from that button's text.
						DatePickerFragment datePickerFragment = new DatePickerFragment(btnIniDate.getId());
				    	datePickerFragment.show(getFragmentManager(), "datePicker");
			    	} catch (Exception e) {
					}
				} 
			});
			btnEndDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						modified = true;
						dateUpdated = true;
						DatePickerFragment datePickerFragment = new DatePickerFragment(btnEndDate.getId());
				    	datePickerFragment.show(getFragmentManager(), "datePicker");
			    	} catch (Exception e) {
					}
				} 
			});
			btnIniTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						modified = true;
						dateUpdated = true;
				    	TimePickerFragment timePickerFragment = new TimePickerFragment(btnIniTime.getId());
						timePickerFragment.show(getFragmentManager(), "datePicker");
				    } catch (Exception e) {
					}
				}
			});
	    	
			btnEndTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						modified = true;
						dateUpdated = true;
				    	TimePickerFragment timePickerFragment = new TimePickerFragment(btnEndTime.getId());
						timePickerFragment.show(getFragmentManager(), "datePicker");
				    } catch (Exception e) {
					}
				}
			});
			
	    	btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// The left button leaves without saving. activityResult is still NONE here
						// unless Save already set it, so no segment is returned.
						finish();
    				} catch (Exception e) {}
				} 
			});
	    	
	    	btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						btnSave_Click();
    				} catch (Exception e) {}
				} 
			});
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	setNfcDetecting(true);
    	} catch (Exception e) {
    		ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
    	}
    }
    
    public void btnSave_Click() {
    	try {
    		// With nothing modified, Save just closes with the current result, NONE, so the caller
    		// keeps its segment as it was.
    		if (modified) {
    			if (dateUpdated) {
	    			Button btnIniDate = (Button)findViewById(R.id.btnIniDate);
	    			Button btnIniTime = (Button)findViewById(R.id.btnIniTime);
	    			Button btnEndDate = (Button)findViewById(R.id.btnEndDate);
	    			Button btnEndTime = (Button)findViewById(R.id.btnEndTime);
	    
	    			// Each instant is rebuilt from the date and time button texts joined by a
	    			// space and parsed with the pattern below, so the buttons must hold text in
	    			// that shape.
	    			String sDateTimeIni = btnIniDate.getText() + " " + btnIniTime.getText();
	    			String sDateTimeEnd = btnEndDate.getText() + " " + btnEndTime.getText();
	    
	    			//Parse the date
	    			Date DateIni = DateTimeFunctions.StringDateToDate(sDateTimeIni, "yyyy-MM-dd hh:mm aa");
	    			Date DateEnd = DateTimeFunctions.StringDateToDate(sDateTimeEnd, "yyyy-MM-dd hh:mm aa");
	    			
	    			// Equal or reversed instants are refused: a toast is shown and the screen
	    			// stays open with the segment untouched.
	    			if (DateIni.getTime() >= DateEnd.getTime()) {
	    				Registry.ShowToast(getString(R.string.daterange_invert), Toast.LENGTH_LONG);
	    				return;
	    			}
	    			
	    			jsonSegment.put("ini", DateIni.getTime());
		    		jsonSegment.put("end", DateEnd.getTime());
		    		// sec is the length in whole seconds. For example, 09:15 AM to 10:45 AM is
		    		// 5,400,000 ms, giving 5400. Since the pattern has minute precision, the
		    		// result is always a multiple of 60.
		    		jsonSegment.put("sec", (DateEnd.getTime()-DateIni.getTime())/1000);
    			} 
				
	    		// Set even when only the reason changed, so finish attaches the segment.
	    		activityResult = enumActivityResult.UPDATED; 
	    		finish();
    		} else
    			finish();
	    } catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnSave_Click");
		}
    }
}
