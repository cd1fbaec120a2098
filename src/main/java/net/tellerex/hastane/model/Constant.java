/*
 * Holds app-wide static settings and shared mutable state: server addresses, push-registration
 * keys, the database location, the chosen language and the loaded translations, plus small
 * helpers. translate reads Language_HASHMAP, which DatabaseHelper.set_language_hashmap fills, so
 * that call must come first and SELECTED_LANGUAGE must be one of its keys. doesDatabaseExist
 * checks the same DB_PATH + DB_NAME file that DatabaseHelper opens. FixPhoneNumber and
 * phoneNumberMask work as a pair: the first adds a leading zero, which yields the 11-character
 * form that the second groups.
 */
package net.tellerex.hastane.model;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.HashMap;

/**
 * Tum Uygulama Icin Uygulanabilecek Kodlari Iceren Class
 * 
 */
public class Constant {

	// Api ile ilgili Ayarlar
	public final static String APPNAME = "hastane";
	public final static String APPKEY = "H";
	// Api ile ilgili Ayarlar

	/**
	 * Bu class uygulamada kullanılan tum adres bilgilerini iceriyor
	 */

	public static String ey_hastane_url = "http://hospitalinfo.example/iphone/poi_data_list/hastane";
	public static String harita_hastane_ara = "http://hospitalinfo.example/iphone/poi_data_map/hastane";
	public static String hastane_ara_url = "http://hospitalinfo.example/iphone/poi_data_search/hastane";
	public static String hakkinda_url = "http://www.hospitalinfo.example/android/doviz_android_hakkinda.php";
	public static String diger_uygulama_url = "http://www.hospitalinfo.example/android/android_uygulamalarimiz.php";
	public static String reklam_url = "http://asset.hospitalinfo.example/android/kgcep.html";
	public static String add_call = "http://hospitalinfo.example/iphone/add_call_record";
	public static String dynamic_reklam_url = "http://ads.adnetwork.example/ad/show";
	public static String city_location_url = "http://hospitalinfo.example/iphone/state_list";

	public static boolean HASTANE_DETAY_VIEV_TYPE = true;


	// GCM sistemi icin kullanilan genel degiskenler
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id8";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * The product is worked out in int arithmetic: 1000 * 3600 * 24 * 7 = 604,800,000 ms, which is
	 * seven days. It fits below the int maximum of about 2.147 billion, so it does not overflow
	 * before being widened to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
	public static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";
	public static final String YOUR_SERVER_URL = "http://hospitalinfo.example/iphone/devicetoken/";

	public static boolean LAUNCH_STATUS = true;
	public static boolean REGISTRATION_STATUS = true;

	/**
	 * Database Bilgileri Burada Yazilacak
	 */

	public static String TRANSLATE_DATA_URL = "http://hospitalinfo.example/iphone/poi_data_is/hastane/iPhone/";

	/**
	 * DB_PATH ends with a slash, so it joins directly with DB_NAME into the full file path used by
	 * DatabaseHelper and doesDatabaseExist.
	 */
	public static String DB_PATH = "/data/data/net.tellerex.hastane/files/database/";
	public static String DB_NAME = "hastane_data.sqlite";
	public static int DATA_VERSION = 1;

	public static String SURVEY_ADRESS = "";

	public static String SELECTED_LANGUAGE = "tr";

	public static boolean SURVEY_VISIBLE = false;
	/**
	 * The outer key is a language's access_name and the inner map goes from translation key to
	 * text. set_language_hashmap replaces the whole map rather than adding to it.
	 */
	public static HashMap<String, HashMap<String, String>> Language_HASHMAP = new HashMap<String, HashMap<String, String>>();

	/**
	 * 
	 * Return deviceID
	 * 
	 * @param activity
	 *            Activity objesi icin
	 * @return Dönuş deviceid
	 */
	public static String getdeviceID(Activity activity) {
		// Uses the telephony device id when it is non-null; otherwise it falls back to the Secure
		// ANDROID_ID.
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getDeviceId() != null)
			return tm.getDeviceId();
		return Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String translate(String key) {
		// Throws NullPointerException if SELECTED_LANGUAGE has no entry or the key is missing from
		// that language's map.
		return Language_HASHMAP.get(SELECTED_LANGUAGE).get(key).toString();
	}

	public static String FixPhoneNumber(String phone) {

		String tlf = phone;

		// Adds "0" only when the number lacks one and is longer than 7 characters. For example,
		// "5321234567" (10 characters) becomes "05321234567", while a 7-character number is
		// returned unchanged.
		if (!tlf.startsWith("0") && phone.length() > 7)
			tlf = "0" + tlf;

		return tlf;
	}

	public static String phoneNumberMask(String phone) {
		// Only 11-character strings are grouped as 1-3-3-2-2. For example, "05321234567" becomes
		// "0 (532) 123 45 67"; any other length comes back as given.
		if (phone.length() == 11) {
			return String.format("%s (%s) %s %s %s", phone.substring(0, 1),
					phone.substring(1, 4), phone.substring(4, 7),
					phone.substring(7, 9), phone.substring(9, 11));
		} else
			return phone;
	}

	public static boolean doesDatabaseExist() {
		// Checks only that the file is present, not that it holds a valid database.
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

}
