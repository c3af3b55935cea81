package core.maps;

import com.elledor.app.R;
import com.google.android.gms.maps.model.LatLng;

import core.general.Registry;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Driving directions between two points from a directions service that answers in the Directions
 * XML format (DirectionsResponse/route/leg/step, each step with start_location, end_location and
 * an encoded polyline). The service is reached under the app's REST base URL (CoreAppInfo.RESTURL,
 * from app_restURL) at maps/api/directions/xml. Both calls block, so they run off the UI thread.
 */
public class GMapDDR
{
    private static final String DIRECTIONS_PATH = "maps/api/directions/xml";
    private static final int TIMEOUT = 30000;

    /**
     * Asks the service for the route from start to end with the given mode ("driving",
     * "walking", ...) and returns the parsed XML answer. Throws when the service cannot be reached
     * or does not answer with HTTP 200.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) throws Exception
    {
        Registry registry = Registry.GetInstance();
        String url = registry.coreAppInfo.GetRestUrl() + DIRECTIONS_PATH
                + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;

        // The key is only sent when one is configured.
        String key = registry.getString(R.string.googleMapsKey);
        if (key != null && !key.equals(""))
            url += "&key=" + key;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");

            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new Exception("Directions request failed: HTTP " + code);

            InputStream in = connection.getInputStream();
            try
            {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.parse(in);
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Turns the steps of the document's first route into points in travel order: for each step
     * its start, the points of its polyline, then its end. An answer without a route (status other
     * than OK) gives an empty list.
     */
    public ArrayList<LatLng> getDirection(Document doc)
    {
        ArrayList<LatLng> points = new ArrayList<LatLng>();

        NodeList routes = doc.getElementsByTagName("route");
        if (routes.getLength() == 0)
            return points;

        NodeList steps = ((Element) routes.item(0)).getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++)
        {
            Element step = (Element) steps.item(i);

            LatLng stepStart = getLocation(step, "start_location");
            if (stepStart != null)
                points.add(stepStart);

            Element polyline = getChild(step, "polyline");
            if (polyline != null)
            {
                Element encoded = getChild(polyline, "points");
                if (encoded != null)
                    points.addAll(decodePolyline(encoded.getTextContent().trim()));
            }

            LatLng stepEnd = getLocation(step, "end_location");
            if (stepEnd != null)
                points.add(stepEnd);
        }

        return points;
    }

    private LatLng getLocation(Element step, String name)
    {
        Element location = getChild(step, name);
        if (location == null)
            return null;

        Element lat = getChild(location, "lat");
        Element lng = getChild(location, "lng");
        if (lat == null || lng == null)
            return null;

        return new LatLng(Double.parseDouble(lat.getTextContent().trim()), Double.parseDouble(lng.getTextContent().trim()));
    }

    /**
     * The first direct child element with the given name, or null.
     */
    private Element getChild(Element parent, String name)
    {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
                return (Element) child;
        }
        return null;
    }

    /**
     * Decodes an encoded polyline: each coordinate is the delta from the previous one, times 1e5,
     * zig-zag signed and written in 5-bit chunks offset by 63, with 0x20 marking a following chunk.
     */
    private ArrayList<LatLng> decodePolyline(String encoded)
    {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while (index < len)
        {
            int b;
            int shift = 0;
            int result = 0;
            do
            {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do
            {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }

        return poly;
    }
}
