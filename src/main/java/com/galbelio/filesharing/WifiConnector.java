/*
 * Drives a background sequence that finds and joins a Wi-Fi soft AP whose SSID passes the Utils
 * prefix checks, and reports each stage as a Message event to a Handler. getInstance returns one
 * shared object; init must supply a Context, which the worker casts to FileSharing, and a Handler
 * before start is called. start stops any earlier worker and runs ConnectorThread. The worker
 * takes a Wi-Fi lock and checks the current connection; if that fails, it enables Wi-Fi,
 * disconnects, scans with scanSoftAP, and either auto-connects through connectSingleApAuto and
 * connectAp or sorts the APs it found. The srs list, the mIsStop flag polled by the scan loops,
 * and FileSharing's mWifiLock, mSelectedSr and mPreconnectedSsid fields are shared state.
 */
package com.galbelio.filesharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.galbelio.filesharing.Utils.IFunc;
import com.galbelio.filesharing.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class WifiConnector {
    public static final String TAG = "INRY";

    /**
     * Bounds the elapsed time inside one scanSoftAP call, measured from that call's own start.
     */
    public static final int SCAN_TIMEOUT = 6 * 1000;
    /**
     * Bounds the outer rescan loop in ConnectorThread.run; each connect attempt in connectAp has
     * its own fixed 5 s wait.
     */
    public static final int CONNECT_TIMEOUT = 20 * 1000;

    public static WifiConnector instance = null;

    /**
     * At most one worker is kept; start joins the old one through stop before replacing it.
     */
    private ConnectorThread mConnectorThread = null;
    /**
     * Set by stop and polled by the loop conditions in run and scanSoftAP, so the scans end after
     * their current pass.
     */
    private boolean mIsStop = false;

    protected WifiManager wifiManager = null;
    /**
     * Matching scan results from the latest run, deduplicated by scanSoftAP and sorted by signal
     * only when more than one was found.
     */
    protected List<ScanResult> srs = null;
    
    private Context mContext = null;
    private Handler mHandler = null;
    
    /**
     * wifiManager stays null until init runs, so every Wi-Fi call before init would fail.
     */
    private WifiConnector() {
        wifiManager = null;
    }
    
    public static WifiConnector getInstance() {
    	if (instance == null) {
    		instance = new WifiConnector();
    	}

    	return instance;
    }
    
	/**
	 * Returns this so calls can be chained as getInstance().init(context, handler).start().
	 */
	public WifiConnector init(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return this;
	}
	
    /**
     * Calling stop first blocks until any previous worker has finished; the result is always true.
     */
    public boolean start() {
        Logger.d(TAG, "WifiConnector.start");

        stop();

        mIsStop = false;
        mConnectorThread = new ConnectorThread();
        mConnectorThread.start();
        return true;
    }

    /**
     * The interrupt wakes the Thread.sleep in scanSoftAP, and join then waits for run to return,
     * which can take several seconds while waitFor timeouts expire. The result is always true.
     */
    public boolean stop() {
        Logger.d(TAG, "WifiConnector.stop");

        boolean bRet = true;

        mIsStop = true;

        if (mConnectorThread != null) {
            mConnectorThread.interrupt();
            try {
                mConnectorThread.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            mConnectorThread = null;
        }

        return bRet;
    }

    public class ConnectorThread extends Thread {
        public ConnectorThread() {
            super();
            setName(this.getClass().getSimpleName());
        }

        /**
         * Creates a reference-counted high-performance Wi-Fi lock, stores it on FileSharing and
         * acquires it before any check.
         */
        public void run() {
        	((FileSharing)mContext).mWifiLock  = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "LOCK");
        	((FileSharing)mContext).mWifiLock.setReferenceCounted(true);
        	((FileSharing)mContext).mWifiLock.acquire();
        	
            // Event 1 is sent unconditionally before the connection check.
            sendEvent(1, null);

            // If the device is already on a matching soft AP, scanning is skipped and only event 3
            // is sent.
            if (!isConnectedSoftAp(false)) {
                // The enableWifi result is only logged; the sequence continues either way.
                Logger.GG("Waiting for turning Wifi on... \n\t" + (enableWifi(true) ? "OK" : "Failed"));

                if (disconnectNetwork()) {
                    // The SSID is read from the connection info after the disconnect has run.
                    sendEvent(2, wi().getSSID());
                }

                // Drops the previous run's results before rescanning.
                if (srs != null) {
                    srs.clear();
                }

                long startTimeInMillis = System.currentTimeMillis();
                // Each pass calls scanSoftAP, which itself gives up after 3 attempts or
                // SCAN_TIMEOUT; this outer loop keeps rescanning until stop() is called,
                // CONNECT_TIMEOUT (20 s) passes or at least one matching AP is found. A null from
                // scanSoftAP (startScan failed) ends it with no AP found.
                do {
                    srs = scanSoftAP(3);
                } while (!mIsStop && srs != null && (System.currentTimeMillis() - startTimeInMillis) < (CONNECT_TIMEOUT) && (srs.size() == 0));
                // A null from a failed startScan becomes an empty list, so the switch takes case
                // 0.
                if (srs == null) {
                    srs = new ArrayList<ScanResult>();
                }

                Logger.d(TAG, "srs.size() : " + srs.size());
                
                switch (srs.size()) {
                // No AP was found, so the current network is disconnected again and event 41 is
                // sent.
                case 0:
                    Logger.GG("Soft-AP를 찾지못했습니다. 일단 기존연결 해제...\n\t" +
                            (disconnectNetwork(wi()) ? "OK" : "Failed."));
                    Logger.GG("*. After disconnecting current networks/");
                    dumpNetworkInfo();
                    sendEvent(41, null);

                    break;
                case 1:
                    // A lone AP that matches unsupportDSCPrefix gets event 43, and no connection
                    // is tried.
                    if(Utils.unsupportDSCPrefix(srs.get(0).SSID)) {
                    	sendEvent(43, null);
                    	
                        break;
                    }
                	
                    Logger.GG("1개의 Soft-AP 발견. 자동으로 연결합니다.");
                    // A retry count of 3 allows up to 4 attempts. On success, the chosen result
                    // and its SSID are recorded on FileSharing before event 3 is sent.
                    if (connectSingleApAuto(srs.get(0), 3)) {
                        ((FileSharing)mContext).mSelectedSr = srs.get(0);
                        ((FileSharing)mContext).mPreconnectedSsid = srs.get(0).SSID;
                        
                        sendEvent(3, null);
                    } else {
                        sendEvent(41, null);
                    }

                    Logger.GG("*. After connecting target networks/");
                    dumpNetworkInfo();
                    break;
                default:
                    Logger.GG("2개이상의 Soft-AP 발견.");

                    // Sorts strongest first. For levels -70 and -40, sr1=-70 and sr2=-40 give
                    // signum(30)=1, so -40 sorts ahead.
                    Collections.sort(srs, new Comparator<ScanResult>() {
                        @Override public int compare(final ScanResult sr1, final ScanResult sr2) {
                            return Integer.signum(sr2.level - sr1.level);
                        }
                    });

                    // Event 40 carries no object; the sorted list stays in srs.
                    sendEvent(40, null);
                }

            } else {
                sendEvent(3, null);
            }
        }
    }

    /**
     * Builds a fresh Message from event and obj, and does nothing when no handler is set. The
     * result is always false.
     */
    private boolean sendEvent(int event, Object obj) {
        boolean bRet = false;		
		if (mHandler != null) {
			Logger.d(TAG, "WifiConnector.sendEvent event=" + event);
			Message msg = new Message();
			msg.what = event;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
		
        return bRet;
    }
	
    public WifiInfo wi() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * A new NetworkInfo is fetched on each call, so the waitFor predicates see state changes as
     * they poll.
     */
    public NetworkInfo ni() {
        final ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public String getCurrentSSID() {
        return wi().getSSID();
    }

    public String getCurrentIpAddr() {
        // The IP address from WifiInfo is an int, and WifiUtils.intToIp turns it into text.
        return WifiUtils.intToIp(wi().getIpAddress());
    }

    public void dumpNetworkInfo() {
        if (ni() != null) {
            Logger.GG(ni().toString());
        }
    }

    /**
     * Asks WifiManager to change state, then polls for up to 5 s. The value from Utils.waitFor is
     * read as elapsed milliseconds, so 1200 logs "OK during 1.2 secs" and returns true, while 5000
     * or more returns false.
     */
    public boolean enableWifi(boolean bEnable) {
        wifiManager.setWifiEnabled(bEnable);

        Logger.GG("Waiting for " + (bEnable ? "Enabling" : "Disabling") + " WiFi...");

        final long timeout = 5000;
        long ll = bEnable ? Utils.waitFor(timeout, new IFunc() {
            @Override
            public boolean func() {
                return wifiManager.isWifiEnabled();
            }
        }) : Utils.waitFor(timeout, new IFunc() {
            @Override
            public boolean func() {
                return !wifiManager.isWifiEnabled();
            }
        });
        Logger.GG("\t" + ((ll < timeout)?"OK":"Failed") + " during " + (ll/1000.0) + " secs");


        return (ll < timeout);
    }

    /**
     * Try connecting an AP, retrying up to retry_count + 1 times.
     *
     * @param sr : ScanResult which include a hotspot AP to connect
     * @param retry_count : retry count
     *
     * @return : TRUE only if the connection is established
     */
    public boolean connectSingleApAuto(ScanResult sr, int retry_count) {
        // A count of zero or less makes no attempt and returns false.
        if (retry_count > 0) {
            Logger.GG("Connecting [" + sr.SSID + "]");

            int ii = 0;
            // The loop condition is tested after each failed attempt with ii post-incremented, so
            // retry_count 3 gives up to 4 attempts (ii 0..2 pass, 3 stops).
            do {
                // Each attempt calls connectAp, which adds a new network configuration every time.
                boolean bConn = connectAp(sr);
                if (bConn) {
                    return bConn;
                }
            } while (ii++ < retry_count);
        } else {
            Logger.GG("Why are you calling on me?");
        }

        return false;
    }

    /**
     * Check if current network info is Soft-AP one.
     *
     * @param bIncludeConnecting : not used.
     *
     * @return : TRUE if the AP connected is a Soft-AP, FALSE if current connected AP is NOT Soft-AP.
     */
    public boolean isConnectedSoftAp(boolean bIncludeConnecting) {
        boolean bRet = false;
        String ssid = null;
        // For CONNECTING or DISCONNECTED, the switch waits up to 5 s for CONNECTED. The bRet set
        // during that wait is overwritten by the check after the switch.
        DetailedState dss = ni().getDetailedState();
        switch (dss) {
        case CONNECTING:
        case DISCONNECTED:
            // Give the connection a while to reach the CONNECTED state.
            final long timeout = 5000;
            long ll = Utils.waitFor(timeout, new IFunc() {
                @Override
                public boolean func() {
                    return (ni().getDetailedState() == DetailedState.CONNECTED);
                }
            });

            Logger.GG("Checking Soft-AP connection...");
            Logger.GG("\t\t\tWaiting for CONNECTED state...");
            Logger.GG("\t\t\t\t" + ((bRet = (ll < timeout)) ? "OK":"Failed") + " during " + (ll/1000.0) + " secs");
            break;
        case CONNECTED:
            break;
        default:
            break;
        }

        // The result is true only when Wi-Fi is enabled, the state is CONNECTED and the current
        // SSID passes supportDSCPrefix.
        if (wifiManager.isWifiEnabled() && ni().getDetailedState() == DetailedState.CONNECTED) {
            Logger.GG("\tAlready Wifi Enabled.");
            ssid = getCurrentSSID();

            bRet = Utils.supportDSCPrefix(ssid);
            if (!bRet) {
                Logger.GG("\tOops. It seems that SSID[" + ssid + "] is not Soft-AP.");
            }

        } else {
            Logger.GG("\tOops. Wifi Disabled or network not connected.");
        }

        Logger.GG("\t..." + (bRet ? "Already" : "Not") + " connected to Soft-AP" + (bRet ? ("["+ssid+"].") : ("."))); 

        // On success, the SSID is recorded on FileSharing as the already-connected AP.
        if (bRet) {
            ((FileSharing)mContext).mPreconnectedSsid = getCurrentSSID();
        }
        return bRet;
    }

    /**
     * Returns true only if disconnect succeeded and the state reached DISCONNECTED within 5 s. The
     * disableNetwork result is only logged. On success, FileSharing's selected result and SSID are
     * cleared.
     */
    public boolean disconnectNetwork(final WifiInfo wi) {
        Logger.GG("\t\t\tDisconnecting current AP (" + wi.getSSID() + ")");

        boolean bOk = wifiManager.disconnect();
        Logger.GG("\t\t\t\t" + (bOk ? "OK" : "Failed.") );

        Logger.GG("\tDisabling current network " + (wifiManager.disableNetwork(wi.getNetworkId()) ? "OK" : "Failed."));

        if (bOk) {
            Logger.GG("\t\t\tWaiting for disconnected...");
            final long timeout = 5000;
            long ll = Utils.waitFor(timeout, new IFunc() {
                public boolean func() {
                    return ni().getState() == NetworkInfo.State.DISCONNECTED;
                }
            });
            Logger.GG("\t\t\t\t" + ((bOk = (ll < timeout)) ? "OK":"Failed") + " during " + (ll/1000.0) + " secs");
        }

        if (bOk) {
            ((FileSharing)mContext).mSelectedSr = null;
            ((FileSharing)mContext).mPreconnectedSsid = null;
        }

        return bOk;
    }

    public boolean disconnectNetwork() {
        return disconnectNetwork(wi());
    }

    /**
     * Disables and then removes each network the device has configured, logging each outcome.
     */
    public void removeConfiguredNetworks() {
        for (WifiConfiguration wc : wifiManager.getConfiguredNetworks()) {
            Logger.GG("Disabling Configured Network [" + wc.SSID + "/" + wc.BSSID + "](" + wc.networkId + ")...\n\t" + (wifiManager.disableNetwork(wc.networkId) ? "OK" : "Failed."));
            Logger.GG("Removing Configured Network [" + wc.SSID + "/" + wc.BSSID + "](" + wc.networkId + ")...\n\t" + (wifiManager.removeNetwork(wc.networkId) ? "OK" : "Failed."));
        }
    }

    /**
     * Calls startScan once, then polls getScanResults about every 500 ms and rebuilds the list on
     * each pass. With retry_count 3 the loop makes at most 3 attempts; for example, it stops at
     * 1.0 s if the second attempt finds an AP. The result is null only when startScan returns
     * false.
     */
    public List<ScanResult> scanSoftAP(int retry_count) {
        int ii = 0;
        long passedTimeInMillis = 0;
        long startTimeInMillis = System.currentTimeMillis();
        List<ScanResult> srs = Collections.synchronizedList(new ArrayList<ScanResult>());

        Logger.GG("Scanning All APs...");
        if (wifiManager.startScan()) {
            do {
                srs.clear();

                ++ii;
                try {
                    // An interrupt from stop lands here and is only logged; the loop ends when its
                    // condition sees mIsStop.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Logger.d(TAG, "CM?");
                }
                passedTimeInMillis = System.currentTimeMillis() - startTimeInMillis;

                Logger.GG("\tAttempt." + ii + " while " + passedTimeInMillis/1000.0 + "secs.");
                int apCount = 0;

                List<ScanResult> srsall = wifiManager.getScanResults();
                // A null result triggers a Wi-Fi enable and wait, and the attempt still counts
                // toward retry_count.
                if (srsall == null) {
                    Logger.GG("\t\tScanResults NULL. (ABNORMAL!!)");
                    Logger.GG("Waiting for turning Wifi on... \n\t" + (enableWifi(true) ? "OK" : "Failed"));
                } else {
                    Logger.GG("\t\tTotal " + srsall.size() + " APs (Soft AP + Others) scanned.");

                    for (ScanResult sr : srsall) {
                        // APs matching either prefix check are kept, so unsupported ones also
                        // reach run, which sends event 43 for a lone one.
                        if (Utils.supportDSCPrefix(sr.SSID) || Utils.unsupportDSCPrefix(sr.SSID)) {
                            ++apCount;
                            Logger.GG("\t\tAP #" + apCount + " : " + sr.SSID + " [" + sr.BSSID + "] " + sr.level + " dBm");
                            
                            boolean bExist = false;
                            // An AP is skipped if its SSID or BSSID matches one already kept, so
                            // the first one in getScanResults order wins.
                            for (ScanResult s : srs) {
                                if (s.SSID.equals(sr.SSID) || s.BSSID.equals(sr.BSSID)) {
                                    bExist = true;
                                    break;
                                }
                            }

                            if (!bExist) {
                                srs.add(sr);
                            }
                        }
                    }
                }
            } while (!mIsStop && (passedTimeInMillis < SCAN_TIMEOUT) && ii < retry_count && (srs.size() == 0));

            Logger.GG("\tCompleted in " + passedTimeInMillis/1000.0 + " secs.");
        } else {
            Logger.GG("\tFailed. startScan() false. (Permission? Hardware?)");
            srs = null;
        }

        return srs;
    }

    /**
     * Builds a WifiConfiguration from the scan result's capabilities string, adds it, enables it
     * and waits up to 5 s for the CONNECTED state. It returns true only if that state arrives in
     * time. Both the WEP and WPA branches use the fixed passphrase held in DUMMY_PASSWD.
     */
    protected boolean connectAp(ScanResult sr) {
        boolean bRet = false;
        String DUMMY_PASSWD = "qwertyui";

        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes.
        configuration.SSID = "\"".concat(sr.SSID).concat("\"");
        configuration.status = WifiConfiguration.Status.DISABLED;
        configuration.priority = 40;

        // WEP is checked first, so a capabilities string that contains both WEP and WPA takes the
        // WEP branch. Any string containing WPA, including WPA2, takes the second branch.
        if (sr.capabilities.contains("WEP")) {
            Logger.d(TAG, "APInfo ::: " + sr.capabilities + "WEP");
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

            // The quotes mark the WEP key as text rather than hex digits.
            configuration.wepKeys[0] = "\"".concat(DUMMY_PASSWD).concat("\"");
            configuration.wepTxKeyIndex = 0;
        }else if (sr.capabilities.contains("WPA")) {
            Logger.d(TAG, "APInfo ::: " + sr.capabilities + "WPA");
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            configuration.preSharedKey = "\"".concat(DUMMY_PASSWD).concat("\"");
        } else {
            Logger.d(TAG, "APInfo ::: " + sr.capabilities + "OPEN"); 
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN); //WPA/WPA2
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA); //WPA
            configuration.allowedAuthAlgorithms.clear();
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        }

        Logger.GG("Adding Network[" + sr.SSID + "]...");


        final int targetNetworkId = wifiManager.addNetwork(configuration);
        // addNetwork returns -1 on failure; then bRet stays false.
        if (targetNetworkId != -1) {
            Logger.GG("\tOK (NetworkID:" + targetNetworkId + ")");

            Logger.GG("\tEnabling Network[" + sr.SSID + "]...");

            // Passing true disables the other configured networks so the device connects to this
            // one.
            bRet = wifiManager.enableNetwork(targetNetworkId, true);
            if (bRet) {
                Logger.GG("\t" + (bRet ? "OK" : "Failed") );

                dumpNetworkInfo();

                Logger.GG("\t\t\tWaiting for connection...");
                final long timeout = 5000;
                long ll = Utils.waitFor(timeout, new IFunc() {
                    @Override
                    public boolean func() {
                        return ni().getState() == NetworkInfo.State.CONNECTED;
                    }
                });

                // bRet is replaced by the outcome of the wait, so a successful enable can still
                // return false.
                Logger.GG("\t\t\t\t" + ((bRet = (ll < timeout))?"OK":"Failed") + " during " + (ll/1000.0) + " secs");

                dumpNetworkInfo();
            } else {
            	return bRet;
            }
        } else {
            Logger.GG("\tFailed.");
        }

        return bRet;
    }
}
