/*
 * Reads network state from the system's connectivity, telephony and Wi-Fi services through a
 * Context and reports it as flags, numeric codes or descriptive strings. The methods share no
 * state and each call queries the services again. networkType and isConnectNet encode the
 * connection kind with different numbers and give opposite precedence when Wi-Fi and mobile are
 * both connected. GetNetworkType reuses getOperatorName to label mobile connections by generation,
 * and getConnectWifiInfo formats the Wi-Fi address through intToIp.
 */
package com.pingan.pavideo.crash.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 网络工具类
 */
public class NetUtils {
	private static final String TAG = "NetUtils";
	/** 
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		 // Returns true as soon as any network reports CONNECTED; a missing service or a null or
		 // empty network array gives false.
		 ConnectivityManager connectivity = (ConnectivityManager)
				 context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (connectivity == null) {
		 	 PaPhoneLog.i("NetWorkState", "Unavailabel");
			 return false;
		 } else {
		 	NetworkInfo[] info = connectivity.getAllNetworkInfo();
		 	if (info != null) {
		 		for (int i = 0; i < info.length; i++) {
		 			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
		 				PaPhoneLog.i("NetWorkState", "Availabel");
		 				return true;
					}
				}
			}
		 }
		 return false;
	}

	/**
	 * 间接判断网络类型
	 * @return 0表示wifi 1表示移动网络 -1表示都没连接
	 */
	public static int networkType(final Context context) {
		// Codes are 0 for Wi-Fi, 1 for mobile and -1 for none, which differ from the codes
		// isConnectNet returns.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
		int netType = -1;
		if (NetworkInfo.State.CONNECTED == wifiState) {
			netType = 0;
		}
		// Mobile is checked after Wi-Fi, so 1 wins when both are connected. A type the device
		// lacks gets null info from getNetworkInfo and counts as not connected.
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		if (NetworkInfo.State.CONNECTED == mobileState) {
			netType = 1;
		}
		return netType;
	}

	/**
	 * 判断当前网络类型
	 * @return 1 移动网络 2 WiFi 0 未连接
	 */
	public static int isConnectNet(Context context) {
		// Mobile is checked first, so 1 wins when both are connected, the opposite of networkType;
		// the codes are 1 for mobile, 2 for Wi-Fi and 0 for none.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		PaPhoneLog.i("net", "CONNECTIVITY_SERVICE--"+(mobNetInfo != null ? mobNetInfo.getState() : null)
				+ "...."+wifiNetInfo.getState());
		if (mobNetInfo != null && mobNetInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
			return 1;
		} else if (wifiNetInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
			return 2;
		} else {
			return 0;
		}
	}
	/**
	 * 获取当前网络中的运营商信息
	 */
	public static String getOperatorName(Context context){
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Joins the SIM operator name and the numeric operator code with "-", e.g. name "X" and
		// code "12345" give "X-12345".
		return telManager.getSimOperatorName() + "-" + telManager.getSimOperator();
	}

	/**
	 * 获取当前网络连接的相关信息
	 * @return Wifi返回"WIFI"，移动网络返回运营商、网络子类型及制式
	 */
	public static String GetNetworkType(Context context) {
		// Returns an empty string when nothing is connected or the active network is neither Wi-Fi
		// nor mobile.
		String strNetworkType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String strSubTypeName = networkInfo.getSubtypeName();
				int networkType = networkInfo.getSubtype();
				// Known subtype constants map to a generation, and the raw subtype number is kept
				// in the text, e.g. LTE (13) gives "<operator>-13-4G".
				switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strNetworkType = getOperatorName(context) + "-" + networkType + "-2G";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						strNetworkType = getOperatorName(context) + "-" + networkType + "-3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = getOperatorName(context) + "-" + networkType + "-4G";
						break;
					default:
						// Unlisted subtypes fall back to their subtype name. The three named ones
						// get "3G" appended straight after the operator text with no separator,
						// e.g. "WCDMA-<name>-<code>3G".
						if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
								|| strSubTypeName.equalsIgnoreCase("WCDMA")
								|| strSubTypeName.equalsIgnoreCase("CDMA2000")) {
							strNetworkType = strSubTypeName + "-" + getOperatorName(context) + "3G";
						} else {
							strNetworkType = strSubTypeName + "-" + getOperatorName(context);
						}
						break;
				}
			}
		}
		return strNetworkType;
	}

	/**
	 * 获取所连接WiFi的相关信息
	 */
	public static String getConnectWifiInfo(Context context) {
		// Returns an empty string when nothing is connected and the fixed mobile text when the
		// active network is not Wi-Fi.
		StringBuffer sb = new StringBuffer();

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// The integer IP from WifiInfo is converted by intToIp, and the line ends with a
				// blank line.
				sb.append("wifiInfo--").append(wifiInfo.toString())
						.append(", IP : ").append(intToIp(wifiInfo.getIpAddress()))
						.append(", MAC : ").append(wifiInfo.getMacAddress())
						.append("\n\n");
			} else {
				return "移动网络--";
			}
		}
		return sb.toString();

	}


	/*
     * 将int类型的IP地址转为点分十进制
     */
	private static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	/**
	 * 获取网络强度
	 */
	@SuppressLint("NewApi")
	private static String getGsmStrength(Context context) {
		// getAllCellInfo arrived in API 17, so older devices get a fixed message instead of a dBm
		// value.
		if (Build.VERSION.SDK_INT < 17)
			return "SDK  Less than 17";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		List<CellInfo> infos = telephonyManager.getAllCellInfo();
		if (infos != null) {
			String signalDbm = null;
			// Each registered cell overwrites signalDbm, so the last registered WCDMA, GSM or LTE
			// cell in the list wins; other cell types are skipped, and null results when none
			// match.
			for (int i = 0; i < infos.size(); ++i) {
				if (infos.get(i).isRegistered()) {
					if (infos.get(i) instanceof CellInfoWcdma) {
						CellInfoWcdma infoWcdma = (CellInfoWcdma) infos.get(i);
						CellSignalStrengthWcdma strengthWcdma = infoWcdma.getCellSignalStrength();
						signalDbm = String.valueOf(strengthWcdma.getDbm());
					} else if (infos.get(i) instanceof CellInfoGsm) {
						CellInfoGsm gsm = (CellInfoGsm) infos.get(i);
						CellSignalStrengthGsm strengthGsm = gsm.getCellSignalStrength();
						signalDbm = String.valueOf(strengthGsm.getDbm());
					} else if (infos.get(i) instanceof CellInfoLte) {
						CellInfoLte infoLte = (CellInfoLte) infos.get(i);
						CellSignalStrengthLte strengthLte = infoLte.getCellSignalStrength();
						signalDbm = String.valueOf(strengthLte.getDbm());
					}
				}
			}
			return signalDbm;
		}
		return null;
	}

}
