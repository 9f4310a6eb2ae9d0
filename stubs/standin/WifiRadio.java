/*
 * Stand-in for the phone's Wi-Fi radio, on Robolectric's shadows (@Config(shadows =
 * WifiRadio.class)). It offers the camera APs given to offer() as scan results; when the app adds
 * and enables a network for one of them it joins it (WifiInfo, the Wi-Fi NetworkInfo and the
 * NETWORK_STATE_CHANGED broadcast), and disconnect() leaves it. A secured AP takes only the
 * camera's key. The hotspot's state is whatever hotspot() last set. It is no driver: there is no
 * air, only the state the app reads.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

@Implements(WifiManager.class)
public class WifiRadio extends ShadowWifiManager {

	public static final String CAMERA_KEY = "qwertyui";

	// One radio for every WifiManager instance (the platform makes one per context).
	private static final List<ScanResult> offered = new ArrayList<ScanResult>();
	private static WifiInfo joined;
	private static boolean enabled;
	private static int hotspot;

	public static void offer(String ssid, String bssid, String capabilities, int level) {
		offered.add(ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2437));
	}

	@Implementation
	protected List<ScanResult> getScanResults() {
		return new ArrayList<ScanResult>(offered);
	}

	@Implementation
	protected WifiInfo getConnectionInfo() {
		return joined;
	}

	@Implementation
	protected boolean setWifiEnabled(boolean on) {
		enabled = on;
		return true;
	}

	@Implementation
	protected boolean isWifiEnabled() {
		return enabled;
	}

	@Implementation
	protected int getWifiState() {
		return enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
	}

	// The hotspot's state, in the platform's numbers (WifiManager.WIFI_AP_STATE_*).
	public static void hotspot(int state) {
		hotspot = state;
	}

	@Implementation
	protected int getWifiApState() {
		return hotspot;
	}

	// The radio starts switched on, with the hotspot off, and joined to nothing.
	public static void powerOn() {
		offered.clear();
		enabled = true;
		hotspot = WifiManager.WIFI_AP_STATE_DISABLED;
		setState(null, -1, NetworkInfo.DetailedState.DISCONNECTED, false);
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		super.enableNetwork(netId, attemptConnect);
		WifiConfiguration wc = getWifiConfiguration(netId);
		if (wc == null || !attemptConnect) {
			return wc != null;
		}
		for (ScanResult sr : offered) {
			if (wc.SSID.equals("\"" + sr.SSID + "\"") && keyFits(sr, wc)) {
				setState(sr, netId, NetworkInfo.DetailedState.CONNECTED, true);
				return true;
			}
		}
		return true;
	}

	private static boolean keyFits(ScanResult sr, WifiConfiguration wc) {
		String key = "\"" + CAMERA_KEY + "\"";
		if (sr.capabilities.contains("WEP")) {
			return key.equals(wc.wepKeys[0]);
		} else if (sr.capabilities.contains("WPA")) {
			return key.equals(wc.preSharedKey);
		}
		return true;
	}

	@Implementation
	protected boolean disconnect() {
		setState(null, -1, NetworkInfo.DetailedState.DISCONNECTED, true);
		return true;
	}

	private static void setState(ScanResult sr, int netId, NetworkInfo.DetailedState state, boolean broadcast) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = Shadow.extract(info);
		if (sr != null) {
			shadowInfo.setSSID(sr.SSID);
			shadowInfo.setBSSID(sr.BSSID);
			shadowInfo.setRssi(sr.level);
		}
		shadowInfo.setNetworkId(netId);
		joined = info;

		boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
		NetworkInfo ni = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager shadowCm = Shadow.extract(cm);
		shadowCm.setActiveNetworkInfo(ni);
		shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		if (broadcast) {
			Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
	}
}
