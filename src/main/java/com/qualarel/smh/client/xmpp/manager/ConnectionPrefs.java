package com.qualarel.smh.client.xmpp.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * What the XMPP session keeps between starts: the push server's service name (saved on connect,
 * used for the push sender address) and this client's sub number (new after each logout).
 */
public class ConnectionPrefs {
	private static final String FILE = "xmpp_connection";
	private static final String KEY_SERVICE_NAME = "service_name";
	private static final String KEY_CLIENT_SUB_NUMBER = "client_sub_number";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getServiceName(Context context) {
		return prefs(context).getString(KEY_SERVICE_NAME, "");
	}

	public static void saveServiceName(Context context, String serviceName) {
		prefs(context).edit().putString(KEY_SERVICE_NAME, serviceName).apply();
	}

	/**
	 * The saved sub number; the first call makes and saves one.
	 */
	public static String getClientSubNumber(Context context) {
		String subNumber = prefs(context).getString(KEY_CLIENT_SUB_NUMBER, null);
		if (subNumber == null) {
			subNumber = createClientSubNumber();
			saveClientSubNumber(context, subNumber);
		}
		return subNumber;
	}

	public static String createClientSubNumber() {
		return String.valueOf(100000000L + new Random().nextInt(900000000));
	}

	public static void saveClientSubNumber(Context context, String subNumber) {
		prefs(context).edit().putString(KEY_CLIENT_SUB_NUMBER, subNumber).apply();
	}
}
