package core.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.alvatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calibration screen opens, and the threshold picked there is stored as GpsSettings keeps it. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

    @Test
    public void opensAndStoresTheChosenThreshold() {
        CalibrationActivity screen = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        Spinner threshold = screen.findViewById(R.id.calibration_threshold);
        assertEquals(5, threshold.getCount());

        threshold.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2.0", PreferenceManager.getDefaultSharedPreferences(screen).getString("pref_threshold", ""));
        assertEquals(2.0f, GpsAgent.Settings.AccThresholdMin, 1e-6);
        assertEquals(11.81f, GpsAgent.Settings.AccThresholdMax, 1e-5);
    }
}
