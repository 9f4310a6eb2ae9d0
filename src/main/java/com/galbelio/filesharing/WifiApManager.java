/*
 * Switches the Wi-Fi hotspot on or off and reads its state and configuration by calling
 * WifiManager methods looked up by name through reflection. Each call looks up its method again.
 * Any lookup, invocation or cast failure is caught and turned into a fallback result: false,
 * WIFI_AP_STATE_FAILED or null.
 */
package com.galbelio.filesharing;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galbelio.filesharing.util.Logger;

import java.lang.reflect.Method;

public class WifiApManager {

	private static final String TAG = "myLog";	// LOG TAG

	private final WifiManager mWifiManager;

	// WIFI AP STATE
	public static final int WIFI_AP_STATE_DISABLING	= 10;
	public static final int WIFI_AP_STATE_DISABLED	= 11;
	public static final int WIFI_AP_STATE_ENABLING	= 12;
	public static final int WIFI_AP_STATE_ENABLED	= 13;
	/**
	 * These values are compared against the integer that the reflected getWifiApState returns.
	 * FAILED (14) is also the fallback result when that call throws.
	 */
	public static final int WIFI_AP_STATE_FAILED	= 14;
	
	
	/**
	 * Constructor
	 * @param context
	 */
	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Enable or disable the WiFi hotspot with the default configuration
	 * @param enabled
	 * @return
	 */
	public boolean setWifiApEnabled(boolean enabled) {

		if (enabled) {
			// disable WiFi before enabling the hotspot
			mWifiManager.setWifiEnabled(false);
		}
		
		boolean result = false;
		
		try {
			
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// The configuration argument is passed as null. A missing method, a rejected call or a
			// null return (which fails the unboxing cast) all end in the catch and leave result
			// false.
			result = (Boolean) method.invoke(mWifiManager, null, enabled);
			
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	
		return result;
	}

	/**
	 * Makes the same reflected call with a configuration from the caller, but it leaves station
	 * Wi-Fi as it is and drops exceptions without logging, so a failure shows only as false.
	 */
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		boolean result = false;
		
		try {
			
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			result = (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
 			
		} catch (Exception e) {

		}
		
		return result;
	}
	
	public int getWifiApState() {
		int result = WIFI_AP_STATE_FAILED;
		
		try {
			
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			result = (Integer) method.invoke(mWifiManager);
			
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		
		return result;
	}

	public boolean isWifiApEnabled() {
		boolean bRet = false;
		
		try {
			
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			// Only state 13 (ENABLED) gives true; ENABLING, FAILED or a thrown exception all give
			// false.
			bRet = (WIFI_AP_STATE_ENABLED == (Integer) method.invoke(mWifiManager));
			
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}

		return bRet;
	}

	public WifiConfiguration getWifiApConfiguration() {
		WifiConfiguration config = null;
		
		try {
			
			Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			config = (WifiConfiguration) method.invoke(mWifiManager);
			
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		
		return config;
	}

}
