/*
 * Holds a street address together with a GPS reading (coordinates, accuracy, provider). It stores
 * values only and does no geocoding. GetFullAddress builds the one-line text form from the street,
 * city, state and postal code fields.
 */
package core.gps;

public class beAddress {
  public String Address1;
  public String Address2;
  public String City;
  public String State;
  public String PostalCode;
  public String CountryCode;
  public double Latitude;
  public double Longitude;
  public String Provider;
  public float Accuracy;
  public long GpsTime;
  public double Altitude;
  public double Distance;
  public boolean ReverseGeocoding;

  /**
   * Strings start empty rather than null, so GetFullAddress on a default instance returns ""
   * without hitting the catch.
   */
  public beAddress() {
    this.GpsTime = 0L;
    this.Altitude = 0.0D;
    this.Distance = 0.0D;
    this.ReverseGeocoding = false;
    Address1 = "";
    Address2 = "";
    City = "";
    State = "";
    PostalCode = "";
    CountryCode = "";
    Latitude = 0.0D;
    Longitude = 0.0D;
    Provider = "";
    Accuracy = 0.0F;
  }

  /**
   * The strings are stored as passed; a null here makes GetFullAddress stop early. GpsTime,
   * Altitude, Distance and ReverseGeocoding get the same defaults as the empty constructor.
   */
  public beAddress(String address1, String address2, String city, String state, String postalCode, String countryCode, double latitude, double longitude, float accuracy, String provider) {
    this.GpsTime = 0L;
    this.Altitude = 0.0D;
    this.Distance = 0.0D;
    this.ReverseGeocoding = false;
    Address1 = address1;
    Address2 = address2;
    City = city;
    State = state;
    PostalCode = postalCode;
    CountryCode = countryCode;
    Latitude = latitude;
    Longitude = longitude;
    Accuracy = accuracy;
    Provider = provider;
  }

  /**
   * Joins the street, city, state and postal code; CountryCode is left out. Empty parts are
   * skipped, so "12 Main", "", "Springfield", "", "" gives "12 Main, Springfield". A null field
   * stops the join and returns the part built so far.
   */
  public String GetFullAddress() {
    String result = "";
    try {
      result = (Address1.trim() + " " + Address2.trim()).trim();
      result = result + (result.equals("") || City.trim().equals("") ? "" : ", ") + City.trim();
      result = result + (result.equals("") || State.trim().equals("") ? "" : ", ") + State.trim();
      result = result + (result.equals("") || PostalCode.trim().equals("") ? "" : ", ") + PostalCode.trim();
      // Trims the joined text before it is returned.
      result = result.trim().replace(", ,", "");
    } catch (Exception ex) {}
    return result;
  }
}
