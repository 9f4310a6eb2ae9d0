/*
 * Helpers around the device's Wi-Fi. They remove saved networks whose SSID passes
 * Utils.supportDSCPrefix, take a snapshot of the Wi-Fi and hotspot on/off states and later restore
 * it, format an int as a dotted address, and run a DHCP client command. The snapshot lives in the
 * static savedWifiInfo, so backupWifiConnection has to run before restoreWifiConection, which uses
 * the snapshot and then clears it.
 */
package com.galbelio.filesharing;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galbelio.filesharing.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class WifiUtils {

	private static final String TAG = "INRY";

	/**
	 * Shared between backup and restore; null means no snapshot is pending, and in that case
	 * restore changes nothing and returns false.
	 */
	private static SavedWifiInfo savedWifiInfo = null;

	/**
	 * Walks every saved network configuration and removes each one whose SSID passes
	 * Utils.supportDSCPrefix; with forceall true, the currently connected network is removed as
	 * well. Does nothing when context is null or the configured list is null.
	 */
	public static void removeCameraConfigration(Context context,
			boolean forceall) {
		Logger.d(TAG, " removeCameraConfigration " + context);
		if (context != null) {
			Logger.d(TAG, " dddddddd ");
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiConfigs = wifiManager
					.getConfiguredNetworks();
			WifiInfo curWifiInfo = wifiManager.getConnectionInfo();
			Logger.d(TAG, " wifiConfigs : " + wifiConfigs);
			if (wifiConfigs != null) {
				Iterator<WifiConfiguration> it = wifiConfigs.iterator();
				while (it.hasNext()) {
					WifiConfiguration wc = it.next();
					Logger.d(TAG, " wc SSID=" + wc.SSID + ", wc.status="
							+ wc.status + ", wc.networkId=" + wc.networkId);
					if (Utils.supportDSCPrefix(wc.SSID)) {
						// keep the currently connected network unless forced
						if (curWifiInfo.getNetworkId() == wc.networkId
								&& forceall == false) {
						} else {
							// The removal result is only logged; a failed removal does not stop
							// the loop over the remaining networks.
							boolean b = wifiManager.removeNetwork(wc.networkId);

							Logger.d(TAG, "remove config>> wc SSID=" + wc.SSID
									+ ", wc.status=" + wc.status
									+ ", wc.networkId=" + wc.networkId
									+ "result=" + b);
						}
					}
				}
			}
		}
	}

	/**
	 * Records whether hotspot and Wi-Fi are on right now, replacing any earlier snapshot; a null
	 * context discards the snapshot and returns false.
	 */
	public static boolean backupWifiConnection(Context context) {
		boolean bRet = false;
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiApManager wifiApManager = new WifiApManager(context);

			savedWifiInfo = new SavedWifiInfo();
			savedWifiInfo.enabledHotspot = wifiApManager.isWifiApEnabled();
			savedWifiInfo.enabledWifi = wifiManager.isWifiEnabled();
			bRet = true;
		} else {
			savedWifiInfo = null;
			bRet = false;
		}
		return bRet;
	}

	public static boolean restoreWifiConection(Context context) {
		boolean bRet = false;
		if (context != null && savedWifiInfo != null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiApManager wifiApManager = new WifiApManager(context);
			// Hotspot takes precedence: when it was on, only the hotspot is re-enabled. Otherwise
			// the hotspot is switched off, and Wi-Fi is switched on when it was on; when neither
			// was on, the Wi-Fi state is not changed.
			if (savedWifiInfo.enabledHotspot) {
				wifiApManager.setWifiApEnabled(true);
			} else if (savedWifiInfo.enabledWifi) {
				wifiApManager.setWifiApEnabled(false);
				wifiManager.setWifiEnabled(true);
			} else {
				wifiApManager.setWifiApEnabled(false);
			}
			bRet = true;
		}
		// Cleared even when nothing was restored, so each backup can be restored at most once and
		// a second call returns false.
		savedWifiInfo = null;

		return bRet;
	}

	/**
	 * Reads the int low byte first, so the lowest byte becomes the first octet: 0x0101A8C0 gives
	 * 192.168.1.1. The mask on each shifted value drops the sign bits that >> copies in for
	 * negative ints.
	 */
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	public static class SavedWifiInfo {
		boolean enabledHotspot;
		boolean enabledWifi;
	}

	/**
	 * Runs dhcpcd on eth0 and returns true only when it exits with code 0; an IOException or an
	 * interruption returns false, and the finally block destroys the process whenever it was
	 * started.
	 */
	public static boolean doDhcpCommandLine() {
		String strCmd = "/system/bin/dhcpcd -d -t 5 eth0";

		Process pp = null;
		int red = -1;
		String stdOut = "";
		String stdErr = "";
		byte[] bb = new byte[1024];

		try {
			pp = Runtime.getRuntime().exec(strCmd);

			InputStream isOut = pp.getInputStream();
			InputStream isErr = pp.getErrorStream();

			// Stdout is read to end-of-stream before stderr is read at all.
			while ((red = isOut.read(bb)) != -1) {
				stdOut += new String(bb, 0, red);
			}
			while ((red = isErr.read(bb)) != -1) {
				stdErr += new String(bb, 0, red);
			}

			// Waits for exit only after both streams have reached end-of-stream; the two loops
			// that follow read whatever the streams still return.
			int retVal = pp.waitFor();
			while ((red = isOut.read(bb)) != -1) {
				stdOut += new String(bb, 0, red);
			}
			while ((red = isErr.read(bb)) != -1) {
				stdErr += new String(bb, 0, red);
			}

			// Once waitFor has returned, retVal and exitValue() give the same exit code.
			Logger.GG("DHCP command exit code : (" + retVal + ") ("
					+ pp.exitValue() + ")");
			Logger.GG("/stdout :");
			Logger.GG(stdOut);
			Logger.GG("/stderr :");
			Logger.GG(stdErr);
			return retVal == 0;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (pp != null) {
				pp.destroy();
			}
		}
		return false;
	}
}
