package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import java.util.concurrent.Callable;

import org.junit.Test;

public class AboutTest extends AppCase {

	@Test
	public void shareOpensAChooserWithTheShareTextAndTheLogoTheWebSite() throws Exception {
		final MainActivity main = Start.launch();
		main.getSupportActionBar().getTabAt(3).select();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.btn_sahre) != null;
			}
		});
		Button share = (Button) main.findViewById(R.id.btn_sahre);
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
