/*
 * Shows web content in a dialog, set up in one of three ways. The one-argument constructor asks
 * the server for an ad on a background thread, but only when the device is online. The reply is
 * posted back through the handler, and getresult parses it: the HTML is loaded and the dialog
 * shown only when status is 0. The two-argument constructor loads a given URL and shows the dialog
 * at once, closing it when the survey end URL is reached. The three-argument constructor loads
 * surl and shows the dialog once the page finishes loading.
 */
package net.tellerex.hastane.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import net.tellerex.hastane.MainActivity;
import net.tellerex.hastane.R;
import net.tellerex.hastane.abstract_class.GetDataMssql;
import net.tellerex.hastane.model.Constant;
import net.tellerex.hastane.model.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReklamDialog extends Dialog{
	
	Activity context;
	MyWebView reklam_web;
	String result="";
	Handler handler = new Handler();
	Button close;
	/**
	 * true keeps a tap on the ad link inside the web view; false, set when the server's step is
	 * "out", opens the link in an outside app and closes the dialog.
	 */
	boolean step=true;
	/**
	 * Only a URL exactly equal to this one gets special handling; it stays empty until the server
	 * reply or the third constructor sets it.
	 */
	String adlink="";
	private GetDataMssql getresult;

	@SuppressLint("NewApi") public ReklamDialog(Activity cntx) { 
		super(cntx,R.style.full_screen_dialog);
		context = cntx;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reklma_dialog_layout);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Runs after setContentView, so the window is sized to the full display before anything
		// loads.
		setfullscreen(cntx);
		setCanceledOnTouchOutside(false);
		close = (Button)findViewById(R.id.close_btn);
		reklam_web = (MyWebView)findViewById(R.id.reklam_web);
		reklam_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL is intercepted only when it lacks the given host prefix and equals adlink;
				// every other URL returns false and the web view loads it as usual.
				boolean a=false;
				if (!url.startsWith("http://reklam.example")) {
					if(url.equals(adlink))
						if(step){
							view.loadUrl(url);
							a = true;
						}else{
							view.getContext().startActivity(
						            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							a = true;
							cancel();
						}
				}
				return a;
			}

		});
		// When offline no request is made, and since show is only called from handledata, this
		// dialog never appears.
		if (MainActivity.isConnectingToInternet(cntx)) {
			this.getReklam();
		}
		this.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Assigned after getReklam starts, but still in place when needed: the reply runs through
		// the handler on the constructing thread, and only after this constructor returns there.
		this.getresult = new GetDataMssql(){
			@Override
			public void handledata(String result1) throws JSONException {
				JSONObject jObject = new JSONObject(result1);
				// Any status other than 0 hides the web view, and show is never called.
				if(jObject.getInt("status")==0){
					reklam_web.setVisibility(View.VISIBLE);
					if(jObject.getString("step").equals("out")){ 
						step = false;
					}else{
						step = true;
					}
					adlink = jObject.getString("ad_link");
					reklam_web.getSettings().setDefaultTextEncodingName("utf-8");
					// Base64-encoding the HTML keeps loadData from reading characters such as '#'
					// or '%' as URL syntax; getBytes uses the platform's default charset.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						String myHtmlString = jObject.getString("data");
						String stringbase64 = Base64.encodeToString(myHtmlString.getBytes(),
								Base64.DEFAULT);
						reklam_web.loadData(stringbase64, "text/html; charset=utf-8", "base64");
					} else {
						// The older path prepends an XML declaration and loads the raw HTML with
						// no base URL.
						String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
						reklam_web.loadDataWithBaseURL(null, head
								+ jObject.getString("data"),
								"text/html", "UTF-8", null);
					}
					Log.e("reklam data", jObject.getString("data").trim());
					// Shown only after the content has been handed to the web view.
					ReklamDialog.this.show();
				}else{
					reklam_web.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void handledata1(String result1, int position)
					throws JSONException {}
			@Override
			public void handledata2(String result1, double lat, double lng)
					throws JSONException {}
		};
	}

	/**
	 * Uses the default dialog style rather than full screen, loads adlink right away and shows the
	 * dialog before the page finishes.
	 */
	public ReklamDialog(Activity cntx,String adlink) {
		super(cntx);
		context = cntx;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reklma_dialog_layout2);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setCanceledOnTouchOutside(false);
		reklam_web = (MyWebView)findViewById(R.id.reklam_web);
		reklam_web.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("here", "onPageFinished");
				super.onPageFinished(view, url);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.e("here", "onLoadResource");
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e("here", errorCode+"---"+description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The exact survey end URL clears the survey flag and closes the dialog; any other
				// URL is loaded again in this same web view.
				if(url.equals("http://survey.example/iphone/web_content_end")){
					Constant.SURVEY_VISIBLE = false;
					cancel();
				}else{
					view.loadUrl(url);
				}
				return false;
			}

		});
		reklam_web.loadUrl(adlink);
		show();
	}
	
	/**
	 * The dialog is not shown here; onPageFinished shows it, so a page that never finishes leaves
	 * it hidden.
	 */
	public ReklamDialog(Activity cntx, String surl, String adlink) {
		super(cntx,R.style.full_screen_dialog);
		context = cntx;
		this.adlink = adlink;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reklma_dialog_layout);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setCanceledOnTouchOutside(false);
		close = (Button)findViewById(R.id.close_btn);
		reklam_web = (MyWebView)findViewById(R.id.reklam_web);
		reklam_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				show();
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the stored ad link is loaded explicitly; returning false still lets the web
				// view load every URL itself.
				if(url.equals(adlink))
					view.loadUrl(url);
				return false;
			}

		});
		reklam_web.loadUrl(surl);
		this.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * The network call runs off the main thread, and the result is handed back through handler so
	 * the views are touched only on the thread that created the dialog. An empty result is
	 * skipped, and a JSON parse failure is logged.
	 */
	private void getReklam() {
			new Thread() {
				public void run() {
					// Empty name and value arrays: all request data travels in the query string of
					// req_url.
					String[] data = {}, dataname = {};
					DisplayMetrics dm = new DisplayMetrics();
					ReklamDialog.this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The query carries the device key and a fixed view name.
					String req_url = Constant.dynamic_reklam_url+"?device_key="+Constant.getdeviceID(context)+"&view=android_hastane_acildiginda";
					result = GetDataMssql.getdataresult_par(req_url, dataname,data);
					handler.post(new Runnable() {
						@Override
						public void run() {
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
			}.start();

	}
	
	@SuppressLint("NewApi") void setfullscreen(Activity c) {
        WindowManager w = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        int screenHeight = 0;
        // Below HONEYCOMB_MR2 the width and height come from the older Display getters; newer
        // devices fill a Point through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = w.getDefaultDisplay().getWidth();
            screenHeight = w.getDefaultDisplay().getHeight();
        } else {
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        // The window is set to the whole display, e.g. a 1080×1920 display gives a 1080×1920
        // dialog window.
        this.getWindow().setLayout(screenWidth, screenHeight);
    }
}
