/*
 * Latitude, longitude, provider and accuracy, zeroed with an empty provider.
 */
package core.gps;

public class bePoint {
  public double Latitude;
  public double Longitude;
  public String Provider;
  public float Accuracy;

  public bePoint() {
    this.Latitude = 0.0D;
    this.Longitude = 0.0D;
    this.Provider = "";
    this.Accuracy = 0.0F;
  }
}
