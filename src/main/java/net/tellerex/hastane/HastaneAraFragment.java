/*
 * Searches hospitals by name and lists them with each one's distance from the device. When the
 * activity is created and a connection exists, it sets up the search input, reads the location
 * once, requests an ad, and builds two response handlers. A submitted query is stripped to word
 * characters and must keep at least three of them. It is then fetched on a background thread, and
 * the JSON answer is parsed on the main thread into Hastane rows for the list. The ad answer
 * decides whether the ad web view is shown and, through the step and adlink fields, how its links
 * open.
 */
package net.tellerex.hastane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;

import net.tellerex.hastane.abstract_class.GetDataMssql;
import net.tellerex.hastane.adapter.EY_HastaneAdapter;
import net.tellerex.hastane.dialog.ReklamDialog;
import net.tellerex.hastane.dialog.WaitDialog;
import net.tellerex.hastane.model.Constant;
import net.tellerex.hastane.model.GPSTracker;
import net.tellerex.hastane.model.Hastane;
import net.tellerex.hastane.model.MyWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HastaneAraFragment extends SherlockFragment {
	/** What a search drops from the query: all but letters of any script, digits and underscore. */
	private static final String NOT_A_WORD_CHARACTER = "[^\\p{L}\\p{M}\\p{N}_]";
	private EditText text;
	private Button ara;
	private ListView hastaneliste;
	/**
	 * Replaced by a new list on every successful search; it stays null until the first one, which
	 * onQueryTextChange checks.
	 */
	ArrayList<Hastane> hastanearraylist;
	private EY_HastaneAdapter hastaneadapter;
	String hastanelistresult;
	private GetDataMssql gethastane;
	private GPSTracker gps;

	/**
	 * Filled once from the GPS tracker; if no location can be read they stay 0.0, and distances
	 * are then measured from latitude 0, longitude 0.
	 */
	private double lat,lng;
	Dialog dialog;
	private SearchView searchtext;
	HashMap<String, String> You_must_enter_hashmap;

	/**
	 * Both handlers are created with the fragment, and the worker threads post results through
	 * them so that views are only touched on that handler's looper.
	 */
	Handler handler = new Handler();
	Handler handler1 = new Handler();
	private GetDataMssql getresult;

	String result = "";
	MyWebView reklam_web;
	/**
	 * Set by the ad response: true opens ad links in ReklamDialog, false hands them to an external
	 * viewer.
	 */
	boolean step = true;
	private String adlink = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Honeycomb and later use a layout with a SearchView; older versions use a layout with a
		// plain EditText and a separate button under the same id.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			return inflater.inflate(R.layout.hastane_ara_layout, container, false);
		}else{
			return inflater.inflate(R.layout.hastane_ara_layoutv10, container, false);	
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// Without a connection only the warning dialog is shown, and none of the views, listeners
		// or handlers below are set up.
		if(!MainActivity.isConnectingToInternet(getActivity())){
			AlertDialog.Builder adb = new  AlertDialog.Builder(getActivity());
			adb.setTitle("Uyarı");
			adb.setMessage("İnternet bağlantısı bulunamadı.");
			adb.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			adb.show();
		}else{
			// Keyed by language code; the toast looks up Constant.SELECTED_LANGUAGE, so any other
			// code gets a null message.
			You_must_enter_hashmap = new HashMap<String, String>();
			You_must_enter_hashmap.put("tr","En az üç karakter girmelisiniz");
			You_must_enter_hashmap.put("en","You must enter least three characters");
			You_must_enter_hashmap.put("ru","Вы должны ввести не менее трех символов");
			You_must_enter_hashmap.put("fa","شما باید حداقل سه حرف وارد نمایید");
			
			reklam_web = (MyWebView)getActivity().findViewById(R.id.HSF_reklam_view);
	    	reklam_web.setWebViewClient(new WebViewClient(){
	    		@Override
	    		public void onLoadResource(WebView view, String url) {
	    			super.onLoadResource(view, url);
	    		}
	    		@Override
	    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    			super.onReceivedError(view, errorCode, description, failingUrl);
	    		}
	    		
	    		@Override
	    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    			// Returning false lets the web view load the URL itself, while true means the
	    			// web view does not load it and the link is handled here instead.
	    			boolean statu = true;
	    			// Ad server links load inside the web view; others open in a dialog or external browser
	    			if(url.startsWith("http://ads.example")){
	    				statu = false;
	    			}else{
	    				if(step){
	    					new ReklamDialog(getActivity(), url, adlink);
	    				}else{
	    					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	    				}
	    			}
	    			return statu;
	    		}
	    	});

			
	    	// The ad thread starts before getresult is assigned below, but its answer is posted to
	    	// handler1 and runs only after this method has returned, so getresult is set by then.
	    	getReklam();
			
			gps = new GPSTracker(getActivity());
			dialog = new WaitDialog(getActivity());
			
			hastaneliste = (ListView)getActivity().findViewById(R.id.searchlist);
			hastaneliste.setLayoutAnimation(MainActivity.getAnimationListView());

			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				searchtext = (SearchView)getActivity().findViewById(R.id.searchtext);
				// The SearchView's inner text field, magnifier icon and plate have no public
				// accessors, so their platform ids are looked up by name in order to restyle them.
				int id = searchtext.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
				text = ((EditText) searchtext.findViewById(id));
				text.setTextColor(Color.BLACK);
				text.setTextAppearance(getActivity(), R.style.myEditText);
				int id2 = searchtext.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
				ImageView search = ((ImageView) searchtext.findViewById(id2));
				search.setImageResource(R.drawable.search);
				int id3 = searchtext.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
				searchtext.findViewById(id3).setBackgroundColor(Color.TRANSPARENT);
				
				searchtext.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						if(MainActivity.isConnectingToInternet(getActivity())){
							// Only letters of any script, digits and underscore are kept, so
							// "Ankara Şehir" becomes "AnkaraŞehir"; the three-character
							// minimum applies to the cleaned text.
							String cleaned = query.replaceAll(NOT_A_WORD_CHARACTER, "");
							text.setText(cleaned);
							// Returning true here keeps the too-short query in the field; a valid
							// query, or no connection at all, returns false so the SearchView's
							// default submit handling still runs.
							if(cleaned.length()<3){
								Toast.makeText(getActivity(), You_must_enter_hashmap.get(Constant.SELECTED_LANGUAGE), Toast.LENGTH_SHORT).show();
								return true;
							}else{
								dialog.show();
								hastanelistThread(cleaned);					
							}
						}
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Clearing the field empties the shown results without a new request, and
						// it reuses the current adapter.
						if(newText.equals("") && hastanearraylist!=null){
							hastanearraylist.clear();
							hastaneadapter.notifyDataSetChanged();
						}
						return false;
					}
				});
			}else{
				text = (EditText)getActivity().findViewById(R.id.searchtext);
				text.setCursorVisible(true);
				text.setHintTextColor(Color.WHITE);
				text.setFocusableInTouchMode(true);
				text.requestFocus();
				text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// The cleaned text is written back into the field before the length
							// check, so the user sees exactly what would be searched.
							v.setText(v.getText().toString().replaceAll(NOT_A_WORD_CHARACTER, ""));
							if(v.getText().toString().length()<3){
								Toast.makeText(getActivity(), You_must_enter_hashmap.get(Constant.SELECTED_LANGUAGE), Toast.LENGTH_SHORT).show();
							}else{
								dialog.show();
								hastanelistThread(v.getText().toString());
							}
						}
						return false;
					}
				});
				
				ara = (Button)getActivity().findViewById(R.id.search);
				ara.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button path checks connectivity first and does nothing if the device
						// is offline.
						if(MainActivity.isConnectingToInternet(getActivity())){
							text.setText(text.getText().toString().replaceAll(NOT_A_WORD_CHARACTER, ""));
							if(text.getText().toString().length()<3){
								Toast.makeText(getActivity(), You_must_enter_hashmap.get(Constant.SELECTED_LANGUAGE), Toast.LENGTH_SHORT).show();
							}else{
								dialog.show();
								hastanelistThread(text.getText().toString());
							}
						}
					}
				});
			}
			
			if (gps.canGetLocation()){
				lat = gps.getLatitude();
				lng = gps.getLongitude();
			}else{
				gps.showSettingsAlert();
			}
			
			// gethastane.handledata runs on the main thread from the search handler; it takes the
			// "data" array and builds one Hastane for each element.
			gethastane = new GetDataMssql() {	
				@Override
				public void handledata1(String result, int position) throws JSONException {
				}
				@Override
				public void handledata2(String result, double lat, double lng) throws JSONException {
				}
				@Override
				public void handledata(String result) throws JSONException {
					JSONObject json = new JSONObject(result);
				    JSONArray jArray = json.getJSONArray("data");
					hastanearraylist = new ArrayList<Hastane>(jArray.length());
					
					for (int i = 0; i < jArray.length(); i++) {
						Hastane hastane = new Hastane();
						JSONObject jsonobject = jArray.getJSONObject(i);
						float result1[] = new float[3];
						// Straight-line distance in metres between the hospital and the stored
						// device position. For example, 12345 m becomes 12.345 km and is rounded
						// to 12.3.
						Location.distanceBetween(jsonobject.getDouble("GLat"), jsonobject.getDouble("GLng"), lat, lng, result1);
						float r = result1[0] / 1000;
						r= Round(r, 1);
						hastane.setDistance(r);
						hastane.setId(jsonobject.getInt("id"));
						hastane.setAdres(jsonobject.getString("adres"));
						hastane.setName(jsonobject.getString("name"));
						hastane.setPhone(Constant.FixPhoneNumber(jsonobject.getString("phone1")));
						hastane.setPhone2(Constant.FixPhoneNumber(jsonobject.getString("phone2")));
						hastane.setPhone3(Constant.FixPhoneNumber(jsonobject.getString("phone3")));
						hastane.setGLat(jsonobject.getDouble("GLat"));
						hastane.setGLng(jsonobject.getDouble("GLng"));
						hastanearraylist.add(hastane);
					}
					// A new adapter is bound for each result set, which also resets the list's
					// scroll position.
					hastaneadapter = new EY_HastaneAdapter(getActivity(),hastanearraylist);
					hastaneliste.setAdapter(hastaneadapter);
		        	Constant.HASTANE_DETAY_VIEV_TYPE = false;
		        	// The wait dialog is closed here on success, because the caller returns right
		        	// after this call and skips its own cancel.
		        	dialog.cancel();
				}
			};
			
			getresult = new GetDataMssql() {	
				@Override
				public void handledata2(String result, double lat, double lng) throws JSONException {
				}
				@Override
				public void handledata1(String result, int position) throws JSONException {
				}
				@Override
				public void handledata(String result) throws JSONException {
					JSONObject data = new JSONObject(result);
					// Status 0 means an ad is available: the web view is shown and loaded with the
					// returned HTML. Any other status hides it, but it keeps its place in the
					// layout.
					if(data.getInt("status")==0){
						reklam_web.setVisibility(View.VISIBLE);
						if(data.getString("step").equals("out")){
							step = false;
						}else{
							step = true;
						}
						adlink = data.getString("ad_link");
						reklam_web.loadDataWithBaseURL(null, data.getString("data"), "text/html", "UTF-8", null);
					}else{
						reklam_web.setVisibility(View.INVISIBLE);
					}
				}
			};
		}
	}
	
	/**
	 * Callers pass the query after stripping non-word characters, and it is appended to the URL as
	 * a path segment, its letters outside ASCII percent-encoded.
	 */
	public void hastanelistThread(final String text){
	    Thread thread = new Thread(){
	     	public void run(){
	        	// The blocking request runs on this worker thread. The answer is stored in a field
	        	// and read by the posted Runnable, so a second search started before the first one
	        	// is handled can overwrite it.
	        	hastanelistresult = GetDataMssql.getdataresult(Constant.hastane_ara_url+"/"+Uri.encode(text));
	        		handler.post(new Runnable() {			
	        			@Override
	        			public void run() {
	        				// The answer is dropped once the fragment has left its activity.
	        				if(getActivity() == null) return;
	        				// An empty string or an answer that is not the expected JSON is a
	        				// failure: the wait dialog is closed and a translated error is shown.
	        				if(!hastanelistresult.equals("")){
	        		            try {
	        		            	gethastane.handledata(hastanelistresult);
	        		            	return;
	        		            } catch (JSONException e) {
	        		            	Log.e("errJSON", e.getMessage());
	        		            }
	        				}
	        				dialog.cancel();
	        				Toast.makeText(getActivity(), Constant.translate("failed_to_access_data"), Toast.LENGTH_SHORT).show();
	        			}
	        		});
	        	}
	     	};
     	thread.start();
 	}
	
	/**
	 * Rounds half up to Rpl decimals by scaling by 10^Rpl. For example, Round(2.36f, 1) gives
	 * round(23.6) = 24, which becomes 2.4; exact ties can shift because of float representation.
	 */
	public float Round(float Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);
		  float tmp = Math.round(Rval * p);
		  return tmp/p;
	}
	private void getReklam(){
	    Thread thread = new Thread(){
	     		public void run(){
	     			// This check only covers the start of the thread; the URL building below calls
	     			// getActivity() again.
	     			if(getActivity() == null) return;
	     			String[] data = new String[]{};
		        	String[] dataname = new String[]{};
		        	DisplayMetrics dm = new DisplayMetrics();
		        	getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		        	// The ad server is told the device key, a fixed view name for this screen, and
		        	// the screen width in pixels, and it can size its HTML from that width.
		        	String url = Constant.dynamic_reklam_url+"?device_key="+Constant.getdeviceID(getActivity())+"&view=android_"+"hastane"+"_search&width="+dm.widthPixels;
		        	result = GetDataMssql.getdataresult_par(url,dataname,data);
		        	handler1.post(new Runnable() {			
		        			@Override
		        			public void run() {
		        				// An empty answer leaves the ad web view exactly as the layout
		        				// defined it; a JSON error is only logged.
		        				if(!result.equals("")){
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
	     	thread.start();	
		}
}
