package net.tellerex.hastane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.tellerex.hastane.model.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.AppServer;

/**
 * What the tests share: the app starts as Start starts it, against a fresh server stand-in, with the
 * phone in central Ankara and the app's static state as at a first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	static final double LAT = 39.9334, LNG = 32.8597;
	AppServer server;

	@Before
	public void serve() throws Exception {
		Constant.LAUNCH_STATUS = true;
		Constant.SURVEY_VISIBLE = false;
		Constant.SELECTED_LANGUAGE = "tr";
		server = Start.serve();
		Start.at(LAT, LNG);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("http.nonProxyHosts");
	}

	/** Makes a host unreachable: the app then asks for it directly, where no such host exists. */
	static void unreachable(String host) {
		System.setProperty("http.nonProxyHosts", host);
	}

	/** Selects the tab as a tap on it does, and gives the view of its page once that is there. */
	static View tab(MainActivity main, int index, int view) throws Exception {
		main.getSupportActionBar().getTabAt(index).select();
		Start.waitFor(() -> main.findViewById(view) != null);
		return main.findViewById(view);
	}

	/** The views below root that are of the type, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The dialogs of the type that have been shown, latest last. */
	static <T extends Dialog> List<T> shown(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (type.isInstance(dialog))
				found.add(type.cast(dialog));
		return found;
	}
}
