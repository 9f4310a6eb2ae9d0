/*
 * A thin wrapper over android.util.Log. The methods e, d and i write only while the static mOnOff
 * switch is true; it starts on and is set through enable. They log a null message as the text
 * "null". GG always logs at info level under the tag "GG", whatever the switch says.
 */
package com.galbelio.filesharing.util;

import android.util.Log;

public class Logger {

	private static boolean mOnOff = true;

	public static void enable(boolean onoff) {
		mOnOff = onoff;
	}

	public static boolean isEnable() {
		return mOnOff;
	}

	/*
	 * Error
	 */
	public static void e(String tag, String msg, Exception e) {
		if (mOnOff) {
			Log.e(tag, (msg == null ? "null" : msg), e);
		}
	}
	
	public static void e(String tag, String msg) {
		if (mOnOff) {
			Log.e(tag, (msg == null ? "null" : msg));
		}
	}
	/*
	 * DEBUG
	 */
	public static void d(String tag, String msg) {
		if (mOnOff) {
			Log.d(tag, (msg == null ? "null" : msg));
		}
	}

	/*
	 * INFO
	 */
	public static void i(String tag, String msg) {
		if (mOnOff) {
			Log.i(tag, (msg == null ? "null" : msg));
		}
	}

	/*
	 * Logs the message prefixed with the caller's file name and line number.
	 */
	public static void GG(String msg) {
		// Index 1 of a fresh Throwable's stack trace is the frame that called GG, which supplies
		// its file and line; tabs in the message become four spaces.
		StackTraceElement ste = (new Throwable()).getStackTrace()[1];
		Log.i("GG", "(" + ste.getFileName() + ":" + ste.getLineNumber() + ") " + msg.replaceAll("\t", "    "));
	}
}
