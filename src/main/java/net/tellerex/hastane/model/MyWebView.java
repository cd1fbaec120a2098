/*
 * Configures a WebView inflated from layout XML: transparent background, software rendering on
 * Honeycomb and later, no scrollbars, and JavaScript enabled with permission to open windows.
 */
package net.tellerex.hastane.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Zero alpha makes the background fully transparent, so the content behind the view shows
		// through.
		this.setBackgroundColor(0x00000000);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

}
