/*
 * Runs the startup sequence before opening MainActivity. It restores the stored data version and
 * survey address, then reads the GCM registration id from private preferences and registers in the
 * background if the id is missing or stale. Either way, it sends the id to a device-token server.
 * A non-empty reply triggers a request to Constant.TRANSLATE_DATA_URL. On status 0 that JSON
 * updates the survey address and, if it reports a higher data version, a new database file is
 * downloaded. Network calls run on plain threads, and each result is checked on the main thread
 * 5000 ms later; empty replies are retried, with send_count shared by both chains.
 */
package net.tellerex.hastane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;

import net.tellerex.hastane.abstract_class.GetDataMssql;
import net.tellerex.hastane.model.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	GoogleCloudMessaging gcm;
	Handler handler = new Handler();
	private GetDataMssql getregisterresult;
	String registerresult = "";
	String get_translate_data_result = "";
	static final String TAG = "HASTANE";
	String regid;
	Context context;
	int send_count = 0;
	private SharedPreferences sharedPreferences;
	GetDataMssql gettranslatedata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to 1 when no version has been stored, or after openActivity reset it.
		Constant.DATA_VERSION = sharedPreferences.getInt("data_version", 1);
		Constant.SURVEY_ADRESS = sharedPreferences.getString("survey_adress", "");
		context = getApplicationContext();

		// An empty id means none is stored, or the app version changed, or the registration
		// expired; registerBackground then calls RegisterServer itself.
		regid = getRegistrationId(context);
		if (regid.length() == 0) {
			registerBackground();
		} else {
			RegisterServer(regid);
		}
		Log.e("UID", regid);
		gcm = GoogleCloudMessaging.getInstance(this);

		// These callbacks are assigned after the first RegisterServer call has started. The reply
		// only reaches them through a runnable posted 5000 ms later to this thread, which runs
		// after onCreate returns.
		getregisterresult = new GetDataMssql() {
			@Override
			public void handledata(String res) throws JSONException {
				// A usable device-token reply only serves as the signal to fetch the translation
				// data; its content is not read.
				get_translate_data();
			}

			@Override
			public void handledata1(String res, int lang_id) throws JSONException {
			}

			@Override
			public void handledata2(String res, double Glat, double Glng) throws JSONException {
			}
		};

		gettranslatedata = new GetDataMssql() {

			@Override
			public void handledata2(String res, double Glat, double Glng) throws JSONException {
			}

			@Override
			public void handledata1(String res, int lang_id) throws JSONException {
			}

			@Override
			public void handledata(String res) throws JSONException {
                // getInt and getString throw JSONException on missing keys. The caller only logs
                // that exception, so openActivity is not reached.
                JSONObject data = new JSONObject(res);
                if (data.getInt("status") == 0) {
                	// The download in downloadFile writes into files/database, so the folder is
                	// created first.
                	String dir =  getApplicationContext().getFilesDir().getAbsolutePath();
    				File file = new File(dir + "/database");
    				file.mkdirs();
                	 
                    sharedPreferences.edit().putString("survey_adress", data.getString("web_content_url")).commit();
                    // The stored address from onCreate is still in Constant here. The survey shows
                    // only when the server sends a different address, and the new one is copied in
                    // afterwards.
                    Constant.SURVEY_VISIBLE = !Constant.SURVEY_ADRESS.equals(data.getString("web_content_url"));
                    Constant.SURVEY_ADRESS = data.getString("web_content_url");
                    final int version = data.getInt("version");
                	// Example: stored version 3 and server version 4 starts a download. Version 4
                	// is saved only if the download succeeds, and openActivity runs either way.
                	if (Constant.DATA_VERSION < version) {
                        final String _url = data.getString("url");
                        new Thread(new Runnable() {
                            public void run() {
                                if (downloadFile(_url))
                                    sharedPreferences.edit().putInt("data_version", version).commit();
                                // openActivity shows dialogs and starts activities, so it is
                                // posted back to the main thread through handler.
                                handler.post(new Runnable() {
                                    public void run() {
                                        openActivity();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(0);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.post(new Runnable() {
                                    public void run() {
                                        openActivity();
                                    }
                                });
                            }
                        };
                        thread.start();
                    }
                } else {
                    // Any non-zero status skips the update and goes straight to openActivity.
                    openActivity();
                }
            }

		};

	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 * registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(Constant.PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.v(TAG, "Registration not found.");
			Constant.REGISTRATION_STATUS = false;
			return "";
		}
		// a changed app version or an expired registration requires registering again
		int registeredVersion = prefs.getInt(Constant.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion || isRegistrationExpired()) {
			Log.v(TAG, "App version changed or registration expired.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration data lives in a private preferences file named after MainActivity,
		// separate from the default preferences.
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package should always be found, so this only turns the checked
			// exception into an unchecked one.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Checks if the registration has expired.
	 * 
	 * @return true if the registration has expired.
	 */
	private boolean isRegistrationExpired() {

		// checks if the information is not stale
		final long expirationTime = getGCMPreferences(context).getLong(Constant.PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		return System.currentTimeMillis() > expirationTime;
	}

	private void registerBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// This runs on the AsyncTask's worker thread, which keeps the blocking
					// register call off the UI thread.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration id=" + regid;
					// Persist the regID - no need to register again.
					setRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.e(TAG, msg);
				// Runs on the main thread whether registration succeeded or not, so after a
				// failure the server call is made with an empty id.
				RegisterServer(regid);
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.v(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Constant.PROPERTY_REG_ID, regId);
		editor.putInt(Constant.PROPERTY_APP_VERSION, appVersion);
		// registration expires after one week
		final long expirationTime = System.currentTimeMillis() + Constant.REGISTRATION_EXPIRY_TIME_MS;

		Log.v(TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
		// isRegistrationExpired compares the current time with this value on later starts.
		editor.putLong(Constant.PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.commit();
	}

	void RegisterServer(final String registerid) {
		// The request runs on its own thread, and an empty result string counts as a failure.
		// send_count counts attempts; example: after the fifth empty reply it is 5, so the chain
		// stops retrying, resets the counter and moves on to get_translate_data.
		Thread runner = new Thread() {
			public void run() {
				String[] dataname = {};
				String[] data = {};
				String url = "http://devicetoken-server.example/iphone/devicetoken/android/hastane/" + registerid;
				registerresult = GetDataMssql.getdataresult_par(url, dataname, data);
				send_count++;
				// The result is checked on the main thread 5000 ms after the request returns, so
				// retries come at least 5 seconds apart.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!registerresult.equals("")) {
							try {
								getregisterresult.handledata(registerresult);
								send_count = 0;
							} catch (JSONException e) {
								Log.e("errJSON", e.getMessage());
							}
						} else {
							Log.e("call", "ER" + send_count);
							if (send_count < 5) {
								RegisterServer(registerid);
							} else {
								send_count = 0;
								get_translate_data();
							}
						}
					}
				}, 5000);
			}
		};
		runner.start();
	}

	void get_translate_data() {
		// Follows the same pattern as RegisterServer but allows three attempts. With send_count
		// reset to 0 beforehand, the third empty reply brings it to 3 and shows the dialog whose
		// button ends the process.
		Thread thread = new Thread() {
			public void run() {
				String[] dataname = {};
				String[] data = {};
				String url = Constant.TRANSLATE_DATA_URL;
				get_translate_data_result = GetDataMssql.getdataresult_par(url, dataname, data);
				send_count++;
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!get_translate_data_result.equals("")) {
							try {	
								gettranslatedata.handledata(get_translate_data_result);
								send_count = 0;
							} catch (JSONException e) {
								Log.e("errJSON", e.getMessage());
							}
						} else {
							if (send_count < 3) {
								get_translate_data();
							} else {
								AlertDialog.Builder adb = new AlertDialog.Builder(SplashActivity.this);
								adb.setTitle("Uyarı");
								adb.setMessage("Lütfen internet bağlantınızı kontrol ediniz.");
								adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										System.exit(0);
									}
								});
								adb.show();
							}
						}
					}
				}, 5000);
			}
		};
		thread.start();
	}

	/**
	 * Runs on a background thread from the translation callback. It streams the response in
	 * 1024-byte chunks into files/database/DB_NAME, replacing any earlier file. It returns true
	 * only after the whole body is copied, and false when any exception occurs.
	 */
	public boolean downloadFile(String url1) {
		try {
			URL url = new URL(url1);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			String dir = getApplicationContext().getFilesDir().getAbsolutePath();
			File file = new File(dir + "/database/" + Constant.DB_NAME);		
			InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fileOutput = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			fileOutput.close();
			return true;
		} catch (MalformedURLException e) {
			Log.e("Hata", "Hata : MalformedURLException " + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Hata", "Hata : IOException " + e);
			e.printStackTrace();
		} catch (final Exception e) {
			Log.e("Hata", "Hata : Lütfen internet bağlantınızı kontrol edin " + e);
		}
		return false;
	}

	void openActivity() {
		// With no database file the app cannot continue. Resetting data_version to 1 before
		// exiting means the next start downloads again whenever the server reports a version above
		// 1.
		if(!Constant.doesDatabaseExist()){
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Uyarı");
            adb.setMessage("Database ile bağlantı sağlanamadı.\nLütfen uygulamayı yeniden başlatıp tekrar deneyin");
            adb.setPositiveButton("Tamam", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                	sharedPreferences.edit().putInt("data_version", 1).commit();
                    dialog.cancel();
                    System.exit(0);    
                }
            });
            adb.show();
			
		}else{
			// finish comes first so the splash screen is not left on the back stack under
			// MainActivity.
			finish();
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back on the splash screen ends the whole process instead of just closing this screen.
		System.exit(0);
		super.onBackPressed();
	}
}
