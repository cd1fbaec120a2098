/*
 * Shows an about screen with a share button and an image. On the share button, the text is sent
 * through a plain-text chooser, and tapping the image opens a fixed web address in a viewer.
 */
package net.tellerex.hastane;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

import net.tellerex.hastane.model.Constant;

public class HakkindaFragment extends SherlockFragment{
	private ImageView img;
	private Button share;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {     
        return inflater.inflate(R.layout.hakinda_layout, container, false);
}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        // Closes any soft keyboard left open by the previous screen.
        inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS); 
        img =(ImageView) getActivity().findViewById(R.id.tellerex_image);
        share = (Button) getActivity().findViewById(R.id.btn_sahre);
        // The button label comes from the translated string for "share", so it follows the
        // language that Constant uses.
        share.setText(Constant.translate("share"));
        
        share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ACTION_SEND with a text/plain type lets any app that accepts plain text receive
				// the subject and body.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				
			    String shareBody = "Merhaba En Yakın Hastane Acabanerede diye bir uygulama keşffettim sende indirmek için linke tıkla https://play.google.com/store/apps/details?id=net.tellerex.hastane";
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Yeni bir uygulama buldum.");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				// The chooser makes the user pick a target app each time instead of using a saved
				// default.
				startActivity(Intent.createChooser(sharingIntent, "Paylaş"));
				
			}
		});
        
        img.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on an http address opens it in whichever app handles web links.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
				startActivity(myIntent);
			}
		});		
	}
	
}
