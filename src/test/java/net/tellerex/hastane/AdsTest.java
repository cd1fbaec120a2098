/*
 * Checks ads against the server's ad answers: the banner strip in MainActivity, the strip on the
 * map page, the launch ad dialog and the survey dialog.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import net.tellerex.hastane.dialog.ReklamDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends AppCase {

	static final String LINK = "http://ads.adnetwork.example/ad/click?view=android_hastane_pois";

	/** How many ad dialogs have shown: launch ads have a close button, surveys have none. */
	static int shown(boolean launchAd) {
		// Launch ads and surveys are both ReklamDialog, so only the presence of the close button
		// tells them apart.
		int count = 0;
		for (ReklamDialog dialog : shown(ReklamDialog.class))
			if ((dialog.findViewById(R.id.close_btn) != null) == launchAd)
				count++;
		return count;
	}

	static WebView strip(MainActivity main) {
		return (WebView) main.findViewById(R.id.reklam_view);
	}

	@Test
	public void theStripFillsTheLaunchAdShowsOnceAndLinksOpenByStep() throws Exception {
		MainActivity main = Start.launch();
		WebView strip = strip(main);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Robolectric records the HTML passed to loadDataWithBaseURL, so the test reads the click
		// link from it.
		assertTrue(shadowOf(strip).getLastLoadDataWithBaseURL().data.contains(LINK));
		assertTrue(shadowOf((WebView) main.findViewById(R.id.HGF_reklam_view)).getLastLoadDataWithBaseURL().data.contains("view=android_hastane_haritada_gor"));
		assertEquals(1, shown(true));
		// With the server's default step, the web client consumes the link but starts no activity.
		assertTrue(shadowOf(strip).getWebViewClient().shouldOverrideUrlLoading(strip, LINK));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// Once adStep is "out", MainActivity is opened again without the splash. The launch ad
		// count stays at 1, and the same link now starts a VIEW intent for it.
		server.adStep = "out";
		strip = strip(Start.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
		assertEquals(1, shown(true));
		assertTrue(shadowOf(strip).getWebViewClient().shouldOverrideUrlLoading(strip, LINK));
		assertEquals(LINK, Start.started().getDataString());
	}

	@Test
	public void theSurveyShowsWhenItsAddressChanged() throws Exception {
		Start.launch();
		// The survey shows on the first launch only. A later launch with the same address adds
		// none, and a new address shows it again, so the counts go 1, 1, 2.
		assertEquals(1, shown(false));
		WebView survey = (WebView) shown(ReklamDialog.class).get(0).findViewById(R.id.reklam_web);
		assertEquals(server.surveyUrl, shadowOf(survey).getLastLoadedUrl());
		Start.launch();
		assertEquals(1, shown(false));
		server.surveyUrl = "http://survey.example/iphone/web_content?2";
		Start.launch();
		assertEquals(2, shown(false));
	}

	@Test
	public void anAnswerWithAnotherStatusHidesTheStripAndTheLaunchAd() throws Exception {
		// Status 1 leaves the strip INVISIBLE rather than GONE and suppresses the launch ad.
		server.adStatus = 1;
		MainActivity main = Start.launch();
		assertEquals(View.INVISIBLE, strip(main).getVisibility());
		assertEquals(0, shown(true));
	}
}
