/*
 * Connects the phone to a camera's Wi-Fi access point, finds a UPnP MediaServer through
 * MyControlPoint, browses its content into a grid and copies the checked items to the phone while
 * a progress dialog tracks the copy. Control runs mostly through mHandler. Broadcast receivers,
 * worker threads and the control point post numbered messages, and the handler shows dialogs by
 * numeric id, starts each connection step and drives shutdown. A normal run goes onCreate, then
 * startWifiEnabler, then messages 1 and 3, then DeviceChange and checkDevice, and ends with
 * message 6 showing the browse result. Exit goes through message 32, which runs UnsubscribeTask,
 * or through appClose, which ends the process with System.exit.
 */
package com.galbelio.filesharing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelio.filesharing.adapter.ContentArrayAdapter;
import com.galbelio.filesharing.util.ExToast;
import com.galbelio.filesharing.util.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

@SuppressLint("NewApi")
public class FileSharing extends Activity {
	private static final String TAG = FileSharing.class.getSimpleName();
 
	// Static so the static setEnabledCopyButton can reach it; it is replaced every time
	// setContentView inflates the layout again.
	private static LinearLayout mCopyButton;
	// The three progress dialogs are always torn down together by dismissProgressDialog, which
	// dismisses and nulls each non-null one.
	private static ProgressDialog mConnectAPProgDialog = null;
	private static ProgressDialog mInitDataInfoProgDialog = null;
	private static ProgressDialog mCloseAppProgDialog = null;
	// Refreshed from the control point on every checkDevice call rather than kept up to date.
	private DeviceList mDeviceList;
	// Assigned only on the normal onCreate path; when a storage or duplicate-app check fails it
	// stays null, which is why onDestroy and appClose test it first.
	public static WifiManager mWifimanager = null;
	 // The device being browsed; null means none is connected, and DeviceChange compares it by
	 // reference to tell whether a removed device was this one.
	 private static Device mConnectedDevice = null;
	private static MyControlPoint mControlPoint = null;
	private GridView mGridView;
		
	// Set true once checkDevice starts a browse so that later device notifications do not start a
	// second one; while true, onKeyDown ignores Back.
	private static boolean bConnect = false;
	// Set by closedata and appClose; while it is set, onCreateDialog builds no exit-query (10) or
	// AP-failure (13) dialog.
	public static boolean bClosing = false;
	
	// SSID picked in the Wi-Fi dialog, or tested by the settings-close receiver;
	// doAfterUserWifiSetting checks it with Utils.supportDSCPrefix to decide whether to connect or
	// close, and UnsubscribeTask checks it for a substring.
	public static String mPreconnectedSsid = null;
	
	public static boolean bNoTelephonyDevice = false;
	public static boolean bPreWifiStatusOn = false;
	
	private Action mBrowseAction = null;
	
	private WifiCamChecker mWifiCamChecker;
	private WifiConnector mWifiConnector;
	private WifiDialog mWifiDialog;
	
	// Makes message 23 show dialog 11 and schedule the exit only the first time it arrives.
	private boolean bpopupflag = false ;
	
	// Couples onKeyDown and onKeyUp so that one Back press posts the exit query once: when true,
	// the query is posted on key release; when false, the release only sets it true.
	private boolean mcurrentactivity = false;
	
	ExToast mExToast = ExToast.getInstance();
	
	// Released in restoreInitialState when non-null.
	public WifiManager.WifiLock mWifiLock = null;
	
	// Scan result chosen in the Wi-Fi dialog, set when that dialog is dismissed.
	public ScanResult mSelectedSr = null;
	
	// Defaults to true and is overwritten by saveInitialState; restoreInitialState uses it to
	// choose between disconnecting the camera network and turning Wi-Fi back on.
	public boolean bConnectedMobileData = true;
	
	// True from message 34 (saving starts) until message 38 (saving finished); it picks which text
	// the disconnect dialog 1 or 11 shows.
	public boolean CopyModeState = false;
	
	// progress bar.
	 private AlertDialog mProgressSave = null;
	 // The saving-dialog views below are bound when message 34 inflates the progress layout and
	 // stay null until then, which the progress setters check before use.
	 TextView totalCount;
	 TextView totalSize;
	 TextView fileName;
	 TextView fileSize;
	 ProgressBar currentFileSizeProgressBar;
	 ProgressBar totalFilesSizeProgressBar;
	 	 
	// Byte and count totals for the running copy; mCurrentFileIndex is kept no larger than
	// mMaxTotalFileCount by setCurrentFileIndex.
	private long mMaxTotalSize;
	private int mMaxTotalFileCount;
	private long mProgressTotalsize;
	private int mCurrentFileIndex;
 	
	// E. progress bar.
	
	private ContentArrayAdapter mContainerAdapter;
	// Static list that backs every ContentArrayAdapter created in setContentView; the
	// copy-progress code indexes it with ContentListManager's current saving index.
	public static List<Item> mContainerList = new ArrayList<Item>();
	private TextView mTextView;	
	// Created in onCreate with mHandler before setContentView, which writes its mAdapter field.
	private ContentListManager mContentListManager;
	// Set true by message 36 when the user cancels saving; nothing in this class resets it.
	public static boolean mCancel = false;

