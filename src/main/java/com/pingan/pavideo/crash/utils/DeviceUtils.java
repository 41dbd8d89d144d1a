/*
 * Gathers device and app details: identifiers and SIM and network fields from TelephonyManager,
 * build constants from Build, screen pixels from WindowManager, the app label and version name
 * from PackageManager, and CPU details read from /proc/cpuinfo. Each method is independent and
 * keeps no state. The static methods take a Context where a system service is needed, while the
 * CPU methods are instance methods. Most failures are absorbed, so lookups return null, an empty
 * string, a placeholder or false rather than throwing.
 */
package com.pingan.pavideo.crash.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
  public static String getImei(Context context)  {
    // The placeholder is returned only when the lookup throws; if getDeviceId itself returns null,
    // null is returned.
    String device_imei = "Not Found";
    try{
      TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      device_imei = tel.getDeviceId();
    }catch (Exception e) { e.printStackTrace(); }
    return device_imei; }

  public static String getUseragent () {// 品牌/型号/系统版本
    // File.separator is the slash on Android, so the result reads brand/model/release.
    return Build.BRAND +  File.separator + Build.MODEL + File.separator + Build.VERSION.RELEASE; }

  public static String getDeviceModel() {return Build.MODEL;}

  public static String getDeviceVersion() {return Build.VERSION.RELEASE;}

  public static String getScreenSize(Context mActivity) {
    StringBuilder stringBuilder = new StringBuilder();
    DisplayMetrics dm = new DisplayMetrics();
    ((WindowManager) mActivity
        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
        .getMetrics(dm);
    // Pixel size of the default display, width first: a 1080 by 1920 screen gives 1080x1920.
    stringBuilder.append(dm.widthPixels).append("x")
        .append(dm.heightPixels);
    return stringBuilder.toString();
  }
  
  /**
   * 获取应用程序名
   */
  public static String getAppName(Context context) {
    String appName = null;
    
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      // appName stays null when the app's own package is not found; the CharSequence from
      // loadLabel is cast to String.
      appName = (String) packageInfo.applicationInfo.loadLabel(packageManager);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    
    return appName;
  }
  
  /**
   * 获取应用程序版本名
   */
  public static String getAppVersionName(Context context) {
    String versionName = null;
    try
    {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      // versionName stays null when the package lookup fails.
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }
  
  public static String getPhoneInfo(Context context) {

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    StringBuilder sb = new StringBuilder();
    // Each field starts with a newline, so the result begins with a line break. Values are
    // concatenated as returned, so a null shows as the text null.
    sb.append("\nDeviceId(IMEI) = " + tm.getDeviceId());
    sb.append("\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion());
    sb.append("\nLine1Number = " + tm.getLine1Number());
    sb.append("\nNetworkCountryIso = " + tm.getNetworkCountryIso());
    sb.append("\nNetworkOperator = " + tm.getNetworkOperator());
    sb.append("\nNetworkOperatorName = " + tm.getNetworkOperatorName());
    sb.append("\nNetworkType = " + tm.getNetworkType());
    sb.append("\nPhoneType = " + tm.getPhoneType());
    sb.append("\nSimCountryIso = " + tm.getSimCountryIso());
    sb.append("\nSimOperator = " + tm.getSimOperator());
    sb.append("\nSimOperatorName = " + tm.getSimOperatorName());
    sb.append("\nSimSerialNumber = " + tm.getSimSerialNumber());
    sb.append("\nSimState = " + tm.getSimState());
    sb.append("\nSubscriberId(IMSI) = " + tm.getSubscriberId());
    sb.append("\nVoiceMailNumber = " + tm.getVoiceMailNumber());

    return sb.toString();
  }
  
  public static String phoneInfo() {// 无需权限
    StringBuilder sb = new StringBuilder();
    // Builds comma-separated NAME: value pairs from static Build fields only, so no Context is
    // needed.
    sb.append("BOARD: " + android.os.Build.BOARD);
    sb.append(", BOOTLOADER: " + android.os.Build.BOOTLOADER);
    sb.append(", BRAND: " + android.os.Build.BRAND);
    sb.append(", CPU_ABI: " + android.os.Build.CPU_ABI);
    sb.append(", CPU_ABI2: " + android.os.Build.CPU_ABI2);
    sb.append(", DEVICE: " + android.os.Build.DEVICE);
    sb.append(", DISPLAY: " + android.os.Build.DISPLAY);
    sb.append(", FINGERPRINT: " + android.os.Build.FINGERPRINT);
    sb.append(", HARDWARE: " + android.os.Build.HARDWARE);
    sb.append(", HOST: " + android.os.Build.HOST);
    sb.append(", ID: " + android.os.Build.ID);
    sb.append(", MANUFACTURER: " + android.os.Build.MANUFACTURER);
    sb.append(", MODEL: " + android.os.Build.MODEL);
    sb.append(", PRODUCT: " + android.os.Build.PRODUCT);
    sb.append(", RADIO: " + android.os.Build.RADIO);
    sb.append(", RADITAGSO: " + android.os.Build.TAGS);
    sb.append(", TIME: " + android.os.Build.TIME);
    sb.append(", TYPE: " + android.os.Build.TYPE);
    sb.append(", USER: " + android.os.Build.USER);
    sb.append(", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
    sb.append(", VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME);
    sb.append(", VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL);
    sb.append(", VERSION.SDK: " + android.os.Build.VERSION.SDK);
    sb.append(", VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
    return sb.toString();
  }
  
  public String getCpuInfo() {
    String cpuInfoPath = "/proc/cpuinfo";
    String line = "";
    String cpuInfo = "";
    String secondLineValue = "";
    String[] tokens;
    try {
      FileReader fr = new FileReader(cpuInfoPath);
      BufferedReader reader = new BufferedReader(fr, 8192);
      line = reader.readLine();
      // The first line is split on runs of whitespace, and the tokens from index 2 on are joined,
      // each followed by a space. A line such as "Processor : X rev 1" gives "X rev 1 ", which
      // skips the label and the colon.
      tokens = line.split("\\s+");
      for (int i = 2; i < tokens.length; i++) {
        cpuInfo = cpuInfo + tokens[i] + " ";
      }
      line = reader.readLine();
      tokens = line.split("\\s+");
      // 第二行的值只被读取，不参与返回结果
      secondLineValue += tokens[2];
      reader.close();
    } catch (IOException e) {
    }
    // Any text built before an IOException is returned; a failure on opening yields an empty
    // string.
    return cpuInfo;
  }
  
  /**
   * 从/proc/cpuinfo读取CPU名称信息
   */
  public String getCpuName(){
    
    FileReader fr =null;
    BufferedReader br = null; 
    
    try {
      fr = new FileReader("/proc/cpuinfo");
      br = new BufferedReader(fr, 8192);
      
      String line;
      while((line= br.readLine())!=null){
        // Only the first line containing Hardware is used. The part between its first and second
        // colon is returned untrimmed, so "Hardware : X" gives " X".
        if(line.contains("Hardware")){
          br.close();
          return line.split(":")[1];
        }
      }
      
      br.close();
      
    } catch (IOException e) {
      return "";
    }
    // An empty string means no Hardware line was found or reading failed.
    return "";
  }
  
  /**
   * 判断CPU是否兼容armeabi-v7a
   */
  public boolean hasCompatibleCPU() {

    String ABI = Build.CPU_ABI;
    String ABI2 = "none";
    // CPU_ABI2 is read by reflection only on SDK 8 and above; below that, ABI2 stays "none". Any
    // reflection failure returns false at once, without the /proc/cpuinfo check.
    if (Build.VERSION.SDK_INT >= 8) {
      try {
        ABI2 = (String) Build.class.getDeclaredField("CPU_ABI2").get(null);
      } catch (Exception e) {
        return false;
      }
    }

    if (ABI.equals("armeabi-v7a") || ABI2.equals("armeabi-v7a"))
      return true;
    else {
      try {
        FileReader fr = new FileReader("/proc/cpuinfo");
        BufferedReader br = new BufferedReader(fr);
        String line = null;
        // This is the fallback when neither ABI string is armeabi-v7a: any cpuinfo line containing
        // ARMv7 counts as compatible, and reaching the end without one returns false.
        while ((line = br.readLine()) != null) {
          if (line.contains("ARMv7")) {
            fr.close();
            return true;
          }
        }
        fr.close();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      return false;
    }
  }
}
