/*
 * Runs a one-shot background search for camera access points. A worker thread turns station Wi-Fi
 * on if needed, waits until it is enabled, scans three times and keeps each distinct SSID that
 * Utils.supportDSCPrefix accepts. The result goes to the caller's Handler as message 9 with the
 * match count, or as message 10 if the thread is interrupted. The shared mIsStop flag and
 * interrupt() let stop() end the worker during any wait, and start() stops and joins any earlier
 * worker before creating a new one.
 */
package com.galbelio.filesharing;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.galbelio.filesharing.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Class Name : WifiCamChecker
 * 
 * Check available camera AP
 * 
 */
public class WifiCamChecker {

	public final static String			TAG							= "INRY";

	private final Context				mContext;
	private final Handler				mHandler;

	private APChecker mAPCheckerThread	= null;
	
	/**
	 * Read by the worker's polling and scan loops; stop() sets it to true and start() clears it
	 * before creating a new thread.
	 */
	private boolean	mIsStop				= false;

	/**
	 * WifiCamChecker
	 * 
	 * @param context
	 * @param handler
	 */
	public WifiCamChecker(Context	context, 
						  Handler	handler) {
		
		mContext = context;
		mHandler = handler;
		
	}

	/**
	 * start thread
	 * 
	 * @return
	 */
	public boolean start() {
		Logger.d(TAG, "WifiCamChecker.start");
		
		stop();
		
		mIsStop	= false;
		mAPCheckerThread = new APChecker();
		mAPCheckerThread.start();
		
		return true;
	}

	/**
	 * stop thread
	 * 
	 * @return
	 */
	public boolean stop() {
		Logger.d(TAG, "WifiCamChecker.stop");
		mIsStop = true;
		if	(mAPCheckerThread != null) {
			mAPCheckerThread.interrupt();

			try {
				// Blocks the caller until the worker's run() has returned, so a thread must never
				// call stop() on itself.
				mAPCheckerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mAPCheckerThread = null;
		}

		return true;
	}

	/**
	 * send event
	 * 
	 * @param event
	 * @param obj
	 * @return
	 */
	private boolean sendEvent(int event, Object obj) {
		boolean bRet = false;
		
		if	(mHandler != null) {
			Logger.d(TAG, "WifiCamChecker.sendEvent event=" + event);
			// The message is handled on the handler's thread; obj is the boxed Integer count for
			// event 9 and null for event 10.
			Message msg = new Message();
			msg.what = event;
			msg.obj = obj;

			mHandler.sendMessage(msg);
		}

		return bRet;
	}

	/**
	 * 
	 * Class Name : APChecker
	 * 
	 * Searching WIFI AP 
	 * 
	 */
	private class APChecker extends Thread {

		WifiManager			wifiManager;

		// WIFI AP LIST
		List<ScanResult> scanResult	= new ArrayList<ScanResult>();

		/**
		 * APChecker
		 */
		public APChecker() {
			// The WifiManager is fetched here, on the thread that calls start(), before the worker
			// begins running.
			wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			setName(getClass().getSimpleName());
		}

		@Override
		public void run() {
			Logger.d(TAG, "WifiCamChecker.thread start");
			try {
				
				int wifistate = wifiManager.getWifiState();			// get WifiManager state
				
				// if WifiManage is disabled, enable it
				if	(wifistate == WifiManager.WIFI_STATE_DISABLED
				||   wifistate == WifiManager.WIFI_STATE_DISABLING)	
				{
					Logger.d(TAG, "WifiCamChecker.thread.wifiEnable(true)");
					wifiManager.setWifiEnabled(true);
				}

				Logger.d(TAG, "WifiCamChecker.thread.waitForWifiEnabled >");
				waitForWifiEnabled(); // wait for WifiManager enabled state
				Logger.d(TAG, "WifiCamChecker.thread.waitForWifiEnabled <");

				Logger.d(TAG, "WifiCamChecker.thread.scanCamAP >");
				int	nDetectedAPCount = scanCamAP();
				Logger.d(TAG, "WifiCamChecker.thread.scanCamAP < Count=" + nDetectedAPCount);

				sendEvent(9, nDetectedAPCount);	// end searching AP
			} catch (InterruptedException e) {
				sendEvent(10, null);	// searching cancelled
			}

			Logger.d(TAG, "WifiCamChecker.thread end");
		}
	   
		/**
		 *  wait for WifiManager enabled
		 *  
		 * @throws InterruptedException
		 */
		private void waitForWifiEnabled() throws InterruptedException {
			// Polls every 500 ms and returns once Wi-Fi reports enabled or stop() has set the
			// flag; sleep throws InterruptedException when stop() interrupts the thread.
			while	(!wifiManager.isWifiEnabled()
			&&       mIsStop == false)
			{
				sleep(500);
			}
		}

		/**
		 * searching available camera AP
		 * @return
		 * @throws InterruptedException
		 */
		private int scanCamAP() throws InterruptedException {
			// Each pass that gets a non-null list decrements this, so 3 becomes 2, then 1, then 0
			// on the third such pass, which ends the loop. A null list skips the decrement through
			// continue and does not use up a try.
			int	nTryCnt	= 3;
			boolean scanedAp = false;

			sleep(1000);

			scanResult.clear();
			// Holds the SSIDs already kept, so a network seen in several passes is added to
			// scanResult only once, with its first ScanResult.
			List<String> scanResultUniq = new ArrayList<String>();

			while	(!mIsStop
			&&       scanedAp == false)
			{
				Logger.d(TAG, "WifiCamChecker.thread scanCamAP 1");
				wifiManager.startScan();

				// Gives the scan time to produce results before they are read.
				sleep(1000);
				Logger.d(TAG, "WifiCamChecker.thread scanCamAP 2");

				if (mIsStop) { break; }

				Logger.d(TAG, "WifiCamChecker.thread scanCamAP 3");
				List<ScanResult> scanResultTmp = wifiManager.getScanResults();
				if (scanResultTmp == null) {
					Logger.d(TAG, "WifiCamChecker.thread scanCamAP 4");
					continue;
				}
				debugResult(scanResultTmp);

				Logger.d(TAG, "WifiCamChecker.thread scanCamAP 5");

				Iterator<ScanResult> iter = scanResultTmp.iterator();

				while (iter.hasNext()) {
					ScanResult sr = iter.next();
					
					if	(!scanResultUniq.contains(sr.SSID)) {
						if (Utils.supportDSCPrefix(sr.SSID)) {
							scanResultUniq.add(sr.SSID);
							scanResult.add(sr);
						}
					}
				}

				if	(--nTryCnt <= 0) {
					scanedAp = true;
				}
			}

			// Counts matches gathered across all passes; if stopping cuts the loop short, this is
			// the partial count, possibly 0.
			return scanResult.size(); // return searching item count
		}
		
		private void debugResult(List<ScanResult> list) {
			int nSize = list.size();
			
			Logger.d(TAG, "WifiCamChecker.thread debug scan listCount=" + nSize);
			for (int ii=0; ii<nSize; ii++) {
				ScanResult sr = list.get(ii);
				
				Logger.d(TAG, "WifiCamChecker.thread debug i=" + ii + ", ssid=" + sr.SSID);
			}
		}
	}
}
