/*
 * Looks up installed packages through the Activity stored in Registry under "MainContext". Both
 * methods match by substring of the package name and skip packages whose versionName is null. Any
 * failure, such as a missing context, is swallowed and gives the default result.
 */
package core.gps;

import android.app.Activity;
import android.content.pm.PackageInfo;

import core.general.Registry;

import java.util.ArrayList;
import java.util.List;

public class brGps {
  /**
   * Builds entries for packages that match either of two fixed name substrings. An exception
   * partway through returns the entries gathered so far, possibly none.
   */
  public ArrayList<beApplicationInfo> GetMapsApps() {
    ArrayList<beApplicationInfo> result = new ArrayList<beApplicationInfo>();
    try {
      Activity mainContext = (Activity)Registry.GetInstance().GetAttribute("MainContext");
      List<PackageInfo> packages = mainContext.getPackageManager().getInstalledPackages(0);
      for (int i = 0; i < packages.size(); i++) {
        PackageInfo packageInfo = packages.get(i);
        // contains, not equals, so related variants whose names extend these strings also match.
        if (packageInfo.versionName != null && (packageInfo.packageName.contains("com.alk.copilot") || packageInfo.packageName.contains("net.osmand.plus"))) {
          beApplicationInfo bean = new beApplicationInfo();
          bean.AppName = packageInfo.applicationInfo.loadLabel(mainContext.getPackageManager()).toString();
          bean.PackageName = packageInfo.packageName;
          bean.VersionName = packageInfo.versionName;
          bean.VersionCode = packageInfo.versionCode;
          bean.Icon = packageInfo.applicationInfo.loadIcon(mainContext.getPackageManager());
          result.add(bean);
        } 
      } 
    } catch (Exception ex) {}
    return result;
  }

  /**
   * Substring match: passing "com.example" is true if "com.example.pro" is installed. Returns
   * false on no match or on any exception.
   */
  public boolean ExistsPackage(String packages) {
    boolean result = false;
    try {
      Activity mainContext = (Activity)Registry.GetInstance().GetAttribute("MainContext");
      List<PackageInfo> pkgManager = mainContext.getPackageManager().getInstalledPackages(0);
      for (int i = 0; i < pkgManager.size(); i++) {
        PackageInfo packageInfo = pkgManager.get(i);
        if (packageInfo.versionName != null && packageInfo.packageName.contains(packages))
          return true; 
      } 
    } catch (Exception pkgManager) {}
    return result;
  }
}
