/*
 * Collects device identifiers once, at construction, from the telephony service, the system
 * properties and the build info. The getters return an empty string instead of null. deviceId uses
 * the telephony id when the device has a phone type or matched the zero-id check. Otherwise it
 * falls back to the serial number, and then to the zero constant.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Provides information about device
 * 
 *  
 */
class DeviceInfo {

	private String deviceId;
	private String subscriberId;
	private String product;
	private String line1Number;

	private boolean isEmulator;

	public DeviceInfo(Activity activity) {

		Context ctx = activity.getApplicationContext();

		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		String idFromTM = tm.getDeviceId();
		String serialNo = getSystemProperty(ctx, "ro.serialno", "Unknown");

		subscriberId = tm.getSubscriberId();
		line1Number = tm.getLine1Number();
		product = Build.PRODUCT;

		// isEmulator is set only when the telephony id equals the same zero-digit constant that is
		// used as the last fallback below.
		if (idFromTM != null && idFromTM.compareTo("000000000000000") == 0) {
			isEmulator = true;
		} else {
			isEmulator = false;
		}

		if (isEmulator
				|| tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			deviceId = idFromTM;
		} else {
			// The "Unknown" check works because it is the same default that getSystemProperty
			// returns when the lookup fails.
			if (serialNo != null && !serialNo.equals("Unknown")) {
				deviceId = serialNo;
			} else {
				deviceId = "000000000000000";
			}
		}
	}

	/**
	 * Loads the system properties class by reflection and calls its static get(key, default). The
	 * class object is passed as the receiver, which a static method ignores. On any exception the
	 * default in s1 is returned unchanged.
	 */
	private static String getSystemProperty(Context c, String s, String s1) {
		try {
			Class propertiesClass = c.getClassLoader().loadClass(
					"android.os.SystemProperties");
			Method method = propertiesClass.getMethod("get", new Class[] { String.class,
					String.class });
			Object[] args = new Object[2];
			args[0] = new String(s);
			args[1] = new String(s1);
			s1 = (String) method.invoke(propertiesClass, args);
		} catch (IllegalArgumentException ie) {
		} catch (Exception e) {
		}
		return s1;
	}

	public String getDeviceId() {
		return deviceId != null ? deviceId : "";
	}

	public String getSubscriberId() {
		return subscriberId != null ? subscriberId : "";
	}

	public String getProduct() {
		return product != null ? product : "";
	}

	public String getLine1Number() {
		return line1Number != null ? line1Number : "";
	}

	/**
	 * If 000000000000000 is used as the device id then this app is being run in
	 * the emulator.
	 * 
	 *  
	 * @return true if emulator, false if device
	 */
	public boolean isEmulatorDevice() {
		return isEmulator;
	}

}