	// When the SD card is removed or unmounted.
	private class SdcardStateChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only MEDIA_REMOVED and MEDIA_UNMOUNTED are in the registered filter, so the other
			// actions tested here are not delivered through it. A match posts message 22 one
			// second later, and the handler turns that into the SD-removed dialog 21.
			Logger.e(TAG, "Sdcard onReceive() -- " + intent.getAction());
			if ((intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) ||
				(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) ||
				(intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)) ||
				(intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) ||
				(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTABLE))) {	
				Message newMsg = new Message();
				newMsg.what = 22;
				mHandler.sendMessageDelayed(newMsg, 1000);
			}
		}
	}
	SdcardStateChangedReceiver sdcardStateChangedReceiver = new SdcardStateChangedReceiver();
	
	// When network is disconnected.
	private class WifiStateChangedReceiverForAppClose extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A supplicant disconnect and a DISCONNECTED network state both post message 33, which
			// shows the disconnect dialog and schedules the exit.
			if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())) {			
				boolean connected = 
					intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);		
				if (!connected) {			
					mHandler.sendEmptyMessage(33);
				}
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();
				Logger.GG("NetworkInfo.DetailedState = " + state.name());
				switch (state) {
					case DISCONNECTED:
						mHandler.sendEmptyMessage(33);
						break;
					default:
						break;
				}
			}
		}
	}	
	// Created only in registerDisconnectReceiver (message 3) and null before then, which
	// unregisterDisconnectReceiver relies on.
	WifiStateChangedReceiverForAppClose mWifiStateChangedReceiverForAppClose = null;	
	// E. When network is disconnected.
	
	// When network is connected.
	private class WifiStateChangedReceiverForSettingClose extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the network reaches CONNECTED and either the joined SSID or the selected
			// scan result passes the camera prefix check, this closes the settings activity
			// started with request code 101, which leads to onActivityResult for 101.
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();
				switch (state) {
					case CONNECTED:
						if (isConnectCamAP() || (mSelectedSr != null && Utils.supportDSCPrefix(mSelectedSr.SSID))) {
							finishActivity(101);
						}
						break;
					default:
						break;
				}
			}
		}
	}
	WifiStateChangedReceiverForSettingClose mWifiStateChangedReceiverForSettingClose = null;
	// E. When network is connected.
	
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		// Each of the three start checks shows a dialog that only exits (21, 22 or 28) and skips
		// all setup below it. On those paths mWifimanager, mContentListManager, the adapter and
		// the receivers stay unset.
		Logger.i(TAG, "onCreate()-111");
		
		super.onCreate(savedInstanceState);

		if (!Utils.isMountedExternalStorage()) {				
			showDialog(21);	
		} else if (Utils.isMemoryFull()) {
			showDialog(22);
		} else if (Utils.detectAnotherSdicApp(getApplicationContext())) {
			showDialog(28);
		} else {			
			// The keep-screen-on flag is also added again in onResume, onRestart and onPause.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// Check if Wi-Fi is enabled and store the status
			// so we can restore it later when we exit.
			mWifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
			
			// The Wi-Fi state recorded here is put back by onDestroy.
			if (mWifimanager.isWifiEnabled()) {
				Logger.d("HERE", "wifi enabled");
				bPreWifiStatusOn = true;
			} else {
				Logger.d("HERE", "wifi disabled");
				bPreWifiStatusOn = false;
			}
			
			// check telephony device.
			bNoTelephonyDevice = Utils.CheckTelephonyDevice(Build.MODEL);
			// bNoTelephonyDevice, set just above from the model name, skips the call-state
			// listener in registerReceiver and the data-state check in getMobileDataEnabled.
			Logger.d(TAG, "model name : " + Build.MODEL + ",is No telephony device: " + bNoTelephonyDevice);		
	
			// set user-agent.
			Utils.setUseragent(getApplicationContext());
			
			// Toast ids 4 to 7 are registered here and unregistered in onDestroy; id 7 is shown
			// when message 42 cannot display a large thumbnail.
			mExToast.register(this, 4, R.string.ml_alert_check_full, Toast.LENGTH_SHORT);
			mExToast.register(this, 5, R.string.ml_alert_over_limitation_size, Toast.LENGTH_SHORT);
			mExToast.register(this, 6, R.string.ml_alert_over_available_size, Toast.LENGTH_SHORT);
			mExToast.register(this, 7, R.string.ml_alert_no_thumbnail, Toast.LENGTH_SHORT);
					
			// Must come before setContentView, which assigns the new adapter to
			// mContentListManager.mAdapter.
			mContentListManager = new ContentListManager(mHandler);
			
			setContentView();
			
			System.gc();
			// Register SD card status listener.
			registerReceiver();

			// Thumbnail storage is cleared both at start and in onDestroy, so cached thumbnails
			// never outlive one run.
			removeTempFiles(Utils.getThumbStorage());
			
			getChangeText();
			
			// When the notice dialog is shown, its OK button calls startWifiEnabler, so the
			// connection starts on either branch.
			if (Utils.getDisplayNotice(this)) {
				showDialog(20);
			} else {
				startWifiEnabler();
			}
		}
	}

	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart()-111");
	}
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume()-111");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	protected void onRestart() {
		super.onRestart();
		Logger.i(TAG, "onRestart()-111");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause()-111");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	protected void onStop() {
		super.onStop();	
		Logger.i(TAG, "onStop()-111");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		Logger.i(TAG, "onDestroy()-111");

		// Wi-Fi goes back to its state at start only here, so a pause (the Wi-Fi settings
		// screen, Home, a call) leaves the camera connection up.
		if (mWifimanager != null) {
			if (bPreWifiStatusOn == true) {
				mWifimanager.setWifiEnabled(true);
				Logger.d("HERE", "ON_DESTORY WIFI ON");
			} else {
				mWifimanager.setWifiEnabled(false);
				Logger.d("HERE", "ON_DESTORY WIFI OFF");
			}
		}
		// remove temp file
		removeTempFiles(Utils.getThumbStorage());
		
		if (mWifimanager != null) {
			mWifimanager.disconnect();
		}
		// Unregister disconnect event listener.
		unregisterDisconnectReceiver();
		// Unregister SD card insert and remove event listener.
		unregisterReceiver();	
		// Release the registered toasts.
		mExToast.unregister(4);
		mExToast.unregister(5);
		mExToast.unregister(6);
		mExToast.unregister(7);
		Logger.i(TAG, "System.exit()");
		appClose();
		System.exit(1);
	}

	protected Dialog onCreateDialog(int id) {
		// With the Activity managed-dialog mechanism this runs only the first time an id is shown;
		// later showDialog calls for that id reuse the instance, so choices made here, such as the
		// CopyModeState text or the bClosing check, are fixed when the dialog is first built.
		Logger.i(TAG, "onCreateDialog()-111");
		Dialog dialog = null;

		switch (id) {
		// Case 11 deliberately falls through to case 1 and shares its dialog.
		case 11: // camera is down
			Logger.d(TAG, "MSGBOX_DSC_DOWN");
			// Don't break
		case 1: // network disconnected
			
			if (CopyModeState == false)
			{
				// OK shows the closing spinner (dialog 12) and posts message 32 one second later,
				// which runs UnsubscribeTask to disconnect and finish.
				dialog	= new AlertDialog.Builder(this)
				.setIcon(R.drawable.ml_info)
				.setTitle(R.string.ml_exit_title)
				.setMessage(R.string.ml_network_disconnect)
				.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(12);
						mHandler.sendEmptyMessageDelayed(32, 1000);
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Because && binds tighter than ||, this reads as (Search and first press)
						// or (Back and first press). The first Search or Back event is swallowed
						// so the dialog cannot be dismissed, while repeats with count above 0
						// return false.
						if(((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
								&& (event.getRepeatCount() == 0) )|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
								&& (event.getRepeatCount() == 0) )
							return true;
						else
							return false;
					}
				})
				.create();
			}
			else if (CopyModeState ==true)
			{	
				dialog	= new AlertDialog.Builder(this)
				.setIcon(R.drawable.ml_info)
				.setTitle(R.string.ml_exit_title)
				.setMessage(R.string.ml_ap_disconnected)
				.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(12);
						mHandler.sendEmptyMessageDelayed(32, 1000);
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
								&& (event.getRepeatCount() == 0) )|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
								&& (event.getRepeatCount() == 0) )
							return true;
						else
							return false;
					}
				})
				.create(); 
			}
			break;
		case 12: // closing progress
			Logger.i(TAG, "PROGRESS_BAR_DISPLAY_EXIT");
			// Dismisses the other progress dialogs (and nulls this one's previous instance) so
			// that only the closing spinner remains.
			dismissProgressDialog();
			mCloseAppProgDialog = new ProgressDialog(this);
			mCloseAppProgDialog.setMessage(getString(R.string.ml_appclose));
			mCloseAppProgDialog.setIndeterminate(true);
			mCloseAppProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mCloseAppProgDialog.setCancelable(false);			
			mCloseAppProgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
					Logger.i(TAG, "onKey-3()");
					// Swallows every Search and Back event, repeats included, so the closing
					// spinner cannot be dismissed by keys.
					if ( (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ) {
						return true;
					} else {
						return false;
					}
				}
			});
			dialog = mCloseAppProgDialog;
			break;
		case 10: // exit query
			
			if (bClosing) { // If it is already closing, ignore.
				dialog = null;
				break;
			}

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ml_question)
					.setTitle(R.string.ml_exit_title)
					.setMessage(R.string.ml_exit_question)
					.setPositiveButton(R.string.ml_alert_dialog_yes, new DialogInterface.OnClickListener() {		
						public void onClick(DialogInterface dialog, int whichButton) {
							showDialog(12);
							mHandler.sendEmptyMessageDelayed(32, 1000);
						}
					})
					.setNegativeButton(R.string.ml_alert_dialog_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Sets mcurrentactivity so that the next Back release in onKeyUp posts
							// the exit query again.
							mcurrentactivity = true;
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Only Back is swallowed; every other key gets default dialog
							// handling.
							return (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ? true : false;
						}
					}).create();
			break;
			
		case 13: // AP setting failed
			Logger.i(TAG, "MSGBOX_AP_FAIL");
			
			if (bClosing) { // Ignore.
				dialog = null;
				break;
			}

			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ml_info)
				.setTitle(R.string.ml_exit_title)
				.setMessage(R.string.ml_apsettingfail)
				.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Logger.d(TAG, "exit 66");
						showDialog(12);
						mHandler.sendEmptyMessageDelayed(32, 1000);
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Logger.i(TAG, "onKey-2()");
						if(((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
								&& (event.getRepeatCount() == 0) )|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
								&& (event.getRepeatCount() == 0) )
							return true;
						else
							return false;
					}
				}).create();
			break;

		case 20: // notice
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The same custom layout serves the notice (20), the detail-view guide (25) and the
			// connection guide (27); only the text and the checkbox visibility differ.
			final View layout = inflater.inflate(R.layout.ml_custom_dialog3, (ViewGroup) findViewById(R.id.ml_layout_root));
			final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.ml_noticecheckbox);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkbox.setChecked(isChecked);
				}
			});
			
			TextView text = (TextView) layout.findViewById(R.id.ml_infotext2);
			text.setText(R.string.ml_notice);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.ml_title_notice);
			builder.setView(layout);
			builder.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// A checked box stores false through Utils.setDisplayNotice, the flag onCreate
					// reads through getDisplayNotice before showing this dialog.
					if (checkbox.isChecked()) {
						Logger.e(TAG, "notice is checked");
						Utils.setDisplayNotice(getApplicationContext(), false);
					}
					
					startWifiEnabler();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back in the notice ends the process at once; System.exit does not return, so
					// the fall-through into default is never reached.
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					case KeyEvent.KEYCODE_BACK:				
						System.exit(1);
					default:
						return false;
					}				
				}
			});
			
			dialog = builder.create();
			break;
			
		case 21: // SD card removed
			// Progress dialogs are cleared first so this non-cancelable dialog is not hidden
			// behind a spinner; OK then takes the usual closing path.
			dismissProgressDialog();
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ml_info)
				.setTitle(R.string.ml_exit_title)
				.setMessage(R.string.ml_alert_sdcard_message_removed)
				.setCancelable(false)
				.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDialog(12);
						mHandler.sendEmptyMessageDelayed(32, 1000);
					}
				}).create();
			break;
			
		case 22: // out of SD space
			dismissProgressDialog();
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ml_info)
				.setTitle(R.string.ml_exit_title)
				.setMessage(R.string.ml_alert_sdcard_out_of_sd_space)
				.setCancelable(false)
				.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDialog(12);
						mHandler.sendEmptyMessageDelayed(32, 1000);
					}
				}).create();
			break;			
		// Dialogs 23 and 26 share their text; OK on 23 starts startWifiConnector, while OK on 26
		// (message 39, connection failed) only finishes the activity.
		case 23: // Wi-Fi setting needed, then connect
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ml_info)
			.setTitle(R.string.ml_alert_info)
			.setMessage(R.string.ml_alert_needs_wifi_setting_file)
			.setCancelable(false)
			.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startWifiConnector();
				}
			}).create();
			break;
			
		case 24: // copy complete
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ml_file_copy)
					.setMessage(R.string.ml_copycomplete)
					.setCancelable(false)
					.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Resets the saving state and refreshes the selection count and
							// copy-button state after a completed copy.
							mContentListManager.cancelSaving();
							getChangeText();
						}
					}).create();
			break;			
			
		// Shown from message 6 after browsing while Utils.getDisplayDetailGuide is true; checking
		// the box stores false through setDisplayDetailGuide.
		case 25: // detail view guide
			Logger.i(TAG, "MSGBOX_GUIDE_DETAIL_VIEW is start!!!!"); 
			LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout2 = inflater2.inflate(R.layout.ml_custom_dialog3, (ViewGroup) findViewById(R.id.ml_layout_root));
			final CheckBox checkbox2 = (CheckBox) layout2.findViewById(R.id.ml_noticecheckbox);
			
			checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkbox2.setChecked(isChecked);					
				}
			});
			
			TextView TxtGuide = (TextView) layout2.findViewById(R.id.ml_infotext2);
			TxtGuide.setText(R.string.ml_alert_guide_detail_content);
			
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(R.string.ml_alert_guide_detail_title);
			builder3.setView(layout2);
			builder3.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (checkbox2.isChecked()) {
						Logger.e(TAG, "notice is checked");
						Utils.setDisplayDetailGuide(getApplicationContext(), false);
					}
				}
			});
			builder3.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {					
					switch (keyCode) {				
					case KeyEvent.KEYCODE_SEARCH:				
						return true;
					case KeyEvent.KEYCODE_BACK:
						// Back finishes the activity and then falls through to return false, so
						// the key also gets default dialog handling.
						finish();
					default:
						return false;
					}				
				}
			});
			dialog = builder3.create();
			break;
			
		case 26: // Wi-Fi setting needed, then finish
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ml_info)
			.setTitle(R.string.ml_alert_info)
			.setMessage(R.string.ml_alert_needs_wifi_setting_file)
			.setCancelable(false)
			.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
			break;
		case 27: // connection guide
			LayoutInflater inflater3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout3 = inflater3.inflate(R.layout.ml_custom_dialog3, (ViewGroup) findViewById(R.id.ml_layout_root));
			final CheckBox checkbox3 = (CheckBox) layout3.findViewById(R.id.ml_noticecheckbox);
			// The connection guide hides its checkbox, so it has no "do not show again" option; OK
			// closes the whole app through appClose.
			checkbox3.setVisibility(View.GONE);
			checkbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkbox3.setChecked(isChecked);
				}
			});
			
			TextView text3 = (TextView) layout3.findViewById(R.id.ml_infotext2);
			text3.setText(R.string.ml_alert_conn_guide);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("");
			builder2.setView(layout3);
			builder2.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					appClose();
				}
			});
			builder2.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					case KeyEvent.KEYCODE_BACK:				
						finish();
					default:
						return false;
					}				
				}
			});
			dialog = builder2.create();
			break;
		case 28: // another camera app detected
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.ml_msg_detected_samsung_smart_camera)
			.setCancelable(false)
			.setPositiveButton(R.string.ml_alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
			break;
		case 29: // unsupported camera
			Logger.d(TAG, "Const.MsgBoxId.MSGBOX_UNSUPPORTED_CAMERA");

			LayoutInflater inflater4 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout4 = inflater4.inflate(R.layout.ml_dialog_unsupported_camera, (ViewGroup) findViewById(R.id.ml_layout_root));
			Button btnLinkPlayStoreToSamsungSmartCamera = (Button) layout4.findViewById(R.id.ml_link_playstore_samsung_smart_camera);
			final Context sharing = this;
			// Opens a store page through an ACTION_VIEW intent on a market URI; the Close button
			// ends the app with appClose.
			btnLinkPlayStoreToSamsungSmartCamera.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Uri uri = Uri.parse("market://details?id=com.galbelio.connectionmanager");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					sharing.startActivity(i);
				}
			});
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setView(layout4);
			builder5.setPositiveButton(R.string.ml_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					appClose();
				}
			});
			builder5.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					case KeyEvent.KEYCODE_BACK:				
						// As in the notice dialog, Back ends the process directly.
						System.exit(1);
					default:
						return false;
					}				
				}
			});
			dialog = builder5.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		
		// Rotation rebuilds the layout and a new adapter over the same static mContainerList;
		// setContentView also dismisses any saving progress dialog that is on screen.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
		case Configuration.ORIENTATION_PORTRAIT:
			setContentView();
			mGridView.setAdapter(mContainerAdapter);
			mContainerAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	//KeyCode Process Method(Control Event)...
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key-down reaches default handling. While connected,
		// Back is ignored; otherwise it clears the progress dialogs and posts the exit query only
		// when mcurrentactivity is false.
		switch (keyCode) {		
		case KeyEvent.KEYCODE_BACK:
			if(bConnect == true) {
				Logger.d(TAG, "------------ BackKey Cancel ----------");
			} else {
				dismissProgressDialog();
				if(mcurrentactivity == false)
				{
					Message msg = mHandler.obtainMessage(20);
		    		mHandler.sendMessageDelayed(msg, 10);
				}
			}
			break;
		}
		return true;
	}
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Back release posts message 20 (exit query dialog 10) after 10 ms when mcurrentactivity
		// is true; otherwise it only sets the flag. Search is consumed and every other key returns
		// false.
		switch (keyCode){
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_BACK:
			if(mcurrentactivity == true)
			{
				Logger.i(TAG, "----------KEYCODE_BACK----------::::FileSharing.java");
				Message msg2 = mHandler.obtainMessage(20);
	    		mHandler.sendMessageDelayed(msg2, 10);
			}
			else if(mcurrentactivity == false)
			{
				 mcurrentactivity =true;
	 		}
			break;
		}
		return false;
	}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.d(TAG, "onActivityResult() " + requestCode);
		
		// For request 100 with RESULT_OK the grid is rebuilt, saving state is reset, the counters
		// are refreshed and any saving dialog is dropped; other result codes change nothing.
		if (requestCode == 100) {
			Logger.d(TAG, "gallery End");
			
			if(resultCode==RESULT_OK) {
				Logger.d(TAG, "RESULT_OK");
				
				setContentView();			
				mGridView.setAdapter(mContainerAdapter);
				mContainerAdapter.notifyDataSetChanged();
				
				mContentListManager.cancelSaving();
				getChangeText();
				
				if (mProgressSave != null) {
					mProgressSave.dismiss();
				}
				mProgressSave = null;
			}
		} else if (requestCode == 101) {
			// The Wi-Fi settings activity has finished.
			Logger.d(TAG, "wifisetting End");
			// Request 101 is the Wi-Fi settings screen opened in connection mode 2; the chosen
			// network decides whether to connect or close, after which the settings-close receiver
			// is removed.
			doAfterUserWifiSetting();
			unregisterSettingCloseReceiver();
		}
	}
	/******************************************************
	* private void removeTempFiles(String mPath)
	* Removes the temp files below the given directory.
	* - mPath : target directory
	******************************************************/
	private void removeTempFiles(String mPath)
	{
		// The first pass deletes plain files and recurses into subdirectories. The second pass
		// deletes whatever entries remain, which by then are emptied subdirectories, since
		// File.delete removes only empty directories. The directory given as mPath is itself kept.
		Logger.e(TAG, "removeTempFiles start");
		Logger.e(TAG, "mPath is ::: "+mPath);
		File dir = new File(mPath);
		File[] FL = dir.listFiles();
		if(dir.isDirectory())
		{
			Logger.e(TAG, "dir.listFiles() is :: "+FL.length+"     11111");
		}
		
		  if(dir.exists() && FL.length != 0)
		  {
			  for(File file : FL)
			  {     
				if(file.isDirectory()) 
				 {
					removeTempFiles(file.getAbsolutePath());
				}
				else
				{
					 file.delete();
				}
			 }
		}

		if(dir.length() != 0)
		{
			String[] children = dir.list();
			if(children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					String filename= children[i];
					File f=new File(mPath + "/" + filename);
					if(f.exists())
					{
						Logger.e(TAG, "children size   :::   "+children.length);
						f.delete();
						Logger.e(TAG, "children size   :::   "+children.length);
					}
				}
			}
		  
		}
	}
	/******************************************************
	* private void startWifiEnabler()
	* Select the connection type
	******************************************************/
	private void startWifiEnabler() {
		// Records the mobile-data state before any connection attempt so restoreInitialState can
		// put it back.
		saveInitialState();
		
		// Mode 2 uses the system Wi-Fi settings: if already on a camera AP it goes on at once,
		// otherwise dialog 23's OK opens the settings. Modes 1 and 3 go straight to
		// startWifiConnector.
		if (Const.Config.DUMMY_WIFI_CONNECT_TYPE == 2) {
			if (!isConnectCamAP()) {
				showDialog(23);
			} else {
				doAfterUserWifiSetting();
			}
		} else {
			startWifiConnector();
		}
	}
	public void startControlPoint() {
		// Uses the shared MyControlPoint instance and hands it this activity.
		mControlPoint = MyControlPoint.getInstance();		
		mControlPoint.SetMain(FileSharing.this);
	}
	public void byebye() {	
		// Posts message 33 after 10 ms, which shows the disconnect dialog and schedules the exit;
		// it is reached from the connection timeout, message 7.
		Logger.d(TAG, "------- Bye Bye ------------");
		
		Message msg = new Message();
		msg.what = 33;
		mHandler.sendMessageDelayed(msg, 10);
	}
	@SuppressWarnings("deprecation")
	private void checkDevice(Device dev){
		// Scans the control point's devices for a type containing "MediaServer". On the first
		// match while not connected it posts message 8 for the init spinner, selects that device,
		// fetches its Browse action and browses on a worker thread. If no MediaServer is found,
		// mConnectedDevice is reset to null so a later device notification can try again.
		mDeviceList = mControlPoint.getDeviceList();
		boolean bSearchFlag = false;
		
		for(int i=0; i < mDeviceList.size(); i++) {
			if(mDeviceList.getDevice(i).getDeviceType().contains("MediaServer")){
				// Set to the notified device first and replaced below by the matching list entry,
				// which is the one the browse and the removal check use.
				mConnectedDevice = dev;
				
				if (mBrowseAction != null) {
					mBrowseAction.print();
				}
				if (!bConnect) {	
					Message msg1 = new Message();
					msg1.what = 8;
					mHandler.sendMessageDelayed(msg1, 1);					
					Logger.d(TAG, "Device Detected.");
					
					bSearchFlag = true;
					
					MyControlPoint.selectedDevice = mDeviceList.getDevice(i);
					mConnectedDevice = mDeviceList.getDevice(i);
					mBrowseAction = mConnectedDevice.getAction("Browse");

					// The browse runs off the UI thread and always ends by posting message 6,
					// whether or not the Browse action existed, so the init spinner is always
					// dismissed.
					new Thread(new Runnable() {						
						public void run() {		
							Logger.d(TAG, "DISPLAY_BROWSE_RESULT in r");											
							
							if (mBrowseAction != null) {	
								Logger.d(TAG, "==============================");											
								Logger.d(TAG, "ddddddfffffffffgggggggggg       zzzzzzz eeee");											
								BrowseManager.getInstance(mBrowseAction).doBrowse();		
								Logger.d(TAG, "==============================");

							} else {
								Logger.d(TAG, "d f q w e r t y u i o p a s d f g h j k l 0 0 0 0 0 0 0 0 0 0");											
							}
							
							mHandler.sendEmptyMessage(6);
						}
					}).start();
					
					// Cancels the 180-second timeout (message 7) that message 3 scheduled, because
					// a device has been found.
					mHandler.removeMessages(7);
					
					bConnect = true;
					
					break;
				}
			}
		}
		
		if (bSearchFlag != true) {
			mConnectedDevice = null;
		}
	}
	public void DeviceChange(int nChange, Device dev) {
		Logger.d(TAG, "DeviceChange");

		// DEVICEADDED starts checkDevice only while nothing is connected. DEVICEDELETED searches
		// the current MediaServer entries for the connected device by reference; when it is gone
		// and the notified device is that device, the control point is shut down and message 23
		// shows the camera-down dialog and schedules the exit.
		if (nChange == MyControlPoint.DEVICEADDED) {

			if (bConnect == false && mConnectedDevice == null) {
				Logger.d(TAG, "To checkDevice was started!");
				checkDevice(dev);
			}

		} else if (nChange == MyControlPoint.DEVICEDELETED) {
			
			DeviceList mDList = mControlPoint.getDeviceList();			
			boolean bFind = false;
			
			for (int i = 0; i < mDList.size(); i++) {
				if (mDList.getDevice(i).getDeviceType().contains("MediaServer")) {
										
					Device device = mDList.getDevice(i);
					
					if (device == mConnectedDevice) {
						bFind = true;
						break;
					}
				}
			}
			
			if (bFind == false && dev == mConnectedDevice) {				
				closedata();					
				
				Message msg = new Message();
				msg.what = 23;
				mHandler.sendMessageDelayed(msg, 0); 
			}
		}
	}
	
	
	// Runs the exit sequence: closing spinner on the UI thread, unsubscribe and finalize in the
	// background, then restoring Wi-Fi state and finishing.
	private class UnsubscribeTask extends AsyncTask<Device, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			showDialog(12);
		}

		
		@Override
		protected Void doInBackground(Device... params) {
			// The background unsubscribe and finalize run only when the pre-connected SSID
			// contains the substring "QF30"; otherwise the background step does nothing.
			if (mControlPoint != null && mPreconnectedSsid != null && mPreconnectedSsid.contains("QF30")) {
				if (params[0] != null) {
					mControlPoint.unsubscribe(params[0]);
				}
				mControlPoint.finalize();
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			// Utils.noop(1100) runs here on the UI thread, after bDisconnect is set on the control
			// point and before the Wi-Fi state is restored.
			dismissProgressDialog();
			if (mControlPoint != null) {
				mControlPoint.bDisconnect = true;
				Utils.noop(1100);
			}
			restoreInitialState(true);
			finish();
		}
	}
	public void closedata() {
		// bClosing makes this run once; later calls do nothing. Setting it also suppresses the
		// exit-query and AP-failure dialogs from then on.
		if (bClosing == false) {
			bClosing = true;
			if (mControlPoint != null) {
				if (mConnectedDevice != null) {
					mControlPoint.unsubscribe(mConnectedDevice);
				}
				mControlPoint.finalize();
			}
			bConnect = false;
		}
	}
	
	public void appClose()
	{
		// Unlike closedata it always runs, even when bClosing is already set. It stops image
		// loading, tears down the control point, removes the camera Wi-Fi configuration, restores
		// the initial network state, disconnects and ends the process. doAfterUserWifiSetting also
		// calls it from background threads.
		Logger.d(TAG, "start appClose" );
		
		if(mContentListManager != null) {
			mContentListManager.stopImageLoader();
		}
		bClosing = true;
		bConnect = false;
		if (mControlPoint != null) {
			Logger.d(TAG, "finalize");
			if (mConnectedDevice != null) {
				mControlPoint.unsubscribe(mConnectedDevice);
			}
			mControlPoint.finalize();
		}
		
		WifiUtils.removeCameraConfigration(this, true);
		restoreInitialState(true);
		if (mWifimanager != null) {
			mWifimanager.disconnect();
		}
		System.exit(1);
	}
	private void setContentView() {
		// Rebuilds the whole screen: any saving dialog is dropped, and a new adapter is built over
		// mContainerList, handed to mContentListManager and later bound to the grid by callers. It
		// needs mContentListManager to exist already.
		setContentView(R.layout.ml_grid_view);		
		if( mProgressSave != null){  // check progressDialog onscreen! 
			mProgressSave.dismiss();
		}
		mProgressSave = null;
		mContainerAdapter = new ContentArrayAdapter(this, R.layout.ml_gridframe, mContainerList, true, mHandler, mExToast);

		// Makes the first Back release after a layout rebuild post the exit query, as described
		// for onKeyUp.
		mcurrentactivity = true;
		mContentListManager.mAdapter = mContainerAdapter;
		mGridView = (GridView) findViewById(R.id.ml_gridview);
		mTextView = (TextView) findViewById(R.id.ml_texttitle);	
		
		// Set Copy Button
		mCopyButton = (LinearLayout) findViewById(R.id.ml_copybtn1);
		mCopyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copy starts in ContentListManager; its progress comes back as messages 34, 35
				// and 38.
				mContentListManager.SaveAllFileToPhone(getApplicationContext()); 
			}
		});
		
		getChangeText();
	}
	public static void setEnabledCopyButton(boolean bEnabled) {
		// Does nothing before the first layout, when mCopyButton is still null.
		if (mCopyButton != null) {
			if (bEnabled) {
				mCopyButton.setEnabled(true);
			} else {
				mCopyButton.setEnabled(false);
			}
		}
	}
	private void dismissProgressDialog() {
		// Can be called repeatedly; each dialog is dismissed once and nulled, so later calls skip
		// it.
		if (mConnectAPProgDialog != null) {
			mConnectAPProgDialog.dismiss();
			mConnectAPProgDialog = null;
		}	
		
		if (mInitDataInfoProgDialog != null) {
			mInitDataInfoProgDialog.dismiss();
			mInitDataInfoProgDialog = null;
		}
		
		if (mCloseAppProgDialog != null) {
			mCloseAppProgDialog.dismiss();
			mCloseAppProgDialog = null;
		}
	}
	/*********************************************
	 * 			Handler
	 *********************************************/

	Handler mHandler = new Handler() {
		// Created in a field initializer while the activity is built on the main thread, so every
		// message, including those from worker threads, is handled on the UI thread.
		@SuppressWarnings({ "static-access"}) 
		public void handleMessage(Message msg) {
			Logger.GG("****MSGWHAT : " + String.valueOf(msg.what));
			switch (msg.what) {

			// search and connect to the camera
			case 1:
				Logger.d(TAG, "Const.MsgId.AP_CONNECTING");

				dismissProgressDialog();

				// The connecting spinner shows the phone's MAC address under the wait text; Back
				// on it starts the same closing path as the exit dialogs.
				String message = String.format("%s\n\n[%s] %s", getString(R.string.ml_waitconnect), getString(R.string.ml_alert_smartphone), Utils.getMacAddress(getApplicationContext()));
		    	
				mConnectAPProgDialog = ProgressDialog.show(FileSharing.this, null, message, true, true, null); 
				mConnectAPProgDialog.setCancelable(false);
				mConnectAPProgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
						boolean bHandled = false;

						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
							bHandled = true;
						} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							showDialog(12);
							mHandler.sendEmptyMessageDelayed(32, 1000);
							bHandled = true;
						}

						return bHandled;
					}
				});
				break;
			case 22:
				Logger.d(TAG, "Const.MsgId.APP_CLOSE_FOR_REMOVED_SD");
				
				showDialog(21);
				
				break;	
			case 21:
				Logger.d(TAG, "Const.MsgId.APP_CLOSE_FOR_MEMORY_FULL");
				
				showDialog(22);
				
				break;	
				
			case 10:
				Logger.d(TAG, "Const.MsgId.AP_CHECK_FAILED");
				// A failed AP check stops the checker and exits through message 32 without showing
				// any dialog.
				stopWifiCamChecker();				
				mHandler.sendEmptyMessage(32);
				break;
				
			case 39:
				Logger.d(TAG, "Const.MsgId.AP_CONNECTED_FAILED");
				
				showDialog(26);
				break;	
				
			case 9:
				// msg.obj must be an Integer. A count below 2 selects mode 1 and 2 or more selects
				// mode 3: for example 1 gives mode 1 and 3 gives mode 3. startWifiEnabler then
				// runs again with the new mode.
				int nDectectCount = (Integer) msg.obj;
				Logger.d(TAG, "Const.MsgId.AP_CHECK_COMPLETED nDectectCount=" + nDectectCount);
				
				if (nDectectCount < 2) {					
					Const.Config.DUMMY_WIFI_CONNECT_TYPE = 1;
				} else {
					Const.Config.DUMMY_WIFI_CONNECT_TYPE = 3;
				}
				Logger.d(TAG, "AP Running Mode = " + Const.Config.DUMMY_WIFI_CONNECT_TYPE);
				
				stopWifiCamChecker();
				startWifiEnabler();
				break;
			case 3:
				Logger.d(TAG, "Const.MsgId.AP_CONNECTED");

				// Reached after doAfterUserWifiSetting posts 1 then 3. The control point starts, a
				// 180000 ms (three-minute) timeout is armed, which checkDevice cancels when a
				// MediaServer appears, and disconnect monitoring begins.
				stopWifiConnector();		
				
				startControlPoint();
				// Close the app if the camera is not found before the timeout.
				mHandler.sendEmptyMessageDelayed(7, 180000);
				
				registerDisconnectReceiver();
				break;
			
			case 8:
				Logger.d(TAG, "Const.MsgId.CP_DEVICE_FOUND");

				// Replaces the connecting spinner with the camera-info spinner; Back on it posts
				// the exit query instead of closing directly.
				if (mConnectAPProgDialog != null) {
					mConnectAPProgDialog.dismiss();
					mConnectAPProgDialog = null;
				}
				
				Toast.makeText(FileSharing.this, R.string.ml_connected, Toast.LENGTH_LONG).show();
				mInitDataInfoProgDialog = ProgressDialog.show(FileSharing.this, null, getString(R.string.ml_init_camera_info), true, true, null);
				mInitDataInfoProgDialog.setCancelable(false);
				mInitDataInfoProgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {						
						Logger.d(TAG, "onKey()");						
						boolean bHandled = false;
						
						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
							bHandled = true;
						} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							Message msg = mHandler.obtainMessage(20);
				    		mHandler.sendMessageDelayed(msg, 10);
				    		bHandled = true;
						}
						
						return bHandled;
					}
				});
				break;
			case 6:	
				Logger.d(TAG, "Const.MsgId.CP_BROWSING_COMPLETED");

				if (mInitDataInfoProgDialog != null) {
					mInitDataInfoProgDialog.dismiss();
					mInitDataInfoProgDialog = null;
				}
				Logger.d(TAG, "Const.MsgId.DISPLAY_BROWSE_RESULT");
				// Binds the browse result to the grid; the detail-view guide follows when its
				// stored flag is still true.
				mGridView.setAdapter(mContainerAdapter);
				mContainerAdapter.notifyDataSetChanged();
				Logger.i(TAG, Utils.getDisplayDetailGuide(getApplicationContext()) + "    Utils.getDisplayDetailGuide(getApplicationContext())    "+Utils.getDisplayDetailGuide(getApplicationContext()));
				if(Utils.getDisplayDetailGuide(getApplicationContext()))
				{
					showDialog(25);
				}
				break;	

			case 7:
				Logger.d(TAG, "Const.MsgId.APP_CLOSE");
												
				byebye();
				
				break;
			case 32:
				Logger.d(TAG, "Const.MsgId.EXITING");
				// mConnectedDevice may be null here; UnsubscribeTask checks its argument before
				// unsubscribing.
				new UnsubscribeTask().execute(mConnectedDevice);
				break;
			case 4:
				Logger.d(TAG, "Const.MsgId.SHOW_GALLERY_DIALOG");

				if (mProgressSave != null) {
					mProgressSave.dismiss();
					mProgressSave = null;
				}				
				showDialog(24);				
				break;			
			//-------------------------------------------------------------------------
			// Case for Dialog Message
			//-------------------------------------------------------------------------
			case 20: 
				Logger.d(TAG, "Const.MsgId.APP_CLOSE_FOR_EXITQUERY");
				showDialog(10);
				break;
			
			case 41:
				Logger.d(TAG, "Const.MsgId.CONNGUIDE_DIALOG_OPEN");
				if (mInitDataInfoProgDialog != null) {
					mInitDataInfoProgDialog.dismiss();
					mInitDataInfoProgDialog = null;
				}
				mGridView.setAdapter(mContainerAdapter);
				mContainerAdapter.notifyDataSetChanged();
				// When the connection guide is turned off, the app closes at once instead of
				// showing dialog 27.
				if (Utils.getDisplayConnGuide(getApplicationContext())) {
					showDialog(27);
				} else {
					appClose();
				}
				break;
			case 23:
				Logger.d(TAG, "Const.MsgId.APP_CLOSE_FOR_DSC_ERROR");				
				// If another error msg box appears, ignore this.
				if (bpopupflag == false){
					bpopupflag = true;	
					showDialog(11);					
					mHandler.sendEmptyMessageDelayed(32, 1000);
				}
				break;					
			case 33: 
				Logger.d(TAG, "Const.MsgId.RUN_EXIT_BYEBYE");
				showDialog(1);
				// The exit is scheduled whether or not the user presses OK on dialog 1, so the app
				// closes about one second later either way.
				mHandler.sendEmptyMessageDelayed(32, 1000);
				break;
			//-------------------------------------------------------------------------
			// E. Case for Dialog Message: 
			//-------------------------------------------------------------------------
			
			case 34:
				Logger.d(TAG, "Const.MsgId.PREPARE_SAVING_FILE");
				
				// Opens the saving dialog and sizes it from the adapter's checked items, with the
				// file index starting at 0. Cancel and Back both post message 36.
				CopyModeState = true;				
				if (mProgressSave != null) {
					mProgressSave.dismiss();
				}
				mProgressSave = null;

				// progress bar
				LayoutInflater factory = getLayoutInflater();
				View view_progress = factory.inflate(R.layout.ml_custom_progress_dialog, null);
				currentFileSizeProgressBar = (ProgressBar) view_progress.findViewById(R.id.ml_currentFileSizeProgressBar);
				fileName = (TextView) view_progress.findViewById(R.id.ml_fileName);
				fileSize = (TextView) view_progress.findViewById(R.id.ml_fileSize);
				totalFilesSizeProgressBar = (ProgressBar) view_progress.findViewById(R.id.ml_totalFilesSizeProgressBar);
				totalCount = (TextView) view_progress.findViewById(R.id.ml_totalCount);
				totalSize = (TextView) view_progress.findViewById(R.id.ml_totalSize);
				setMaxTotalCount(mContainerAdapter.getCheckedItemCount());
				setMaxTotalSize(mContainerAdapter.getCheckedItemSize());
				setCurrentFileIndex(0);
				// progress bar
				mProgressSave = new AlertDialog.Builder(FileSharing.this)
				.setIcon(R.drawable.ml_tw_popup_title_info_icon)
				.setTitle(R.string.ml_saving)
				.setView(view_progress)
				.setNegativeButton(R.string.ml_alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mHandler.sendEmptyMessage(36);
				}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
						boolean bHandled = false;
	
						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
							bHandled = true;
						} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							Logger.d(TAG, "onCancel()");
	
							mHandler.sendEmptyMessage(36);

							bHandled = true;
						}
	
						return bHandled;
					}
				}).show();
				break;
			
			case 35:
				Logger.d(TAG, "Const.MsgId.UPDATE_SAVING_MESSAGE");
				
				if (mProgressSave != null) {
					// Reads the item currently being saved from mContainerList by
					// ContentListManager's index; its size string must parse as a long.
					setCurrentFileName(mContainerList.get(mContentListManager.getCurrentSavingFileIndex()).getTitle());
					setMaxCurrentFileSize(Long.parseLong(mContainerList.get(mContentListManager.getCurrentSavingFileIndex()).getSize()));
					setProgressCurrentFileSize(mContentListManager.getDownloadedImageSize());
					setCurrentFileIndex(mContentListManager.getTotalDownloadImageCount());
					setProgressTotalSize(mContentListManager.getTotalDownloadImageSize());
				}
				break;
				
			case 36:
				Logger.d(TAG, "Const.MsgId.CANCEL_SAVING");

				if (mProgressSave != null) {
					mProgressSave.dismiss();
					mProgressSave = null;
				}				
				mCancel = true;
				// Cancelling dismisses the dialog, sets the shared mCancel flag, stops the saving
				// in ContentListManager and refreshes the selection counters.
				mContentListManager.cancelSaving();
				getChangeText();	
				break;
				
			case 37:
				Logger.d("test02", "Const.MsgId.CHANGED_SELECTED_FILE_COUNT");
				onChangedSelectItemCount();
				break;
				
			case 38:
				Logger.d(TAG, "Const.MsgId.FINISH_SAVING_FILE");
								
				if (mProgressSave != null) {
					mProgressSave.dismiss();
					mProgressSave = null;
				}
				// Only clears the dialog and copy mode; message 4 is what shows the completion
				// dialog 24.
				CopyModeState = false;
				break;
					
				case 42:
					// Show the big thumbnail of the item at the given position.
						Item item = mContainerAdapter.getItem((Integer) msg.obj);
						
						if (item != null) {
							String thumbUrl = item.getThumbRes();
							if (thumbUrl != null) {
								// Cached thumbnails are named by the decimal hashCode of the
								// thumbnail URL, which can be negative (for example "-12345");
								// toast 7 is shown when that file is missing or cannot be decoded.
								String filename = String.valueOf(thumbUrl.hashCode());
								File file = new File(Utils.getThumbStorage(), filename);
								if (file.exists()) {
									String fullPath = Utils.getThumbStorage() +"/" + filename;
									boolean bRet = showDetailDialog(fullPath);
									if (bRet != true) {
										mExToast.show(7);
									}
								} else {
									mExToast.show(7);
								}
							}
						}
					break;
			
			case 40:
				// Several camera APs: the checker counts them and message 9 picks the mode.
				startWifiChecker();
				break;
			case 43:
				// unsupported camera
				dismissProgressDialog();
				showDialog(29);				
				break;		
				
			default:
				break;
			}
		}
	};
	private boolean showDetailDialog(String fullPath) {
		boolean bRet = false;
		Bitmap bitmap = null;
		// Returns false when the file cannot be decoded as a bitmap; otherwise it shows the image
		// in a dialog that closes when the image is tapped.
		bitmap = BitmapFactory.decodeFile(fullPath);
		
		if (bitmap != null) {			
			View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ml_custom_detail_view, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			final Dialog dialog = builder.create();					
			ImageView iv = (ImageView) layout.findViewById(R.id.ml_iv_detail);
			iv.setImageBitmap(bitmap);
			// Hide the dialog when the ImageView is clicked.
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});		
			dialog.show();
			bRet = true;
		}
		return bRet;
	}
	private void startWifiChecker() {
		// A new checker is created on every call; its result comes back as message 9 (detected
		// count) or 10 (failure).
		mWifiCamChecker = new WifiCamChecker(this, mHandler);
		mWifiCamChecker.start();
	}
	private void stopWifiCamChecker() {
		if (mWifiCamChecker != null) {
			mWifiCamChecker.stop();
			mWifiCamChecker = null;
		}
	}
	private void startWifiConnector() {
		Logger.d(TAG, "WifiConnector!!!!!!!!!!!! start");
		
		// Mode 1 starts the WifiConnector singleton, which reports through mHandler. Mode 2 opens
		// the system Wi-Fi picker for request 101, using WifiPickerActivity on SDK 11 and above
		// and WifiSettings below. Any other mode shows the in-app WifiDialog.
		if (Const.Config.DUMMY_WIFI_CONNECT_TYPE == 1) {						
			mWifiConnector = WifiConnector.getInstance(); 
			mWifiConnector.init(this, mHandler).start(); 				
		} else if (Const.Config.DUMMY_WIFI_CONNECT_TYPE == 2){
			Intent i = new Intent();		
			
			// Change the Android Version Setting Activity
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				i.setClassName("com.android.settings", "com.android.settings.wifi.WifiPickerActivity");
				Logger.d(TAG, "is Tab101 " + Utils.isTab101());
			} else {
				i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
				Logger.d(TAG, "is Tab101 " + Utils.isTab101());
			}					
			registerSettingCloseReceiver();
			startActivityForResult(i, 101);
		} else {			
			mWifiDialog = new WifiDialog(this, mHandler);
			
			mWifiDialog.setCancelable(false);
			
			mWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// The first selection is kept: only when no SSID is stored yet does the
					// dialog's scan result become mSelectedSr and get connected.
					// doAfterUserWifiSetting runs after every dismissal.
					if (mPreconnectedSsid == null) {
						mPreconnectedSsid = mWifiDialog.selectedSr.SSID;
						mWifiDialog.connect(mSelectedSr = mWifiDialog.selectedSr); 
					}
					doAfterUserWifiSetting();
				}
			});
			mWifiDialog.show();
		}
	}
	
	// Stop WiFi Connector
	private void stopWifiConnector() {
		Logger.d(TAG, "WifiConnector!!!!!!!!!!!! stop");
		
		// Only mode 1 has a running connector to stop; in the other modes this does nothing.
		if (Const.Config.DUMMY_WIFI_CONNECT_TYPE == 1) {
			if (mWifiConnector != null) {
				mWifiConnector.stop();
			}
		}
	}
	
	// After the Wi-Fi setting: connect if a camera AP is selected, otherwise close the app.
	private void doAfterUserWifiSetting() {
		// Success requires Wi-Fi on and a stored SSID that passes the camera prefix check. A
		// worker thread then waits 1000 ms, posts 1 (connecting spinner), waits 100 ms and posts 3
		// (start control point). Any other outcome shows the closing spinner and calls appClose
		// after 1000 ms on a worker thread.
		if (mWifimanager.isWifiEnabled()) {
			String ssid = mPreconnectedSsid;

			if (Utils.supportDSCPrefix(ssid)) {
				Logger.d(TAG, "1!!!!!!!!!!!!!");
				new Thread(new Runnable() {
					
					public void run() {
						Utils.noop(1000);
						mHandler.sendMessage(mHandler.obtainMessage(1));
						Utils.noop(100);
						mHandler.sendMessage(mHandler.obtainMessage(3));
					}
				}).start();
			} else {				
				Logger.d(TAG, "2!!!!!!!!!!!!!");
				showDialog(12);
				
				new Thread(new Runnable() {
					public void run() {						
						Utils.noop(1000);					
						appClose();
					}
				}).start();
			}
		} else {		
			Logger.d(TAG, "3!!!!!!!!!!!!!");
			showDialog(12);
			
			new Thread(new Runnable() {
				public void run() {						
					Utils.noop(1000);					
					appClose();
				}
			}).start();
		}
	}
	
	// Check whether the phone is connected to a camera AP.
	private boolean isConnectCamAP() {
		boolean bRet = false;
		if (mWifimanager.isWifiEnabled()) {
			WifiInfo wifiInfo = mWifimanager.getConnectionInfo();			
			String ssid = wifiInfo.getSSID();
			if (ssid != null) {
				bRet = Utils.supportDSCPrefix(ssid);
				if (bRet) {
					// Mode 2 learns the camera's SSID only here; doAfterUserWifiSetting reads it.
					mPreconnectedSsid = ssid;
				}
			}
		}
		return bRet;
	}	
	private void registerReceiver() {
		// Register SD card status listener.
		IntentFilter sdcardFilter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);			
		// Media broadcasts carry a file URI, so the filter must name the "file" scheme or no media
		// action would match.
		sdcardFilter.addDataScheme("file");
		registerReceiver(sdcardStateChangedReceiver, sdcardFilter);
		
		if (!bNoTelephonyDevice) {
			// Register phone status change listener.	
			MyPhoneStateListener phoneListener = new MyPhoneStateListener();  
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);      
			telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	private void unregisterReceiver() {
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which happens when onCreate took an early-exit path; it is ignored.
			unregisterReceiver(sdcardStateChangedReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
	private void registerDisconnectReceiver() {
		mWifiStateChangedReceiverForAppClose = new WifiStateChangedReceiverForAppClose();
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION); 
		registerReceiver(mWifiStateChangedReceiverForAppClose, filter);
	}
	private void unregisterDisconnectReceiver() {
		// Only registered after message 3, so it is skipped when the app closes before the
		// connection step.
		if (mWifiStateChangedReceiverForAppClose != null) {
			unregisterReceiver(mWifiStateChangedReceiverForAppClose);
		}
	}
	private void registerSettingCloseReceiver() {
		// Watches for the phone joining a network while the Wi-Fi settings screen is open; the
		// receiver then closes that screen.
		mWifiStateChangedReceiverForSettingClose = new WifiStateChangedReceiverForSettingClose();
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiStateChangedReceiverForSettingClose, filter);
	}
	private void unregisterSettingCloseReceiver() {
		if (mWifiStateChangedReceiverForSettingClose != null) {
			unregisterReceiver(mWifiStateChangedReceiverForSettingClose);
		}	
	}
	
	public void systemExit() {
		Logger.e("LiveShutter", "systemExit is start!!!! exit is start");
		// Same ending as appClose but without stopping image loading, unsubscribing or removing
		// the camera Wi-Fi configuration.
		restoreInitialState(true);
		if (mWifimanager != null) {
			mWifimanager.disconnect();
		}
		System.exit(1);
	}
	
	public void saveInitialState() {
		try {
			// Any reflection failure is caught, so bConnectedMobileData keeps its previous value,
			// true on first use.
			bConnectedMobileData = getMobileDataEnabled(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
 		if (bConnectedMobileData) {
		}
	}
	public void restoreInitialState(boolean bDisconn) {  			
		if (mWifiLock != null) {
			try {
				mWifiLock.release(); 
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		Logger.GG("Restoring initial connection state...");
		
		// When mobile data was on, the camera network is dropped through WifiConnector, which
		// exists only in mode 1 and only when bDisconn is true. Otherwise Wi-Fi is switched on.
		if (bConnectedMobileData) {
			if (mWifiConnector != null && bDisconn) {
				mWifiConnector.disconnectNetwork();	
			}
			
		} else
		{
			mWifimanager.setWifiEnabled(true);
		}
	} 

	public boolean getMobileDataEnabled(Context context)
			   throws ClassNotFoundException, SecurityException,
			   NoSuchFieldException, NoSuchMethodException,
			   IllegalArgumentException, IllegalAccessException,
			   InvocationTargetException
	{
		// On telephony devices a DATA_CONNECTED data state answers true at once; every other case
		// falls through to the reflective query, whose exceptions reach the caller.
		if (!bNoTelephonyDevice) 
		{  // for normal device
			TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);
			if (tm.getDataState() == TelephonyManager.DATA_CONNECTED) // 2
			  return true;
		}
		// else no telephony device
		boolean enabled = true;

		// Reads the private mService field of ConnectivityManager and calls its
		// getMobileDataEnabled method through reflection.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	   // ConnectivityManager 클래스의 mService필드
	   Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
	   // Private이므로 접근권한 획득
	   iConnectivityManagerField.setAccessible(true);
	   // 실제 mService 객체의 인스턴스 (여기서부터 ConnectivityService)
	   Object iConnectivityManager = iConnectivityManagerField.get(cm);
	   // ConnectivityService의 클래스
	   Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
	   // getMobileDataEnabled 함수
	   Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
	   // 함수 접근권한 획득
	   getMobileDataEnabledMethod.setAccessible(true);
	   // 함수 실행 후 반환값 받기
	   enabled = ((Boolean)getMobileDataEnabledMethod.invoke(iConnectivityManager, (Object[]) null)).booleanValue();

	   return enabled;
	}
	
	 public void setMobileDataEnabled_2(Context context, boolean enabled)
	   throws ClassNotFoundException, SecurityException,
	   NoSuchFieldException, NoSuchMethodException,
	   IllegalArgumentException, IllegalAccessException,
	   InvocationTargetException {
		  // Gets the ITelephony object through TelephonyManager's hidden getITelephony and calls
		  // enableDataConnectivity or disableDataConnectivity on it by reflection; every failure
		  // is thrown to the caller.
		  TelephonyManager tm =
		    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		  Class<?> tmClass = Class.forName(tm.getClass().getName());
		  Method getITelephonyMethod = tmClass.getDeclaredMethod("getITelephony");
		  getITelephonyMethod.setAccessible(true);
		  Object ITelephonyStub = getITelephonyMethod.invoke(tm);
		  Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
		  Method method = ITelephonyClass
		    .getDeclaredMethod(enabled ? "enableDataConnectivity" : "disableDataConnectivity");
		  method.setAccessible(true);
		  method.invoke(ITelephonyStub);
	 }	 

	private void onChangedSelectItemCount() {
		// For example, 3 checked items give "3   " plus the selected-items text and enable the
		// copy button, while 0 disables it.
		mTextView.setText(new StringBuilder().append(mContainerAdapter.getCheckedItemCount()).append("   ").append(getString(R.string.ml_item_selected)).toString());				
		
		if (mContainerAdapter.getCheckedItemCount() > 0) {
			setEnabledCopyButton(true);
		} else {
			setEnabledCopyButton(false);
		}
	}
	
	public void setMaxCurrentFileSize(long max)
	{
		if(currentFileSizeProgressBar != null) {
			// The max argument is not used; the bar always runs from 0 to 1000 (per mille), and
			// the text shows bytes saved so far over the current item's size.
			currentFileSizeProgressBar.setMax(1000);
			
			if(fileSize != null) {	
				fileSize.setText(Utils.formatSize(mContentListManager.getDownloadedImageSize())  + "/" +Utils.formatSize(Long.parseLong(mContainerList.get(mContentListManager.getCurrentSavingFileIndex()).getSize())));
			}
		}
	}
	
	public int getMaxFileSize()
	{
		return currentFileSizeProgressBar.getMax();
	}
	
	public void setProgressCurrentFileSize(long progress)
	{
		if(currentFileSizeProgressBar != null) 
		{
			// Progress is scaled to per mille of the current item's size, which must be non-zero:
			// 512000 of 2048000 bytes gives 512000*1000/2048000 = 250.
			currentFileSizeProgressBar.setProgress((int) (progress * 1000 / Long.parseLong(mContainerList.get(mContentListManager.getCurrentSavingFileIndex()).getSize())));
			
			if(fileSize != null) {	
				fileSize.setText(Utils.formatSize(mContentListManager.getDownloadedImageSize())  + "/" +Utils.formatSize(Long.parseLong(mContainerList.get(mContentListManager.getCurrentSavingFileIndex()).getSize())));				
			}
		}
	}
	
	public int getProgressFileSize()
	{
		return currentFileSizeProgressBar.getProgress();
	}
	
	public void setCurrentFileName(String name)
	{
		fileName.setText(name);
	}
	
	public String getCurrentFileName()
	{
		return (String) fileName.getText();
	}
	
	public void setMaxTotalSize(long max)
	{
		mMaxTotalSize = max;
		
		if(totalFilesSizeProgressBar != null)
		{
			// The total bar also runs in per mille; the real byte total is kept in mMaxTotalSize
			// for setProgressTotalSize.
			totalFilesSizeProgressBar.setMax(1000);
		}
	}
	
	public long getMaxTotalSize()
	{
		return mMaxTotalSize;
	}
	
	public void setMaxTotalCount(int max)
	{
		mMaxTotalFileCount = max;
		
		if(totalCount != null)
		{
			// The counter text has the form "Total[index/max]", for example "Total[0/4]" right
			// after message 34 for four checked items.
			totalCount.setText("Total[" + getCurrentFileIndex() + "/" + getMaxTotalFileCount() + "]");
		}
	}
	
	public int getMaxTotalFileCount()
	{
		return mMaxTotalFileCount;
	}
	
	public void setProgressTotalSize(long progress) {
		mProgressTotalsize = progress;
		if (totalFilesSizeProgressBar != null) {
			// Scaled by the total set in setMaxTotalSize, which must be non-zero: 3000000 of
			// 12000000 bytes gives 3000000*1000/12000000 = 250.
			totalFilesSizeProgressBar.setProgress((int) (progress * 1000 / getMaxTotalSize()));
			if (totalSize != null) {
				totalSize.setText(Utils.formatSize(mProgressTotalsize)  + "/" +Utils.formatSize(getMaxTotalSize()));
			}
		}
	}
	
	public long getProgressTotalSize()
	{
		return mProgressTotalsize;
	}
	
	public int getCurrentFileIndex()
	{
		return mCurrentFileIndex;
	}
	
	public void setCurrentFileIndex(int currentFileIndex) {
		// Clamped to the total count: with 5 files, an index of 7 is stored and shown as 5.
		if (currentFileIndex <= getMaxTotalFileCount()) {
			mCurrentFileIndex = currentFileIndex;
		} else {
			mCurrentFileIndex = getMaxTotalFileCount();
		}
		if (totalCount != null) {
			totalCount.setText("Total[" + getCurrentFileIndex() + "/" + getMaxTotalFileCount() + "]");
		}
	} 	
	
	
	public void getChangeText() {
		// Needs the adapter from setContentView; it sets the copy button and the count label the
		// same way onChangedSelectItemCount does.
		Logger.d(TAG, "postDelayed rr "+mContainerAdapter.getCheckedItemCount());
		if (mContainerAdapter.getCheckedItemCount() > 0) 
		{
			setEnabledCopyButton(true);
		} 
		else 
		{
			setEnabledCopyButton(false);
		} 
		mTextView.setText(new StringBuilder().append(mContainerAdapter.getCheckedItemCount()).append("   ").append(getString(R.string.ml_item_selected)).toString());
	}
	public class MyPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state,String incomingNumber) {
			switch (state) {
				default:
					break;
			}
		}
	}  
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item1) {
			selectAllItem();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void selectAllItem() {
		// Items in any state other than 1 are left as they are; the grid and the count label are
		// refreshed once after the loop.
		for(int i=0; i<mContainerAdapter.getCount(); i++) {
			// Select every unselected item.
			if (mContainerAdapter.getItem(i).getItemState() == 1) {
				mContainerAdapter.getItem(i).setItemState(2);
			} 
		}
		mContainerAdapter.notifyDataSetChanged();
		onChangedSelectItemCount();
	}	
}
