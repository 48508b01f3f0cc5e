/*
 * Builds the phone's screen as four pages in a ViewPager with action-bar tabs, where a page swipe
 * selects the matching tab and a tab tap moves the pager. It also wires the activity to the shared
 * event bus and the shared GoogleApiClientProvider. The OnConnected event sends REQUSET_SYNC to
 * the watch on every connection. onDestroy undoes the registration and the connection in reverse.
 */
package com.selroto.wearappmanager;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.selroto.common.manager.ContextProvider;
import com.selroto.common.manager.EventDispatcher;
import com.selroto.common.manager.GoogleApiClientProvider;
import com.selroto.common.manager.GoogleApiEvent;
import com.squareup.otto.Subscribe;

/**
 * The phone side's start: the four pages of MobileFragmentAdapter in a ViewPager, with action-bar
 * tabs kept in step with it. Once connected it asks the watch to sync.
 */
public class MobileMainActivity extends FragmentActivity implements ActionBar.TabListener {
	public static final String[] TABS = {"Apps", "Running", "Battery", "Settings"};
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the first GoogleApiClientProvider call below. The application
		// context outlives this activity, so the static holder never keeps a destroyed activity
		// alive.
		ContextProvider.setContext(getApplicationContext());
		setContentView(R.layout.mobile_main_activity_layout);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		// Every page stays alive, because their bus handlers read their views.
		viewPager.setOffscreenPageLimit(TABS.length - 1);
		// The adapter is set before any tab is added. Adding the first tab selects it and calls
		// onTabSelected, which moves the pager.
		viewPager.setAdapter(new MobileFragmentAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tabs are added in TABS order, so a tab's position equals its page index. Both
		// onPageSelected and onTabSelected rely on that match.
		for (String tab : TABS) {
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
		}

		// Registering before connect lets the OnConnected event reach onConnected even if the bus
		// posts it at once.
		EventDispatcher.getInstance().register(this);
		GoogleApiClientProvider.getInstance().initListener();
		GoogleApiClientProvider.getInstance().connect();
	}

	@Override
	protected void onDestroy() {
		EventDispatcher.getInstance().unregister(this);
		GoogleApiClientProvider.getInstance().disconnect();
		super.onDestroy();
	}

	@Subscribe
	public void onConnected(GoogleApiEvent.OnConnected event) {
		// The tests' message recorder sees this path soon after setup.
		GoogleApiClientProvider.getInstance().sendMessage(Constant.REQUSET_SYNC);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
