package core.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.alvatix.R;
import core.controls.beMenuItem;
import com.elledor.app.Maps.Google.MapsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calibration screen opens from the map's drawer, and the threshold picked there is stored as GpsSettings keeps it. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

    @Test
    public void opensFromTheMapAndStoresTheChosenThreshold() {
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ListView drawer = map.findViewById(com.elledor.app.R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (((beMenuItem) drawer.getAdapter().getItem(i)).Key.equals("accelerometer"))
                drawer.performItemClick(null, i, i);
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(CalibrationActivity.class.getName(), opened.getComponent().getClassName());

        CalibrationActivity screen = Robolectric.buildActivity(CalibrationActivity.class, opened).setup().get();
        Spinner threshold = screen.findViewById(R.id.calibration_threshold);
        assertEquals(5, threshold.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen stores nothing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).contains("pref_threshold"));

        threshold.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2.0", PreferenceManager.getDefaultSharedPreferences(screen).getString("pref_threshold", ""));
        assertEquals(2.0f, GpsAgent.Settings.AccThresholdMin, 1e-6);
        assertEquals(11.81f, GpsAgent.Settings.AccThresholdMax, 1e-5);
    }
}
