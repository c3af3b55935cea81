package core.maps;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import core.general.Registry;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Directions for MapsActivity's DRIVING_DIRECTIONS: GMapDDR asks the directions service under the
 * REST base URL and turns the steps of its answer into the route's points. The backend stand-in
 * does not answer directions yet, so a small loopback server plays the service here: one step from
 * the origin to the destination it is given, with an encoded polyline between.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapDDRTest {

    @Test
    public void theRouteRunsThroughTheStepsOfTheAnswer() throws Exception {
        StringBuilder asked = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/xml", ex -> {
            String query = ex.getRequestURI().getQuery();
            asked.append(query);
            String[] from = query.replaceAll(".*origin=([^&]*).*", "$1").split(",");
            String[] to = query.replaceAll(".*destination=([^&]*).*", "$1").split(",");
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><leg><step>"
                    + "<start_location><lat>" + from[0] + "</lat><lng>" + from[1] + "</lng></start_location>"
                    + "<polyline><points>_p~iF~ps|U_ulLnnqC_mqNvxq`@</points></polyline>"
                    + "<end_location><lat>" + to[0] + "</lat><lng>" + to[1] + "</lng></end_location>"
                    + "</step></leg></route></DirectionsResponse>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        try {
            Registry.GetInstance().coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");

            GMapDDR ddr = new GMapDDR();
            ArrayList<LatLng> route = ddr.getDirection(ddr.getDocument(new LatLng(38.4, -120.1), new LatLng(43.3, -126.5), "driving"));

            assertEquals("origin=38.4,-120.1&destination=43.3,-126.5&sensor=false&units=metric&mode=driving", asked.toString());
            double[][] expected = { {38.4, -120.1}, {38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}, {43.3, -126.5} };
            assertEquals(expected.length, route.size());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i][0], route.get(i).latitude, 1e-9);
                assertEquals(expected[i][1], route.get(i).longitude, 1e-9);
            }
        } finally {
            server.stop(0);
        }
    }
}
