/*
 * Keeps action bar tabs and ViewPager pages in step. addTab stores a fragment class and an
 * argument Bundle under the next index and tags the tab with that index. Selecting a tab moves the
 * pager to that index, and a settled page selects the tab at its position. getItem creates each
 * page on demand from the stored class name and arguments.
 */
package net.tellerex.hastane.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Ana ekranin sekmeleri: her sekme ViewPager'in bir sayfasidir. Sekme secilince sayfa, sayfa
 * kaydirilinca sekme degisir.
 */
public class MyTabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private final SherlockFragmentActivity context;
	private final ActionBar bar;
	private final ViewPager viewPager;
	/**
	 * fragments and args are parallel lists indexed by tab position, and addTab appends to both
	 * together.
	 */
	private final ArrayList<Class<?>> fragments = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> args = new ArrayList<Bundle>();

	public MyTabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		bar = activity.getSupportActionBar();
		viewPager = pager;
		// The adapter registers itself with the pager here, so it has to exist before any tab is
		// added.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle arg) {
		// The tag is the index this tab's page will have: 0 for the first tab, 1 for the second.
		tab.setTag(fragments.size());
		tab.setTabListener(this);
		fragments.add(clss);
		args.add(arg);
		bar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context, fragments.get(position).getName(), args.get(position));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Turns the Integer tag back into the page index.
		viewPager.setCurrentItem((Integer) tab.getTag());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		bar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
