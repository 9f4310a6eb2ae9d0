package com.galbelio.filesharing;

public class Const {

	public static class Config {
		// 1: WifiConnector joins the camera AP, 2: the system Wi-Fi settings, 3: the in-app
		// WifiDialog. Message 9 switches between 1 and 3 after WifiCamChecker has counted the APs.
		public static int DUMMY_WIFI_CONNECT_TYPE = 1;
	}
}
