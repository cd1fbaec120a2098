package net.tellerex.hastane;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.tellerex.hastane.model.Constant;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppServer;

/**
 * The start: runs the app as its user starts it, with Robolectric as the phone. It starts the server
 * stand-in, points the app at it, gives the phone a GPS position (-Dposition=lat,lng; pom.xml gives
 * central Ankara), launches SplashActivity, follows it to MainActivity and prints the tab titles and the
 * nearest hospitals. The tests start the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String[] position = System.getProperty("position").split(",");
		serve();
		at(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
		MainActivity main = launch();
		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int i = 0; i < main.getSupportActionBar().getTabCount(); i++)
			tabs.append(" [").append(main.getSupportActionBar().getTabAt(i).getText()).append(']');
		System.out.println(tabs);
		ListView list = nearest(main);
		for (int i = 0; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++)
			System.out.println(row(list, i));
	}

	/** What a row of the hospital list shows: the name and the distance. */
	public static String row(ListView list, int position) {
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.text1)).getText() + "  " + ((TextView) row.findViewById(R.id.kmtext)).getText();
	}

	/** Starts the server stand-in and points the app at it: the hosts through the HTTP proxy, the database at the files dir. */
	public static AppServer serve() throws Exception {
		AppServer server = new AppServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Constant.DB_PATH = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/database/";
		return server;
	}

	/** The phone's GPS position, as its location manager reports it. */
	public static void at(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/** Launches SplashActivity and follows it to MainActivity, whose nearest list is then loaded. */
	public static MainActivity launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return open(started());
	}

	/** Creates MainActivity from the intent that started it and waits for its nearest list. */
	public static MainActivity open(Intent intent) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = nearest(main);
				return list != null && list.getAdapter() instanceof HeaderViewListAdapter;
			}
		});
		return main;
	}

	/** The next activity that the app starts, once it has started one. */
	public static Intent started() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static ListView nearest(MainActivity main) {
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.ey_hastanelist);
		return list == null ? null : list.getRefreshableView();
	}

	/**
	 * Runs the main looper as time passes until done is true and the app's background threads have
	 * ended, their answers handled.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600; i++) {
			boolean settled = true;
			for (Thread thread : Thread.getAllStackTraces().keySet())
				settled &= !thread.getClass().getName().startsWith("net.tellerex.hastane");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			if (settled && done.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("the app did not get there");
	}
}
