package core.maps;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import core.general.Registry;

import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendStandIn;

/**
 * Directions for MapsActivity's DRIVING_DIRECTIONS: GMapDDR asks the directions service under the
 * REST base URL (the backend stand-in, whose route runs straight from origin to destination in two
 * steps) and turns the steps of its answer into the route's points: each step's start, its
 * polyline's points, its end.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapDDRTest {

    @Test
    public void theRouteRunsThroughTheStepsOfTheAnswer() throws Exception {
        BackendStandIn server = new BackendStandIn(Paths.get("stubs/server/seed.json")).start(0, 0);
        try {
            Registry.GetInstance().coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.port() + "/");

            GMapDDR ddr = new GMapDDR();
            ArrayList<LatLng> route = ddr.getDirection(ddr.getDocument(new LatLng(38.4, -120.1), new LatLng(43.3, -126.5), "driving"));

            // Quarter points of the straight line; each step's polyline runs start, middle, end.
            double[][] q = { {38.4, -120.1}, {39.625, -121.7}, {40.85, -123.3}, {42.075, -124.9}, {43.3, -126.5} };
            double[][] expected = { q[0], q[0], q[1], q[2], q[2], q[2], q[2], q[3], q[4], q[4] };
            assertEquals(expected.length, route.size());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i][0], route.get(i).latitude, 1e-5);
                assertEquals(expected[i][1], route.get(i).longitude, 1e-5);
            }
        } finally {
            server.stop();
        }
    }
}
