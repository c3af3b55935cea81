/*
 * Independent helpers that share no state: a UTC timestamp string, stream copying and reading, a
 * search through a JSON array, a device and app description as JSON, and great-circle distance.
 * Most are static; GetDeviceInfo needs an instance. Failures are swallowed or published to
 * ExceptionsManager, and a default comes back instead: an empty string, -1, or a partly filled
 * object. Only convertInputStreamToString lets its IOException reach the caller.
 */
package core.utils;

import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import core.exceptions.ExceptionsManager;
import core.general.Registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utilities {
  public static String GetNumber() {
    String s = "";
    try {
       // The pattern gives 12 digits, two each for year, month, day, hour, minute and second, so
       // two calls within the same second return equal strings.
       SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.ROOT);
       // UTC keeps the value independent of the device's time zone; the root locale keeps the
       // digits ASCII.
       simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
       s = simpleDateFormat.format(new Date());
    } catch (Exception ignored) {
    }
    // Stays empty only if formatting threw.
    return s;
  }

  /**
   * Neither stream is closed here, so closing both is left to the caller; a read or write error
   * ends the copy without notice.
   */
  public static void CopyStream(InputStream in, OutputStream out) {
    try {
      byte buf[] = new byte[1024];
      int len;
      // read returns how many bytes it filled, which can be fewer than 1024, so only that many are
      // written.
      while ((len = in.read(buf, 0, buf.length)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (Exception ignored) {
    }
  }

  public static String convertInputStreamToString(InputStream inputStream) throws IOException {
    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
    String line;
    String result = "";
    // readLine drops line breaks, so lines are joined with nothing between them. The reader uses
    // the platform default charset, and the stream is always closed.
    try {
      while((line = bufferedReader.readLine()) != null)
        result += line;
    } finally {
      inputStream.close();
    }
    return result;

  }

  /**
   * Returns the index of the first element whose string under key equals value, or -1 if the array
   * is null or nothing matches.
   */
  public static int JSONExistsObj(JSONArray jsonArray, String key, String value) {
    int result = -1;
    try {
      if (jsonArray != null) {
        for (int i = 0; i < jsonArray.length(); i++) {
          try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString(key).equals(value)) {
              result = i;
              break;
            }
          } catch (Exception e) {
          }
        }
      }
    } catch (Exception e) {
      ExceptionsManager.Publish(e, "Utilities", "JSONExistsObj");
    }
    return result;
  }

  /**
   * The package lookup runs first, so if it fails the result is an empty object. A later failure
   * keeps the keys already added.
   */
  public JSONObject GetDeviceInfo() {
    JSONObject deviceInfo = new JSONObject();
    try {
      Registry registry = Registry.GetInstance();
      PackageInfo pInfo = registry.getPackageManager().getPackageInfo(registry.getPackageName(), 0);
      JSONObject jsonBuildInfo = new JSONObject();
      jsonBuildInfo.put("Manufacturer", Build.MANUFACTURER);
      jsonBuildInfo.put("Brand", Build.BRAND);
      jsonBuildInfo.put("Model", Build.MODEL);
      jsonBuildInfo.put("Product", Build.PRODUCT);
      jsonBuildInfo.put("Serial", Build.SERIAL);
      jsonBuildInfo.put("Display", Build.DISPLAY);
      jsonBuildInfo.put("BuildID", Build.ID);
      jsonBuildInfo.put("Version", Build.VERSION.RELEASE);
      jsonBuildInfo.put("VersionName", Build.VERSION.CODENAME);
      jsonBuildInfo.put("User", Build.USER);
      jsonBuildInfo.put("Device", Build.DEVICE);
      deviceInfo.put("Build", jsonBuildInfo);
      JSONObject jsonAppInfo = new JSONObject();
      jsonAppInfo.put("AppVersionCode", pInfo.versionCode);
      jsonAppInfo.put("AppVersionName", pInfo.versionName);
      deviceInfo.put("App", jsonAppInfo);
      WifiManager manWifi = (WifiManager)registry.getApplicationContext().getSystemService("wifi");
      if (manWifi != null) {
        String macAddress = manWifi.getConnectionInfo().getMacAddress();
        if (macAddress != null) {
          // Colons are removed, so "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff". The key is
          // left out when Wi-Fi is unavailable or no address is reported.
          deviceInfo.put("WiFiMacAddress", macAddress.replace(":", ""));
        }
      }
    } catch (Exception e) {
      ExceptionsManager.Publish(e, getClass().getName(), "GetDeviceInfo");
    }
    return deviceInfo;
  }

  /**
   * Haversine formula with R as the mean Earth radius in metres. Points one degree of latitude
   * apart on one meridian give dLat 0.017453 rad, c equal to that, and about 111195 m.
   */
  public static double getDistanceFromLatLonInMeters(double lat1, double lon1, double lat2, double lon2) {
    double result = -1;
    try {
      double R = 6371000;
      double dLat = deg2rad(lat2 - lat1);
      double dLon = deg2rad(lon2 - lon1);
      double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
      // atan2 of the two roots gives the central angle in radians and stays accurate for very
      // close points.
      double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
      result = R * c;
    } catch (Exception ignored) {
    }
    return result;
  }

  private static double deg2rad(double deg) {
    return deg * (Math.PI / 180);
  }
}
