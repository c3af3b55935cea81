/*
 * Describes an installed app; strings start empty, the version code at zero, and Icon stays null.
 */
package core.gps;

import android.graphics.drawable.Drawable;

public class beApplicationInfo {
  public String AppName;
  public String PackageName;
  public String VersionName;
  public int VersionCode;
  public Drawable Icon;

  public beApplicationInfo() {
    AppName = "";
    PackageName = "";
    VersionName = "";
    VersionCode = 0;
  }
}
