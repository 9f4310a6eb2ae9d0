/*
 * Runs one shared UPnP control point that discovers devices over SSDP and reports them to a
 * FileSharing object. Building it registers the object as its own device-change, notify and
 * search-response listener, then starts a thread that starts the point and searches until the
 * first device arrives. Added and removed devices go to FileSharing as DEVICEADDED or
 * DEVICEDELETED, and a ConnectionManager byebye arriving after bCheckOnce is set triggers its
 * byebye callback. SetMain must be called before any device event, since the callbacks use the
 * stored object directly.
 */
package com.galbelio.filesharing;

import com.galbelio.filesharing.util.Logger;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class MyControlPoint extends ControlPoint implements DeviceChangeListener, SearchResponseListener, NotifyListener
{
	private static final String TAG = "MYCP";
	private static final String TAG_INRY = "INRY";
	public static final int DEVICEADDED = 0x100;
	public static final int DEVICEDELETED = 0x101;
	private static MyControlPoint mycp = null;
	private static FileSharing m_main;
	public static Device selectedDevice;
	/**
	 * Marks that a ConnectionManager alive notice or a search response has been seen, and a byebye
	 * is passed on only once it is set.
	 */
	private boolean bCheckOnce = false;
	/**
	 * Written by the listener in deviceAdded and read by the search thread, so volatile lets that
	 * loop see the change and stop.
	 */
	private volatile boolean mdevicedAdded = false;
	protected boolean bDisconnect = false;

	/**
	 * Synchronized so that racing first calls still create a single instance, and so only one
	 * search thread is ever started.
	 */
	public synchronized static MyControlPoint getInstance() {
		if(mycp == null) {
			mycp = new MyControlPoint();
		}
		return mycp;
	}
	
	public void SetMain( FileSharing main) {
		m_main = main;
	}

	private MyControlPoint() {

		Logger.d(TAG_INRY, "START CONTROL POINT!!");
		addDeviceChangeListener(this);
		addNotifyListener(this);
		addSearchResponseListener(this);
		
		MSearchStart();
	}
	
	// Starts the control point, then keeps searching until a device has been added
	private void MSearchStart() {
		new Thread(
				new Runnable(){
					@Override
					public void run() {
						boolean bStrarted = false;
						String userAgent;
						// If start fails it is retried every three seconds, and once it succeeds
						// an ssdp:all search repeats each second until deviceAdded sets the flag.
						while(mdevicedAdded==false){
							try {
								if(bStrarted==false) {
									userAgent = Utils.getUserAgent();
									bStrarted = start("ssdp:all", userAgent);
									Logger.d(TAG_INRY, "ControlPoint start="+bStrarted);
									Thread.sleep(3000);
								} else {
									search("ssdp:all");
									Logger.d(TAG_INRY, "ControlPoint search.");
									Thread.sleep(1000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
		).start();	
	}
	
	// The stack sends no user agent of its own, so the search starts with the target alone.
	public boolean start(String target, String userAgent) {
		return start(target);
	}

	@Override
	public void httpRequestRecieved(HTTPRequest httpReq)
	{
		// While bDisconnect is set, incoming HTTP requests are dropped instead of being handled by
		// the base class.
		if (bDisconnect == false)
			super.httpRequestRecieved(httpReq);
	}

	@Override
	public void deviceNotifyReceived(SSDPPacket ssdpPacket)
	{
		Logger.i(TAG, "deviceNotifyReceived()");
		String NT, NTS;

		NTS = ssdpPacket.getNTS();
		NT = ssdpPacket.getNT();

		Logger.e(TAG, "0" + "   NTS    " + NTS + ", NT=" + ssdpPacket.getNT() + ", USN=" + ssdpPacket.getUSN());
		// Only ConnectionManager notifications are acted on, and all other NT values are just
		// logged.
		if (NT.equals("urn:schemas-upnp-org:service:ConnectionManager:1")) {
			Logger.d(TAG, "----- bCheckOnce -----     " + bCheckOnce);
			if ("ssdp:alive".equals(NTS) && !bCheckOnce) {
				Logger.d(TAG, "----------- ssdp:alive!!!! -------------");
				bCheckOnce = true;
			} else if ("ssdp:byebye".equals(NTS) && bCheckOnce) {
				Logger.d(TAG, "----------- ssdp:byebye!!!! -------------");
				m_main.byebye();
			}
		}
	}

	@Override
	public void deviceAdded(Device dev)
	{
		mdevicedAdded = true;
		Logger.i(TAG, "deviceAdded()");
		Logger.e(TAG, "dev : " + dev);
		Logger.e(TAG, "dev : getModelURL=" + dev.getModelURL() + ", getUDN=" + dev.getUDN());
		
		// device connected
		m_main.DeviceChange(DEVICEADDED,dev); 
		
		// Services are subscribed to only when the pre-connected SSID is set and contains QF30;
		// with a null SSID or any other value, reporting the device is all that happens.
		if (FileSharing.mPreconnectedSsid != null) {
			if(!FileSharing.mPreconnectedSsid.contains("QF30")) {
				return;
			} else {
				ServiceList services = dev.getServiceList();
				int serviceCnt = services.size();
				for (int serPos = 0; serPos < serviceCnt; serPos++) {
					subscribe(services.getService(serPos));
				}
			}
		}
	}

	@Override
	public void deviceRemoved(Device dev)
	{
		Logger.i(TAG, "deviceRemoved()");
		// Removal is reported with DEVICEDELETED so the main object can tell it apart from an
		// addition of the same device.
		m_main.DeviceChange(DEVICEDELETED, dev);
	}

	@Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket)
	{
		Logger.e(TAG, "deviceSearchResponseReceived()");

		String ST, NTS;

		NTS = ssdpPacket.getNTS();
		ST = ssdpPacket.getST();

		Logger.e(TAG, "2" + "   NTS    " + NTS + ", ST=" + ssdpPacket.getST() + ", USN=" + ssdpPacket.getUSN());

        bCheckOnce = true;
		// Search responses carry ST instead of NT, so the same ConnectionManager filter is applied
		// to the search target.
		if (ST.equals("urn:schemas-upnp-org:service:ConnectionManager:1")) {
			if ("ssdp:alive".equals(NTS) && !bCheckOnce) {
				Logger.d(TAG, "----------- ssdp:alive!!!! -------------");
				bCheckOnce = true;
			} else if ("ssdp:byebye".equals(NTS) && bCheckOnce) {
				Logger.d(TAG, "----------- ssdp:byebye!!!! -------------");
				m_main.byebye();
			}
		}
	}
}
