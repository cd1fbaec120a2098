/*
 * Checks the fourth tab, About. Its share button reads "Paylaş" and opens a chooser around an
 * ACTION_SEND whose text ends with the app's details id. Tapping the logo then opens the web site
 * with ACTION_VIEW.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;

public class AboutTest extends AppCase {

	@Test
	public void shareOpensAChooserWithTheShareTextAndTheLogoTheWebSite() throws Exception {
		MainActivity main = Start.launch();
		// Index 3 is the fourth tab, and tab() waits until the share button exists on its page.
		Button share = (Button) tab(main, 3, R.id.btn_sahre);
		assertEquals("Paylaş", share.getText());
		share.performClick();
		Intent chooser = Start.started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.tellerex.hastane"));

		main.findViewById(R.id.tellerex_image).performClick();
		Intent site = Start.started();
		assertEquals(Intent.ACTION_VIEW + " http://www.company.example", site.getAction() + " " + site.getDataString());
	}
}
