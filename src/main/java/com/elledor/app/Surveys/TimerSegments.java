/*
 * Shows one timer's allocated, used and remaining time with a progress bar, and lists its segments
 * from the JSONTimer extra. Tapping a segment, or choosing Edit in its context menu, stores its
 * position in selectedIndex and opens TimerEdit. onActivityResult then removes or overwrites that
 * segment and clears the index. Context-menu Delete removes a segment in place. After each change
 * RefreshTimers sums the segments' seconds, redraws the totals and writes sum, rem and seg back
 * into jsonTimer, which finish returns to the caller when the result is UPDATED or DELETED.
 */
package com.elledor.app.Surveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.R;

import core.controls.JSONAdapter;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.enumActivityResult;
import core.gps.GpsAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerSegments extends ActivityGenerics {
	/**
	 * Timer being shown. min is the allocation in minutes and sum the used seconds. ini is a start
	 * instant in epoch milliseconds that counts as running when above 0. seg is the segment array,
	 * and lst is the reason list GUID passed on to TimerEdit.
	 */
	private JSONObject jsonTimer = null;
	/**
	 * Position of the segment sent to TimerEdit. It is set before each launch and reset to -1
	 * after every result, so a later result cannot reuse it.
	 */
	private int selectedIndex;
	
	//Result to return to the Activity Caller
	public enumActivityResult activityResult = enumActivityResult.NONE;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	try {
    	  	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	} catch (Exception e) {
    		ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreateOptionsMenu", false);
    	}    	
	    return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
       	if (item.getItemId() == android.R.id.home) {  
    		finish();
    	}

    	return true;
    }
    
	@Override
	public void finish() {
		try {
			Intent mIntent = new Intent();
			
			// The totals are recomputed before the timer is serialised, so the returned JSON
			// carries sums that match the current segment list. A NONE result returns no timer.
			if (activityResult.getValue() == enumActivityResult.DELETED.getValue() || activityResult.getValue() == enumActivityResult.UPDATED.getValue()) {
				RefreshTimers();
				
				Bundle bundle = new Bundle();
				bundle.putString("JSONTimer", jsonTimer.toString());
				mIntent.putExtras(bundle);	
			}
			
			TimerSegments.this.setResult(activityResult.getValue(), mIntent);
			
			// Location updates are stopped whenever the screen finishes, provided a GPS agent
			// exists.
			if (GpsAgent.GetInstance() != null) GpsAgent.GetInstance().StopLocation();
			
			super.finish();
		} catch (Exception e) {
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.timersegments);
        
        InitControls();
    }
    
    private void InitControls() {
    	try {
    		Bundle extras = getIntent().getExtras();
    		if (extras != null) {
    			jsonTimer = (extras.containsKey("JSONTimer")) ? new JSONObject(extras.getString("JSONTimer")) : null;
    		}
    		if (jsonTimer == null) return;
    		
    		TextView lblUsed = (TextView)findViewById(R.id.lblUsed);
    		TextView lblAllocated = (TextView)findViewById(R.id.lblAllocated);
    		TextView lblRemaining = (TextView)findViewById(R.id.lblRemaining);
    		ProgressBar pgrTimer = (ProgressBar)findViewById(R.id.pgrTimer);
    		final ListView lstTimers = (ListView)findViewById(R.id.lst);
    		
    		// The allocation is in seconds (min × 60), and while the timer runs the seconds since
    		// ini are added to sum. Example: min 30, sum 600, started 120 s ago gives allocated
    		// 1800, used 720 and remaining 1080. Once used reaches or passes the allocation,
    		// remaining stays 0.
    		long lUsed = jsonTimer.getLong("sum"), lAllocated = jsonTimer.getLong("min") * 60, lRemaining = 0;
    		if (jsonTimer.getLong("ini") > 0) {
    			lUsed = (lUsed + ((System.currentTimeMillis() - jsonTimer.getLong("ini")) / 1000));
    		}
    		if (lAllocated > lUsed) lRemaining = (lAllocated - lUsed);
    		String sUsed = DateTimeFunctions.SecondsFormatter(lUsed, 1);
    		String sRemaining = DateTimeFunctions.SecondsFormatter(lRemaining, 1);
    		
    		lblAllocated.setText(DateTimeFunctions.SecondsFormatter(lAllocated, 2));
    		lblUsed.setText(sUsed);
    		lblRemaining.setText(sRemaining);
    		
    		// The bar's max and progress are seconds cast to int, and the progress can be larger
    		// than the max once the allocation is used up.
    		pgrTimer.setMax((int)lAllocated);
    		pgrTimer.setProgress((int)lUsed);
    		
    		// The segment array is handed to the adapter; RefreshTimers later reads it back from
    		// the adapter rather than from jsonTimer.
    		JSONArray jsonArray = jsonTimer.getJSONArray("seg");
			lstTimers.setAdapter(new JSONAdapter(TimerSegments.this, R.layout.timer_listitem, jsonArray) {
				@Override
				protected void LoadItemView(View convertView, JSONObject jsonItem, int position) {
					try {
						TextView lblFrom = (TextView)convertView.findViewById(R.id.lblFrom);
						TextView lblUsed = (TextView)convertView.findViewById(R.id.lblUsed);
						TextView lblTo = (TextView)convertView.findViewById(R.id.lblTo);
						TextView lblReasonName = (TextView)convertView.findViewById(R.id.lblReasonName);

						String sIni = DateTimeFunctions.UTCDateToLocalDate(jsonItem.getLong("ini"), DateTimeFunctions.DateFormat.TimeSecs);
						String sUsed = DateTimeFunctions.SecondsFormatter(jsonItem.getLong("sec"), 1);
						// A segment whose end is 0 or less shows dashes instead of an end time.
						String sEnd = (jsonItem.getLong("end") > 0) ? DateTimeFunctions.UTCDateToLocalDate(jsonItem.getLong("end"), DateTimeFunctions.DateFormat.TimeSecs) : "-----";
						
						lblFrom.setText(sIni);
						lblUsed.setText(sUsed);
						lblTo.setText(sEnd);
						lblReasonName.setText(jsonItem.getString("rna"));
						
						// Even positions get the alternate background and odd ones a transparent
						// one, striping the list.
						if (position % 2 == 0) {
							convertView.setBackgroundResource(com.alvatix.R.color.listitem_alternate);
						} else {
							convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						}
					} catch (Exception e) {
						ExceptionsManager.Publish(e, getClass().getSimpleName(), "timerSegments.LoadItemView");
					}
				}

			});
			// Registered so a long press opens the Edit/Delete menu built in onCreateContextMenu.
			registerForContextMenu(lstTimers);
			
			lstTimers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long arg3) {
					try {
						// Taps refused by the click guard are ignored.
						if (!viewClick.Clickable()) return;
						
						selectedIndex = position;
						
						JSONObject jsonItem = ((JSONAdapter)mAdapterView.getAdapter()).getItem(position);
						Intent mIntent = new Intent(TimerSegments.this, TimerEdit.class);
    					mIntent.putExtra("JSONSegment", jsonItem.toString());
    					// The timer's lst GUID goes along so TimerEdit can offer the reason list.
    					mIntent.putExtra("ReasonListGUID", jsonTimer.getString("lst"));
						startActivityForResult(mIntent, enumActivities.TimerEdit.getValue());
					} catch (Exception e) {
						ExceptionsManager.Publish(e, getClass().getSimpleName(), "Control_MasterDetail.setOnItemClickListener");
					}
				}
			});
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	setNfcDetecting(true);
    	} catch (Exception e) {
    		ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
    	}
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Items are added only when the press hit a list row. Their ids, FIRST + 39 and FIRST
			// + 49, are matched in onContextItemSelected.
			if (info.position != -1) {
				menu.setHeaderTitle(getString(R.string.choose_option));

				MenuItem miEdit = menu.add(0, Menu.FIRST + 39, 0, getString(R.string.mnu_item_edit));
				miEdit.setIcon(android.R.drawable.ic_menu_edit);
				
				MenuItem miDelete = menu.add(0, Menu.FIRST + 49, 0, getString(R.string.mnu_item_delete));
				miDelete.setIcon(android.R.drawable.ic_menu_delete);
			}
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreateContextMenu");
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (info.position != -1) {
				// The adapter is reached through the pressed row's parent ListView.
				View parentView = (View) info.targetView.getParent();
				if (parentView != null && parentView instanceof ListView) {
					JSONAdapter mAdapter = (JSONAdapter) ((ListView) parentView).getAdapter();
					
					if (item.getItemId() == Menu.FIRST + 39) {
						selectedIndex = info.position;
						
						JSONObject jsonSegment = mAdapter.getItem(info.position);
						Intent mIntent = new Intent(TimerSegments.this, TimerEdit.class);
    					mIntent.putExtra("JSONSegment", jsonSegment.toString());
    					mIntent.putExtra("ReasonListGUID", jsonTimer.getString("lst"));
						startActivityForResult(mIntent, enumActivities.TimerEdit.getValue());
					} else if (item.getItemId() == Menu.FIRST + 49) {
						// Delete acts at once, without a confirmation. The timer is marked UPDATED
						// so that finish returns it.
						mAdapter.RemoveData(info.position);
						activityResult = enumActivityResult.UPDATED;
						mAdapter.notifyDataSetChanged();
						RefreshTimers();					
					}
				}
			}
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onContextItemSelected");
		}
		return true;
	}
	
	/**
	 * Recomputes sum from the segments' sec values rather than the old sum, then adds the running
	 * time since ini in the same way InitControls does. Example: segments of 300 and 420 s with
	 * the timer stopped give sum 720. lblAllocated and the bar's max are left as they are, because
	 * the allocation is not changed here.
	 */
	private void RefreshTimers() {
		try {
    		final ListView lstTimers = (ListView)findViewById(R.id.lst);
    		TextView lblUsed = (TextView)findViewById(R.id.lblUsed);
    		TextView lblRemaining = (TextView)findViewById(R.id.lblRemaining);
    		ProgressBar pgrTimer = (ProgressBar)findViewById(R.id.pgrTimer);
    		
    		JSONArray jsonArray = ((JSONAdapter)lstTimers.getAdapter()).getAllItems();
    		
    		long lTotal = 0, lUsed = 0, lRemaining = 0;
    		JSONObject jsonSegment;
    		for(int i=0;i<jsonArray.length();i++) {
    			jsonSegment = jsonArray.getJSONObject(i);
    			lTotal += jsonSegment.getLong("sec");
    		}
    		long lAllocated = jsonTimer.getLong("min") * 60;
    		if (jsonTimer.getLong("ini") > 0) {
    			lUsed = lTotal + ((System.currentTimeMillis() - jsonTimer.getLong("ini")) / 1000);
    		} else lUsed = lTotal; 
    		if (lAllocated > lUsed) lRemaining = (lAllocated - lUsed);
    		
    		String sUsed = DateTimeFunctions.SecondsFormatter(lUsed, 1);
    		String sRemaining = DateTimeFunctions.SecondsFormatter(lRemaining, 1);
    		lblUsed.setText(sUsed);
    		lblRemaining.setText(sRemaining);
    		pgrTimer.setProgress((int)lUsed);
    		// sum stores only the segment total without the running part, while rem is derived
    		// from used, which includes it.
    		jsonTimer.put("sum", lTotal);
    		jsonTimer.put("rem", lRemaining);
    		jsonTimer.put("seg", jsonArray);
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "RefreshTimers");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == enumActivities.TimerEdit.getValue()) {
				final ListView lstTimers = (ListView)findViewById(R.id.lst);
				JSONAdapter mAdapter = (JSONAdapter)lstTimers.getAdapter();
				
				if (resultCode == enumActivityResult.DELETED.getValue()) { //Delete segment
					// A DELETED result from TimerEdit drops the segment at selectedIndex. The
					// timer itself is marked UPDATED, since DELETED here refers to the segment.
					mAdapter.RemoveData(selectedIndex);
					activityResult = enumActivityResult.UPDATED;
					mAdapter.notifyDataSetChanged();
					RefreshTimers();
				} else if (resultCode == enumActivityResult.UPDATED.getValue()) { //Update segment info
					Bundle extras = (data != null) ? data.getExtras() : null;
					if (extras != null) {
						activityResult = enumActivityResult.UPDATED;
						// The edited fields are copied onto the object the adapter returns for
						// selectedIndex, leaving that object's other keys as they were.
						JSONObject jsonSegNew = new JSONObject(extras.getString("JSONSegment"));
						JSONObject jsonSegOld = mAdapter.getItem(selectedIndex);
						
						jsonSegOld.put("rid", jsonSegNew.getString("rid"));
						jsonSegOld.put("rna", jsonSegNew.getString("rna"));
						jsonSegOld.put("ini", jsonSegNew.getString("ini"));
						jsonSegOld.put("end", jsonSegNew.getString("end"));
						jsonSegOld.put("sec", jsonSegNew.getString("sec"));
						mAdapter.notifyDataSetChanged();
						RefreshTimers();
					}
				}
			}
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onActivityResult");
		} finally {
			// Runs after every result, including other request codes and failures.
			selectedIndex = -1;
		}
	}
}
