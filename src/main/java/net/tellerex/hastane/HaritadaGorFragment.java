/*
 * Shows a Google map of nearby Hastane records as markers, together with a map-type spinner, a
 * city spinner and a WebView banner. When online, onActivityCreated wires the spinners and banner
 * and reads the GPS position. It then starts background threads for the city list and banner and
 * sets up the map so that every camera change requests records around the new centre. Each worker
 * thread does its network call, then posts the response to a Handler, where one of three
 * GetDataMssql instances parses the JSON on the UI thread. Markers are mapped to their records so
 * an info-window tap can open HastaneDetayActivity; the load flag lets a shown info window skip
 * one reload.
 */
package net.tellerex.hastane;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import net.tellerex.hastane.abstract_class.GetDataMssql;
import net.tellerex.hastane.adapter.CitySpinnAdapter;
import net.tellerex.hastane.adapter.MapSpinnerAdapter;
import net.tellerex.hastane.dialog.ReklamDialog;
import net.tellerex.hastane.dialog.WaitDialog;
import net.tellerex.hastane.model.City;
import net.tellerex.hastane.model.Constant;
import net.tellerex.hastane.model.GPSTracker;
import net.tellerex.hastane.model.Hastane;
import net.tellerex.hastane.model.MyWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaritadaGorFragment extends SherlockFragment {

	/**
	 * Stays null until fragment.getMap() returns a map; both spinner listeners check for null
	 * before using it.
	 */
	private GoogleMap map;
	/**
	 * GPS position taken once at setup; it is the first camera target and the coordinates of the
	 * placeholder first city entry.
	 */
	private LatLng myloc;
	private GPSTracker gps;
	private MyMapFragment fragment;
	/**
	 * gethastane turns record responses into markers, getresult drives the banner, getcity fills
	 * the city spinner; all three are assigned later in onActivityCreated than the threads that
	 * use them, which works because results are only consumed in runnables posted to run after
	 * onActivityCreated returns.
	 */
	private GetDataMssql gethastane, getresult, getcity;

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so runnables posted
	 * from worker threads run there and may touch views.
	 */
	Handler handler = new Handler(), handler1 = new Handler(),
			handler2 = new Handler();

	Dialog dialog;
	View view;

	/**
	 * GPS origin for the distance of every record; camera moves do not change it.
	 */
	double lat, lng;

	/**
	 * Marker to record lookup used by the info-window click listener; entries are added per placed
	 * marker.
	 */
	private HashMap<Marker, Hastane> HastaneMarkerMap;

	ArrayList<Hastane> hastanearraylist;
	ArrayList<City> cityarraylist;
	Bitmap hastaneicon;

	boolean clearMap = true, load = true;
	/**
	 * Written by worker threads and read by the runnables they post; an empty string means the
	 * request returned nothing.
	 */
	String citylistresult, result = "";

	ArrayList<String> MAP_TYPE;

	Spinner Maptype_spinner, city_spinner;
	MyWebView reklam_web;
	/**
	 * Set from the banner response: true opens foreign links in ReklamDialog, false hands them to
	 * an external viewer.
	 */
	boolean step = true;

	private String adlink = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached in a field, so on re-creation it is detached from its previous parent
		// first; a view can have only one parent, and returning it while still attached would
		// fail.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		// An InflateException is swallowed, leaving the previously cached view, or null on first
		// creation, in place.
		try {
			view = inflater.inflate(R.layout.haritada_gor_layout, container,
					false);
		} catch (InflateException e) {
		}
		
		InputMethodManager inputManager = (InputMethodManager)
		        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		inputManager.hideSoftInputFromWindow(view
		        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		

		return view;
	}

	@SuppressLint("FloatMath") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		InputMethodManager inputManager = (InputMethodManager)
		        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Reuses a MyMapFragment already attached under R.id.map and adds a new one only when none
		// is found.
		FragmentManager fm = getFragmentManager();
		fragment = (MyMapFragment) fm.findFragmentById(R.id.map);
		if (fragment == null) {
			fragment = new MyMapFragment();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}

		HastaneMarkerMap = new HashMap<Marker, Hastane>();

		// Harita Türleri
		MAP_TYPE = new ArrayList<String>(5);
		// The order here must match the switch positions 0 to 4 in the map-type listener.
		MAP_TYPE.add("Normal");
		MAP_TYPE.add("Hybrid");
		MAP_TYPE.add("Satellite");
		MAP_TYPE.add("Terrain");
		MAP_TYPE.add("None");

		Maptype_spinner = (Spinner) getActivity()
				.findViewById(R.id.Maptype_spinner);

		MapSpinnerAdapter maptypeadapter = new MapSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, MAP_TYPE);
		maptypeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Maptype_spinner.setAdapter(maptypeadapter);

		// INTERNET KONTROLU
		if (!MainActivity.isConnectingToInternet(getActivity())) {

			// Offline, only this alert is shown; no listeners, callbacks, GPS reading or map setup
			// happen, so the spinners stay inert.
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setTitle("Uyarı");
			adb.setMessage("İnternet bağlantısı bulunamadı.");
			adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			adb.show();

		} else {

			Maptype_spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {

							if (map != null) {

								// Position equals the MAP_TYPE index; any other position is
								// ignored.
								switch (pos) {
								case 0:
									map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
									break;

								case 1:
									map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
									break;

								case 2:
									map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
									break;

								case 3:
									map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
									break;

								case 4:
									map.setMapType(GoogleMap.MAP_TYPE_NONE);
									break;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			
			
			city_spinner = (Spinner) getActivity()
					.findViewById(R.id.city_spinner);

			city_spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {

							if (map != null) {

								// The spinner's adapter is built from cityarraylist, so pos
								// indexes the same list; position 0 is the placeholder holding the
								// GPS location, so choosing it returns the camera there at zoom
								// 14.
								map.animateCamera(CameraUpdateFactory
										.newCameraPosition(new CameraPosition.Builder()
												.target(
														new LatLng(
																cityarraylist.get(
																		pos)
																	.getLatitude(),
																cityarraylist.get(
																		pos)
																	.getLongtitude()))
												.zoom(14f).bearing(0).tilt(0f)
												.build()));								

							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			reklam_web = (MyWebView) getActivity().findViewById(
					R.id.HGF_reklam_view);			

			reklam_web.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView view, String url) {
					
					super.onLoadResource(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Returning false lets the WebView load the URL itself, true means the app
					// handles it; URLs on the banner host stay inside the view and every other
					// link is diverted.
					boolean result = true;
					
					if (url.startsWith("http://reklam.hospitalapp.example")) {
						result = false;						
					} else {
						if (step)
							new ReklamDialog(getActivity(), url, adlink);
						else
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					
					return result;
				}
			});

			

			// Only cancelled when a record request returns an empty answer.
			dialog = new WaitDialog(getActivity());
			// initialize GPSTracker
			gps = new GPSTracker(getActivity());

			// check if GPS enabled
			if (gps.canGetLocation()) {
				// All map setup happens only when a location is available; otherwise the settings
				// alert is shown and no map listeners are attached, even if onResume later obtains
				// the map.
				lat = gps.getLatitude();
				lng = gps.getLongitude();
				myloc = new LatLng(gps.getLatitude(), gps.getLongitude());

				// Both requests run on their own threads and post back later, so map setup below
				// is not delayed by them.
				get_city();
				
				getReklam();
				
				if (map == null) {
					
					// getMap returns null when the map is not ready; then nothing below is
					// configured.
					map = fragment.getMap();
					if (map != null) {
						map.getUiSettings().setZoomControlsEnabled(true);
						map.getUiSettings().setZoomGesturesEnabled(true);
						map.setMyLocationEnabled(true);

						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
						int height = metrics.heightPixels;
						int width = metrics.widthPixels;

						// Marker icon size in pixels from screen area: 480×800 gives 384000/170 =
						// 2258 (integer division), sqrt ≈ 47.5, so 47 px; 1080×1920 gives 12197,
						// sqrt ≈ 110, capped to 85.
						int scale = (int) FloatMath
								.sqrt((float) (height * width / 170));
						if (scale > 85) {
							scale = 85;
						}

						Drawable d = getResources().getDrawable(
								R.drawable.hastane_icon);
						// The cast requires hastane_icon to be a bitmap resource.
						hastaneicon = ((BitmapDrawable) d).getBitmap();

						hastaneicon = Bitmap.createScaledBitmap(hastaneicon, scale,
								scale, true);

						map.setInfoWindowAdapter(new CustomInfoWindowAdapter());

						// Moving the camera to the user location and display
						// map in 13 zoom
						final CameraPosition MYLOC_POS = new CameraPosition.Builder()
								.target(myloc).zoom(13).bearing(0) // direction of the camera (0 = north)
								.tilt(0)
								.build();
						// The camera listener is registered in the same UI pass, before the
						// animation ends, so this move triggers the first record fetch for the
						// area around the user.
						map.animateCamera(CameraUpdateFactory
								.newCameraPosition(MYLOC_POS));
						
						map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){

							@Override
							public void onCameraChange(CameraPosition position) {	
								// load is false right after an info window is built; that one
								// camera change is skipped and the flag is rearmed, so the markers
								// are not cleared and reloaded.
								if (load)
								{
									if (MainActivity
											.isConnectingToInternet(getActivity()))								
												hastanelistThread(position.target.latitude, position.target.longitude);
								}
								else
									load = true;									
							}							
						});
						
						map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

							@Override
							public void onInfoWindowClick(Marker marker) {
								// The tapped marker must have been placed by gethastane for this
								// lookup to find its record.
								Hastane hastane = HastaneMarkerMap.get(marker);

								Intent i = new Intent(getActivity(),
										HastaneDetayActivity.class);

								i.putExtra("name", hastane.getName());
								i.putExtra("hastane_id", hastane.getId());
								i.putExtra("adres", hastane.getAdres());
								i.putExtra("phone", hastane.getPhone());
								i.putExtra("phone2", hastane.getPhone2());
								i.putExtra("phone3", hastane.getPhone3());
								i.putExtra("distance", hastane.getDistance());
								i.putExtra("lat", hastane.getGLat());
								i.putExtra("lng", hastane.getGLng());
								
								
								getActivity().startActivity(i);
								// Custom slide animation for the switch to the detail screen.
								getActivity().overridePendingTransition(
										R.anim.left_to_right_rtl,
										R.anim.right_to_left_rtl);
								
							}						
						});
						

					}

				}

			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}

			gethastane = new GetDataMssql() {

				@Override
				public void handledata1(String result, int position)
						throws JSONException {
				}

				@Override
				public void handledata(String result) throws JSONException {

					// Expects an object whose "data" array holds GLat, GLng, id, adres, name,
					// phone1, phone2 and phone3; a missing key throws JSONException, which the
					// caller logs, and markers placed before it stay on the map.
					JSONObject data = new JSONObject(result);

					JSONArray jArray = data.getJSONArray("data");

					hastanearraylist = new ArrayList<Hastane>(jArray.length());

					// The map is cleared only when clearMap is true. clearMap becomes true again only
					// after at least one marker is placed, so an empty "data" array leaves it
					// false and the next response adds markers without clearing.
					if (clearMap) {
						map.clear();
						clearMap = false;
					}

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject jsonobject = jArray.getJSONObject(i);

						Hastane hastane = new Hastane();

						float[] result1 = new float[3];
						// Distance is measured from the GPS origin in lat/lng, not from the camera
						// centre that the request used.
						Location.distanceBetween(jsonobject.getDouble("GLat"),
								jsonobject.getDouble("GLng"), lat, lng, result1);

						// Metres to kilometres, then one decimal: 12345 m becomes 12.345 and then
						// 12.3.
						float r = result1[0] / 1000;

						r = Round(r, 1);

						hastane.setDistance(r);

						hastane.setId(jsonobject.getInt("id"));

						hastane.setAdres(jsonobject.getString("adres"));

						hastane.setName(jsonobject.getString("name"));

						hastane.setPhone(Constant.FixPhoneNumber(jsonobject
								.getString("phone1")));

						hastane.setPhone2(Constant.FixPhoneNumber(jsonobject
								.getString("phone2")));

						hastane.setPhone3(Constant.FixPhoneNumber(jsonobject
								.getString("phone3")));

						hastane.setGLat(jsonobject.getDouble("GLat"));

						hastane.setGLng(jsonobject.getDouble("GLng"));

						// placeMarker returns the marker that becomes the key for the info-window
						// lookup.
						Marker m = fragment.placeMarker(hastane, hastaneicon);
						HastaneMarkerMap.put(m, hastane);

						clearMap = true;
					}
				}

				@Override
				public void handledata2(String result, double lat, double lng)
						throws JSONException {

				}
			};

			getresult = new GetDataMssql() {				

				@Override
				public void handledata1(String result, int position)
						throws JSONException {

				}

				@Override
				public void handledata(String result) throws JSONException {
					
					JSONObject data = new JSONObject(result);
					
					// Status 0 means banner content is present; any other status hides the view.
					if (data.getInt("status") == 0) {
						
						reklam_web.setVisibility(View.VISIBLE);
						
						// Any step value other than "out" keeps links in ReklamDialog.
						if (data.getString("step").equals("out"))
							step = false;
						else
							step = true;
						
						adlink = data.getString("ad_link");
						
						// A null base URL means relative links in the HTML have no base to resolve
						// against.
						reklam_web
						.loadDataWithBaseURL(null, data.getString("data"),
								"text/html", "UTF-8", null);
					}
					 else {
						 reklam_web.setVisibility(View.INVISIBLE);
					 }				

				}

				@Override
				public void handledata2(String result, double lat, double lng)
						throws JSONException {

				}
			};
			
			getcity = new GetDataMssql() {				

				@Override
				public void handledata1(String result, int position)
						throws JSONException {

				}

				@Override
				public void handledata(String result) throws JSONException {
					
					JSONObject data = new JSONObject(result);
					
					// A non-zero status leaves the city spinner without an adapter, so it has
					// nothing to select.
					if (data.getInt("status") == 0) {
						
						JSONArray jArray = data.getJSONArray("data");

						cityarraylist = new ArrayList<City>(jArray.length());

						// Placeholder first entry with a translated label and the GPS coordinates,
						// shifting server cities to positions 1 and up.
						City c1 = new City();
						c1.setId(0);
						c1.setName(Constant.translate("select_province"));
						c1.setLatitude(myloc.latitude);
						c1.setLongtitude(myloc.longitude);

						cityarraylist.add(c1);

						for (int i = 0; i < jArray.length(); i++) {

							City c = new City();

							JSONObject json = jArray.getJSONObject(i);

							c.setId(json.getInt("id"));
							c.setName(json.getString("name"));
							c.setLatitude(json.getDouble("latitude"));
							c.setLongtitude(json.getDouble("longitude"));

							cityarraylist.add(c);

						}

						CitySpinnAdapter cityadapter = new CitySpinnAdapter(
								getActivity(),
								android.R.layout.simple_spinner_dropdown_item,
								cityarraylist);
						cityadapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						city_spinner.setAdapter(cityadapter);

					}

				}

				@Override
				public void handledata2(String result, double lat, double lng)
						throws JSONException {

				}
			};
		}
	}
	
	/**
	 * Fetches the city list off the UI thread and hands it to getcity through handler1.
	 */
	private void get_city() {
		Thread citylistThread = new Thread() {
			public void run() {

				citylistresult = GetDataMssql
						.getdataresult(Constant.city_location_url);	

				handler1.post(new Runnable() {

					@Override
					public void run() {
						// The answer is dropped once the fragment has left its activity.
						if (getActivity() == null)
							return;
						// An empty answer counts as a failed request and only shows a toast.
						if (!citylistresult.equals("")) {
							try {
								getcity.handledata(citylistresult);
							} catch (JSONException e) {
								Log.e("errJSON", e.getMessage());
							}
						} else {
							Toast.makeText(
									getActivity(),
									Constant.translate("failed_to_access_data"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		};
		citylistThread.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// The map may become ready after onActivityCreated; this picks it up, though without the
		// listeners attached there.
		if (map == null)
			map = fragment.getMap();
	}

	/**
	 * Called on every camera change, so several requests can be in flight; their handlers run in
	 * arrival order and each one replaces the markers.
	 */
	public void hastanelistThread(final double lat, final double lng) {
		Thread hastanelistThread = new Thread() {
			public void run() {

				// The path puts longitude before latitude.
				final String hastanelistresult = GetDataMssql
						.getdataresult(Constant.harita_hastane_ara + "/" + lng
								+ "/" + lat);

				handler.post(new Runnable() {

					@Override
					public void run() {
						// The answer is dropped once the fragment has left its activity.
						if (getActivity() == null)
							return;
						if (!hastanelistresult.equals("")) {
							try {
								gethastane.handledata(hastanelistresult);
							} catch (JSONException e) {
								Log.e("errJSON", e.getMessage());
							}
						} else {
							// Dismisses the wait dialog before reporting the failure.
							dialog.cancel();
							Toast.makeText(
									getActivity(),
									Constant.translate("failed_to_access_data"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		};
		hastanelistThread.start();
	}

	/**
	 * Rounds to Rpl decimals: Round(12.345f, 1) gives p = 10, 123.45 rounds to 123, result 12.3.
	 */
	public float Round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		Rval = Rval * p;
		float tmp = Math.round(Rval);
		return tmp / p;
	}	
	
	private void getReklam() {

		Thread reklamThread = new Thread() {
			public void run() {
				// Checked on the worker thread; the activity is also read again below for the
				// window and device key.
				if (getActivity() == null)
					return;
				// Empty parameter arrays, so only the query string carries data.
				String[] data = { };
				
				String[] dataname = { };
				
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				// The query sends the device key, a fixed view name and the screen width in
				// pixels.
				String url = Constant.dynamic_reklam_url + "?device_key=" + Constant.getdeviceID(getActivity()) + "&view=android_" + "hastane" + "_haritada_gor" + "&width=" + dm.widthPixels;
				
				result = GetDataMssql.getdataresult_par(url, dataname, data);

				handler2.post(new Runnable() {

					@Override
					public void run() {

						// An empty answer does nothing, leaving the banner as the layout defines
						// it.
						if (!result.equals("")) {
							try {
								getresult.handledata(result);
							} catch (JSONException e) {
								Log.e("errJSON", e.getMessage());
							}
						}
					}
				});
			}

		};
		reklamThread.start();
	}
	
	/**
	 * Inflates one window view and reuses it for every marker, refilling title and snippet on each
	 * call.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mWindow;

		public CustomInfoWindowAdapter() {
			mWindow = getActivity().getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		/**
		 * Null title or snippet becomes empty text, so text from a previous marker is not left in
		 * the shared view.
		 */
		private void render(Marker marker, View view) {

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				// Spannable string allows us to edit the formatting of the
				// text.
				SpannableString titleText = new SpannableString(title);

				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				SpannableString snippetText = new SpannableString(snippet);

				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}

		/**
		 * Because this returns a view, the map uses it as the whole info window and does not call
		 * getInfoContents; it also clears load so the next camera change skips the reload.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			load = false;
			return mWindow;
		}
	}
	
	

}
