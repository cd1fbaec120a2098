/*
 * Runs SplashActivity against the test server and checks its start-up: token registration, the
 * data-info reply, the database download and the hand-off to MainActivity. Each case changes one
 * reply, the announced version or the file at Constant.DB_PATH plus DB_NAME. It then checks the
 * file's bytes, the data_version preference, any alert and the started activity.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import net.tellerex.hastane.model.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppCase {

	@Test
	public void splashRegistersDownloadsAndOpensTheMainScreen() throws Exception {
		MainActivity main = Start.launch();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertEquals("Haritada Gör", main.getSupportActionBar().getTabAt(1).getText());
		// The stored registration id must equal every token the server recorded, joined by commas.
		assertEquals(main.getSharedPreferences("MainActivity", 0).getString("registration_id8", ""), String.join(",", server.tokens));
		assertTrue(Constant.doesDatabaseExist());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("data_version", 0));
	}

	@Test
	public void serverVersionNotNewerKeepsTheDatabaseAndWithoutOneShowsTheError() throws Exception {
		// A server version of 1 with no database on disk leaves nothing to open, so a warning
		// alert appears and no file is written.
		server.version = 1;
		Robolectric.buildActivity(SplashActivity.class).setup();
		Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Uyarı", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(Constant.doesDatabaseExist());

		File database = new File(Constant.DB_PATH + Constant.DB_NAME);
		// With a file in place, the same version lets the splash go on, and the file's bytes must
		// stay untouched.
		Files.write(database.toPath(), "kept".getBytes());
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = Start.started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("kept", new String(Files.readAllBytes(database.toPath())));
	}

	@Test
	public void failedDataInfoFetchesAskToCheckTheConnection() throws Exception {
		unreachable("hospitalinfo.example");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lütfen internet bağlantınızı kontrol ediniz.", shadowOf(alert).getMessage());
		// Only the data host is unreachable, so the one token registration still arrives.
		assertEquals(1, server.tokens.size());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void aFailedDownloadKeepsTheDatabaseAndItsVersionSoTheNextStartDownloadsAgain() throws Exception {
		File database = new File(Constant.DB_PATH + Constant.DB_NAME);
		database.getParentFile().mkdirs();
		Files.write(database.toPath(), "kept".getBytes());
		// The data info announces version 2 but points at a missing file, so the download fails.
		server.answers.put("hospitalinfo.example/iphone/poi_data_is/", "{\"status\":0,\"version\":2,\"web_content_url\":\"\","
				+ "\"url\":\"http://hospitalinfo.example/iphone/missing.sqlite\"}");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Start.started();
		assertEquals("kept", new String(Files.readAllBytes(database.toPath())));
		// The default of 1 makes this pass whether data_version still holds 1 or was never
		// written; either way it did not become 2.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("data_version", 1));

		// With the normal replies back, the next start downloads: version 2 is stored and the file
		// has grown beyond the four bytes of "kept".
		server.answers.clear();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Start.started();
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("data_version", 0));
		assertTrue(database.length() > 4);
	}

	@Test
	public void noTokenServerAndAnotherDataStatusStillOpenTheMainScreenOnTheDatabaseItHas() throws Exception {
		new File(Constant.DB_PATH).mkdirs();
		Files.write(new File(Constant.DB_PATH + Constant.DB_NAME).toPath(), "kept".getBytes());
		unreachable("devicetoken-server.example");
		// A data-info status of 1 and an unreachable token host must still lead to MainActivity
		// while a database file exists.
		server.answers.put("hospitalinfo.example/iphone/poi_data_is/", "{\"status\":1}");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class.getName(), Start.started().getComponent().getClassName());
	}
}
