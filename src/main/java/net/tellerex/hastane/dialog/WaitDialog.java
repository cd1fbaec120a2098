/*
 * Shows an untitled loading dialog with a transparent background and translated "loading" text. An
 * outside touch does not close it, and onBackPressed does nothing, so back does not close it
 * either; whatever shows it has to dismiss it.
 */
package net.tellerex.hastane.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.tellerex.hastane.R;
import net.tellerex.hastane.model.Constant;

public class WaitDialog extends Dialog{

	Activity context;
	public WaitDialog(Activity cntx) { 
		super(cntx);
		context = cntx;
		// These fresh params replace the window's attributes, with only button brightness changed
		// from the defaults.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.buttonBrightness = 1.0f; 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_layout);
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setCanceledOnTouchOutside(false);
		((TextView)findViewById(R.id.loading_text)).setText(Constant.translate("loading"));
	}

	public void onBackPressed() {}
}
