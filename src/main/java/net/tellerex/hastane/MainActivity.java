/*
 * Runs the app's main tabbed screen. onCreate counts launches, restores the saved language key
 * (default "tr"), sets up the rating prompt and fills the per-language exit messages. Without a
 * connection it shows a dialog whose button exits; with one, it applies the language as the
 * locale. The screen itself is built only once the options menu is created: onCreateOptionsMenu
 * makes the language submenu, and getdata then opens the database, adds one item per language and
 * builds a ViewPager with four action-bar tabs. Choosing another language saves it and restarts
 * the activity.
 */
package net.tellerex.hastane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.tjeannin.apprate.AppRate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.tellerex.hastane.adapter.MyTabsAdapter;
import net.tellerex.hastane.model.Constant;
import net.tellerex.hastane.model.DatabaseHelper;
import net.tellerex.hastane.model.Language;

public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Static so showAplicationCloseDialog can reach it; it is rebuilt on every onCreate and holds
	 * only the keys tr, en, ru and fa.
	 */
	public static HashMap<String, String> close_hashmap;
	Fragment haritadagorfragment = null;
	ActionBar bar;
	static final String TAG = "HASTANE";
	SharedPreferences prefs;
	MyTabsAdapter mTabsAdapter;
	@SuppressWarnings("deprecation")
	ViewPager mViewPager;
	ActionBar.Tab tab1, tab2, tab3, tab4;
	Context context;
	DatabaseHelper databaseHelper;
	AtomicInteger msgId = new AtomicInteger();
	int send_count = 0;
	Handler handler = new Handler();
	private SubMenu subMenu1;
	private MenuItem subMenu1Item;
	private SharedPreferences sharedPreferences;
	private int launchCount;
	public WebView webview1;
	public static Dialog dialog;
	public static ImageView img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored count is read, incremented and written back at once, so the first launch
		// stores 1.
		launchCount = sharedPreferences.getInt("lunch_count", 0) + 1;
		Constant.SELECTED_LANGUAGE = sharedPreferences.getString("SELECTED_LANGUAGE", "tr");
		sharedPreferences.edit().putInt("lunch_count", launchCount).commit();
		// The prompt may appear from the third launch on, with no waiting days, and not after a
		// crash.
		new AppRate(this)
				.setMinDaysUntilPrompt(0)
				.setMinLaunchesUntilPrompt(3)
				.setShowIfAppHasCrashed(false)
				.init();
		close_hashmap = new HashMap<String, String>();
		close_hashmap.put("tr", "En Yakın Hastane uygulamasını kapatmak istediğinize emin misiniz ?");
		close_hashmap.put("en", "Are you sure you want to close The Nearest Hospital application?");
		close_hashmap.put("ru", "Вы уверены, что хотите закрыть ближайшую больницу приложение?");
		close_hashmap.put("fa", "آیا مطمئن هستید که می خواهید برای بستن نزدیکترین نرم افزار بیمارستان؟");
		context = getApplicationContext();
		// Without a connection the locale below is not applied, and the dialog's button ends the
		// process.
		if (!isConnectingToInternet(this)) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Uyarı");
			adb.setMessage("İnternet bağlantısı bulunamadı.");
			adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					System.exit(0);
				}
			});
			adb.show();
		} else {
			// Updating the base context's resources makes resource lookups resolve in the saved
			// language, e.g. key "en" gives Locale("en").
			Locale myLocale = new Locale(Constant.SELECTED_LANGUAGE);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Builds the UI. It must run after onCreateOptionsMenu has set subMenu1 and subMenu1Item,
	 * because it adds items to both.
	 */
	void getdata() {
		databaseHelper = new DatabaseHelper(getApplicationContext(), Constant.DATA_VERSION);
		try {
			databaseHelper.openDataBase();
		} catch (SQLException e) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Uyarı");
			adb.setMessage("Database ile bağlantı sağlanamadı.\nLütfen uygulamayı yeniden başlatıp tekrar deneyin");
			adb.setPositiveButton("Tamam", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					System.exit(0);
				}
			});
			adb.show();
			return;
		}
		
		databaseHelper.set_language_hashmap();
		final ArrayList<Language> lang = databaseHelper.get_lang();
		// Each language becomes a submenu item whose id is its list index. The final copy a lets
		// the listener pick that entry later.
		for (int i = 0; i < lang.size(); i++) {
			final int a = i;
			subMenu1.add(0, i, 0, lang.get(i).getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Picking the language already in use changes nothing.
					if (Constant.SELECTED_LANGUAGE.equals(lang.get(a).getKey())) {
						return true;
					} else {
						// Saves the new key, retitles the menu and the tabs, then finishes this
						// activity and starts a fresh one so onCreate applies the new locale.
						Constant.SELECTED_LANGUAGE = lang.get(a).getKey();
						subMenu1Item.setTitle(Constant.SELECTED_LANGUAGE.toUpperCase());
						sharedPreferences.edit().putString("SELECTED_LANGUAGE", Constant.SELECTED_LANGUAGE).commit();
						setTabText();
						MainActivity.this.finish();
						Constant.SURVEY_VISIBLE = false;
						Intent i = new Intent(context, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						return false;
					}
				}
			});
		}

		// Shows the key in upper case, e.g. "tr" becomes "TR".
		subMenu1Item.setTitle(Constant.SELECTED_LANGUAGE.toUpperCase());
		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.pager);
		setContentView(mViewPager);
		mTabsAdapter = new MyTabsAdapter(this, mViewPager);
		ActionBar bar = getSupportActionBar();
		bar.setIcon(R.drawable.hastane_icon);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		tab1 = bar.newTab();
		tab2 = bar.newTab();
		tab3 = bar.newTab();
		tab4 = bar.newTab();

		// The tabs are added in the order nearest, map, search, about, so tab4 is third and tab3
		// is fourth; setTabText labels them to match.
		mTabsAdapter.addTab(tab1, EY_HastaneFragment.class, null);
		mTabsAdapter.addTab(tab2, HaritadaGorFragment.class, null);
		mTabsAdapter.addTab(tab4, HastaneAraFragment.class, null);
		mTabsAdapter.addTab(tab3, HakkindaFragment.class, null);

		setTabText();
		// Closing is safe for the listeners above, because the language list was already copied
		// into the ArrayList lang.
		databaseHelper.close();
	}

	/**
	 * Each item fades in over 50 ms while sliding down from one own height above its place over
	 * 200 ms. The set lasts as long as its longest part, 200 ms, so the 0.5 delay starts each
	 * child about 100 ms after the previous one; the third item starts at 200 ms.
	 */
	public static LayoutAnimationController getAnimationListView() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		return controller;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service or
	 * the network list is null, or when none is connected.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null)
				for (int i = 0; i < netInfo.length; i++)
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) return true;
		}
		return false;
	}

	/**
	 * Uses a Holo dialog theme on Honeycomb and later, and a no-title theme before that.
	 * close_hashmap must already be filled by onCreate, and the selected key must be tr, en, ru or
	 * fa, since get returns null for any other key. Yes ends the process; No only closes the
	 * dialog.
	 */
	public static void showAplicationCloseDialog(final Activity context) {
		ContextThemeWrapper themedContext;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		else
			themedContext = new ContextThemeWrapper(context, android.R.style.Theme_NoTitleBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(themedContext);
		adb.setMessage(close_hashmap.get(Constant.SELECTED_LANGUAGE).toString());
		adb.setPositiveButton(Constant.translate("yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				System.exit(0);
			}
		});
		adb.setNegativeButton(Constant.translate("no"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		adb.show();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never finishes the activity directly; the
		// dialog decides.
		showAplicationCloseDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// subMenu1 and subMenu1Item are assigned before getdata runs, because getdata adds items
		// to them and sets the title.
		subMenu1 = menu.addSubMenu("Dil");
		subMenu1Item = subMenu1.getItem();
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		getdata();
		return true;
	}

	/**
	 * Requires the four tabs created in getdata. It reads Constant.SELECTED_LANGUAGE through
	 * Constant.translate, so call it after that key changes.
	 */
	void setTabText() {
		tab1.setText(Constant.translate("the_nearest_poi"));
		tab2.setText(Constant.translate("map_view"));
		tab3.setText(Constant.translate("about"));
		tab4.setText(Constant.translate("search_poi"));
	}
}
