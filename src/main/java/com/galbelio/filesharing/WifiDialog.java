/*
 * Shows a dialog listing nearby Wi-Fi access points and lets the user join one, driving the
 * connection through the shared WifiConnector and the system WifiManager. The constructor seeds
 * the list from WifiConnector's cached results. onCreate builds the views and registers a receiver
 * for Wi-Fi state, network state and scan-result broadcasts, and onStop unregisters it. The inner
 * adapter renders rows from the shared scanResult list. A tap reuses a saved network id, connects
 * an open network through connect, or asks for a WEP or WPA password and adds a new configuration.
 * The receiver keeps isConnected and the close button's text current, and that text decides
 * whether closing exits the app or only dismisses.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelio.filesharing.util.ExToast;
import com.galbelio.filesharing.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiDialog extends Dialog {

	public static final String TAG = "INRY";

	private Context mContext = null;
	private Handler mHandler;

	AccessPointAdapter accessPointAdapter;
	WifiManager mWifiManager;
	/**
	 * Backing list for the adapter; accessPointScan replaces this reference with the list
	 * WifiConnector returns, so the synchronized wrapper only holds until the first successful
	 * scan.
	 */
	List<ScanResult> scanResult = Collections
			.synchronizedList(new ArrayList<ScanResult>());
	List<WifiConfiguration> wifiConfigurationList;

	ProgressBar progressBar;
	Button btnRefresh, btnClose;
	ListView listView;
	WifiStateChangedReceiver wifiStateChangedReceiver = new WifiStateChangedReceiver();
	Button mConnectBtn;
	AlertDialog.Builder mAdialog = null;

	/**
	 * Set by a row tap before any connection attempt, so they name the last network the user
	 * picked even if that attempt fails.
	 */
	public String selectedSSID;
	public ScanResult selectedSr;

	public WifiDialog(Context context, Handler handler) {
		super(context, R.style.ml_Theme_Dialog);
		mContext = context;
		mHandler = handler;

		// Filling the list here lets the first layout show the previous scan without waiting for a
		// new one.
		scanResult.clear();
		scanResult.addAll(WifiConnector.getInstance().srs);
	}

	/*
	 * LIFE CYCLE
	 */

	ExToast mExToast = ExToast.getInstance();
	
	/**
	 * Set true only by the receiver once WifiConnector confirms the soft AP connection, and set
	 * false on any other network state; getView and the row click both require it before treating
	 * an SSID match as connected.
	 */
	boolean isConnected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ml_wifi);
		
		// Ids 1, 2 and 3 are the keys later passed to show(): 1 when the soft AP connects, 2 on a
		// row tap, 3 when a scan fails; the close button unregisters all three.
		mExToast.register(mContext, 1, R.string.ml_ap_connected, Toast.LENGTH_LONG);
		mExToast.register(mContext, 2, R.string.ml_toast_connect_to_ap, Toast.LENGTH_LONG);
		mExToast.register(mContext,3, R.string.ml_wifi_fail_scan, Toast.LENGTH_LONG);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		accessPointAdapter = new AccessPointAdapter(mContext);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		// Paired with the unregister in onStop; the receiver touches progressBar and btnClose, so
		// it is registered only after setContentView and before those views are used.
		mContext.registerReceiver(wifiStateChangedReceiver, intentFilter);

		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		// Turning Wi-Fi on here produces WIFI_STATE_CHANGED broadcasts, and the receiver starts a
		// scan when it sees the enabling state.
		if (!mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(true);

		btnRefresh = (Button) findViewById(R.id.ml_wifi_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(TAG, "accessPointScan 1");
				accessPointScan();
				accessPointAdapter.notifyDataSetChanged();
			}
		});

		btnClose = (Button) findViewById(R.id.ml_close_wifi_setting);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExToast.unregister(1);
				mExToast.unregister(2);
				mExToast.unregister(3);
				mExToast.hideAll();
				
				// The button's text doubles as the connection flag: the cancel text (set on
				// failure or when not on the soft AP) exits the whole app through FileSharing, so
				// mContext must be a FileSharing; any other text only closes the dialog.
				if(btnClose.getText().equals(btnClose.getResources().getText(R.string.ml_wifi_cancel)))
					((FileSharing)mContext).systemExit();
				else{
					dismiss();
				}
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress_small);
		listView = (ListView) findViewById(R.id.ml_ac_list);

		wifiConfigurationList = mWifiManager.getConfiguredNetworks();

		// Hides the spinner at once if Wi-Fi is still reported disabled when the dialog opens.
		stateWifi();

		Logger.d(TAG, "accessPointScan 2");
		listView.setAdapter(accessPointAdapter);
	}

	/**
	 * Back always exits the app, whatever the connection state, and again relies on mContext being
	 * a FileSharing.
	 */
	public void onBackPressed() {
		((FileSharing)mContext).systemExit();
	}

	// Dismissing ends this dialog: each showing builds a new one, so the receiver goes with it.
	protected void onStop() {
		super.onStop();
		mContext.unregisterReceiver(wifiStateChangedReceiver);
	}

	/*
	 * METHOD
	 */

	private void accessPointScan() {
		// A null result means the scan failed: toast 3 is shown and the current list is left as it
		// was; callers still call notifyDataSetChanged afterwards.
		List<ScanResult> currentScanResult = WifiConnector.getInstance().scanSoftAP(3);
			if (currentScanResult == null) {
				mExToast.show(3);
			} else {
				// The spinner is hidden again by the receiver when SCAN_RESULTS_AVAILABLE_ACTION
				// arrives.
				progressBar.setVisibility(View.VISIBLE);
				
				scanResult.clear();
				scanResult = currentScanResult;

				// An empty result shows the "no access point" label; otherwise the label is hidden
				// and rows are sorted strongest first, e.g. levels -40 and -70 give signum(-70 -
				// -40) = -1, so the -40 network comes first.
				switch (scanResult.size()) {
				case 0:
					((TextView) findViewById(R.id.ml_ac_no))
							.setText(R.string.ml_wifi_no_ap);
					((TextView) findViewById(R.id.ml_ac_no))
							.setVisibility(View.VISIBLE);
					break;
				default:
					((TextView) findViewById(R.id.ml_ac_no))
							.setVisibility(View.GONE);
					Collections.sort(scanResult,
							new Comparator<ScanResult>() {
								@Override
								public int compare(ScanResult sr1,
										ScanResult sr2) {
									return Integer.signum(sr2.level
											- sr1.level);
								}
							});
					break;
				}
			}
	}

	/**
	 * Orders by level descending by returning -1 when the first level is higher, e.g. -50 against
	 * -60 gives -1 and -60 against -60 gives 0; it gives the same order as the inline comparator
	 * in accessPointScan.
	 */
	Comparator<ScanResult> compare = new Comparator<ScanResult>() {
		@Override
		public int compare(ScanResult object1, ScanResult object2) {
			int p1 = object1.level;
			int p2 = object2.level;
			int aa = 1;

			if (p1 > p2) {
				aa = -1;
			} else if (p1 == p2) {
				aa = 0;
			}
			return aa;
		}
	};
	
	// signal icon
	private int getSignalResId(int rssi, boolean key) {
		int signalResId;
		int mode = WifiManager.calculateSignalLevel(rssi, 4);

		switch (mode) {
		case 0:
			signalResId = key ? R.drawable.ml_ap_lock_connection_wifi_01
					: R.drawable.ml_ap_connection_wifi_01;
			break;
		case 1:
			signalResId = key ? R.drawable.ml_ap_lock_connection_wifi_02
					: R.drawable.ml_ap_connection_wifi_02;
			break;
		case 2:
			signalResId = key ? R.drawable.ml_ap_lock_connection_wifi_03
					: R.drawable.ml_ap_connection_wifi_03;
			break;
		case 3:
			signalResId = key ? R.drawable.ml_ap_lock_connection_wifi_04
					: R.drawable.ml_ap_connection_wifi_04;
			break;
		default:
			signalResId = key ? R.drawable.ml_ap_lock_connection_wifi_00
					: R.drawable.ml_ap_connection_wifi_00;
			break;
		}
		return signalResId;
	}

	// state Wi-Fi
	private void stateWifi() {
		switch (mWifiManager.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLED:
			progressBar.setVisibility(View.INVISIBLE);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_ENABLED:
			break;
		}
	}

	/**
	 * On failure the network is dropped, the close button switches to the cancel text so closing
	 * exits the app, and the list is rescanned and redrawn; the row click handler ignores the
	 * returned value.
	 */
	public boolean connect(ScanResult sr) {
		boolean bRet = WifiConnector.getInstance().connectSingleApAuto(sr, 3);
		if(!bRet){
			WifiConnector.getInstance().disconnectNetwork();
			btnClose.setText(R.string.ml_wifi_cancel);
			accessPointScan();
			accessPointAdapter.notifyDataSetChanged();
		}
		return bRet;
	}

	/**
	 * Treats a capabilities string as open only when it is exactly "[WPS]", "[ESS]" or
	 * "[WPS][ESS]"; the length checks just filter before the equals calls. For example
	 * "[WPA2-PSK-CCMP][ESS]" has length 20 and gives false, so the row is locked. An empty string
	 * gives false, and callers test for it separately.
	 */
	private boolean WPSChecker(String capa) {
		Logger.d(TAG, "ap.length() is " + capa.length());
		if (capa.length() == 5) {
			if (capa.equals("[WPS]") || capa.equals("[ESS]"))
				return true;
		} 
		else if (capa.length() == 10) {
			if (capa.equals("[WPS][ESS]"))
				return true;
		} 
		return false;
	}

	// access point list
	public class AccessPointAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public AccessPointAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return scanResult.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and reads the current
		 * connection SSID for each row so the connected network can be highlighted.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView Start!!!");
			final ScanResult sr = scanResult.get(position);

			Logger.d(TAG, sr.SSID + "   :" + sr.capabilities);

			final String capa = sr.capabilities;
			String nowSSID = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");

			TextView checkedTextView = (TextView) mInflater
					.inflate(R.layout.ml_simple_list_item_1, null);
			
			Logger.d(TAG, capa + "  " + WPSChecker(capa));
			// A row is locked when its capabilities are non-empty and not one of the WPSChecker
			// open forms; the same test picks the open branch of the click handler.
			if (!capa.equals("") && (!WPSChecker(capa))) {
				Logger	.d(TAG, capa + " locked ");
						checkedTextView.setCompoundDrawablesWithIntrinsicBounds(0,
								0, getSignalResId(sr.level, true), 0);
				}
			else {
				Logger.d(TAG, capa + " open ");
						checkedTextView.setCompoundDrawablesWithIntrinsicBounds(0,
								0, getSignalResId(sr.level, false), 0);
				}
			
			checkedTextView.setText(sr.SSID);
			Logger.d(TAG, capa);
			// The click listener reads the ScanResult back from this tag instead of capturing the
			// position.
			checkedTextView.setTag(sr);

			// getSSID may return the name wrapped in quotes, which are dropped above;
			// isConnected must also be set by the receiver for the row to be highlighted.
			if (sr.SSID.equals(nowSSID) && isConnected) {
				checkedTextView.setTextColor(0xff8cba63);
				checkedTextView.setText(Html.fromHtml("<b>" + sr.SSID + "</b>"));
			}
			
			checkedTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ScanResult sr = (ScanResult) v.getTag();
										
					// Unsupported device: let the handler report it
					if (Utils.unsupportDSCPrefix(sr.SSID)) {
						// Message code 43 goes to the handler given to the constructor, and no
						// connection is attempted for that SSID.
						Message msg = new Message();
						msg.what = 43;
						mHandler.sendMessage(msg);
						return;
					}
					
					mExToast.show(2);

					selectedSSID = sr.SSID;
					selectedSr = sr;
					// -1 means no saved configuration; saved SSIDs are stored in quotes, so the
					// comparison wraps the scan SSID in quotes, and with duplicates the last match
					// wins.
					int networkID = -1;

					// getConfiguredNetworks returns null while Wi-Fi is off, and this list is read
					// once in onCreate, so networks saved later are not seen here.
					if (wifiConfigurationList != null)
					for (WifiConfiguration w : wifiConfigurationList) {
						if (w.SSID.equals("\"" + selectedSSID + "\""))
							networkID = w.networkId;
					}

					String nowSSID = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");

					// Toast 2 has already been shown, but tapping the network already in use does
					// nothing more.
					if (sr.SSID.equals(nowSSID) && isConnected) {
						Logger.d(TAG ,"ALREADY CONNECTED!!");
						return;
					}

					Logger.d(TAG ,"Capa : " + sr.capabilities + ", networkId="
							+ networkID);

					// A new configuration is built only for networks without a saved entry; the
					// password prompts add it with addNetwork, while the open path connects
					// through connect with only the ScanResult.
					if (networkID == -1) {
						final WifiConfiguration wfc;
						wfc = new WifiConfiguration();
						wfc.SSID = "\"".concat(selectedSSID).concat("\"");
						wfc.status = WifiConfiguration.Status.DISABLED;

						if (sr.capabilities.equals("") || WPSChecker(sr.capabilities)) {
							Logger.d(TAG ,"openopenopen!!");
							wfc.allowedKeyManagement
									.set(WifiConfiguration.KeyMgmt.NONE);
							wfc.allowedProtocols
									.set(WifiConfiguration.Protocol.WPA);
							wfc.allowedProtocols
									.set(WifiConfiguration.Protocol.RSN);
							wfc.allowedAuthAlgorithms.clear();
							wfc.allowedPairwiseCiphers.set(
									WifiConfiguration.PairwiseCipher.CCMP);

							wfc.allowedGroupCiphers.set(
									WifiConfiguration.GroupCipher.WEP40);
							wfc.allowedGroupCiphers.set(
									WifiConfiguration.GroupCipher.WEP104);
							wfc.allowedGroupCiphers
									.set(WifiConfiguration.GroupCipher.CCMP);
							wfc.allowedGroupCiphers
									.set(WifiConfiguration.GroupCipher.TKIP);
							connect(sr);
						}
						else {
							// Any locked capabilities string containing "WEP" gets the WEP prompt,
							// and every other locked one gets the WPA-PSK prompt.
							if (sr.capabilities.contains("WEP")) {
								Logger.d(TAG, "wepwepwep!!");
								final View textEntryView = LayoutInflater
										.from(mContext)
										.inflate(
												R.layout.ml_alert_dialog_text_entry,
												null);

								// While mAdialog is non-null a second tap opens no new prompt; the
								// dialog cannot be cancelled, so only OK or Cancel clears it and
								// allows another.
								if (mAdialog == null) {

									mAdialog = new AlertDialog.Builder(mContext);
									mAdialog.setTitle(R.string.ml_wifi_need_password);
									mAdialog.setView(textEntryView);
									mAdialog.setCancelable(false);
									mAdialog.setPositiveButton(
											R.string.ml_alert_dialog_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													EditText password = (EditText) textEntryView
															.findViewById(R.id.ml_password);
													String pass = password.getText().toString();
													wfc.allowedKeyManagement.set(
															WifiConfiguration.KeyMgmt.NONE);
													wfc.allowedAuthAlgorithms
															.set(WifiConfiguration.AuthAlgorithm.OPEN);
													wfc.allowedAuthAlgorithms
															.set(WifiConfiguration.AuthAlgorithm.SHARED);
													int length = pass.length();
													// Keys of 10, 26 or 58 hex digits are stored raw as
													// hex; anything else is quoted as an ASCII key, so
													// "abcde" becomes "\"abcde\"" while "0123456789"
													// stays as typed.
													if ((length == 10
															|| length == 26 || length == 58)
															&& pass.matches("[0-9A-Fa-f]*")) {
														wfc.wepKeys[0] = pass;
													} else {
														wfc.wepKeys[0] = '"'
																+ pass + '"';
													}
													// addNetwork returns the new network id, and
													// enabling it with disableOthers true makes the
													// system try this network instead of other saved
													// ones.
													mWifiManager.enableNetwork(mWifiManager.addNetwork(wfc), true);
													mAdialog = null;
												}
											});
									mAdialog.setNegativeButton(
											R.string.ml_alert_dialog_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													mAdialog = null;
												}
											});

									AlertDialog d = mAdialog.show();
									// BUTTON1 is the positive (OK) button; it starts disabled, so
									// an empty password cannot be submitted until the watcher
									// enables it.
									mConnectBtn = d
											.getButton(AlertDialog.BUTTON1);
									mConnectBtn.setEnabled(false);

									EditText et = (EditText) textEntryView
											.findViewById(R.id.ml_password);
									et.addTextChangedListener(new TextWatcher() {

										@Override
										public void afterTextChanged(Editable s) {
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
											int nLen = s.toString().length();
											// A WEP entry of 1 to 26 characters or of 58 enables OK,
											// which covers 5- and 13-character ASCII keys and 10-,
											// 26- and 58-digit hex keys.
											if ((1 <= nLen && nLen <= 26) || nLen == 58) {
												if (mConnectBtn != null) {
													mConnectBtn
															.setEnabled(true);
												}
											} else {
												if (mConnectBtn != null) {
													mConnectBtn
															.setEnabled(false);
												}
											}
										}
									});
								}
							} 
							else{
								Logger.d(TAG, "wpawpawpa!!");
								final View textEntryView = LayoutInflater
										.from(mContext)
										.inflate(
												R.layout.ml_alert_dialog_text_entry,
												null);
								// Reached for locked networks without "WEP" in their capabilities;
								// the passphrase is saved quoted as a WPA-PSK key allowing both
								// CCMP and TKIP.
								if (mAdialog == null) {
									mAdialog = new AlertDialog.Builder(mContext);
									mAdialog.setTitle(R.string.ml_wifi_need_password);
									mAdialog.setView(textEntryView);
									mAdialog.setCancelable(false);
									mAdialog.setPositiveButton(
											R.string.ml_alert_dialog_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													EditText password = (EditText) textEntryView
															.findViewById(R.id.ml_password);
													String pass = password.getText().toString();
													wfc.allowedAuthAlgorithms
															.set(WifiConfiguration.AuthAlgorithm.OPEN);
													wfc.allowedProtocols
															.set(WifiConfiguration.Protocol.RSN);
													wfc.allowedKeyManagement
															.set(WifiConfiguration.KeyMgmt.WPA_PSK);
													wfc.allowedPairwiseCiphers
															.set(WifiConfiguration.PairwiseCipher.CCMP);
													wfc.allowedPairwiseCiphers
															.set(WifiConfiguration.PairwiseCipher.TKIP);
													wfc.allowedGroupCiphers
															.set(WifiConfiguration.GroupCipher.CCMP);
													wfc.allowedGroupCiphers
															.set(WifiConfiguration.GroupCipher.TKIP);
													wfc.preSharedKey = "\""
															.concat(pass)
															.concat("\"");
													mWifiManager.enableNetwork(mWifiManager.addNetwork(wfc), true);
													mAdialog = null;
												}
											});

									mAdialog.setNegativeButton(
											R.string.ml_alert_dialog_cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mAdialog = null;
												}

											});

									AlertDialog d = mAdialog
											.show();
									mConnectBtn = d
											.getButton(AlertDialog.BUTTON1);
									mConnectBtn.setEnabled(false);

									EditText et = (EditText) textEntryView
											.findViewById(R.id.ml_password);
									et.addTextChangedListener(new TextWatcher() {

										@Override
										public void afterTextChanged(Editable s) {
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
											int nLen = s.toString().length();
											// OK is enabled only for 8 to 63 characters, the
											// length range of a WPA passphrase; e.g. 7 characters
											// keeps it disabled.
											if (8 <= nLen && nLen <= 63) {
												if (mConnectBtn != null) {
													mConnectBtn
															.setEnabled(true);
												}
											} else {
												if (mConnectBtn != null) {
													mConnectBtn
															.setEnabled(false);
												}
											}
										}
									});
								}
							}
						}
						
					} 
					else {
						// A saved network is simply re-enabled by its id; the result is only
						// logged, and the receiver reports the outcome through the network state
						// broadcasts.
						progressBar.setVisibility(View.VISIBLE);
						boolean bEnableNetwork = mWifiManager.enableNetwork(
								networkID, true);
						if (bEnableNetwork) {
							Logger.d(TAG ,"Connected!");
						} else {
							Logger.d(TAG ,"Disconnected!");
						}
					}
				}
			});
			return checkedTextView;
		}
	}

	/**
	 * Scan-result broadcasts only hide the spinner. Network-state broadcasts update isConnected
	 * and the close button, disconnecting any network that is not the soft AP. Every non-scan
	 * broadcast then clears or rescans the list by Wi-Fi state and redraws it.
	 */
	private class WifiStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo info = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTING
							|| info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
						
						// Both CONNECTING and CONNECTED reach this check, so a network that is
						// still connecting and not yet confirmed as the soft AP is disconnected
						// here.
						if(WifiConnector.getInstance().isConnectedSoftAp(true)){
							mExToast.show(1);
							isConnected =true;
							btnClose.setText(R.string.ml_wifi_close);
						}
						else{
							// Connected network is not the soft AP
							WifiConnector.getInstance().disconnectNetwork();
							
							btnClose.setText(R.string.ml_wifi_cancel);
						}
					} else {
						isConnected =false;
						btnClose.setText(R.string.ml_wifi_cancel);
					}
				}
				// Runs for both network-state and Wi-Fi-state broadcasts: a Wi-Fi that is
				// disabling or disabled empties the list, and enabling starts a new scan.
				switch (mWifiManager.getWifiState()) {
				case WifiManager.WIFI_STATE_DISABLING:
				case WifiManager.WIFI_STATE_DISABLED:
					scanResult.clear();
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					accessPointScan();
					break;
				}
				stateWifi();
				accessPointAdapter.notifyDataSetChanged();
			}
		}
	}	
}
