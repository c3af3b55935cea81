package core.gps;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.alvatix.R;
import com.alvatix.databinding.CalibrationActivityBinding;

import core.exceptions.ExceptionsManager;

import java.util.Locale;

/**
 * Accelerometer calibration, opened from the map's drawer ("accelerometer"). It shows the live
 * difference between the measured acceleration and gravity, and lets the user pick the motion
 * threshold from pref_thresholdValues. The choice is stored in "pref_threshold" and in
 * GpsAgent.Settings (AccThresholdMax = AccThresholdMin + 9.81, as GpsSettings does). "Calibrate"
 * picks the smallest listed threshold above the largest reading seen since the last calibration,
 * with the device lying still.
 */
public class CalibrationActivity extends AppCompatActivity implements SensorEventListener {

	private CalibrationActivityBinding binding;
	private SensorManager sensorManager;
	private String[] thresholds;
	private float peakReading = 0f;
	private int shownIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			binding = CalibrationActivityBinding.inflate(getLayoutInflater());
			setContentView(binding.getRoot());
			setTitle(getString(R.string.pref_accelerometer_title));
			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			thresholds = getResources().getStringArray(R.array.pref_thresholdValues);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, thresholds);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			binding.calibrationThreshold.setAdapter(adapter);
			binding.calibrationThreshold.setPrompt(getString(R.string.pref_threshold_title));

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String current = sp.getString("pref_threshold", getString(R.string.pref_thresholdDefault));
			shownIndex = IndexOf(current);
			binding.calibrationThreshold.setSelection(shownIndex, false);

			// Only a new choice is stored; the spinner also reports the selection it opens with.
			binding.calibrationThreshold.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position == shownIndex)
						return;
					shownIndex = position;
					SaveThreshold(thresholds[position]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
				binding.calibrationStatus.setText(getString(R.string.pref_threshold_summary));
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreate");
		}
	}

	private int IndexOf(String value) {
		try {
			float f = Float.parseFloat(value);
			for (int i = 0; i < thresholds.length; i++) {
				if (Float.parseFloat(thresholds[i]) == f)
					return i;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	private void SaveThreshold(String value) {
		try {
			float threshold = Float.parseFloat(value);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString("pref_threshold", value);
			editor.apply();

			GpsAgent.Settings.AccThresholdMin = threshold;
			GpsAgent.Settings.AccThresholdMax = threshold + 9.81f;
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "SaveThreshold");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (sensorManager != null) {
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (sensor != null)
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onResume");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (sensorManager != null)
				sensorManager.unregisterListener(this);
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onPause");
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			float reading = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
			if (reading > peakReading)
				peakReading = reading;

			binding.lblReading.setText(String.format(Locale.US, "%.2f (max %.2f)", reading, peakReading));
			binding.calibrationStatus.setText(reading > GpsAgent.Settings.AccThresholdMin
					? getString(R.string.event_moving) : getString(R.string.event_stopped));
		} catch (Exception e) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.elledor.app.R.menu.mnu_maps, menu);
		MenuItem item = menu.findItem(com.elledor.app.R.id.menu_calibrate);
		if (item != null)
			item.setTitle(R.string.calibrate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == com.elledor.app.R.id.menu_calibrate) {
			Calibrate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Selects the smallest threshold above the peak reading (the largest one if none is), which
	 * stores it through the spinner listener, and starts a new peak.
	 */
	private void Calibrate() {
		try {
			int index = thresholds.length - 1;
			for (int i = 0; i < thresholds.length; i++) {
				if (Float.parseFloat(thresholds[i]) > peakReading) {
					index = i;
					break;
				}
			}
			shownIndex = index;
			binding.calibrationThreshold.setSelection(index);
			SaveThreshold(thresholds[index]);
			peakReading = 0f;
		} catch (Exception e) {
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "Calibrate");
		}
	}
}
