/*
 * Shows nearby hospitals in a pull-to-refresh list, with an ad banner from the server above it.
 * When the activity is ready and a connection exists, it starts a background ad request and, if a
 * location is available, a background hospital request. Each thread posts its string result to
 * handler, which passes it to one of two GetDataMssql callbacks assigned later in the same method.
 * The hospital callback parses the JSON, works out each distance from the device position and
 * installs a new adapter. Pulling the list reads a fresh location, clears the list and, after a
 * two second GetDataTask delay, repeats the hospital request.
 */
package net.tellerex.hastane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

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

public class EY_HastaneFragment extends SherlockFragment {
	
	Dialog dialog;
	private PullToRefreshListView hastaneliste;
	private EY_HastaneAdapter hastaneadapter;
	/**
	 * Created with the fragment, so runnables posted from the worker threads run on that thread's
	 * looper, where views may be touched.
	 */
	Handler handler = new Handler();
	private GetDataMssql gethastane;
	private GetDataMssql getresult;
	private double lat , lng;
	/**
	 * Written by the ad thread and read by the runnable it posts; it holds the most recent ad
	 * response.
	 */
	String result="";
	ArrayList<Hastane> hastanearraylist;
	MyWebView reklam_web;
	/**
	 * Set from the ad response: true opens tapped ad links in a ReklamDialog, false sends them to
	 * an external viewer.
	 */
	boolean step=true;
	private String adlink ="";
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {     
	        return inflater.inflate(R.layout.ey_hastane_layout, container, false);
	 }
	 
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);  	
	        // Closes any soft keyboard left open by the previous screen.
	        InputMethodManager inputManager = (InputMethodManager)
	                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	        	inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	        // İnternet Bağlantısı Var mı diye
	        	if(MainActivity.isConnectingToInternet(getActivity()))
	        	{
	        		// The survey dialog appears only when the flag is on and the address is not
	        		// the literal text "null".
	        		if(Constant.SURVEY_VISIBLE && !Constant.SURVEY_ADRESS.trim().equals("null"))  new ReklamDialog(getActivity(),Constant.SURVEY_ADRESS);

	        		//Reklam Galeri Kod
	        		reklam_web = (MyWebView)this.getActivity().findViewById(R.id.reklam_view);
        			reklam_web.setWebViewClient(new WebViewClient() {
        			    public void onLoadResource(WebView  view, String  url) {super.onLoadResource(view, url);}
        			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			    	
        			        // Links outside the ad host prefix are handled here, and returning
        			        // true keeps the banner from loading them; links on the ad host load
        			        // inside the banner.
        			        boolean res = !url.startsWith("http://reklam.example");
        			        if(res)
        			        {
        			        	if(step)  new ReklamDialog(getActivity(),url,adlink);
        			        	else view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			        }
        			        return res;
        			    }
        			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        			    {
        			        super.onReceivedError(view, errorCode, description, failingUrl);
        			    }
        			});
        			// getresult is assigned further down, but the ad result is delivered through
        			// handler only after this method has returned, so the callback exists by then.
        			getReklam();
        		//Galeri Kod son
		        dialog = new WaitDialog(getActivity());

				hastaneliste = (PullToRefreshListView) getActivity().findViewById(R.id.ey_hastanelist);

				// Set a listener to be invoked when the list should be refreshed.
				hastaneliste.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						if(MainActivity.isConnectingToInternet(getActivity()))
					        {
							  // Abbreviated date and time of this pull, shown as the last-updated
							  // label.
							  String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),
										               DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
					                                   | DateUtils.FORMAT_ABBREV_ALL);
								// Update the LastUpdatedLabel
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								GPSTracker gps = new GPSTracker(getActivity());
				        		 	// check if GPS enabled     
				        	        if(gps.canGetLocation()){  	        	      
				        	        	lat = gps.getLatitude();
				    		    		lng = gps.getLongitude(); 
				    		    		// The old rows are cleared at once, and GetDataTask later
				    		    		// starts the fetch with the lat and lng fields stored just
				    		    		// above.
				    		    		if(hastaneadapter != null) hastaneadapter.clear();
				    		    		new GetDataTask().execute();
				        	        }else{
				        	        	 gps.showSettingsAlert();
				        	        	 // Without a location no fetch starts, so the spinner must
				        	        	 // be stopped here or it would keep running.
				        	        	 hastaneliste.onRefreshComplete();
				    		    	}	
					        }
					        else 
					    	{
					    		AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
					            adb.setTitle("Uyarı");  
					            
					            adb.setMessage("İnternet bağlantısı bulunamadı.");  
					            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					            
					            public void onClick(DialogInterface dialog, int id) { 
					            	dialog.cancel();
					            	  // The list is emptied and the spinner stopped only after the
					            	  // user confirms the alert.
					            	  if(hastaneadapter != null) hastaneadapter.clear();
					            	   hastaneliste.onRefreshComplete();						            	 
					            } });      
					            adb.show();
					    	}	
					}
				});	
	 	        	 
	        	 
	        	 // First load. Without a location the wait dialog is never shown and the list
	        	 // stays empty until a pull succeeds.
	        	 GPSTracker gps = new GPSTracker(getActivity());
	        	 	// check if GPS enabled     
	        	        if(gps.canGetLocation()){
	        	        	   // The wait dialog is cancelled by handledata2 or by the
	        	        	   // failure branches in hastanelistThread.
	        	        	   dialog.show();	  
	        	        	  // gethastane is assigned below; the posted result runs after this
	        	        	  // method returns, so it is set by then.
	        	        	  hastanelistThread(gps.getLatitude(),gps.getLongitude());
	        	        }else{
	        	        	 gps.showSettingsAlert();
	    	    		}	
	        	 
	        	 gethastane = new GetDataMssql()
			    	{
					// Only handledata2 is used for hospitals; the other callbacks do nothing.
					@Override public void handledata(String result) throws JSONException { }
					@Override public void handledata1(String result, final int position) throws JSONException{ }
					// Expects {"data":[...]} with GLat, GLng, id, adres, name, phone1-3 per item.
					// Any missing key throws JSONException, which hastanelistThread handles as a
					// failed load; the current list stays.
					@Override public void handledata2(String result, final double Lat,final double lng) throws JSONException
					{			         
						 	JSONObject object = new JSONObject(result); 
					        JSONArray jArray = object.getJSONArray("data");						     
							// A fresh list and adapter are built on every load, replacing the old
							// rows rather than adding to them.
							hastanearraylist = new ArrayList<Hastane>(jArray.length()); 
							for (int i = 0; i < jArray.length(); i++) {
								    Hastane hastane = new Hastane();	
									JSONObject jsonobject = jArray.getJSONObject(i);
									float [] results = new float[3];
									// distanceBetween writes metres into results[0]; dividing by
									// 1000 gives kilometres, so 2360 m becomes 2.36 and then 2.4
									// after Round.
									Location.distanceBetween(jsonobject.getDouble("GLat"), jsonobject.getDouble("GLng"),Lat,lng,results); 					
									float distance =  results[0]/1000;
									distance = Round(distance,1);
									hastane.setDistance(distance);		
									hastane.setId(jsonobject.getInt("id"));
									hastane.setAdres(jsonobject.getString("adres"));
									hastane.setName(jsonobject.getString("name"));
									hastane.setPhone(  Constant.FixPhoneNumber(jsonobject.getString("phone1")));
									hastane.setPhone2( Constant.FixPhoneNumber(jsonobject.getString("phone2")));
									hastane.setPhone3( Constant.FixPhoneNumber(jsonobject.getString("phone3")));
									hastane.setGLat(jsonobject.getDouble("GLat"));
									hastane.setGLng(jsonobject.getDouble("GLng"));
									hastanearraylist.add(hastane);
								 } 
							 	hastaneadapter = new EY_HastaneAdapter(getActivity(), hastanearraylist);
						        hastaneliste.setAdapter(hastaneadapter);
						        Constant.HASTANE_DETAY_VIEV_TYPE = true;
						        dialog.cancel();
						        hastaneliste.onRefreshComplete();
						        // The launch ad shows after the first successful load only;
						        // clearing the flag keeps later refreshes from showing it again.
						        if(Constant.LAUNCH_STATUS) {new ReklamDialog(getActivity()); Constant.LAUNCH_STATUS = false;}						        												
					 }
				};			
	        	 
				 // 	getreklam METHODUNDAN Gelen sonuc yakalayıcısı
	     		getresult = new GetDataMssql(){ 
						                       @Override public void handledata(String result) throws JSONException 
									        	{
									        		JSONObject data = new JSONObject(result);										        		
									        		// Status 0 shows the banner with the returned HTML;
									        		// any other status hides it.
									        		if(data.getInt("status")== 0 )   
									        		{
									        			reklam_web.setVisibility(View.VISIBLE);
									        			// Only the value "out" turns step off; any other
									        			// value turns it on.
									        			if(data.getString("step").equals("out")) step = false;
									        			else step = true;
								        				// Kept for the ReklamDialog opened when a banner
								        				// link is tapped.
								        				adlink = data.getString("ad_link");
									        			// Loaded as it is, so '#' and '%' in the HTML are not
									        			// read as URL escapes.
									        			reklam_web.loadDataWithBaseURL(null, data.getString("data"), "text/html", "UTF-8", null);
									        		}
									        		else reklam_web.setVisibility(View.INVISIBLE);
									        	 }

									        	@Override
									        	public void handledata1(String result, int position)
									        			throws JSONException {
									        	}

									        	@Override
									        	public void handledata2(String result, double latt,
									        			double lnge) throws JSONException {
									        	}
					                    };	
				  		
	        	 
				    	           
	       }
	        else 
	    	{
	    		// Without a connection only this alert runs, so the ad view, wait dialog, list
	    		// listener and callbacks are never set up.
	    		AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
	            adb.setTitle("Uyarı");  
	            
	            adb.setMessage("İnternet bağlantısı bulunamadı.");  
	            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            
	            public void onClick(DialogInterface dialog, int id) { 
	            	dialog.cancel();
	            	 } });      
	            adb.show();
	    	}	 
	   }
				
	    
	    //Listeyi dolduran Thread		
	 	public void hastanelistThread(final double Lat,final double lng)
				{
					// The request runs off the UI thread; its result is posted to handler because
					// the dialog, toast and list must be used on the UI thread.
					new Thread() 
			        {
			         public void run() 
			          {
			        	 // The path puts longitude before latitude.
			        	 final String hastanelistresult = GetDataMssql.getdataresult(Constant.ey_hastane_url+"/"+lng+"/"+Lat);	 	        	
			        	 handler.post(new Runnable() 
			              {
			 				 public void run(){
			 					// The answer is dropped once the fragment has left its activity.
			 					if (getActivity() == null) return;
			                    // An empty string means the request failed; it and a JSON error close
			                    // the wait dialog and the pull with the translated toast.
			                    if (!hastanelistresult.equals(""))try { gethastane.handledata2(hastanelistresult,Lat,lng); return;} catch (JSONException e) {
			                    	Log.e("errJSON", e.getMessage());
			                    }
			                    	 dialog.cancel();
			     					Toast.makeText(getActivity(),Constant.translate("failed_to_access_data"), Toast.LENGTH_SHORT).show();
			     					hastaneliste.onRefreshComplete();
			 		         }
			               });
			           }
			        }.start();
			}
							
			 //Float degiskenleri virgül sonrasına gelen sayı			 
			    public float Round(float Rval, int Rpl) {
			        // Scales by 10 to the power Rpl, rounds to the nearest whole number and scales
			        // back: 2.36 with Rpl 1 gives 23.6, then 24, then 2.4.
			        float p = (float)Math.pow(10,Rpl);
			        float tmp = Math.round(Rval * p);
			        return tmp/p;
			    }
			    
			    private void getReklam()
        	    {
        	    	new Thread() 
        	         {
        	    		public void run() 
        	    		{  	    			
        	    			// Stops when the fragment is no longer attached, since the display
        	    			// metrics come from the activity window.
        	    			if (getActivity() == null) return;
        	    			// Empty name and value arrays, so no extra parameters are sent.
        	    			final String[] data = {};
        	    			final String[] dataname = {};
        	    			DisplayMetrics dm = new DisplayMetrics();
        	    			getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        	    			// The query sends the device key, a fixed view name and the screen
        	    			// width in pixels.
        	    			String url = Constant.dynamic_reklam_url + "?device_key="+Constant.getdeviceID(getActivity())+"&view=android_"+"hastane"+"_pois&width="+dm.widthPixels ;
        	    	        result = GetDataMssql.getdataresult_par(url,dataname,data);
        		        		handler.post(new Runnable() {
        		                     public void run() {
        		                           // An empty result leaves the banner as it is; a JSON
        		                           // error is only logged.
        		                           if (!result.equals("")) 
        		                         		try {getresult.handledata(result);}catch (JSONException e) { Log.e("errJSON", e.getMessage());}
        		                           } } );  		                            	
        	    		   }
        	         }.start();  	
        	    	 
        	    }
	  /**
	   * Waits two seconds off the UI thread and then, back on the UI thread, starts the hospital
	   * request; the null result is ignored.
	   */
	  private class GetDataTask extends AsyncTask<Void, Void, String[]> 
	  {
			 @Override
			 protected String[] doInBackground(Void... params) 
			 {
				 try { 	
					 Thread.sleep(2000);  
					 } catch (InterruptedException e) {}
				
			   return null;
			 }

			@Override
			protected void onPostExecute(String[] result) 
			{
				hastanelistThread(lat, lng);
				// The wait dialog closes right after the thread starts; the request's own callback
				// later stops the pull spinner.
				dialog.cancel();
				super.onPostExecute(result);
			}
	    }
}
